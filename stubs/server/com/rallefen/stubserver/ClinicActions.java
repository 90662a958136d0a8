/*
 * Stand-in for the app's backend, module "clinic": the online outpatient clinic. A local doctor
 * (the applying doctor, applyDocId) books patients with remote experts (regDocId); the clinic's
 * lists (today's waits, booked patients, registration records), calling a patient in, passing,
 * entering the visit, signing in with the visit code, applying to pay, cancelling, the detail, the
 * expert's guidance and the evaluation, the reminders of a registration to pay, to upload to or to
 * evaluate; finding experts; the case materials of a visit (upload, list, delete, ECG, DICOM) and
 * those of a chat consultation; and the older remote clinic (room duties, registering a patient).
 *
 * editRegRec, passVisit and queryOutPatRepRecs are shared with the expert room: a registration the
 * asking doctor receives as the expert (docId) is answered by ExpertActions.
 *
 * Data (seed-clinic.json, besides seed.json's): table "regRecs" (shared with PayActions and
 * ChatActions: regRecId, docId, regRecNo, roomName, saleOrderId, isReturn, waitFlag, waitTime,
 * regStatusId 1 booked / 2 waiting / 3 done / 4 cancelled, receiveDocId) with the fields the app's
 * record beans read: applyDocId, applyDocName, applyOrgId, applyOrgName, hosType, regDocId,
 * regDocName, titleName, regOrgName, docFileId, roomId, mid, pid, memberName, sex, sexId, ageStr,
 * memFileId, telNo, regDate, visitTime, visitStatus (0 to pay, 1 waiting, 2 in the visit, 3 done,
 * 5 cancelled, 6 to sign in; 7 the app shows without actions, none set here; passing moves a
 * patient to the end of the queue by sortNo), visitCode (what signing in checks), callFlag (1 = the
 * expert called the patient), fee, descText, historyPre, historyPast, demand, evaStatus, isAllowReg,
 * endTime, cancleRegTime, firRegRecId, returnRegRecId, sortNo; a seed row may give visitDay (days
 * from today) instead of regDate/visitTime. Table "experts" {doctorId, doctorName, fileId, sex,
 * titleId, titleName, orgId, orgName, busdeptId, deptName, goodAt, docProfile, meetingNo,
 * meetingPw}; "clinicRooms" {roomId, roomName, orgId, deptTypeId, roomFileId}; "roomDuties"
 * {ondutyId, roomId, doctorId, ondutyStatus 1 on duty / 2 stopped, hasOver, feeId, fee};
 * "outpatReports" {repId, regRecId, realId (the diagnosis, prescription or guidance id), repType 1
 * diagnosis / 2 prescription / 3 guidance, repTime, diagDesc, expertSuggesst, prescr {prescrStatus
 * 0 valid / 1 void, prestypeId 1 western / 2 herbal, dragList}; a prescription's page is built from
 * its "prescrs" row, as ExpertActions keeps them}; "evaluations" (saved evaluations,
 * regRecId = a rehab record's guidRecId when serviceTypeId is 20; rehab records are RecoverActions'
 * "recoRegists", read here); "zxConsultions" (patients' consultations a chat card asks materials for:
 * {desconMainId, docId, memberName, famRela, descText, conTime, advices [{conTime, doctorName,
 * medcAdvice, descText, historyPre, historyPast, demand}]}, their materials serviceTypeId 1);
 * "materials" {materialId, recId, serviceTypeId, fileId, fileType 1 image / 4 video, isBr 1 = uploaded by a doctor, fileLength,
 * materialTypeId, materialTypeName, materialTypeIdx, materialTypeNamex, materialDate, uploadTime,
 * uploaderId}; "materialTypes" {materialTypeId, materialTypeName, parentId}; "ecgMaterials"
 * {materialId, recId, serviceTypeId, fileId, uploadTime}; "medVideos" {recId, patientId, studyUid,
 * modality, studyDesc, studyDate, studyTime, seriesCount}; "regVouchers" (registration vouchers:
 * {couponNo, couponCollectId, amount, useEndTime, useFlag 0 unused / 1 used, regRecId}); bills as
 * PayActions keeps them.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ClinicActions {

    private ClinicActions() {
    }

    static void register(ActionRegistry r) {
        // online clinic (jobs 17, 18)
        add(r, "doc", "queryHosWaits", ClinicActions::queryHosWaits);
        add(r, "doc", "queryBookPatients", ClinicActions::queryBookPatients);
        add(r, "doc", "queryCallingRegInfo", ClinicActions::queryCallingRegInfo);
        add(r, "doc", "editRegRec", ClinicActions::editRegRec);
        add(r, "doc", "enterClinic", ClinicActions::enterClinic);
        add(r, "doc", "passVisit", ClinicActions::passVisit);
        add(r, "doc", "queryRegisterDh", ClinicActions::queryRegisterDh);
        add(r, "doc", "queryRegisterKzSq", ClinicActions::queryRegisterKzSq);
        add(r, "doc", "saveSignInInfo", ClinicActions::saveSignInInfo);
        add(r, "doc", "saveApplyDocInfo", ClinicActions::saveApplyDocInfo);
        add(r, "doc", "cancelRegister", ClinicActions::cancelRegister);
        add(r, "doc", "queryRegisterBInfo", ClinicActions::queryRegisterBInfo);
        add(r, "doc", "queryRegister", ClinicActions::queryRegister);
        add(r, "doc", "queryOutPatRepRecs", ClinicActions::queryOutPatRepRecs);
        add(r, "doc", "queryOutpatDetForEval", ClinicActions::queryOutpatDetForEval);
        add(r, "doc", "queryOutpatEvaluate", ClinicActions::queryOutpatEvaluate);
        add(r, "doc", "saveOutpatEvaluate", ClinicActions::saveOutpatEvaluate);
        // the reminders of a registration to pay, to upload materials to or to evaluate
        add(r, "doc", "queryOrderAndRecStatus", ClinicActions::queryOrderAndRecStatus);
        add(r, "doc", "queryRegisterPj", ClinicActions::queryRegisterPj);
        // registration records (job 19)
        add(r, "doc", "queryOutPatReList", ClinicActions::queryOutPatReList);
        add(r, "doc", "queryOutPatDocRoomList", ClinicActions::queryOutPatDocRoomList);
        // experts (job 20)
        add(r, "doc", "queryFDOrgsAndBusdepts", ClinicActions::queryFDOrgsAndBusdepts);
        add(r, "doc", "queryFamousDoctors", ClinicActions::queryFamousDoctors);
        add(r, "mem", "queryDocMainpage", ClinicActions::queryDocMainpage);
        // case materials (job 21)
        add(r, "doc", "queryMaterialInfo", ClinicActions::queryMaterialInfo);
        add(r, "doc", "selectConZl", ClinicActions::selectConZl);
        add(r, "mem", "uploadBzInfo", ClinicActions::uploadBzInfo);
        add(r, "doc", "deleteConMaterial", ClinicActions::deleteConMaterial);
        add(r, "doc", "queryEcgMaterials", ClinicActions::queryEcgMaterials);
        add(r, "csc", "queryOutpatRecMeVideo", ClinicActions::queryOutpatRecMeVideo);
        add(r, "mem", "queryZxConsultion", ClinicActions::queryZxConsultion);
        // older remote clinic (job 25)
        add(r, "doc", "pageQueryAllRoomDuties", ClinicActions::pageQueryAllRoomDuties);
        add(r, "doc", "saveRegister", ClinicActions::saveRegister);
        add(r, "doc", "queryCoupon", ClinicActions::queryCoupon);
        add(r, "doc", "queryRoomWaits", ClinicActions::queryRoomWaits);
    }

    /** Some of these actions serve other modules' screens too: the first module to register one keeps it. */
    private static void add(ActionRegistry r, String module, String action, Action a) {
        if (!r.paths().containsKey("/http/" + module + "/" + action + ".action")) {
            r.json(module, action, a);
        }
    }

    // ---------------------------------------------------------------- registrations

    private static final String[] STATUS_NAMES = {"待付款", "候诊中", "就诊中", "已完成", "", "已取消", "待签到", ""};

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Seed rows give visitDay (days from today): they get their dates on first use. A registration
     * whose order was paid (StubServer.markOrderPaid) goes on from "to pay" to "to sign in".
     */
    private static void prepare(Store store) {
        for (Map<String, Object> reg : store.table("regRecs")) {
            Object offset = reg.remove("visitDay");
            if (offset != null) {
                int d = (int) Records.num(Records.of("d", offset), "d", 0);
                reg.put("visitTime", day(d) + " " + (reg.get("visitClock") == null ? "10:00:00" : Records.str(reg, "visitClock")));
                if (reg.get("regDate") == null) {
                    reg.put("regDate", day(Math.min(d, 0) - 1) + " 09:00:00");
                }
            }
            if (Records.isEmpty(Records.str(reg, "applyDocId"))) {
                continue; // the expert room's own rows
            }
            if (reg.get("visitStatus") == null) {
                long s = Records.num(reg, "regStatusId", 1);
                setStatus(reg, s == 2 ? 1 : s == 3 ? 3 : s == 4 ? 5 : 0);
            }
            if (status(reg) == 3 && Records.isEmpty(Records.str(reg, "endTime")) && reg.get("visitTime") != null) {
                reg.put("endTime", visitDate(reg) + " 10:30:00");
            }
            if (status(reg) == 5 && Records.isEmpty(Records.str(reg, "cancleRegTime")) && reg.get("regDate") != null) {
                reg.put("cancleRegTime", Records.str(reg, "regDate"));
            }
            String order = Records.str(reg, "saleOrderId");
            if (status(reg) == 0 && !Records.isEmpty(order) && store.isOrderPaid(order)) {
                setStatus(reg, 6);
            }
        }
    }

    private static int status(Map<String, Object> reg) {
        return (int) Records.num(reg, "visitStatus", 0);
    }

    /** Sets the app's visit status and keeps the shared regStatusId in step. */
    private static void setStatus(Map<String, Object> reg, int visitStatus) {
        reg.put("visitStatus", (long) visitStatus);
        long regStatus = visitStatus == 3 ? 3 : visitStatus == 5 ? 4 : visitStatus == 1 || visitStatus == 2 || visitStatus == 7 ? 2 : 1;
        reg.put("regStatusId", regStatus);
    }

    private static String visitDate(Map<String, Object> reg) {
        String t = Records.str(reg, "visitTime");
        return t == null || t.length() < 10 ? "" : t.substring(0, 10);
    }

    private static boolean involves(Map<String, Object> reg, String docId) {
        return docId.equals(Records.str(reg, "applyDocId")) || docId.equals(Records.str(reg, "regDocId"))
                || docId.equals(Records.str(reg, "docId"));
    }

    /** The registration the doctor may see (applied for or receiving it), or a failure answer. */
    private static Map<String, Object> reg(Request req, String docId) {
        Store store = req.store();
        prepare(store);
        Map<String, Object> reg = store.find("regRecs", "regRecId", req.required("regRecId", "缺少挂号记录"));
        if (reg == null || Records.num(reg, "deleteFlag", 0) == 1 || !involves(reg, docId)) {
            throw new Fail("挂号记录不存在");
        }
        return reg;
    }

    /** A registration the doctor receives as the expert (not one applied for): the expert room's actions answer it. */
    private static boolean expertsOwn(Request req) {
        Map<String, Object> doc = req.doctor();
        Map<String, Object> reg = req.store().find("regRecs", "regRecId", req.str("regRecId"));
        String me = Records.str(doc, "docId");
        return doc != null && (reg == null || me.equals(Records.str(reg, "docId")) && !me.equals(Records.str(reg, "applyDocId")));
    }

    private static String me(Request req) {
        return Records.str(req.requireDoctor(), "docId");
    }

    /** The same expert's registrations of the same day. */
    private static List<Map<String, Object>> sameQueue(Store store, Map<String, Object> reg) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> other : store.table("regRecs")) {
            if (Records.str(reg, "regDocId") != null && Records.str(reg, "regDocId").equals(Records.str(other, "regDocId"))
                    && visitDate(reg).equals(visitDate(other))) {
                out.add(other);
            }
        }
        return out;
    }

    /** The place in the queue: sortNo once set (a passed patient goes to the end), else the number. */
    private static long number(Map<String, Object> reg) {
        return Records.num(reg, "sortNo", Records.num(reg, "regRecNo", Long.MAX_VALUE));
    }

    /** The others still waiting in this queue. */
    private static int othersWaiting(Store store, Map<String, Object> reg) {
        int n = 0;
        for (Map<String, Object> other : sameQueue(store, reg)) {
            if (other != reg && status(other) == 1) {
                n++;
            }
        }
        return n;
    }

    /** The patients still waiting before this one in the expert's queue. */
    private static int before(Store store, Map<String, Object> reg) {
        int n = 0;
        for (Map<String, Object> other : sameQueue(store, reg)) {
            if (other != reg && status(other) == 1 && number(other) < number(reg)) {
                n++;
            }
        }
        return n;
    }

    /** The number of the patient in the visit (or last called) in this queue, "" when none. */
    private static String current(Store store, Map<String, Object> reg) {
        String cur = "";
        for (Map<String, Object> other : sameQueue(store, reg)) {
            if (status(other) == 2 || Records.num(other, "callFlag", 0) == 1) {
                cur = Records.str(other, "regRecNo");
            }
        }
        return cur;
    }

    /** The registration as the app's record beans read it. */
    private static Map<String, Object> recOut(Store store, Map<String, Object> reg) {
        Map<String, Object> out = Records.copy(reg);
        out.remove("visitCode");
        int s = status(reg);
        out.put("visitStatus", s);
        out.put("visitStatusName", s >= 0 && s < STATUS_NAMES.length ? STATUS_NAMES[s] : "");
        int eva = (int) Records.num(reg, "evaStatus", 0);
        out.put("evaStatus", eva);
        out.put("evaStatusName", eva == 1 ? "已评价" : "未评价");
        out.put("patientCount", before(store, reg));
        out.put("currentRegRecNo", current(store, reg));
        out.put("currCallNo", current(store, reg));
        out.put("isReturn", Records.num(reg, "isReturn", 0));
        out.put("isAllowReg", Records.num(reg, "isAllowReg", 0));
        out.put("hosType", Records.num(reg, "hosType", 0));
        Map<String, Object> expert = store.find("experts", "doctorId", Records.str(reg, "regDocId"));
        if (expert != null) {
            out.put("meetingNo", Records.str(expert, "meetingNo"));
            out.put("meetingPw", Records.str(expert, "meetingPw"));
            if (out.get("docFileId") == null) {
                out.put("docFileId", Records.str(expert, "fileId"));
            }
        }
        Map<String, Object> bill = store.find("bills", "saleOrderId", Records.str(reg, "saleOrderId"));
        out.put("payStatusId", bill == null ? 0 : Records.num(bill, "payStatusId", 1));
        return out;
    }

    /** The registrations the doctor applied for (the patients the doctor brings to the experts). */
    private static List<Map<String, Object>> mine(Store store, String docId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : store.table("regRecs")) {
            if (docId.equals(Records.str(reg, "applyDocId")) && Records.num(reg, "deleteFlag", 0) != 1) {
                out.add(reg);
            }
        }
        return out;
    }

    /** queryHosWaits(docId, orgId) -> ClinicWaitResultBean {hosWaits}: today's registrations still open. */
    static Reply queryHosWaits(Request req) {
        String me = me(req);
        Store store = req.store();
        prepare(store);
        List<Map<String, Object>> out = new ArrayList<>();
        String today = Records.today();
        for (Map<String, Object> reg : mine(store, me)) {
            int s = status(reg);
            if (today.equals(visitDate(reg)) && s != 3 && s != 5) {
                out.add(recOut(store, reg));
            }
        }
        return Reply.ok().put("hosWaits", out);
    }

    /** queryBookPatients(docId, orgId, start, limit) -> WaitVisitBean {waitRecs}: booked for later days. */
    static Reply queryBookPatients(Request req) {
        String me = me(req);
        Store store = req.store();
        prepare(store);
        List<Map<String, Object>> out = new ArrayList<>();
        String today = Records.today();
        for (Map<String, Object> reg : mine(store, me)) {
            if (visitDate(reg).compareTo(today) > 0 && status(reg) != 5) {
                out.add(recOut(store, reg));
            }
        }
        return Reply.ok().put("waitRecs", req.page(out));
    }

    /** queryCallingRegInfo(docId, orgId) -> QueryCallingBean {regRecId}: a patient of this doctor the expert called, else none. */
    static Reply queryCallingRegInfo(Request req) {
        String me = me(req);
        Store store = req.store();
        prepare(store);
        for (Map<String, Object> reg : mine(store, me)) {
            if (Records.num(reg, "callFlag", 0) == 1) {
                return Reply.ok().put("regRecId", Records.str(reg, "regRecId"));
            }
        }
        return Reply.ok().put("regRecId", "");
    }

    /**
     * editRegRec(docId, regRecId, flag, visitStatus 2) -> CallPatientBean {openWinFlag, refresh}:
     * brings a waiting patient into the visit. While others wait before it and the expert has not
     * called it, the patient stays in the waiting room (openWinFlag 1).
     */
    static Reply editRegRec(Request req) {
        if (expertsOwn(req)) {
            return ExpertActions.editRegRec(req);
        }
        Map<String, Object> reg = reg(req, me(req));
        Store store = req.store();
        if (!"2".equals(req.str("visitStatus"))) {
            throw new Fail("不支持的就诊状态");
        }
        int s = status(reg);
        if (s != 1 && s != 2) {
            throw new Fail(s == 0 ? "请先付款" : s == 6 ? "请先签到" : "该挂号不在候诊中");
        }
        if (s == 1 && Records.num(reg, "callFlag", 0) != 1 && before(store, reg) > 0) {
            reg.put("waitFlag", 1L);
            if (reg.get("waitTime") == null) {
                reg.put("waitTime", Records.now());
            }
            return Reply.ok().put("openWinFlag", 1).put("refresh", 0);
        }
        setStatus(reg, 2);
        reg.put("callFlag", 0L);
        reg.put("visitStartTime", Records.now());
        return Reply.ok().put("openWinFlag", 0).put("refresh", 1);
    }

    /** enterClinic(docId, regRecId) -> ReturnBase: the doctor enters the visit (video) of a patient in the visit. */
    static Reply enterClinic(Request req) {
        String me = me(req);
        Map<String, Object> reg = reg(req, me);
        if (status(reg) != 2) {
            throw new Fail("患者不在就诊中");
        }
        reg.put("enterDocId", me);
        reg.put("enterTime", Records.now());
        return Reply.ok();
    }

    /**
     * passVisit(docId, regRecId, sortNo) -> ReturnBase: a called patient who did not come goes to
     * the end of the queue and stays waiting.
     */
    static Reply passVisit(Request req) {
        if (expertsOwn(req)) {
            return ExpertActions.passVisit(req);
        }
        Map<String, Object> reg = reg(req, me(req));
        if (status(reg) != 1) {
            throw new Fail("该患者不在候诊中");
        }
        String sortNo = req.str("sortNo");
        if (!Records.isEmpty(sortNo) && !sortNo.equals(String.valueOf(number(reg)))) {
            throw new Fail("叫号信息已变化，请刷新");
        }
        long last = 0;
        for (Map<String, Object> other : sameQueue(req.store(), reg)) {
            if (status(other) == 1 || status(other) == 2) {
                last = Math.max(last, number(other));
            }
        }
        reg.put("sortNo", String.valueOf(last + 1));
        reg.put("callFlag", 0L);
        reg.put("passCount", Records.num(reg, "passCount", 0) + 1);
        return Reply.ok();
    }

    /**
     * queryRegisterDh(docId, regRecId) -> RegisterDh {rec}: the called registration for the call
     * screen, with patientCount = the others still waiting (none: it can't be passed).
     */
    static Reply queryRegisterDh(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        Map<String, Object> out = recOut(req.store(), reg);
        out.put("fileId", Records.str(reg, "roomFileId"));
        out.put("sortNo", String.valueOf(number(reg)));
        out.put("patientCount", othersWaiting(req.store(), reg)); // whom the call screen may pass to
        return Reply.ok().put("rec", out);
    }

    /** queryRegisterKzSq(docId, regRecId) -> RegisterKzsq {rec {regRecNo, roomName, isReturn, patientCount}}. */
    static Reply queryRegisterKzSq(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        Map<String, Object> out = recOut(req.store(), reg);
        return Reply.ok().put("rec", Records.pick(out, "regRecNo", "roomName", "isReturn", "patientCount"));
    }

    /** saveSignInInfo(docId, regRecId, regNo) -> ReturnBase: the patient signs in with the visit code and starts waiting. */
    static Reply saveSignInInfo(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        Store store = req.store();
        String code = req.required("regNo", "请输入就诊码");
        if (status(reg) != 6) {
            throw new Fail(status(reg) == 0 ? "请先付款" : "该挂号无需签到");
        }
        if (!code.equals(Records.str(reg, "visitCode"))) {
            throw new Fail("就诊码错误");
        }
        if (Records.isEmpty(Records.str(reg, "regRecNo"))) {
            long last = 0;
            for (Map<String, Object> other : sameQueue(store, reg)) {
                if (other != reg && !Records.isEmpty(Records.str(other, "regRecNo"))) {
                    last = Math.max(last, number(other));
                }
            }
            reg.put("regRecNo", String.valueOf(last + 1));
        }
        setStatus(reg, 1);
        reg.put("signTime", Records.now());
        return Reply.ok();
    }

    /**
     * saveApplyDocInfo(docId, regRecId) -> SaveApplyDocInfoBean {orderId, billId, dueAmount}: the
     * bill for a registration still to pay (made once, then the same one is answered).
     */
    static Reply saveApplyDocInfo(Request req) {
        String me = me(req);
        Map<String, Object> reg = reg(req, me);
        Store store = req.store();
        if (status(reg) != 0) {
            throw new Fail("该挂号无需付款");
        }
        Map<String, Object> bill = null;
        for (Map<String, Object> b : store.findAll("bills", "relationId", Records.str(reg, "regRecId"))) {
            if ("6".equals(Records.str(b, "serviceTypeId")) && "1".equals(Records.str(b, "payStatusId"))) {
                bill = b;
            }
        }
        if (bill == null) {
            BigDecimal fee = MeActions.money(Records.str(reg, "fee"));
            if (fee.signum() <= 0) {
                throw new Fail("该专家未设置挂号费用");
            }
            bill = newBill(store, me, reg, fee);
        }
        reg.put("saleOrderId", Records.str(bill, "saleOrderId"));
        return Reply.ok().put("orderId", Records.str(bill, "saleOrderId")).put("billId", Records.str(bill, "billId"))
                .put("dueAmount", MeActions.money(Records.str(bill, "dueAmount")));
    }

    private static Map<String, Object> newBill(Store store, String docId, Map<String, Object> reg, BigDecimal fee) {
        String id = store.nextId();
        Map<String, Object> bill = Records.of("billId", id, "billCode", "B" + id, "saleOrderId", "ORD" + id,
                "docId", docId, "billDesc", "在线门诊挂号费", "billType", "2", "serviceTypeId", "6",
                "relationId", Records.str(reg, "regRecId"), "createTime", Records.now(),
                "relaName", Records.str(reg, "memberName"), "memberName", Records.str(reg, "memberName"),
                "dueAmount", fee.toPlainString(), "payStatusId", "1");
        List<Map<String, Object>> scripts = new ArrayList<>();
        scripts.add(Records.of("goodName", "在线门诊挂号费", "price", fee.toPlainString(), "quantity", 1L));
        bill.put("billScripts", scripts);
        store.table("bills").add(bill);
        return bill;
    }

    /** cancelRegister(docId, regRecId) -> ReturnBase: a registration not yet in the visit is cancelled, its unpaid bill too. */
    static Reply cancelRegister(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        int s = status(reg);
        if (s != 0 && s != 1 && s != 6) {
            throw new Fail(s == 5 ? "该挂号已取消" : "该挂号已不能取消");
        }
        setStatus(reg, 5);
        reg.put("callFlag", 0L);
        reg.put("cancleRegTime", Records.now());
        for (Map<String, Object> b : req.store().findAll("bills", "relationId", Records.str(reg, "regRecId"))) {
            if ("6".equals(Records.str(b, "serviceTypeId")) && "1".equals(Records.str(b, "payStatusId"))) {
                b.put("payStatusId", "3");
                b.put("cancleTime", Records.now());
            }
        }
        return Reply.ok();
    }

    /** queryRegisterBInfo(docId, regRecId) -> RegisterBInfo {rec}. */
    static Reply queryRegisterBInfo(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        return Reply.ok().put("rec", recOut(req.store(), reg));
    }

    /** queryRegister([typeId,] docId, regRecId) -> ClinicRegDetailResultBean {rec}. */
    static Reply queryRegister(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        return Reply.ok().put("rec", recOut(req.store(), reg));
    }

    /**
     * queryOrderAndRecStatus(docId, regRecId) -> RecordPayState {payStatusId 1 to pay / 2 paid / 6
     * cancelled, visitStatus}: what a reminder checks before paying or uploading.
     */
    static Reply queryOrderAndRecStatus(Request req) {
        int s = status(reg(req, me(req)));
        return Reply.ok().put("visitStatus", s).put("payStatusId", s == 5 ? 6 : s == 0 ? 1 : 2);
    }

    /** queryRegisterPj(docId, regRecId) -> RegisterPj {rec}: the finished visit the reminder offers to evaluate. */
    static Reply queryRegisterPj(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        Map<String, Object> rec = Records.pick(recOut(req.store(), reg), "regRecNo", "applyOrgName", "memberName", "sex",
                "ageStr", "isReturn");
        rec.put("regRecId", Records.num(reg, "regRecId", 0));
        rec.put("sexId", Records.num(reg, "sexId", 0));
        return Reply.ok().put("rec", rec);
    }

    /**
     * queryOutPatRepRecs(docId, flag, regRecId) -> ClinicGuidBean {repRecCz (the diagnoses,
     * prescriptions and guidance the expert wrote for this visit), repRecFz (those of its return visit)}.
     */
    static Reply queryOutPatRepRecs(Request req) {
        if (expertsOwn(req)) {
            return ExpertActions.queryOutPatRepRecs(req);
        }
        Map<String, Object> reg = reg(req, me(req));
        Reply reply = Reply.ok().put("repRecCz", reports(req.store(), Records.str(reg, "regRecId")));
        String next = Records.str(reg, "returnRegRecId");
        return reply.put("repRecFz", Records.isEmpty(next) ? new ArrayList<Object>() : reports(req.store(), next));
    }

    private static List<Map<String, Object>> reports(Store store, String regRecId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rep : store.findAll("outpatReports", "regRecId", regRecId)) {
            Map<String, Object> row = Records.copy(rep);
            if (Records.isEmpty(Records.str(row, "repTime"))) {
                Map<String, Object> reg = store.find("regRecs", "regRecId", regRecId);
                row.put("repTime", Records.str(reg, "endTime"));
            }
            out.add(row);
        }
        return out;
    }

    /** queryOutpatDetForEval(docId, regRecId) -> OutPatDetEval {rec}: the finished visit to evaluate. */
    static Reply queryOutpatDetForEval(Request req) {
        Map<String, Object> reg = reg(req, me(req));
        Map<String, Object> out = recOut(req.store(), reg);
        out.put("VisitTime", Records.str(reg, "visitTime"));
        return Reply.ok().put("rec", out);
    }

    /**
     * queryOutpatEvaluate(docId, serviceTypeId 6 clinic / 20 rehab, regRecId (a rehab record's
     * guidRecId)) -> EvaluateBean {evaluate}: the saved evaluation, with the visit's patient and doctor.
     */
    static Reply queryOutpatEvaluate(Request req) {
        boolean rehab = "20".equals(req.str("serviceTypeId"));
        Map<String, Object> reg = rehab ? rehabRecord(req) : reg(req, me(req));
        String id = Records.str(reg, rehab ? "guidRecId" : "regRecId");
        Map<String, Object> eva = null;
        for (Map<String, Object> e : req.store().findAll("evaluations", "regRecId", id)) {
            if (rehab == "20".equals(Records.str(e, "serviceTypeId"))) {
                eva = e;
            }
        }
        if (eva == null) {
            throw new Fail("暂无评价");
        }
        Map<String, Object> out = Records.copy(eva);
        for (String k : new String[]{"memberName", "visitTime", "sex", "ageStr", "titleName", "regDocName", "regDocId", "regOrgName"}) {
            out.put(k, reg.get(k));
        }
        return Reply.ok().put("evaluate", out);
    }

    /** The doctor's rehab record (RecoverActions' "recoRegists") with its doctor and end time as a visit's fields. */
    private static Map<String, Object> rehabRecord(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> rec = req.store().find("recoRegists", "guidRecId", req.required("regRecId", "缺少康复记录"));
        if (rec == null || !Records.str(doc, "docId").equals(Records.str(rec, "docId"))) {
            throw new Fail("康复记录不存在");
        }
        Map<String, Object> out = Records.copy(rec);
        out.put("visitTime", Records.str(rec, "endTime"));
        out.put("regDocId", Records.str(doc, "docId"));
        out.put("regDocName", Records.str(doc, "docName"));
        out.put("titleName", Records.str(doc, "jobTitle"));
        out.put("regOrgName", Records.str(doc, "orgName"));
        return out;
    }

    /**
     * saveOutpatEvaluate(docId, evaluate.{regRecId, serviceTypeId, evaRole, evaLevel, customerStar,
     * gendocStar, perdocStar, anonymouFlag, evaContent, evaSources[i].evasourceId,
     * evatags[i].evaTagId}) -> ReturnBase: a finished visit is evaluated once.
     */
    static Reply saveOutpatEvaluate(Request req) {
        String me = me(req);
        Map<String, Object> e = req.record("evaluate");
        Store store = req.store();
        prepare(store);
        Map<String, Object> reg = store.find("regRecs", "regRecId", e.get("regRecId"));
        if (reg == null || !involves(reg, me)) {
            throw new Fail("挂号记录不存在");
        }
        if (status(reg) != 3) {
            throw new Fail("就诊完成后才能评价");
        }
        if (Records.num(reg, "evaStatus", 0) == 1) {
            throw new Fail("已评价，请勿重复评价");
        }
        Map<String, Object> eva = new LinkedHashMap<>(e);
        eva.put("evaluateId", store.nextId());
        eva.put("docId", me);
        eva.put("evaTime", Records.now());
        for (String k : new String[]{"evaLevel", "anonymouFlag", "customerStar", "gendocStar", "perdocStar"}) {
            eva.put(k, (long) Double.parseDouble(Records.str(e, k) == null ? "0" : Records.str(e, k)));
        }
        store.table("evaluations").add(eva);
        reg.put("evaStatus", 1L);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- registration records

    /**
     * queryOutPatReList(docId, orgId, queryType 3 all / 2 keyword / 1 filter, conditionStr, tab 1
     * mine / 2 the organisation's, doctorId, roomId, serchTime (1 today, 2 this week, 3 this month,
     * or a date), visitStatus (99 all, 3 done, 1 not yet), evaStatus ("" / 0 / 1), start, limit) ->
     * OutPatRegisterResultBean {outPatRegister}, newest first.
     */
    static Reply queryOutPatReList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String me = Records.str(doc, "docId");
        Store store = req.store();
        prepare(store);
        boolean org = "2".equals(req.str("tab"));
        String orgId = Records.str(doc, "orgId");
        String keyword = "2".equals(req.str("queryType")) ? req.str("conditionStr") : null;
        String when = req.str("serchTime");
        String visit = req.str("visitStatus");
        String eva = req.str("evaStatus");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : store.table("regRecs")) {
            if (Records.num(reg, "deleteFlag", 0) == 1) {
                continue;
            }
            if (org ? !orgId.equals(Records.str(reg, "applyOrgId")) : !me.equals(Records.str(reg, "applyDocId"))) {
                continue;
            }
            if (org && req.has("doctorId") && !req.str("doctorId").equals(Records.str(reg, "applyDocId"))) {
                continue;
            }
            if (req.has("roomId") && !req.str("roomId").equals(Records.str(reg, "roomId"))) {
                continue;
            }
            int s = status(reg);
            if ("3".equals(visit) && s != 3 || "1".equals(visit) && (s == 3 || s == 5)) {
                continue;
            }
            if (!Records.isEmpty(eva) && (s != 3 || Records.num(reg, "evaStatus", 0) != Long.parseLong(eva))) {
                continue;
            }
            if (!Records.isEmpty(when) && !inPeriod(visitDate(reg), when)) {
                continue;
            }
            if (!Records.isEmpty(keyword) && !contains(reg, keyword, "memberName", "regRecNo", "telNo", "roomName", "regDocName")) {
                continue;
            }
            out.add(recOut(store, reg));
        }
        Collections.sort(out, (a, b) -> String.valueOf(b.get("visitTime")).compareTo(String.valueOf(a.get("visitTime"))));
        return Reply.ok().put("outPatRegister", req.page(out));
    }

    private static boolean contains(Map<String, Object> row, String keyword, String... fields) {
        for (String f : fields) {
            String v = Records.str(row, f);
            if (v != null && v.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inPeriod(String date, String when) {
        if (date.isEmpty()) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        switch (when) {
            case "1":
                return date.equals(Records.today());
            case "2":
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                String from = f.format(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, 6);
                return date.compareTo(from) >= 0 && date.compareTo(f.format(c.getTime())) <= 0;
            case "3":
                return date.startsWith(Records.today().substring(0, 7));
            default:
                return date.equals(when.length() >= 10 ? when.substring(0, 10) : when);
        }
    }

    /** queryOutPatDocRoomList(docId, orgId) -> OutPatDocRoomBean {docBeans (the organisation's doctors), roomBeans}. */
    static Reply queryOutPatDocRoomList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String orgId = Records.str(doc, "orgId");
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Map<String, Object> d : req.store().findAll("doctors", "orgId", orgId)) {
            docs.add(Records.of("doctorId", Records.str(d, "docId"), "doctorName", Records.str(d, "docName")));
        }
        List<Map<String, Object>> rooms = new ArrayList<>();
        for (Map<String, Object> room : req.store().table("clinicRooms")) {
            rooms.add(Records.of("roomId", Records.str(room, "roomId"), "roomName", Records.str(room, "roomName")));
        }
        return Reply.ok().put("docBeans", docs).put("roomBeans", rooms);
    }

    // ---------------------------------------------------------------- experts

    /** queryFDOrgsAndBusdepts(docId) -> OrgsAndDeptsBean {orgs, busdepts}: where the experts work. */
    static Reply queryFDOrgsAndBusdepts(Request req) {
        req.requireDoctor();
        Map<String, Object> orgs = new LinkedHashMap<>();
        Map<String, Object> depts = new LinkedHashMap<>();
        for (Map<String, Object> e : req.store().table("experts")) {
            orgs.put(Records.str(e, "orgId"), Records.of("orgId", Records.str(e, "orgId"), "orgName", Records.str(e, "orgName")));
            depts.put(Records.str(e, "busdeptId"), Records.of("busdeptId", Records.str(e, "busdeptId"), "busdeptName", Records.str(e, "deptName")));
        }
        return Reply.ok().put("orgs", new ArrayList<>(orgs.values())).put("busdepts", new ArrayList<>(depts.values()));
    }

    /** queryFamousDoctors(docId, orgIds[0], busdeptIds[0], titleIds[0], start, limit) -> SearchDocBean {datas}. */
    static Reply queryFamousDoctors(Request req) {
        req.requireDoctor();
        String org = req.str("orgIds[0]");
        String dept = req.str("busdeptIds[0]");
        String title = req.str("titleIds[0]");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> e : req.store().table("experts")) {
            if ((org == null || org.equals(Records.str(e, "orgId"))) && (dept == null || dept.equals(Records.str(e, "busdeptId")))
                    && (title == null || title.equals(Records.str(e, "titleId")))) {
                out.add(Records.pick(e, "doctorId", "doctorName", "fileId", "titleName", "orgName", "deptName", "goodAt"));
            }
        }
        return Reply.ok().put("datas", req.page(out));
    }

    /** queryDocMainpage(mid, docId) -> DoctorDetailBean {doc}: an expert's page. */
    static Reply queryDocMainpage(Request req) {
        Map<String, Object> e = req.store().find("experts", "doctorId", req.required("docId", "缺少医生ID"));
        if (e == null) {
            throw new Fail("医生不存在");
        }
        return Reply.ok().put("doc", Records.pick(e, "fileId", "doctorName", "sex", "titleName", "orgName", "deptName",
                "goodAt", "docProfile"));
    }

    // ---------------------------------------------------------------- case materials

    private static List<Map<String, Object>> materials(Store store, String recId, String serviceTypeId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : store.findAll("materials", "recId", recId)) {
            if (Records.num(m, "deleteFlag", 0) != 1 && (Records.isEmpty(serviceTypeId)
                    || Records.isEmpty(Records.str(m, "serviceTypeId")) || serviceTypeId.equals(Records.str(m, "serviceTypeId")))) {
                out.add(m);
            }
        }
        return out;
    }

    /** queryMaterialInfo(docId, recId, serviceTypeId) -> HasDataBean {materialFlag, ecgFlag, dicomFlag}. */
    static Reply queryMaterialInfo(Request req) {
        req.requireDoctor();
        Store store = req.store();
        String recId = req.required("recId", "缺少记录ID");
        String type = req.str("serviceTypeId");
        boolean ecg = false;
        for (Map<String, Object> m : store.findAll("ecgMaterials", "recId", recId)) {
            ecg |= Records.isEmpty(type) || type.equals(Records.str(m, "serviceTypeId"));
        }
        return Reply.ok().put("materialFlag", materials(store, recId, type).isEmpty() ? 0 : 1).put("ecgFlag", ecg ? 1 : 0)
                .put("dicomFlag", store.findAll("medVideos", "recId", recId).isEmpty() ? 0 : 1);
    }

    /**
     * selectConZl(docId, conRecId, serviceTypeId) -> ConsulationDatasBean {conRecId, conBeanzl}: the
     * materials by type.
     */
    static Reply selectConZl(Request req) {
        String me = me(req);
        String recId = req.required("conRecId", "缺少记录ID");
        return Reply.ok().put("conRecId", Records.num(Records.of("id", recId), "id", 0))
                .put("conBeanzl", byType(materials(req.store(), recId, req.str("serviceTypeId")), me));
    }

    /**
     * Materials grouped by type, as ConsulationDatasBean's conBeanzl: [{materialTypeId, materialTypeName, xlList:
     * [{materialTypeIdx, materialTypeNamex, zlList: [{materialId, fileId, fileType, isBr (1 = uploaded by the asking
     * doctor me, who may delete it), fileLength, materialDate}]}]}].
     */
    static List<Map<String, Object>> byType(List<Map<String, Object>> materials, String me) {
        Map<String, Map<String, Object>> big = new LinkedHashMap<>();
        for (Map<String, Object> m : materials) {
            String bigId = Records.str(m, "materialTypeId");
            Map<String, Object> group = big.get(bigId);
            if (group == null) {
                group = Records.of("materialTypeId", Records.num(m, "materialTypeId", 0), "materialTypeName",
                        Records.str(m, "materialTypeName"), "xlList", new ArrayList<Object>());
                big.put(bigId, group);
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> subs = (List<Map<String, Object>>) group.get("xlList");
            Map<String, Object> sub = null;
            for (Map<String, Object> s : subs) {
                if (Records.num(s, "materialTypeIdx", 0) == Records.num(m, "materialTypeIdx", 0)) {
                    sub = s;
                }
            }
            if (sub == null) {
                sub = Records.of("materialTypeIdx", Records.num(m, "materialTypeIdx", 0), "materialTypeNamex",
                        Records.str(m, "materialTypeNamex"), "zlList", new ArrayList<Object>());
                subs.add(sub);
            }
            @SuppressWarnings("unchecked")
            List<Object> files = (List<Object>) sub.get("zlList");
            Map<String, Object> file = Records.pick(m, "materialId", "fileId", "fileType", "fileLength", "materialDate");
            file.put("isBr", me.equals(Records.str(m, "uploaderId")) ? 1 : 0); // 1: the asking doctor's own upload
            files.add(file);
        }
        return new ArrayList<>(big.values());
    }

    /**
     * uploadBzInfo(mid, conRecId, loginRoleId, fileTypes[i], files, bigMaterialTypeId,
     * materialTypeId, materialDate, serviceTypeId) -> ReturnBase: the files become the record's
     * materials (under "other" when no type was chosen).
     */
    static Reply uploadBzInfo(Request req) {
        Store store = req.store();
        String uploader = req.required("mid", "缺少上传人");
        if (store.doctor(uploader) == null) {
            throw new Fail("医生不存在");
        }
        String recId = req.required("conRecId", "缺少记录ID");
        List<Request.Upload> files = req.files("files");
        if (files.isEmpty()) {
            throw new Fail("请选择要上传的资料");
        }
        Map<String, Object> bigType = store.find("materialTypes", "materialTypeId", req.str("bigMaterialTypeId", "9"));
        Map<String, Object> smallType = store.find("materialTypes", "materialTypeId", req.str("materialTypeId", "99"));
        String date = req.str("materialDate", Records.today());
        for (int i = 0; i < files.size(); i++) {
            Request.Upload u = files.get(i);
            if (u.bytes.length == 0) {
                throw new Fail("上传的文件为空");
            }
            Store.StoredFile f = store.saveFile(u.fileName, u.contentType, u.bytes);
            Map<String, Object> m = Records.of("materialId", store.nextId(), "recId", recId,
                    "serviceTypeId", req.str("serviceTypeId"), "fileId", f.id,
                    "fileType", Records.num(Records.of("t", req.str("fileTypes[" + i + "]", "1")), "t", 1), "isBr", 1L,
                    "fileLength", (long) Math.max(1, u.bytes.length / 1024),
                    "materialTypeId", Records.num(bigType, "materialTypeId", 9), "materialTypeName", Records.str(bigType, "materialTypeName"),
                    "materialTypeIdx", Records.num(smallType, "materialTypeId", 99), "materialTypeNamex", Records.str(smallType, "materialTypeName"),
                    "materialDate", date, "uploadTime", Records.now(), "uploaderId", uploader);
            store.table("materials").add(m);
        }
        return Reply.ok();
    }

    /** deleteConMaterial(docId, materialId, fileId, serviceTypeId, isBr) -> ReturnBase: only a doctor's own upload is deleted. */
    static Reply deleteConMaterial(Request req) {
        String me = me(req);
        Map<String, Object> m = req.store().find("materials", "materialId", req.required("materialId", "缺少资料ID"));
        if (m == null || Records.num(m, "deleteFlag", 0) == 1) {
            throw new Fail("资料不存在");
        }
        if (!me.equals(Records.str(m, "uploaderId"))) {
            throw new Fail("只能删除自己上传的资料");
        }
        m.put("deleteFlag", 1L);
        return Reply.ok();
    }

    /** queryEcgMaterials(docId, recId, serviceTypeId, start, limit) -> EcgMaterials {ecgMaterials}. */
    static Reply queryEcgMaterials(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        String type = req.str("serviceTypeId");
        for (Map<String, Object> m : req.store().findAll("ecgMaterials", "recId", req.required("recId", "缺少记录ID"))) {
            if (Records.isEmpty(type) || type.equals(Records.str(m, "serviceTypeId"))) {
                out.add(Records.pick(m, "fileId", "materialId", "uploadTime"));
            }
        }
        return Reply.ok().put("ecgMaterials", req.page(out));
    }

    /** queryOutpatRecMeVideo(customerId, reg.regRecId, serviceTypeId) -> MedVideoListBean {viewUrl, medvideoList}. */
    static Reply queryOutpatRecMeVideo(Request req) {
        if (req.store().doctor(req.str("customerId")) == null) {
            throw new Fail("医生不存在");
        }
        Map<String, Object> reg = req.record("reg");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> v : req.store().findAll("medVideos", "recId", reg.get("regRecId"))) {
            Map<String, Object> row = Records.copy(v);
            row.remove("recId");
            out.add(row);
        }
        return Reply.ok().put("viewUrl", MeActions.base(req) + "/dicom/viewer.html").put("medvideoList", out);
    }

    /**
     * queryZxConsultion(mid, desconMainId) -> RecordDetailBean {consultion {desconMainId, conTime
     * (ms), famRela, memberName, descText, doctorName, advices, materials}}: a patient's consultation
     * the chat card asks materials for, with the materials uploaded to it (serviceTypeId 1).
     */
    static Reply queryZxConsultion(Request req) {
        Map<String, Object> doc = req.store().doctor(req.str("mid"));
        Map<String, Object> con = req.store().find("zxConsultions", "desconMainId", req.required("desconMainId", "缺少咨询记录"));
        if (doc == null || con == null || !Records.str(doc, "docId").equals(Records.str(con, "docId"))) {
            throw new Fail("咨询记录不存在");
        }
        Map<String, Object> out = Records.pick(con, "famRela", "memberName", "descText", "advices");
        out.put("desconMainId", Records.num(con, "desconMainId", 0));
        out.put("doctorName", Records.str(doc, "docName"));
        try {
            out.put("conTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Records.str(con, "conTime")).getTime());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (Map<String, Object> m : materials(req.store(), Records.str(con, "desconMainId"), "1")) {
            files.add(Records.pick(m, "materialId", "fileId", "fileType", "fileLength"));
        }
        out.put("materials", files);
        return Reply.ok().put("consultion", out);
    }

    // ---------------------------------------------------------------- older remote clinic

    /**
     * pageQueryAllRoomDuties(typeId, docId, deptTypeId, start, limit) -> ClinicListBean {records}:
     * the rooms with the expert on duty, the fee and the patients waiting.
     */
    static Reply pageQueryAllRoomDuties(Request req) {
        req.requireDoctor();
        Store store = req.store();
        prepare(store);
        String deptType = req.str("deptTypeId");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> duty : store.table("roomDuties")) {
            Map<String, Object> room = store.find("clinicRooms", "roomId", Records.str(duty, "roomId"));
            if (room == null || deptType != null && !deptType.equals(Records.str(room, "deptTypeId"))) {
                continue;
            }
            Map<String, Object> row = Records.pick(duty, "ondutyId", "roomId", "doctorId", "ondutyStatus", "hasOver", "feeId", "fee");
            row.put("roomName", Records.str(room, "roomName"));
            row.put("roomFileId", Records.str(room, "roomFileId"));
            row.put("ondutyStatusNa", "2".equals(Records.str(duty, "ondutyStatus")) ? "停诊" : "出诊");
            Map<String, Object> e = store.find("experts", "doctorId", Records.str(duty, "doctorId"));
            row.put("hasDoc", e == null ? 0 : 1); // 1: an expert is on duty in the room
            if (e != null) {
                row.put("doctorName", Records.str(e, "doctorName"));
                row.put("docFileId", Records.str(e, "fileId"));
                row.put("titleId", Records.str(e, "titleId"));
                row.put("titleName", Records.str(e, "titleName"));
                row.put("orgName", Records.str(e, "orgName"));
                row.put("goodAt", Records.str(e, "goodAt"));
            }
            int waiting = 0;
            for (Map<String, Object> reg : store.findAll("regRecs", "ondutyId", Records.str(duty, "ondutyId"))) {
                if (status(reg) == 1 && Records.today().equals(visitDate(reg))) {
                    waiting++;
                }
            }
            row.put("waitNum", String.valueOf(waiting));
            out.add(row);
        }
        return Reply.ok().put("records", req.page(out));
    }

    /**
     * saveRegister(typeId, docId, rec.{mid, pid, telNo, memberName, sexId, sex, birthDate, roomId,
     * roomName, regDocId, regDocName, titleId, titleName, applyOrgId, applyOrgName, docName, amount,
     * couponCollectId, couponAmount, feeId, ondutyId}) -> ClinicRegBean {regRecId, saleOrderId,
     * billType, qrCodeStr}: registers the patient for today with the expert on duty; the fee less the
     * voucher (used up here) is to pay (nothing to pay: the patient is to sign in at once).
     */
    static Reply saveRegister(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Store store = req.store();
        prepare(store);
        Map<String, Object> rec = req.record("rec");
        for (String[] need : new String[][]{{"telNo", "请输入就诊人的电话号码"}, {"memberName", "请输入就诊人姓名"},
                {"sex", "请选择就诊人性别"}, {"birthDate", "请选择就诊人出生日期"}, {"ondutyId", "请选择坐诊科室"}}) {
            if (Records.isEmpty(Records.str(rec, need[0]))) {
                throw new Fail(need[1]);
            }
        }
        Map<String, Object> duty = store.find("roomDuties", "ondutyId", rec.get("ondutyId"));
        if (duty == null) {
            throw new Fail("坐诊信息不存在");
        }
        if ("2".equals(Records.str(duty, "ondutyStatus")) || "1".equals(Records.str(duty, "hasOver"))) {
            throw new Fail("该医生已停止挂号");
        }
        BigDecimal fee = MeActions.money(Records.str(duty, "fee"));
        BigDecimal coupon = MeActions.money(Records.str(rec, "couponAmount"));
        BigDecimal amount = MeActions.money(Records.str(rec, "amount"));
        if (coupon.signum() < 0 || coupon.compareTo(fee) > 0 || amount.compareTo(fee.subtract(coupon)) != 0) {
            throw new Fail("挂号费用不正确");
        }
        Map<String, Object> voucher = null;
        if (coupon.signum() > 0 || !Records.isEmpty(Records.str(rec, "couponCollectId"))) {
            voucher = store.find("regVouchers", "couponCollectId", rec.get("couponCollectId"));
            if (voucher == null || Records.num(voucher, "useFlag", 0) != 0 || voucherExpired(voucher)
                    || coupon.compareTo(MeActions.money(Records.str(voucher, "amount")).min(fee)) != 0) {
                throw new Fail("兑换券不可用");
            }
        }
        String id = store.nextId();
        Map<String, Object> reg = Records.of("regRecId", id, "docId", Records.str(duty, "doctorId"),
                "regDocId", Records.str(duty, "doctorId"), "regDocName", Records.str(rec, "regDocName"),
                "titleName", Records.str(rec, "titleName"), "roomId", Records.str(duty, "roomId"),
                "roomName", Records.str(rec, "roomName"), "ondutyId", Records.str(duty, "ondutyId"),
                "applyDocId", Records.str(doc, "docId"), "applyDocName", Records.str(doc, "docName"),
                "applyOrgId", Records.str(doc, "orgId"), "applyOrgName", Records.str(doc, "orgName"), "hosType", 1L,
                "mid", Records.str(rec, "mid"), "pid", Records.str(rec, "pid"), "telNo", Records.str(rec, "telNo"),
                "memberName", Records.str(rec, "memberName"), "sex", Records.str(rec, "sex"), "sexId", Records.str(rec, "sexId"),
                "birthDate", Records.str(rec, "birthDate"), "ageStr", age(Records.str(rec, "birthDate")),
                "regDate", Records.now(), "visitTime", Records.now(), "fee", fee.toPlainString(), "isReturn", 0L,
                "visitCode", String.format("%06d", Long.parseLong(id) % 1000000), "couponCollectId", Records.str(rec, "couponCollectId"));
        Map<String, Object> e = store.find("experts", "doctorId", Records.str(duty, "doctorId"));
        if (e != null) {
            reg.put("regOrgName", Records.str(e, "orgName"));
        }
        store.table("regRecs").add(reg);
        if (voucher != null) {
            voucher.put("useFlag", 1L);
            voucher.put("regRecId", id);
            voucher.put("useTime", Records.now());
        }
        Reply reply = Reply.ok().put("regRecId", id).put("billType", "2");
        if (amount.signum() == 0) {
            setStatus(reg, 6);
            return reply;
        }
        setStatus(reg, 0);
        Map<String, Object> bill = newBill(store, Records.str(doc, "docId"), reg, amount);
        reg.put("saleOrderId", Records.str(bill, "saleOrderId"));
        return reply.put("saleOrderId", Records.str(bill, "saleOrderId"))
                .put("qrCodeStr", MeActions.base(req) + "/pay/code?orderId=" + Records.str(bill, "saleOrderId"));
    }

    private static boolean voucherExpired(Map<String, Object> voucher) {
        String end = Records.str(voucher, "useEndTime");
        return !Records.isEmpty(end) && end.substring(0, Math.min(10, end.length())).compareTo(Records.today()) < 0;
    }

    /** queryCoupon(typeId, docId, couponNo) -> ClinicRegCouponBean {rec {couponCollectId, amount}}: a registration voucher by its code. */
    static Reply queryCoupon(Request req) {
        req.requireDoctor();
        Map<String, Object> voucher = req.store().find("regVouchers", "couponNo", req.required("couponNo", "请输入可用兑换劵码"));
        if (voucher == null) {
            throw new Fail("兑换码无效");
        }
        if (Records.num(voucher, "useFlag", 0) != 0) {
            throw new Fail("兑换码已使用");
        }
        if (voucherExpired(voucher)) {
            throw new Fail("兑换码已过期");
        }
        return Reply.ok().put("rec", Records.of("couponCollectId", Records.str(voucher, "couponCollectId"),
                "amount", MeActions.money(Records.str(voucher, "amount"))));
    }

    /** queryRoomWaits(typeId, docId, ondutyId) -> ClinicSectaWaitBean {roomWaits}: today's patients of a duty, in queue order. */
    static Reply queryRoomWaits(Request req) {
        req.requireDoctor();
        Store store = req.store();
        prepare(store);
        List<Map<String, Object>> regs = new ArrayList<>();
        for (Map<String, Object> reg : store.findAll("regRecs", "ondutyId", req.required("ondutyId", "缺少坐诊信息"))) {
            int s = status(reg);
            if (Records.today().equals(visitDate(reg)) && (s == 1 || s == 2)) {
                regs.add(reg);
            }
        }
        Collections.sort(regs, (a, b) -> Long.compare(number(a), number(b)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : regs) {
            Map<String, Object> row = Records.pick(recOut(store, reg), "regRecId", "regRecNo", "regDate", "memberName", "sex",
                    "ageStr", "applyDocName", "currCallNo", "meetingNo", "meetingPw", "visitStatus", "visitStatusName");
            row.put("isReturn", String.valueOf(Records.num(reg, "isReturn", 0)));
            out.add(row);
        }
        return Reply.ok().put("roomWaits", out);
    }

    private static String age(String birthDate) {
        if (birthDate == null || !birthDate.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return "";
        }
        String today = Records.today();
        int years = Integer.parseInt(today.substring(0, 4)) - Integer.parseInt(birthDate.substring(0, 4));
        if (today.substring(5, 10).compareTo(birthDate.substring(5, 10)) < 0) {
            years--;
        }
        return Math.max(0, years) + "岁";
    }
}
