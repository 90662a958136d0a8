/*
 * Stand-in for the app's backend, video meetings (视频会议, module "doc") and the meeting actions
 * the video-call screens call (entering a consultation / rehab meeting, the patient's view flag,
 * the number of case materials, the expert list to invite, the attendees page).
 *
 * Data (seed-meeting.json):
 * - table "vconferences" {vconId, vconTheme, vconStartTime, weekName, vconFreqId, vconFreqName,
 *   vconStatus (1 未开始, 2 已结束, 3 已取消), sponsorDocId, vconSponsor, orgId, meetingNo,
 *   meetingPw, createDate, doctors: [{doctorId, doctorName, deptName, orgName, docpostName, fileId,
 *   isMain}]}; sponsor in answers is 1 when the doctor asking started the meeting.
 * - table "vconModels" (templates) {vconmodelId, vconmodelName, docId, orgId, isBr (1 the doctor's
 *   own, may be deleted), vconFreqId, vconFreqName, vconStartTime, weekName, doctors: [...]}.
 * - table "hospitals" {orgId, orgName}.
 * - table "viewFlags" {regRecId, docId, viewFlag}: whether the patient's materials may be shown.
 * - table "caseMaterials" {regRecId, serviceTypeId, fileId}: counted by queryBlzlCount.
 * - table "meetingEntries" {docId, id, kind (consul / reco), time}: written when a doctor enters.
 * - table "vconDoctors" {docId, docName, orgId, orgName, deptId, deptName, docpostId, docpostName,
 *   imageId, jobTitle, sectionName, meetingNo}: doctors of other hospitals who may be invited, besides
 *   the stored doctors (seed.json "doctors").
 */
