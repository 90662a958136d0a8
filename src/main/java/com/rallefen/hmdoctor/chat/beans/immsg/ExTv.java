/*
 * Defines the integer codes carried in the tv extension field of IM messages, which tell the
 * receiving code what kind of notice or action a message represents. The class holds only
 * constants, and its private constructor blocks instantiation. The values are not in numeric order
 * and come from separate ranges. Every value is distinct, so a switch over them has no clashing
 * cases, and a new code must avoid every value already listed.
 */
package com.rallefen.hmdoctor.chat.beans.immsg;

/**
 * 扩展tag Value
 * 消息扩展字段 tv 的值
 */
public final class ExTv {

    /**
     * Private so that the class is used only through its static constants.
     */
    private ExTv() {
    }

    /**
     * VIDEO_CALL and MAKE_CALL are the only single-digit codes; every other code is 100 or above.
     */
    public static final int VIDEO_CALL = 5;
    public static final int MAKE_CALL = 6;
    /**
     * 医生接受预约
     */
    public static final int CONSU_JOIN = 100;

    /**
     * 取消预约
     */
    public static final int CONSU_CANCEL = 101;

    /**
     * 后台推送医生更改会诊时间
     */
    public static final int CONSU_PLAN = 102;

    /**
     * 后台推送医生更改会诊费
     */
    public static final int CONSU_OFFER = 103;

    /**
     * 服务手机提醒缴费
     */
    public static final int CONSU_PAY = 104;

    /**
     * 服务包
     */
    public static final int SERVICE_PACK = 401;

    /**
     * 验证综合申请单详情
     */
    public static final int CASE_FILES = 501;

    /**
     * 客户端微信消息提醒
     */
    public static final int CLIENT_SERVICEP = 502;

    /**
     * 会诊提醒微信发送
     */
    public static final int NUM_TO_REMIND = 304;

    /**
     * 医助专区：给患者发消息
     */
    public static final int SEND_NOTICE = 402;

    /**
     * 医助专区：给患者发提醒
     */
    public static final int SEND_REMIND = 403;

    /*广告消息*/
    public static final int AD_MSG = 201;

    /**
     * 平台资质评估
     */
    public static final int APTITUDE = 115;


    /**
     * 提醒预约预约腾讯医生端通知
     */
    public static final int RESERVE_WAIT = 123;
    /**
     * 预约退款
     */
    public static final int RESERVE_REFUND = 124;

    /**
     * 预约的加号缴费成功
     */
    public static final int RESERVE_ADITM_PAYSUCCESS = 129;

    /**
     * 入会医生地址变更给会诊医生发送
     */
    public static final int HC_ADDR_CHANGE = 127;

    /**
     * 消息：主持医生看病界面 接受咨诊后提醒开处方
     */
    public static final int CLINIC_HOME = 302;

    /**
     * 消息：主持医生开方后患者等候缴费
     */
    public static final int CLINIC_SICK = 303;

    /**
     * 消息：请患者画像内容消息体
     */
    public static final int DATA_PIC_REFRESH = 301;

    /**
     * 消息：请求获取你的患者资料
     */
    public static final int DATA_ACCESS = 308;


    /**
     * 患者直接结束开方，并缴费，医生直接点击结束会诊
     */
    public static final int VIDEO_CLOSE = 305;

    /**
     * 请医生开始视频
     */
    public static final int ENTER_ROOM = 306;

    /**
     * 商城推送卡券过期
     */
    public static final int COUPON_EXPIRED = 118;


    /**
     * 本地消费：  收银台 或  线上腾讯
     */
    public static final int CLINIC_BILL = 141;

    /**
     * 医生下班提醒患者提醒预约
     */
    public static final int CALL_REMINDER = 142;


    /**
     * 医生驳回修改资料
     */
    public static final int UP_DATA = 143;

    /**
     * 付费挂号给看病成功
     */
    public static final int CHECK_IN_FEE = 144;

    /**
     * 超级VIP申清领卡成功通知
     */
    public static final int NEW_COUPON = 117;


    /**
     * 收银台支付
     */
    public static final int BTYPE_PAY = 149;

    /**
     * 医生作为诊疗中心，收银台支付成功
     */
    public static final int BTYPE_PAY_RESULT = 146;

    /**
     * ROOM_PAY pairs by name with ROOM_PAY_RESULT, value 147, just as BTYPE_PAY, value 149, pairs
     * with BTYPE_PAY_RESULT, value 146. A result code therefore cannot be worked out from its
     * request code by arithmetic, so compare against the named constants.
     */
    public static final int ROOM_PAY = 153;

    public static final int ROOM_PAY_RESULT = 147;


    /**
     * 为个人提供的医院用户可以预约看病,在购买医院卡券缴费里面要设置胶片
     */
    public static final int HOSPITAL_USERPAY = 114;

    public static final int HOSPITAL_NEWPATIENT = 134;


    /**
     * 红色预警
     */
    public static final int ECG_RESULT = 154;
    /**
     * 心电套餐缴费务成功通知（套餐名称、金额、时间）
     */
    public static final int ECG_SERPACK_PAY = 155;
    /**
     * 待分析的通知（套餐名称、地点、医生）
     */
    public static final int ECG_SERPACK_NEW = 156;

    public static final int ECG_MEM_PAYSUCCESS = 161;


    /**
     * 由专家指定预约-确认订单  专家描述
     */
    public static final int CLINIC_EXPERT_GUID = 177;

    /**
     * 视频通话瑶会提醒
     */
    public static final int RECO_VEDIO_TIP = 176;

    /**
     * 取消
     */
    public static final int RECO_CANCEL = 175;


    public static final int RECO_ORDER_SUCCESS = 164;

    public static final int RECO_UPDATA = 165;

    /**
     * RECO_PATIN is 315, outside the 164 to 176 span of the other RECO codes, so a numeric range
     * check meant for the RECO group would miss it.
     */
    public static final int RECO_PATIN = 315;

    /**
     * 病患赞成评估
     */
    public static final int EVA_CLINIC = 163;


    /**
     * 佣金审核
     */
    public static final int COMMISSION_REVIEW = 185;


    /**
     * 进入会诊
     */
    public static final int CONSU_ENTER_MEET = 187;


    /**
     * The medical advice codes 507, 508 and 513 are interleaved with SEND_VIDEO at 511 and
     * SEND_PIC at 514, so the 500 range does not belong to a single feature.
     */
    public static final int MEDICALADVICE_PROMPT = 507;

    public static final int MEDICALADVICE_UPDATA = 508;

    public static final int MEDICALADVICE_UPDATA_SUCCESS = 513;

    public static final int SEND_VIDEO = 511;

    public static final int SEND_PIC = 514;

}
