/*
 * Stand-in for the app's backend, modules "chat"/"cc"/"csc" (conversations): the service behind a
 * chat (queryChatService, finishService), the rehab registrations of a patient
 * (queryDocRecoRegists), the service fee list and pushing services to a patient
 * (queryServiceList, zy/pushInhosService, doc/pushServiceList), revoked messages
 * (csc/revokeChatMessage), the chat's pictures and videos (csc/queryHisChatMediaList), platform
 * call-back (cc/openCall, cc/openCallNew), and the checks the reminders and system messages make
 * before opening a record (varifyOutpatStatus, queryRecStatus, checkReceivePatient).
 *
 * Data: table "chatServices" {serviceId, docId, memAccount, memberName, serviceType ("7" consult,
 * "20"/"0" rehab), inhosServicetypeId (1 text, 2 video, 3 phone), serviceStatus 1 running / 2
 * finished, startTime, endTime}; table "recoRegists" (rehab registrations: {registId, guidRecId,
 * docId, docsetId, mid, pid, memAccount, memberName, sex, ageStr, appuserType 0 referral / 1
 * discharge / 2 outpatient, appuserTime, registDate, inhosServicetypeId, guidStatus as in
 * RecoverActions (1 booked / 2 to guide / 3 to evaluate / 4 cancelled / 5 evaluated), inhosStatus,
 * inhosStatusName, applyStatus, curDiag, nextTime});
 * table "inhosFees" {feeId, feeName, price, inhosServicetypeId, inhosServicetypeName, orgId};
 * table "serviceSends" (services pushed to a patient: one fee, or recs [{feeId, feeName, price, quantity}]); table
 * "revokedMessages"; table "chatMedia" (the IM service's archive of pictures and videos sent in chats: {mscUniqueId,
 * fromAccount, toAccount, fileId, fileType 2 picture / 3 video, videoTime, sendTime}); table "calls"
 * (call-backs asked for); patients' imAccount and telNo;
 * table "regRecs" (clinic registrations: {regRecId, docId, regStatusId 1 booked / 2 waiting / 3
 * done / 4 cancelled, ondutyId, receiveDocId}); records looked up by queryRecStatus: "conRecs"
 * (conRecId), "regRecs" (regRecId), "remoteRecs" (remoteRecId), "roomRecs" (roomRecId), with
 * deleteFlag 1 for a deleted one.
 */
