/*
 * Builds the full request address for each server action the client calls, and keeps each one in a
 * public static String field that other code reads. One call to Endpoints.initUrls fills the
 * fields. It forms nine prefixes from two bases: the value of AppConfig.allowedHosts at call time
 * and the microServiceUrl argument. It then joins a prefix with an action path for each field, and
 * most of those paths end in ".action". The fields have no initializers, so they hold null until
 * that call, and the call ends by handing control to Constant.UrlAction.init().
 */
package com.rallefen.hmdoctor.common.utils;

/**
 * Declares no members of its own and only encloses Endpoints, so callers name a field as
 * ApiUrls.Endpoints.doctorLoginUrl. Endpoints is a static nested class, so reaching it needs no
 * ApiUrls instance.
 */
public class ApiUrls {

    /**
     * Keeps one mutable static String per action. The fields are not final because initUrls
     * assigns them after class loading, and a later call assigns them again from new bases. Code
     * that copied a value into its own variable keeps the string it copied, not the newer one.
     */
    public static class Endpoints {

        /**
         * initUrls builds every field from here through downloadFileUrl on docUrl, which is
         * AppConfig.allowedHosts plus "/http/doc". Declaration order plays no part in the values.
         * initUrls writes the fields in its own order, and mainPageUrl is the only assignment that
         * reads another field.
         */
        public static String doctorLoginUrl;
        public static String validTeleUrl;
        public static String fpVerifyCodeUrl;
        public static String fpUpdatePwdUrl;
        public static String doctorWorkUrl;
        public static String queryHospitalListUrl;
        public static String queryDocBasicInfoUrl;
        public static String saveDocBasicInfoUrl;
        public static String verifyPasswordUrl;
        public static String queryVerifyCodeUrl;
        public static String updateMobileTelUrl;
        public static String updatePasswordUrl;
        /**
         * The version check and version download share docUrl with the login fields, so they
         * follow AppConfig.allowedHosts. downNewestMemAppUrl, further down, is built on memUrl
         * instead.
         */
        public static String checkNewestVersionUrl;
        public static String downloadNewestVersionUrl;
        public static String downloadFileUrl;
        /**
         * initUrls builds every field from queryFamRecListUrl through saveFamXyYzUrl on docUrl.
         * queryDrugDetailUrl and queryDrugDetailAltUrl, which is declared further down, both
         * receive docUrl + "/queryDrugDetail.action". A request through either field therefore
         * goes to the same address.
         */
        public static String queryFamRecListUrl;
        public static String queryFamDiseaseDescUrl;
        public static String addFamDiseaseVoiceUrl;
        public static String delFamDiseaseVoiceUrl;
        public static String saveFamDiseaseUrl;
        public static String saveFamDiagUrl;
        public static String delFamDiagUrl;
        public static String stopFamMedConUrl;
        public static String queryFamDetailUrl;
        public static String queryFamDocOrdersUrl;
        public static String stopFamLoDocOrderUrl;
        public static String saveFamJcYzUrl;
        public static String saveFamZlYzUrl;
        public static String queryDiagsUrl;
        public static String queryFamDocOrdersZxUrl;
        public static String saveConHfistUrl;
        public static String endFamMedConUrl;
        public static String queryWestDrugListUrl;
        public static String queryChiDrugListUrl;
        public static String queryDrugDetailUrl;
        public static String saveFamZyYzUrl;
        public static String saveFamXyYzUrl;
        /**
         * A mixed run starts here and ends at queryQRCode's neighbours. Most fields use docUrl,
         * queryHealthRecUrl uses memUrl, and queryWestMedPrescrUrl and queryChMedPrescrUrl use
         * htmlDocUrl. The host is the same for all of them, since each of these prefixes comes
         * from AppConfig.allowedHosts, but the path root differs: "/http/doc", "/http/mem" or
         * "/html/doc".
         */
        public static String selectContextListUrl;
        public static String selectConInfoUrl;
        public static String queryAdRecListUrl;
        public static String queryAdDetailUrl;
        public static String queryAdRecsByVidUrl;
        /**
         * queryHealthRecUrl and queryHealthRecAltUrl are both set to memUrl +
         * "/queryHealthRec.action". With allowedHosts "H", each becomes
         * "H/http/mem/queryHealthRec.action".
         */
        public static String queryHealthRecUrl;
        public static String queryAdDescUrl;
        public static String addAdDescVoiceUrl;
        public static String delAdDescVoiceUrl;
        public static String saveAdDescUrl;
        public static String queryCommSearchesUrl;
        public static String queryDocListUrl;
        public static String saveTransTreatUrl;
        public static String queryBillListUrl;
        public static String queryBillDetailUrl;
        public static String queryFeeListUrl;
        public static String sendAdBillUrl;
        public static String saveAdDiagUrl;
        public static String queryDiagListUrl;
        public static String queryAdWmpsUrl;
        public static String queryAdTcmsUrl;
        /**
         * These two fields, like queryWmpUrl and queryTcmUrl further down, are built on htmlDocUrl
         * rather than docUrl. With allowedHosts "H", queryWestMedPrescrUrl becomes
         * "H/html/doc/queryWestMedPrescr.action".
         */
        public static String queryWestMedPrescrUrl;
        public static String queryChMedPrescrUrl;
        public static String saveWmpUrl;
        public static String queryDrugDetailAltUrl;
        public static String saveTcmUrl;
        public static String queryAdChecksUrl;
        public static String saveAdChecksUrl;
        public static String queryAdMaterialsUrl;
        public static String selectConSqInfoUrl;
        public static String selectConZlUrl;
        public static String selectConChartDataUrl;
        public static String selectYxTypeUrl;
        public static String selectYxTypeByTypeUrl;
        public static String selectGoodListUrl;
        public static String selectGoodInfoUrl;
        public static String selectHzListUrl;
        public static String queryLastDicListUrl;
        public static String downLastDicUrl;
        public static String workArrangeWeekUrl;
        /**
         * uploadFileUrl and downFileUrl use docUrl. uploadFilesUrl and downloadFileUrl are
         * separate fields with their own action names on the same prefix, so each pair resolves to
         * two different addresses.
         */
        public static String uploadFileUrl;
        public static String downFileUrl;
        public static String selectConBackListUrl;
        public static String selectRepInfoUrl;
        public static String selectDocInfoUrl;
        public static String saveErrLogsUrl;
        /**
         * openCallUrl and openCallNewUrl are the only two fields built on ccUrl, which is
         * AppConfig.allowedHosts plus "/http/cc". With allowedHosts "H", openCallUrl becomes
         * "H/http/cc/openCall.action".
         */
        public static String openCallUrl;
        public static String queryContactorUrl;
        public static String selectQRCodeUrl;
        public static String queryVfDocListUrl;
        public static String queryHistoryPatientsUrl;
        public static String queryPatientsByTelNoUrl;
        public static String saveMemberInfoUrl;
        public static String queryHealthRecAltUrl;
        public static String queryConCommissionerUrl;
        public static String saveConHzInfoUrl;
        public static String selectConListForPadUrl;
        public static String selectImIdUrl;
        /**
         * This field takes memUrl even though the fields around it take docUrl. The prefix is
         * chosen in initUrls, not by where the field is declared, so moving a declaration never
         * changes an address.
         */
        public static String uploadBzInfoUrl;
        /**
         * initUrls builds every field from queryVConferencingUrl through queryMemberByPhoneUrl on
         * docUrl. queryVConferencingUrl and queryVConferencingsUrl differ only by a trailing "s",
         * in both the field name and the action text, so they are two distinct addresses.
         */
        public static String queryVConferencingUrl;
        public static String saveVConferenceUrl;
        public static String cancelVideoConferencingUrl;
        public static String finishVideoConferencingUrl;
        public static String queryVconModelsUrl;
        public static String delVconModelUrl;
        public static String saveVConfTempUrl;
        public static String queryVconModelDetUrl;
        public static String queryVConferencingsUrl;
        public static String queryDeptsByOrgUrl;
        public static String queryVConDoctorsUrl;
        public static String queryMemberByPhoneUrl;
        /**
         * sweepPayUrl, queryPayStatusUrl and ensurePayTdUrl are the only fields built on payUrl.
         * payUrl comes from the microServiceUrl argument, not from AppConfig.allowedHosts. With
         * argument "M", sweepPayUrl becomes "M/http/pay/sweepPay.action".
         */
        public static String sweepPayUrl;
        public static String queryPayStatusUrl;
        public static String queryHzExpersUrl;
        public static String updateConHzInfoUrl;
        public static String upConStatusUrl;
        public static String queryRegisterUrl;
        public static String cancelRegisterUrl;
        public static String saveReturnVisitUrl;
        public static String queryOutPatReListUrl;
        public static String queryOutPatDocRoomListUrl;
        /**
         * initUrls builds every field from saveLoginScanUrl through pageQueryAllRoomDutiesUrl on
         * docUrl, except queryAttendeesFtlUrl. That includes the balance, bank-card and
         * pay-password actions, which do not use payUrl.
         */
        public static String saveLoginScanUrl;
        public static String queryConFeeScalesUrl;
        public static String queryComBalanceUrl;
        public static String queryReflectBalanceUrl;
        public static String queryReflectRuleUrl;
        public static String queryBankCardsUrl;
        public static String saveReflectUrl;
        public static String queryTagsUrl;
        public static String queryComDetailListUrl;
        public static String queryComDetailInfoUrl;
        public static String newPayPswUrl;
        public static String validatePayPswUrl;
        public static String addBankCardUrl;
        public static String deleteBankCardUrl;
        public static String savaConBgistUrl;
        public static String editPayPswUrl;
        public static String queryOndutyExpertUrl;
        public static String queryOndutyRecsUrl;
        public static String startReceivePatientUrl;
        public static String stopReceivePatientUrl;
        public static String callPatientUrl;
        public static String queryWaitVisitRecsUrl;
        public static String editRegRecUrl;
        public static String queryCustomerServicesUrl;
        public static String queryAllRoomDutiesUrl;
        public static String queryHosWaitsUrl;
        public static String passVisitUrl;
        public static String saveRegisterUrl;
        public static String queryCouponUrl;
        /**
         * queryAttendeesFtlUrl and queryRightAndDutyFtlUrl are the only fields on htmlMeetingUrl,
         * which is AppConfig.allowedHosts plus "/html/meeting". queryFAQFtlUrl,
         * queryNoDeviceFtlUrl and queryEcgRentFtlUrl use docUrl, so the "Ftl" suffix in a name
         * does not decide the prefix.
         */
        public static String queryAttendeesFtlUrl;
        public static String pageQueryAllRoomDutiesUrl;

