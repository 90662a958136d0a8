package com.rallefen.hmdoctor.consultation.bean;

/**
 * Row for the home consultation list. Keys in the sample above match the public field names.
 */
public class ConsultationItem {
    /**
     * conRecId : 294
     * memberName : 张XX
     * sex : 男
     * ageStr : 43岁
     * fileId : 54af490a-29b8-4b04-9622-66331951ee04
     * curDiag : 淋巴瘤
     * applyTime : 2016年09月19日 11:46
     * conStatusName : 医生邀请
     * conStatusId : 3
     * contime :
     */
    public int conRecId;
    public String memberName;
    public String sex;
    public int sexId;
    public String ageStr;
    public String fileId;
    public String curDiag;
    public String applyTime;
    public String conStatusName;
    public int conStatusId;
    public String contime;
    /**
     * flag is private with accessors, unlike the public fields around it. It defaults to 0.
     */
    private int flag;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
