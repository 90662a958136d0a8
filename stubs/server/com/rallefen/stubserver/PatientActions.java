/*
 * Stand-in for the app's backend, module "main"/"healthcheck" (my patients): the Patient tab's
 * list and search (queryMyPatients), deleting a patient from it (deleteMyPatient), adding one
 * (saveHtPatient from HealthCheckCollectionObjectActivity with pageFlag 1; savePatient when the
 * patient is added on the way to a measurement), registering a new member (insertPatient, before an
 * ECG collection or a clinic registration) and the address picker's areas (csc/queryAreas).
 *
 * Data: table "patients" (the members {mid, pid, memberName, sexId, sex, birthDate, telNo, address,
 * province/city/county/street area ids, addr}), table "myPatients" (a doctor's patients: {htpId,
 * doctorId, pid, createTime, htTypeName, busTime}: htTypeName/busTime = the last health-check
 * collection, kept by whoever stores measurements; a patient with one cannot be deleted), table
 * "areas" ({areaId, areaCode, areaName, py, areaLevel 0 province..3 street, parentCode}) and
 * settings.homeAreas (the area codes the picker opens on: province, city).
 */
package com.rallefen.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class PatientActions {

    private PatientActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryMyPatients", PatientActions::queryMyPatients);
        r.json("doc", "deleteMyPatient", PatientActions::deleteMyPatient);
        r.json("doc", "saveHtPatient", PatientActions::saveHtPatient);
        r.json("doc", "savePatient", PatientActions::savePatient);
        r.json("doc", "insertPatient", PatientActions::insertPatient);
        r.json("csc", "queryAreas", PatientActions::queryAreas);
    }

    /**
     * queryMyPatients(doctorId, start, limit[, queryStr]) -> PatientChildBean {memberlist: [{pid,
     * htpId, memberName, memberSex, memberAge, memberTelNo, address, htTypeName, busTime,
     * deleteFlag}]}: newest first; queryStr matches name or phone.
     */
    static Reply queryMyPatients(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String query = req.str("queryStr");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> links = new ArrayList<>(store.findAll("myPatients", "doctorId", Records.str(doc, "docId")));
        Collections.reverse(links);
        for (Map<String, Object> link : links) {
            Map<String, Object> pat = store.find("patients", "pid", Records.str(link, "pid"));
            if (pat == null) {
                continue;
            }
            String name = Records.str(pat, "memberName");
            String tel = Records.str(pat, "telNo");
            if (!Records.isEmpty(query) && !(name != null && name.contains(query)) && !(tel != null && tel.contains(query))) {
                continue;
            }
            boolean collected = !Records.isEmpty(Records.str(link, "busTime"));
            Map<String, Object> row = Records.of("pid", Records.str(pat, "pid"), "htpId", Records.str(link, "htpId"),
                    "memberName", name, "memberSex", Records.str(pat, "sex"), "memberAge", age(Records.str(pat, "birthDate")),
                    "memberTelNo", tel, "address", Records.str(pat, "address"),
                    "htTypeName", Records.str(link, "htTypeName"), "busTime", Records.str(link, "busTime"),
                    "deleteFlag", collected ? 0 : 1);
            rows.add(row);
        }
        return Reply.ok().put("memberlist", req.page(rows));
    }

    /** deleteMyPatient(doctorId, htpId): only a patient with no health-check collection yet. */
    static Reply deleteMyPatient(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> link = req.store().find("myPatients", "htpId", req.required("htpId", "缺少患者ID"));
        if (link == null || !Records.str(doc, "docId").equals(Records.str(link, "doctorId"))) {
            throw new Fail("患者不存在");
        }
        if (!Records.isEmpty(Records.str(link, "busTime"))) {
            throw new Fail("该患者已有采集记录，不能删除");
        }
        req.store().table("myPatients").remove(link);
        return Reply.ok();
    }

    /** saveHtPatient(docId, pat.*): adds the patient (new, or the member picked by mid/pid) to my patients. */
    static Reply saveHtPatient(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> pat = savePat(req, doc);
        link(req.store(), doc, pat);
        return Reply.ok();
    }

    /**
     * savePatient(docId, pat.*) -> SavePatientBean {patNew}: stores the patient (and adds them to my
     * patients when not there yet) before a measurement.
     */
    static Reply savePatient(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> pat = savePat(req, null);
        link(req.store(), doc, pat);
        Map<String, Object> out = Records.pick(pat, "pid", "mid", "memberName", "telNo", "sex", "sexId", "birthDate",
                "province", "city", "county", "street", "addr");
        out.put("ageNum", ageNum(Records.str(pat, "birthDate")));
        out.put("ageUnit", "岁");
        return Reply.ok().put("patNew", out);
    }

    /**
     * insertPatient(typeId, docId, pat.telNo, pat.memberName, pat.sex (the sex id), pat.birthDate) ->
     * PaientClinicBean {pat {mid, pid}}: a new member, whom the picker by phone finds from then on.
     */
    static Reply insertPatient(Request req) {
        req.requireDoctor();
        Map<String, Object> sent = req.record("pat");
        Map<String, Object> pat = newPatient(req.store(), sent, tel(sent));
        return Reply.ok().put("pat", Records.pick(pat, "mid", "pid"));
    }

    /** The doctor's link row to the patient (made when there is none). */
    private static Map<String, Object> link(Store store, Map<String, Object> doc, Map<String, Object> pat) {
        String docId = Records.str(doc, "docId");
        for (Map<String, Object> link : store.findAll("myPatients", "doctorId", docId)) {
            if (Records.str(pat, "pid").equals(Records.str(link, "pid"))) {
                return link;
            }
        }
        Map<String, Object> link = Records.of("htpId", store.nextId(), "doctorId", docId,
                "pid", Records.str(pat, "pid"), "createTime", Records.now(), "htTypeName", "", "busTime", "");
        store.table("myPatients").add(link);
        return link;
    }

    /**
     * Checks pat.* and stores the member: the one picked (pat.pid / pat.mid) or a new one. With
     * addTo, a member already among that doctor's patients is refused before anything is stored.
     */
    private static Map<String, Object> savePat(Request req, Map<String, Object> addTo) {
        Store store = req.store();
        Map<String, Object> sent = req.record("pat");
        String tel = tel(sent);
        Map<String, Object> pat = null;
        if (!Records.isEmpty(Records.str(sent, "pid"))) {
            pat = store.find("patients", "pid", Records.str(sent, "pid"));
        } else if (!Records.isEmpty(Records.str(sent, "mid"))) {
            pat = store.find("patients", "mid", Records.str(sent, "mid"));
        }
        if (pat == null && (!Records.isEmpty(Records.str(sent, "pid")) || !Records.isEmpty(Records.str(sent, "mid")))) {
            throw new Fail("患者不存在");
        }
        if (pat != null && addTo != null) {
            for (Map<String, Object> link : store.findAll("myPatients", "doctorId", Records.str(addTo, "docId"))) {
                if (Records.str(pat, "pid").equals(Records.str(link, "pid"))) {
                    throw new Fail("该患者已在我的患者中");
                }
            }
        }
        if (pat == null) {
            pat = newPatient(store, sent, tel);
        }
        String province = area(store, Records.str(sent, "province"), "请选择家庭住址");
        String city = area(store, Records.str(sent, "city"), "请选择家庭住址");
        String county = area(store, Records.str(sent, "county"), "请选择家庭住址");
        String street = Records.str(sent, "street");
        String streetName = Records.isEmpty(street) || "-1".equals(street) ? "" : area(store, street, "街道不存在");
        String addr = Records.str(sent, "addr");
        if (Records.isEmpty(addr)) {
            throw new Fail("请输入详细地址");
        }
        pat.put("province", Records.str(sent, "province"));
        pat.put("city", Records.str(sent, "city"));
        pat.put("county", Records.str(sent, "county"));
        pat.put("street", Records.isEmpty(streetName) ? "" : street);
        pat.put("addr", addr.trim());
        pat.put("address", province + city + county + streetName + addr.trim());
        return pat;
    }

    /** pat.telNo, a phone number. */
    private static String tel(Map<String, Object> sent) {
        String tel = Records.str(sent, "telNo");
        if (tel == null || !tel.trim().matches(AccountActions.PHONE)) {
            throw new Fail("请输入正确的手机号码");
        }
        return tel.trim();
    }

    /** A new member from pat.* (name, sex id, birth date), stored. */
    private static Map<String, Object> newPatient(Store store, Map<String, Object> sent, String tel) {
        String name = Records.str(sent, "memberName");
        if (Records.isEmpty(name)) {
            throw new Fail("请输入患者姓名");
        }
        String sexId = Records.str(sent, "sex");
        String sex = AccountActions.sexName(store, sexId);
        if (sex == null) {
            throw new Fail("请选择性别");
        }
        String birth = Records.str(sent, "birthDate");
        if (Records.isEmpty(birth)) {
            throw new Fail("请选择出生日期");
        }
        birth = ScheduleActions.date(birth, null);
        if (birth.compareTo(Records.today()) > 0) {
            throw new Fail("出生日期不可以大于当前时间");
        }
        Map<String, Object> pat = Records.of("mid", store.nextId(), "pid", store.nextId(), "memberName", name.trim(),
                "sexId", sexId, "sex", sex, "birthDate", birth, "telNo", tel, "createDate", Records.now());
        store.table("patients").add(pat);
        return pat;
    }

    /** The name of an area by id, or a failure with the text. */
    private static String area(Store store, String areaId, String errMsg) {
        Map<String, Object> a = Records.isEmpty(areaId) ? null : store.find("areas", "areaId", areaId);
        if (a == null) {
            throw new Fail(errMsg);
        }
        return Records.str(a, "areaName");
    }

    /**
     * queryAreas(areaLevel 0..3, parentId = the parent's areaCode, "0" for provinces) -> DistrictBean
     * {area: the one of them the picker opens on (settings.homeAreas), areas: all of them}.
     */
    @SuppressWarnings("unchecked")
    static Reply queryAreas(Request req) {
        String level = req.str("areaLevel", "0");
        String parent = req.str("parentId", "0");
        List<Map<String, Object>> areas = new ArrayList<>();
        for (Map<String, Object> a : req.store().table("areas")) {
            String p = Records.str(a, "parentCode");
            if (level.equals(Records.str(a, "areaLevel")) && parent.equals(p == null ? "0" : p)) {
                areas.add(Records.pick(a, "areaId", "areaCode", "areaName", "py"));
            }
        }
        Reply reply = Reply.ok().put("areas", areas);
        Object home = req.store().setting("homeAreas");
        Map<String, Object> chosen = areas.isEmpty() ? null : areas.get(0);
        if (home instanceof List) {
            for (Map<String, Object> a : areas) {
                if (((List<Object>) home).contains(Records.str(a, "areaCode"))) {
                    chosen = a;
                }
            }
        }
        if (chosen != null) {
            reply.put("area", chosen);
        }
        return reply;
    }

    // ---------------------------------------------------------------- ages

    /** Whole years from a yyyy-MM-dd birth date, or -1. */
    static int years(String birthDate) {
        Date birth = Records.isEmpty(birthDate) || birthDate.length() < 10 ? null
                : ScheduleActions.parseDay(birthDate.substring(0, 10));
        if (birth == null) {
            return -1;
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
            years--;
        }
        return Math.max(0, years);
    }

    static String age(String birthDate) {
        int y = years(birthDate);
        return y < 0 ? "" : y + "岁";
    }

    private static String ageNum(String birthDate) {
        int y = years(birthDate);
        return y < 0 ? "" : String.valueOf(y);
    }
}
