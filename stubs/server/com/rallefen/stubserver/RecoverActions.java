/*
 * Stand-in for the app's backend, modules "recover" and "reguidlib": a rehab record's detail, the
 * doctor's guidance that ends it, cancelling it, answering a patient's cancel application, the
 * video time, the patient's earlier rehab records, the department's rehab statistics, the case
 * materials of all the rehab records of a registration, and the rehab guidance library (entries with
 * pictures and videos, shared to the department).
 *
 * Data: table "recoRegists" (the rehab records, shared with ChatActions and ScheduleActions; here
 * guidStatus as the app reads it: 1 booked / 2 to guide / 3 guided, to evaluate / 4 cancelled / 5
 * evaluated; applyStatus of a patient's cancel application 0 none / 1 asked / 2 agreed / 3 refused;
 * and the fields written here: expertSuggest, nextTime, recoFiles [{libraryId}], endTime,
 * cancleTime, cancleReason, cancelreasonId, cancelRole, refuseReason, refusereasonId, videoTime);
 * table "recoLibraries" {libraryId, docId, recoTitle, recoComment, typeId 1 entry / 2 template,
 * deptShareFlag 0/1, updateDate, files [{fileId, fileType 1 picture / 4 video, fileLength (a video's
 * seconds, read from its MP4 header)}]}; settings recoLibraryLimit {maxNum, videoLength, maxFileSize}.
 * A rehab record's case materials are ClinicActions' tables "materials", "ecgMaterials" and
 * "medVideos" with recId = guidRecId and serviceTypeId 20.
 */
