package com.rallefen.hmdoctor.consultation.bean;

import java.io.Serializable;

/**
 * Serializable, so items can go through Java serialization whole, including url.
 */
public class ConsulationDatasItem implements Serializable {

    public String materialId; // '病历ID',
    public String time; // '资料时间',
    public String title1; // '类型名称',
    public String title2; // '科室名称',
    public int type; // '资料类型（1-数字图像、2-语音、3、文字',
    public int isBr; // '1-放射资料、2-非放射资料',
    public String fileId; // '文件ID'，
    public int fileType; //（1图像2影像3报告4音频5软件6表单',
    /**
     * Only returned for audio, so it stays 0 for other types.
     */
    public int fileLength; //(资料大小 音频的时候返回)
    public String url;

}
