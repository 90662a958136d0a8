/*
 * Stand-in for the app's backend, module "commission" (the doctor's wallet): the balance overview,
 * the wallet records (income and withdrawals) with their filters and details, the appointment
 * behind a mobile-healthcare commission, withdrawing to a bank card or WeChat, bank cards, and the
 * withdrawal password.
 *
 * Data: doctor fields walletBalance (what may be withdrawn; MeActions shows it too), payPwdHash
 * (the withdrawal password's hash; a plain payPwd, as a seed or test may set it, is hashed on first
 * use), thirdUserId (the bound WeChat user, table "wechatUsers" {thirdUserId, nickName}); table
 * "commissions" (income, shared with MeActions: {docId, amount, createTime} and here also
 * walletDetailId (given on first read when missing), reDesc, relateRecId, serviceTypeId,
 * serviceTypeName, billCode, recKindName, memberName, payName, payTime, psType 1 service / 2
 * referral, recomType, recomTypeName, userName, registTime, userTime}); table "withdrawals"
 * {walletDetailId, docId, amount, takeoutWay 2 WeChat / 3 bank card, bankInfoId, inAccout, openId,
 * wechatNick, createTime, progressId 1 applied / 2 in transfer / 3 paid / 4 failed, failReason,
 * progress [{progressId, progressName, updateTime}]}; table "bankCards" (shared with MeActions:
 * {bankInfoId, docId, personName, cardNo, bankName, isDefault 0/1, createTime}); settings
 * minWithdrawAmount, wechatWithdraw (1 = WeChat payout offered), reflectRule (the rules' text);
 * table "appointRecs" (the mobile-healthcare appointments behind commissions of serviceTypeId 21,
 * relateRecId = appointRecId: {appointRecId, docId, appointStatus 0 in service / 1 done / 2
 * cancelled, createTime, comTime, salesmanName, salesmanTelNo, services [{servicelistId, billId,
 * createTime, memberName, sex, ageStr, telNo, serviceStatus 0 to serve / 1 done, dueAmount,
 * actAmount, mmServiceItemList [{serviceitemName, quantity, realPrice}]}]}).
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CommissionActions {

    /** A checked old password lets the doctor set a new one for ten minutes. */
    private static final long PWD_CHECK_MILLIS = 10 * 60 * 1000L;

    private CommissionActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryComBalance", CommissionActions::queryComBalance);
        r.json("doc", "queryComDetailList", CommissionActions::queryComDetailList);
        r.json("doc", "queryComDetailInfo", CommissionActions::queryComDetailInfo);
        r.json("doc", "queryTags", CommissionActions::queryTags);
        r.json("doc", "selectAppointInfo", CommissionActions::selectAppointInfo);
        r.json("doc", "queryReflectBalance", CommissionActions::queryReflectBalance);
        r.json("doc", "queryReflectRule", CommissionActions::queryReflectRule);
        r.json("doc", "saveReflect", CommissionActions::saveReflect);
        r.json("doc", "queryBankCards", CommissionActions::queryBankCards);
        r.json("doc", "addBankCard", CommissionActions::addBankCard);
        r.json("doc", "deleteBankCard", CommissionActions::deleteBankCard);
        r.json("doc", "saveDefaultBank", CommissionActions::saveDefaultBank);
        r.json("doc", "newPayPsw", CommissionActions::newPayPsw);
        r.json("doc", "validatePayPsw", CommissionActions::validatePayPsw);
        r.json("doc", "editPayPsw", CommissionActions::editPayPsw);
    }

    // ---------------------------------------------------------------- overview

    /** queryComBalance(docId) -> CommissionManagerBean {balanceAmount, defaultCardNo, nickName, wechatFlag, hasPayPwd}. */
    static Reply queryComBalance(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> card = defaultCard(req.store(), Records.str(doc, "docId"));
        return Reply.ok()
                .put("balanceAmount", MeActions.money(Records.str(doc, "walletBalance")))
                .put("defaultCardNo", card == null ? "" : tail(Records.str(card, "cardNo")))
                .put("nickName", wechatNick(req.store(), doc))
                .put("wechatFlag", Records.num(Records.of("f", req.store().setting("wechatWithdraw")), "f", 0))
                .put("hasPayPwd", payPwdHash(doc) != null ? 1 : 0);
    }

    /**
     * queryReflectBalance(docId) -> TakeMoneyApplyBean {balanceAmount, availableAmount,
     * unAvailableAmount (withdrawals not paid yet), bankInfoId/defaultBankName/defaultCardNo (the
     * default card), minAmount, nickName, openId, wechatFlag}.
     */
    static Reply queryReflectBalance(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        BigDecimal available = MeActions.money(Records.str(doc, "walletBalance"));
        BigDecimal transit = BigDecimal.ZERO.setScale(2);
        for (Map<String, Object> w : store.findAll("withdrawals", "docId", Records.str(doc, "docId"))) {
            long p = Records.num(w, "progressId", 1);
            if (p == 1 || p == 2) {
                transit = transit.add(MeActions.money(Records.str(w, "amount")));
            }
        }
        Map<String, Object> card = defaultCard(store, Records.str(doc, "docId"));
        String nick = wechatNick(store, doc);
        Reply reply = Reply.ok()
                .put("balanceAmount", available.add(transit))
                .put("availableAmount", available)
                .put("unAvailableAmount", transit)
                .put("minAmount", MeActions.money(String.valueOf(store.setting("minWithdrawAmount"))))
                .put("nickName", nick)
                .put("openId", Records.isEmpty(nick) ? "" : Records.str(doc, "thirdUserId"))
                .put("wechatFlag", Records.num(Records.of("f", store.setting("wechatWithdraw")), "f", 0));
        if (card != null) {
            reply.put("bankInfoId", Records.str(card, "bankInfoId"))
                    .put("defaultBankName", Records.str(card, "bankName"))
                    .put("defaultCardNo", tail(Records.str(card, "cardNo")));
        }
        return reply;
    }

    /** queryReflectRule(docId) -> TakeMoneyRuleBean {ruleContent}. */
    static Reply queryReflectRule(Request req) {
        req.requireDoctor();
        Object rule = req.store().setting("reflectRule");
        return Reply.ok().put("ruleContent", rule == null ? "" : String.valueOf(rule));
    }

    // ---------------------------------------------------------------- wallet records

    /** Every wallet record of a doctor as the list shows it (CommissionBean), newest first. */
    private static List<Map<String, Object>> walletRecords(Store store, String docId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : store.findAll("commissions", "docId", docId)) {
            if (Records.isEmpty(Records.str(c, "walletDetailId"))) {
                c.put("walletDetailId", store.nextId());
            }
            Map<String, Object> row = Records.pick(c, "walletDetailId", "createTime", "reDesc", "memberName", "billCode",
                    "serviceTypeId");
            row.put("reType", "1");
            row.put("reTypeName", "佣金收入");
            row.put("recargeAmount", MeActions.money(Records.str(c, "amount")));
            if (Records.isEmpty(Records.str(row, "reDesc"))) {
                row.put("reDesc", "佣金收入");
            }
            out.add(row);
        }
        for (Map<String, Object> w : store.findAll("withdrawals", "docId", docId)) {
            Map<String, Object> row = Records.pick(w, "walletDetailId", "createTime", "progressId");
            row.put("reType", "2");
            row.put("reTypeName", "提现");
            row.put("recargeAmount", MeActions.money(Records.str(w, "amount")).negate());
            row.put("reDesc", "3".equals(Records.str(w, "takeoutWay")) ? "提现到银行卡" : "提现到微信");
            row.put("progressName", progressName(Records.num(w, "progressId", 1)));
            out.add(row);
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return String.valueOf(b.get("createTime")).compareTo(String.valueOf(a.get("createTime")));
            }
        });
        return out;
    }

    private static String progressName(long progressId) {
        switch ((int) progressId) {
            case 2:
                return "转账中";
            case 3:
                return "提现成功";
            case 4:
                return "提现失败";
            default:
                return "申请中";
        }
    }

    /**
     * queryComDetailList(docId, start, limit[, searchStr (in the description, patient or bill code),
     * createTime (yyyy-MM), tagId (1 income / 2 withdrawals)]) -> CommissionDetailBean {recs,
     * totalIn, totalOut (of the matching records), totalCount}.
     */
    static Reply queryComDetailList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String search = req.str("searchStr");
        String month = req.str("createTime");
        String tag = req.str("tagId");
        BigDecimal in = BigDecimal.ZERO.setScale(2);
        BigDecimal out = BigDecimal.ZERO.setScale(2);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : walletRecords(req.store(), Records.str(doc, "docId"))) {
            if (!Records.isEmpty(month) && !String.valueOf(row.get("createTime")).startsWith(month)) {
                continue;
            }
            if (!Records.isEmpty(tag) && !tag.equals(Records.str(row, "reType"))) {
                continue;
            }
            if (!Records.isEmpty(search) && !(String.valueOf(row.get("reDesc")).contains(search)
                    || String.valueOf(row.get("memberName")).contains(search)
                    || String.valueOf(row.get("billCode")).contains(search))) {
                continue;
            }
            BigDecimal amount = (BigDecimal) row.get("recargeAmount");
            if ("1".equals(Records.str(row, "reType"))) {
                in = in.add(amount);
            } else {
                out = out.add(amount.negate());
            }
            rows.add(row);
        }
        return Reply.ok().put("recs", req.page(rows)).put("totalIn", in).put("totalOut", out)
                .put("totalCount", rows.size());
    }

    /**
     * selectAppointInfo(doctorId, appointRecId, start, limit) -> AppointInfoBean {appointRecInfo
     * {appointStatus, appointStatusStr, createTime, comTime, salesmanName, salesmanTelNo,
     * totalCount, mmServiceList (the page asked for)}}: the mobile-healthcare appointment behind a
     * commission (serviceTypeId 21) with the services done for its patients.
     */
    static Reply selectAppointInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> appoint = req.store().find("appointRecs", "appointRecId", req.required("appointRecId", "缺少预约记录"));
        if (appoint == null || !Records.str(doc, "docId").equals(Records.str(appoint, "docId"))) {
            throw new Fail("预约记录不存在");
        }
        long status = Records.num(appoint, "appointStatus", 0);
        Map<String, Object> info = Records.pick(appoint, "createTime", "comTime", "salesmanName", "salesmanTelNo");
        info.put("appointStatus", status);
        info.put("appointStatusStr", status == 1 ? "已完成" : status == 2 ? "已取消" : "服务中");
        List<Map<String, Object>> services = new ArrayList<>();
        Object stored = appoint.get("services");
        for (Object o : stored instanceof List ? (List<?>) stored : new ArrayList<Object>()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = Records.copy((Map<String, Object>) o);
            long serviceStatus = Records.num(row, "serviceStatus", 0);
            row.put("serviceStatus", serviceStatus);
            row.put("serviceStatusStr", serviceStatus == 1 ? "已完成" : "待服务");
            row.put("dueAmount", MeActions.money(Records.str(row, "dueAmount")));
            row.put("actAmount", MeActions.money(Records.str(row, "actAmount")));
            services.add(row);
        }
        info.put("totalCount", services.size());
        info.put("mmServiceList", req.page(services));
        return Reply.ok().put("appointRecInfo", info);
    }

    /** queryTags(docId) -> FlagsBean {tags: [{tagId, tagName}]}: the kinds of wallet records. */
    static Reply queryTags(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> tags = new ArrayList<>();
        tags.add(Records.of("tagId", "1", "tagName", "佣金收入"));
        tags.add(Records.of("tagId", "2", "tagName", "提现"));
        return Reply.ok().put("tags", tags);
    }

    /** queryComDetailInfo(docId, walletDetailId) -> CommissionIncom {rec (TradeBean), appointRecId}. */
    static Reply queryComDetailInfo(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        walletRecords(store, docId);
        String id = req.required("walletDetailId", "缺少明细ID");
        Map<String, Object> c = store.find("commissions", "walletDetailId", id);
        if (c != null && docId.equals(Records.str(c, "docId"))) {
            Map<String, Object> rec = Records.pick(c, "relateRecId", "reDesc", "billCode", "createTime", "recKindName",
                    "serviceTypeName", "serviceTypeId", "payName", "payTime", "userName", "registTime", "userTime",
                    "recomType", "recomTypeName", "memberName");
            rec.put("walletDetailId", Records.num(c, "walletDetailId", 0));
            rec.put("reType", 1);
            rec.put("reTypeName", "佣金收入");
            rec.put("recargeAmount", MeActions.money(Records.str(c, "amount")));
            rec.put("psType", Records.num(c, "psType", 1));
            if (Records.isEmpty(Records.str(rec, "reDesc"))) {
                rec.put("reDesc", "佣金收入");
            }
            Reply reply = Reply.ok().put("rec", rec);
            if ("21".equals(Records.str(c, "serviceTypeId"))) {
                reply.put("appointRecId", Records.str(c, "relateRecId"));
            }
            return reply;
        }
        Map<String, Object> w = store.find("withdrawals", "walletDetailId", id);
        if (w == null || !docId.equals(Records.str(w, "docId"))) {
            throw new Fail("明细不存在");
        }
        Map<String, Object> rec = Records.pick(w, "createTime", "wechatNick", "inAccout", "failReason", "progress");
        long way = Records.num(w, "takeoutWay", 3);
        rec.put("walletDetailId", Records.num(w, "walletDetailId", 0));
        rec.put("reType", 2);
        rec.put("reTypeName", "提现");
        rec.put("reDesc", way == 3 ? "提现到银行卡" : "提现到微信");
        rec.put("recargeAmount", MeActions.money(Records.str(w, "amount")).negate());
        rec.put("takeoutWay", way);
        rec.put("takeoutWayName", way == 3 ? "银行卡" : "微信");
        rec.put("takeoutDesc", progressName(Records.num(w, "progressId", 1)));
        return Reply.ok().put("rec", rec);
    }

    // ---------------------------------------------------------------- withdrawing

    /**
     * saveReflect(docId, payPwd, takeoutWay 2 WeChat / 3 bank card, openId, withdrawAmount,
     * bankInfoId): the password must be right, the amount at least the least amount and at most
     * the balance, the account the doctor's own; the amount leaves the balance and waits as a
     * withdrawal being applied for.
     */
    static Reply saveReflect(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        if (payPwdHash(doc) == null) {
            throw new Fail("请先设置提现密码");
        }
        if (!payPwdHash(doc).equals(hash(docId, req.required("payPwd", "请输入提现密码")))) {
            throw new Fail("提现密码错误");
        }
        String way = req.required("takeoutWay", "请选择提现方式");
        BigDecimal amount = MeActions.money(req.required("withdrawAmount", "请输入提现金额"));
        BigDecimal balance = MeActions.money(Records.str(doc, "walletBalance"));
        BigDecimal min = MeActions.money(String.valueOf(store.setting("minWithdrawAmount")));
        if (amount.signum() <= 0 || amount.compareTo(min) < 0) {
            throw new Fail("最小提现金额：" + min.toPlainString() + "元");
        }
        if (amount.compareTo(balance) > 0) {
            throw new Fail("提现金额不能大于可提现余额");
        }
        Map<String, Object> w = Records.of("walletDetailId", store.nextId(), "docId", docId, "amount", amount,
                "takeoutWay", Long.parseLong(way.matches("\\d{1,2}") ? way : "0"), "createTime", Records.now(),
                "progressId", 1L);
        if ("3".equals(way)) {
            Map<String, Object> card = store.find("bankCards", "bankInfoId", req.required("bankInfoId", "请选择银行卡"));
            if (card == null || !docId.equals(Records.str(card, "docId"))) {
                throw new Fail("银行卡不存在");
            }
            w.put("bankInfoId", Records.str(card, "bankInfoId"));
            w.put("inAccout", Records.str(card, "bankName") + "(" + tail(Records.str(card, "cardNo")) + ")");
        } else if ("2".equals(way)) {
            String nick = wechatNick(store, doc);
            if (Records.isEmpty(nick) || !req.required("openId", "请先绑定微信").equals(Records.str(doc, "thirdUserId"))) {
                throw new Fail("请先绑定微信");
            }
            w.put("openId", Records.str(doc, "thirdUserId"));
            w.put("wechatNick", nick);
        } else {
            throw new Fail("不支持的提现方式");
        }
        List<Map<String, Object>> progress = new ArrayList<>();
        progress.add(Records.of("progressId", 1, "progressName", "提交申请", "updateTime", Records.now()));
        w.put("progress", progress);
        store.table("withdrawals").add(w);
        doc.put("walletBalance", balance.subtract(amount).toPlainString());
        return Reply.ok();
    }

    // ---------------------------------------------------------------- bank cards

    private static Map<String, Object> defaultCard(Store store, String docId) {
        List<Map<String, Object>> cards = store.findAll("bankCards", "docId", docId);
        for (Map<String, Object> c : cards) {
            if (Records.num(c, "isDefault", 0) == 1) {
                return c;
            }
        }
        return cards.isEmpty() ? null : cards.get(0);
    }

    private static String tail(String cardNo) {
        return cardNo == null ? "" : cardNo.substring(Math.max(0, cardNo.length() - 4));
    }

    /** queryBankCards(docId) -> BankCardManagerBean {cards: [{bankInfoId, bankName, cardNo (last four), isDefault}]}. */
    static Reply queryBankCards(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> def = defaultCard(req.store(), Records.str(doc, "docId"));
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> c : req.store().findAll("bankCards", "docId", Records.str(doc, "docId"))) {
            cards.add(Records.of("bankInfoId", Records.str(c, "bankInfoId"), "bankName", Records.str(c, "bankName"),
                    "cardNo", tail(Records.str(c, "cardNo")), "isDefault", c == def ? 1 : 0));
        }
        return Reply.ok().put("cards", cards);
    }

    /**
     * addBankCard(docId, personName (the doctor's own name), cardNo (15 to 19 digits), bankName) ->
     * BankCardAddBean {bankInfoId}; the first card becomes the default.
     */
    static Reply addBankCard(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        String person = req.required("personName", "请输入持卡人姓名");
        String cardNo = req.required("cardNo", "请输入正确的持卡人卡号").replace(" ", "");
        String bank = req.required("bankName", "请输入开户行名称");
        if (!cardNo.matches("\\d{15,19}")) {
            throw new Fail("请输入正确的持卡人卡号");
        }
        if (!person.equals(Records.str(doc, "docName"))) {
            throw new Fail("只能绑定本人的银行卡");
        }
        for (Map<String, Object> c : store.findAll("bankCards", "docId", docId)) {
            if (cardNo.equals(Records.str(c, "cardNo"))) {
                throw new Fail("该银行卡已绑定");
            }
        }
        String id = store.nextId();
        boolean first = store.findAll("bankCards", "docId", docId).isEmpty();
        store.table("bankCards").add(Records.of("bankInfoId", id, "docId", docId, "personName", person, "cardNo", cardNo,
                "bankName", bank, "isDefault", first ? 1L : 0L, "createTime", Records.now()));
        return Reply.ok().put("bankInfoId", id);
    }

    private static Map<String, Object> ownCard(Request req, String docId) {
        Map<String, Object> card = req.store().find("bankCards", "bankInfoId", req.required("bankInfoId", "缺少银行卡ID"));
        if (card == null || !docId.equals(Records.str(card, "docId"))) {
            throw new Fail("银行卡不存在");
        }
        return card;
    }

    /** deleteBankCard(docId, bankInfoId): a deleted default passes the default to the next card. */
    static Reply deleteBankCard(Request req) {
        Store store = req.store();
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> card = ownCard(req, docId);
        store.table("bankCards").remove(card);
        if (Records.num(card, "isDefault", 0) == 1) {
            List<Map<String, Object>> left = store.findAll("bankCards", "docId", docId);
            if (!left.isEmpty()) {
                left.get(0).put("isDefault", 1L);
            }
        }
        return Reply.ok();
    }

    /** saveDefaultBank(docId, bankInfoId): that card becomes the only default. */
    static Reply saveDefaultBank(Request req) {
        String docId = Records.str(req.requireDoctor(), "docId");
        Map<String, Object> card = ownCard(req, docId);
        for (Map<String, Object> c : req.store().findAll("bankCards", "docId", docId)) {
            c.put("isDefault", c == card ? 1L : 0L);
        }
        return Reply.ok();
    }

    // ---------------------------------------------------------------- withdrawal password

    private static String hash(String docId, String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update((docId + ":pay:").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(pwd.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The doctor's withdrawal password hash (a plain payPwd is hashed here first), or null. */
    private static String payPwdHash(Map<String, Object> doc) {
        Object plain = doc.remove("payPwd");
        if (plain != null) {
            doc.put("payPwdHash", hash(Records.str(doc, "docId"), String.valueOf(plain)));
        }
        return Records.str(doc, "payPwdHash");
    }

    private static String newPwd(Request req) {
        String pwd = req.required("payPw", "请输入6位数字密码");
        if (!pwd.matches("\\d{6}")) {
            throw new Fail("请输入6位数字密码");
        }
        return pwd;
    }

    /** newPayPsw(docId, payPw): sets the first withdrawal password (six digits). */
    static Reply newPayPsw(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        if (payPwdHash(doc) != null) {
            throw new Fail("已设置提现密码");
        }
        doc.put("payPwdHash", hash(Records.str(doc, "docId"), newPwd(req)));
        return Reply.ok();
    }

    /** validatePayPsw(docId, payPw): checks the withdrawal password; a pass allows editPayPsw for a while. */
    static Reply validatePayPsw(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String hash = payPwdHash(doc);
        if (hash == null) {
            throw new Fail("请先设置提现密码");
        }
        if (!hash.equals(hash(Records.str(doc, "docId"), req.required("payPw", "请输入提现密码")))) {
            throw new Fail("提现密码错误");
        }
        doc.put("payPwdCheckedAt", System.currentTimeMillis());
        return Reply.ok();
    }

    /**
     * editPayPsw(docId, payPw): changes the withdrawal password after the old one was checked
     * (validatePayPsw) or the doctor's phone passed an SMS code for it (useType 3).
     */
    static Reply editPayPsw(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String pwd = newPwd(req);
        long checked = Records.num(doc, "payPwdCheckedAt", 0);
        boolean allowed = System.currentTimeMillis() - checked < PWD_CHECK_MILLIS;
        if (!allowed) {
            String phone = Records.str(doc, "accountNum");
            allowed = req.store().takeVerifiedPhone(phone, "3")
                    || req.store().takeVerifiedPhone(Records.str(doc, "loginUser"), "3");
        }
        if (!allowed) {
            throw new Fail("请先验证原提现密码或短信验证码");
        }
        doc.remove("payPwdCheckedAt");
        doc.put("payPwdHash", hash(Records.str(doc, "docId"), pwd));
        return Reply.ok();
    }

    // ---------------------------------------------------------------- WeChat

    /** The nickname of the WeChat user bound to the doctor, or "". */
    private static String wechatNick(Store store, Map<String, Object> doc) {
        Map<String, Object> wx = store.find("wechatUsers", "thirdUserId", Records.str(doc, "thirdUserId"));
        String nick = wx == null ? null : Records.str(wx, "nickName");
        return Records.isEmpty(nick) ? "" : nick;
    }
}
