// Stand-in for Tencent IM SDK (com.tencent.imsdk): size class of an image in an image element.
package com.tencent.imsdk;

public enum TIMImageType {
    Original,
    Thumb,
    Large
}
