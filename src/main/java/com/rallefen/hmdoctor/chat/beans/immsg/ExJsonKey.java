/*
 * Collects the string keys read from and written to the extension JSON of IM messages, so that
 * senders and parsers share one spelling. Each constant is only a key name. Which keys a given
 * message carries, and what values they hold, is decided by the code that builds or reads the
 * JSON. Several constants share the same string, so two names can address one field in the same
 * object.
 */
package com.rallefen.hmdoctor.chat.beans.immsg;

/**
 * 消息扩展字段的 key
 */
public final class ExJsonKey {

    public static final String REGIST_ID = "registId";

    public static final String OT = "ot";
    /**
     * Same string as REGIST_ID, so either name reads and writes the same field.
     */
    public static final String REGISTID = "registId";
    public static final String MEET_NO = "meetingNo";
    public static final String MEET_PWD = "meetingPw";
    public static final String FWTIME = "fwTime";
    public static final String TID = "tid";
    public static final String V_IMGID = "vi";
    public static final String V_PWD = "vp";
    public static final String V_ROOM = "vr";//房间号
    public static final String V_STATE = "vs";
    public static final String V_NAME = "vn";
    public static final String PID = "pid";
    public static final String RECID = "rid";


    public static final String VIDEOTIME = "vt";
    public static final String VIDEOID = "vd";
    public static final String VIDEONAME = "vdn";
    /**
     * Same string as V_PWD, so both constants address one and the same field in a message's
     * extension JSON.
     */
    public static final String PICID = "vp";
    public static final String PICNAME = "vpn";
    /**
     * TIME_A is "time" and TIME is "ti": these are different keys despite the similar names, so
     * swapping them reads a different field.
     */
    public static final String TIME_A = "time";
    public static final String TIME = "ti";
    /**
     * CID and ID are both "id", so code using either one reads the same field.
     */
    public static final String CID = "id";
    public static final String PTNAME = "name";
    public static final String CNAME = "n";
    public static final String ID = "id";


    /**
     * 状态消息
     */
    public static final String STATUS = "s";

    public static final String CONTENT = "ct";

    /**
     * 对方ID
     */
    public static final String MID = "mid";


    public static final String S_TIME = "st";

    public static final String NUM = "num";

    //文件id
    public static final String FILEID = "fileId";

    public static final String ZJ = "zj";

    /*视频*/
    /**
     * 房间号
     */
    public static final String RMNO = "rmNo";

    /**
     * 房间密码
     */
    public static final String RMPWD = "rmPwd";
    public static final String SEX = "sex";
    public static final String AGE = "age";

    public static final String FA_NAME = "fn";
    public static final String PAT_NAME = "patName";


    public static final String CUR_DIAG = "curDiag";

    public static final String D_DESC = "dd";

    /**
     * FILE_ID is "i" and differs from FILEID, which is "fileId". The two are not interchangeable
     * when reading a message.
     */
    public static final String FILE_ID = "i";
    public static final String FILE_SMALL_ID = "si";


    public static final String AMOUNT = "amount";

    public static final String MINUTE = "minute";


    public static final String REG_RECID = "rec";

    public static final String DEPT_NAME = "deptName"; //科室名称

    public static final String ORG_NAME = "orgName";//医院名称

    public static final String INHOSSERVICETYPENAME = "inhosServicetypeName";

    public static final String URL = "url";

    public static final String GUID_REC_ID = "guidRecId";
    public static final String DOC_ID = "docId";
    public static final String FLAG = "flag";

    //资质认证状态
    public static final String APTITUDE_STATE = "fsBs";

    public static final String TOTAL_AMOUNT = "totalAmount";

}
