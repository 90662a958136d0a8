package com.rallefen.hmdoctor.common.bean;

/**
 * Plain holder for one voice clip, with public mutable fields.
 */
public class ComAudioItem {
    public int voiceId;//audio的id
    public String filePath;//本地路径
    public boolean isPlay;//语音播放 true:播放 false:结束
    public long id;// userid时间戳
    public float seconds;// 语音长度
}
