/*
 * Stand-in for the app's backend, module "main" (receiving): the doctor's clinic receive status
 * and outpatient duty schedule (AdmissionStatusActivity, ClinicPlanActivity, ClinicPlanBatchActivity,
 * the Home tab's status line) and the rehab receive settings (ReceiveStateActivity,
 * ReceiveTimeActivity, ReceiveAddTimeActivity, RecoListDialog).
 *
 * Data: table "dutyRecos" (one row per doctor and day: {recoId, doctorId, createDate yyyy-MM-dd,
 * recoStatus, monBefore, monAfter, afBefore, afAfter}; recoStatus 1 any time, 3 no time, 4 by call,
 * 5 the ticked half-days), table "recoDocSets" (one row per doctor and day of rehab receiving:
 * {docsetId, docId, receTime, receStatus 1/0, receNum, dutyFlag, recoServices: [{inhosServicetypeId}]}),
 * table "recoRegists" (the rehab registrations, also listed by ChatActions.queryDocRecoRegists).
 * settings.amparm / pmparm: the morning / afternoon hour that splits the half-days;
 * settings.maxReceNum: the most patients a rehab day may take.
 * A day the doctor never set gets its row (default: not receiving) the first time it is listed,
 * so every listed day has an id the app can open.
 */
package com.rallefen.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class ScheduleActions {

    /** The longest date range one request may cover (a batch setting up to a year). */
    private static final int MAX_DAYS = 366;

    private ScheduleActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryDoctorReco", ScheduleActions::queryDoctorReco);
        r.json("doc", "saveDoctorReco", ScheduleActions::saveDoctorReco);
        r.json("doc", "updateMsSetDoc", ScheduleActions::updateMsSetDoc);
        r.json("doc", "queryMSOndutyInfoDoc", ScheduleActions::queryMSOndutyInfoDoc);
        r.json("doc", "queryMSOndutyDoc", ScheduleActions::queryMSOndutyDoc);
        r.json("doc", "updateMsOndutyDoc", ScheduleActions::updateMsOndutyDoc);
        r.json("doc", "queryRecoDocSet", ScheduleActions::queryRecoDocSet);
        r.json("doc", "queryRecoDocSets", ScheduleActions::queryRecoDocSets);
        r.json("doc", "saveRecoDocSet", ScheduleActions::saveRecoDocSet);
        r.json("doc", "saveBatchRecoDocSet", ScheduleActions::saveBatchRecoDocSet);
        r.json("doc", "queryDocsetRecoGuids", ScheduleActions::queryDocsetRecoGuids);
    }

    // ---------------------------------------------------------------- clinic receive status

    /**
     * queryDoctorReco(docId[, mzRole 5][, kfRole 20]) -> QueryDoctorRecoBean {doctorReco (today's
     * clinic status, absent when never set), docSet {docsetId, receStatusName} (today's rehab
     * setting), maxReceNum}.
     */
    static Reply queryDoctorReco(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        Reply reply = Reply.ok();
        if (req.has("mzRole") || !req.has("kfRole")) {
            Map<String, Object> today = dutyReco(req.store(), docId, Records.today());
            if (today != null) {
                reply.put("doctorReco", dutyOut(req.store(), today));
            }
        }
        if (req.has("kfRole")) {
            Map<String, Object> set = docSet(req.store(), docId, Records.today(), true);
            reply.put("docSet", Records.of("docsetId", Records.str(set, "docsetId"),
                    "receStatusName", receStatusName(set)));
            reply.put("maxReceNum", maxReceNum(req.store()));
        }
        return reply;
    }

    /** saveDoctorReco(docId, doctorReco.{createDate, recoStatus, monBefore, monAfter, afBefore, afAfter}). */
    static Reply saveDoctorReco(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> sent = req.record("doctorReco");
        String date = date(Records.str(sent, "createDate"), Records.today());
        if (date.compareTo(Records.today()) < 0) {
            throw new Fail("不能设置今天以前的接诊状态");
        }
        Map<String, Object> row = dutyReco(req.store(), Records.str(doc, "docId"), date);
        if (row == null) {
            row = newDutyReco(req.store(), Records.str(doc, "docId"), date);
        }
        applyDuty(row, sent, true);
        return Reply.ok();
    }

    /** updateMsSetDoc(docId, doctorReco.{recoId, createDate, doctorId, recoStatus, half-day flags}). */
    static Reply updateMsSetDoc(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> sent = req.record("doctorReco");
        Map<String, Object> row = ownDutyReco(req.store(), doc, Records.str(sent, "recoId"));
        if (Records.str(row, "createDate").compareTo(Records.today()) < 0) {
            throw new Fail("不能修改今天以前的接诊状态");
        }
        applyDuty(row, sent, true);
        return Reply.ok();
    }

    /** queryMSOndutyInfoDoc(docId, recoId) -> QueryDoctorRecoBean {doctorReco}. */
    static Reply queryMSOndutyInfoDoc(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> row = ownDutyReco(req.store(), doc, req.str("recoId"));
        return Reply.ok().put("doctorReco", dutyOut(req.store(), row));
    }

    /**
     * queryMSOndutyDoc(docId, startDate, endDate) -> DocRecoBean {amparm, pmparm, doctorRecos: one
     * per day of the range, in date order}.
     */
    static Reply queryMSOndutyDoc(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (String day : days(req.str("startDate"), req.str("endDate"))) {
            Map<String, Object> row = dutyReco(req.store(), docId, day);
            if (row == null) {
                row = newDutyReco(req.store(), docId, day);
            }
            out.add(dutyOut(req.store(), row));
        }
        return Reply.ok().put("amparm", amparm(req.store())).put("pmparm", pmparm(req.store()))
                .put("doctorRecos", out);
    }

    /**
     * updateMsOndutyDoc(docId, startDate, endDate, doctorRecos[i].{weekNum 1 Monday..7 Sunday,
     * recoStatus, half-day flags}): every day of the range takes its weekday's setting (a weekday
     * sent with recoStatus 0 was never set and stays as it is).
     */
    static Reply updateMsOndutyDoc(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        List<String> range = days(req.str("startDate"), req.str("endDate"));
        if (range.get(0).compareTo(Records.today()) < 0) {
            throw new Fail("开始日期不能小于当前日期");
        }
        List<Map<String, Object>> weekdays = req.list("doctorRecos");
        for (Map<String, Object> sent : weekdays) {
            String status = Records.str(sent, "recoStatus");
            if (!Records.isEmpty(status) && !"0".equals(status)) {
                checkDuty(sent);
            }
        }
        for (String day : range) {
            int weekNum = weekNum(day);
            for (Map<String, Object> sent : weekdays) {
                if (Records.num(sent, "weekNum", 0) != weekNum || Records.num(sent, "recoStatus", 0) == 0) {
                    continue;
                }
                Map<String, Object> row = dutyReco(req.store(), docId, day);
                if (row == null) {
                    row = newDutyReco(req.store(), docId, day);
                }
                applyDuty(row, sent, false);
            }
        }
        return Reply.ok();
    }

    private static Map<String, Object> dutyReco(Store store, String docId, String day) {
        for (Map<String, Object> row : store.findAll("dutyRecos", "doctorId", docId)) {
            if (day.equals(Records.str(row, "createDate"))) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> newDutyReco(Store store, String docId, String day) {
        Map<String, Object> row = Records.of("recoId", store.nextId(), "doctorId", docId, "createDate", day,
                "recoStatus", 3L, "monBefore", 0L, "monAfter", 0L, "afBefore", 0L, "afAfter", 0L);
        store.table("dutyRecos").add(row);
        return row;
    }

    private static Map<String, Object> ownDutyReco(Store store, Map<String, Object> doc, String recoId) {
        if (Records.isEmpty(recoId)) {
            throw new Fail("缺少接诊记录ID");
        }
        Map<String, Object> row = store.find("dutyRecos", "recoId", recoId);
        if (row == null || !Records.str(doc, "docId").equals(Records.str(row, "doctorId"))) {
            throw new Fail("接诊记录不存在");
        }
        return row;
    }

    /** Checks a sent status: 1, 3, 4 or 5, and 5 needs at least one half-day. */
    private static int checkDuty(Map<String, Object> sent) {
        int status = (int) Records.num(sent, "recoStatus", 0);
        if (status != 1 && status != 3 && status != 4 && status != 5) {
            throw new Fail("请选择接诊状态");
        }
        if (status == 5 && flag(sent, "monBefore") + flag(sent, "monAfter") + flag(sent, "afBefore")
                + flag(sent, "afAfter") == 0) {
            throw new Fail("请选择接诊时间");
        }
        return status;
    }

    private static void applyDuty(Map<String, Object> row, Map<String, Object> sent, boolean check) {
        int status = check ? checkDuty(sent) : (int) Records.num(sent, "recoStatus", 0);
        row.put("recoStatus", (long) status);
        for (String key : new String[]{"monBefore", "monAfter", "afBefore", "afAfter"}) {
            row.put(key, status == 5 ? (long) flag(sent, key) : status == 1 ? 1L : 0L);
        }
        row.put("updateTime", Records.now());
    }

    private static int flag(Map<String, Object> sent, String key) {
        return Records.num(sent, key, 0) == 1 ? 1 : 0;
    }

    /** A duty row as DoctorRecoBean. */
    private static Map<String, Object> dutyOut(Store store, Map<String, Object> row) {
        Map<String, Object> out = Records.pick(row, "recoId", "createDate", "recoStatus", "monBefore", "monAfter",
                "afBefore", "afAfter");
        out.put("recoStatusName", recoStatusName((int) Records.num(row, "recoStatus", 0)));
        out.put("weekNum", weekNum(Records.str(row, "createDate")));
        out.put("amparm", amparm(store));
        out.put("pmparm", pmparm(store));
        out.put("recoLength", 1L);
        out.put("recoUnit", 1L);
        return out;
    }

    static String recoStatusName(int status) {
        switch (status) {
            case 1:
                return "任意时间接诊";
            case 3:
                return "无接诊时间";
            case 4:
                return "呼叫接诊";
            case 5:
                return "自定义时间接诊";
            default:
                return "";
        }
    }

    private static long amparm(Store store) {
        return settingNum(store, "amparm", 10);
    }

    private static long pmparm(Store store) {
        return settingNum(store, "pmparm", 3);
    }

    private static long maxReceNum(Store store) {
        return settingNum(store, "maxReceNum", 20);
    }

    private static long settingNum(Store store, String key, long def) {
        Object v = store.setting(key);
        return v instanceof Number ? ((Number) v).longValue() : def;
    }

    // ---------------------------------------------------------------- rehab receive settings

    /** queryRecoDocSet(docId, docsetId) -> DocReceiveBean {docSet, maxReceNum}; no id: today's. */
    static Reply queryRecoDocSet(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> set = req.has("docsetId") ? ownDocSet(req.store(), doc, req.str("docsetId"))
                : docSet(req.store(), Records.str(doc, "docId"), Records.today(), true);
        return Reply.ok().put("docSet", docSetOut(set)).put("maxReceNum", maxReceNum(req.store()));
    }

    /** queryRecoDocSets(docId, startDate, endDate) -> DocReceiveBean {docSets: one per day, maxReceNum}. */
    static Reply queryRecoDocSets(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (String day : days(req.str("startDate"), req.str("endDate"))) {
            out.add(docSetOut(docSet(req.store(), Records.str(doc, "docId"), day, true)));
        }
        return Reply.ok().put("docSets", out).put("maxReceNum", maxReceNum(req.store()));
    }

    /**
     * saveRecoDocSet(docId, docSet.{docsetId, receNum, receStatus, receTime, recoServices[i].
     * inhosServicetypeId}) -> DocSetSaveBean {docsetId}. Without docsetId the day is receTime's
     * (today when absent).
     */
    static Reply saveRecoDocSet(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> sent = req.record("docSet");
        String docsetId = Records.str(sent, "docsetId");
        Map<String, Object> set;
        if (!Records.isEmpty(docsetId)) {
            set = ownDocSet(req.store(), doc, docsetId);
        } else {
            String day = date(Records.str(sent, "receTime"), Records.today());
            set = docSet(req.store(), Records.str(doc, "docId"), day, true);
        }
        if (day(set).compareTo(Records.today()) < 0) {
            throw new Fail("不能修改今天以前的接诊设置");
        }
        if (Records.num(set, "dutyFlag", 0) == 1) {
            throw new Fail("您当天值班，不能修改");
        }
        applyDocSet(req.store(), set, sent);
        return Reply.ok().put("docsetId", Records.str(set, "docsetId"));
    }

    /**
     * saveBatchRecoDocSet(docId, startDate, endDate, docSets[i].{weekNum, receStatus, receNum,
     * recoServices[j].inhosServicetypeId}): every day of the range (duty days excepted) takes its
     * weekday's setting.
     */
    static Reply saveBatchRecoDocSet(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        List<String> range = days(req.str("startDate"), req.str("endDate"));
        if (range.get(0).compareTo(Records.today()) < 0) {
            throw new Fail("开始日期不能小于当前日期");
        }
        List<Map<String, Object>> weekdays = req.list("docSets");
        for (Map<String, Object> sent : weekdays) {
            checkDocSet(req.store(), sent);
        }
        for (String day : range) {
            int weekNum = weekNum(day);
            for (Map<String, Object> sent : weekdays) {
                if (Records.num(sent, "weekNum", 0) != weekNum) {
                    continue;
                }
                Map<String, Object> set = docSet(req.store(), Records.str(doc, "docId"), day, true);
                if (Records.num(set, "dutyFlag", 0) != 1) {
                    applyDocSet(req.store(), set, sent);
                }
            }
        }
        return Reply.ok();
    }

    /**
     * queryDocsetRecoGuids(docId, docsetId or startDate..endDate, start, limit) -> DocSetRecoBean
     * {totalCount, recoGuids}: the open rehab registrations (waiting or in progress) booked on
     * that setting / those days.
     */
    static Reply queryDocsetRecoGuids(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        List<String> setIds = new ArrayList<>();
        if (req.has("docsetId")) {
            setIds.add(Records.str(ownDocSet(req.store(), doc, req.str("docsetId")), "docsetId"));
        } else {
            for (String day : days(req.str("startDate"), req.str("endDate"))) {
                Map<String, Object> set = docSet(req.store(), docId, day, false);
                if (set != null) {
                    setIds.add(Records.str(set, "docsetId"));
                }
            }
        }
        List<Map<String, Object>> open = new ArrayList<>();
        for (Map<String, Object> reg : req.store().findAll("recoRegists", "docId", docId)) {
            long status = Records.num(reg, "guidStatus", 0);
            if (setIds.contains(Records.str(reg, "docsetId")) && (status == 1 || status == 2)) {
                open.add(Records.pick(reg, "registId", "pid", "mid", "inhosServicetypeId", "inhosServicetypeName",
                        "appuserTime", "memberName", "guidRecId", "guidStatus", "guidStatusName"));
            }
        }
        return Reply.ok().put("totalCount", open.size()).put("recoGuids", req.page(open));
    }

    /** The doctor's rehab setting of a day (made, not receiving, when create and none yet). */
    private static Map<String, Object> docSet(Store store, String docId, String day, boolean create) {
        for (Map<String, Object> row : store.findAll("recoDocSets", "docId", docId)) {
            if (day.equals(day(row))) {
                return row;
            }
        }
        if (!create) {
            return null;
        }
        Map<String, Object> row = Records.of("docsetId", store.nextId(), "docId", docId,
                "receTime", day + " 00:00:00", "receStatus", 0L, "receNum", "", "dutyFlag", 0L,
                "recoServices", new ArrayList<Object>());
        store.table("recoDocSets").add(row);
        return row;
    }

    private static Map<String, Object> ownDocSet(Store store, Map<String, Object> doc, String docsetId) {
        Map<String, Object> set = store.find("recoDocSets", "docsetId", docsetId);
        if (set == null || !Records.str(doc, "docId").equals(Records.str(set, "docId"))) {
            throw new Fail("接诊设置不存在");
        }
        return set;
    }

    private static String day(Map<String, Object> set) {
        String t = Records.str(set, "receTime");
        return t == null || t.length() < 10 ? "" : t.substring(0, 10);
    }

    private static void checkDocSet(Store store, Map<String, Object> sent) {
        if (Records.num(sent, "receStatus", 0) != 1) {
            return;
        }
        long num = Records.num(sent, "receNum", 0);
        if (num <= 0) {
            throw new Fail("请输入接诊数量");
        }
        if (num > maxReceNum(store)) {
            throw new Fail("接诊数量不能大于" + maxReceNum(store));
        }
        if (services(sent).isEmpty()) {
            throw new Fail("请选择接诊类型");
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> services(Map<String, Object> sent) {
        List<Map<String, Object>> out = new ArrayList<>();
        Object list = sent.get("recoServices");
        if (list instanceof List) {
            for (Object item : (List<Object>) list) {
                if (item instanceof Map) {
                    long id = Records.num((Map<String, Object>) item, "inhosServicetypeId", 0);
                    if (id >= 1 && id <= 3) {
                        out.add(Records.of("inhosServicetypeId", id, "inhosServicetypeName", serviceName(id)));
                    }
                }
            }
        }
        return out;
    }

    static String serviceName(long inhosServicetypeId) {
        return inhosServicetypeId == 1 ? "图文" : inhosServicetypeId == 2 ? "视频" : inhosServicetypeId == 3 ? "电话" : "";
    }

    private static void applyDocSet(Store store, Map<String, Object> set, Map<String, Object> sent) {
        checkDocSet(store, sent);
        boolean receiving = Records.num(sent, "receStatus", 0) == 1;
        set.put("receStatus", receiving ? 1L : 0L);
        set.put("receNum", receiving ? String.valueOf(Records.num(sent, "receNum", 0)) : "");
        set.put("recoServices", receiving ? services(sent) : new ArrayList<Object>());
        set.put("updateTime", Records.now());
    }

    private static String receStatusName(Map<String, Object> set) {
        return Records.num(set, "receStatus", 0) == 1 ? "接诊" : "不接诊";
    }

    /** A rehab setting as DocSetsBean. */
    private static Map<String, Object> docSetOut(Map<String, Object> set) {
        Map<String, Object> out = Records.pick(set, "docsetId", "receNum", "receStatus", "receTime", "dutyFlag",
                "recoServices");
        out.put("weekNum", weekNum(day(set)));
        out.put("receStatusName", receStatusName(set));
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> s : services(set)) {
            names.append(names.length() > 0 ? "、" : "").append(Records.str(s, "inhosServicetypeName"));
        }
        out.put("timeStr", names.toString());
        return out;
    }

    // ---------------------------------------------------------------- dates

    /** yyyy-MM-dd of a sent date (yyyy-MM-dd, yyyy/MM/dd, with or without a time), or def when absent. */
    static String date(String sent, String def) {
        if (Records.isEmpty(sent)) {
            return def;
        }
        String s = sent.trim().replace('/', '-');
        if (s.length() > 10) {
            s = s.substring(0, 10);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.format(f.parse(s));
        } catch (ParseException e) {
            throw new Fail("日期格式不正确: " + sent);
        }
    }

    /** Every day from start to end (both required), at most MAX_DAYS. */
    static List<String> days(String start, String end) {
        if (Records.isEmpty(start) || Records.isEmpty(end)) {
            throw new Fail("请选择开始日期和结束日期");
        }
        String from = date(start, null);
        String to = date(end, null);
        if (from.compareTo(to) > 0) {
            throw new Fail("开始日期不能大于结束日期");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(f.parse(from));
        } catch (ParseException e) {
            throw new Fail("日期格式不正确");
        }
        List<String> out = new ArrayList<>();
        for (String day = from; day.compareTo(to) <= 0; day = f.format(c.getTime())) {
            out.add(day);
            if (out.size() > MAX_DAYS) {
                throw new Fail("日期范围不能超过一年");
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    /** 1 Monday .. 7 Sunday. */
    static int weekNum(String day) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(day));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return dow == Calendar.SUNDAY ? 7 : dow - 1;
    }

    static Date parseDay(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (ParseException e) {
            return null;
        }
    }
}