package com.rallefen.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MeetingActions {

    private MeetingActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryVConferencings", MeetingActions::queryVConferencings);
        r.json("doc", "queryVConferencing", MeetingActions::queryVConferencing);
        r.json("doc", "saveVConference", MeetingActions::saveVConference);
        r.json("doc", "cancelVideoConferencing", req -> changeStatus(req, 3));
        r.json("doc", "finishVideoConferencing", req -> changeStatus(req, 2));
        r.json("doc", "queryVConDoctors", MeetingActions::queryVConDoctors);
        r.json("doc", "queryHospitalList", MeetingActions::queryHospitalList);
        r.json("doc", "queryVconModels", MeetingActions::queryVconModels);
        r.json("doc", "queryVconModelDet", MeetingActions::queryVconModelDet);
        r.json("doc", "delVconModel", MeetingActions::delVconModel);
        r.json("doc", "saveVConfTemp", MeetingActions::saveVConfTemp);
        // meeting actions of the video-call screens
        r.json("doc", "consulEnterMeeting", req -> enter(req, "consul", ""));
        r.json("mem", "recoEnterMeeting", req -> enter(req, "reco", req.required("guidRecId", "缺少康复记录")));
        r.json("mem", "queryViewFlag", MeetingActions::queryViewFlag);
        r.json("doc", "editViewFlag", MeetingActions::editViewFlag);
        r.json("doc", "queryBlzlCount", MeetingActions::queryBlzlCount);
        r.json("doc", "queryVfDocList", MeetingActions::queryVfDocList);
        r.html("meeting", "queryAttendeesFtl", MeetingActions::queryAttendeesFtl);
    }

    private static final String[] STATUS_NAMES = {"", "未开始", "已结束", "已取消"};

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof ArrayList)) {
            v = v instanceof List ? new ArrayList<>((List<Object>) v) : new ArrayList<Map<String, Object>>();
            row.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    private static boolean takesPart(Map<String, Object> meeting, String docId) {
        if (docId.equals(Records.str(meeting, "sponsorDocId"))) {
            return true;
        }
        for (Map<String, Object> d : list(meeting, "doctors")) {
            if (docId.equals(Records.str(d, "doctorId"))) {
                return true;
            }
        }
        return false;
    }

    /** The meeting as the app's beans read it, seen by the doctor asking. */
    private static Map<String, Object> view(Map<String, Object> m, String docId, boolean withDoctors) {
        Map<String, Object> row = Records.pick(m, "vconId", "vconTheme", "vconStartTime", "weekName", "vconFreqId",
                "vconFreqName", "vconStatus", "vconSponsor", "meetingNo", "meetingPw");
        int status = (int) Records.num(m, "vconStatus", 1);
        row.put("vconStatusName", status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "");
        row.put("doctorId", Records.str(m, "sponsorDocId"));
        row.put("sponsor", docId.equals(Records.str(m, "sponsorDocId")) ? 1 : 0);
        List<String> names = new ArrayList<>();
        for (Map<String, Object> d : list(m, "doctors")) {
            names.add(Records.str(d, "doctorName"));
        }
        row.put("docs", String.join("、", names));
        if (withDoctors) {
            row.put("doctors", list(m, "doctors"));
        }
        return row;
    }

    /** The day part of a start time ("yyyy-MM-dd ..."), or null for weekly times. */
    private static Date day(String startTime) {
        if (startTime == null || startTime.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(startTime.substring(0, 10));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private static boolean inTime(Map<String, Object> m, String timeType, String startDay) {
        String start = Records.str(m, "vconStartTime");
        if (!Records.isEmpty(startDay)) {
            return start.startsWith(startDay);
        }
        if (Records.isEmpty(timeType)) {
            return true;
        }
        Date d = day(start);
        if (d == null) {
            return false;
        }
        Calendar now = Calendar.getInstance(Locale.CHINA);
        Calendar c = Calendar.getInstance(Locale.CHINA);
        c.setTime(d);
        switch (timeType) {
            case "1":
                return c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            case "2":
                return c.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                        && c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR);
            case "3":
                return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH);
            default:
                return true;
        }
    }

    /**
     * queryVConferencings(docId, vconStatus, sponsor (1 only mine), [timeType 1 today / 2 this week
     * / 3 this month | vconStartTime yyyy-MM-dd], start, limit) -> MeetingResultBean {meetings}.
     */
    static Reply queryVConferencings(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        String status = req.str("vconStatus");
        boolean mine = "1".equals(req.str("sponsor"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : req.store().table("vconferences")) {
            if (!takesPart(m, docId)) {
                continue;
            }
            if (!Records.isEmpty(status) && !"0".equals(status) && !status.equals(Records.str(m, "vconStatus"))) {
                continue;
            }
            if (mine && !docId.equals(Records.str(m, "sponsorDocId"))) {
                continue;
            }
            if (!inTime(m, req.str("timeType"), req.str("vconStartTime"))) {
                continue;
            }
            out.add(view(m, docId, false));
        }
        Collections.reverse(out);
        return Reply.ok().put("meetings", req.page(out));
    }

    private static Map<String, Object> meeting(Request req, String docId) {
        Map<String, Object> m = req.store().find("vconferences", "vconId", req.required("vconId", "缺少会议ID"));
        if (m == null || !takesPart(m, docId)) {
            throw new Fail("会议不存在");
        }
        return m;
    }

    /** queryVConferencing(docId, vconId) -> VideoMeetingDetailBean {meeting}. */
    static Reply queryVConferencing(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        return Reply.ok().put("meeting", view(meeting(req, docId), docId, true));
    }

    /** The participants sent as doctors[i].{doctorId, doctorName, isMain}, filled from the stored doctors. */
    private static List<Map<String, Object>> doctors(Request req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : req.<Map<String, Object>>list("doctors")) {
            String id = Records.str(d, "doctorId");
            Map<String, Object> stored = invitable(req.store(), id);
            if (stored == null) {
                throw new Fail("参会人不存在");
            }
            Map<String, Object> row = doctorRow(stored);
            row.put("isMain", "1".equals(Records.str(d, "isMain")) ? "1" : "0");
            out.add(row);
        }
        return out;
    }

    private static List<Map<String, Object>> invitables(Store store) {
        List<Map<String, Object>> all = new ArrayList<>(store.table("doctors"));
        all.addAll(store.table("vconDoctors"));
        return all;
    }

    private static Map<String, Object> invitable(Store store, String docId) {
        Map<String, Object> d = store.doctor(docId);
        return d != null ? d : store.find("vconDoctors", "docId", docId);
    }

    private static Map<String, Object> doctorRow(Map<String, Object> doc) {
        return Records.of("doctorId", Records.str(doc, "docId"), "doctorName", Records.str(doc, "docName"),
                "deptName", Records.str(doc, "deptName"), "orgName", Records.str(doc, "orgName"),
                "docpostName", Records.str(doc, "docpostName"), "fileId", Records.str(doc, "imageId"));
    }

    private static String freqName(Request req, String freqId) {
        Map<String, Object> dic = req.store().dictionary("T_HA_DIC_VCON_FREQ");
        if (dic != null && dic.get("rows") instanceof List) {
            for (Object o : (List<?>) dic.get("rows")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) o;
                if (freqId.equals(Records.str(row, "VCON_FREQ_ID"))) {
                    return Records.str(row, "VCON_FREQ_NAME");
                }
            }
        }
        throw new Fail("会议频率不存在");
    }

    /**
     * Fields shared by meetings and templates: frequency, start time (and week for frequency 1, weekly:
     * the start is the next day on that week day, as the list shows "date week time").
     */
    private static void putTime(Request req, Map<String, Object> target) {
        String freqId = req.required("vconFreqId", "请选择会议频率");
        target.put("vconFreqId", Long.parseLong(freqId));
        target.put("vconFreqName", freqName(req, freqId));
        String start = req.str("vconStartTime", "");
        if ("1".equals(freqId)) {
            target.put("weekName", req.str("weekName", ""));
            int weekDay = Arrays.asList("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
                    .indexOf(req.str("weekName", "")) + 1;
            Calendar day = Calendar.getInstance(Locale.CHINA);
            while (weekDay > 0 && day.get(Calendar.DAY_OF_WEEK) != weekDay) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            // the detail screen reads the time after the first space, as "HH:mm:ss"
            target.put("vconStartTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " "
                    + (start.length() == 5 ? start + ":00" : start));
        } else {
            target.put("weekName", "");
            target.put("vconStartTime", start);
        }
    }

    /**
     * saveVConference(docId, vconTheme, vconStartTime[, weekName], vconFreqId, vconId (empty = new),
     * orgId, vconSponsor, doctors[i].{doctorId, doctorName, isMain}) -> SaveMeetingBean {vconId}.
     */
    static Reply saveVConference(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        String theme = req.required("vconTheme", "请输入会议主题");
        if (Records.isEmpty(req.str("vconStartTime"))) {
            throw new Fail("请选择会议时间");
        }
        List<Map<String, Object>> doctors = doctors(req);
        if (doctors.isEmpty()) {
            throw new Fail("请添加参会人");
        }
        Store store = req.store();
        String vconId = req.str("vconId");
        Map<String, Object> m;
        if (Records.isEmpty(vconId)) {
            m = new LinkedHashMap<>();
            m.put("vconId", store.nextId());
            m.put("vconStatus", 1L);
            m.put("sponsorDocId", docId);
            m.put("vconSponsor", Records.str(doc, "docName"));
            m.put("orgId", req.str("orgId", Records.str(doc, "orgId")));
            m.put("meetingNo", Records.str(doc, "meetingNo"));
            m.put("meetingPw", Records.str(doc, "meetingPw"));
            m.put("createDate", Records.now());
            store.table("vconferences").add(m);
        } else {
            m = store.find("vconferences", "vconId", vconId);
            if (m == null || !docId.equals(Records.str(m, "sponsorDocId"))) {
                throw new Fail("会议不存在");
            }
            if (Records.num(m, "vconStatus", 1) != 1) {
                throw new Fail("会议已结束或已取消，不能修改");
            }
        }
        m.put("vconTheme", theme);
        putTime(req, m);
        m.put("doctors", doctors);
        return Reply.ok().put("vconId", Records.str(m, "vconId"));
    }

    /** cancelVideoConferencing / finishVideoConferencing(docId, vconId): only the sponsor, only a meeting not begun. */
    static Reply changeStatus(Request req, long status) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> m = meeting(req, docId);
        if (!docId.equals(Records.str(m, "sponsorDocId"))) {
            throw new Fail("只有发起人可以操作会议");
        }
        if (Records.num(m, "vconStatus", 1) != 1) {
            throw new Fail("会议已结束或已取消");
        }
        m.put("vconStatus", status);
        return Reply.ok();
    }

    /**
     * queryVConDoctors(docId, orgId, deptId, searchStr, docpostIds[i], orgIds[i], deptTypeIds[i])
     * -> VideoMeetSelectBean {datas}: doctors who may be invited.
     */
    static Reply queryVConDoctors(Request req) {
        req.requireDoctor();
        String orgId = req.str("orgId");
        String deptId = req.str("deptId");
        String search = req.str("searchStr", "").trim();
        List<String> orgIds = req.list("orgIds");
        List<String> posts = req.list("docpostIds");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : invitables(req.store())) {
            if (Records.isEmpty(Records.str(d, "docName"))) {
                continue;
            }
            if (!Records.isEmpty(orgId) && !orgId.equals(Records.str(d, "orgId"))) {
                continue;
            }
            if (!orgIds.isEmpty() && !orgIds.contains(Records.str(d, "orgId"))) {
                continue;
            }
            if (!Records.isEmpty(deptId) && !deptId.equals(Records.str(d, "deptId"))) {
                continue;
            }
            if (!posts.isEmpty() && !posts.contains(Records.str(d, "docpostId"))) {
                continue;
            }
            if (!search.isEmpty() && !Records.str(d, "docName").contains(search)
                    && !Records.str(d, "deptName").contains(search) && !Records.str(d, "orgName").contains(search)) {
                continue;
            }
            out.add(doctorRow(d));
        }
        return Reply.ok().put("datas", out);
    }

    /** queryHospitalList(id, searchNum, orgName) -> OrgReturnBean {orgs}. */
    static Reply queryHospitalList(Request req) {
        req.requireDoctor();
        String name = req.str("orgName", "").trim();
        int max = req.intParam("searchNum", 30);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : req.store().table("hospitals")) {
            if (out.size() >= max) {
                break;
            }
            if (name.isEmpty() || Records.str(h, "orgName").contains(name)) {
                out.add(Records.pick(h, "orgId", "orgName"));
            }
        }
        return Reply.ok().put("orgs", out);
    }

    private static boolean visible(Map<String, Object> model, String docId, String orgId) {
        return docId.equals(Records.str(model, "docId"))
                || Records.num(model, "isBr", 0) != 1 && orgId.equals(Records.str(model, "orgId"));
    }

    /** queryVconModels(docId, orgId) -> MeetingTemplets {models}: the doctor's own and the organisation's. */
    static Reply queryVconModels(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        String orgId = req.str("orgId", Records.str(doc, "orgId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> model : req.store().table("vconModels")) {
            if (visible(model, docId, orgId)) {
                Map<String, Object> row = Records.pick(model, "vconmodelId", "vconmodelName", "vconFreqName");
                row.put("isBr", docId.equals(Records.str(model, "docId")) ? 1 : 0);
                out.add(row);
            }
        }
        return Reply.ok().put("models", out);
    }

    private static Map<String, Object> model(Request req, Map<String, Object> doc) {
        Map<String, Object> model = req.store().find("vconModels", "vconmodelId",
                req.required("vconmodelId", "缺少模板ID"));
        if (model == null || !visible(model, Records.str(doc, "docId"), Records.str(doc, "orgId"))) {
            throw new Fail("模板不存在");
        }
        return model;
    }

    /** queryVconModelDet(docId, vconmodelId) -> MeetingTemplets {model}. */
    static Reply queryVconModelDet(Request req) {
        Map<String, Object> model = model(req, req.requireDoctor());
        Map<String, Object> row = Records.pick(model, "vconmodelName", "vconFreqId", "vconFreqName", "vconStartTime",
                "weekName", "doctors");
        row.put("vconTheme", Records.str(model, "vconmodelName"));
        return Reply.ok().put("model", row);
    }

    /** delVconModel(docId, vconmodelId): only the doctor's own templates. */
    static Reply delVconModel(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> model = model(req, doc);
        if (!Records.str(doc, "docId").equals(Records.str(model, "docId"))) {
            throw new Fail("只能删除自己的模板");
        }
        req.store().table("vconModels").remove(model);
        return Reply.ok();
    }

    /** saveVConfTemp(docId, vconmodelName, vconStartTime[, weekName], vconFreqId, vconId, orgId, doctors[i]). */
    static Reply saveVConfTemp(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("vconmodelId", req.store().nextId());
        model.put("vconmodelName", req.required("vconmodelName", "请输入模板名称"));
        model.put("docId", Records.str(doc, "docId"));
        model.put("orgId", req.str("orgId", Records.str(doc, "orgId")));
        model.put("isBr", 1L);
        putTime(req, model);
        // a template keeps the time as sent: the screen puts the week before it when applying it
        model.put("vconStartTime", req.str("vconStartTime", ""));
        model.put("doctors", doctors(req));
        req.store().table("vconModels").add(model);
        return Reply.ok();
    }

    // ================================================================ video-call screens

    /**
     * consulEnterMeeting(docId, the call's id under a name the app keeps hidden: not read) /
     * recoEnterMeeting(the doctor under a hidden name, guidRecId): the doctor entered the meeting.
     */
    static Reply enter(Request req, String kind, String id) {
        String docId = req.docIdParam();
        req.store().table("meetingEntries").add(Records.of("docId", docId == null ? "" : docId, "id",
                id == null ? "" : id, "kind", kind, "time", Records.now()));
        return Reply.ok();
    }

    /** queryViewFlag(docId, regRecId) -> ViewFlagBean {viewFlag}: 0 until a doctor allows viewing. */
    static Reply queryViewFlag(Request req) {
        String regRecId = req.required("regRecId", "缺少记录ID");
        Map<String, Object> f = req.store().find("viewFlags", "regRecId", regRecId);
        return Reply.ok().put("viewFlag", f == null ? 0 : (int) Records.num(f, "viewFlag", 0));
    }

    /** editViewFlag(docId, regRecId, viewFlag). */
    static Reply editViewFlag(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        String regRecId = req.required("regRecId", "缺少记录ID");
        String flag = req.required("viewFlag", "缺少查看标志");
        Map<String, Object> f = req.store().find("viewFlags", "regRecId", regRecId);
        if (f == null) {
            f = new LinkedHashMap<>();
            f.put("regRecId", regRecId);
            req.store().table("viewFlags").add(f);
        }
        f.put("docId", docId);
        f.put("viewFlag", Long.parseLong(flag));
        return Reply.ok();
    }

    /** queryBlzlCount(docId, regRecId, serviceTypeId) -> QueryBlzlCount {zlCount}. */
    static Reply queryBlzlCount(Request req) {
        String regRecId = req.required("regRecId", "缺少记录ID");
        String type = req.str("serviceTypeId");
        int n = 0;
        for (Map<String, Object> f : req.store().findAll("caseMaterials", "regRecId", regRecId)) {
            if (Records.isEmpty(type) || type.equals(Records.str(f, "serviceTypeId"))) {
                n++;
            }
        }
        return Reply.ok().put("zlCount", n);
    }

    /** queryVfDocList(docId, searchStr) -> InviteBean {records}: other doctors who have a meeting room. */
    static Reply queryVfDocList(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        String search = req.str("searchStr", "").trim();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : invitables(req.store())) {
            if (docId.equals(Records.str(d, "docId")) || Records.isEmpty(Records.str(d, "docName"))
                    || Records.isEmpty(Records.str(d, "meetingNo"))) {
                continue;
            }
            if (!search.isEmpty() && !Records.str(d, "docName").contains(search)) {
                continue;
            }
            out.add(Records.of("docId", Records.str(d, "docId"), "docName", Records.str(d, "docName"),
                    "imageId", Records.str(d, "imageId"), "jobTitle", Records.str(d, "jobTitle"),
                    "orgName", Records.str(d, "orgName"), "sectionName", Records.str(d, "sectionName")));
        }
        return Reply.ok().put("records", req.page(out));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** /html/meeting/queryAttendeesFtl(typeId, docId, vconId): the meeting's attendees as a page. */
    static Reply queryAttendeesFtl(Request req) {
        Map<String, Object> m = req.store().find("vconferences", "vconId", req.str("vconId", ""));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>参会人</title></head><body>");
        if (m == null) {
            html.append("<p>会议不存在</p>");
        } else {
            html.append("<h3>").append(esc(Records.str(m, "vconTheme"))).append("</h3><ul>");
            for (Map<String, Object> d : list(m, "doctors")) {
                html.append("<li>").append(esc(Records.str(d, "doctorName"))).append(' ')
                        .append(esc(Records.str(d, "orgName"))).append(' ').append(esc(Records.str(d, "deptName")))
                        .append("1".equals(Records.str(d, "isMain")) ? " (主持)" : "").append("</li>");
            }
            html.append("</ul>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }
}
