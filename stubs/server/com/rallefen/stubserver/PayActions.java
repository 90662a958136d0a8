/*
 * Stand-in for the app's backend, modules "pay"/"mem"/"main" (paying): bills, coupons, special
 * offers, the pay request (pay/sweepPay) and the pay-status poll (pay/queryPayStatus), and the
 * clinic's "register into the waiting room after paying" (queryRegisterFkTC).
 *
 * Nothing is ever paid here: an order answers paid only after the test hook
 * StubServer.markOrderPaid(orderId) (Store table "orders", payStatus). sweepPay stores the pay
 * request on the bill (amounts, discount, way) and answers what the app needs to start paying (a
 * QR-code link, or an order for the Alipay / WeChat SDK, whose stand-ins never pay).
 *
 * Data: table "bills" {billId, billCode, saleOrderId, docId, billDesc, billType, serviceTypeId,
 * relationId, createTime, relaName, memberName, dueAmount, disAmount, actAmount, payStatusId (1 to
 * pay, 2 paid, 3 cancelled), billScripts: [{goodName, price, quantity}], and, after sweepPay,
 * couponType 2 coupon / 3 offer, promotionId, payWay, payType}; table "coupons" {couponId, docId,
 * couponTypeId (3 = one use), serviceTypeId, couponScope (1 = any service), amount, xamount (least
 * bill amount), couponName, couponDesc, couponTypeDesc, sendScriptId, useStartTime, useEndTime,
 * useFlag 0 unused / 1 used}; table "specialOffers" {promotionId, promotionName, price,
 * serviceTypeId, orgId, startTime, endTime}; table "regRecs" {regRecId, docId, regRecNo,
 * roomName, saleOrderId, isReturn, waitFlag, waitTime}.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class PayActions {

    private PayActions() {
    }

    static void register(ActionRegistry r) {
        r.json("pay", "sweepPay", PayActions::sweepPay);
        r.json("pay", "queryPayStatus", PayActions::queryPayStatus);
        r.json("mem", "queryPayCouponNew", PayActions::queryPayCouponNew);
        r.json("mem", "queryPayCoupons", PayActions::queryPayCoupons);
        r.json("doc", "querySpecialOffers", PayActions::querySpecialOffers);
        r.json("doc", "queryMyCouponDoc", PayActions::queryMyCouponDoc);
        r.json("doc", "queryBillList", PayActions::queryBillList);
        r.json("doc", "queryBillDetail", PayActions::queryBillDetail);
        r.json("doc", "queryRegisterFkTC", PayActions::queryRegisterFkTC);
        r.json("doc", "queryOutpatDetForRegSuccess", PayActions::queryOutpatDetForRegSuccess);
    }

    // ---------------------------------------------------------------- paying

    /**
     * sweepPay(mid, orderId, money, payType 1 Alipay / 2 WeChat / 4 nothing to pay, billType,
     * serviceTypeId, disAmount, promotionId, couponType, payWay 1 in-app / 2 QR code) -> PayCodeBean
     * {qrCode | aliOrderInfo | wxOrderInfo}. The discount must be one this payer may use on this
     * bill, and money + disAmount the bill's amount.
     */
    static Reply sweepPay(Request req) {
        Store store = req.store();
        String orderId = req.required("orderId", "缺少订单号");
        Map<String, Object> bill = billByOrder(store, orderId);
        if (store.isOrderPaid(orderId)) {
            throw new Fail("订单已支付，请勿重复支付");
        }
        if ("3".equals(Records.str(bill, "payStatusId"))) {
            throw new Fail("订单已取消");
        }
        String payer = req.required("mid", "缺少付款人");
        String payType = req.required("payType", "请选择支付方式");
        if (!"1".equals(payType) && !"2".equals(payType) && !"4".equals(payType)) {
            throw new Fail("不支持的支付方式");
        }
        String payWay = req.str("payWay", "1");
        BigDecimal due = MeActions.money(Records.str(bill, "dueAmount"));
        BigDecimal money = MeActions.money(req.str("money"));
        BigDecimal dis = MeActions.money(req.str("disAmount"));
        String couponType = req.str("couponType", "");
        String promotionId = req.str("promotionId");
        if (dis.signum() > 0) {
            BigDecimal allowed = discount(store, bill, payer, couponType, promotionId);
            if (allowed == null) {
                throw new Fail("优惠券不可用");
            }
            if (dis.compareTo(allowed.min(due)) != 0) {
                throw new Fail("优惠金额不正确");
            }
        } else {
            couponType = "";
            promotionId = null;
        }
        if (money.add(dis).compareTo(due) != 0) {
            throw new Fail("支付金额不正确");
        }
        if ("4".equals(payType) != (money.signum() == 0)) {
            throw new Fail("支付金额不正确");
        }
        bill.put("disAmount", dis);
        bill.put("actAmount", money);
        bill.put("couponType", couponType);
        bill.put("promotionId", promotionId);
        bill.put("payType", payType);
        bill.put("payWay", Long.parseLong(payWay.matches("\\d{1,3}") ? payWay : "1"));
        Map<String, Object> payerDoc = store.doctor(payer);
        bill.put("payName", payerDoc != null && !Records.isEmpty(Records.str(payerDoc, "docName"))
                ? Records.str(payerDoc, "docName") : payer);
        if (req.has("billType")) {
            bill.put("billType", req.str("billType"));
        }
        Map<String, Object> order = store.find("orders", "orderId", orderId);
        if (order == null) {
            order = Records.of("orderId", orderId, "payStatus", Boolean.FALSE);
            store.table("orders").add(order);
        }
        order.put("amount", money);
        order.put("payType", payType);
        Reply reply = Reply.ok();
        if ("4".equals(payType)) {
            return reply;
        }
        if ("2".equals(payWay)) {
            return reply.put("qrCode", MeActions.base(req) + "/pay/code?orderId=" + orderId + "&payType=" + payType + "&money=" + money.toPlainString());
        }
        if ("1".equals(payType)) {
            // The order string has a fixed app_id and carries no sign or sign_type parameter,
            // unlike a real Alipay app-pay order string, which is signed over its parameters
            // before the Alipay SDK will accept it.
            return reply.put("aliOrderInfo", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + orderId
                    + "&total_amount=" + money.toPlainString() + "&subject=" + Records.str(bill, "billDesc"));
        }
        String nonce = Long.toHexString(System.nanoTime());
        // Every field is either fixed or taken from the order id and clock, and sign is only a
        // prefix plus the nonce, unlike a real WeChat Pay app order, whose sign is computed from
        // the other fields with the merchant key and is checked by WeChat.
        return reply.put("wxOrderInfo", Records.of("appId", "stubwxapp", "partnerId", "stubpartner",
                "docAppId", "stubwxapp", "docPartnerId", "stubpartner",
                "prepayId", "wx" + orderId, "packageValue", "Sign=WXPay", "nonceStr", nonce,
                "timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub-" + nonce));
    }

    /** queryPayStatus(saleOrderId, billType) -> OrderStatus {payStatus}: true only after markOrderPaid. */
    static Reply queryPayStatus(Request req) {
        Store store = req.store();
        String orderId = req.required("saleOrderId", "缺少订单号");
        if (store.find("orders", "orderId", orderId) == null && store.find("bills", "saleOrderId", orderId) == null) {
            throw new Fail("订单不存在");
        }
        settle(store);
        return Reply.ok().put("payStatus", store.isOrderPaid(orderId));
    }

    /** Paid orders: their bills become paid and the coupons used on them used up. */
    private static void settle(Store store) {
        for (Map<String, Object> bill : store.table("bills")) {
            if ("1".equals(Records.str(bill, "payStatusId")) && store.isOrderPaid(Records.str(bill, "saleOrderId"))) {
                bill.put("payStatusId", "2");
                bill.put("payTime", Records.now());
                if (bill.get("actAmount") == null) {
                    bill.put("actAmount", MeActions.money(Records.str(bill, "dueAmount")));
                }
                if ("2".equals(Records.str(bill, "couponType"))) {
                    Map<String, Object> c = store.find("coupons", "sendScriptId", Records.str(bill, "promotionId"));
                    if (c != null) {
                        c.put("useFlag", 1L);
                        c.put("useTime", Records.now());
                    }
                }
            }
        }
    }

    private static Map<String, Object> billByOrder(Store store, String orderId) {
        Map<String, Object> bill = store.find("bills", "saleOrderId", orderId);
        if (bill == null) {
            throw new Fail("订单不存在");
        }
        return bill;
    }

    private static Map<String, Object> bill(Store store, String billId) {
        Map<String, Object> bill = Records.isEmpty(billId) ? null : store.find("bills", "billId", billId);
        if (bill == null) {
            throw new Fail("账单不存在");
        }
        return bill;
    }

    /** The discount a payer may take on a bill with a coupon (2) or offer (3), or null when not allowed. */
    private static BigDecimal discount(Store store, Map<String, Object> bill, String payer, String couponType,
                                       String promotionId) {
        if (Records.isEmpty(promotionId)) {
            return null;
        }
        BigDecimal due = MeActions.money(Records.str(bill, "dueAmount"));
        String service = Records.str(bill, "serviceTypeId");
        if ("2".equals(couponType)) {
            Map<String, Object> c = store.find("coupons", "sendScriptId", promotionId);
            if (c == null || !payer.equals(Records.str(c, "docId")) || !usable(c, service, due)) {
                return null;
            }
            return couponValue(c, due);
        }
        if ("3".equals(couponType)) {
            Map<String, Object> o = store.find("specialOffers", "promotionId", promotionId);
            if (o == null || !offerFits(o, service, null)) {
                return null;
            }
            return MeActions.money(Records.str(o, "price"));
        }
        return null;
    }

    // ---------------------------------------------------------------- coupons and offers

    private static boolean usable(Map<String, Object> c, String serviceTypeId, BigDecimal amount) {
        if (Records.num(c, "useFlag", 0) != 0 || expired(c)) {
            return false;
        }
        String start = Records.str(c, "useStartTime");
        if (!Records.isEmpty(start) && start.substring(0, Math.min(10, start.length())).compareTo(Records.today()) > 0) {
            return false;
        }
        if (Records.num(c, "couponScope", 0) != 1 && !Records.isEmpty(serviceTypeId)
                && !serviceTypeId.equals(Records.str(c, "serviceTypeId"))) {
            return false;
        }
        return amount == null || amount.compareTo(MeActions.money(Records.str(c, "xamount"))) >= 0;
    }

    private static boolean expired(Map<String, Object> c) {
        String end = Records.str(c, "useEndTime");
        return !Records.isEmpty(end) && end.substring(0, Math.min(10, end.length())).compareTo(Records.today()) < 0;
    }

    /** What a coupon takes off a bill: a one-use coupon (type 3) the whole of it. */
    private static BigDecimal couponValue(Map<String, Object> c, BigDecimal due) {
        return Records.num(c, "couponTypeId", 0) == 3 ? due : MeActions.money(Records.str(c, "amount"));
    }

    private static boolean offerFits(Map<String, Object> o, String serviceTypeId, String orgId) {
        String today = Records.today();
        String start = Records.str(o, "startTime");
        String end = Records.str(o, "endTime");
        return (Records.isEmpty(serviceTypeId) || Records.isEmpty(Records.str(o, "serviceTypeId"))
                || serviceTypeId.equals(Records.str(o, "serviceTypeId")))
                && (Records.isEmpty(orgId) || Records.isEmpty(Records.str(o, "orgId")) || orgId.equals(Records.str(o, "orgId")))
                && (Records.isEmpty(start) || start.substring(0, 10).compareTo(today) <= 0)
                && (Records.isEmpty(end) || end.substring(0, 10).compareTo(today) >= 0);
    }

    private static Map<String, Object> couponOut(Map<String, Object> c) {
        Map<String, Object> out = Records.pick(c, "couponId", "couponTypeId", "serviceTypeId", "couponScope", "couponName",
                "useStartTime", "useEndTime", "couponDesc", "couponTypeDesc", "sendScriptId");
        out.put("amount", MeActions.money(Records.str(c, "amount")));
        out.put("xamount", MeActions.money(Records.str(c, "xamount")));
        int flag = Records.num(c, "useFlag", 0) == 1 ? 1 : expired(c) ? 2 : 0;
        out.put("useFlag", flag);
        out.put("useFlagStr", flag == 0 ? "未使用" : flag == 1 ? "已使用" : "已失效");
        return out;
    }

    private static Map<String, Object> offerOut(Map<String, Object> o) {
        Map<String, Object> out = Records.pick(o, "promotionId", "promotionName");
        out.put("price", MeActions.money(Records.str(o, "price")));
        return out;
    }

    /** queryMyCouponDoc(docId, useFlag 0 unused / 1 used / 2 expired, start, limit) -> CoupListBean {couponList}. */
    static Reply queryMyCouponDoc(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        settle(req.store());
        int wanted = req.intParam("useFlag", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : req.store().findAll("coupons", "docId", Records.str(doc, "docId"))) {
            Map<String, Object> row = couponOut(c);
            if (Records.num(row, "useFlag", 0) == wanted) {
                out.add(row);
            }
        }
        return Reply.ok().put("couponList", req.page(out));
    }

    /** queryPayCoupons(mid, useFlag, serviceTypeId, amount, start, limit) -> CoupListBean: the coupons usable now. */
    static Reply queryPayCoupons(Request req) {
        settle(req.store());
        String payer = req.required("mid", "缺少付款人");
        BigDecimal amount = req.has("amount") ? MeActions.money(req.str("amount")) : null;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : req.store().findAll("coupons", "docId", payer)) {
            if (usable(c, req.str("serviceTypeId"), amount)) {
                out.add(couponOut(c));
            }
        }
        return Reply.ok().put("couponList", req.page(out));
    }

    /** querySpecialOffers(docId, orgId, billId) -> SpecilaOffersBean {specilaOffers, specialOffer (the best)}. */
    static Reply querySpecialOffers(Request req) {
        req.requireDoctor();
        Map<String, Object> bill = bill(req.store(), req.str("billId"));
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> best = null;
        for (Map<String, Object> o : req.store().table("specialOffers")) {
            if (offerFits(o, Records.str(bill, "serviceTypeId"), req.str("orgId"))) {
                out.add(offerOut(o));
                if (best == null || MeActions.money(Records.str(o, "price"))
                        .compareTo(MeActions.money(Records.str(best, "price"))) > 0) {
                    best = o;
                }
            }
        }
        Reply reply = Reply.ok().put("specilaOffers", out);
        return best == null ? reply : reply.put("specialOffer", offerOut(best));
    }

    /**
     * queryPayCouponNew(mid, billId, serviceTypeId, amount) -> CoupChoosedBean {bill {billDesc,
     * billScripts}, payWay (> 0 when sweepPay already bound a discount to the bill), couponType
     * (2 coupon / 3 offer), coupon | specialOffer: the bound one, else the best one on offer}.
     */
    static Reply queryPayCouponNew(Request req) {
        Store store = req.store();
        settle(store);
        String payer = req.required("mid", "缺少付款人");
        Map<String, Object> bill = bill(store, req.str("billId"));
        if (!"1".equals(Records.str(bill, "payStatusId")) || store.isOrderPaid(Records.str(bill, "saleOrderId"))) {
            throw new Fail("账单已支付或已取消");
        }
        List<Map<String, Object>> scripts = new ArrayList<>();
        Object list = bill.get("billScripts");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                @SuppressWarnings("unchecked")
                Map<String, Object> s = (Map<String, Object>) o;
                scripts.add(Records.of("goodName", Records.str(s, "goodName"), "price", MeActions.money(Records.str(s, "price")),
                        "quanlity", Records.num(s, "quantity", 1)));
            }
        }
        Reply reply = Reply.ok().put("bill", Records.of("billDesc", Records.str(bill, "billDesc"), "billScripts", scripts));
        BigDecimal due = MeActions.money(Records.str(bill, "dueAmount"));
        String service = Records.str(bill, "serviceTypeId");
        String boundType = Records.str(bill, "couponType");
        if (!Records.isEmpty(boundType) && !Records.isEmpty(Records.str(bill, "promotionId"))) {
            reply.put("payWay", Records.num(bill, "payWay", 1)).put("couponType", Long.parseLong(boundType));
            if ("2".equals(boundType)) {
                Map<String, Object> c = store.find("coupons", "sendScriptId", Records.str(bill, "promotionId"));
                if (c != null) {
                    Map<String, Object> out = couponOut(c);
                    out.put("amount", MeActions.money(Records.str(bill, "disAmount")));
                    reply.put("coupon", out);
                }
            } else {
                Map<String, Object> o = store.find("specialOffers", "promotionId", Records.str(bill, "promotionId"));
                if (o != null) {
                    reply.put("specialOffer", offerOut(o));
                }
            }
            return reply;
        }
        Map<String, Object> bestCoupon = null;
        for (Map<String, Object> c : store.findAll("coupons", "docId", payer)) {
            if (usable(c, service, due) && (bestCoupon == null
                    || couponValue(c, due).compareTo(couponValue(bestCoupon, due)) > 0)) {
                bestCoupon = c;
            }
        }
        Map<String, Object> bestOffer = null;
        for (Map<String, Object> o : store.table("specialOffers")) {
            if (offerFits(o, service, null) && (bestOffer == null || MeActions.money(Records.str(o, "price"))
                    .compareTo(MeActions.money(Records.str(bestOffer, "price"))) > 0)) {
                bestOffer = o;
            }
        }
        reply.put("payWay", 0);
        BigDecimal couponValue = bestCoupon == null ? null : couponValue(bestCoupon, due);
        BigDecimal offerValue = bestOffer == null ? null : MeActions.money(Records.str(bestOffer, "price"));
        if (offerValue != null && (couponValue == null || offerValue.compareTo(couponValue) > 0)) {
            reply.put("couponType", 3).put("specialOffer", offerOut(bestOffer));
        } else if (couponValue != null) {
            Map<String, Object> out = couponOut(bestCoupon);
            out.put("amount", couponValue);
            reply.put("couponType", 2).put("coupon", out);
        } else {
            reply.put("couponType", 0);
        }
        return reply;
    }

    // ---------------------------------------------------------------- bills

    private static Map<String, Object> billOut(Map<String, Object> b) {
        Map<String, Object> out = Records.pick(b, "billId", "billCode", "billDesc", "billType", "saleOrderId",
                "serviceTypeId", "createTime", "payStatusId", "conStatusId", "relaName", "memberName", "cancleTime",
                "refuTime", "payTime", "payName", "payWay", "receiptPeo");
        List<Map<String, Object>> scripts = new ArrayList<>();
        Object list = b.get("billScripts");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                @SuppressWarnings("unchecked")
                Map<String, Object> s = (Map<String, Object>) o;
                scripts.add(Records.of("goodName", Records.str(s, "goodName"), "price", MeActions.money(Records.str(s, "price")),
                        "quantity", Records.num(s, "quantity", 1)));
            }
        }
        out.put("billScripts", scripts);
        String status = Records.str(b, "payStatusId");
        out.put("payStatus", "2".equals(status) ? "已支付" : "3".equals(status) ? "已取消" : "待支付");
        BigDecimal due = MeActions.money(Records.str(b, "dueAmount"));
        BigDecimal dis = MeActions.money(Records.str(b, "disAmount"));
        out.put("dueAmount", due);
        out.put("disAmount", dis);
        out.put("actAmount", b.get("actAmount") != null ? MeActions.money(Records.str(b, "actAmount")) : due.subtract(dis));
        out.put("tkActAmount", MeActions.money(Records.str(b, "tkActAmount")));
        return out;
    }

    /**
     * queryBillList(id[, payStatusId, serviceTypeId, relationId], start, limit) -> BillListBean
     * {records}: the doctor's bills, newest first. payStatusId 0 is every status (the consultation
     * and ward-round bill tabs send it).
     */
    static Reply queryBillList(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        settle(req.store());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : req.store().findAll("bills", "docId", Records.str(doc, "docId"))) {
            boolean anyStatus = "0".equals(req.str("payStatusId"));
            if ((anyStatus || matches(req, b, "payStatusId")) && matches(req, b, "serviceTypeId") && matches(req, b, "relationId")) {
                out.add(billOut(b));
            }
        }
        Collections.reverse(out);
        return Reply.ok().put("records", req.page(out));
    }

    private static boolean matches(Request req, Map<String, Object> row, String key) {
        return !req.has(key) || req.str(key).equals(Records.str(row, key));
    }

    /** queryBillDetail(id, billId) -> BillRecord {record}. */
    static Reply queryBillDetail(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        settle(req.store());
        Map<String, Object> b = bill(req.store(), req.str("billId"));
        if (!Records.str(doc, "docId").equals(Records.str(b, "docId"))) {
            throw new Fail("账单不存在");
        }
        return Reply.ok().put("record", billOut(b));
    }

    /**
     * queryRegisterFkTC(docId, regRecId) -> RegisterFktc {rec {isReturn, regRecNo, patientCount (the
     * patients waiting before it), roomName}}: puts a paid registration into the waiting room.
     */
    static Reply queryRegisterFkTC(Request req) {
        return waitingRoom(req, true);
    }

    /**
     * queryOutpatDetForRegSuccess(docId, regRecId) -> OutPatDetForRegSuccess {rec {regRecNo,
     * roomName, patientCount}}: the paid registration's place in the waiting room.
     */
    static Reply queryOutpatDetForRegSuccess(Request req) {
        return waitingRoom(req, false);
    }

    private static Reply waitingRoom(Request req, boolean enter) {
        Store store = req.store();
        req.requireDoctor();
        Map<String, Object> reg = store.find("regRecs", "regRecId", req.required("regRecId", "缺少挂号记录"));
        if (reg == null) {
            throw new Fail("挂号记录不存在");
        }
        String orderId = Records.str(reg, "saleOrderId");
        if (!Records.isEmpty(orderId) && !store.isOrderPaid(orderId)) {
            throw new Fail("挂号费用未支付");
        }
        if (enter && Records.num(reg, "waitFlag", 0) != 1) {
            reg.put("waitFlag", 1L);
            reg.put("waitTime", Records.now());
        }
        String mine = Records.num(reg, "waitFlag", 0) == 1 ? String.valueOf(reg.get("waitTime")) : "9999";
        int before = 0;
        for (Map<String, Object> other : store.findAll("regRecs", "docId", Records.str(reg, "docId"))) {
            if (other != reg && Records.num(other, "waitFlag", 0) == 1
                    && String.valueOf(other.get("waitTime")).compareTo(mine) <= 0) {
                before++;
            }
        }
        Map<String, Object> rec = Records.of("regRecNo", Records.str(reg, "regRecNo"), "patientCount", before,
                "roomName", Records.str(reg, "roomName"));
        if (!enter) {
            return Reply.ok().put("rec", rec);
        }
        return Reply.ok().put("rec", Records.of("isReturn", Records.num(reg, "isReturn", 0),
                "regRecNo", Records.str(reg, "regRecNo"), "patientCount", before, "roomName", Records.str(reg, "roomName")));
    }
}
