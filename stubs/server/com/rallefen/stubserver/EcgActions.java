/*
 * Stand-in for the app's backend, module "ecg": the doctor's ECG service packages (remaining
 * collections, cancel, detail), the ECG recorders of the doctor and the department, the usable
 * recorders, leasing recorders to patients (list, detail, cancel, return, change, pushing the payment to the
 * renter), the ECG reports and their patients, a report's advice to keep observing, the department's doctors (the
 * filter of the lists and statistics), the ECG statistics, and the collection's help pages and teaching video.
 *
 * Data (seed-ecg.json):
 * table "ecgPkgs" {sendId, docId, orderId, billId, feeName, status -1 to pay / 0 unused / 1 in use /
 *   2 used up / 3 expired / 4 cancelled, refPrice, realPrice, surplusNum, xdNum, expireDate (yyyy-MM-dd),
 *   sendTime, payName};
 * table "ecgDevices" {deviceId, docId, deptId, devicelistName, serialNo, useStatus 0 idle / 1 leased,
 *   putDate, batchNo, mac, manuDate, deviceDeposit, leaseRecId};
 * table "ecgRents" {leaseRecId, docId, deviceId, mid, pid, memberName, sex, ageStr, telNo, leaseStatus
 *   1 to pay / 2 leased / 3 returned / 4 cancelled, leaseDate, returnDate, backTime, payTime, amount,
 *   deviceDeposit, deductAmount, refundAmount, orderId, billId, useFlag, firstFlag, leaseLengthStr, pushTime}; a lease
 *   to pay whose order is paid (StubServer.markOrderPaid) is leased from then on (leaseStatus 2, payTime);
 * table "ecgRecs" {ecgRecId, docId, deptId, mid, pid, memberName, sex, ageStr, telNo, ecgStatus 1 to
 *   report / 2 reported, emergency 0 to assess / 1 common / 2 urgency / 3 urgent, ecgType, ecgTypeName,
 *   uploadTime, checkTime, assTime, perName, reportContent, fileId, rent 1 = collected by the patient on a leased
 *   recorder / 0 by the doctor};
 * saveSinglePayInfo adds an ecgRecs row (ecgStatus 0 to collect, emTelNo, emerContact, saleOrderId, billId)
 *   and its unpaid bill in PayActions' table "bills"; once its order is paid (StubServer.markOrderPaid) it waits to be
 *   collected, or is refunded (refundEcgRec: ecgStatus -1, refundTime, the bill payStatusId 4);
 * startCollectECG adds an ecgRecs row to collect on the doctor's packages; uploadEcgOk marks it uploaded
 *   (ecgStatus 1, ecgId, pacemakerInd, phycondOther, uploadTime) and uses one collection of the package
 *   expiring first;
 * table "ecgFees" {feeId, feeName, realPrice, refPrice, xdNumStr, validStr, free 0 bought with a lease / 1 given to
 *   a first-time renter}; saveEcgRentRec adds an ecgRents row to pay (leaseStatus 1) with its unpaid bill and
 *   holds the recorder (useStatus 1);
 * table "ecgDatas" {ecgId, appEcgId, fileId (the 12-lead data file among the stored files), name, sex, birthday,
 *   phoneNumber, deviceMac, deviceVersion, requestTime, verifyTime, diagnosis, ecgStatus, pacemakerInd, physSign,
 *   avgHeartRate}: the ECG library's server records, answered at /api/sdk/1_4_0 (method sdk.ecg_data);
 * settings ecgHint (the collection screen's hint), ecgRentDeadline (hours within which an unused recorder is refunded in full), ecgSinglePrice (one
 *   paid collection), ecgObserveAdvice (the advice closing a report's observation note), ecgTeachVideo (the fileId of
 *   the teaching video among the stored files);
 * pages queryFAQFtl and queryNoDeviceFtl {title, paragraphs}: the help pages, rendered as PageActions renders its own.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EcgActions {

    private EcgActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryECGs", EcgActions::queryECGs);
        r.json("doc", "cancelEcgServicePkg", EcgActions::cancelEcgServicePkg);
        r.json("doc", "queryEcgPkgById", EcgActions::queryEcgPkgById);
        r.json("doc", "queryRezidueECG", EcgActions::queryRezidueECG);
        r.json("doc", "queryEcgUsableDevices", EcgActions::queryEcgUsableDevices);
        r.json("doc", "queryEcgDevices", EcgActions::queryEcgDevices);
        r.json("doc", "queryEcgDevice", EcgActions::queryEcgDevice);
        r.json("doc", "queryEcgRentRecs", EcgActions::queryEcgRentRecs);
        r.json("doc", "queryEcgRentRec", EcgActions::queryEcgRentRec);
        r.json("doc", "cancelEcgRent", EcgActions::cancelEcgRent);
        r.json("doc", "returnEcgdevice", EcgActions::returnEcgdevice);
        r.json("doc", "changeEcgdevice", EcgActions::changeEcgdevice);
        r.json("doc", "queryEcgRecs", EcgActions::queryEcgRecs);
        r.json("doc", "queryEcgRec", EcgActions::queryEcgRec);
        r.json("doc", "queryEcgPatients", EcgActions::queryEcgPatients);
        r.json("doc", "queryEcgPatientList", EcgActions::queryEcgPatientList);
        r.json("doc", "queryEcgStatistics", EcgActions::queryEcgStatistics);
        r.json("doc", "queryStatisticsEcgRecs", EcgActions::queryStatisticsEcgRecs);
        r.json("doc", "saveSinglePayInfo", EcgActions::saveSinglePayInfo);
        r.json("doc", "startCollectECG", EcgActions::startCollectECG);
        r.json("doc", "uploadEcgOk", EcgActions::uploadEcgOk);
        r.json("doc", "queryECGHint", EcgActions::queryECGHint);
        r.json("doc", "queryRentEcgPkgs", EcgActions::queryRentEcgPkgs);
        r.json("doc", "queryWaitCollectEcgRecs", EcgActions::queryWaitCollectEcgRecs);
        r.json("doc", "refundEcgRec", EcgActions::refundEcgRec);
        r.json("doc", "queryFreeEcgPkgs", EcgActions::queryFreeEcgPkgs);
        r.json("doc", "saveEcgRentRec", EcgActions::saveEcgRentRec);
        r.json("doc", "pushRentOrder", EcgActions::pushRentOrder);
        r.json("doc", "queryDeptDoctors", EcgActions::queryDeptDoctors);
        r.json("doc", "queryKeepObserveInfo", EcgActions::queryKeepObserveInfo);
        r.json("doc", "queryTeachVideo", EcgActions::queryTeachVideo);
        r.raw("doc", "queryFAQFtl", PageActions.page("queryFAQFtl"));
        r.raw("doc", "queryNoDeviceFtl", PageActions.page("queryNoDeviceFtl"));
        // the ECG library's own server (ServerUrls, pointed here by res/values/settings-ecg.xml)
        r.path("/api/sdk/1_4_0", EcgActions::sdkApi);
    }

    /** The field as text, "" when absent. */
    private static String s(Map<String, ?> record, String key) {
        String v = Records.str(record, key);
        return v == null ? "" : v;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String docId(Request req) {
        return s(req.requireDoctor(), "docId");
    }

    private static List<Map<String, Object>> own(Store store, String table, String docId) {
        return store.findAll(table, "docId", docId);
    }

    // ---------------------------------------------------------------- service packages

    static String pkgStatusName(long status) {
        switch ((int) status) {
            case -1:
                return "待支付";
            case 0:
                return "未使用";
            case 1:
                return "使用中";
            case 2:
                return "已用完";
            case 3:
                return "已过期";
            case 4:
                return "已取消";
            default:
                return "";
        }
    }

    /** A package's status, with an unused or used package past its expiry date counted as expired. */
    private static long pkgStatus(Map<String, Object> pkg) {
        long status = Records.num(pkg, "status", 0);
        if ((status == 0 || status == 1) && s(pkg, "expireDate").compareTo(today()) < 0) {
            return 3;
        }
        return status;
    }

    private static Map<String, Object> ownPkg(Request req) {
        String docId = docId(req);
        Map<String, Object> pkg = req.store().find("ecgPkgs", "sendId", req.required("sendId", "缺少服务包ID"));
        if (pkg == null || !docId.equals(s(pkg, "docId"))) {
            throw new Fail("服务包不存在");
        }
        return pkg;
    }

    /** queryECGs(docId, start, limit) -> QueryECGsBean {serviceList}, newest first. */
    static Reply queryECGs(Request req) {
        List<Map<String, Object>> all = new ArrayList<>(own(req.store(), "ecgPkgs", docId(req)));
        all.sort((a, b) -> s(b, "sendTime").compareTo(s(a, "sendTime")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pkg : req.page(all)) {
            long status = pkgStatus(pkg);
            pkg.put("status", status);
            pkg.put("statusName", pkgStatusName(status));
            pkg.put("validStr", "有效期至" + s(pkg, "expireDate"));
            out.add(pkg);
        }
        return Reply.ok().put("serviceList", out);
    }

    /** cancelEcgServicePkg(docId, sendId): only a package not yet paid can be cancelled. */
    static Reply cancelEcgServicePkg(Request req) {
        Map<String, Object> pkg = ownPkg(req);
        if (Records.num(pkg, "status", 0) != -1) {
            throw new Fail("该服务包已支付，不能取消");
        }
        pkg.put("status", 4);
        pkg.put("cancelTime", now());
        return Reply.ok();
    }

    /** queryEcgPkgById(docId, sendId) -> ServicePackDetail {pkg}. */
    static Reply queryEcgPkgById(Request req) {
        Map<String, Object> pkg = Records.copy(ownPkg(req));
        long status = pkgStatus(pkg);
        pkg.put("payStatusName", status == -1 ? "待支付" : status == 4 ? "已取消" : "已支付");
        if (status == -1 || status == 4) {
            pkg.put("payName", "");
        }
        return Reply.ok().put("pkg", pkg);
    }

    /** queryRezidueECG(docId) -> QueryRezidueECGBean {rezidueCount, indate, desc}: collections left in valid paid packages. */
    static Reply queryRezidueECG(Request req) {
        int count = 0;
        String indate = "";
        for (Map<String, Object> pkg : own(req.store(), "ecgPkgs", docId(req))) {
            long status = pkgStatus(pkg);
            if (status == 0 || status == 1) {
                count += Records.num(pkg, "surplusNum", 0);
                String expire = s(pkg, "expireDate");
                if (indate.isEmpty() || expire.compareTo(indate) > 0) {
                    indate = expire;
                }
            }
        }
        String desc = count == 0 ? "剩余采集次数：0次" : "剩余采集次数：" + count + "次（有效期至" + indate + "）";
        return Reply.ok().put("rezidueCount", count).put("indate", indate).put("desc", desc);
    }

    // ---------------------------------------------------------------- devices

    private static Map<String, Object> deviceOut(Map<String, Object> d) {
        Map<String, Object> out = Records.copy(d);
        long use = Records.num(d, "useStatus", 0);
        out.put("useStatus", use);
        out.put("useStatusName", use == 0 ? "空闲" : "租赁中");
        return out;
    }

    /** queryEcgUsableDevices(docId[, serialNo], start, limit) -> DeviceListBean {devices}: the doctor's idle recorders. */
    static Reply queryEcgUsableDevices(Request req) {
        String docId = docId(req);
        String serialNo = req.str("serialNo");
        List<Map<String, Object>> usable = new ArrayList<>();
        for (Map<String, Object> d : own(req.store(), "ecgDevices", docId)) {
            if (Records.num(d, "useStatus", 0) == 0 && (Records.isEmpty(serialNo) || s(d, "serialNo").equals(serialNo))) {
                usable.add(d);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : req.page(usable)) {
            out.add(deviceOut(d));
        }
        return Reply.ok().put("devices", out);
    }

    /** queryEcgDevices(docId, deptId, serialNo, start, limit) -> EcgListBean {devices}: own, or the department's. */
    static Reply queryEcgDevices(Request req) {
        String docId = docId(req);
        String deptId = req.str("deptId");
        String serialNo = req.str("serialNo");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : req.store().table("ecgDevices")) {
            boolean mine = Records.isEmpty(deptId) ? docId.equals(s(d, "docId")) : deptId.equals(s(d, "deptId"));
            if (mine && (Records.isEmpty(serialNo) || s(d, "serialNo").contains(serialNo))) {
                all.add(d);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : req.page(all)) {
            out.add(deviceOut(d));
        }
        return Reply.ok().put("devices", out);
    }

    /** queryEcgDevice(docId, deviceId) -> DeviceDetailBean {device}, with the lease it is out on. */
    static Reply queryEcgDevice(Request req) {
        docId(req);
        Map<String, Object> d = req.store().find("ecgDevices", "deviceId", req.required("deviceId", "缺少设备ID"));
        if (d == null) {
            throw new Fail("设备不存在");
        }
        Map<String, Object> out = deviceOut(d);
        Map<String, Object> rent = req.store().find("ecgRents", "leaseRecId", s(d, "leaseRecId"));
        if (rent != null && Records.num(d, "useStatus", 0) == 1) {
            out.put("startDate", s(rent, "leaseDate"));
            out.put("serviceTypeName", "设备租赁");
        }
        return Reply.ok().put("device", out);
    }

    // ---------------------------------------------------------------- leases

    static String leaseStatusName(long status) {
        switch ((int) status) {
            case 1:
                return "待付款";
            case 2:
                return "租赁中";
            case 3:
                return "已归还";
            case 4:
                return "已取消";
            default:
                return "";
        }
    }

    private static Map<String, Object> rentOut(Store store, Map<String, Object> rent) {
        Map<String, Object> out = Records.copy(rent);
        out.put("leaseStatusName", leaseStatusName(Records.num(rent, "leaseStatus", 0)));
        Map<String, Object> d = store.find("ecgDevices", "deviceId", s(rent, "deviceId"));
        if (d != null) {
            out.put("serialNo", s(d, "serialNo"));
            out.put("devicelistName", s(d, "devicelistName"));
        }
        String returnDate = s(rent, "returnDate");
        long overdue = 0;
        if (Records.num(rent, "leaseStatus", 0) == 2 && !returnDate.isEmpty() && returnDate.substring(0, 10).compareTo(today()) < 0) {
            overdue = (java.time.LocalDate.now().toEpochDay() - java.time.LocalDate.parse(returnDate.substring(0, 10)).toEpochDay());
        }
        out.put("overdue", overdue);
        return out;
    }

    /** Leases to pay whose order is paid are leased from the payment on. */
    private static void settleRents(Store store) {
        for (Map<String, Object> rent : store.table("ecgRents")) {
            if (Records.num(rent, "leaseStatus", 0) == 1 && store.isOrderPaid(s(rent, "orderId"))) {
                rent.put("leaseStatus", 2L);
                rent.put("payTime", s(store.find("orders", "orderId", s(rent, "orderId")), "payTime"));
            }
        }
    }

    private static Map<String, Object> ownRent(Request req) {
        String docId = docId(req);
        settleRents(req.store());
        Map<String, Object> rent = req.store().find("ecgRents", "leaseRecId", req.required("leaseRecId", "缺少租赁ID"));
        if (rent == null || !docId.equals(s(rent, "docId"))) {
            throw new Fail("租赁记录不存在");
        }
        return rent;
    }

    /** queryEcgRentRecs(docId, leaseStatus, start, limit) -> RentListBean {rentRecs}, newest first. */
    static Reply queryEcgRentRecs(Request req) {
        String status = req.str("leaseStatus");
        settleRents(req.store());
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> rent : own(req.store(), "ecgRents", docId(req))) {
            if (Records.isEmpty(status) || status.equals(s(rent, "leaseStatus"))) {
                all.add(rent);
            }
        }
        all.sort((a, b) -> s(b, "leaseDate").compareTo(s(a, "leaseDate")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rent : req.page(all)) {
            out.add(rentOut(req.store(), rent));
        }
        return Reply.ok().put("rentRecs", out);
    }

    /** queryEcgRentRec(docId, leaseRecId) -> RentListBean {rentRec, deadline}. */
    static Reply queryEcgRentRec(Request req) {
        Map<String, Object> rent = ownRent(req);
        Object deadline = req.store().setting("ecgRentDeadline");
        return Reply.ok().put("rentRec", rentOut(req.store(), rent)).put("deadline", deadline == null ? 48 : deadline);
    }

    private static void freeDevice(Store store, Map<String, Object> rent) {
        Map<String, Object> d = store.find("ecgDevices", "deviceId", s(rent, "deviceId"));
        if (d != null) {
            d.put("useStatus", 0);
            d.remove("leaseRecId");
        }
    }

    /** cancelEcgRent(docId, leaseRecId): only a lease not yet paid; its recorder is free again. */
    static Reply cancelEcgRent(Request req) {
        Map<String, Object> rent = ownRent(req);
        if (Records.num(rent, "leaseStatus", 0) != 1) {
            throw new Fail("该租赁不能取消");
        }
        rent.put("leaseStatus", 4);
        freeDevice(req.store(), rent);
        return Reply.ok();
    }

    /** returnEcgdevice(docId, leaseRecId): a leased recorder comes back; the deposit less any deduction is refunded. */
    static Reply returnEcgdevice(Request req) {
        Map<String, Object> rent = ownRent(req);
        if (Records.num(rent, "leaseStatus", 0) != 2) {
            throw new Fail("该租赁不在租赁中");
        }
        BigDecimal deposit = new BigDecimal(s(rent, "deviceDeposit").isEmpty() ? "0" : s(rent, "deviceDeposit"));
        BigDecimal deduct = Records.num(rentOut(req.store(), rent), "overdue", 0) > 0 && !s(rent, "deductAmount").isEmpty()
                ? new BigDecimal(s(rent, "deductAmount")) : BigDecimal.ZERO;
        rent.put("leaseStatus", 3);
        rent.put("backTime", now());
        rent.put("refundAmount", deposit.subtract(deduct).max(BigDecimal.ZERO));
        freeDevice(req.store(), rent);
        return Reply.ok();
    }

    /** changeEcgdevice(docId, leaseRecId, deviceId): a leased recorder is swapped for another idle one of the doctor. */
    static Reply changeEcgdevice(Request req) {
        Map<String, Object> rent = ownRent(req);
        if (Records.num(rent, "leaseStatus", 0) != 2) {
            throw new Fail("该租赁不在租赁中");
        }
        Map<String, Object> d = req.store().find("ecgDevices", "deviceId", req.required("deviceId", "请选择设备"));
        if (d == null || !s(rent, "docId").equals(s(d, "docId")) || Records.num(d, "useStatus", 0) != 0) {
            throw new Fail("该设备不可用");
        }
        freeDevice(req.store(), rent);
        d.put("useStatus", 1);
        d.put("leaseRecId", s(rent, "leaseRecId"));
        rent.put("deviceId", s(d, "deviceId"));
        return Reply.ok();
    }

    /** pushRentOrder(docId, leaseRecId): the payment of a lease to pay is pushed to the renter, who pays it in the patients' app. */
    static Reply pushRentOrder(Request req) {
        Map<String, Object> rent = ownRent(req);
        if (Records.num(rent, "leaseStatus", 0) != 1) {
            throw new Fail("该租赁无需付款");
        }
        rent.put("pushTime", now());
        return Reply.ok();
    }

    // ---------------------------------------------------------------- reports, statistics

    static String emergencyName(long emergency) {
        switch ((int) emergency) {
            case 1:
                return "一般";
            case 2:
                return "急症";
            case 3:
                return "紧急";
            default:
                return "待评估";
        }
    }

    private static Map<String, Object> recOut(Map<String, Object> rec) {
        Map<String, Object> out = Records.copy(rec);
        out.put("emergencyName", emergencyName(Records.num(rec, "emergency", 0)));
        return out;
    }

    /** The doctors asked for (doctorIds[i]), or null for all. */
    private static Set<String> doctorIds(Request req) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; req.has("doctorIds[" + i + "]"); i++) {
            ids.add(req.str("doctorIds[" + i + "]"));
        }
        return ids.isEmpty() ? null : ids;
    }

    /** The records of the doctor, or of the department's doctors asked for, within the dates asked for. */
    private static List<Map<String, Object>> recs(Request req, String docId) {
        String deptId = req.str("deptId");
        Set<String> docs = doctorIds(req);
        String month = req.str("monthDate", req.str("mouthDate", ""));
        String startDate = req.str("startDate", "");
        String endDate = req.str("endDate", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : req.store().table("ecgRecs")) {
            boolean mine = Records.isEmpty(deptId) ? docId.equals(s(rec, "docId"))
                    : deptId.equals(s(rec, "deptId")) && (docs == null || docs.contains(s(rec, "docId")));
            String day = s(rec, "uploadTime");
            if (mine && Records.num(rec, "ecgStatus", 0) != 0 && (month.isEmpty() || day.startsWith(month))
                    && (startDate.isEmpty() || day.compareTo(startDate) >= 0)
                    && (endDate.isEmpty() || day.substring(0, Math.min(10, day.length())).compareTo(endDate) <= 0)) {
                out.add(rec);
            }
        }
        out.sort((a, b) -> s(b, "uploadTime").compareTo(s(a, "uploadTime")));
        return out;
    }

    /**
     * queryEcgRecs(docId, ecgStatusId, pid, keyword, emergency, hasRent, deptId, doctorIds[i], startDate, endDate,
     * start, limit) -> QueryEcgRecsBean {reports}.
     */
    static Reply queryEcgRecs(Request req) {
        String status = req.str("ecgStatusId");
        String pid = req.str("pid");
        String keyword = req.str("keyword");
        String emergency = req.str("emergency");
        boolean rent = "1".equals(req.str("hasRent"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> rec : recs(req, docId(req))) {
            if ((Records.isEmpty(status) || status.equals(s(rec, "ecgStatus")))
                    && (Records.isEmpty(pid) || pid.equals(s(rec, "pid")))
                    && (Records.isEmpty(keyword) || s(rec, "memberName").contains(keyword)
                    || s(rec, "telNo").contains(keyword))
                    && (Records.isEmpty(emergency) || emergency.equals(s(rec, "emergency")))
                    && (!rent || Records.num(rec, "rent", 0) == 1)) {
                all.add(rec);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : req.page(all)) {
            out.add(recOut(rec));
        }
        return Reply.ok().put("reports", out);
    }

    /** The record asked for (ecgRecId): one of the doctor or of the doctor's department. */
    private static Map<String, Object> visibleRec(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = req.store().find("ecgRecs", "ecgRecId", req.required("ecgRecId", "缺少心电记录ID"));
        if (rec == null || !(s(doc, "docId").equals(s(rec, "docId"))
                || s(doc, "deptId").equals(s(rec, "deptId")))) {
            throw new Fail("心电记录不存在");
        }
        return rec;
    }

    /** queryEcgRec(docId, ecgRecId) -> EcgRecBean {report, hint}: a record of the doctor or of the doctor's department. */
    static Reply queryEcgRec(Request req) {
        Map<String, Object> rec = visibleRec(req);
        Map<String, Object> out = recOut(rec);
        out.put("ecgRecId", Records.num(rec, "ecgRecId", 0));
        String hint = Records.num(rec, "emergency", 0) >= 2 ? "该心电报告为" + emergencyName(Records.num(rec, "emergency", 0)) + "，请及时联系患者" : "";
        return Reply.ok().put("report", out).put("hint", hint);
    }

    /**
     * queryKeepObserveInfo(docId, ecgRecId) -> QueryKeepObserveInfoBean {desc}: a reported record's observation note
     * (HTML): the patient, the report, its emergency and the advice (setting ecgObserveAdvice).
     */
    static Reply queryKeepObserveInfo(Request req) {
        Map<String, Object> rec = visibleRec(req);
        if (Records.num(rec, "ecgStatus", 0) != 2) {
            throw new Fail("该心电记录尚未出具报告");
        }
        Object advice = req.store().setting("ecgObserveAdvice");
        String desc = "<p>患者：" + s(rec, "memberName") + "</p><p>报告：" + s(rec, "reportContent") + "</p><p>紧急程度："
                + emergencyName(Records.num(rec, "emergency", 0)) + "</p>" + (advice == null ? "" : "<p>" + advice + "</p>");
        return Reply.ok().put("desc", desc);
    }

    /** queryDeptDoctors(deptId, docId) -> QueryDeptDoctorsBean {docs}: the department's doctors, whom the lists and statistics filter by. */
    static Reply queryDeptDoctors(Request req) {
        docId(req);
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Map<String, Object> d : req.store().findAll("doctors", "deptId", req.required("deptId", "缺少科室ID"))) {
            docs.add(Records.of("doctorId", s(d, "docId"), "doctorName", s(d, "docName")));
        }
        return Reply.ok().put("docs", docs);
    }

    /** queryEcgPatients(docId, keyword) -> QueryEcgPatientsBean {patients}: the patients of the doctor's ECG records. */
    static Reply queryEcgPatients(Request req) {
        String keyword = req.str("keyword");
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : own(req.store(), "ecgRecs", docId(req))) {
            if ((Records.isEmpty(keyword) || s(rec, "memberName").contains(keyword)
                    || s(rec, "telNo").contains(keyword)) && seen.add(s(rec, "pid"))) {
                out.add(Records.of("pid", s(rec, "pid"), "memberName", s(rec, "memberName"),
                        "sexName", s(rec, "sex"), "ageStr", s(rec, "ageStr"),
                        "telNo", s(rec, "telNo")));
            }
        }
        return Reply.ok().put("patients", out);
    }

    /**
     * queryEcgPatientList(docId, keyword, start, limit) -> QueryEcgPatientListBean {patients}: the patients of the
     * doctor's collected records and leases, each with the latest upload and the latest lease; latest first.
     */
    static Reply queryEcgPatientList(Request req) {
        String docId = docId(req);
        String keyword = req.str("keyword");
        Map<String, Map<String, Object>> byPid = new java.util.LinkedHashMap<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> rec : own(req.store(), "ecgRecs", docId)) {
            if (Records.num(rec, "ecgStatus", 0) != 0) {
                rows.add(rec);
            }
        }
        rows.addAll(own(req.store(), "ecgRents", docId));
        for (Map<String, Object> row : rows) {
            if (!Records.isEmpty(keyword) && !s(row, "memberName").contains(keyword) && !s(row, "telNo").contains(keyword)) {
                continue;
            }
            Map<String, Object> p = byPid.get(s(row, "pid"));
            if (p == null) {
                p = Records.of("pid", s(row, "pid"), "memberName", s(row, "memberName"), "sexName", s(row, "sex"),
                        "ageStr", s(row, "ageStr"), "telNo", s(row, "telNo"), "uploadTime", "", "leaseRecId", "", "leaseDate", "");
                Map<String, Object> patient = req.store().find("patients", "pid", s(row, "pid"));
                p.put("fileId", patient == null ? "" : s(patient, "fileId"));
                byPid.put(s(row, "pid"), p);
            }
            if (row.containsKey("ecgRecId") && s(row, "uploadTime").compareTo(s(p, "uploadTime")) > 0) {
                p.put("uploadTime", s(row, "uploadTime"));
            }
            if (row.containsKey("leaseRecId") && s(row, "leaseDate").compareTo(s(p, "leaseDate")) > 0) {
                p.put("leaseRecId", s(row, "leaseRecId"));
                p.put("leaseDate", s(row, "leaseDate"));
            }
        }
        List<Map<String, Object>> all = new ArrayList<>(byPid.values());
        all.sort((a, b) -> s(b, "uploadTime").compareTo(s(a, "uploadTime")));
        return Reply.ok().put("patients", req.page(all));
    }

    /** queryEcgStatistics(docId, deptId, doctorIds[i], startDate, endDate, mouthDate) -> DataStatisticsBean {statistics}. */
    static Reply queryEcgStatistics(Request req) {
        String docId = docId(req);
        List<Map<String, Object>> recs = recs(req, docId);
        settleRents(req.store());
        int[] byEmergency = new int[4];
        int byDoctor = 0;
        int byPatient = 0;
        for (Map<String, Object> rec : recs) {
            byEmergency[(int) Math.max(0, Math.min(3, Records.num(rec, "emergency", 0)))]++;
            if (Records.num(rec, "rent", 0) == 1) {
                byPatient++;
            } else {
                byDoctor++;
            }
        }
        int total = 0;
        int renting = 0;
        int returned = 0;
        for (Map<String, Object> rent : own(req.store(), "ecgRents", docId)) {
            long status = Records.num(rent, "leaseStatus", 0);
            if (status == 2 || status == 3) {
                total++;
            }
            if (status == 2) {
                renting++;
            } else if (status == 3) {
                returned++;
            }
        }
        Map<String, Object> statistics = Records.of("mineCollectCount", byDoctor, "patientColCount", byPatient,
                "rentTotalCount", total, "rentingCount", renting, "returnCount", returned,
                "unassessCount", byEmergency[0], "commonCount", byEmergency[1], "urgencyCount", byEmergency[2],
                "urgentCount", byEmergency[3]);
        return Reply.ok().put("statistics", statistics);
    }

    /**
     * queryStatisticsEcgRecs(docId, deptId, doctorIds[i], emergency, perRole 2 collected by the doctor / 1 by the patient
     * on a leased recorder / all, monthDate, startDate, endDate, start, limit) -> DataStatsDetailBean {statistics, reports}.
     */
    static Reply queryStatisticsEcgRecs(Request req) {
        String emergency = req.str("emergency");
        String perRole = req.str("perRole");
        List<Map<String, Object>> all = new ArrayList<>();
        int[] byEmergency = new int[4];
        for (Map<String, Object> rec : recs(req, docId(req))) {
            if (("1".equals(perRole) && Records.num(rec, "rent", 0) != 1) || ("2".equals(perRole) && Records.num(rec, "rent", 0) == 1)) {
                continue;
            }
            byEmergency[(int) Math.max(0, Math.min(3, Records.num(rec, "emergency", 0)))]++;
            if (Records.isEmpty(emergency) || emergency.equals(s(rec, "emergency"))) {
                all.add(rec);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : req.page(all)) {
            out.add(recOut(rec));
        }
        Map<String, Object> statistics = Records.of("totalCount", String.valueOf(byEmergency[0] + byEmergency[1] + byEmergency[2] + byEmergency[3]),
                "unassessCount", String.valueOf(byEmergency[0]), "commonCount", String.valueOf(byEmergency[1]),
                "urgencyCount", String.valueOf(byEmergency[2]), "urgentCount", String.valueOf(byEmergency[3]));
        return Reply.ok().put("reports", out).put("statistics", statistics);
    }

    // ---------------------------------------------------------------- paying for one collection

    /**
     * saveSinglePayInfo(docId, ecgInfo.ecgMode, ecgInfo.mid, ecgInfo.pid, ecgInfo.emTelNo, ecgInfo.emerContact) ->
     * SaveSinglePayInfoBean {ecgRecId, saleOrderId, billId, amount}: a collection to pay for, with its unpaid bill.
     */
    static Reply saveSinglePayInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        Map<String, Object> patient = store.find("patients", "mid", req.required("ecgInfo.mid", "请选择就诊人"));
        if (patient == null) {
            throw new Fail("就诊人不存在");
        }
        Object price = store.setting("ecgSinglePrice");
        BigDecimal amount = new BigDecimal(price == null ? "30" : String.valueOf(price));
        String id = store.nextId();
        Map<String, Object> rec = Records.of("ecgRecId", id, "docId", s(doc, "docId"),
                "deptId", s(doc, "deptId"), "mid", s(patient, "mid"), "pid", s(patient, "pid"),
                "memberName", s(patient, "memberName"), "sex", s(patient, "sex"),
                "telNo", s(patient, "telNo"), "ecgMode", req.str("ecgInfo.ecgMode", "0"), "ecgStatus", 0L,
                "emergency", 0L, "emTelNo", req.str("ecgInfo.emTelNo", ""), "emerContact", req.str("ecgInfo.emerContact", ""),
                "saleOrderId", "ORD" + id, "billId", "B" + id, "rent", 0L);
        Map<String, Object> bill = Records.of("billId", "B" + id, "billCode", "B" + id, "saleOrderId", "ORD" + id,
                "docId", s(doc, "docId"), "billDesc", "单次心电采集", "billType", "2", "serviceTypeId", "17",
                "relationId", id, "createTime", Records.now(), "relaName", s(patient, "memberName"),
                "memberName", s(patient, "memberName"), "dueAmount", amount.toPlainString(), "payStatusId", "1");
        List<Map<String, Object>> scripts = new ArrayList<>();
        scripts.add(Records.of("goodName", "单次心电采集", "price", amount.toPlainString(), "quantity", 1L));
        bill.put("billScripts", scripts);
        store.table("ecgRecs").add(rec);
        store.table("bills").add(bill);
        return Reply.ok().put("ecgRecId", id).put("saleOrderId", "ORD" + id).put("billId", "B" + id).put("amount", amount);
    }

    // ---------------------------------------------------------------- collecting

    private static int remaining(Store store, String docId) {
        int count = 0;
        for (Map<String, Object> pkg : own(store, "ecgPkgs", docId)) {
            long status = pkgStatus(pkg);
            if (status == 0 || status == 1) {
                count += Records.num(pkg, "surplusNum", 0);
            }
        }
        return count;
    }

    /** queryECGHint(docId) -> EcgHintBean {desc}. */
    static Reply queryECGHint(Request req) {
        docId(req);
        Object hint = req.store().setting("ecgHint");
        return Reply.ok().put("desc", hint == null ? "" : String.valueOf(hint));
    }

    /** queryTeachVideo(docId) -> TeachVideoBean {url}: the stored teaching video (setting ecgTeachVideo), "" when there is none. */
    static Reply queryTeachVideo(Request req) {
        docId(req);
        Object fileId = req.store().setting("ecgTeachVideo");
        Store.StoredFile f = fileId == null ? null : req.store().file(String.valueOf(fileId));
        return Reply.ok().put("url", f == null ? "" : fileUrl(f.id));
    }

    /**
     * startCollectECG(docId, ecgInfo.ecgMode, ecgInfo.mid, ecgInfo.pid, ecgInfo.emTelNo, ecgInfo.emerContact) ->
     * CollectEcgBean {ecgRecId}: a collection on the doctor's packages, only while collections are left.
     */
    static Reply startCollectECG(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        Map<String, Object> patient = store.find("patients", "mid", req.required("ecgInfo.mid", "请选择就诊人"));
        if (patient == null) {
            throw new Fail("就诊人不存在");
        }
        if (remaining(store, s(doc, "docId")) <= 0) {
            throw new Fail("当前无采集次数");
        }
        String id = store.nextId();
        store.table("ecgRecs").add(Records.of("ecgRecId", id, "docId", s(doc, "docId"), "deptId", s(doc, "deptId"),
                "mid", s(patient, "mid"), "pid", s(patient, "pid"), "memberName", s(patient, "memberName"),
                "sex", s(patient, "sex"), "telNo", s(patient, "telNo"), "ecgMode", req.str("ecgInfo.ecgMode", "0"),
                "ecgStatus", 0L, "emergency", 0L, "emTelNo", req.str("ecgInfo.emTelNo", ""),
                "emerContact", req.str("ecgInfo.emerContact", ""), "rent", 0L));
        return Reply.ok().put("ecgRecId", id);
    }

    /**
     * uploadEcgOk(docId, ecgInfo.ecgId, ecgInfo.ecgRecId, ecgInfo.pacemakerInd, ecgInfo.phycondOther): the
     * collection is uploaded; one not paid for by itself uses a collection of the package expiring first.
     */
    static Reply uploadEcgOk(Request req) {
        String docId = docId(req);
        Store store = req.store();
        Map<String, Object> rec = store.find("ecgRecs", "ecgRecId", req.required("ecgInfo.ecgRecId", "缺少心电记录ID"));
        if (rec == null || !docId.equals(s(rec, "docId"))) {
            throw new Fail("心电记录不存在");
        }
        if (Records.num(rec, "ecgStatus", 0) != 0) {
            throw new Fail("该心电记录已上传");
        }
        if (s(rec, "saleOrderId").isEmpty()) {
            Map<String, Object> use = null;
            for (Map<String, Object> pkg : own(store, "ecgPkgs", docId)) {
                long status = pkgStatus(pkg);
                if ((status == 0 || status == 1) && Records.num(pkg, "surplusNum", 0) > 0
                        && (use == null || s(pkg, "expireDate").compareTo(s(use, "expireDate")) < 0)) {
                    use = pkg;
                }
            }
            if (use == null) {
                throw new Fail("当前无采集次数");
            }
            long left = Records.num(use, "surplusNum", 0) - 1;
            use.put("surplusNum", left);
            use.put("status", left == 0 ? 2L : 1L);
        }
        rec.put("ecgStatus", 1L);
        rec.put("ecgId", req.required("ecgInfo.ecgId", "缺少心电ID"));
        rec.put("pacemakerInd", req.str("ecgInfo.pacemakerInd", ""));
        rec.put("phycondOther", req.str("ecgInfo.phycondOther", ""));
        rec.put("uploadTime", now());
        return Reply.ok();
    }

    // ---------------------------------------------------------------- new leases

    /** queryRentEcgPkgs(docId, start, limit) -> FeeListBean {feeList}: the packages bought with a lease. */
    static Reply queryRentEcgPkgs(Request req) {
        docId(req);
        return Reply.ok().put("feeList", req.page(req.store().findAll("ecgFees", "free", 0L)));
    }

    /** queryFreeEcgPkgs(docId) -> FeeListBean {fee}: the package given to a first-time renter, if any. */
    static Reply queryFreeEcgPkgs(Request req) {
        docId(req);
        List<Map<String, Object>> free = req.store().findAll("ecgFees", "free", 1L);
        return free.isEmpty() ? Reply.ok() : Reply.ok().put("fee", Records.copy(free.get(0)));
    }

    /**
     * saveEcgRentRec(docId, rentRec.{deviceId, buyFeeId, givefeeId, amount, deviceDeposit, leaseDate, leaseLength,
     * leaseLengthUnit, returnDate, mid, pid, memberName, telNo, sexId, birthDate, firstFlag, devicelistName}) ->
     * RentDeviceBean {leaseRecId, orderId, billId}: a lease to pay for, holding one of the doctor's idle recorders.
     */
    static Reply saveEcgRentRec(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        Map<String, Object> device = store.find("ecgDevices", "deviceId", req.required("rentRec.deviceId", "请选择设备序列号"));
        if (device == null || !s(doc, "docId").equals(s(device, "docId")) || Records.num(device, "useStatus", 0) != 0) {
            throw new Fail("该设备不可用");
        }
        Map<String, Object> fee = store.find("ecgFees", "feeId", req.required("rentRec.buyFeeId", "请选择服务"));
        if (fee == null || Records.num(fee, "free", 0) != 0) {
            throw new Fail("服务不存在");
        }
        String telNo = req.required("rentRec.telNo", "请输入租赁人的手机号码");
        String name = req.required("rentRec.memberName", "请输入租赁人姓名");
        BigDecimal deposit = new BigDecimal(s(device, "deviceDeposit").isEmpty() ? "0" : s(device, "deviceDeposit"));
        BigDecimal amount = deposit.add(new BigDecimal(s(fee, "realPrice").isEmpty() ? "0" : s(fee, "realPrice")));
        String id = store.nextId();
        String unit = "2".equals(req.str("rentRec.leaseLengthUnit")) ? "周" : "3".equals(req.str("rentRec.leaseLengthUnit")) ? "月" : "天";
        Map<String, Object> rent = Records.of("leaseRecId", id, "docId", s(doc, "docId"), "deviceId", s(device, "deviceId"),
                "mid", req.str("rentRec.mid", ""), "pid", req.str("rentRec.pid", ""), "memberName", name,
                "sex", "1".equals(req.str("rentRec.sexId")) ? "男" : "2".equals(req.str("rentRec.sexId")) ? "女" : "",
                "sexId", req.str("rentRec.sexId", ""), "birthDate", req.str("rentRec.birthDate", ""), "telNo", telNo,
                "leaseStatus", 1L, "leaseDate", req.str("rentRec.leaseDate", now()),
                "returnDate", req.str("rentRec.returnDate", ""), "leaseLengthStr", req.str("rentRec.leaseLength", "") + unit,
                "amount", amount, "deviceDeposit", deposit, "buyFeeId", s(fee, "feeId"),
                "givefeeId", req.str("rentRec.givefeeId", ""), "firstFlag", (long) req.intParam("rentRec.firstFlag", 0),
                "useFlag", 0L, "orderId", "ORD" + id, "billId", "B" + id);
        Map<String, Object> bill = Records.of("billId", "B" + id, "billCode", "B" + id, "saleOrderId", "ORD" + id,
                "docId", s(doc, "docId"), "billDesc", "心电设备租赁", "billType", "2", "serviceTypeId", "18",
                "relationId", id, "createTime", Records.now(), "relaName", name, "memberName", name,
                "dueAmount", amount.toPlainString(), "payStatusId", "1");
        List<Map<String, Object>> scripts = new ArrayList<>();
        scripts.add(Records.of("goodName", "设备押金", "price", deposit.toPlainString(), "quantity", 1L));
        scripts.add(Records.of("goodName", s(fee, "feeName"), "price", s(fee, "realPrice"), "quantity", 1L));
        bill.put("billScripts", scripts);
        store.table("ecgRents").add(rent);
        store.table("bills").add(bill);
        device.put("useStatus", 1L);
        device.put("leaseRecId", id);
        return Reply.ok().put("leaseRecId", id).put("orderId", "ORD" + id).put("billId", "B" + id);
    }

    // ---------------------------------------------------------------- paid collections waiting

    private static boolean waiting(Store store, Map<String, Object> rec) {
        return Records.num(rec, "ecgStatus", 0) == 0 && !s(rec, "saleOrderId").isEmpty() && store.isOrderPaid(s(rec, "saleOrderId"));
    }

    /** queryWaitCollectEcgRecs(docId, start, limit) -> QueryWaitCollectEcgRecsBean {reports}: paid collections not yet made. */
    static Reply queryWaitCollectEcgRecs(Request req) {
        Store store = req.store();
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> rec : own(store, "ecgRecs", docId(req))) {
            if (waiting(store, rec)) {
                all.add(rec);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : req.page(all)) {
            Map<String, Object> bill = store.find("bills", "billId", s(rec, "billId"));
            Map<String, Object> order = store.find("orders", "orderId", s(rec, "saleOrderId"));
            rec.put("feeName", "单次心电采集");
            rec.put("dueAmount", bill == null ? "0" : s(bill, "dueAmount"));
            rec.put("actAmount", bill == null || s(bill, "actAmount").isEmpty() ? (bill == null ? "0" : s(bill, "dueAmount")) : s(bill, "actAmount"));
            rec.put("payTime", order == null ? "" : s(order, "payTime"));
            rec.put("createDate", bill == null ? "" : s(bill, "createTime"));
            out.add(rec);
        }
        return Reply.ok().put("reports", out);
    }

    /** refundEcgRec(docId, ecgRecId): a paid collection not yet made is refunded. */
    static Reply refundEcgRec(Request req) {
        String docId = docId(req);
        Store store = req.store();
        Map<String, Object> rec = store.find("ecgRecs", "ecgRecId", req.required("ecgRecId", "缺少心电记录ID"));
        if (rec == null || !docId.equals(s(rec, "docId"))) {
            throw new Fail("心电记录不存在");
        }
        if (!waiting(store, rec)) {
            throw new Fail("该采集服务不能退款");
        }
        rec.put("ecgStatus", -1L);
        rec.put("refundTime", now());
        Map<String, Object> bill = store.find("bills", "billId", s(rec, "billId"));
        if (bill != null) {
            bill.put("payStatusId", "4");
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- the ECG library's server

    /** A stored file's address here, over plain HTTP as the ECG library and the video player fetch it. */
    private static String fileUrl(String fileId) {
        return "http://" + StubServer.HOST + ":" + StubServer.HTTP_PORT + "/http/doc/downloadFile.action?fileId=" + fileId;
    }

    /** A form field holding a JSON object (the upload's measure_para, device_para), or null when not sent. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> jsonField(Request req, String name) {
        String v = req.str(name);
        return v == null ? null : (Map<String, Object>) Json.read(new java.io.StringReader(v));
    }

    /**
     * /api/sdk/1_4_0 (multipart: app_id, app_secret, method, ...) -> {code 0, data} or {code 1, msg}. method
     * sdk.ecg_data (ecg_id or app_ecg_id) -> data {ecg_id, app_ecg_id, ecg_data (the address of the data file
     * here), diagnosis, request_time, verify_time, pacemaker_ind, phys_sign, ecg_status, ecg_report, user,
     * device {.., location}, measure_para}.
     */
    static Reply sdkApi(Request req) {
        if (Records.isEmpty(req.str("app_id")) || Records.isEmpty(req.str("app_secret"))) {
            return Reply.fail("app_id或app_secret为空").put("code", 1).put("msg", "app_id或app_secret为空");
        }
        if ("sdk.upload".equals(req.str("method"))) {
            return sdkUpload(req);
        }
        if (!"sdk.ecg_data".equals(req.str("method"))) {
            return Reply.fail("不支持的方法").put("code", 1).put("msg", "不支持的方法");
        }
        String ecgId = req.str("ecg_id");
        String appEcgId = req.str("app_ecg_id");
        Map<String, Object> d = !Records.isEmpty(ecgId) ? req.store().find("ecgDatas", "ecgId", ecgId)
                : !Records.isEmpty(appEcgId) ? req.store().find("ecgDatas", "appEcgId", appEcgId) : null;
        if (d == null || req.store().file(s(d, "fileId")) == null) {
            return Reply.fail("心电数据不存在").put("code", 1).put("msg", "心电数据不存在");
        }
        Map<String, Object> data = Records.of("ecg_id", s(d, "ecgId"), "app_ecg_id", s(d, "appEcgId"),
                "ecg_data", fileUrl(s(d, "fileId")),
                "diagnosis", s(d, "diagnosis"), "request_time", s(d, "requestTime"), "verify_time", s(d, "verifyTime"),
                "pacemaker_ind", Records.num(d, "pacemakerInd", -1), "phys_sign", s(d, "physSign"),
                "ecg_status", s(d, "ecgStatus"), "ecg_report", s(d, "diagnosis"));
        data.put("user", Records.of("name", s(d, "name"), "sex", Records.num(d, "sex", 0), "birthday", s(d, "birthday"),
                "age", "", "phone_number", s(d, "phoneNumber")));
        data.put("device", Records.of("device_mac", s(d, "deviceMac"), "device_version", s(d, "deviceVersion"),
                "terminal_os", "", "terminal_brand", "", "terminal_mode", "",
                "location", Records.of("latitude", "", "longitude", "")));
        data.put("measure_para", Records.of("AvgHeartRate", s(d, "avgHeartRate")));
        return Reply.ok().put("code", 0).put("data", data);
    }

    /**
     * sdk.upload (ecg_card_no, ecg_card_key, user_name, sex, birthday, phone_number, app_user_id, pacemaker_ind,
     * measure_para, device_para, phys_sign, app_ecg_id, file part "ecg") -> data {ecg_id, member_id, ...}: the file
     * is stored and becomes an ecgDatas record, which sdk.ecg_data answers later.
     */
    static Reply sdkUpload(Request req) {
        if (Records.isEmpty(req.str("ecg_card_no")) || Records.isEmpty(req.str("ecg_card_key"))) {
            return Reply.fail("心电卡号或密钥为空").put("code", 1).put("msg", "心电卡号或密钥为空");
        }
        Request.Upload ecg = req.file("ecg");
        if (ecg == null || ecg.bytes.length == 0) {
            return Reply.fail("未收到心电数据").put("code", 1).put("msg", "未收到心电数据");
        }
        if (Records.isEmpty(req.str("user_name"))) {
            return Reply.fail("姓名为空").put("code", 1).put("msg", "姓名为空");
        }
        Store store = req.store();
        Store.StoredFile f = store.saveFile(ecg.fileName, "application/octet-stream", ecg.bytes);
        String ecgId = "E" + store.nextId();
        Map<String, Object> device = jsonField(req, "device_para");
        store.table("ecgDatas").add(Records.of("ecgId", ecgId, "appEcgId", req.str("app_ecg_id", ""), "fileId", f.id,
                "name", req.str("user_name"), "sex", (long) req.intParam("sex", 0), "birthday", req.str("birthday", ""),
                "phoneNumber", req.str("phone_number", ""), "appUserId", req.str("app_user_id", ""),
                "pacemakerInd", (long) req.intParam("pacemaker_ind", -1), "physSign", req.str("phys_sign", ""),
                "measurePara", req.str("measure_para", ""), "devicePara", req.str("device_para", ""),
                "deviceMac", s(device, "device_mac"), "deviceVersion", s(device, "device_version"),
                "avgHeartRate", s(jsonField(req, "measure_para"), "AvgHeartRate"), "requestTime", now(), "ecgStatus", "1"));
        return Reply.ok().put("code", 0).put("data", Records.of("ecg_id", ecgId, "member_id", req.str("app_user_id", ""),
                "diag_total_num", "", "diag_used_num", "", "start_date", "", "stop_date", "",
                "verify_total_num", "", "verify_used_num", ""));
    }
}