        /**
         * initUrls builds every field from queryDoctorCertUrl through queryRoomWaitUrl on docUrl,
         * except queryRightAndDutyFtlUrl, which uses htmlMeetingUrl.
         */
        public static String queryDoctorCertUrl;
        public static String uploadDoctorCertUrl;
        public static String doctorRegisterUrl;
        public static String saveDocBasicInfoFirstUrl;
        public static String querySubjectsUrl;
        public static String queryRightAndDutyFtlUrl;
        public static String insertPatientUrl;
        public static String queRoomDutyAndWaitUrl;
        public static String queryRoomWaitUrl;

        /**
         * In this run, queryInHospitalDetailUrl is the one field on zyUrl, a prefix built from the
         * microServiceUrl argument. The others, through finishServiceUrl, are built on docUrl.
         */
        public static String queryRoomDutyListUrl;
        public static String queryRoomWaitsUrl;
        public static String queryInHospitalDetailUrl;
        /**
         * queryPatientsUrl and queryInHosPatientsUrl share the action text "queryPatients.action"
         * but not the prefix. With allowedHosts "H" and argument "M", the first is
         * "H/http/doc/queryPatients.action" and the second is "M/http/zy/queryPatients.action", so
         * they are two separate addresses.
         */
        public static String queryPatientsUrl;
        public static String updateInhosStatusUrl;
        public static String deleteConMaterialUrl;
        public static String queryDoctorStatisticsUrl;
        public static String queryServiceListUrl;
        public static String pushServiceListUrl;
        public static String finishServiceUrl;

        /**
         * From updateMsgStatusUrl through checkWcTdAppointUrl, queryPatMaterialsUrl,
         * queryMemTdAppointUrl and querySiDetailUrl take memUrl. updateConsoleOrderUrl takes
         * cscUrl, openCallNewUrl takes ccUrl, and the rest take docUrl.
         */
        public static String updateMsgStatusUrl;
        public static String saveInhosDiagUrl;
        public static String queryPatMaterialsUrl;
        public static String queryDocTdAppointsUrl;
        public static String wcTdAppointUrl;
        public static String queryTdEvidencesUrl;
        public static String saveTdEvidencesUrl;
        public static String queryMemTdAppointUrl;
        public static String querySiDetailUrl;
        public static String queryTdFeesUrl;
        public static String saveTdAddFeesUrl;
        public static String updateConsoleOrderUrl;
        public static String openCallNewUrl;
        public static String checkWcTdAppointUrl;


        /**
         * initUrls builds every field from queryNoticesUrl through querySendRemindEventUrl on
         * zyUrl, except returnAgramentUrl, which uses htmlMemUrl. Both prefixes come from the
         * microServiceUrl argument, so this whole block moves when that argument changes, while
         * the docUrl fields stay on AppConfig.allowedHosts.
         */
        public static String queryNoticesUrl;
        public static String saveNoticeUrl;
        public static String sendUnSaveNoticeUrl;
        public static String sendNoticesUrl;

        public static String queryCallStatusInfoUrl;
        public static String saveCallStatusInfoUrl;


        public static String queryNewPatientCountUrl;
        public static String queryInHosPatientsUrl;
        public static String queryNewPatientsUrl;
        public static String deleteInhosRecUrl;
        public static String changePatientStatusUrl;

        public static String queryGroupsUrl;
        public static String deleteGroupUrl;
        public static String modifyGroupSortUrl;
        public static String saveGroupUrl;
        public static String modifyPatientGroupUrl;
        public static String queryGroupsAndPatientsUrl;
        public static String savePatientRemarkUrl;
        public static String queryFamilyMemsUrl;

        public static String deletePatientUrl;
        public static String changePatientSortnoUrl;
        public static String queryNoticesByParamsUrl;
        public static String queryNoticeInfoUrl;
        public static String collectNoticeUrl;
        public static String cancelNoticeUrl;
        public static String deleteNoticeUrl;
        public static String queryNoticeHistoryUrl;
        public static String queryInHosNoticesUrl;
        public static String querySendNoticeInfoUrl;
        public static String saveRemindUrl;
        public static String queryRemindsByParamsUrl;
        public static String queryRemindInfoUrl;
        /**
         * returnAgramentUrl uses htmlMemUrl, which is "/html/mem" on the microServiceUrl argument.
         * memUrl is "/http/mem" on AppConfig.allowedHosts, so the two mem prefixes can point at
         * different hosts. With allowedHosts "H" and argument "M", this field is
         * "M/html/mem/returnAgrament.action", while memUrl fields start with "H/http/mem".
         */
        public static String returnAgramentUrl;
        public static String saveOuthosInfoUrl;

        public static String collectRemindUrl;
        public static String cancelRemindUrl;
        public static String deleteRemindUrl;

        public static String queryRemindsUrl;

        public static String queryRemindHistoryUrl;
        public static String queryOutHosRemindsUrl;
        public static String saveRemindEventUrl;

        public static String deleteRemindEventUrl;
        public static String deleteIllLogUrl;
        public static String saveIllAbstractUrl;
        public static String queryBuyServiceUrl;
        public static String saveIllLogUrl;
        public static String pushInhosServiceUrl;
        public static String queryInHospitalsUrl;

        public static String querySendRemindEventUrl;

        /**
         * initUrls builds every field from queryDocHomePageUrl through savePayInfoUrl on docUrl.
         * mainPageUrl has no action text of its own: after initUrls it holds the same string as
         * queryDocHomePageUrl, for example "H/http/doc/queryDocHomePage.action" for allowedHosts
         * "H".
         */
        public static String queryDocHomePageUrl;
        public static String mainPageUrl;
        public static String enterClinicUrl;
        public static String uploadFilesUrl;
        public static String queryVisitRecsUrl;
        public static String saveExpertSuggestUrl;
        public static String queryBookPatientsUrl;
        public static String saveApplyDocInfoUrl;
        public static String saveSignInInfoUrl;
        public static String queryRegisterAllUrl;
        public static String queryOutpatDetUrl;
        public static String savePayInfoUrl;

