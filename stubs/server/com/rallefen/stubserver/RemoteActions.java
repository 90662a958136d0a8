/*
 * Stand-in for the app's backend, the services a doctor gives away from the desk: home-care and
 * peer-referral service orders (医护上门 / 同道转诊, modules "doc"/"mem"/"csc"), remote
 * B-ultrasound (远程B超) and remote ward rounds (远程查房).
 *
 * Data (seed-remote.json):
 * - table "tdAppoints" {appointRecId, docId (the doctor sent), mid, pid, memberName, sex, age,
 *   ageUnit, telNo, serviceitemId, serviceitemName, appointNo, appointTime, planTime, appointStatus
 *   (3 服务中, 4 待评价, 5 已完成, 8 已取消), requDesc, customComments, ifMaterial, ifDrugs, addrHb,
 *   addrX, addrY, hnNames, fzFiles: [{rereqType, rereqName, fileId}], goods: [{feeName, spec,
 *   quanlity, unit}], zdList: [charge orders {saleOrderId, orderNo, payStatusId 1 unpaid / 2 paid
 *   / 3 cancelled, orderAmount, remarks, orderScripts: [{orderScriptId, feeId, goodName, spec,
 *   price, quanlity, amount}]}], evidences: [{rereqType 1 service sheet / 2 finished photo,
 *   fileId}]}; table "tdFees" (the charge items that can be added: {feeId, feeName, spec, unit,
 *   unitId, price, orgId}). Charge orders are paid only through StubServer.markOrderPaid.
 * - table "remoteRecs" (B-ultrasound: {bultRecId (= remoteRecId), docId (the applying doctor),
 *   dlDocId/dlDocName (the imaging expert), mid, pid, memberName, sex, ageStr, fileId, curDiag,
 *   examsiteName, hopeTime, applyTime, conTime, bultStatusId (2 待付款, 3 待检查, 4 已完成, 5
 *   已取消), amount, orderId, billId, meetingNo, meetingPw, repContent, exports: [{doctorId,
 *   doctorName, titleName, deptName, price, payStatusId}], deleteFlag}).
 * - table "roomRecs" (ward rounds: {wrRecId (= roomRecId), docId (the applying doctor),
 *   dlDocId/dlDocName (the expert), mid, pid, memberName, sex, ageStr, fileId, curDiag, hopeTime,
 *   applyTime, conTime, wrStatusId (2 待付款, 3 待查房, 4 已完成, 5 已取消), amount, orderId,
 *   billId, meetingNo, meetingPw, checkNum, docs: [{doctorId, doctorName, titleName, deptName,
 *   price, payStatusId}], wrExperts: [{guidId, guidContent, checkNum, createDate, repTime}],
 *   deleteFlag}).
 * roleFlag in answers: 1 when the doctor asking is the record's expert, 2 for the applicant. A
 * record waiting for payment (2) goes on to 3 once its order is paid (StubServer.markOrderPaid).
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class RemoteActions {

    private RemoteActions() {
    }

    static void register(ActionRegistry r) {
        // home care / referral
        r.json("doc", "queryDocTdAppoints", RemoteActions::queryDocTdAppoints);
        r.json("mem", "queryMemTdAppoint", RemoteActions::queryMemTdAppoint);
        r.json("doc", "checkWcTdAppoint", RemoteActions::checkWcTdAppoint);
        r.json("doc", "wcTdAppoint", RemoteActions::wcTdAppoint);
        r.json("doc", "queryTdFees", RemoteActions::queryTdFees);
        r.json("doc", "saveTdAddFees", RemoteActions::saveTdAddFees);
        r.json("doc", "queryTdEvidences", RemoteActions::queryTdEvidences);
        r.json("doc", "saveTdEvidences", RemoteActions::saveTdEvidences);
        r.json("mem", "querySiDetail", RemoteActions::querySiDetail);
        r.json("csc", "updateConsoleOrder", RemoteActions::updateConsoleOrder);
        // B-ultrasound
        r.json("mem", "queryRemoteBUltras", RemoteActions::queryRemoteBUltras);
        r.json("mem", "queryRemoteBUltra", RemoteActions::queryRemoteBUltra);
        r.json("doc", "updateBUltraExpert", RemoteActions::updateBUltraExpert);
        r.json("doc", "finishBUltra", RemoteActions::finishBUltra);
        // ward rounds
        r.json("mem", "queryWardRounds", RemoteActions::queryWardRounds);
        r.json("mem", "queryWardRound", RemoteActions::queryWardRound);
        r.json("doc", "startWardRound", RemoteActions::startWardRound);
        r.json("doc", "queryWRExperts", RemoteActions::queryWRExperts);
        r.json("doc", "saveWRExpert", RemoteActions::saveWRExpert);
        r.json("doc", "finishWardRound", RemoteActions::finishWardRound);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof ArrayList)) {
            v = v instanceof List ? new ArrayList<>((List<Object>) v) : new ArrayList<Map<String, Object>>();
            row.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    // ================================================================ home care / referral

    static String appointStatusName(long status) {
        switch ((int) status) {
            case 3:
                return "服务中";
            case 4:
                return "待评价";
            case 5:
                return "已完成";
            case 8:
                return "已取消";
            default:
                return "";
        }
    }

    /** The doctor's service order, or a failure answer. */
    private static Map<String, Object> appoint(Request req, Map<String, Object> doc) {
        Store store = req.store();
        Map<String, Object> a = store.find("tdAppoints", "appointRecId", req.required("appointRecId", "缺少服务记录"));
        if (a == null) {
            throw new Fail("服务记录不存在");
        }
        for (Map<String, Object> order : list(a, "zdList")) {
            if (Records.num(order, "payStatusId", 0) == 1 && store.isOrderPaid(Records.str(order, "saleOrderId"))) {
                order.put("payStatusId", 2L);
            }
        }
        if (doc != null && !Records.str(doc, "docId").equals(Records.str(a, "docId"))) {
            throw new Fail("您已不再负责此次服务");
        }
        return a;
    }

    private static String payStatusName(long status) {
        return status == 2 ? "已支付" : status == 3 ? "已取消" : "待支付";
    }

    /**
     * queryDocTdAppoints(docId[, appointStatus], start, limit) -> HealthCareBean {appoints}: the
     * doctor's service orders, newest first.
     */
    static Reply queryDocTdAppoints(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String status = req.str("appointStatus");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : req.store().findAll("tdAppoints", "docId", Records.str(doc, "docId"))) {
            if (!Records.isEmpty(status) && !status.equals(Records.str(a, "appointStatus"))) {
                continue;
            }
            Map<String, Object> row = Records.pick(a, "appointRecId", "serviceitemId", "serviceitemName", "appointTime",
                    "appointStatus", "planTime", "hnNames");
            row.put("appointStatusName", appointStatusName(Records.num(a, "appointStatus", 0)));
            out.add(row);
        }
        Collections.reverse(out);
        return Reply.ok().put("appoints", req.page(out));
    }

    /**
     * mem/queryMemTdAppoint(id (the doctor), appointRecId) -> HealthCareDetailBean {appointRec}:
     * isArrDoc 0 once the order went to another doctor.
     */
    static Reply queryMemTdAppoint(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> a = appoint(req, null);
        Map<String, Object> out = Records.pick(a, "mid", "appointRecId", "appointStatus", "serviceitemId",
                "serviceitemName", "appointNo", "appointTime", "pid", "sex", "age", "ageUnit", "memberName", "telNo",
                "requDesc", "ifMaterial", "ifDrugs", "addrHb", "addrX", "addrY", "hnNames", "customComments", "fzFiles");
        out.put("appointStatusName", appointStatusName(Records.num(a, "appointStatus", 0)));
        out.put("isArrDoc", Records.str(doc, "docId").equals(Records.str(a, "docId")) ? 1 : 0);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : list(a, "zdList")) {
            Map<String, Object> o = Records.copy(order);
            o.put("payStatusName", payStatusName(Records.num(order, "payStatusId", 1)));
            orders.add(o);
        }
        out.put("zdList", orders);
        int uploaded = list(a, "evidences").size();
        out.put("yswfRate", uploaded);
        out.put("wswfRate", Math.max(0, 2 - uploaded));
        return Reply.ok().put("appointRec", out);
    }

    private static boolean hasEvidence(Map<String, Object> a, String type) {
        for (Map<String, Object> e : list(a, "evidences")) {
            if (type.equals(Records.str(e, "rereqType")) && !Records.isEmpty(Records.str(e, "fileId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * checkWcTdAppoint(docId, appointRecId) -> HealthCareCheckWcBean {errStatus 1 may finish, 2
     * unpaid charge items, 3 e-evidence missing (offer to upload), 4 not in service, errTxt}.
     */
    static Reply checkWcTdAppoint(Request req) {
        Map<String, Object> a = appoint(req, req.requireDoctor());
        if (Records.num(a, "appointStatus", 0) != 3) {
            return Reply.ok().put("errStatus", 4).put("errTxt", "服务" + appointStatusName(
                    Records.num(a, "appointStatus", 0)) + "，不能完成");
        }
        for (Map<String, Object> order : list(a, "zdList")) {
            if (Records.num(order, "payStatusId", 1) == 1) {
                return Reply.ok().put("errStatus", 2).put("errTxt", "患者尚有未支付的费用，请待患者支付后再完成服务");
            }
        }
        if (!hasEvidence(a, "1") || !hasEvidence(a, "2")) {
            return Reply.ok().put("errStatus", 3).put("errTxt", "请先上传患者签字的服务单及完成情况照片");
        }
        return Reply.ok().put("errStatus", 1).put("errTxt", "");
    }

    /** wcTdAppoint(docId, appointRecId): finishes the service (the same checks as checkWcTdAppoint). */
    static Reply wcTdAppoint(Request req) {
        Reply check = checkWcTdAppoint(req);
        if (Records.num(check.json, "errStatus", 0) != 1) {
            throw new Fail(Records.str(check.json, "errTxt"));
        }
        Map<String, Object> a = appoint(req, req.requireDoctor());
        a.put("appointStatus", 4L);
        a.put("finishTime", Records.now());
        return Reply.ok();
    }

    /** queryTdFees(docId[, feeName]) -> ServiceItemBean {fees}: the charge items of the doctor's hospital. */
    static Reply queryTdFees(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String name = req.str("feeName");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : req.store().table("tdFees")) {
            String org = Records.str(f, "orgId");
            if ((!Records.isEmpty(org) && !org.equals(Records.str(doc, "orgId")))
                    || (!Records.isEmpty(name) && !String.valueOf(f.get("feeName")).contains(name))) {
                continue;
            }
            Map<String, Object> row = Records.pick(f, "feeId", "feeName", "spec", "unit", "unitId");
            row.put("realPrice", MeActions.money(Records.str(f, "price")));
            out.add(row);
        }
        return Reply.ok().put("fees", out);
    }

    /**
     * saveTdAddFees(docId, appointRecId, fees[i].{feeId, feeName, spec, unitId, realPrice,
     * quanlity}): adds the charge items as one unpaid order for the patient to pay.
     */
    static Reply saveTdAddFees(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> a = appoint(req, doc);
        if (Records.num(a, "appointStatus", 0) != 3) {
            throw new Fail("服务" + appointStatusName(Records.num(a, "appointStatus", 0)) + "，不能增加项目");
        }
        List<Map<String, Object>> fees = req.list("fees");
        if (fees.isEmpty()) {
            throw new Fail("请选择服务项目");
        }
        List<Map<String, Object>> scripts = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> f : fees) {
            Map<String, Object> fee = store.find("tdFees", "feeId", Records.str(f, "feeId"));
            String org = Records.str(fee, "orgId");
            if (fee == null || (!Records.isEmpty(org) && !org.equals(Records.str(doc, "orgId")))) {
                throw new Fail("服务项目不存在");
            }
            long quantity = Records.num(f, "quanlity", 0);
            if (quantity <= 0) {
                throw new Fail("请填写" + Records.str(fee, "feeName") + "的数量");
            }
            BigDecimal price = MeActions.money(Records.str(fee, "price"));
            BigDecimal amount = price.multiply(BigDecimal.valueOf(quantity));
            total = total.add(amount);
            scripts.add(Records.of("orderScriptId", store.nextId(), "feeId", Records.str(fee, "feeId"),
                    "goodName", Records.str(fee, "feeName"), "spec", Records.str(fee, "spec"), "price", price,
                    "quanlity", String.valueOf(quantity), "amount", amount));
        }
        String orderId = "SO" + store.nextId();
        list(a, "zdList").add(Records.of("saleOrderId", orderId, "orderNo", "NO" + orderId.substring(2),
                "payStatusId", 1L, "orderAmount", total, "remarks", "上门服务增加项目", "createTime", Records.now(),
                "orderScripts", scripts));
        return Reply.ok();
    }

    /** queryTdEvidences(docId, appointRecId) -> UploadDataBean {evidences: [{rereqType, rereqTypeNa, fileId}]}. */
    static Reply queryTdEvidences(Request req) {
        Map<String, Object> a = appoint(req, req.requireDoctor());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : list(a, "evidences")) {
            Map<String, Object> row = Records.pick(e, "rereqType", "fileId");
            row.put("rereqTypeNa", "1".equals(Records.str(e, "rereqType")) ? "服务单照片" : "完成情况照片");
            out.add(row);
        }
        return Reply.ok().put("evidences", out);
    }

    /**
     * saveTdEvidences(docId, appointRecId, files fwd (the signed service sheet), fwwc (the finished
     * service)): stores the photos sent, replacing earlier ones of the same kind.
     */
    static Reply saveTdEvidences(Request req) {
        Store store = req.store();
        Map<String, Object> a = appoint(req, req.requireDoctor());
        long status = Records.num(a, "appointStatus", 0);
        if (status != 3 && status != 4) {
            throw new Fail("服务" + appointStatusName(status) + "，不能上传资料");
        }
        Request.Upload sheet = req.file("fwd");
        Request.Upload done = req.file("fwwc");
        if (sheet == null && done == null) {
            throw new Fail("请上传服务单照片");
        }
        if (sheet == null && !hasEvidence(a, "1")) {
            throw new Fail("请上传服务单照片");
        }
        String[] types = {"1", "2"};
        Request.Upload[] files = {sheet, done};
        for (int i = 0; i < 2; i++) {
            if (files[i] == null) {
                continue;
            }
            Store.StoredFile f = store.saveFile(files[i].fileName, files[i].contentType, files[i].bytes);
            List<Map<String, Object>> evidences = list(a, "evidences");
            for (int j = evidences.size() - 1; j >= 0; j--) {
                if (types[i].equals(Records.str(evidences.get(j), "rereqType"))) {
                    evidences.remove(j);
                }
            }
            evidences.add(Records.of("rereqType", types[i], "fileId", f.id, "uploadTime", Records.now()));
        }
        return Reply.ok();
    }

    /** mem/querySiDetail(mid, serviceitemId, isDrug, appointRecId) -> DrugDetailBean {goods}: the drugs and materials asked for. */
    static Reply querySiDetail(Request req) {
        Map<String, Object> a = req.store().find("tdAppoints", "appointRecId", req.required("appointRecId", "缺少服务记录"));
        if (a == null || (req.has("serviceitemId") && !req.str("serviceitemId").equals(Records.str(a, "serviceitemId")))) {
            throw new Fail("服务记录不存在");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : list(a, "goods")) {
            out.add(Records.pick(g, "feeName", "spec", "quanlity", "unit"));
        }
        return Reply.ok().put("goods", out);
    }

    /** csc/updateConsoleOrder(customerId (the doctor), appointRecId, saleOrderId, serviceTypeId): cancels an unpaid charge order. */
    static Reply updateConsoleOrder(Request req) {
        Map<String, Object> doc = req.store().doctor(req.str("customerId"));
        if (doc == null) {
            throw new Fail("医生不存在");
        }
        Map<String, Object> a = appoint(req, doc);
        String orderId = req.required("saleOrderId", "缺少订单号");
        for (Map<String, Object> order : list(a, "zdList")) {
            if (orderId.equals(Records.str(order, "saleOrderId"))) {
                if (Records.num(order, "payStatusId", 1) != 1) {
                    throw new Fail("订单已" + payStatusName(Records.num(order, "payStatusId", 1)) + "，不能取消");
                }
                order.put("payStatusId", 3L);
                order.put("cancelTime", Records.now());
                return Reply.ok();
            }
        }
        throw new Fail("订单不存在");
    }

    // ================================================================ B-ultrasound and ward rounds

    static String remoteStatusName(long status, boolean ward) {
        switch ((int) status) {
            case 2:
                return "待付款";
            case 3:
                return ward ? "待查房" : "待检查";
            case 4:
                return "已完成";
            case 5:
                return "已取消";
            default:
                return "";
        }
    }

    /** Moves a record waiting for payment on once its order is paid. */
    private static void settle(Store store, Map<String, Object> rec, String statusKey, String doctorsKey) {
        if (Records.num(rec, statusKey, 0) == 2 && store.isOrderPaid(Records.str(rec, "orderId"))) {
            rec.put(statusKey, 3L);
            for (Map<String, Object> d : list(rec, doctorsKey)) {
                d.put("payStatusId", 2L);
            }
        }
    }

    private static int roleFlag(Map<String, Object> rec, String docId) {
        return docId.equals(Records.str(rec, "dlDocId")) ? 1 : 2;
    }

    private static boolean involved(Map<String, Object> rec, String docId) {
        return Records.num(rec, "deleteFlag", 0) != 1
                && (docId.equals(Records.str(rec, "docId")) || docId.equals(Records.str(rec, "dlDocId")));
    }

    private static Map<String, Object> remoteOut(Map<String, Object> rec, String docId, boolean ward) {
        Map<String, Object> out = Records.pick(rec, "ageStr", "applyTime", "billId", "conTime", "curDiag", "dlDocId",
                "dlDocName", "fileId", "meetingNo", "meetingPw", "memberName", "mid", "orderId", "pid", "sex", "hopeTime");
        out.put("amount", MeActions.money(Records.str(rec, "amount")));
        out.put("roleFlag", roleFlag(rec, docId));
        if (ward) {
            out.putAll(Records.pick(rec, "wrRecId", "wrStatusId", "checkNum"));
            out.put("wrStatusName", remoteStatusName(Records.num(rec, "wrStatusId", 0), true));
            out.put("docs", list(rec, "docs"));
        } else {
            out.putAll(Records.pick(rec, "bultRecId", "bultStatusId", "examsiteName", "repContent"));
            out.put("bultStatusName", remoteStatusName(Records.num(rec, "bultStatusId", 0), false));
            out.put("exports", list(rec, "exports"));
        }
        return out;
    }

    private static List<Map<String, Object>> remoteList(Request req, String table, boolean ward) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        String statusKey = ward ? "wrStatusId" : "bultStatusId";
        String status = req.str("status");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : req.store().table(table)) {
            if (!involved(rec, docId)) {
                continue;
            }
            settle(req.store(), rec, statusKey, ward ? "docs" : "exports");
            if (!Records.isEmpty(status) && !status.equals(Records.str(rec, statusKey))) {
                continue;
            }
            out.add(remoteOut(rec, docId, ward));
        }
        Collections.reverse(out);
        return req.page(out);
    }

    private static Map<String, Object> remoteRec(Request req, String table, String idKey, String docId) {
        Map<String, Object> rec = req.store().find(table, idKey, req.required(idKey, "缺少记录ID"));
        if (rec == null || !involved(rec, docId)) {
            throw new Fail("记录不存在");
        }
        boolean ward = "roomRecs".equals(table);
        settle(req.store(), rec, ward ? "wrStatusId" : "bultStatusId", ward ? "docs" : "exports");
        return rec;
    }

    /** mem/queryRemoteBUltras(id, start, limit[, status]) -> BultrasListBean {bultras}. */
    static Reply queryRemoteBUltras(Request req) {
        return Reply.ok().put("bultras", remoteList(req, "remoteRecs", false));
    }

    /** mem/queryRemoteBUltra(id, bultRecId) -> BultrasListBean {bultra}. */
    static Reply queryRemoteBUltra(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        return Reply.ok().put("bultra", remoteOut(remoteRec(req, "remoteRecs", "bultRecId", docId), docId, false));
    }

    /** updateBUltraExpert(docId, bultRecId, repContent): the imaging expert writes the report while the check is on. */
    static Reply updateBUltraExpert(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> rec = remoteRec(req, "remoteRecs", "bultRecId", docId);
        if (roleFlag(rec, docId) != 1) {
            throw new Fail("只有影像专家可以填写报告");
        }
        if (Records.num(rec, "bultStatusId", 0) != 3) {
            throw new Fail("远程B超" + remoteStatusName(Records.num(rec, "bultStatusId", 0), false) + "，不能填写报告");
        }
        String content = req.required("repContent", "请输入报告内容");
        if (content.length() > 240) {
            throw new Fail("报告内容不能超过240字");
        }
        rec.put("repContent", content);
        rec.put("repTime", Records.now());
        return Reply.ok();
    }

    /** finishBUltra(docId, bultRecId) -> WardRoundsBean: the applicant confirms the check done, once the report is written. */
    static Reply finishBUltra(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> rec = remoteRec(req, "remoteRecs", "bultRecId", docId);
        if (roleFlag(rec, docId) == 1) {
            throw new Fail("只有申请医生可以确认完成");
        }
        if (Records.num(rec, "bultStatusId", 0) != 3) {
            throw new Fail("远程B超" + remoteStatusName(Records.num(rec, "bultStatusId", 0), false) + "，不能完成");
        }
        if (Records.isEmpty(Records.str(rec, "repContent"))) {
            throw new Fail("专家尚未填写报告，不能完成");
        }
        rec.put("bultStatusId", 4L);
        rec.put("finishTime", Records.now());
        return Reply.ok();
    }

    /** mem/queryWardRounds(id, start, limit[, status]) -> WardRoundsBean {wardRounds}. */
    static Reply queryWardRounds(Request req) {
        return Reply.ok().put("wardRounds", remoteList(req, "roomRecs", true));
    }

    /** mem/queryWardRound(id, wrRecId) -> WardRoundsBean {wardRound}. */
    static Reply queryWardRound(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        return Reply.ok().put("wardRound", remoteOut(remoteRec(req, "roomRecs", "wrRecId", docId), docId, true));
    }

    /**
     * startWardRound(docId, wrRecId) -> StartWardRoundBean {meetingNo, meetingPw, checkNum}: the
     * applicant starts the next round (a new expert opinion to be written for it).
     */
    static Reply startWardRound(Request req) {
        Store store = req.store();
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> rec = remoteRec(req, "roomRecs", "wrRecId", docId);
        if (roleFlag(rec, docId) == 1) {
            throw new Fail("只有申请医生可以开始查房");
        }
        if (Records.num(rec, "wrStatusId", 0) != 3) {
            throw new Fail("远程查房" + remoteStatusName(Records.num(rec, "wrStatusId", 0), true) + "，不能开始查房");
        }
        long checkNum = Records.num(rec, "checkNum", 0) + 1;
        rec.put("checkNum", checkNum);
        rec.put("conTime", Records.now());
        if (Records.isEmpty(Records.str(rec, "meetingNo"))) {
            rec.put("meetingNo", "77" + Records.str(rec, "wrRecId"));
            rec.put("meetingPw", String.format("%06d", Records.num(rec, "wrRecId", 0) % 1000000));
        }
        list(rec, "wrExperts").add(Records.of("guidId", store.nextId(), "guidContent", "", "checkNum", checkNum,
                "createDate", Records.now()));
        return Reply.ok().put("meetingNo", Records.str(rec, "meetingNo")).put("meetingPw", Records.str(rec, "meetingPw"))
                .put("checkNum", String.valueOf(checkNum));
    }

    /** queryWRExperts(id, wrRecId) -> WrExpertsBean {wrExperts}: one opinion per round, the latest first. */
    static Reply queryWRExperts(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> rec = remoteRec(req, "roomRecs", "wrRecId", docId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : list(rec, "wrExperts")) {
            out.add(Records.pick(g, "guidId", "guidContent", "repTime", "checkNum", "createDate"));
        }
        Collections.reverse(out);
        return Reply.ok().put("wrExperts", out);
    }

    /** saveWRExpert(docId, guidId, guidContent): the expert writes the opinion of the latest round while rounds go on. */
    static Reply saveWRExpert(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        String guidId = req.required("guidId", "缺少查房记录");
        for (Map<String, Object> rec : req.store().table("roomRecs")) {
            List<Map<String, Object>> guids = list(rec, "wrExperts");
            for (int i = 0; i < guids.size(); i++) {
                Map<String, Object> g = guids.get(i);
                if (!guidId.equals(Records.str(g, "guidId"))) {
                    continue;
                }
                if (!involved(rec, docId) || roleFlag(rec, docId) != 1) {
                    throw new Fail("只有查房专家可以填写指导意见");
                }
                if (Records.num(rec, "wrStatusId", 0) != 3 || i != guids.size() - 1) {
                    throw new Fail("该次查房已结束，不能修改指导意见");
                }
                String content = req.required("guidContent", "请输入指导意见");
                if (content.length() > 240) {
                    throw new Fail("指导意见不能超过240字");
                }
                g.put("guidContent", content);
                g.put("repTime", Records.now());
                return Reply.ok();
            }
        }
        throw new Fail("查房记录不存在");
    }

    /** finishWardRound(docId, wrRecId): the applicant ends the rounds once at least one was held. */
    static Reply finishWardRound(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> rec = remoteRec(req, "roomRecs", "wrRecId", docId);
        if (roleFlag(rec, docId) == 1) {
            throw new Fail("只有申请医生可以结束查房");
        }
        if (Records.num(rec, "wrStatusId", 0) != 3) {
            throw new Fail("远程查房" + remoteStatusName(Records.num(rec, "wrStatusId", 0), true) + "，不能结束");
        }
        if (Records.num(rec, "checkNum", 0) == 0) {
            throw new Fail("尚未开始查房");
        }
        rec.put("wrStatusId", 4L);
        rec.put("finishTime", Records.now());
        return Reply.ok();
    }
}
