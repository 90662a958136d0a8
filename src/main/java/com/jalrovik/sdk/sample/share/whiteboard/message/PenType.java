package com.jalrovik.sdk.sample.share.whiteboard.message;

/**
 * 白板画笔类型：普通（不透明）、荧光笔（半透明）、橡皮擦
 */
public enum PenType {
    OPAQUE,
    TRANSLUCENT,
    ERASER
}