        /**
         * In this run, queryPayCouponNewUrl, queryDocMainpageUrl and queryCustomerWorkTimeUrl use
         * memUrl, and ensurePayTdUrl uses payUrl. The rest, through queryFDOrgsAndBusdeptsUrl, use
         * docUrl.
         */
        public static String queryPayCouponNewUrl;
        public static String querySpecialOffersUrl;
        public static String ensurePayTdUrl;
        public static String queryDocMainpageUrl;
        public static String queryCustomerWorkTimeUrl;
        public static String checkReceivePatientUrl;
        public static String queryCallingRegInfoUrl;
        public static String queryFDOrgsAndBusdeptsUrl;

        public static String queryFamousDoctorsUrl;
        /**
         * queryViewFlagUrl is built on memUrl and editViewFlagUrl on docUrl, so this pair does not
         * share a prefix.
         */
        public static String queryViewFlagUrl;
        public static String editViewFlagUrl;

        /**
         * initUrls builds doctorWechatLoginUrl through unbindWechatUrl, and
         * queryOrderAndRecStatusUrl after them, on docUrl.
         */
        public static String doctorWechatLoginUrl;
        public static String validWechatTelNoUrl;
        public static String saveWechatTelNoUrl;
        public static String validWechatLoginUrl;
        public static String unbindWechatUrl;

        public static String queryOrderAndRecStatusUrl;

        /**
         * queryWardRoundsUrl and queryWardRoundUrl use memUrl, while finishWardRoundUrl,
         * startWardRoundUrl, queryWRExpertsUrl and saveWRExpertUrl use docUrl. The next four
         * follow the same split: queryRemoteBUltrasUrl and queryRemoteBUltraUrl use memUrl, and
         * finishBUltraUrl and updateBUltraExpertUrl use docUrl.
         */
        public static String queryWardRoundsUrl;
        public static String queryWardRoundUrl;
        public static String finishWardRoundUrl;
        public static String startWardRoundUrl;
        public static String queryWRExpertsUrl;
        public static String saveWRExpertUrl;

        public static String queryRemoteBUltrasUrl;
        public static String finishBUltraUrl;
        public static String queryRemoteBUltraUrl;
        public static String updateBUltraExpertUrl;

        /**
         * This field is built on cscUrl, which comes from the microServiceUrl argument. With
         * argument "M", it becomes "M/http/csc/queryOutpatRecMeVideo.action". The other cscUrl
         * fields are updateConsoleOrderUrl, queryHisChatMediaListUrl, revokeChatMessageUrl and
         * queryAreasUrl.
         */
        public static String queryOutpatRecMeVideoUrl;

        /**
         * Both ECG list fields here use docUrl, the same prefix as the large ECG block declared
         * after the rental fields.
         */
        public static String queryECGsUrl;
        public static String queryEcgRecsUrl;

        /**
         * From queryRentEcgPkgsUrl through saveRecoDocSetUrl, the fields use docUrl except five.
         * queryPayCouponsUrl, queryZxConsultionUrl, downNewestMemAppUrl and queryRecoGuidRecUrl
         * use memUrl. downloadHtmlUrl is built without any of the prefix variables.
         */
        public static String queryRentEcgPkgsUrl;
        public static String saveEcgRentRecUrl;
        public static String queryDeptDoctorsUrl;
        public static String queryFreeEcgPkgsUrl;
        public static String queryEcgRentFtlUrl;
        public static String pushRentOrderUrl;
        public static String queryPayCouponsUrl;
        public static String cancelEcgServicePkgUrl;
        public static String queryEcgPkgByIdUrl;
        public static String queryZxConsultionUrl;
        public static String queryStatisticsEcgRecsUrl;
        public static String downNewestMemAppUrl;
        public static String saveOutpatEvaluateUrl;
        public static String queryOutpatEvaluateUrl;
        public static String downloadHtmlUrl;
        public static String saveDefaultBankUrl;
        public static String varifyOutpatStatusUrl;
        public static String queryDocRecoRegistsUrl;
        public static String saveAnswerInfoUrl;
        public static String queryRecoGuidRecUrl;
        public static String queryRecoLibrarysUrl;
        public static String queryRecoLibraryUrl;
        public static String saveRecoLibraryUrl;
        public static String queryRecoDocSetsUrl;
        public static String queryRecoDocSetUrl;
        public static String saveRecoDocSetUrl;

        /**
         * initUrls builds every field from queryEcgMaterialsUrl through queryEcgDeviceUrl on
         * docUrl. initUrls writes this group before the rental fields, even though those are
         * declared earlier. The order has no effect on the values, because none of these
         * assignments reads another field.
         */
        public static String queryEcgMaterialsUrl;
        public static String queryMaterialInfoUrl;
        public static String queryECGHintUrl;
        public static String queryFAQFtlUrl;
        public static String queryNoDeviceFtlUrl;
        public static String startCollectECGUrl;
        public static String uploadEcgOkUrl;
        public static String queryEcgRecUrl;
        public static String queryRezidueECGUrl;
        public static String queryKeepObserveInfoUrl;
        public static String queryEcgPatientsUrl;
        public static String queryTeachVideoUrl;
        public static String queryRecStatusUrl;
        public static String queryEcgRentRecsUrl;
        public static String queryEcgRentRecUrl;
        public static String cancelEcgRentUrl;
        public static String returnEcgdeviceUrl;
        public static String queryEcgUsableDevicesUrl;
        public static String changeEcgdeviceUrl;
        public static String saveSinglePayInfoUrl;
        public static String queryWaitCollectEcgRecsUrl;
        public static String refundEcgRecUrl;
        public static String queryEcgPatientListUrl;
        public static String queryEcgStatisticsUrl;
        public static String queryEcgDevicesUrl;
        public static String queryEcgDeviceUrl;
        /**
         * From queryICDListUrl through cancelRecoGuidRecUrl, the fields use docUrl except five.
         * queryWmpUrl and queryTcmUrl use htmlDocUrl, queryHisChatMediaListUrl and
         * revokeChatMessageUrl use cscUrl, and cancelRecoGuidRecUrl uses memUrl.
         */
        public static String queryICDListUrl;
        public static String queryChineseDrugListUrl;
        public static String saveOutpatDiagUrl;
        public static String queryZyTrpiUrl;
        public static String deleteTrpiUrl;
        public static String queryXyTrpiUrl;
        public static String queryDiagnosisUrl;
        public static String queryOutPatRepRecsUrl;
        public static String queryWmpUrl;
        public static String queryTcmUrl;
        public static String savePrescrInvalidUrl;
        public static String queryHisChatMediaListUrl;
        public static String revokeChatMessageUrl;
        public static String cancelRecoGuidRecUrl;

        /**
         * initUrls builds every field from queryRegisterFkTCUrl through queryMyCouponDocUrl on
         * docUrl, each with its own action text.
         */
        public static String queryRegisterFkTCUrl;
        public static String queryRegisterDhUrl;
        public static String queryRegisterPjUrl;
        public static String queryRegisterKzSqUrl;
        public static String queryRegisterBInfoUrl;
        public static String queryOutpatDetForEvalUrl;
        public static String queryOutpatDetForRegSuccessUrl;
        public static String queryOutpatDetForMaterialUrl;
        public static String queryOutpatDetForCallUrl;

        public static String selectAppointInfoUrl;

        public static String queryDocQrUrl;

        public static String queryMyCouponDocUrl;
        /**
         * This field is declared here, but initUrls writes it in the reco-library group, on
         * docUrl. The two places need not stay side by side.
         */
        public static String queryDocsetRecoGuidsUrl;

        public static String saveBatchRecoDocSetUrl;
        public static String saveVideoTimeUrl;
        public static String saveRecoGuidInfoUrl;
        public static String deleteRecoLibraryUrl;
        public static String updateDeptShareFlagUrl;

        /**
         * queryRecoGuidRecsUrl uses memUrl, like queryRecoGuidRecUrl, while the reco fields next
         * to it use docUrl.
         */
        public static String queryRecoGuidRecsUrl;
        public static String queryDeptRecoGuidsUrl;
        public static String queryRecoStatistisUrl;
        public static String queryRecoLibraryLimitUrl;

        public static String selectRecoGuidAllMRsUrl;

        public static String selectRecoGuidAllVMsUrl;

        public static String selectRecoGuidAllEMsUrl;

        public static String queryRecoMaterialInfoUrl;
        public static String queryChatServiceUrl;

        public static String queryDoctorRecoUrl;
        public static String saveDoctorRecoUrl;
        public static String saveReadNewPatientUrl;

        /**
         * recoEnterMeetingUrl uses memUrl, but consulEnterMeetingUrl at the end of the list uses
         * docUrl. The two "EnterMeeting" actions therefore resolve under different path roots.
         */
        public static String recoEnterMeetingUrl;

