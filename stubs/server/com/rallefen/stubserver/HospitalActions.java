/*
 * Stand-in for the app's backend, module "zy" (inpatient care) and the older hospital actions under
 * "doc": the doctor's patient groups and new admissions (HospitalCareActivity, ManageGroupActivity,
 * MyGroupActivity, NewPatientActivity, search), a stay's detail (diagnosis, disease log, summary,
 * discharge, earlier stays, services bought), notices (须知) to inpatients (templates, collecting,
 * sending, history), discharge reminders (templates, events sent, history) and the older patient
 * list (doc/queryPatients, doc/updateInhosStatus).
 *
 * Data (seed-hospital.json): table "hospitalDepts" {deptId, deptName, orgId}; "inhosGroups" {groupId,
 * docId, groupName, sortNo, defaultFlag 1 = the doctor's default group, listed first, not managed};
 * "inhosRecs" (stays) {inhosRecId, docId, mid, pid, orgName, deptName, inhosTime, outTime,
 * inhosStatus 1 in hospital / 2 discharged, applyStatus 0 waiting for the doctor / 1 agreed / 2
 * refused, desconText (diagnosis), disAbs (summary), deleteFlag}; "inhosPatients" (a doctor's
 * patients, one per member and patient) {perRecId, docId, groupId, mid, pid, remarks, sortNo (pinned
 * when set)}; "illLogs" {diselogId, inhosRecId, diselogTime, diselogContent}; "notices" {noteModeId,
 * docId (author, empty for the department's own), orgId, deptId, mainTitle, noteContent, deleteFlag};
 * "noticeCollects" {docId, noteModeId}; "noticeSends" {sendnoteRecId, docId, inhosRecId, mid,
 * noteModeId, mainTitle, noteContent, sendTime}; "reminds" {remindModeId, docId, orgId, deptId,
 * remindTitle, events [{remindEventId, remindTime, timeUnit 1 day / 2 week / 3 month / 4 year,
 * remindTypeId, remindComment}], deleteFlag}; "remindCollects"; "remindSends" {sendremindRecId, docId,
 * inhosRecId, mid, pid, remindModeId, remindTitle, sendTime}; "remindSendEvents" {sendremindEventId,
 * sendremindRecId, remindTime, timeUnit, remindTypeId, remindComment}. Shared: "patients" (members),
 * "chatServices" and "inhosFees" (ChatActions: services bought and finished; zy/pushInhosService is
 * there), "materials" (ClinicActions' uploads; a stay's have recId = inhosRecId, serviceTypeId 7),
 * dictionary T_HA_DIC_REMIND_TYPE (event names).
 */