package com.rallefen.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ChatActions {

    private ChatActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryChatService", ChatActions::queryChatService);
        r.json("doc", "finishService", ChatActions::finishService);
        r.json("doc", "queryDocRecoRegists", ChatActions::queryDocRecoRegists);
        r.json("doc", "queryServiceList", ChatActions::queryServiceList);
        r.json("zy", "pushInhosService", ChatActions::pushInhosService);
        r.json("doc", "pushServiceList", ChatActions::pushServiceList);
        r.json("csc", "revokeChatMessage", ChatActions::revokeChatMessage);
        r.json("csc", "queryHisChatMediaList", ChatActions::queryHisChatMediaList);
        r.json("cc", "openCall", ChatActions::openCall);
        r.json("cc", "openCallNew", ChatActions::openCallNew);
        r.json("doc", "varifyOutpatStatus", ChatActions::varifyOutpatStatus);
        r.json("doc", "queryRecStatus", ChatActions::queryRecStatus);
        r.json("doc", "checkReceivePatient", ChatActions::checkReceivePatient);
    }

    /** The doctor whose IM identifier (userIdSign) this is, or null. */
    static Map<String, Object> doctorByAccount(Store store, String account) {
        if (Records.isEmpty(account)) {
            return null;
        }
        Map<String, Object> doc = store.find("doctors", "userIdSign", account);
        if (doc == null && account.startsWith("hmdoc_")) {
            doc = store.find("doctors", "userId", account.substring("hmdoc_".length()));
        }
        return doc;
    }

    // ---------------------------------------------------------------- chat services

    /**
     * queryChatService(docAccount, memAccount) -> ChatServiceBean {serviceType}: the running service
     * with that patient ("7" consult, "20"/"0" rehab); none when there is none.
     */
    static Reply queryChatService(Request req) {
        Store store = req.store();
        Map<String, Object> doc = doctorByAccount(store, req.str("docAccount"));
        if (doc == null) {
            throw new Fail("医生不存在");
        }
        String mem = req.required("memAccount", "缺少患者账号");
        Map<String, Object> found = null;
        for (Map<String, Object> s : store.findAll("chatServices", "docId", Records.str(doc, "docId"))) {
            if (mem.equals(Records.str(s, "memAccount")) && Records.num(s, "serviceStatus", 0) == 1) {
                found = s;
            }
        }
        Reply reply = Reply.ok();
        if (found != null) {
            return reply.put("serviceType", Records.str(found, "serviceType"));
        }
        for (Map<String, Object> reg : store.findAll("recoRegists", "docId", Records.str(doc, "docId"))) {
            long status = Records.num(reg, "guidStatus", 0);
            if (mem.equals(Records.str(reg, "memAccount")) && (status == 1 || status == 2)) {
                return reply.put("serviceType", "20");
            }
        }
        return reply;
    }

    /** finishService(docId, imAccount, inhosServicetypeId 1 text / 2 video / 3 phone): ends the running service. */
    static Reply finishService(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String mem = req.required("imAccount", "缺少患者账号");
        String type = req.str("inhosServicetypeId");
        Map<String, Object> found = null;
        for (Map<String, Object> s : store.findAll("chatServices", "docId", Records.str(doc, "docId"))) {
            if (mem.equals(Records.str(s, "memAccount")) && Records.num(s, "serviceStatus", 0) == 1
                    && (Records.isEmpty(type) || type.equals(Records.str(s, "inhosServicetypeId")))) {
                found = s;
            }
        }
        if (found == null) {
            throw new Fail("当前没有进行中的" + (Records.isEmpty(type) ? "" : ScheduleActions.serviceName(Records.num(
                    Records.of("t", type), "t", 0))) + "服务");
        }
        found.put("serviceStatus", 2L);
        found.put("endTime", Records.now());
        return Reply.ok();
    }

    /**
     * queryDocRecoRegists(docId, start, limit[, memAccount, tabFlag 1..3 = appuserType + 1 (4 =
     * all), guidStatus, inhosStatus, timeType/startTime/endTime, sex, inhosServicetypeId, keyword])
     * -> QueryDocRecoRegistsBean {recoGuids}, newest first.
     */
    static Reply queryDocRecoRegists(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String tab = req.str("tabFlag");
        String mem = req.str("memAccount");
        String from = req.has("startTime") ? ScheduleActions.date(req.str("startTime"), null) : null;
        String to = req.has("endTime") ? ScheduleActions.date(req.str("endTime"), null) : null;
        String keyword = req.str("keyword");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> reg : req.store().findAll("recoRegists", "docId", Records.str(doc, "docId"))) {
            if (!Records.isEmpty(tab) && !"4".equals(tab)
                    && Records.num(reg, "appuserType", 0) + 1 != Records.num(Records.of("t", tab), "t", 0)) {
                continue;
            }
            if (!Records.isEmpty(mem) && !mem.equals(Records.str(reg, "memAccount"))) {
                continue;
            }
            long status = Records.num(reg, "guidStatus", 0);
            if ("-1".equals(req.str("guidStatus")) ? status != 3 && status != 5 : !same(req, reg, "guidStatus")) {
                continue; // "-1": the done tab (guided: to evaluate or evaluated)
            }
            if (!same(req, reg, "inhosStatus") || !same(req, reg, "inhosServicetypeId")) {
                continue;
            }
            if (req.has("sex") && !req.str("sex").equals(Records.str(reg, "sexId"))
                    && !req.str("sex").equals(Records.str(reg, "sex"))) {
                continue;
            }
            String day = Records.str(reg, "appuserTime");
            day = day == null || day.length() < 10 ? "" : day.substring(0, 10);
            if ((from != null && day.compareTo(from) < 0) || (to != null && day.compareTo(to) > 0)) {
                continue;
            }
            if (!Records.isEmpty(keyword) && !String.valueOf(reg.get("memberName")).contains(keyword)) {
                continue;
            }
            Map<String, Object> row = Records.pick(reg, "inhosStatus", "inhosStatusName", "ageStr", "applyStatus",
                    "appuserTime", "appuserType", "curDiag", "guidStatus", "inhosServicetypeId", "inhosServicetypeName",
                    "memberName", "nextTime", "guidRecId", "mid", "pid", "registDate", "registId", "sex");
            row.put("guidStatusName", RecoverActions.statusName(status));
            out.add(row);
        }
        Collections.reverse(out);
        return Reply.ok().put("recoGuids", req.page(out));
    }

    private static boolean same(Request req, Map<String, Object> row, String key) {
        return !req.has(key) || req.str(key).equals(Records.str(row, key));
    }

    /** queryServiceList(docId) -> ChooseServiceBean {recs: the fee items of the doctor's hospital}. */
    static Reply queryServiceList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String org = Records.str(doc, "orgId");
        List<Map<String, Object>> recs = new ArrayList<>();
        for (Map<String, Object> f : req.store().table("inhosFees")) {
            String feeOrg = Records.str(f, "orgId");
            if (Records.isEmpty(feeOrg) || feeOrg.equals(org)) {
                Map<String, Object> row = Records.pick(f, "inhosServicetypeId", "inhosServicetypeName", "feeId", "feeName");
                row.put("price", MeActions.money(Records.str(f, "price")));
                recs.add(row);
            }
        }
        return Reply.ok().put("recs", recs);
    }

    /**
     * zy/pushInhosService(docId, imAccount, feeId) -> ChooserServiceSendBean {sendRecId}: offers the
     * patient a paid service from the fee list (table "serviceSends", unpaid until the patient pays).
     */
    static Reply pushInhosService(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> fee = fee(req.store(), doc, req.required("feeId", "请选择服务"));
        return push(req, doc, Records.of("feeId", Records.str(fee, "feeId"), "feeName", Records.str(fee, "feeName"),
                "price", MeActions.money(Records.str(fee, "price")), "inhosServicetypeId", fee.get("inhosServicetypeId")));
    }

    /**
     * doc/pushServiceList(docId, imAccount, recs[i].feeId, recs[i].quantity) -> ChooserServiceSendBean {sendRecId}:
     * offers the patient the fee items chosen, each with its quantity.
     */
    static Reply pushServiceList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> recs = new ArrayList<>();
        for (Map<String, Object> rec : req.<Map<String, Object>>list("recs")) {
            Map<String, Object> fee = fee(req.store(), doc, Records.str(rec, "feeId"));
            long quantity = Records.num(rec, "quantity", 0);
            if (quantity < 1) {
                throw new Fail("请选择服务数量");
            }
            recs.add(Records.of("feeId", Records.str(fee, "feeId"), "feeName", Records.str(fee, "feeName"),
                    "price", MeActions.money(Records.str(fee, "price")), "quantity", quantity));
        }
        if (recs.isEmpty()) {
            throw new Fail("请选择服务");
        }
        return push(req, doc, Records.of("recs", recs));
    }

    /** A fee item of the doctor's hospital (or of every hospital). */
    private static Map<String, Object> fee(Store store, Map<String, Object> doc, String feeId) {
        Map<String, Object> fee = store.find("inhosFees", "feeId", feeId);
        String org = Records.str(fee, "orgId");
        if (fee == null || (!Records.isEmpty(org) && !org.equals(Records.str(doc, "orgId")))) {
            throw new Fail("服务不存在");
        }
        return fee;
    }

    /** Offers the patient (imAccount) what is pushed, unpaid until the patient pays: answers its sendRecId. */
    private static Reply push(Request req, Map<String, Object> doc, Map<String, Object> offer) {
        Store store = req.store();
        String mem = req.required("imAccount", "缺少患者账号");
        Map<String, Object> pat = store.find("patients", "imAccount", mem);
        if (pat == null) {
            throw new Fail("患者不存在");
        }
        String id = store.nextId();
        Map<String, Object> send = Records.of("sendRecId", id, "docId", Records.str(doc, "docId"), "imAccount", mem,
                "pid", Records.str(pat, "pid"));
        send.putAll(offer);
        send.put("payStatus", Boolean.FALSE);
        send.put("sendTime", Records.now());
        store.table("serviceSends").add(send);
        return Reply.ok().put("sendRecId", id);
    }

    /** csc/revokeChatMessage(fromAccount, toAccount, mscUniqueId): notes a message the doctor took back. */
    static Reply revokeChatMessage(Request req) {
        Store store = req.store();
        if (doctorByAccount(store, req.str("fromAccount")) == null) {
            throw new Fail("发送人不存在");
        }
        String id = req.required("mscUniqueId", "缺少消息ID");
        String to = req.required("toAccount", "缺少接收人");
        if (store.find("revokedMessages", "mscUniqueId", id) == null) {
            store.table("revokedMessages").add(Records.of("mscUniqueId", id, "fromAccount", req.str("fromAccount"),
                    "toAccount", to, "revokeTime", Records.now()));
        }
        return Reply.ok();
    }

    /**
     * csc/queryHisChatMediaList(id, mscUniqueId, queryType 0 around it / -1 earlier / 1 later,
     * limit) -> ChatMediaBean {chatMediaList: [{mscUniqueId, fileId, fileType 2 picture / 3 video,
     * videoTime}]}: the pictures and videos of the doctor's conversation that holds the message, as
     * the IM service archives them (not those taken back); earlier ones nearest first.
     */
    static Reply queryHisChatMediaList(Request req) {
        Store store = req.store();
        String me = Records.str(req.requireDoctor(), "userIdSign");
        Map<String, Object> msg = store.find("chatMedia", "mscUniqueId", req.required("mscUniqueId", "缺少消息ID"));
        if (msg == null || !me.equals(Records.str(msg, "fromAccount")) && !me.equals(Records.str(msg, "toAccount"))) {
            throw new Fail("消息不存在");
        }
        String peer = me.equals(Records.str(msg, "fromAccount")) ? Records.str(msg, "toAccount") : Records.str(msg, "fromAccount");
        List<Map<String, Object>> media = new ArrayList<>();
        for (Map<String, Object> m : store.table("chatMedia")) {
            String from = Records.str(m, "fromAccount");
            String to = Records.str(m, "toAccount");
            if ((me.equals(from) && peer.equals(to) || peer.equals(from) && me.equals(to))
                    && store.find("revokedMessages", "mscUniqueId", m.get("mscUniqueId")) == null || m == msg) {
                media.add(m);
            }
        }
        Collections.sort(media, (a, b) -> Records.str(a, "sendTime").compareTo(Records.str(b, "sendTime")));
        int at = media.indexOf(msg);
        int limit = req.limit();
        List<Map<String, Object>> page;
        if ("-1".equals(req.str("queryType"))) {
            page = new ArrayList<>(media.subList(Math.max(0, at - limit), at));
            Collections.reverse(page);
        } else if ("1".equals(req.str("queryType"))) {
            page = media.subList(at + 1, Math.min(media.size(), at + 1 + limit));
        } else {
            int from = Math.max(0, Math.min(at - limit / 2, media.size() - limit));
            page = media.subList(from, Math.min(media.size(), from + limit));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : page) {
            out.add(Records.pick(m, "mscUniqueId", "fileId", "fileType", "videoTime"));
        }
        return Reply.ok().put("chatMediaList", out);
    }

    // ---------------------------------------------------------------- call-back

    /**
     * cc/openCall(callingId (doctor's IM id), calledId (patient's IM id), callType[, recId,
     * serviceTypeId, telNo]): the platform rings the doctor, then the patient (telNo, else the
     * patient's phone).
     */
    static Reply openCall(Request req) {
        Store store = req.store();
        Map<String, Object> doc = doctorByAccount(store, req.str("callingId"));
        if (doc == null) {
            throw new Fail("主叫用户不存在");
        }
        return call(req, doc, req.required("calledId", "缺少被叫用户"), req.str("telNo"));
    }

    /** cc/openCallNew(bjId (callee's IM id), zjId (the doctor's id), callType). */
    static Reply openCallNew(Request req) {
        Map<String, Object> doc = req.store().doctor(req.str("zjId"));
        if (doc == null) {
            throw new Fail("主叫用户不存在");
        }
        return call(req, doc, req.required("bjId", "缺少被叫用户"), null);
    }

    private static Reply call(Request req, Map<String, Object> doc, String callee, String tel) {
        Store store = req.store();
        String calledTel = tel;
        if (Records.isEmpty(calledTel)) {
            Map<String, Object> pat = store.find("patients", "imAccount", callee);
            Map<String, Object> other = pat == null ? doctorByAccount(store, callee) : null;
            calledTel = pat != null ? Records.str(pat, "telNo") : other != null ? Records.str(other, "loginUser") : null;
        }
        if (Records.isEmpty(calledTel) || !calledTel.matches(AccountActions.PHONE + "|0\\d{9,11}")) {
            throw new Fail("对方未留有效的电话号码，无法呼叫");
        }
        if (doc.get("loginUser") == null) {
            throw new Fail("您的账号未绑定手机号码");
        }
        store.table("calls").add(Records.of("callId", store.nextId(), "docId", Records.str(doc, "docId"),
                "callerTel", Records.str(doc, "loginUser"), "calledId", callee, "calledTel", calledTel,
                "callType", req.str("callType"), "recId", req.str("recId"), "serviceTypeId", req.str("serviceTypeId"),
                "createTime", Records.now()));
        return Reply.ok();
    }

    // ---------------------------------------------------------------- record checks

    /**
     * varifyOutpatStatus(flag, regRecId) -> VarifyOutPatBean {result}: true while the registration
     * is still open (booked or waiting), so the reminder is worth showing.
     */
    static Reply varifyOutpatStatus(Request req) {
        Map<String, Object> reg = req.store().find("regRecs", "regRecId", req.required("regRecId", "缺少挂号记录"));
        long status = Records.num(reg, "regStatusId", 0);
        boolean open = reg != null && Records.num(reg, "deleteFlag", 0) != 1 && status != 3 && status != 4;
        return Reply.ok().put("result", open);
    }

    /** queryRecStatus(docId, recId, serviceTypeId) -> StatusBean {flag 1 = the record was deleted}. */
    static Reply queryRecStatus(Request req) {
        req.requireDoctor();
        String recId = req.required("recId", "缺少记录ID");
        String type = req.str("serviceTypeId", "");
        String[] where;
        switch (type) {
            case "2":
                where = new String[]{"conRecs", "conRecId"};
                break;
            case "6":
                where = new String[]{"regRecs", "regRecId"};
                break;
            case "14":
                where = new String[]{"remoteRecs", "remoteRecId"};
                break;
            case "15":
                where = new String[]{"roomRecs", "roomRecId"};
                break;
            default:
                throw new Fail("不支持的服务类型");
        }
        Map<String, Object> rec = req.store().find(where[0], where[1], recId);
        boolean deleted = rec == null || Records.num(rec, "deleteFlag", 0) == 1;
        return Reply.ok().put("flag", deleted ? 1 : 0);
    }

    /**
     * checkReceivePatient(docId, regRecId) -> CheckReceive {meetingNo, meetingPw, ondutyId}: the
     * expert (role 5) takes the waiting registration into the expert room (refused when another
     * doctor took it).
     */
    static Reply checkReceivePatient(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> reg = req.store().find("regRecs", "regRecId", req.required("regRecId", "缺少挂号记录"));
        if (reg == null || Records.num(reg, "deleteFlag", 0) == 1) {
            throw new Fail("挂号记录不存在");
        }
        long status = Records.num(reg, "regStatusId", 0);
        if (status == 3 || status == 4) {
            throw new Fail(status == 3 ? "该患者已就诊完成" : "该挂号已取消");
        }
        boolean expert = false;
        Object roles = doc.get("docroleList");
        if (roles instanceof List) {
            for (Object role : (List<?>) roles) {
                expert |= role instanceof Map && Records.num((Map<String, ?>) role, "doctorroleId", 0) == 5;
            }
        }
        if (!expert) {
            throw new Fail("您还没有开通专家门诊");
        }
        String docId = Records.str(doc, "docId");
        String taken = Records.str(reg, "receiveDocId");
        if (!Records.isEmpty(taken) && !taken.equals(docId)) {
            throw new Fail("该患者已被其他医生接诊");
        }
        if (Records.isEmpty(Records.str(doc, "meetingNo"))) {
            throw new Fail("您还没有注册会议室号码");
        }
        reg.put("receiveDocId", docId);
        return Reply.ok().put("meetingNo", Records.str(doc, "meetingNo")).put("meetingPw", Records.str(doc, "meetingPw"))
                .put("ondutyId", Records.str(reg, "ondutyId"));
    }
}