        public static String queryHasTrpiUrl;
        public static String queryTrpiListUrl;
        public static String queryOutpatRepmodelsUrl;
        public static String saveRepModelUrl;
        public static String deleteRepModelUrl;
        /**
         * initUrls gives this field the same docUrl + "/queryWestDrugList.action" string as
         * queryWestDrugListUrl.
         */
        public static String queryWestDrugListAltUrl;

        public static String queryBlzlCountUrl;
        public static String queryMSOndutyInfoDocUrl;
        public static String updateMsSetDocUrl;
        public static String queryMSOndutyDocUrl;
        public static String updateMsOndutyDocUrl;

        /**
         * queryAreasUrl is the last cscUrl field. With argument "M", it becomes
         * "M/http/csc/queryAreas.action".
         */
        public static String queryAreasUrl;

        /**
         * initUrls builds every field from queryBloodSugarListUrl through consulEnterMeetingUrl on
         * docUrl, and writes them in declaration order.
         */
        public static String queryBloodSugarListUrl;
        public static String queryBloodOxygenListUrl;
        public static String queryBloodPressureListUrl;
        public static String savePatientUrl;
        public static String queryMyPatientsUrl;
        public static String queryBloodSugarUrl;
        public static String queryBloodPressuresUrl;
        public static String queryBloodOxygensUrl;
        public static String queryBindDeviceListUrl;
        public static String saveUnbindDeviceUrl;
        public static String saveBindDeviceUrl;
        public static String saveBloodOxygenUrl;
        public static String queryHtParamsUrl;
        public static String saveBloodPressureUrl;
        public static String deleteHealthRecUrl;
        public static String saveMeasureUrl;
        public static String deleteMyPatientUrl;
        public static String saveHtPatientUrl;
        public static String consulEnterMeetingUrl;


