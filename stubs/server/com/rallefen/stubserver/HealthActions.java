/*
 * Stand-in for the app's backend, module "healthcheck": blood sugar / blood pressure / blood oxygen
 * measurements of a doctor's patients. Saving a reading (saveMeasure, saveBloodPressure,
 * saveBloodOxygen from the *CheckActivity screens), the patient's latest reading with its history
 * (queryBloodSugar, queryBloodPressures, queryBloodOxygens), the paged lists of the patient data
 * tabs (query*List), deleting a record (deleteHealthRec: only one measured today, the rows the app
 * marks isJr = 1) and the reference ranges (queryHtParams).
 *
 * Data (seed-health.json): tables "bloodSugars" {bsId, pid, docId, tiId, tiName, resultNum,
 * measureTime}, "bloodPressures" {brId, pid, docId, spValue, dpValue, hrValue, measureTime},
 * "bloodOxygens" {boId, pid, docId, boValue, pulserateValue, measureTime}, "htParams" (one row:
 * the HtParamBean ranges of pressure, heart rate and oxygen) and "boundDevices" {recId, docId,
 * deviceName, mac, htType 1 sugar / 2 pressure / 3 oxygen, phoneType} (queryBindDeviceList,
 * saveBindDevice, saveUnbindDevice). Blood sugar periods and their ranges are the app's local
 * dictionaries T_HA_DIC_TIME_INTERVAL (TI_ID, TI_TYPE_ID, TI_NAME) and T_HA_DIC_TIME_INTERVAL_TYPE
 * (TI_TYPE_ID, MIN_VALUE, MAX_VALUE, NORMAL_MIN_VALUE, NORMAL_MAX_VALUE), read here too. A save
 * also stamps the patient's "myPatients" link (htTypeName, busTime), read by PatientActions.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class HealthActions {

    private HealthActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryHtParams", HealthActions::queryHtParams);
        r.json("doc", "saveMeasure", HealthActions::saveMeasure);
        r.json("doc", "saveBloodPressure", HealthActions::saveBloodPressure);
        r.json("doc", "saveBloodOxygen", HealthActions::saveBloodOxygen);
        r.json("doc", "queryBloodSugar", HealthActions::queryBloodSugar);
        r.json("doc", "queryBloodPressures", HealthActions::queryBloodPressures);
        r.json("doc", "queryBloodOxygens", HealthActions::queryBloodOxygens);
        r.json("doc", "queryBloodSugarList", HealthActions::queryBloodSugarList);
        r.json("doc", "queryBloodPressureList", HealthActions::queryBloodPressureList);
        r.json("doc", "queryBloodOxygenList", HealthActions::queryBloodOxygenList);
        r.json("doc", "deleteHealthRec", HealthActions::deleteHealthRec);
        r.json("doc", "queryBindDeviceList", HealthActions::queryBindDeviceList);
        r.json("doc", "saveBindDevice", HealthActions::saveBindDevice);
        r.json("doc", "saveUnbindDevice", HealthActions::saveUnbindDevice);
    }

    private static Map<String, Object> params(Store store) {
        List<Map<String, Object>> rows = store.table("htParams");
        if (rows.isEmpty()) {
            throw new Fail("未设置健康参数");
        }
        return rows.get(0);
    }

    /** queryHtParams(docId) -> BloodParamBean {htParamBean}. */
    static Reply queryHtParams(Request req) {
        req.requireDoctor();
        return Reply.ok().put("htParamBean", Records.copy(params(req.store())));
    }

    // ---------------------------------------------------------------- saving

    private static Map<String, Object> patientOf(Request req, Map<String, Object> measur) {
        String pid = Records.str(measur, "pid");
        if (Records.isEmpty(pid)) {
            throw new Fail("缺少患者信息");
        }
        Map<String, Object> pat = req.store().find("patients", "pid", pid);
        if (pat == null) {
            throw new Fail("患者不存在");
        }
        return pat;
    }

    private static String measureTime(Map<String, Object> measur) {
        String t = Records.str(measur, "measureTime");
        // The screens send the shown minute plus ":00"; an unset time comes as ":00" alone.
        return Records.isEmpty(t) || t.length() < 16 ? Records.now() : t;
    }

    private static BigDecimal number(Map<String, Object> measur, String key, String errMsg) {
        String v = Records.str(measur, key);
        try {
            return new BigDecimal(v.trim());
        } catch (RuntimeException e) {
            throw new Fail(errMsg);
        }
    }

    private static void stamp(Request req, Map<String, Object> doc, String pid, String typeName, String time) {
        for (Map<String, Object> link : req.store().findAll("myPatients", "pid", pid)) {
            if (Records.str(doc, "docId").equals(Records.str(link, "doctorId"))) {
                link.put("htTypeName", typeName);
                link.put("busTime", time);
            }
        }
    }

    /** saveMeasure(docId, measurBean.{pid, tiId, resultNum, measureTime, ...}): a blood sugar reading. */
    static Reply saveMeasure(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> m = req.record("measurBean");
        Map<String, Object> pat = patientOf(req, m);
        BigDecimal value = number(m, "resultNum", "请先测量血糖");
        String tiId = Records.str(m, "tiId");
        Store store = req.store();
        String tiName = Records.str(interval(store, tiId), "TI_NAME");
        String time = measureTime(m);
        store.table("bloodSugars").add(Records.of("bsId", store.nextId(), "pid", Records.str(pat, "pid"),
                "docId", Records.str(doc, "docId"), "tiId", tiId, "tiName", tiName,
                "resultNum", value.toPlainString(), "measureTime", time));
        stamp(req, doc, Records.str(pat, "pid"), "血糖", time);
        return Reply.ok();
    }

    /** saveBloodPressure(docId, measurBean.{pid, spValue, dpValue, hrValue, measureTime, ...}). */
    static Reply saveBloodPressure(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> m = req.record("measurBean");
        Map<String, Object> pat = patientOf(req, m);
        BigDecimal sp = number(m, "spValue", "请先测量血压");
        BigDecimal dp = number(m, "dpValue", "请先测量血压");
        BigDecimal hr = number(m, "hrValue", "请先测量血压");
        String time = measureTime(m);
        Store store = req.store();
        store.table("bloodPressures").add(Records.of("brId", store.nextId(), "pid", Records.str(pat, "pid"),
                "docId", Records.str(doc, "docId"), "spValue", sp.toPlainString(), "dpValue", dp.toPlainString(),
                "hrValue", hr.toPlainString(), "measureTime", time));
        stamp(req, doc, Records.str(pat, "pid"), "血压", time);
        return Reply.ok();
    }

    /** saveBloodOxygen(docId, measurBean.{pid, boValue, pulserateValue, measureTime, ...}). */
    static Reply saveBloodOxygen(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> m = req.record("measurBean");
        Map<String, Object> pat = patientOf(req, m);
        BigDecimal bo = number(m, "boValue", "请先测量血氧");
        BigDecimal pr = number(m, "pulserateValue", "请先测量血氧");
        String time = measureTime(m);
        Store store = req.store();
        store.table("bloodOxygens").add(Records.of("boId", store.nextId(), "pid", Records.str(pat, "pid"),
                "docId", Records.str(doc, "docId"), "boValue", bo.toPlainString(), "pulserateValue", pr.toPlainString(),
                "measureTime", time));
        stamp(req, doc, Records.str(pat, "pid"), "血氧", time);
        return Reply.ok();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dicRow(Store store, String dicCode, String key, String value) {
        Map<String, Object> dic = store.dictionary(dicCode);
        if (dic != null && dic.get("rows") instanceof List) {
            for (Map<String, Object> row : (List<Map<String, Object>>) dic.get("rows")) {
                if (value != null && value.equals(Records.str(row, key))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The measuring period (T_HA_DIC_TIME_INTERVAL row) of a TI_ID. */
    private static Map<String, Object> interval(Store store, String tiId) {
        Map<String, Object> row = dicRow(store, "T_HA_DIC_TIME_INTERVAL", "TI_ID", tiId);
        if (row == null) {
            throw new Fail("请选择测量时段");
        }
        return row;
    }

    /** The ranges (T_HA_DIC_TIME_INTERVAL_TYPE row) of a TI_ID's period type. */
    private static Map<String, Object> sugarRange(Store store, String tiId) {
        Map<String, Object> row = dicRow(store, "T_HA_DIC_TIME_INTERVAL_TYPE", "TI_TYPE_ID",
                Records.str(interval(store, tiId), "TI_TYPE_ID"));
        if (row == null) {
            throw new Fail("未设置血糖参数");
        }
        return row;
    }

    // ---------------------------------------------------------------- reading

    /** A patient's records, newest first, optionally within startDate..endDate or a month (yyyy-MM). */
    private static List<Map<String, Object>> records(Request req, String table) {
        String pid = req.required("pid", "缺少患者ID");
        String month = req.str("qureyMonth");
        String from = req.str("startDate");
        String to = req.str("endDate");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : req.store().findAll(table, "pid", pid)) {
            String t = Records.str(rec, "measureTime");
            if (!Records.isEmpty(month) && (t == null || !t.startsWith(month))) {
                continue;
            }
            if (!Records.isEmpty(from) && (t == null || t.substring(0, 10).compareTo(from) < 0)) {
                continue;
            }
            if (!Records.isEmpty(to) && (t == null || t.substring(0, 10).compareTo(to) > 0)) {
                continue;
            }
            rows.add(rec);
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(Records.str(b, "measureTime")).compareTo(String.valueOf(Records.str(a, "measureTime")));
            }
        });
        return rows;
    }

    private static List<Map<String, Object>> pageIfAsked(Request req, List<Map<String, Object>> rows) {
        return Records.isEmpty(req.str("start")) ? rows : req.page(rows);
    }

    /** 0 normal, 1 below the normal range, 2 above it. */
    private static int status(double v, Map<String, Object> p, String low, String high) {
        if (v < Double.parseDouble(Records.str(p, low))) {
            return 1;
        }
        return v > Double.parseDouble(Records.str(p, high)) ? 2 : 0;
    }

    private static final String[] STATUS_NAMES = {"正常", "偏低", "偏高"};

    private static String notice(String what, int status) {
        return status == 0 ? "" : what + STATUS_NAMES[status] + "，请注意复查";
    }

    private static Map<String, Object> sugarRow(Store store, Map<String, Object> rec) {
        Map<String, Object> range = sugarRange(store, Records.str(rec, "tiId"));
        int st = status(Double.parseDouble(Records.str(rec, "resultNum")), range, "NORMAL_MIN_VALUE", "NORMAL_MAX_VALUE");
        return Records.of("bsId", Records.str(rec, "bsId"), "tiId", Integer.parseInt(Records.str(rec, "tiId")),
                "tiName", Records.str(rec, "tiName"), "resultNum", Records.str(rec, "resultNum"),
                "measureTime", Records.str(rec, "measureTime"), "isJr", today(rec) ? 1 : 0,
                "resultStatus", st, "resultStatusName", STATUS_NAMES[st], "expNotice", notice("血糖", st));
    }

    private static Map<String, Object> pressureRow(Map<String, Object> rec, Map<String, Object> p) {
        int sp = status(Double.parseDouble(Records.str(rec, "spValue")), p, "spZcLowest", "spZcHighest");
        int dp = status(Double.parseDouble(Records.str(rec, "dpValue")), p, "dpZcLowest", "dpZcHighest");
        int st = sp != 0 ? sp : dp;
        return Records.of("brId", Records.str(rec, "brId"), "spValue", Records.str(rec, "spValue"),
                "dpValue", Records.str(rec, "dpValue"), "hrValue", Records.str(rec, "hrValue"),
                "measureTime", Records.str(rec, "measureTime"), "isJr", today(rec) ? 1 : 0,
                "resultStatus", st, "resultStatusName", STATUS_NAMES[st], "expNotice", notice("血压", st));
    }

    private static Map<String, Object> oxygenRow(Map<String, Object> rec, Map<String, Object> p) {
        int st = status(Double.parseDouble(Records.str(rec, "boValue")), p, "oxZcLowest", "oxZcHighest");
        return Records.of("boId", Records.str(rec, "boId"), "boValue", Records.str(rec, "boValue"),
                "pulserateValue", Records.str(rec, "pulserateValue"), "measureTime", Records.str(rec, "measureTime"),
                "isJr", today(rec) ? 1 : 0, "resultStatus", st, "resultStatusName", STATUS_NAMES[st],
                "expNotice", notice("血氧", st));
    }

    private static boolean today(Map<String, Object> rec) {
        String t = Records.str(rec, "measureTime");
        return t != null && t.startsWith(Records.today());
    }

    private static Map<String, Object> patNew(Request req, String pid) {
        Map<String, Object> pat = req.store().find("patients", "pid", pid);
        if (pat == null) {
            throw new Fail("患者不存在");
        }
        return Records.of("pid", pid, "mid", Records.str(pat, "mid"), "memberName", Records.str(pat, "memberName"),
                "telNo", Records.str(pat, "telNo"), "sex", Records.str(pat, "sex"), "sexId", Records.str(pat, "sexId"),
                "birthDate", Records.str(pat, "birthDate"), "addr", Records.str(pat, "address"));
    }

    /** queryBloodSugar(docId, pid, queryType, qureyMonth, startDate, endDate, start, limit) -> CheckBloodSugarBean. */
    static Reply queryBloodSugar(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> recs = records(req, "bloodSugars");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : pageIfAsked(req, recs)) {
            rows.add(sugarRow(req.store(), rec));
        }
        Reply reply = Reply.ok().put("patNew", patNew(req, req.str("pid"))).put("sugars", rows);
        if (!recs.isEmpty()) {
            Map<String, Object> last = recs.get(0);
            Map<String, Object> range = sugarRange(req.store(), Records.str(last, "tiId"));
            reply.put("sugar", Records.of("bsId", Records.str(last, "bsId"), "measureTime", Records.str(last, "measureTime"),
                    "tiName", Records.str(last, "tiName"), "resultNum", new BigDecimal(Records.str(last, "resultNum")),
                    "num1", new BigDecimal(Records.str(range, "MIN_VALUE")), "num2", new BigDecimal(Records.str(range, "MAX_VALUE")),
                    "zcNum1", new BigDecimal(Records.str(range, "NORMAL_MIN_VALUE")),
                    "zcNum2", new BigDecimal(Records.str(range, "NORMAL_MAX_VALUE"))));
        }
        return reply;
    }

    /** queryBloodPressures(...) -> CheckBloodPressureBean {patNew, pressure (latest with ranges), pressures}. */
    static Reply queryBloodPressures(Request req) {
        req.requireDoctor();
        Map<String, Object> p = params(req.store());
        List<Map<String, Object>> recs = records(req, "bloodPressures");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : pageIfAsked(req, recs)) {
            rows.add(pressureRow(rec, p));
        }
        Reply reply = Reply.ok().put("patNew", patNew(req, req.str("pid"))).put("pressures", rows);
        if (!recs.isEmpty()) {
            Map<String, Object> last = recs.get(0);
            reply.put("pressure", Records.of("brId", Records.str(last, "brId"), "measureTime", Records.str(last, "measureTime"),
                    "spValue", new BigDecimal(Records.str(last, "spValue")), "dpValue", new BigDecimal(Records.str(last, "dpValue")),
                    "hrValue", new BigDecimal(Records.str(last, "hrValue")),
                    "spNum1", Records.num(p, "spLowest", 0), "spNum2", Records.num(p, "spHighest", 0),
                    "spZcNum1", Records.num(p, "spZcLowest", 0), "spZcNum2", Records.num(p, "spZcHighest", 0),
                    "dpNum1", Records.num(p, "dpLowest", 0), "dpNum2", Records.num(p, "dpHighest", 0),
                    "dpZcNum1", Records.num(p, "dpZcLowest", 0), "dpZcNum2", Records.num(p, "dpZcHighest", 0)));
        }
        return reply;
    }

    /** queryBloodOxygens(...) -> CheckBloodOxygenBean {patNew, oxygen (latest with ranges), oxygens}. */
    static Reply queryBloodOxygens(Request req) {
        req.requireDoctor();
        Map<String, Object> p = params(req.store());
        List<Map<String, Object>> recs = records(req, "bloodOxygens");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : pageIfAsked(req, recs)) {
            rows.add(oxygenRow(rec, p));
        }
        Reply reply = Reply.ok().put("patNew", patNew(req, req.str("pid"))).put("oxygens", rows);
        if (!recs.isEmpty()) {
            Map<String, Object> last = recs.get(0);
            reply.put("oxygen", Records.of("boId", Records.str(last, "boId"), "measureTime", Records.str(last, "measureTime"),
                    "boValue", new BigDecimal(Records.str(last, "boValue")),
                    "pulserateValue", new BigDecimal(Records.str(last, "pulserateValue")),
                    "boNum1", Records.num(p, "oxLowest", 0), "boZcNum1", Records.num(p, "oxZcLowest", 0),
                    "boZcNum2", Records.num(p, "oxZcHighest", 0),
                    "pulserateNum1", Records.num(p, "hrLowest", 0), "pulserateNum2", Records.num(p, "hrHighest", 0),
                    "pulserateZcNum1", Records.num(p, "hrZcLowest", 0), "pulserateZcNum2", Records.num(p, "hrZcHighest", 0)));
        }
        return reply;
    }

    /** queryBloodSugarList(doctorId, pid, start, limit) -> QueryBloodSugarListBean {bloodSugarList}. */
    static Reply queryBloodSugarList(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : req.page(records(req, "bloodSugars"))) {
            rows.add(sugarRow(req.store(), rec));
        }
        return Reply.ok().put("bloodSugarList", rows);
    }

    static Reply queryBloodPressureList(Request req) {
        req.requireDoctor();
        Map<String, Object> p = params(req.store());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : req.page(records(req, "bloodPressures"))) {
            rows.add(pressureRow(rec, p));
        }
        return Reply.ok().put("bloodPressureList", rows);
    }

    static Reply queryBloodOxygenList(Request req) {
        req.requireDoctor();
        Map<String, Object> p = params(req.store());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : req.page(records(req, "bloodOxygens"))) {
            rows.add(oxygenRow(rec, p));
        }
        return Reply.ok().put("bloodOxygenList", rows);
    }

    /** deleteHealthRec(docId, htType 1 sugar / 2 pressure / 3 oxygen, recId): only a record measured today. */
    static Reply deleteHealthRec(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String htType = req.required("htType", "缺少记录类型");
        String recId = req.required("recId", "缺少记录ID");
        String table;
        String idKey;
        if ("1".equals(htType)) {
            table = "bloodSugars";
            idKey = "bsId";
        } else if ("2".equals(htType)) {
            table = "bloodPressures";
            idKey = "brId";
        } else if ("3".equals(htType)) {
            table = "bloodOxygens";
            idKey = "boId";
        } else {
            throw new Fail("记录类型有误");
        }
        Map<String, Object> rec = req.store().find(table, idKey, recId);
        if (rec == null || !Records.str(doc, "docId").equals(Records.str(rec, "docId"))) {
            throw new Fail("记录不存在");
        }
        if (!today(rec)) {
            throw new Fail("只能删除当天的记录");
        }
        req.store().table(table).remove(rec);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- bound meters

    /** queryBindDeviceList(docId, htType, phoneType) -> BloodDevicesBean {devices}. */
    static Reply queryBindDeviceList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String htType = req.str("htType");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> dev : req.store().findAll("boundDevices", "docId", Records.str(doc, "docId"))) {
            if (Records.isEmpty(htType) || htType.equals(Records.str(dev, "htType"))) {
                rows.add(Records.pick(dev, "recId", "deviceName", "mac", "htType", "phoneType"));
            }
        }
        return Reply.ok().put("devices", rows);
    }

    /** saveBindDevice(docId, deviceBean.{deviceName, htType, mac, phoneType}): one meter per kind. */
    static Reply saveBindDevice(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> dev = req.record("deviceBean");
        String mac = Records.str(dev, "mac");
        String htType = Records.str(dev, "htType");
        if (Records.isEmpty(mac) || Records.isEmpty(htType)) {
            throw new Fail("缺少设备信息");
        }
        for (Map<String, Object> old : req.store().findAll("boundDevices", "docId", Records.str(doc, "docId"))) {
            if (htType.equals(Records.str(old, "htType"))) {
                throw new Fail("已绑定该类设备，请先解绑");
            }
        }
        req.store().table("boundDevices").add(Records.of("recId", req.store().nextId(), "docId", Records.str(doc, "docId"),
                "deviceName", Records.str(dev, "deviceName"), "mac", mac, "htType", htType,
                "phoneType", Records.str(dev, "phoneType")));
        return Reply.ok();
    }

    /** saveUnbindDevice(docId, phoneType, recId). */
    static Reply saveUnbindDevice(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> dev = req.store().find("boundDevices", "recId", req.required("recId", "缺少设备ID"));
        if (dev == null || !Records.str(doc, "docId").equals(Records.str(dev, "docId"))) {
            throw new Fail("设备不存在");
        }
        req.store().table("boundDevices").remove(dev);
        return Reply.ok();
    }
}
