/*
 * Exposes endpoint addresses under older constant names, copying each one from an
 * ApiUrls.Endpoints field. The copy first runs in UrlAction's static initializer, the first time
 * UrlAction is used. init can be called again from within this package to refresh every field. The
 * fields are plain static strings, so each keeps the value Endpoints held at the last copy, and a
 * later change to Endpoints does not reach them until init runs again.
 */
package com.rallefen.hmdoctor.common.utils;

/**
 * 常量
 */
public class Constant {

    /**
     * 接口地址（旧名称），与ApiUrls.Endpoints中对应的地址相同；ApiUrls.Endpoints.initUrls时一并更新
     */
    public static class UrlAction {
        /**
         * Non-final so that init can reassign them; a field is null only if its Endpoints source
         * was null at the last copy.
         */
        public static String CANCEL_REGISTER;
        public static String DELETE_PATIENTMETERIALS;
        public static String DOWNLOAD_FILE;
        public static String DOWN_FILE;
        public static String INSERT_PATIENT;
        public static String OPEN_CALL;
        public static String PAGEQUERY_ALLROOMDUTIES;
        public static String QUERY_BILLIST;
        public static String QUERY_CONTACTOR;
        public static String QUERY_COUPON;
        public static String QUERY_DOCTORSTATISTICS;
        public static String QUERY_OUT_PAT_RE_LIST;
        public static String QUERY_PATIENTS;
        public static String QUERY_PATMATERIALS;
        public static String QUERY_PER_HEALREC;
        public static String QUERY_REGISTER;
        public static String QUERY_ROOMDUTYLIST;
        public static String QUERY_ROOMDUTY_ANDWAIT;
        public static String QUERY_ROOMWAITS;
        public static String QUERY_VCONFERENCINGS;
        public static String SAVE_CONBGIST;
        public static String SAVE_ERRLOGS;
        public static String SAVE_INHOSDIAG;
        public static String SAVE_REGISTER;
        public static String SAVE_RETURN_VISIT;
        public static String SELECT_CONINFO;
        public static String SELECT_CONLIST_FORPAD;
        public static String SELECT_CONZL;
        public static String SELECT_CON_BACKLIST;
        public static String SELECT_REP_INFO;
        public static String UPDATE_CON_HZ_INFO;
        public static String UPLOAD_BZINFO;
        public static String UPLOAD_FILE;
        public static String UP_CONSTATUS;

        static {
            // Runs once, when UrlAction is first initialized, so the first read of any field
            // already sees the Endpoints values of that moment.
            init();
        }

        /**
         * Package-private, so only classes in this package can refresh the copies. Each assignment
         * reads the current Endpoints field, and names do not always match their source:
         * QUERY_PER_HEALREC reads queryHealthRecUrl and DELETE_PATIENTMETERIALS reads
         * deleteConMaterialUrl. Check this list when renaming either side, because a wrong pairing
         * still compiles.
         */
        static void init() {
            CANCEL_REGISTER = ApiUrls.Endpoints.cancelRegisterUrl;
            DELETE_PATIENTMETERIALS = ApiUrls.Endpoints.deleteConMaterialUrl;
            DOWNLOAD_FILE = ApiUrls.Endpoints.downloadFileUrl;
            DOWN_FILE = ApiUrls.Endpoints.downFileUrl;
            INSERT_PATIENT = ApiUrls.Endpoints.insertPatientUrl;
            OPEN_CALL = ApiUrls.Endpoints.openCallUrl;
            PAGEQUERY_ALLROOMDUTIES = ApiUrls.Endpoints.pageQueryAllRoomDutiesUrl;
            QUERY_BILLIST = ApiUrls.Endpoints.queryBillListUrl;
            QUERY_CONTACTOR = ApiUrls.Endpoints.queryContactorUrl;
            QUERY_COUPON = ApiUrls.Endpoints.queryCouponUrl;
            QUERY_DOCTORSTATISTICS = ApiUrls.Endpoints.queryDoctorStatisticsUrl;
            QUERY_OUT_PAT_RE_LIST = ApiUrls.Endpoints.queryOutPatReListUrl;
            QUERY_PATIENTS = ApiUrls.Endpoints.queryPatientsUrl;
            QUERY_PATMATERIALS = ApiUrls.Endpoints.queryPatMaterialsUrl;
            QUERY_PER_HEALREC = ApiUrls.Endpoints.queryHealthRecUrl;
            QUERY_REGISTER = ApiUrls.Endpoints.queryRegisterUrl;
            QUERY_ROOMDUTYLIST = ApiUrls.Endpoints.queryRoomDutyListUrl;
            QUERY_ROOMDUTY_ANDWAIT = ApiUrls.Endpoints.queRoomDutyAndWaitUrl;
            QUERY_ROOMWAITS = ApiUrls.Endpoints.queryRoomWaitsUrl;
            QUERY_VCONFERENCINGS = ApiUrls.Endpoints.queryVConferencingsUrl;
            SAVE_CONBGIST = ApiUrls.Endpoints.savaConBgistUrl;
            SAVE_ERRLOGS = ApiUrls.Endpoints.saveErrLogsUrl;
            SAVE_INHOSDIAG = ApiUrls.Endpoints.saveInhosDiagUrl;
            SAVE_REGISTER = ApiUrls.Endpoints.saveRegisterUrl;
            SAVE_RETURN_VISIT = ApiUrls.Endpoints.saveReturnVisitUrl;
            SELECT_CONINFO = ApiUrls.Endpoints.selectConInfoUrl;
            SELECT_CONLIST_FORPAD = ApiUrls.Endpoints.selectConListForPadUrl;
            SELECT_CONZL = ApiUrls.Endpoints.selectConZlUrl;
            SELECT_CON_BACKLIST = ApiUrls.Endpoints.selectConBackListUrl;
            SELECT_REP_INFO = ApiUrls.Endpoints.selectRepInfoUrl;
            UPDATE_CON_HZ_INFO = ApiUrls.Endpoints.updateConHzInfoUrl;
            UPLOAD_BZINFO = ApiUrls.Endpoints.uploadBzInfoUrl;
            UPLOAD_FILE = ApiUrls.Endpoints.uploadFileUrl;
            UP_CONSTATUS = ApiUrls.Endpoints.upConStatusUrl;
        }
    }
}