        /**
         * Writes the endpoint fields in one pass, then calls Constant.UrlAction.init().
         * microServiceUrl is used only inside this call and is not stored, so a new microservice
         * base takes effect only through another call. AppConfig.allowedHosts is read at the start
         * of the call, so it must hold its intended value first; changing it afterwards leaves the
         * fields on the old host. A null base becomes the text "null" through Java string
         * concatenation: with a null argument, sweepPayUrl becomes
         * "null/http/pay/sweepPay.action".
         */
        public static void initUrls(String microServiceUrl) {
            // docUrl, htmlDocUrl, memUrl, ccUrl and htmlMeetingUrl all start from
            // AppConfig.allowedHosts, joined as it stands. A base ending in "/" therefore yields a
            // doubled slash: "H/" gives "H//http/doc".
            String docUrl = AppConfig.allowedHosts + "/http/doc";
            String htmlDocUrl = AppConfig.allowedHosts + "/html/doc";
            String memUrl = AppConfig.allowedHosts + "/http/mem";
            String ccUrl = AppConfig.allowedHosts + "/http/cc";
            // payUrl, htmlMemUrl, cscUrl and zyUrl start from the argument instead, which is also
            // joined unchanged, with no slash added or trimmed. These declarations alternate with
            // the allowedHosts ones, so check the base on each line when adding a prefix.
            String payUrl = microServiceUrl + "/http/pay";
            String htmlMeetingUrl = AppConfig.allowedHosts + "/html/meeting";
            // htmlMemUrl is used by one assignment only, returnAgramentUrl.
            String htmlMemUrl = microServiceUrl + "/html/mem";
            String cscUrl = microServiceUrl + "/http/csc";
            // zyUrl backs queryInHospitalDetailUrl and the block from queryNoticesUrl to
            // deleteRemindEventUrl, which makes it the most used of the argument-based prefixes
            // here.
            String zyUrl = microServiceUrl + "/http/zy";


            // Each assignment appends "/", an action name and ".action" to one prefix. With
            // allowedHosts "H", doctorLoginUrl becomes "H/http/doc/doctorlogin.action". The action
            // text is used exactly as written, including letter case, and the field name plays no
            // part in the address.
            doctorLoginUrl = docUrl + "/doctorlogin.action"; //登录
            validTeleUrl = docUrl + "/validTele.action"; //校验手机号码
            fpVerifyCodeUrl = docUrl + "/fpVerifyCode.action"; //忘记密码，发送验证码
            fpUpdatePwdUrl = docUrl + "/fpUpdatePwd.action";   //忘记密码，修改登录密码
            doctorWorkUrl = docUrl + "/doctorWork.action";
            queryHospitalListUrl = docUrl + "/queryHospitalList.action"; //执业机构列表
            queryDocBasicInfoUrl = docUrl + "/queryDocBasicInfo.action";
            saveDocBasicInfoUrl = docUrl + "/saveDocBasicInfo.action";

            verifyPasswordUrl = docUrl + "/verifyPassword.action"; //校验用户登录密码
            queryVerifyCodeUrl = docUrl + "/queryVerifyCode.action"; //发送修改手机号码验证码
            updateMobileTelUrl = docUrl + "/updateMobieTel.action";  //修改手机号码
            updatePasswordUrl = docUrl + "/updatePassword.action";           //修改登录密码

            checkNewestVersionUrl = docUrl + "/checkNewstVersion.action"; //检查最新版本
            downloadNewestVersionUrl = docUrl + "/downloadNewstVers.action";
            downloadFileUrl = docUrl + "/downloadFile.action";

            queryFamRecListUrl = docUrl + "/queryFamRecList.action"; 				//查询接诊列表
            queryFamDiseaseDescUrl = docUrl + "/queryFamDiseaDesc.action";        	//查询病情描述
            addFamDiseaseVoiceUrl = docUrl + "/addFamDiseaVoice.action"; 			//新增录音
            delFamDiseaseVoiceUrl = docUrl + "/delFamDiseaVoice.action"; 			//删除录音
            saveFamDiseaseUrl = docUrl + "/saveFamDisease.action"; 					//保存病情描述
            saveFamDiagUrl = docUrl + "/saveFamDiag.action"; 						//新增诊断
            delFamDiagUrl = docUrl + "/delFamDiag.action"; 							//删除诊断
            stopFamMedConUrl = docUrl + "/stopFammedcon.action"; 						//中止接诊
            queryFamDetailUrl = docUrl + "/queryFamDetail.action"; 					//患者病历详情
            queryFamDocOrdersUrl = docUrl + "/queryFamDocorders.action"; 			//医嘱状态信息
            stopFamLoDocOrderUrl = docUrl + "/stopFamLoDocorder.action";	 			//停止患者《遗留医嘱》
            saveFamJcYzUrl = docUrl + "/saveFamJcYz.action";					 		//新增检查医嘱
            saveFamZlYzUrl = docUrl + "/saveFamZlYz.action";						 		//新增治疗医嘱
            queryDiagsUrl = docUrl + "/queryDiags.action";							    //查询中西医疾病诊断信息
            queryFamDocOrdersZxUrl = docUrl + "/queFamDocordersZx.action"; 			//查询正在执行医嘱
            saveConHfistUrl = docUrl + "/savaConHfist.action";			                //保存会诊小结
            endFamMedConUrl = docUrl + "/endFammedcon.action";			 			//结束就诊
            queryWestDrugListUrl = docUrl + "/queryWestDrugList.action";			    //查询西药列表
            queryChiDrugListUrl = docUrl + "/queryChiDrugList.action";			        //查询中药列表
            queryDrugDetailUrl = docUrl + "/queryDrugDetail.action";			        //查询中药/西药详情
            saveFamZyYzUrl = docUrl + "/saveFamZyYz.action";			                //新增中药/西药医嘱
            saveFamXyYzUrl = docUrl + "/saveFamXyYz.action";					        //新增中药/西药医嘱

            selectContextListUrl = docUrl + "/selectContextList.action"; 				//获取我的会诊 行家会诊列表
            selectConInfoUrl = docUrl + "/selectConInfo.action"; 						//获取会诊详情 会诊详情共用
            queryAdRecListUrl = docUrl + "/queryAdRecList.action"; 					//诊断接诊列表
            queryAdDetailUrl = docUrl + "/queryAdDetail.action"; 					    //诊断接诊详情
            queryAdRecsByVidUrl = docUrl + "/queryAdRecsByVid.action"; 				//查询会诊录制视频
            queryHealthRecUrl = memUrl + "/queryHealthRec.action"; 						//查询档案列表信息
            queryAdDescUrl = docUrl + "/queryAdDesc.action"; 							//查询诊断描述信息
            addAdDescVoiceUrl = docUrl + "/addAdDescVoice.action"; 					//新增诊断描述录音
            delAdDescVoiceUrl = docUrl + "/delAdDescVoice.action"; 					//删除诊断描述录音
            saveAdDescUrl = docUrl + "/saveAdDesc.action"; 							//保存诊断描述信息
            queryCommSearchesUrl = docUrl + "/queryCommSearches.action"; 			//查询常用检查列表
            queryDocListUrl = docUrl + "/queryDocList.action"; 						//查询科室名称和对应医生
            saveTransTreatUrl = docUrl + "/saveTransTreat.action"; 					//保存转诊处理
            queryBillListUrl = docUrl + "/queryBillList.action"; 						//查询电子发票列表信息
            queryBillDetailUrl = docUrl + "/queryBillDetail.action"; 					//查询电子发票详情
            queryFeeListUrl = docUrl + "/queryFeeList.action"; 						//查询票据列表
            sendAdBillUrl = docUrl + "/sendAdBill.action"; 							//推送就医电子发票
            saveAdDiagUrl = docUrl + "/saveAdDiag.action"; 							//保存诊断信息
            queryDiagListUrl = docUrl + "/queryDiagList.action"; 						//查询诊断信息列表
            queryAdWmpsUrl = docUrl + "/queryAdWmps.action";		 					//查询西药处方列表
            queryAdTcmsUrl = docUrl + "/queryAdTcms.action"; 							//查询中药处方列表
            queryWestMedPrescrUrl = htmlDocUrl + "/queryWestMedPrescr.action"; 	        //查询西药处方信息
            queryChMedPrescrUrl = htmlDocUrl + "/queryChMedPrescr.action"; 			    //查询中药处方信息
            saveWmpUrl = docUrl + "/saveWmp.action"; 									//保存西药处方(新增/修改)
            queryDrugDetailAltUrl = docUrl + "/queryDrugDetail.action"; 	    	        //查询药品详情
            saveTcmUrl = docUrl + "/saveTcm.action"; 									//保存中药处方(新增/修改)
            queryAdChecksUrl = docUrl + "/queryAdChecks.action"; 						//查询检查列表信息
            saveAdChecksUrl = docUrl + "/saveAdChecks.action"; 						//保存检查项信息

            queryAdMaterialsUrl = docUrl + "/queryAdMaterials.action"; 				//查询会诊患者材料
            selectConSqInfoUrl = docUrl + "/selectConSqInfo.action"; 					//获取会诊详情 行家会诊列表
            selectConZlUrl = docUrl + "/selectConZl.action"; 							//获取会诊详情 会诊诊疗
            selectConChartDataUrl = docUrl + "/selectConChartData.action"; 			//获取会诊详情 生命体征数据
            selectYxTypeUrl = docUrl + "/selectYxType.action"; 							//获取会诊详情 影像类型
            selectYxTypeByTypeUrl = docUrl + "/selectYxTypeBytype.action"; 			//获取会诊详情 影像类型病历目录信息
            selectGoodListUrl = docUrl + "/selectGoodList.action"; 					//获取会诊详情 影像病历目录信息
            selectGoodInfoUrl = docUrl + "/selectGoodInfo.action"; 					//获取会诊详情 会诊单小结详情
            selectHzListUrl = docUrl + "/selectHzList.action"; 						//获取会诊详情 会诊单列表
            queryLastDicListUrl = docUrl + "/queryLastDicList.action"; 				//查询最新版本数据字典
            downLastDicUrl = docUrl + "/downLastDic.action"; 							//下载最新版本数据字典
            workArrangeWeekUrl = docUrl + "/workArrangeWeek.action"; 					//查询近一周排班医院信息
            uploadFileUrl = docUrl + "/uploadFile.action"; 							//医生端文件上传
            downFileUrl = docUrl + "/downFile.action"; 								//医生端文件下载
            selectConBackListUrl = docUrl + "/selectConBackList.action"; 				//获取会诊详情 会诊回复
            selectRepInfoUrl = docUrl + "/selectRepInfo.action"; 						//获取会诊详情 会诊回复详情
            selectDocInfoUrl = docUrl + "/selectDocInfo.action"; 						//获取会诊详情 回复的医生详情
            saveErrLogsUrl = docUrl + "/saveErrLogs.action"; 							//保存错误日志
            openCallUrl = ccUrl + "/openCall.action"; 										//拨打电话
            queryContactorUrl = docUrl + "/queryContactor.action"; 					//通讯录联系人
            selectQRCodeUrl = docUrl + "/selectQRCode.action"; 						//个人二维码详情
            queryVfDocListUrl = docUrl + "/queryVfDocList.action"; 					//查询专家号
            queryHistoryPatientsUrl = docUrl + "/queryHistoryPatients.action"; 		//查询历史接诊患者
            queryPatientsByTelNoUrl = docUrl + "/queryPatientsByTelNo.action"; 		//根据手机号码查询患者
            saveMemberInfoUrl = docUrl + "/saveMemberInfo.action"; 					//新增/更新用户信息
            queryHealthRecAltUrl = memUrl + "/queryHealthRec.action"; 			    	//查询档案列表信息
            queryConCommissionerUrl = docUrl + "/queryConCommissioner.action"; 		//查询行家团队
            saveConHzInfoUrl = docUrl + "/saveConHzInfo.action"; 						//保存继续会诊申请
            selectConListForPadUrl = docUrl + "/selectConListForPad.action"; 			//PAD端查询会诊列表
            selectImIdUrl = docUrl + "/selectImId.action"; 							//查询医生聊天参数
            uploadBzInfoUrl = memUrl + "/uploadBzInfo.action"; 					    	//患者端推送报告状态信息
            queryVConferencingUrl = docUrl + "/queryVConferencing.action"; 			//查询视频会议信息
            saveVConferenceUrl = docUrl + "/saveVConference.action"; 					//保存视频会议信息
            cancelVideoConferencingUrl = docUrl + "/cancelVideoConferencing.action"; 	//取消视频会议
            finishVideoConferencingUrl = docUrl + "/finishVideoConferencing.action"; 	//结束视频会议
            queryVConferencingsUrl = docUrl + "/queryVConferencings.action"; 			//查询视频会议信息列表
            queryDeptsByOrgUrl = docUrl + "/queryDeptsByOrg.action"; 					//查询医院科室信息
            queryVConDoctorsUrl = docUrl + "/queryVConDoctors.action"; 				//查询医院科室医生
            queryMemberByPhoneUrl = docUrl + "/queryMemberByPhone.action"; 			//根据电话号码查询用户信息
            sweepPayUrl = payUrl + "/sweepPay.action";							        //推送扫码支付结果
            queryPayStatusUrl = payUrl + "/queryPayStatus.action"; 				        //查询扫码支付状态
            queryHzExpersUrl = docUrl + "/queryHzExpers.action"; 						//查询转诊/邀请会诊给专家
            updateConHzInfoUrl = docUrl + "/updateConHzInfo.action"; 					//更新转诊/邀请会诊
            upConStatusUrl = docUrl + "/upConStatus.action"; 							//更新会诊直播状态
            queryRegisterUrl = docUrl + "/queryRegister.action"; 						//查询当日挂号
            cancelRegisterUrl = docUrl + "/cancelRegister.action"; 					//取消退号
            saveReturnVisitUrl = docUrl + "/saveReturnVisit.action"; 					//保存复诊安排
            queryOutPatReListUrl = docUrl + "/queryOutPatReList.action"; 				//查询门诊就诊病历列表
            queryOutPatDocRoomListUrl = docUrl + "/queryOutPatDocRoomList.action"; 	//查询门诊候诊患者列表
            queryVconModelsUrl = docUrl + "/queryVconModels.action"; 					//查询视频会议会诊模板列表
            delVconModelUrl = docUrl + "/delVconModel.action"; 						//删除视频会议会诊模板信息
            saveVConfTempUrl = docUrl + "/saveVConfTemp.action"; 						//保存视频会议会诊模板信息
            queryVconModelDetUrl = docUrl + "/queryVconModelDet.action"; 				//查询视频会议会诊模板详情
            saveLoginScanUrl = docUrl + "/saveLoginScan.action"; 						//保存二维码登录
            queryConFeeScalesUrl = docUrl + "/queryConFeeScales.action"; 				//查询会诊费用分成比例
            queryComBalanceUrl = docUrl + "/queryComBalance.action"; 					//查询用户余额
            queryReflectBalanceUrl = docUrl + "/queryReflectBalance.action"; 			//查询申请提现金额
            queryReflectRuleUrl = docUrl + "/queryReflectRule.action"; 				//查询提现规则
            queryBankCardsUrl = docUrl + "/queryBankCards.action"; 					//查询银行卡列表
            saveReflectUrl = docUrl + "/saveReflect.action"; 							//保存提现信息
            queryConFeeScalesUrl = docUrl + "/queryConFeeScales.action"; 				//查询会诊费用占比
            queryTagsUrl = docUrl + "/queryTags.action"; 								//查询行家会诊标签
            queryComDetailListUrl = docUrl + "/queryComDetailList.action"; 			//查询金额变动列表
            queryComDetailInfoUrl = docUrl + "/queryComDetailInfo.action"; 			//查询金额变动详情
            newPayPswUrl = docUrl + "/newPayPsw.action"; 								//创建提现密码
            validatePayPswUrl = docUrl + "/validatePayPsw.action"; 					//校验提现密码
            addBankCardUrl = docUrl + "/addBankCard.action"; 							//新增银行卡
            deleteBankCardUrl = docUrl + "/deleteBankCard.action"; 					//删除银行卡
            savaConBgistUrl = docUrl + "/savaConBgist.action";                            //保存转诊预约登记单
            editPayPswUrl = docUrl + "/editPayPsw.action";                             //修改提现密码
            queryOndutyExpertUrl = docUrl + "/queryOndutyExpert.action";                //查询可挂号专家
            queryOndutyRecsUrl = docUrl + "/queryOndutyRecs.action";                    //查询候诊患者列表
            startReceivePatientUrl = docUrl + "/startReceivePatient.action";            //开始接诊
            stopReceivePatientUrl = docUrl + "/stopReceivePatient.action";              //停止接诊
            callPatientUrl = docUrl + "/callPatient.action";                            //叫号
            queryWaitVisitRecsUrl = docUrl + "/queryWaitVisitRecs.action";              //查询排队人数
            editRegRecUrl = docUrl + "/editRegRec.action";                              //编辑挂号信息
            queryCustomerServicesUrl = docUrl + "/queryCustomerServices.action";        //查询客服信息
            queryAllRoomDutiesUrl = docUrl + "/queryAllRoomDuties.action";              //查询分诊台科室列表
            queryHosWaitsUrl = docUrl + "/queryHosWaits.action";                        //查询科室会诊平台列表
            passVisitUrl = docUrl + "/passVisit.action";                                //过号
            saveRegisterUrl = docUrl + "/saveRegister.action";                          //预约
            queryCouponUrl = docUrl + "/queryCoupon.action";                            //查询就诊票列表
            queryAttendeesFtlUrl = htmlMeetingUrl + "/queryAttendeesFtl.action";                //查询坐席参会人列表
            pageQueryAllRoomDutiesUrl = docUrl + "/pageQueryAllRoomDuties.action";
            queryDoctorCertUrl = docUrl + "/queryDoctorCert.action";        //查询医生证件照
            uploadDoctorCertUrl = docUrl + "/uploadDoctorCert.action";      //上传医生证件照
            doctorRegisterUrl = docUrl + "/doctorRegister.action";          //医生注册
            saveDocBasicInfoFirstUrl = docUrl + "/saveDocBasicInfoFirst.action";  //初次完善个人信息
            querySubjectsUrl = docUrl + "/querySubjects.action";           //查询专科列表
            queryRightAndDutyFtlUrl = htmlMeetingUrl + "/queryRightAndDutyFtl.action";
            insertPatientUrl = docUrl + "/insertPatient.action";          //添加患者
            queRoomDutyAndWaitUrl = docUrl + "/queRoomDutyAndWait.action";//查询就诊室列表和排队信息
            queryRoomWaitUrl = docUrl + "/queryRoomWait.action";          //查询就诊室

            queryRoomDutyListUrl = docUrl + "/queryRoomDutyList.action";          //接诊室患者列表
            queryRoomWaitsUrl = docUrl + "/queryRoomWaits.action";          //查询等待会诊列表
            queryInHospitalDetailUrl = zyUrl + "/queryInHospitalDetail.action";          //查询住院病历详情
            queryPatientsUrl = docUrl + "/queryPatients.action";          //查询患者列表
            updateInhosStatusUrl = docUrl + "/updateInhosStatus.action";          //清除紧急标志
            deleteConMaterialUrl = docUrl + "/deleteConMaterial.action";          //删除会诊资料
            queryDoctorStatisticsUrl = docUrl + "/queryDoctorStatistics.action";          //查询会诊数
            queryServiceListUrl = docUrl + "/queryServiceList.action";          //查询服务项目是否开通
            pushServiceListUrl = docUrl + "/pushServiceList.action";          //推送服务项目
            finishServiceUrl = docUrl + "/finishService.action";          //结束接诊

            updateMsgStatusUrl = docUrl + "/updateMsgStatus.action";          //会诊状态
            saveInhosDiagUrl = docUrl + "/saveInhosDiag.action";          //保存住院诊断
            queryPatMaterialsUrl = memUrl + "/queryPatMaterials.action";          //查询患者材料
            queryDocTdAppointsUrl = docUrl + "/queryDocTdAppoints.action";          //查询同道转诊信息列表
            wcTdAppointUrl = docUrl + "/wcTdAppoint.action";          //结束同道转诊
            queryTdEvidencesUrl = docUrl + "/queryTdEvidences.action";          //查询同道转诊电子凭据列表
            saveTdEvidencesUrl = docUrl + "/saveTdEvidences.action";          //提交同道转诊电子凭据
            queryMemTdAppointUrl = memUrl + "/queryMemTdAppoint.action";          //查询患者选择的同道转诊预约信息
            querySiDetailUrl = memUrl + "/querySiDetail.action";          //查询问诊单详情
            queryTdFeesUrl = docUrl + "/queryTdFees.action";          //查询同道转诊费用列表
            saveTdAddFeesUrl = docUrl + "/saveTdAddFees.action";          //保存同道转诊费用
            updateConsoleOrderUrl = cscUrl + "/updateConsoleOrder.action";          //更新另担医嘱状态
            openCallNewUrl = ccUrl + "/openCallNew.action";          //拨打电话新接口
            checkWcTdAppointUrl = docUrl + "/checkWcTdAppoint.action";          //校验收费项目是否存在费用未结算



            // These assignments run in a different order from the declarations; for example,
            // queryGroupsAndPatientsUrl is written before queryGroupsUrl. No line here reads
            // another field, so the order does not change any value.
            queryNoticesUrl = zyUrl + "/queryNotices.action";
            saveNoticeUrl = zyUrl + "/saveNotice.action";
            sendUnSaveNoticeUrl = zyUrl + "/sendUnSaveNotice.action";
            sendNoticesUrl = zyUrl + "/sendNotices.action";
            queryCallStatusInfoUrl = zyUrl + "/queryCallStatusInfo.action";
            saveCallStatusInfoUrl = zyUrl + "/saveCallStatusInfo.action";


            queryNewPatientCountUrl = zyUrl + "/queryNewPatientCount.action";
            queryGroupsAndPatientsUrl = zyUrl + "/queryGroupsAndPatients.action";
            savePatientRemarkUrl = zyUrl + "/savePatientRemark.action";
            queryFamilyMemsUrl = zyUrl + "/queryFamilyMems.action";
            deletePatientUrl = zyUrl + "/deletePatient.action";
            changePatientSortnoUrl = zyUrl + "/changePatientSortno.action";
            queryInHosPatientsUrl = zyUrl + "/queryPatients.action";
            queryNewPatientsUrl = zyUrl + "/queryNewPatients.action";
            deleteInhosRecUrl = zyUrl + "/deleteInhosRec.action";
            changePatientStatusUrl = zyUrl + "/changePatientStatus.action";
            queryGroupsUrl = zyUrl + "/queryGroups.action";
            deleteGroupUrl = zyUrl + "/deleteGroup.action";
            modifyGroupSortUrl = zyUrl + "/modifyGroupSort.action";
            saveGroupUrl = zyUrl + "/saveGroup.action";
            modifyPatientGroupUrl = zyUrl + "/modifyPatientGroup.action";
            queryNoticesByParamsUrl = zyUrl + "/queryNoticesByParams.action";
            queryNoticeInfoUrl = zyUrl + "/queryNoticeInfo.action";
            collectNoticeUrl = zyUrl + "/collectNotice.action";
            cancelNoticeUrl = zyUrl + "/cancelNotice.action";
            deleteNoticeUrl = zyUrl + "/deleteNotice.action";
            queryNoticeHistoryUrl = zyUrl + "/queryNoticeHistory.action";
            queryInHosNoticesUrl = zyUrl + "/queryInHosNotices.action";
            querySendNoticeInfoUrl = zyUrl + "/querySendNoticeInfo.action";
            saveRemindUrl = zyUrl + "/saveRemind.action";
            queryRemindsByParamsUrl = zyUrl + "/queryRemindsByParams.action";
            queryRemindInfoUrl = zyUrl + "/queryRemindInfo.action";
            returnAgramentUrl = htmlMemUrl + "/returnAgrament.action";
            saveOuthosInfoUrl = zyUrl + "/saveOuthosInfo.action";

            collectRemindUrl = zyUrl + "/collectRemind.action";
            deleteRemindUrl = zyUrl + "/deleteRemind.action";
            cancelRemindUrl = zyUrl + "/cancelRemind.action";

            queryRemindHistoryUrl = zyUrl + "/queryRemindHistory.action";
            queryOutHosRemindsUrl = zyUrl + "/queryOutHosReminds.action";
            saveRemindEventUrl = zyUrl + "/saveRemindEvent.action";
            deleteIllLogUrl = zyUrl + "/deleteIllLog.action";
            saveIllAbstractUrl = zyUrl + "/saveIllAbstract.action";
            queryBuyServiceUrl = zyUrl + "/queryBuyService.action";
            saveIllLogUrl = zyUrl + "/saveIllLog.action";
            pushInhosServiceUrl = zyUrl + "/pushInhosService.action";
            queryInHospitalsUrl = zyUrl + "/queryInHospitals.action";
            queryRemindsUrl = zyUrl + "/queryReminds.action";
            querySendRemindEventUrl = zyUrl + "/querySendRemindEvent.action";
            deleteRemindEventUrl = zyUrl + "/deleteRemindEvent.action";

            queryDocHomePageUrl = docUrl + "/queryDocHomePage.action";
            // This copy must come after the queryDocHomePageUrl assignment, because it takes that
            // field's value at this moment. Placed earlier, it would pick up null on the first
            // call, or the previous call's string later. Strings are assigned by reference, so a
            // later reassignment of queryDocHomePageUrl alone would not carry over to mainPageUrl.
            mainPageUrl = queryDocHomePageUrl;
            enterClinicUrl = docUrl + "/enterClinic.action";
            uploadFilesUrl = docUrl + "/uploadFiles.action";
            queryVisitRecsUrl = docUrl + "/queryVisitRecs.action";
            saveExpertSuggestUrl = docUrl + "/saveExpertSuggest.action";
            queryBookPatientsUrl = docUrl + "/queryBookPatients.action";
            saveApplyDocInfoUrl = docUrl + "/saveApplyDocInfo.action";
            saveSignInInfoUrl = docUrl + "/saveSignInInfo.action";
            queryRegisterAllUrl = docUrl + "/queryRegisterAll.action";
            queryOutpatDetUrl = docUrl + "/queryOutpatDet.action";
            savePayInfoUrl = docUrl + "/savePayInfo.action";

            queryPayCouponNewUrl = memUrl + "/queryPayCouponNew.action";
            querySpecialOffersUrl = docUrl + "/querySpecialOffers.action";
            ensurePayTdUrl = payUrl + "/ensurePayTd.action";
            queryDocMainpageUrl = memUrl + "/queryDocMainpage.action";
            queryCustomerWorkTimeUrl = memUrl + "/queryCustomerWorkTime.action";
            checkReceivePatientUrl = docUrl + "/checkReceivePatient.action";
            queryCallingRegInfoUrl = docUrl + "/queryCallingRegInfo.action";
            queryFDOrgsAndBusdeptsUrl = docUrl + "/queryFDOrgsAndBusdepts.action";
            queryFamousDoctorsUrl = docUrl + "/queryFamousDoctors.action";
            queryViewFlagUrl = memUrl + "/queryViewFlag.action";
            editViewFlagUrl = docUrl + "/editViewFlag.action";


            doctorWechatLoginUrl = docUrl + "/doctorWechatLogin.action";
            validWechatTelNoUrl = docUrl + "/validWechatTelNo.action";
            saveWechatTelNoUrl = docUrl + "/saveWechatTelNo.action";
            validWechatLoginUrl = docUrl + "/validWechatLogin.action";
            unbindWechatUrl = docUrl + "/unbindWechat.action";

            queryOrderAndRecStatusUrl = docUrl + "/queryOrderAndRecStatus.action";

            queryWardRoundsUrl = memUrl + "/queryWardRounds.action";
            queryWardRoundUrl = memUrl + "/queryWardRound.action";
            finishWardRoundUrl = docUrl + "/finishWardRound.action";
            startWardRoundUrl = docUrl + "/startWardRound.action";
            queryWRExpertsUrl = docUrl + "/queryWRExperts.action";
            saveWRExpertUrl = docUrl + "/saveWRExpert.action";

            queryRemoteBUltrasUrl = memUrl + "/queryRemoteBUltras.action";
            finishBUltraUrl = docUrl + "/finishBUltra.action";
            queryRemoteBUltraUrl = memUrl + "/queryRemoteBUltra.action";
            updateBUltraExpertUrl = docUrl + "/updateBUltraExpert.action";

            queryOutpatRecMeVideoUrl = cscUrl + "/queryOutpatRecMeVideo.action";

            queryECGsUrl = docUrl + "/queryECGs.action";
            queryEcgRecsUrl = docUrl + "/queryEcgRecs.action";
            queryEcgMaterialsUrl = docUrl + "/queryEcgMaterials.action";
            queryMaterialInfoUrl = docUrl + "/queryMaterialInfo.action";
            queryECGHintUrl = docUrl + "/queryECGHint.action";
            queryFAQFtlUrl = docUrl + "/queryFAQFtl.action";
            queryNoDeviceFtlUrl = docUrl + "/queryNoDeviceFtl.action";
            startCollectECGUrl = docUrl + "/startCollectECG.action";
            uploadEcgOkUrl = docUrl + "/uploadEcgOk.action";
            queryEcgRecUrl = docUrl + "/queryEcgRec.action";
            queryRezidueECGUrl = docUrl + "/queryRezidueECG.action";
            queryKeepObserveInfoUrl = docUrl + "/queryKeepObserveInfo.action";
            queryEcgPatientsUrl = docUrl + "/queryEcgPatients.action";
            queryTeachVideoUrl = docUrl + "/queryTeachVideo.action";
            queryRecStatusUrl = docUrl + "/queryRecStatus.action";
            queryEcgRentRecsUrl = docUrl + "/queryEcgRentRecs.action";
            queryEcgRentRecUrl = docUrl + "/queryEcgRentRec.action";
            cancelEcgRentUrl = docUrl + "/cancelEcgRent.action";
            returnEcgdeviceUrl = docUrl + "/returnEcgdevice.action";
            queryEcgUsableDevicesUrl = docUrl + "/queryEcgUsableDevices.action";
            changeEcgdeviceUrl = docUrl + "/changeEcgdevice.action";
            saveSinglePayInfoUrl = docUrl + "/saveSinglePayInfo.action";
            queryWaitCollectEcgRecsUrl = docUrl + "/queryWaitCollectEcgRecs.action";
            refundEcgRecUrl = docUrl + "/refundEcgRec.action";
            queryEcgPatientListUrl = docUrl + "/queryEcgPatientList.action";
            queryEcgStatisticsUrl = docUrl + "/queryEcgStatistics.action";
            queryEcgDevicesUrl = docUrl + "/queryEcgDevices.action";
            queryEcgDeviceUrl = docUrl + "/queryEcgDevice.action";



            queryRentEcgPkgsUrl = docUrl + "/queryRentEcgPkgs.action";
            saveEcgRentRecUrl = docUrl + "/saveEcgRentRec.action";
            queryDeptDoctorsUrl = docUrl + "/queryDeptDoctors.action";
            queryFreeEcgPkgsUrl = docUrl + "/queryFreeEcgPkgs.action";
            queryEcgRentFtlUrl = docUrl + "/queryEcgRentFtl.action";
            pushRentOrderUrl = docUrl + "/pushRentOrder.action";
            queryPayCouponsUrl = memUrl + "/queryPayCoupons.action";
            cancelEcgServicePkgUrl = docUrl + "/cancelEcgServicePkg.action";
            queryEcgPkgByIdUrl = docUrl + "/queryEcgPkgById.action";

            queryZxConsultionUrl = memUrl + "/queryZxConsultion.action";
            queryStatisticsEcgRecsUrl = docUrl + "/queryStatisticsEcgRecs.action";
            downNewestMemAppUrl = memUrl + "/downNewestMemApp.action";

            saveOutpatEvaluateUrl = docUrl + "/saveOutpatEvaluate.action";
            queryOutpatEvaluateUrl = docUrl + "/queryOutpatEvaluate.action";
            // Built from AppConfig.allowedHosts directly rather than from a prefix, so there is no
            // "/http" or "/html" root and no ".action" ending. With allowedHosts "H", the value is
            // "H/downloadapp/download.html".
            downloadHtmlUrl = AppConfig.allowedHosts + "/downloadapp/download.html";
            saveDefaultBankUrl = docUrl + "/saveDefaultBank.action";
            varifyOutpatStatusUrl = docUrl + "/varifyOutpatStatus.action";

            queryDocRecoRegistsUrl = docUrl + "/queryDocRecoRegists.action";
            saveAnswerInfoUrl = docUrl + "/saveAnswerInfo.action";
            queryRecoGuidRecUrl = memUrl + "/queryRecoGuidRec.action";
            queryRecoLibrarysUrl = docUrl + "/queryRecoLibrarys.action";
            queryRecoLibraryUrl = docUrl + "/queryRecoLibrary.action";
            saveRecoLibraryUrl = docUrl + "/saveRecoLibrary.action";
            queryRecoDocSetsUrl = docUrl + "/queryRecoDocSets.action";
            queryRecoDocSetUrl = docUrl + "/queryRecoDocSet.action";
            saveRecoDocSetUrl = docUrl + "/saveRecoDocSet.action";
            queryDocsetRecoGuidsUrl = docUrl + "/queryDocsetRecoGuids.action";
            saveBatchRecoDocSetUrl = docUrl + "/saveBatchRecoDocSet.action";
            saveVideoTimeUrl = docUrl + "/saveVideoTime.action";
            saveRecoGuidInfoUrl = docUrl + "/saveRecoGuidInfo.action";
            deleteRecoLibraryUrl = docUrl + "/deleteRecoLibrary.action";
            updateDeptShareFlagUrl = docUrl + "/updateDeptShareFlag.action";


            queryRecoGuidRecsUrl = memUrl + "/queryRecoGuidRecs.action";
            queryDeptRecoGuidsUrl = docUrl + "/queryDeptRecoGuids.action";
            queryRecoStatistisUrl = docUrl + "/queryRecoStatistis.action";
            queryRecoLibraryLimitUrl = docUrl + "/queryRecoLibraryLimit.action";
            selectRecoGuidAllMRsUrl = docUrl + "/selectRecoGuidAllMRs.action";

            selectRecoGuidAllVMsUrl = docUrl + "/selectRecoGuidAllVMs.action";
            selectRecoGuidAllEMsUrl = docUrl + "/selectRecoGuidAllEMs.action";
            queryRecoMaterialInfoUrl = docUrl + "/queryRecoMaterialInfo.action";
            queryChatServiceUrl = docUrl + "/queryChatService.action";

            queryDoctorRecoUrl = docUrl + "/queryDoctorReco.action";
            saveDoctorRecoUrl = docUrl + "/saveDoctorReco.action";
            saveReadNewPatientUrl = docUrl + "/saveReadNewPatient.action";

            recoEnterMeetingUrl = memUrl + "/recoEnterMeeting.action";
            queryHasTrpiUrl = docUrl + "/queryHasTrpi.action";
            queryTrpiListUrl = docUrl + "/queryTrpiList.action";
            queryOutpatRepmodelsUrl = docUrl + "/queryOutpatRepmodels.action";
            saveRepModelUrl = docUrl + "/saveRepModel.action";
            deleteRepModelUrl = docUrl + "/deleteRepModel.action";
            queryWestDrugListAltUrl = docUrl + "/queryWestDrugList.action";
            queryICDListUrl = docUrl + "/queryICDList.action";
            queryChineseDrugListUrl = docUrl + "/queryChineseDrugList.action";
            saveOutpatDiagUrl = docUrl + "/saveOutpatDiag.action";
            queryZyTrpiUrl = docUrl + "/queryZyTrpi.action";
            deleteTrpiUrl = docUrl + "/deleteTrpi.action";
            queryXyTrpiUrl = docUrl + "/queryXyTrpi.action";
            queryDiagnosisUrl = docUrl + "/queryDiagnosis.action";
            queryOutPatRepRecsUrl = docUrl + "/queryOutPatRepRecs.action";
            queryWmpUrl = htmlDocUrl + "/queryWmp.action";
            queryTcmUrl = htmlDocUrl + "/queryTcm.action";
            savePrescrInvalidUrl = docUrl + "/savePrescrInvalid.action";
            queryHisChatMediaListUrl = cscUrl + "/queryHisChatMediaList.action";
            revokeChatMessageUrl = cscUrl + "/revokeChatMessage.action";
            cancelRecoGuidRecUrl = memUrl + "/cancelRecoGuidRec.action";

            queryRegisterFkTCUrl = docUrl + "/queryRegisterFkTC.action";
            queryRegisterDhUrl = docUrl + "/queryRegisterDh.action";
            queryRegisterPjUrl = docUrl + "/queryRegisterPj.action";
            queryRegisterKzSqUrl = docUrl + "/queryRegisterKzSq.action";
            queryRegisterBInfoUrl = docUrl + "/queryRegisterBInfo.action";
            queryOutpatDetForEvalUrl = docUrl + "/queryOutpatDetForEval.action";
            queryOutpatDetForRegSuccessUrl = docUrl + "/queryOutpatDetForRegSuccess.action";
            queryOutpatDetForMaterialUrl = docUrl + "/queryOutpatDetForMaterial.action";
            queryOutpatDetForCallUrl = docUrl + "/queryOutpatDetForCall.action";

            selectAppointInfoUrl = docUrl + "/selectAppointInfo.action";

            queryDocQrUrl = docUrl + "/queryDocQr.action";

            queryMyCouponDocUrl = docUrl + "/queryMyCouponDoc.action";

            selectAppointInfoUrl = docUrl + "/selectAppointInfo.action";

            queryBlzlCountUrl = docUrl + "/queryBlzlCount.action";
            queryMSOndutyInfoDocUrl = docUrl + "/queryMSOndutyInfoDoc.action";
            updateMsSetDocUrl = docUrl + "/updateMsSetDoc.action";
            queryMSOndutyDocUrl = docUrl + "/queryMSOndutyDoc.action";
            updateMsOndutyDocUrl = docUrl + "/updateMsOndutyDoc.action";

            queryAreasUrl = cscUrl + "/queryAreas.action";

            queryBloodSugarListUrl = docUrl + "/queryBloodSugarList.action";
            queryBloodOxygenListUrl = docUrl + "/queryBloodOxygenList.action";
            queryBloodPressureListUrl = docUrl + "/queryBloodPressureList.action";
            savePatientUrl = docUrl + "/savePatient.action";
            queryMyPatientsUrl = docUrl + "/queryMyPatients.action";
            queryBloodSugarUrl = docUrl + "/queryBloodSugar.action";
            queryBloodPressuresUrl = docUrl + "/queryBloodPressures.action";
            queryBloodOxygensUrl = docUrl + "/queryBloodOxygens.action";
            queryBindDeviceListUrl = docUrl + "/queryBindDeviceList.action";
            saveUnbindDeviceUrl = docUrl + "/saveUnbindDevice.action";
            saveBindDeviceUrl = docUrl + "/saveBindDevice.action";
            saveBloodOxygenUrl = docUrl + "/saveBloodOxygen.action";
            queryHtParamsUrl = docUrl + "/queryHtParams.action";
            saveBloodPressureUrl = docUrl + "/saveBloodPressure.action";
            deleteHealthRecUrl = docUrl + "/deleteHealthRec.action";
            saveMeasureUrl = docUrl + "/saveMeasure.action";
            deleteMyPatientUrl = docUrl + "/deleteMyPatient.action";
            saveHtPatientUrl = docUrl + "/saveHtPatient.action";
            consulEnterMeetingUrl = docUrl + "/consulEnterMeeting.action";
            // This is the last statement, so it runs after every assignment in this call. If it
            // were moved earlier, anything it read from these fields would be null on the first
            // call, or the previous call's values on later calls.
            Constant.UrlAction.init();
        }




    }

}