package com.rallefen.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class HospitalActions {

    private HospitalActions() {
    }

    static void register(ActionRegistry r) {
        // patients and groups
        r.json("zy", "queryNewPatientCount", HospitalActions::queryNewPatientCount);
        r.json("zy", "queryGroupsAndPatients", HospitalActions::queryGroupsAndPatients);
        r.json("zy", "savePatientRemark", HospitalActions::savePatientRemark);
        r.json("zy", "queryFamilyMems", HospitalActions::queryFamilyMems);
        r.json("zy", "deletePatient", HospitalActions::deletePatient);
        r.json("zy", "changePatientSortno", HospitalActions::changePatientSortno);
        r.json("zy", "queryPatients", HospitalActions::queryInHosPatients);
        r.json("zy", "queryNewPatients", HospitalActions::queryNewPatients);
        r.json("zy", "deleteInhosRec", HospitalActions::deleteInhosRec);
        r.json("zy", "changePatientStatus", HospitalActions::changePatientStatus);
        r.json("zy", "queryGroups", HospitalActions::queryGroups);
        r.json("zy", "deleteGroup", HospitalActions::deleteGroup);
        r.json("zy", "modifyGroupSort", HospitalActions::modifyGroupSort);
        r.json("zy", "saveGroup", HospitalActions::saveGroup);
        r.json("zy", "modifyPatientGroup", HospitalActions::modifyPatientGroup);
        // a stay
        r.json("zy", "queryInHospitalDetail", HospitalActions::queryInHospitalDetail);
        r.json("zy", "queryInHospitals", HospitalActions::queryInHospitals);
        add(r, "doc", "saveInhosDiag", HospitalActions::saveInhosDiag);
        add(r, "mem", "queryPatMaterials", HospitalActions::queryPatMaterials);
        r.json("zy", "saveIllAbstract", HospitalActions::saveIllAbstract);
        r.json("zy", "saveIllLog", HospitalActions::saveIllLog);
        r.json("zy", "deleteIllLog", HospitalActions::deleteIllLog);
        r.json("zy", "queryBuyService", HospitalActions::queryBuyService);
        r.json("zy", "saveOuthosInfo", HospitalActions::saveOuthosInfo);
        // notices
        add(r, "doc", "queryDeptsByOrg", HospitalActions::queryDeptsByOrg);
        r.json("zy", "queryNotices", HospitalActions::queryNotices);
        r.json("zy", "queryNoticesByParams", HospitalActions::queryNoticesByParams);
        r.json("zy", "queryNoticeInfo", HospitalActions::queryNoticeInfo);
        r.json("zy", "saveNotice", HospitalActions::saveNotice);
        r.json("zy", "collectNotice", HospitalActions::collectNotice);
        r.json("zy", "cancelNotice", HospitalActions::cancelNotice);
        r.json("zy", "deleteNotice", HospitalActions::deleteNotice);
        r.json("zy", "sendUnSaveNotice", HospitalActions::sendUnSaveNotice);
        r.json("zy", "sendNotices", HospitalActions::sendNotices);
        r.json("zy", "queryNoticeHistory", HospitalActions::queryNoticeHistory);
        r.json("zy", "queryInHosNotices", HospitalActions::queryInHosNotices);
        r.json("zy", "querySendNoticeInfo", HospitalActions::querySendNoticeInfo);
        // reminders
        r.json("zy", "queryReminds", HospitalActions::queryReminds);
        r.json("zy", "queryRemindsByParams", HospitalActions::queryRemindsByParams);
        r.json("zy", "queryRemindInfo", HospitalActions::queryRemindInfo);
        r.json("zy", "saveRemind", HospitalActions::saveRemind);
        r.json("zy", "collectRemind", HospitalActions::collectRemind);
        r.json("zy", "cancelRemind", HospitalActions::cancelRemind);
        r.json("zy", "deleteRemind", HospitalActions::deleteRemind);
        r.json("zy", "queryRemindHistory", HospitalActions::queryRemindHistory);
        r.json("zy", "queryOutHosReminds", HospitalActions::queryOutHosReminds);
        r.json("zy", "querySendRemindEvent", HospitalActions::querySendRemindEvent);
        r.json("zy", "saveRemindEvent", HospitalActions::saveRemindEvent);
        r.json("zy", "deleteRemindEvent", HospitalActions::deleteRemindEvent);
        // the older hospital screens
        add(r, "doc", "queryPatients", HospitalActions::queryPatients);
        add(r, "doc", "updateInhosStatus", HospitalActions::updateInhosStatus);
    }

    /** An action other modules' screens may share: the first module to register it keeps it. */
    private static void add(ActionRegistry r, String module, String action, Action a) {
        if (!r.paths().containsKey("/http/" + module + "/" + action + ".action")) {
            r.json(module, action, a);
        }
    }

    // ---------------------------------------------------------------- shared look-ups

    private static String docId(Map<String, Object> doc) {
        return Records.str(doc, "docId");
    }

    private static boolean deleted(Map<String, Object> row) {
        return Records.num(row, "deleteFlag", 0) == 1;
    }

    private static boolean owns(Map<String, Object> doc, Map<String, Object> row) {
        return row != null && docId(doc).equals(Records.str(row, "docId"));
    }

    private static Map<String, Object> member(Store store, String mid, String pid) {
        for (Map<String, Object> p : store.table("patients")) {
            if ((Records.isEmpty(pid) || pid.equals(Records.str(p, "pid")))
                    && (Records.isEmpty(mid) || mid.equals(Records.str(p, "mid")))) {
                return p;
            }
        }
        return null;
    }

    /** The doctor's stays of a patient that the doctor took (applyStatus 1), newest admission first. */
    private static List<Map<String, Object>> stays(Store store, String docId, String mid, String pid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : store.table("inhosRecs")) {
            if ((docId == null || docId.equals(Records.str(rec, "docId"))) && !deleted(rec)
                    && Records.num(rec, "applyStatus", 0) == 1 && String.valueOf(pid).equals(Records.str(rec, "pid"))
                    && (Records.isEmpty(mid) || mid.equals(Records.str(rec, "mid")))) {
                out.add(rec);
            }
        }
        Collections.sort(out, (a, b) -> String.valueOf(b.get("inhosTime")).compareTo(String.valueOf(a.get("inhosTime"))));
        return out;
    }

    private static Map<String, Object> latestStay(Store store, String docId, String mid, String pid) {
        List<Map<String, Object>> stays = stays(store, docId, mid, pid);
        return stays.isEmpty() ? null : stays.get(0);
    }

    /** The doctor's stay by id, or a failure. */
    private static Map<String, Object> ownStay(Request req, Map<String, Object> doc) {
        Map<String, Object> rec = req.store().find("inhosRecs", "inhosRecId", req.required("inhosRecId", "缺少住院记录"));
        if (!owns(doc, rec) || deleted(rec)) {
            throw new Fail("住院记录不存在");
        }
        return rec;
    }

    static String inhosStatusName(long status) {
        return status == 1 ? "在院" : status == 2 ? "已出院" : "";
    }

    /** The patient part every list shows: mid, pid, fileId, memberName, sex, ageStr. */
    private static Map<String, Object> who(Store store, String mid, String pid) {
        Map<String, Object> p = member(store, mid, pid);
        return Records.of("mid", mid, "pid", pid, "fileId", p == null || p.get("fileId") == null ? "" : p.get("fileId"),
                "memberName", Records.str(p, "memberName"), "sex", Records.str(p, "sex"),
                "ageStr", p == null ? "" : PatientActions.age(Records.str(p, "birthDate")));
    }

    /** InHosDetailBean.InhosBean of a stay. */
    private static Map<String, Object> stayOut(Store store, Map<String, Object> rec) {
        Map<String, Object> out = who(store, Records.str(rec, "mid"), Records.str(rec, "pid"));
        Map<String, Object> p = member(store, Records.str(rec, "mid"), Records.str(rec, "pid"));
        long status = Records.num(rec, "inhosStatus", 0);
        out.put("inhosRecId", Records.num(rec, "inhosRecId", 0));
        out.put("imAccount", Records.str(p, "imAccount"));
        out.put("inhosStatus", status);
        out.put("inhosStatusName", inhosStatusName(status));
        out.put("hasRemind", remindSend(store, Records.str(rec, "inhosRecId")) == null ? 0 : 1);
        out.put("inhosTime", Records.str(rec, "inhosTime"));
        out.put("outTime", Records.str(rec, "outTime"));
        out.put("desconText", Records.str(rec, "desconText"));
        out.put("disAbs", Records.str(rec, "disAbs"));
        out.put("logs", logs(store, Records.str(rec, "inhosRecId")));
        out.put("materals", materals(stayMaterials(store, Records.str(rec, "inhosRecId"), null)));
        return out;
    }

    // ---------------------------------------------------------------- materials

    /**
     * A stay's case materials: rows of table "materials" (ClinicActions' mem/uploadBzInfo: {materialId,
     * recId, serviceTypeId, fileId, fileType, fileLength, isBr, materialTypeId/materialTypeName (the
     * kind), materialTypeIdx/materialTypeNamex (the sub-kind), materialDate, deleteFlag}) of the stay
     * (serviceTypeId 7), of one kind when given.
     */
    private static List<Map<String, Object>> stayMaterials(Store store, String inhosRecId, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.findAll("materials", "recId", inhosRecId)) {
            String type = Records.str(m, "serviceTypeId");
            if (!deleted(m) && (Records.isEmpty(type) || "7".equals(type))
                    && (Records.isEmpty(kind) || kind.equals(Records.str(m, "materialTypeId")))) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * Materials grouped by kind and sub-kind under the given field names: MateralsBean (bigMaterialTypeId,
     * bigMaterialTypeName / materialTypeId, materialTypeName) or ConBeanzlBean (materialTypeId,
     * materialTypeName / materialTypeIdx, materialTypeNamex).
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> grouped(List<Map<String, Object>> rows, String bigId, String bigName,
                                                     String subId, String subName) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            Map<String, Object> big = null;
            for (Map<String, Object> g : out) {
                if (Records.num(g, bigId, 0) == Records.num(m, "materialTypeId", 0)) {
                    big = g;
                }
            }
            if (big == null) {
                big = Records.of(bigId, Records.num(m, "materialTypeId", 0), bigName, Records.str(m, "materialTypeName"),
                        "xlList", new ArrayList<Object>());
                out.add(big);
            }
            Map<String, Object> sub = null;
            for (Map<String, Object> x : (List<Map<String, Object>>) big.get("xlList")) {
                if (Records.num(x, subId, 0) == Records.num(m, "materialTypeIdx", 0)) {
                    sub = x;
                }
            }
            if (sub == null) {
                sub = Records.of(subId, Records.num(m, "materialTypeIdx", 0), subName, Records.str(m, "materialTypeNamex"),
                        "zlList", new ArrayList<Object>());
                ((List<Map<String, Object>>) big.get("xlList")).add(sub);
            }
            ((List<Object>) sub.get("zlList")).add(Records.pick(m, "materialId", "fileId", "fileType", "isBr", "fileLength",
                    "materialDate"));
        }
        return out;
    }

    private static List<Map<String, Object>> materals(List<Map<String, Object>> rows) {
        return grouped(rows, "bigMaterialTypeId", "bigMaterialTypeName", "materialTypeId", "materialTypeName");
    }

    /** The materials of every stay of the patient (the doctor's or not). */
    private static List<Map<String, Object>> patientMaterials(Store store, String mid, String pid, String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : stays(store, null, mid, pid)) {
            out.addAll(stayMaterials(store, Records.str(rec, "inhosRecId"), kind));
        }
        return out;
    }

    /**
     * mem/queryPatMaterials(mid (the doctor, or the member with typeId 4), pid, serviceTypeId,
     * materialTypeId) -> AllDatasBean {materials: by kind}: the patient's inpatient materials
     * (serviceTypeId 7; none are kept for other services here).
     */
    static Reply queryPatMaterials(Request req) {
        Store store = req.store();
        String pid = req.required("pid", "缺少患者ID");
        String type = req.str("serviceTypeId", "7");
        List<Map<String, Object>> rows = "7".equals(type)
                ? patientMaterials(store, null, pid, req.str("materialTypeId")) : new ArrayList<Map<String, Object>>();
        return Reply.ok().put("materials", grouped(rows, "materialTypeId", "materialTypeName", "materialTypeIdx",
                "materialTypeNamex"));
    }

    private static List<Map<String, Object>> logs(Store store, String inhosRecId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> log : store.findAll("illLogs", "inhosRecId", inhosRecId)) {
            out.add(Records.of("diselogId", Records.num(log, "diselogId", 0), "diselogTime", log.get("diselogTime"),
                    "diselogContent", log.get("diselogContent")));
        }
        Collections.sort(out, (a, b) -> String.valueOf(b.get("diselogTime")).compareTo(String.valueOf(a.get("diselogTime"))));
        return out;
    }

    private static boolean matchesName(Store store, Map<String, Object> row, String keyword) {
        if (Records.isEmpty(keyword)) {
            return true;
        }
        Map<String, Object> p = member(store, Records.str(row, "mid"), Records.str(row, "pid"));
        return p != null && String.valueOf(p.get("memberName")).contains(keyword.trim());
    }

    /** The sex filter: "1" male / "2" female (the member's sexId), none when empty. */
    private static boolean matchesSex(Store store, Map<String, Object> row, String sex) {
        if (Records.isEmpty(sex)) {
            return true;
        }
        Map<String, Object> p = member(store, Records.str(row, "mid"), Records.str(row, "pid"));
        return p != null && sex.equals(Records.str(p, "sexId"));
    }

    /**
     * The date filters of the search and history screens: timeType 1 today / 2 this week / 3 this
     * month, or a day (yyyy-MM-dd); none when both are empty.
     */
    static boolean matchesTime(String time, String timeType, String day) {
        if (Records.isEmpty(timeType) && Records.isEmpty(day)) {
            return true;
        }
        String d = time == null || time.length() < 10 ? "" : time.substring(0, 10);
        if (d.isEmpty()) {
            return false;
        }
        if (!Records.isEmpty(day)) {
            return d.equals(ScheduleActions.date(day, null));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        String today = f.format(c.getTime());
        switch (timeType) {
            case "1":
                return d.equals(today);
            case "2":
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                String monday = f.format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, 6);
                return d.compareTo(monday) >= 0 && d.compareTo(f.format(c.getTime())) <= 0;
            case "3":
                return d.startsWith(today.substring(0, 7));
            default:
                throw new Fail("时间类型不正确");
        }
    }

    // ---------------------------------------------------------------- groups

    /** The doctor's groups, the default one first (made when missing), then by sortNo. */
    private static List<Map<String, Object>> groups(Store store, String docId) {
        List<Map<String, Object>> out = new ArrayList<>(store.findAll("inhosGroups", "docId", docId));
        boolean hasDefault = false;
        for (Map<String, Object> g : out) {
            hasDefault |= Records.num(g, "defaultFlag", 0) == 1;
        }
        if (!hasDefault) {
            Map<String, Object> g = Records.of("groupId", store.nextId(), "docId", docId, "groupName", "未分组",
                    "sortNo", 0L, "defaultFlag", 1L);
            store.table("inhosGroups").add(g);
            out.add(g);
        }
        Collections.sort(out, (a, b) -> {
            int d = Long.compare(Records.num(b, "defaultFlag", 0), Records.num(a, "defaultFlag", 0));
            return d != 0 ? d : Long.compare(Records.num(a, "sortNo", 0), Records.num(b, "sortNo", 0));
        });
        return out;
    }

    private static Map<String, Object> defaultGroup(Store store, String docId) {
        return groups(store, docId).get(0);
    }

    private static Map<String, Object> ownGroup(Request req, Map<String, Object> doc, String groupId) {
        Map<String, Object> g = req.store().find("inhosGroups", "groupId", groupId);
        if (!owns(doc, g)) {
            throw new Fail("分组不存在");
        }
        return g;
    }

    private static Map<String, Object> ownPatient(Request req, Map<String, Object> doc) {
        Map<String, Object> per = req.store().find("inhosPatients", "perRecId", req.required("perRecId", "缺少患者记录"));
        if (!owns(doc, per)) {
            throw new Fail("患者不存在");
        }
        return per;
    }

    /** A doctor's patient as the lists show them (both spellings of the remark, the current stay). */
    private static Map<String, Object> patientOut(Store store, Map<String, Object> per) {
        String mid = Records.str(per, "mid");
        String pid = Records.str(per, "pid");
        Map<String, Object> out = who(store, mid, pid);
        Map<String, Object> stay = latestStay(store, Records.str(per, "docId"), mid, pid);
        long status = Records.num(stay, "inhosStatus", 0);
        out.put("perRecId", Records.str(per, "perRecId"));
        out.put("groupId", Records.str(per, "groupId"));
        out.put("remarks", Records.str(per, "remarks"));
        out.put("remark", Records.str(per, "remarks"));
        out.put("sortNo", Records.isEmpty(Records.str(per, "sortNo")) ? "" : Records.str(per, "sortNo"));
        out.put("inhosRecId", Records.str(stay, "inhosRecId"));
        out.put("inhosStatus", status);
        out.put("inhosStatusName", inhosStatusName(status));
        out.put("inhosTime", stay == null ? "" : Records.str(stay, "inhosTime"));
        return out;
    }

    /** Pinned first (the last pinned on top), then the latest admission first. */
    private static void sortPatients(List<Map<String, Object>> rows) {
        Collections.sort(rows, (a, b) -> {
            long pa = Records.num(a, "sortNo", -1);
            long pb = Records.num(b, "sortNo", -1);
            if (pa != pb) {
                return Long.compare(pb, pa);
            }
            return String.valueOf(b.get("inhosTime")).compareTo(String.valueOf(a.get("inhosTime")));
        });
    }

    /** queryNewPatientCount(docId) -> {totalCount: admissions waiting for the doctor}. */
    static Reply queryNewPatientCount(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        int count = 0;
        for (Map<String, Object> rec : req.store().findAll("inhosRecs", "docId", docId(doc))) {
            if (!deleted(rec) && Records.num(rec, "applyStatus", 0) == 0) {
                count++;
            }
        }
        return Reply.ok().put("totalCount", count);
    }

    /**
     * queryGroupsAndPatients(docId) -> {groups: [{groupId, groupName, inhosCount, groupCount,
     * patients}]}: every group (default first) with its patients.
     */
    static Reply queryGroupsAndPatients(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : groups(store, docId(doc))) {
            List<Map<String, Object>> patients = new ArrayList<>();
            int inhos = 0;
            for (Map<String, Object> per : store.findAll("inhosPatients", "groupId", Records.str(g, "groupId"))) {
                if (!owns(doc, per)) {
                    continue;
                }
                Map<String, Object> row = patientOut(store, per);
                if (Records.num(row, "inhosStatus", 0) == 1) {
                    inhos++;
                }
                patients.add(row);
            }
            sortPatients(patients);
            out.add(Records.of("groupId", Records.str(g, "groupId"), "groupName", g.get("groupName"),
                    "inhosCount", inhos, "groupCount", patients.size(), "patients", patients));
        }
        return Reply.ok().put("groups", out);
    }

    /** savePatientRemark(docId, perRecId, remark). */
    static Reply savePatientRemark(Request req) {
        Map<String, Object> per = ownPatient(req, req.requireDoctor());
        per.put("remarks", req.required("remark", "备注不能为空"));
        return Reply.ok();
    }

    /**
     * queryFamilyMems(docId, mid, pid) -> {patients: [{memberName, inhosTime}]}: the member's other
     * patients (family) among the doctor's patients, shown before a delete.
     */
    static Reply queryFamilyMems(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String mid = req.required("mid", "缺少会员ID");
        String pid = req.str("pid", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> per : store.findAll("inhosPatients", "docId", docId(doc))) {
            if (mid.equals(Records.str(per, "mid")) && !pid.equals(Records.str(per, "pid"))) {
                Map<String, Object> row = patientOut(store, per);
                out.add(Records.of("memberName", row.get("memberName"), "inhosTime", row.get("inhosTime")));
            }
        }
        return Reply.ok().put("patients", out);
    }

    /** deletePatient(docId, perRecId): takes the patient off the doctor's list. */
    static Reply deletePatient(Request req) {
        Map<String, Object> per = ownPatient(req, req.requireDoctor());
        req.store().table("inhosPatients").remove(per);
        return Reply.ok();
    }

    /** changePatientSortno(docId, perRecId, type 1 pin / 2 unpin). */
    static Reply changePatientSortno(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> per = ownPatient(req, doc);
        String type = req.required("type", "缺少操作类型");
        if ("2".equals(type)) {
            per.put("sortNo", "");
        } else if ("1".equals(type)) {
            long max = 0;
            for (Map<String, Object> other : req.store().findAll("inhosPatients", "groupId", Records.str(per, "groupId"))) {
                max = Math.max(max, Records.num(other, "sortNo", 0));
            }
            per.put("sortNo", String.valueOf(max + 1));
        } else {
            throw new Fail("操作类型不正确");
        }
        return Reply.ok();
    }

    /**
     * zy/queryPatients(docId, keyword, sex, inhosStatus, timeType, inhosDate, groupId, start, limit)
     * -> {patients}: the doctor's patients filtered.
     */
    static Reply queryInHosPatients(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String status = req.str("inhosStatus");
        String group = req.str("groupId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> per : store.findAll("inhosPatients", "docId", docId(doc))) {
            if (!Records.isEmpty(group) && !group.equals(Records.str(per, "groupId"))) {
                continue;
            }
            Map<String, Object> row = patientOut(store, per);
            if (!matchesName(store, per, req.str("keyword")) || !matchesSex(store, per, req.str("sex"))
                    || (!Records.isEmpty(status) && !status.equals(Records.str(row, "inhosStatus")))
                    || !matchesTime(Records.str(row, "inhosTime"), req.str("timeType"), req.str("inhosDate"))) {
                continue;
            }
            rows.add(row);
        }
        sortPatients(rows);
        return Reply.ok().put("patients", req.page(rows));
    }

    /** queryNewPatients(docId, start, limit) -> {patients}: admissions sent to the doctor, newest first. */
    static Reply queryNewPatients(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : store.findAll("inhosRecs", "docId", docId(doc))) {
            if (deleted(rec) || Records.num(rec, "hiddenFromNew", 0) == 1) {
                continue;
            }
            long apply = Records.num(rec, "applyStatus", 0);
            Map<String, Object> row = who(store, Records.str(rec, "mid"), Records.str(rec, "pid"));
            row.put("inhosRecId", Records.str(rec, "inhosRecId"));
            row.put("inhosTime", Records.str(rec, "inhosTime"));
            row.put("applyStatus", apply);
            row.put("applyStatusName", apply == 0 ? "待接收" : apply == 1 ? "已同意" : "已拒绝");
            rows.add(row);
        }
        Collections.sort(rows, (a, b) -> String.valueOf(b.get("inhosTime")).compareTo(String.valueOf(a.get("inhosTime"))));
        return Reply.ok().put("patients", req.page(rows));
    }

    /** deleteInhosRec(id = docId, inhosRecId): removes an answered admission from the new-patient list. */
    static Reply deleteInhosRec(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = ownStay(req, doc);
        if (Records.num(rec, "applyStatus", 0) == 0) {
            throw new Fail("请先处理该患者的申请");
        }
        // a refused admission goes; an agreed one stays the patient's stay and only leaves this list
        rec.put(Records.num(rec, "applyStatus", 0) == 2 ? "deleteFlag" : "hiddenFromNew", 1L);
        return Reply.ok();
    }

    /** changePatientStatus(docId, inhosRecId, type 1 agree / 2 refuse): agreeing adds the patient to the default group. */
    static Reply changePatientStatus(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = ownStay(req, doc);
        if (Records.num(rec, "applyStatus", 0) != 0) {
            throw new Fail("该申请已处理");
        }
        String type = req.required("type", "缺少操作类型");
        if ("1".equals(type)) {
            rec.put("applyStatus", 1L);
            rec.put("inhosStatus", 1L);
            boolean listed = false;
            for (Map<String, Object> per : store.findAll("inhosPatients", "docId", docId(doc))) {
                listed |= Records.str(rec, "pid").equals(Records.str(per, "pid"));
            }
            if (!listed) {
                store.table("inhosPatients").add(Records.of("perRecId", store.nextId(), "docId", docId(doc),
                        "groupId", Records.str(defaultGroup(store, docId(doc)), "groupId"), "mid", Records.str(rec, "mid"),
                        "pid", Records.str(rec, "pid"), "remarks", "", "sortNo", ""));
            }
        } else if ("2".equals(type)) {
            rec.put("applyStatus", 2L);
        } else {
            throw new Fail("操作类型不正确");
        }
        return Reply.ok();
    }

    /** queryGroups(docId) -> {groups: [{groupId, groupName, sortNo}]}, the default group first. */
    static Reply queryGroups(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : groups(req.store(), docId(doc))) {
            out.add(Records.of("groupId", Records.num(g, "groupId", 0), "groupName", g.get("groupName"),
                    "sortNo", Records.num(g, "sortNo", 0)));
        }
        return Reply.ok().put("groups", out);
    }

    /** saveGroup(docId, groupId (empty = new), groupName): names are unique per doctor. */
    static Reply saveGroup(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String name = req.required("groupName", "分组名称不能为空");
        String groupId = req.str("groupId");
        List<Map<String, Object>> groups = groups(store, docId(doc));
        for (Map<String, Object> g : groups) {
            if (name.equals(g.get("groupName")) && !String.valueOf(groupId).equals(Records.str(g, "groupId"))) {
                throw new Fail("分组名称已存在");
            }
        }
        if (Records.isEmpty(groupId)) {
            long max = 0;
            for (Map<String, Object> g : groups) {
                max = Math.max(max, Records.num(g, "sortNo", 0));
            }
            store.table("inhosGroups").add(Records.of("groupId", store.nextId(), "docId", docId(doc), "groupName", name,
                    "sortNo", max + 1, "defaultFlag", 0L));
        } else {
            Map<String, Object> g = ownGroup(req, doc, groupId);
            if (Records.num(g, "defaultFlag", 0) == 1) {
                throw new Fail("默认分组不能修改");
            }
            g.put("groupName", name);
        }
        return Reply.ok();
    }

    /** deleteGroup(docId, groupId): its patients move to the default group. */
    static Reply deleteGroup(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> g = ownGroup(req, doc, req.required("groupId", "缺少分组ID"));
        if (Records.num(g, "defaultFlag", 0) == 1) {
            throw new Fail("默认分组不能删除");
        }
        String to = Records.str(defaultGroup(store, docId(doc)), "groupId");
        for (Map<String, Object> per : store.findAll("inhosPatients", "groupId", Records.str(g, "groupId"))) {
            per.put("groupId", to);
        }
        store.table("inhosGroups").remove(g);
        return Reply.ok();
    }

    /**
     * modifyGroupSort(docId, groupId, sortNo, newSortNo): puts the group right after the one whose
     * sortNo is newSortNo (first when 0), then numbers the groups 1.. again.
     */
    static Reply modifyGroupSort(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> g = ownGroup(req, doc, req.required("groupId", "缺少分组ID"));
        if (Records.num(g, "defaultFlag", 0) == 1) {
            throw new Fail("默认分组不能移动");
        }
        long after = Records.num(Records.of("n", req.required("newSortNo", "缺少排序号")), "n", -1);
        List<Map<String, Object>> list = groups(store, docId(doc));
        list.remove(0);
        list.remove(g);
        int at = 0;
        if (after > 0) {
            at = -1;
            for (int i = 0; i < list.size(); i++) {
                if (Records.num(list.get(i), "sortNo", 0) == after) {
                    at = i + 1;
                }
            }
            if (at < 0) {
                throw new Fail("排序号不正确");
            }
        }
        list.add(at, g);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("sortNo", (long) (i + 1));
        }
        return Reply.ok();
    }

    /** modifyPatientGroup(docId, perRecId, groupId): moves the patient (unpinned) to another group. */
    static Reply modifyPatientGroup(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> per = ownPatient(req, doc);
        Map<String, Object> g = ownGroup(req, doc, req.required("groupId", "请选择分组"));
        if (!Records.str(g, "groupId").equals(Records.str(per, "groupId"))) {
            per.put("groupId", Records.str(g, "groupId"));
            per.put("sortNo", "");
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- a stay

    /**
     * zy/queryInHospitalDetail(docId, mid, pid) -> InHosDetailBean {inhos: the latest stay (none when
     * the doctor has none), inhosCount, materialCount} and, for the older detail screen,
     * RecordDetailBean {rec, inhoses}.
     */
    static Reply queryInHospitalDetail(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String mid = req.str("mid");
        String pid = req.required("pid", "缺少患者ID");
        Map<String, Object> p = member(store, mid, pid);
        if (p == null) {
            throw new Fail("患者不存在");
        }
        List<Map<String, Object>> mine = stays(store, docId(doc), mid, pid);
        List<Map<String, Object>> all = stays(store, null, mid, pid);
        Reply reply = Reply.ok().put("inhosCount", all.size())
                .put("materialCount", patientMaterials(store, mid, pid, null).size());
        if (!mine.isEmpty()) {
            reply.put("inhos", stayOut(store, mine.get(0)));
        }
        Map<String, Object> counts = serviceCounts(store, docId(doc), Records.str(p, "imAccount"));
        long status = mine.isEmpty() ? 0 : Records.num(mine.get(0), "inhosStatus", 0);
        reply.put("rec", Records.of("imAccount", Records.str(p, "imAccount"), "meName", p.get("memberName"),
                "meFileId", Records.str(p, "fileId"), "memFileId", Records.str(p, "fileId"), "memberName", p.get("memberName"),
                "sex", p.get("sex"), "ageStr", PatientActions.age(Records.str(p, "birthDate")),
                "docFileId", Records.str(doc, "imageId"), "doctorName", doc.get("docName"), "titleName", doc.get("jobTitle"),
                "inhosStatus", status, "picCount", String.valueOf(counts.get("picCount")),
                "videoCount", String.valueOf(counts.get("videoCount")), "phoneCount", String.valueOf(counts.get("phoneCount"))));
        List<Map<String, Object>> inhoses = new ArrayList<>();
        for (Map<String, Object> rec : mine) {
            inhoses.add(Records.of("inhosRecId", Records.str(rec, "inhosRecId"), "orgName", rec.get("orgName"),
                    "deptName", rec.get("deptName"), "inhosTime", rec.get("inhosTime"), "outTime", rec.get("outTime"),
                    "inhosStatusMx", Records.num(rec, "inhosStatus", 0), "desconText", rec.get("desconText"),
                    "materals", materals(stayMaterials(store, Records.str(rec, "inhosRecId"), null))));
        }
        return reply.put("inhoses", inhoses);
    }

    /** queryInHospitals(docId, mid, pid) -> InHosListBean {inhoses}: every stay of the patient, newest first. */
    static Reply queryInHospitals(Request req) {
        Store store = req.store();
        req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : stays(store, null, req.str("mid"), req.required("pid", "缺少患者ID"))) {
            Map<String, Object> d = store.doctor(Records.str(rec, "docId"));
            out.add(Records.of("inhosRecId", Records.str(rec, "inhosRecId"), "orgName", rec.get("orgName"),
                    "deptName", rec.get("deptName"), "doctorId", Records.str(rec, "docId"), "doctorName", Records.str(d, "docName"),
                    "inhosTime", rec.get("inhosTime"), "outTime", rec.get("outTime"), "desconText", rec.get("desconText"),
                    "disAbs", rec.get("disAbs"), "logs", logs(store, Records.str(rec, "inhosRecId")),
                    "materals", materals(stayMaterials(store, Records.str(rec, "inhosRecId"), null))));
        }
        return Reply.ok().put("inhoses", out);
    }

    /** doc/saveInhosDiag(docId, inhosRecId, desconText, inhosStatus): the stay's current diagnosis. */
    static Reply saveInhosDiag(Request req) {
        Map<String, Object> rec = ownStay(req, req.requireDoctor());
        rec.put("desconText", req.required("desconText", "请输入当前诊断"));
        return Reply.ok();
    }

    /** saveIllAbstract(docId, inhosRecId, disAbs): the discharge summary. */
    static Reply saveIllAbstract(Request req) {
        Map<String, Object> rec = ownStay(req, req.requireDoctor());
        rec.put("disAbs", req.required("disAbs", "请输入病情摘要"));
        return Reply.ok();
    }

    /** saveIllLog(docId, inhosRecId, log.diselogId (empty = new), log.diselogTime, log.diselogContent). */
    static Reply saveIllLog(Request req) {
        Store store = req.store();
        Map<String, Object> rec = ownStay(req, req.requireDoctor());
        Map<String, Object> sent = req.record("log");
        String time = Records.str(sent, "diselogTime");
        String content = Records.str(sent, "diselogContent");
        if (Records.isEmpty(time)) {
            throw new Fail("请选择日志时间");
        }
        if (Records.isEmpty(content)) {
            throw new Fail("请输入病情日志");
        }
        String id = Records.str(sent, "diselogId");
        Map<String, Object> log;
        if (Records.isEmpty(id) || "0".equals(id)) {
            log = Records.of("diselogId", store.nextId(), "inhosRecId", Records.str(rec, "inhosRecId"));
            store.table("illLogs").add(log);
        } else {
            log = store.find("illLogs", "diselogId", id);
            if (log == null || !Records.str(rec, "inhosRecId").equals(Records.str(log, "inhosRecId"))) {
                throw new Fail("病情日志不存在");
            }
        }
        log.put("diselogTime", time.trim());
        log.put("diselogContent", content.trim());
        return Reply.ok();
    }

    /** deleteIllLog(docId, diselogId). */
    static Reply deleteIllLog(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> log = store.find("illLogs", "diselogId", req.required("diselogId", "缺少日志ID"));
        Map<String, Object> rec = log == null ? null : store.find("inhosRecs", "inhosRecId", Records.str(log, "inhosRecId"));
        if (!owns(doc, rec)) {
            throw new Fail("病情日志不存在");
        }
        store.table("illLogs").remove(log);
        return Reply.ok();
    }

    /** The running services (ChatActions' chatServices) with the patient, by kind. */
    private static Map<String, Object> serviceCounts(Store store, String docId, String imAccount) {
        int pic = 0;
        int video = 0;
        int phone = 0;
        for (Map<String, Object> s : store.findAll("chatServices", "docId", docId)) {
            if (imAccount == null || !imAccount.equals(Records.str(s, "memAccount")) || Records.num(s, "serviceStatus", 0) != 1) {
                continue;
            }
            long type = Records.num(s, "inhosServicetypeId", 0);
            if (type == 1) {
                pic++;
            } else if (type == 2) {
                video++;
            } else if (type == 3) {
                phone++;
            }
        }
        return Records.of("picCount", pic, "videoCount", video, "phoneCount", phone);
    }

    /** queryBuyService(docId, mid) -> ServiceCountBean {picCount, videoCount, phoneCount}: services still running. */
    static Reply queryBuyService(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> p = member(req.store(), req.required("mid", "缺少会员ID"), null);
        if (p == null) {
            throw new Fail("患者不存在");
        }
        return Reply.ok().putAll(serviceCounts(req.store(), docId(doc), Records.str(p, "imAccount")));
    }

    /**
     * saveOuthosInfo(docId, mid, inhosRecId[, outTime][, remindModeId, remindTitle, events[i].*]):
     * discharges the patient (outTime, not before admission nor after now) and/or sends the
     * discharge reminder set (a stay has one).
     */
    static Reply saveOuthosInfo(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = ownStay(req, doc);
        String outTime = req.str("outTime");
        List<Map<String, Object>> events = req.list("events");
        if (Records.isEmpty(outTime) && events.isEmpty()) {
            throw new Fail("请选择出院时间");
        }
        if (!events.isEmpty()) {
            checkEvents(events);
            if (remindSend(store, Records.str(rec, "inhosRecId")) != null) {
                throw new Fail("该患者已设置院后提醒");
            }
        }
        if (!Records.isEmpty(outTime)) {
            if (Records.num(rec, "inhosStatus", 0) != 1) {
                throw new Fail("该患者已出院");
            }
            String day = ScheduleActions.date(outTime, null);
            if (day.compareTo(Records.today()) > 0) {
                throw new Fail("出院时间不能大于当前时间");
            }
            if (day.compareTo(ScheduleActions.date(Records.str(rec, "inhosTime"), day)) < 0) {
                throw new Fail("出院时间不能小于入院时间");
            }
            rec.put("inhosStatus", 2L);
            rec.put("outTime", outTime.trim().length() <= 10 ? day + " 00:00:00" : outTime.trim());
        }
        if (!events.isEmpty()) {
            String sendId = store.nextId();
            store.table("remindSends").add(Records.of("sendremindRecId", sendId, "docId", docId(doc),
                    "inhosRecId", Records.str(rec, "inhosRecId"), "mid", Records.str(rec, "mid"), "pid", Records.str(rec, "pid"),
                    "remindModeId", req.str("remindModeId", ""), "remindTitle", req.str("remindTitle", ""), "sendTime", Records.now()));
            for (Map<String, Object> e : events) {
                store.table("remindSendEvents").add(Records.of("sendremindEventId", store.nextId(), "sendremindRecId", sendId,
                        "remindTime", Records.num(e, "remindTime", 0), "timeUnit", Records.num(e, "timeUnit", 0),
                        "remindTypeId", Records.str(e, "remindTypeId"), "remindComment", Records.str(e, "remindComment").trim()));
            }
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- notices

    /** doc/queryDeptsByOrg(docId, orgId, type) -> DepartListBean {datas: [{deptId, deptName}]}. */
    static Reply queryDeptsByOrg(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String org = req.str("orgId", Records.str(doc, "orgId"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : req.store().findAll("hospitalDepts", "orgId", org)) {
            out.add(Records.pick(d, "deptId", "deptName"));
        }
        return Reply.ok().put("datas", out);
    }

    private static List<Map<String, Object>> liveRows(Store store, String table) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.table(table)) {
            if (!deleted(row)) {
                out.add(row);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private static boolean collected(Store store, String table, String key, String docId, String id) {
        for (Map<String, Object> c : store.findAll(table, "docId", docId)) {
            if (id.equals(Records.str(c, key))) {
                return true;
            }
        }
        return false;
    }

    /** 2 the doctor's own template, 3 collected by the doctor, 1 someone else's. */
    private static int templateType(Store store, String collects, String key, String docId, Map<String, Object> row) {
        if (docId.equals(Records.str(row, "docId"))) {
            return 2;
        }
        return collected(store, collects, key, docId, Records.str(row, key)) ? 3 : 1;
    }

    private static String deptName(Store store, String deptId) {
        return Records.str(store.find("hospitalDepts", "deptId", deptId), "deptName");
    }

    private static Map<String, Object> noticeOut(Store store, String docId, Map<String, Object> n) {
        return Records.of("noteModeId", Records.str(n, "noteModeId"), "mainTitle", n.get("mainTitle"),
                "noteContent", n.get("noteContent"), "noticeType", templateType(store, "noticeCollects", "noteModeId", docId, n),
                "orgName", Records.str(store.doctor(docId), "orgName"), "deptName", deptName(store, Records.str(n, "deptId")));
    }

    private static Map<String, Object> liveNotice(Request req, String id) {
        Map<String, Object> n = req.store().find("notices", "noteModeId", id);
        if (n == null || deleted(n)) {
            throw new Fail("须知不存在");
        }
        return n;
    }

    /**
     * queryNotices(docId, deptId) -> MineNoticeListBean {mineNotices (own and collected), mineCount,
     * deptNotices (the department's others), deptCount}.
     */
    static Reply queryNotices(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String dept = req.str("deptId", Records.str(doc, "deptId"));
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> depts = new ArrayList<>();
        for (Map<String, Object> n : liveRows(store, "notices")) {
            int type = templateType(store, "noticeCollects", "noteModeId", docId(doc), n);
            Map<String, Object> row = Records.of("noteModeId", Records.num(n, "noteModeId", 0), "mainTitle", n.get("mainTitle"));
            if (type != 1) {
                mine.add(row);
            } else if (dept.equals(Records.str(n, "deptId"))) {
                depts.add(row);
            }
        }
        return Reply.ok().put("mineCount", mine.size()).put("mineNotices", mine)
                .put("deptCount", depts.size()).put("deptNotices", depts);
    }

    /** queryNoticesByParams(docId, deptId, keyword, start, limit) -> SearchNoticeBean {notices}. */
    static Reply queryNoticesByParams(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String dept = req.str("deptId");
        String keyword = req.str("keyword");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : liveRows(store, "notices")) {
            if ((Records.isEmpty(dept) || dept.equals(Records.str(n, "deptId")))
                    && (Records.isEmpty(keyword) || String.valueOf(n.get("mainTitle")).contains(keyword))) {
                out.add(noticeOut(store, docId(doc), n));
            }
        }
        return Reply.ok().put("notices", req.page(out));
    }

    /** queryNoticeInfo(id = docId, noteModeId) -> NoticeDetailBean {notice}. */
    static Reply queryNoticeInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> n = liveNotice(req, req.required("noteModeId", "缺少须知ID"));
        return Reply.ok().put("notice", noticeOut(req.store(), docId(doc), n));
    }

    /** saveNotice(docId, notice.noteModeId (empty = new), notice.mainTitle, notice.noteContent) -> {noteModeId}. */
    static Reply saveNotice(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> sent = req.record("notice");
        String title = Records.str(sent, "mainTitle");
        String content = Records.str(sent, "noteContent");
        if (Records.isEmpty(title)) {
            throw new Fail("请输入标题");
        }
        if (Records.isEmpty(content)) {
            throw new Fail("请输入内容");
        }
        String id = Records.str(sent, "noteModeId");
        Map<String, Object> n;
        if (Records.isEmpty(id)) {
            n = Records.of("noteModeId", store.nextId(), "docId", docId(doc), "orgId", Records.str(doc, "orgId"),
                    "deptId", Records.str(doc, "deptId"), "createTime", Records.now());
            store.table("notices").add(n);
        } else {
            n = liveNotice(req, id);
            if (!owns(doc, n)) {
                throw new Fail("只能修改自己的须知");
            }
        }
        n.put("mainTitle", title.trim());
        n.put("noteContent", content.trim());
        return Reply.ok().put("noteModeId", Records.str(n, "noteModeId"));
    }

    static Reply collectNotice(Request req) {
        return collect(req, "notices", "noticeCollects", "noteModeId", true);
    }

    static Reply cancelNotice(Request req) {
        return collect(req, "notices", "noticeCollects", "noteModeId", false);
    }

    /** collect/cancel (docId, id): someone else's template into or out of the doctor's own list. */
    private static Reply collect(Request req, String table, String collects, String key, boolean add) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> row = store.find(table, key, req.required(key, "缺少模板ID"));
        if (row == null || deleted(row)) {
            throw new Fail("模板不存在");
        }
        String id = Records.str(row, key);
        boolean had = collected(store, collects, key, docId(doc), id);
        if (add) {
            if (owns(doc, row)) {
                throw new Fail("不能收藏自己的模板");
            }
            if (had) {
                throw new Fail("已收藏");
            }
            store.table(collects).add(Records.of("docId", docId(doc), key, id, "createTime", Records.now()));
        } else {
            if (!had) {
                throw new Fail("未收藏");
            }
            for (Iterator<Map<String, Object>> it = store.table(collects).iterator(); it.hasNext(); ) {
                Map<String, Object> c = it.next();
                if (docId(doc).equals(Records.str(c, "docId")) && id.equals(Records.str(c, key))) {
                    it.remove();
                }
            }
        }
        return Reply.ok();
    }

    /** deleteNotice(docId, noteModeId): only the doctor's own template. */
    static Reply deleteNotice(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> n = liveNotice(req, req.required("noteModeId", "缺少须知ID"));
        if (!owns(doc, n)) {
            throw new Fail("只能删除自己的须知");
        }
        n.put("deleteFlag", 1L);
        return Reply.ok();
    }

    /** The stay a notice goes to: inhosRecId, else the member's latest stay with the doctor. */
    private static Map<String, Object> sendTo(Request req, Map<String, Object> doc) {
        if (req.has("inhosRecId")) {
            return ownStay(req, doc);
        }
        String mid = req.required("mid", "请选择发送人");
        for (Map<String, Object> per : req.store().findAll("inhosPatients", "docId", docId(doc))) {
            if (mid.equals(Records.str(per, "mid"))) {
                Map<String, Object> stay = latestStay(req.store(), docId(doc), mid, Records.str(per, "pid"));
                if (stay != null) {
                    return stay;
                }
            }
        }
        throw new Fail("该患者没有住院记录");
    }

    private static void addNoticeSend(Store store, Map<String, Object> doc, Map<String, Object> stay, String noteModeId,
                                      Object title, Object content) {
        store.table("noticeSends").add(Records.of("sendnoteRecId", store.nextId(), "docId", docId(doc),
                "inhosRecId", Records.str(stay, "inhosRecId"), "mid", Records.str(stay, "mid"), "noteModeId", noteModeId,
                "mainTitle", title, "noteContent", content, "sendTime", Records.now()));
    }

    /** sendUnSaveNotice(docId, mid, inhosRecId, notice.mainTitle, notice.noteContent): a notice not kept as a template. */
    static Reply sendUnSaveNotice(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> sent = req.record("notice");
        String title = Records.str(sent, "mainTitle");
        String content = Records.str(sent, "noteContent");
        if (Records.isEmpty(title)) {
            throw new Fail("请输入须知标题");
        }
        if (Records.isEmpty(content)) {
            throw new Fail("请输入须知内容");
        }
        addNoticeSend(req.store(), doc, sendTo(req, doc), "", title.trim(), content.trim());
        return Reply.ok();
    }

    /** sendNotices(docId, mid, inhosRecId, noteModeIdStr = ids joined by commas). */
    static Reply sendNotices(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String ids = req.required("noteModeIdStr", "请选择须知");
        Map<String, Object> stay = sendTo(req, doc);
        List<Map<String, Object>> notices = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                notices.add(liveNotice(req, id.trim()));
            }
        }
        if (notices.isEmpty()) {
            throw new Fail("请选择须知");
        }
        for (Map<String, Object> n : notices) {
            addNoticeSend(req.store(), doc, stay, Records.str(n, "noteModeId"), n.get("mainTitle"), n.get("noteContent"));
        }
        return Reply.ok();
    }

    /** The last time something of the table was sent to the stay by the doctor, or null. */
    private static String lastSent(Store store, String table, String docId, String inhosRecId) {
        String last = null;
        for (Map<String, Object> s : store.findAll(table, "inhosRecId", inhosRecId)) {
            if (docId.equals(Records.str(s, "docId"))) {
                String t = Records.str(s, "sendTime");
                if (last == null || (t != null && t.compareTo(last) > 0)) {
                    last = t;
                }
            }
        }
        return last;
    }

    /** The doctor's stays that got something of the table, last sent first. */
    private static List<Map<String, Object>> sentStays(Store store, String table, Map<String, Object> doc) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : store.findAll("inhosRecs", "docId", docId(doc))) {
            if (!deleted(rec) && lastSent(store, table, docId(doc), Records.str(rec, "inhosRecId")) != null) {
                out.add(rec);
            }
        }
        Collections.sort(out, (a, b) -> lastSent(store, table, docId(doc), Records.str(b, "inhosRecId"))
                .compareTo(lastSent(store, table, docId(doc), Records.str(a, "inhosRecId"))));
        return out;
    }

    /**
     * queryNoticeHistory(docId, keyword, inhosStatus, timeType, sendTime, start, limit) ->
     * NoticeHisListBean {inhoses}: stays the doctor sent notices to.
     */
    static Reply queryNoticeHistory(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String status = req.str("inhosStatus");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : sentStays(store, "noticeSends", doc)) {
            if (!matchesName(store, rec, req.str("keyword"))
                    || (!Records.isEmpty(status) && !status.equals(Records.str(rec, "inhosStatus")))
                    || !matchesTime(lastSent(store, "noticeSends", docId(doc), Records.str(rec, "inhosRecId")),
                    req.str("timeType"), req.str("sendTime"))) {
                continue;
            }
            out.add(stayOut(store, rec));
        }
        return Reply.ok().put("inhoses", req.page(out));
    }

    /** queryInHosNotices(docId, inhosRecId) -> NoticeHisDetailBean {inhose: the stay and its notices, last first}. */
    static Reply queryInHosNotices(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = ownStay(req, doc);
        Map<String, Object> out = who(store, Records.str(rec, "mid"), Records.str(rec, "pid"));
        out.put("inhosRecId", Records.str(rec, "inhosRecId"));
        out.put("inhosTime", Records.str(rec, "inhosTime"));
        List<Map<String, Object>> notices = new ArrayList<>();
        for (Map<String, Object> s : store.findAll("noticeSends", "inhosRecId", Records.str(rec, "inhosRecId"))) {
            notices.add(sendOut(s));
        }
        Collections.reverse(notices);
        out.put("notices", notices);
        return Reply.ok().put("inhose", out);
    }

    private static Map<String, Object> sendOut(Map<String, Object> s) {
        return Records.of("sendnoteRecId", Records.str(s, "sendnoteRecId"), "noteModeId", Records.str(s, "noteModeId"),
                "mainTitle", s.get("mainTitle"), "noteContent", s.get("noteContent"), "sendTime", s.get("sendTime"));
    }

    /** querySendNoticeInfo(id = docId, sendnoteRecId) -> NoticeDetailBean {notice: as it was sent}. */
    static Reply querySendNoticeInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> s = req.store().find("noticeSends", "sendnoteRecId", req.required("sendnoteRecId", "缺少发送记录"));
        if (!owns(doc, s)) {
            throw new Fail("发送记录不存在");
        }
        return Reply.ok().put("notice", sendOut(s));
    }

    // ---------------------------------------------------------------- reminders

    private static String unitName(long unit) {
        switch ((int) unit) {
            case 1:
                return "天";
            case 2:
                return "周";
            case 3:
                return "月";
            case 4:
                return "年";
            default:
                return "";
        }
    }

    @SuppressWarnings("unchecked")
    private static String remindTypeName(Store store, String typeId) {
        Map<String, Object> dic = store.dictionary("T_HA_DIC_REMIND_TYPE");
        Object rows = dic == null ? null : dic.get("rows");
        if (rows instanceof List && typeId != null) {
            for (Object row : (List<Object>) rows) {
                if (row instanceof Map && typeId.equals(Records.str((Map<String, Object>) row, "REMIND_TYPE_ID"))) {
                    return Records.str((Map<String, Object>) row, "REMIND_TYPE_NAME");
                }
            }
        }
        return "";
    }

    private static Map<String, Object> eventOut(Store store, Map<String, Object> e) {
        long unit = Records.num(e, "timeUnit", 0);
        Map<String, Object> out = Records.of("remindEventId", Records.str(e, "remindEventId"),
                "remindTime", Records.num(e, "remindTime", 0), "timeUnit", unit, "timeUnitName", unitName(unit),
                "remindTypeId", Records.str(e, "remindTypeId"), "remindTypeName", remindTypeName(store, Records.str(e, "remindTypeId")),
                "remindComment", e.get("remindComment"));
        return out;
    }

    /** Every event needs a time (at least 1 of a unit), a kind and a text. */
    private static void checkEvents(List<Map<String, Object>> events) {
        for (Map<String, Object> e : events) {
            long unit = Records.num(e, "timeUnit", 0);
            if (Records.num(e, "remindTime", 0) < 1 || unit < 1 || unit > 4) {
                throw new Fail("请选择时间");
            }
            if (Records.isEmpty(Records.str(e, "remindTypeId"))) {
                throw new Fail("请选择事件");
            }
            if (Records.isEmpty(Records.str(e, "remindComment"))) {
                throw new Fail("请输入提醒内容");
            }
        }
    }

    private static Map<String, Object> liveRemind(Request req, String id) {
        Map<String, Object> r = req.store().find("reminds", "remindModeId", id);
        if (r == null || deleted(r)) {
            throw new Fail("院后提醒不存在");
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> remindOut(Store store, String docId, Map<String, Object> r) {
        List<Map<String, Object>> events = new ArrayList<>();
        Object sent = r.get("events");
        if (sent instanceof List) {
            for (Object e : (List<Object>) sent) {
                events.add(eventOut(store, (Map<String, Object>) e));
            }
        }
        return Records.of("remindModeId", Records.str(r, "remindModeId"), "remindTitle", r.get("remindTitle"),
                "remindType", templateType(store, "remindCollects", "remindModeId", docId, r), "events", events,
                "orgName", Records.str(store.doctor(docId), "orgName"), "deptName", deptName(store, Records.str(r, "deptId")));
    }

    /** queryReminds(docId, deptId) -> MineRemindListBean {mineReminds, mineCount, deptReminds, deptCount}. */
    static Reply queryReminds(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String dept = req.str("deptId", Records.str(doc, "deptId"));
        List<Map<String, Object>> mine = new ArrayList<>();
        List<Map<String, Object>> depts = new ArrayList<>();
        for (Map<String, Object> r : liveRows(store, "reminds")) {
            int type = templateType(store, "remindCollects", "remindModeId", docId(doc), r);
            Map<String, Object> row = Records.of("remindModeId", Records.str(r, "remindModeId"), "remindTitle", r.get("remindTitle"));
            if (type != 1) {
                mine.add(row);
            } else if (dept.equals(Records.str(r, "deptId"))) {
                depts.add(row);
            }
        }
        return Reply.ok().put("mineCount", mine.size()).put("mineReminds", mine)
                .put("deptCount", depts.size()).put("deptReminds", depts);
    }

    /** queryRemindsByParams(docId, deptId, keyword, start, limit) -> RemindsListBean {reminds}. */
    static Reply queryRemindsByParams(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String dept = req.str("deptId");
        String keyword = req.str("keyword");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : liveRows(store, "reminds")) {
            if ((Records.isEmpty(dept) || dept.equals(Records.str(r, "deptId")))
                    && (Records.isEmpty(keyword) || String.valueOf(r.get("remindTitle")).contains(keyword))) {
                out.add(remindOut(store, docId(doc), r));
            }
        }
        return Reply.ok().put("reminds", req.page(out));
    }

    /** queryRemindInfo(docId, remindModeId) -> RemindDetailBean {remind}. */
    static Reply queryRemindInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> r = liveRemind(req, req.required("remindModeId", "缺少提醒ID"));
        return Reply.ok().put("remind", remindOut(req.store(), docId(doc), r));
    }

    /** saveRemind(docId, remindModeId (empty = new), remindTitle, events[i].*) -> RemindDetailBean {remind}. */
    static Reply saveRemind(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String title = req.required("remindTitle", "院后提醒名称未输入，请补充！");
        List<Map<String, Object>> events = req.list("events");
        if (events.isEmpty()) {
            throw new Fail("请完善提醒设置");
        }
        checkEvents(events);
        String id = req.str("remindModeId");
        Map<String, Object> r;
        if (Records.isEmpty(id)) {
            r = Records.of("remindModeId", store.nextId(), "docId", docId(doc), "orgId", Records.str(doc, "orgId"),
                    "deptId", Records.str(doc, "deptId"), "createTime", Records.now());
            store.table("reminds").add(r);
        } else {
            r = liveRemind(req, id);
            if (!owns(doc, r)) {
                throw new Fail("只能修改自己的院后提醒");
            }
        }
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> e : events) {
            String eventId = Records.str(e, "remindEventId");
            kept.add(Records.of("remindEventId", Records.isEmpty(eventId) ? store.nextId() : eventId,
                    "remindTime", Records.num(e, "remindTime", 0), "timeUnit", Records.num(e, "timeUnit", 0),
                    "remindTypeId", Records.str(e, "remindTypeId"), "remindComment", Records.str(e, "remindComment").trim()));
        }
        r.put("remindTitle", title);
        r.put("events", kept);
        return Reply.ok().put("remind", remindOut(store, docId(doc), r));
    }

    static Reply collectRemind(Request req) {
        return collect(req, "reminds", "remindCollects", "remindModeId", true);
    }

    static Reply cancelRemind(Request req) {
        return collect(req, "reminds", "remindCollects", "remindModeId", false);
    }

    /** deleteRemind(docId, remindModeId): only the doctor's own template. */
    static Reply deleteRemind(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> r = liveRemind(req, req.required("remindModeId", "缺少提醒ID"));
        if (!owns(doc, r)) {
            throw new Fail("只能删除自己的院后提醒");
        }
        r.put("deleteFlag", 1L);
        return Reply.ok();
    }

    private static Map<String, Object> remindSend(Store store, String inhosRecId) {
        return store.find("remindSends", "inhosRecId", inhosRecId);
    }

    /**
     * queryRemindHistory(docId, keyword, sex, timeType, outhosTime, start, limit) ->
     * NoticeHisListBean {inhoses}: discharged stays with reminders; the date filters apply to the
     * discharge time.
     */
    static Reply queryRemindHistory(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : sentStays(store, "remindSends", doc)) {
            if (!matchesName(store, rec, req.str("keyword")) || !matchesSex(store, rec, req.str("sex"))
                    || !matchesTime(Records.str(rec, "outTime"), req.str("timeType"), req.str("outhosTime"))) {
                continue;
            }
            out.add(stayOut(store, rec));
        }
        return Reply.ok().put("inhoses", req.page(out));
    }

    /** A sent event, isSend 1 once its time after discharge has come. */
    private static Map<String, Object> sentEventOut(Store store, Map<String, Object> e, String outTime) {
        Map<String, Object> out = eventOut(store, e);
        out.put("sendremindEventId", Records.str(e, "sendremindEventId"));
        out.put("sendremindRecId", Records.str(e, "sendremindRecId"));
        out.put("isSend", due(outTime, Records.num(e, "remindTime", 0), Records.num(e, "timeUnit", 0)) ? 1 : 0);
        return out;
    }

    private static boolean due(String outTime, long time, long unit) {
        if (Records.isEmpty(outTime)) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(outTime.substring(0, Math.min(10, outTime.length()))));
        } catch (ParseException e) {
            return false;
        }
        int field = unit == 1 ? Calendar.DAY_OF_MONTH : unit == 2 ? Calendar.WEEK_OF_YEAR : unit == 3 ? Calendar.MONTH : Calendar.YEAR;
        c.add(field, (int) time);
        return !c.getTime().after(new Date());
    }

    private static Map<String, Object> remindHisOut(Store store, Map<String, Object> rec) {
        Map<String, Object> out = stayOut(store, rec);
        Map<String, Object> send = remindSend(store, Records.str(rec, "inhosRecId"));
        List<Map<String, Object>> events = new ArrayList<>();
        if (send != null) {
            for (Map<String, Object> e : store.findAll("remindSendEvents", "sendremindRecId", Records.str(send, "sendremindRecId"))) {
                events.add(sentEventOut(store, e, Records.str(rec, "outTime")));
            }
        }
        out.put("sendremindRecId", Records.str(send, "sendremindRecId"));
        out.put("events", events);
        return out;
    }

    /** queryOutHosReminds(docId, inhosRecId) -> RemindHisBean {inhose: the stay, sendremindRecId, events}. */
    static Reply queryOutHosReminds(Request req) {
        Map<String, Object> rec = ownStay(req, req.requireDoctor());
        return Reply.ok().put("inhose", remindHisOut(req.store(), rec));
    }

    private static Map<String, Object> ownSentEvent(Request req, Map<String, Object> doc, String id) {
        Store store = req.store();
        Map<String, Object> e = store.find("remindSendEvents", "sendremindEventId", id);
        Map<String, Object> send = e == null ? null : store.find("remindSends", "sendremindRecId", Records.str(e, "sendremindRecId"));
        if (!owns(doc, send)) {
            throw new Fail("提醒事件不存在");
        }
        return e;
    }

    private static String outTimeOf(Store store, Map<String, Object> send) {
        return Records.str(store.find("inhosRecs", "inhosRecId", Records.str(send, "inhosRecId")), "outTime");
    }

    /** querySendRemindEvent(docId, sendremindEventId) -> RemindEventBean {event}. */
    static Reply querySendRemindEvent(Request req) {
        Store store = req.store();
        Map<String, Object> e = ownSentEvent(req, req.requireDoctor(), req.required("sendremindEventId", "缺少提醒事件"));
        Map<String, Object> send = store.find("remindSends", "sendremindRecId", Records.str(e, "sendremindRecId"));
        return Reply.ok().put("event", sentEventOut(store, e, outTimeOf(store, send)));
    }

    /**
     * saveRemindEvent(docId, sendremindRecId, event.sendremindEventId (empty = new), event.remindTime,
     * event.timeUnit, event.remindTypeId, event.remindComment) -> RemindHisBean {inhose}; an event
     * already sent can't be changed.
     */
    static Reply saveRemindEvent(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> send = store.find("remindSends", "sendremindRecId", req.required("sendremindRecId", "缺少提醒记录"));
        if (!owns(doc, send)) {
            throw new Fail("提醒记录不存在");
        }
        Map<String, Object> sent = req.record("event");
        List<Map<String, Object>> one = new ArrayList<>();
        one.add(sent);
        checkEvents(one);
        String id = Records.str(sent, "sendremindEventId");
        Map<String, Object> e;
        if (Records.isEmpty(id)) {
            e = Records.of("sendremindEventId", store.nextId(), "sendremindRecId", Records.str(send, "sendremindRecId"));
            store.table("remindSendEvents").add(e);
        } else {
            e = ownSentEvent(req, doc, id);
            if (due(outTimeOf(store, send), Records.num(e, "remindTime", 0), Records.num(e, "timeUnit", 0))) {
                throw new Fail("该提醒已发送，不能修改");
            }
        }
        e.put("remindTime", Records.num(sent, "remindTime", 0));
        e.put("timeUnit", Records.num(sent, "timeUnit", 0));
        e.put("remindTypeId", Records.str(sent, "remindTypeId"));
        e.put("remindComment", Records.str(sent, "remindComment").trim());
        Map<String, Object> rec = store.find("inhosRecs", "inhosRecId", Records.str(send, "inhosRecId"));
        return Reply.ok().put("inhose", remindHisOut(store, rec));
    }

    /** deleteRemindEvent(docId, sendremindEventId): only an event not sent yet. */
    static Reply deleteRemindEvent(Request req) {
        Store store = req.store();
        Map<String, Object> e = ownSentEvent(req, req.requireDoctor(), req.required("sendremindEventId", "缺少提醒事件"));
        Map<String, Object> send = store.find("remindSends", "sendremindRecId", Records.str(e, "sendremindRecId"));
        if (due(outTimeOf(store, send), Records.num(e, "remindTime", 0), Records.num(e, "timeUnit", 0))) {
            throw new Fail("该提醒已发送，不能删除");
        }
        store.table("remindSendEvents").remove(e);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- the older hospital screens

    /**
     * doc/queryPatients(docId, memberName, inhosStatus, start, limit[, typeId]) -> PaientListBean
     * {recs}: the doctor's patients with their latest stay.
     */
    static Reply queryPatients(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String status = req.str("inhosStatus");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> per : store.findAll("inhosPatients", "docId", docId(doc))) {
            Map<String, Object> row = patientOut(store, per);
            if (!matchesName(store, per, req.str("memberName"))
                    || (!Records.isEmpty(status) && !status.equals(Records.str(row, "inhosStatus")))) {
                continue;
            }
            Map<String, Object> p = member(store, Records.str(per, "mid"), Records.str(per, "pid"));
            int running = 0;
            for (Object n : serviceCounts(store, docId(doc), Records.str(p, "imAccount")).values()) {
                running += ((Number) n).intValue();
            }
            rows.add(Records.of("mid", row.get("mid"), "pid", row.get("pid"), "memFileId", row.get("fileId"),
                    "memberName", row.get("memberName"), "sex", row.get("sex"), "ageStr", row.get("ageStr"),
                    "inhosDate", row.get("inhosTime"), "inhosStatus", row.get("inhosStatus"),
                    "inhosStatusName", row.get("inhosStatusName"), "servicepakStatus", running > 0 ? 1 : 0,
                    "servicepakStatusName", running > 0 ? "服务中" : "未购买"));
        }
        Collections.sort(rows, (a, b) -> String.valueOf(b.get("inhosDate")).compareTo(String.valueOf(a.get("inhosDate"))));
        return Reply.ok().put("recs", req.page(rows));
    }

    /** doc/updateInhosStatus(docId, mid, pid, inhosStatus 2 = discharge, time): discharges the latest stay. */
    static Reply updateInhosStatus(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = latestStay(store, docId(doc), req.str("mid"), req.required("pid", "缺少患者ID"));
        if (rec == null) {
            throw new Fail("住院记录不存在");
        }
        if (!"2".equals(req.str("inhosStatus"))) {
            throw new Fail("住院状态不正确");
        }
        if (Records.num(rec, "inhosStatus", 0) != 1) {
            throw new Fail("该患者已出院");
        }
        String time = req.required("time", "请选择出院时间");
        String day = ScheduleActions.date(time, null);
        if (day.compareTo(Records.today()) > 0) {
            throw new Fail("出院时间不可以大于当前时间");
        }
        if (day.compareTo(ScheduleActions.date(Records.str(rec, "inhosTime"), day)) < 0) {
            throw new Fail("出院时间不可以小于入院时间");
        }
        rec.put("inhosStatus", 2L);
        rec.put("outTime", time.trim().length() <= 10 ? day + " 00:00:00" : time.trim());
        return Reply.ok();
    }
}