package com.rallefen.stubserver;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class RecoverActions {

    private RecoverActions() {
    }

    static void register(ActionRegistry r) {
        r.json("mem", "queryRecoGuidRec", RecoverActions::queryRecoGuidRec);
        r.json("mem", "queryRecoGuidRecs", RecoverActions::queryRecoGuidRecs);
        r.json("mem", "cancelRecoGuidRec", RecoverActions::cancelRecoGuidRec);
        r.json("doc", "saveRecoGuidInfo", RecoverActions::saveRecoGuidInfo);
        r.json("doc", "saveAnswerInfo", RecoverActions::saveAnswerInfo);
        r.json("doc", "saveVideoTime", RecoverActions::saveVideoTime);
        r.json("doc", "queryRecoStatistis", RecoverActions::queryRecoStatistis);
        r.json("doc", "queryDeptRecoGuids", RecoverActions::queryDeptRecoGuids);
        r.json("doc", "queryRecoMaterialInfo", RecoverActions::queryRecoMaterialInfo);
        r.json("doc", "selectRecoGuidAllMRs", RecoverActions::selectRecoGuidAllMRs);
        r.json("doc", "selectRecoGuidAllVMs", RecoverActions::selectRecoGuidAllVMs);
        r.json("doc", "selectRecoGuidAllEMs", RecoverActions::selectRecoGuidAllEMs);
        r.json("doc", "queryRecoLibrarys", RecoverActions::queryRecoLibrarys);
        r.json("doc", "queryRecoLibrary", RecoverActions::queryRecoLibrary);
        r.json("doc", "queryRecoLibraryLimit", RecoverActions::queryRecoLibraryLimit);
        r.json("doc", "saveRecoLibrary", RecoverActions::saveRecoLibrary);
        r.json("doc", "deleteRecoLibrary", RecoverActions::deleteRecoLibrary);
        r.json("doc", "updateDeptShareFlag", RecoverActions::updateDeptShareFlag);
    }

    static String statusName(long status) {
        switch ((int) status) {
            case 1:
                return "待接诊";
            case 2:
                return "待指导";
            case 3:
                return "待评价";
            case 4:
                return "已取消";
            case 5:
                return "已评价";
            default:
                return "";
        }
    }

    // ---------------------------------------------------------------- one record

    private static Map<String, Object> record(Store store, String guidRecId) {
        Map<String, Object> reg = Records.isEmpty(guidRecId) ? null : store.find("recoRegists", "guidRecId", guidRecId);
        if (reg == null) {
            throw new Fail("康复记录不存在");
        }
        return reg;
    }

    /** The record of the doctor sending it (docId / id / mid), or a failure. */
    private static Map<String, Object> ownRecord(Request req, String docId) {
        Map<String, Object> reg = record(req.store(), req.str("recoGuid.guidRecId"));
        if (!docId.equals(Records.str(reg, "docId"))) {
            throw new Fail("无权操作该康复记录");
        }
        return reg;
    }

    private static String docId(Request req, String param) {
        Map<String, Object> doc = req.store().doctor(req.str(param));
        if (doc == null) {
            throw new Fail("医生不存在");
        }
        return Records.str(doc, "docId");
    }

    private static List<Map<String, Object>> libraryTitles(Store store, Map<String, Object> reg) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object files = reg.get("recoFiles");
        if (files instanceof List) {
            for (Object o : (List<?>) files) {
                @SuppressWarnings("unchecked")
                Map<String, Object> f = (Map<String, Object>) o;
                Map<String, Object> lib = store.find("recoLibraries", "libraryId", Records.str(f, "libraryId"));
                out.add(Records.of("libraryId", Records.num(f, "libraryId", 0),
                        "recoTitle", lib == null ? "" : Records.str(lib, "recoTitle")));
            }
        }
        return out;
    }

    /** A record as RecoGuidBean (and, for the lists, RecoGuidRecs) reads it. */
    private static Map<String, Object> guidOut(Store store, Map<String, Object> reg) {
        Map<String, Object> out = Records.pick(reg, "ageStr", "applyStatus", "appuserTime", "appuserType", "curDiag",
                "endTime", "expertSuggest", "guidRecId", "guidStatus", "inhosServicetypeId", "inhosServicetypeName",
                "memberName", "mid", "pid", "registId", "sex", "nextTime", "cancleTime", "videoTime", "applyTime",
                "meetingNo", "meetingPw");
        long status = Records.num(reg, "guidStatus", 0);
        out.put("guidStatusName", statusName(status));
        out.put("canclereasonName", Records.str(reg, "cancleReason"));
        out.put("refusereasonName", Records.str(reg, "refuseReason"));
        out.put("isShow", 1);
        Map<String, Object> doc = store.doctor(Records.str(reg, "docId"));
        if (doc != null) {
            out.put("doctorId", Records.str(doc, "docId"));
            out.put("doctorName", Records.str(doc, "docName"));
            out.put("deptName", Records.str(doc, "deptName"));
            out.put("orgName", Records.str(doc, "orgName"));
            out.put("imUserId", Records.str(doc, "userIdSign"));
        }
        Map<String, Object> patient = store.find("patients", "mid", Records.str(reg, "mid"));
        if (patient != null) {
            out.put("patientTelNo", Records.str(patient, "telNo"));
            out.put("telNo", Records.str(patient, "telNo"));
            out.put("memImUserId", Records.str(patient, "imAccount"));
        }
        out.put("recoLibraries", libraryTitles(store, reg));
        return out;
    }

    /**
     * queryRecoGuidRec(id, guidRecId[, selectRegist 1 = with the registration]) ->
     * QueryRecoGuidRecBean {recoGuid, recoRegist}.
     */
    static Reply queryRecoGuidRec(Request req) {
        req.requireDoctor();
        Store store = req.store();
        Map<String, Object> reg = record(store, req.str("guidRecId"));
        Reply reply = Reply.ok().put("recoGuid", guidOut(store, reg));
        if ("1".equals(req.str("selectRegist"))) {
            Map<String, Object> regist = Records.pick(reg, "curDiag", "inhosStatus", "inhosStatusName", "memberName",
                    "mid", "pid", "registDate", "registId");
            regist.put("doctorId", Records.str(reg, "docId"));
            Map<String, Object> doc = store.doctor(Records.str(reg, "docId"));
            if (doc != null) {
                regist.put("doctorName", Records.str(doc, "docName"));
                regist.put("deptName", Records.str(doc, "deptName"));
                regist.put("orgName", Records.str(doc, "orgName"));
            }
            reply.put("recoRegist", regist);
        }
        return reply;
    }

    /** queryRecoGuidRecs(id, registId) -> QueryRecoGuidRecsBean {recoGuidRecs}: the patient's guided records, newest first. */
    static Reply queryRecoGuidRecs(Request req) {
        req.requireDoctor();
        Store store = req.store();
        Map<String, Object> reg = store.find("recoRegists", "registId", req.required("registId", "缺少康复登记ID"));
        if (reg == null) {
            throw new Fail("康复记录不存在");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : store.findAll("recoRegists", "mid", Records.str(reg, "mid"))) {
            long status = Records.num(r, "guidStatus", 0);
            if (status == 3 || status == 5) {
                out.add(guidOut(store, r));
            }
        }
        Collections.reverse(out);
        return Reply.ok().put("recoGuidRecs", out);
    }

    // ---------------------------------------------------------------- writing to a record

    /**
     * saveRecoGuidInfo(docId, recoGuid.guidRecId, recoGuid.expertSuggest[, recoGuid.nextTime,
     * recoGuid.recoFiles[i].libraryId]): the doctor's guidance ends a record being guided (it then
     * waits for evaluation).
     */
    static Reply saveRecoGuidInfo(Request req) {
        Store store = req.store();
        Map<String, Object> reg = ownRecord(req, Records.str(req.requireDoctor(), "docId"));
        if (Records.num(reg, "guidStatus", 0) != 2) {
            throw new Fail("该康复记录当前不可指导");
        }
        if (Records.num(reg, "applyStatus", 0) == 1) {
            throw new Fail("您有取消申请未处理，无法结束本次服务");
        }
        String suggest = req.required("recoGuid.expertSuggest", "请输入康复指导");
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> f : req.<Map<String, Object>>list("recoGuid.recoFiles")) {
            String id = Records.str(f, "libraryId");
            if (store.find("recoLibraries", "libraryId", id) == null) {
                throw new Fail("康复指导库条目不存在");
            }
            files.add(Records.of("libraryId", id));
        }
        reg.put("expertSuggest", suggest);
        reg.put("nextTime", req.str("recoGuid.nextTime", ""));
        reg.put("recoFiles", files);
        reg.put("endTime", Records.now());
        reg.put("guidStatus", 3L);
        return Reply.ok();
    }

    /**
     * cancelRecoGuidRec(mid (the doctor), recoGuid.guidRecId, recoGuid.cancleReason,
     * recoGuid.cancelreasonId, recoGuid.cancelRole 2 doctor): cancels a record not finished yet.
     */
    static Reply cancelRecoGuidRec(Request req) {
        Map<String, Object> reg = ownRecord(req, docId(req, "mid"));
        long status = Records.num(reg, "guidStatus", 0);
        if (status != 1 && status != 2) {
            throw new Fail("该康复记录已结束，不能取消");
        }
        String reasonId = req.required("recoGuid.cancelreasonId", "请选择取消原因");
        String reason = req.str("recoGuid.cancleReason", "");
        if (Records.isEmpty(reason)) {
            Map<String, Object> dic = req.store().dictionary("T_HA_DIC_RECO_CANCELREASON");
            reason = dictionaryName(dic, reasonId);
        }
        reg.put("cancleTime", Records.now());
        reg.put("cancleReason", reason);
        reg.put("cancelreasonId", reasonId);
        reg.put("cancelRole", req.str("recoGuid.cancelRole", "2"));
        reg.put("guidStatus", 4L);
        return Reply.ok();
    }

    /** The name of a cancel reason in the dictionary (rows {CANCELREASON_ID, CANCELREASON_NAME}), or "". */
    @SuppressWarnings("unchecked")
    private static String dictionaryName(Map<String, Object> dic, String id) {
        Object rows = dic == null ? null : dic.get("rows");
        if (rows instanceof List) {
            for (Object o : (List<Object>) rows) {
                Map<String, Object> row = (Map<String, Object>) o;
                if (id.equals(Records.str(row, "CANCELREASON_ID"))) {
                    return Records.str(row, "CANCELREASON_NAME");
                }
            }
        }
        return "";
    }

    /**
     * saveAnswerInfo(docId, recoGuid.guidRecId, recoGuid.applyStatus 2 agree / 3 refuse,
     * recoGuid.refuseReason, recoGuid.refusereasonId): answers the patient's cancel application;
     * agreeing cancels the record.
     */
    static Reply saveAnswerInfo(Request req) {
        Map<String, Object> reg = ownRecord(req, Records.str(req.requireDoctor(), "docId"));
        if (Records.num(reg, "applyStatus", 0) != 1) {
            throw new Fail("没有待处理的取消申请");
        }
        String answer = req.required("recoGuid.applyStatus", "缺少处理结果");
        if ("2".equals(answer)) {
            reg.put("applyStatus", 2L);
            reg.put("guidStatus", 4L);
            reg.put("cancleTime", Records.now());
            reg.put("cancelRole", "1");
        } else if ("3".equals(answer)) {
            reg.put("refusereasonId", req.required("recoGuid.refusereasonId", "请选择拒绝原因"));
            reg.put("refuseReason", req.str("recoGuid.refuseReason", ""));
            reg.put("applyStatus", 3L);
        } else {
            throw new Fail("处理结果不正确");
        }
        return Reply.ok();
    }

    /** saveVideoTime(docId, recoGuid.guidRecId, recoGuid.videoTime): the time agreed for the video guidance. */
    static Reply saveVideoTime(Request req) {
        Map<String, Object> reg = ownRecord(req, Records.str(req.requireDoctor(), "docId"));
        String time = req.required("recoGuid.videoTime", "请选择视频时间");
        if (ScheduleActions.date(time, null) == null) {
            throw new Fail("时间格式不正确");
        }
        reg.put("videoTime", time);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- department statistics

    /**
     * The department's records (deptId, else the asking doctor's department) of the chosen doctors
     * (doctorIds[i]) in the month (yyyy-MM) or between startTime and endTime (by appuserTime).
     */
    private static List<Map<String, Object>> deptRecords(Request req) {
        Store store = req.store();
        Map<String, Object> asking = req.requireDoctor();
        if (Records.num(asking, "adminFlag", 0) == 0) {
            throw new Fail("您不是科室管理员");
        }
        String deptId = req.str("deptId", Records.str(asking, "deptId"));
        List<String> doctors = new ArrayList<>();
        for (String v : req.<String>list("doctorIds")) {
            if (!Records.isEmpty(v)) {
                doctors.add(v);
            }
        }
        String month = req.str("month");
        String from = req.has("startTime") ? ScheduleActions.date(req.str("startTime"), null) : null;
        String to = req.has("endTime") ? ScheduleActions.date(req.str("endTime"), null) : null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : store.table("recoRegists")) {
            Map<String, Object> doc = store.doctor(Records.str(reg, "docId"));
            if (doc == null || !deptId.equals(Records.str(doc, "deptId"))) {
                continue;
            }
            if (!doctors.isEmpty() && !doctors.contains(Records.str(doc, "docId"))) {
                continue;
            }
            String day = Records.str(reg, "appuserTime");
            day = day == null || day.length() < 10 ? "" : day.substring(0, 10);
            if (!Records.isEmpty(month) && !day.startsWith(month)) {
                continue;
            }
            if ((from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0)) {
                continue;
            }
            out.add(reg);
        }
        return out;
    }

    /** tabFlag 1 = referrals (appuserType 0), else discharge and outpatient guidance. */
    private static boolean referral(Map<String, Object> reg) {
        return Records.num(reg, "appuserType", 0) == 0;
    }

    /**
     * queryRecoStatistis(docId, deptId, doctorIds[i], startTime, endTime, month) ->
     * QueryRecoStatistisBean {statistics: rigist* (referrals) and guid* (guidance) counts of
     * records to guide (2), to evaluate (3), evaluated (5) and (guidance) cancelled (4)}.
     */
    static Reply queryRecoStatistis(Request req) {
        int[] rigist = new int[6];
        int[] guid = new int[6];
        for (Map<String, Object> reg : deptRecords(req)) {
            int status = (int) Records.num(reg, "guidStatus", 0);
            if (status >= 0 && status < 6) {
                (referral(reg) ? rigist : guid)[status]++;
            }
        }
        return Reply.ok().put("statistics", Records.of(
                "rigistUnGuidCount", rigist[2], "rigistUnEvaCount", rigist[3], "rigistFinishCount", rigist[5],
                "guidUnGuidCount", guid[2], "guidUnEvaCount", guid[3], "guidFinishCount", guid[5],
                "guidCancelCount", guid[4]));
    }

    /**
     * queryDeptRecoGuids(docId, start, limit, deptId, doctorIds[i], guidStatus, tabFlag, month,
     * startTime, endTime) -> QueryDeptRecoGuidsBean {recoGuids, totalCount, unGuidCount, finishCount
     * (to evaluate), evalCount, cancelCount} of the tab's records.
     */
    static Reply queryDeptRecoGuids(Request req) {
        Store store = req.store();
        boolean wantReferral = "1".equals(req.str("tabFlag"));
        String status = req.str("guidStatus");
        int[] counts = new int[6];
        int total = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> reg : deptRecords(req)) {
            if (referral(reg) != wantReferral) {
                continue;
            }
            int s = (int) Records.num(reg, "guidStatus", 0);
            total++;
            if (s >= 0 && s < 6) {
                counts[s]++;
            }
            if (Records.isEmpty(status) || status.equals(String.valueOf(s))) {
                Map<String, Object> row = guidOut(store, reg);
                row.put("inhosStaus", Records.num(reg, "inhosStatus", 0));
                row.put("inhosStatusName", Records.str(reg, "inhosStatusName"));
                row.put("registDate", Records.str(reg, "registDate"));
                rows.add(row);
            }
        }
        Collections.reverse(rows);
        return Reply.ok().put("recoGuids", req.page(rows)).put("totalCount", total).put("unGuidCount", counts[2])
                .put("finishCount", counts[3]).put("evalCount", counts[5]).put("cancelCount", counts[4]);
    }

    // ---------------------------------------------------------------- a registration's case materials

    /**
     * The rows of a case-material table of every rehab record of the registration (registId): rows
     * whose recId is one of the records' guidRecId, of service type 20 (or none), not deleted.
     */
    private static List<Map<String, Object>> registRows(Request req, String table) {
        req.requireDoctor();
        Store store = req.store();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : store.findAll("recoRegists", "registId", req.required("registId", "缺少康复登记ID"))) {
            for (Map<String, Object> m : store.findAll(table, "recId", Records.str(reg, "guidRecId"))) {
                String type = Records.str(m, "serviceTypeId");
                if (Records.num(m, "deleteFlag", 0) != 1 && (Records.isEmpty(type) || "20".equals(type))) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** queryRecoMaterialInfo(docId, registId) -> HasDataBean {materialFlag, ecgFlag, dicomFlag}. */
    static Reply queryRecoMaterialInfo(Request req) {
        return Reply.ok().put("materialFlag", registRows(req, "materials").isEmpty() ? 0 : 1)
                .put("ecgFlag", registRows(req, "ecgMaterials").isEmpty() ? 0 : 1)
                .put("dicomFlag", registRows(req, "medVideos").isEmpty() ? 0 : 1);
    }

    /** selectRecoGuidAllMRs(id, registId) -> ConsulationDatasBean {conBeanzl}: the registration's materials by type. */
    static Reply selectRecoGuidAllMRs(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        return Reply.ok().put("conBeanzl", ClinicActions.byType(registRows(req, "materials"), docId));
    }

    /** selectRecoGuidAllVMs(id, registId, start, limit) -> MedVideoListBean {viewUrl, medvideoList}. */
    static Reply selectRecoGuidAllVMs(Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : registRows(req, "medVideos")) {
            out.add(Records.pick(v, "patientId", "studyUid", "modality", "studyDesc", "studyDate", "studyTime", "seriesCount"));
        }
        return Reply.ok().put("viewUrl", MeActions.base(req) + "/dicom/viewer.html").put("medvideoList", req.page(out));
    }

    /** selectRecoGuidAllEMs(id, registId, start, limit) -> EcgMaterials {ecgMaterials: [{fileId, materialId, uploadTime}]}. */
    static Reply selectRecoGuidAllEMs(Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : registRows(req, "ecgMaterials")) {
            out.add(Records.pick(m, "fileId", "materialId", "uploadTime"));
        }
        return Reply.ok().put("ecgMaterials", req.page(out));
    }

    // ---------------------------------------------------------------- guidance library

    private static Map<String, Object> library(Store store, String libraryId) {
        Map<String, Object> lib = Records.isEmpty(libraryId) ? null : store.find("recoLibraries", "libraryId", libraryId);
        if (lib == null) {
            throw new Fail("康复指导不存在");
        }
        return lib;
    }

    private static Map<String, Object> ownLibrary(Request req, String libraryId) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> lib = library(req.store(), libraryId);
        if (!docId.equals(Records.str(lib, "docId"))) {
            throw new Fail("只能修改自己的康复指导");
        }
        return lib;
    }

    /**
     * queryRecoLibrarys(docId, start, limit[, deptId, keyword]) -> ReGuidLibBean {recoLibraries}:
     * without deptId the doctor's own entries; with it the entries shared to that department.
     * Newest first.
     */
    static Reply queryRecoLibrarys(Request req) {
        Store store = req.store();
        String docId = Records.str(req.requireDoctor(), "docId");
        String deptId = req.str("deptId");
        String keyword = req.str("keyword");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> lib : store.table("recoLibraries")) {
            Map<String, Object> owner = store.doctor(Records.str(lib, "docId"));
            if (Records.isEmpty(deptId)) {
                if (!docId.equals(Records.str(lib, "docId"))) {
                    continue;
                }
            } else if (Records.num(lib, "deptShareFlag", 0) != 1 || owner == null
                    || !deptId.equals(Records.str(owner, "deptId"))) {
                continue;
            }
            if (!Records.isEmpty(keyword) && !String.valueOf(lib.get("recoTitle")).contains(keyword)) {
                continue;
            }
            Map<String, Object> row = Records.pick(lib, "libraryId", "recoTitle", "updateDate");
            row.put("doctorName", owner == null ? "" : Records.str(owner, "docName"));
            rows.add(row);
        }
        Collections.sort(rows, (a, b) -> String.valueOf(b.get("updateDate")).compareTo(String.valueOf(a.get("updateDate"))));
        return Reply.ok().put("recoLibraries", req.page(rows));
    }

    /** queryRecoLibrary(libraryId) -> RecoLibraryBean {recoLibrary with fileList [{fileId, fileType, fileLength}]}. */
    static Reply queryRecoLibrary(Request req) {
        Store store = req.store();
        Map<String, Object> lib = library(store, req.str("libraryId"));
        Map<String, Object> out = Records.pick(lib, "libraryId", "recoTitle", "recoComment", "updateDate");
        out.put("deptShareFlag", Records.num(lib, "deptShareFlag", 0));
        out.put("doctorId", Records.str(lib, "docId"));
        Map<String, Object> owner = store.doctor(Records.str(lib, "docId"));
        out.put("doctorName", owner == null ? "" : Records.str(owner, "docName"));
        List<Map<String, Object>> files = new ArrayList<>();
        Object list = lib.get("files");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                @SuppressWarnings("unchecked")
                Map<String, Object> f = (Map<String, Object>) o;
                files.add(Records.of("fileId", Records.str(f, "fileId"), "fileType", Records.num(f, "fileType", 1),
                        "fileLength", Records.num(f, "fileLength", 0)));
            }
        }
        out.put("fileList", files);
        return Reply.ok().put("recoLibrary", out);
    }

    /** queryRecoLibraryLimit(id) -> RecoLibraryLimitBean {maxNum, videoLength, maxFileSize}. */
    static Reply queryRecoLibraryLimit(Request req) {
        req.requireDoctor();
        @SuppressWarnings("unchecked")
        Map<String, Object> limit = (Map<String, Object>) req.store().setting("recoLibraryLimit");
        return Reply.ok().put("maxNum", Records.num(limit, "maxNum", 9))
                .put("videoLength", Records.num(limit, "videoLength", 60))
                .put("maxFileSize", Records.num(limit, "maxFileSize", 50L * 1024 * 1024));
    }

    /**
     * saveRecoLibrary(docId, recoLibrary.recoTitle, recoComment, typeId, deptShareFlag[,
     * libraryId (edit), deleteFileIds[i]], fileTypes[i] with the files recoLibrary.files) ->
     * SaveRecoLibraryBean {libraryId}. The number of files is limited (recoLibraryLimit.maxNum).
     */
    static Reply saveRecoLibrary(Request req) {
        Store store = req.store();
        String docId = Records.str(req.requireDoctor(), "docId");
        String libraryId = req.str("recoLibrary.libraryId");
        String title = req.required("recoLibrary.recoTitle", "请输入标题");
        String comment = req.required("recoLibrary.recoComment", "请输入内容");
        Map<String, Object> lib;
        List<Map<String, Object>> files = new ArrayList<>();
        if (Records.isEmpty(libraryId)) {
            lib = Records.of("libraryId", store.nextId(), "docId", docId);
        } else {
            lib = ownLibrary(req, libraryId);
            Object had = lib.get("files");
            List<Object> deleted = sent(req, "deleteFileIds");
            if (had instanceof List) {
                for (Object o : (List<?>) had) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> f = (Map<String, Object>) o;
                    if (!deleted.contains(Records.str(f, "fileId"))) {
                        files.add(f);
                    }
                }
            }
        }
        List<Object> types = sent(req, "fileTypes");
        List<Request.Upload> uploads = req.files("recoLibrary.files");
        for (int i = 0; i < uploads.size(); i++) {
            Request.Upload u = uploads.get(i);
            Store.StoredFile stored = store.saveFile(u.fileName, u.contentType, u.bytes);
            String type = i < types.size() ? String.valueOf(types.get(i)) : "1";
            files.add(Records.of("fileId", stored.id, "fileType", Long.parseLong(type.matches("\\d") ? type : "1"),
                    "fileLength", "1".equals(type) ? (long) u.bytes.length : videoSeconds(u.bytes)));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> limit = (Map<String, Object>) store.setting("recoLibraryLimit");
        if (files.size() > Records.num(limit, "maxNum", 9)) {
            throw new Fail("最多上传" + Records.num(limit, "maxNum", 9) + "个文件");
        }
        lib.put("recoTitle", title);
        lib.put("recoComment", comment);
        lib.put("typeId", req.str("recoLibrary.typeId", "1"));
        lib.put("deptShareFlag", "1".equals(req.str("recoLibrary.deptShareFlag")) ? 1L : 0L);
        lib.put("updateDate", Records.now());
        lib.put("files", files);
        if (Records.isEmpty(libraryId)) {
            store.table("recoLibraries").add(lib);
        }
        return Reply.ok().put("libraryId", Records.str(lib, "libraryId"));
    }

    /** A list sent as recoLibrary.name[i], which the binder gives under the record recoLibrary. */
    @SuppressWarnings("unchecked")
    private static List<Object> sent(Request req, String name) {
        Object v = req.record("recoLibrary").get(name);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** A video's length in whole seconds from its MP4 header (mvhd: time scale, duration), 0 without one. */
    static long videoSeconds(byte[] b) {
        for (int i = 0; i + 36 <= b.length; i++) {
            if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                ByteBuffer h = ByteBuffer.wrap(b, i + 4, b.length - i - 4);
                boolean wide = h.get() == 1;
                h.position(h.position() + 3 + (wide ? 16 : 8));
                long scale = h.getInt() & 0xffffffffL;
                long duration = wide ? h.getLong() : h.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : duration / scale;
            }
        }
        return 0;
    }

    /** deleteRecoLibrary(docId, libraryId): the doctor's own entry. */
    static Reply deleteRecoLibrary(Request req) {
        Map<String, Object> lib = ownLibrary(req, req.str("libraryId"));
        req.store().table("recoLibraries").remove(lib);
        return Reply.ok();
    }

    /** updateDeptShareFlag(docId, recoLibrary.libraryId, recoLibrary.deptShareFlag 0/1): shares an own entry to the department. */
    static Reply updateDeptShareFlag(Request req) {
        Map<String, Object> lib = ownLibrary(req, req.str("recoLibrary.libraryId"));
        String flag = req.required("recoLibrary.deptShareFlag", "缺少共享标志");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            throw new Fail("共享标志不正确");
        }
        lib.put("deptShareFlag", Long.parseLong(flag));
        lib.put("updateDate", Records.now());
        return Reply.ok();
    }
}
