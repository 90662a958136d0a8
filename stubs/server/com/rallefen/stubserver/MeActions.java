/*
 * Stand-in for the app's backend, module "main" (Home and Me tabs, settings): the home page's
 * banner, the Me tab's statistics, WeChat binding (check, bind with an SMS code, unbind), scan-code
 * login, the doctor's QR code and the app-download QR code, the support centre, qualification
 * certificates and the phone-call receive settings.
 *
 * Data: table "banners" {fileId, articleUrl}; doctor fields walletBalance, registerTime,
 * thirdUserId (the bound WeChat user), certCheckStatus (0 none, 1 pending, 2 passed, 3 failed),
 * certFailReason, msgSet (1 own hours, 2 no calls, 3 all calls); table "commissions" {docId, amount,
 * createTime}; table "bankCards" {docId, ...} (a withdrawal account); table "chatServices" (see
 * ChatActions); table "loginScans" {unqCode, status 0 waiting / 1 confirmed, createTime, docId}
 * (a PC page's login QR codes: GET /web/loginScan/new issues one, /web/loginScan/status?unqCode=
 * tells the page {scanStatus, docId} whether the doctor confirmed); table "customerServices" {supportMainId, imAccount,
 * customerNikname, customerFileId, fileId, roomNo, meetingNo, meetingPwd, status, waitNum,
 * workStart, workEnd, workDays "1,2,3,4,5" (1 Monday)}; settings.serviceTel; table "doctorCerts"
 * {docId, docqualId, sortNo, fileId, checkStatus}; table "callTimes" {remesSetId, docId, startTime,
 * endTime, remesStatus, days}.
 */
package com.rallefen.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MeActions {

    /** Upload fields of the certificates: {field, docqualId, sortNo}. */
    private static final String[][] CERTS = {
            {"titleCert", "4", "1"}, {"qualCert", "1", "1"}, {"practCert", "2", "1"},
            {"qualCertBack", "1", "2"}, {"practCertBack", "2", "2"}};

    private static final String[] DAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** A login QR code is good for five minutes. */
    private static final long LOGIN_SCAN_MILLIS = 5 * 60 * 1000L;

    private MeActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "queryDocHomePage", MeActions::queryDocHomePage);
        r.json("doc", "queryDoctorStatistics", MeActions::queryDoctorStatistics);
        r.json("doc", "validWechatTelNo", MeActions::validWechatTelNo);
        r.json("doc", "validWechatLogin", MeActions::validWechatLogin);
        r.json("doc", "saveWechatTelNo", MeActions::saveWechatTelNo);
        r.json("doc", "unbindWechat", MeActions::unbindWechat);
        r.json("doc", "saveLoginScan", MeActions::saveLoginScan);
        r.path("/web/loginScan/new", MeActions::newLoginScan);
        r.path("/web/loginScan/status", MeActions::loginScanStatus);
        r.json("doc", "queryDocQr", MeActions::queryDocQr);
        r.json("doc", "selectQRCode", MeActions::selectQRCode);
        r.json("doc", "queryCustomerServices", MeActions::queryCustomerServices);
        r.json("mem", "queryCustomerWorkTime", MeActions::queryCustomerWorkTime);
        r.json("doc", "queryDoctorCert", MeActions::queryDoctorCert);
        r.json("doc", "uploadDoctorCert", MeActions::uploadDoctorCert);
        r.json("zy", "queryCallStatusInfo", MeActions::queryCallStatusInfo);
        r.json("zy", "saveCallStatusInfo", MeActions::saveCallStatusInfo);
    }

    // ---------------------------------------------------------------- Home and Me tabs

    /** queryDocHomePage(docId) -> MainBean {lbts: [{fileId, articleUrl}]} (the banner). */
    static Reply queryDocHomePage(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> lbts = new ArrayList<>();
        for (Map<String, Object> b : req.store().table("banners")) {
            lbts.add(Records.pick(b, "fileId", "articleUrl"));
        }
        return Reply.ok().put("lbts", lbts);
    }

    /**
     * queryDoctorStatistics(docId) -> MyServiceBean {walletBalance, commissionMonth, commissionTotal
     * (two decimals), serviceDays (since registration), serviceTimes (services given), hasPayPwd,
     * flag (1 = a withdrawal account is bound)}.
     */
    static Reply queryDoctorStatistics(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        BigDecimal month = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        String thisMonth = Records.today().substring(0, 7);
        for (Map<String, Object> c : store.findAll("commissions", "docId", docId)) {
            BigDecimal amount = money(Records.str(c, "amount"));
            total = total.add(amount);
            String time = Records.str(c, "createTime");
            if (time != null && time.startsWith(thisMonth)) {
                month = month.add(amount);
            }
        }
        long days = 0;
        String since = Records.str(doc, "registerTime");
        if (since != null && since.length() >= 10 && ScheduleActions.parseDay(since.substring(0, 10)) != null) {
            long ms = System.currentTimeMillis() - ScheduleActions.parseDay(since.substring(0, 10)).getTime();
            days = Math.max(1, ms / (24L * 3600 * 1000) + 1);
        }
        int times = 0;
        for (Map<String, Object> s : store.findAll("chatServices", "docId", docId)) {
            if (Records.num(s, "serviceStatus", 0) == 2) {
                times++;
            }
        }
        boolean bound = !store.findAll("bankCards", "docId", docId).isEmpty();
        return Reply.ok()
                .put("walletBalance", money(Records.str(doc, "walletBalance")))
                .put("commissionMonth", month.setScale(2, BigDecimal.ROUND_HALF_UP))
                .put("commissionTotal", total.setScale(2, BigDecimal.ROUND_HALF_UP))
                .put("serviceDays", String.valueOf(days))
                .put("serviceTimes", String.valueOf(times))
                .put("hasPayPwd", doc.get("payPwdHash") != null ? 1 : 0)
                .put("flag", bound ? 1 : 0);
    }

    static BigDecimal money(String value) {
        if (Records.isEmpty(value)) {
            return BigDecimal.ZERO.setScale(2);
        }
        try {
            return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP);
        } catch (NumberFormatException e) {
            throw new Fail("金额格式不正确");
        }
    }

    // ---------------------------------------------------------------- WeChat binding

    /**
     * validWechatTelNo(id, loginRole, telNo) -> ValidWechatTelNoBean {flag 1 = the account (id, or
     * the phone's account) already has a WeChat bound, nickName}.
     */
    static Reply validWechatTelNo(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.has("id") ? req.requireDoctor() : null;
        String tel = req.str("telNo");
        if (doc == null) {
            if (tel == null || !tel.matches(AccountActions.PHONE)) {
                throw new Fail("请输入正确的手机号码");
            }
            doc = store.doctorByPhone(tel);
        }
        String thirdUserId = doc == null ? null : Records.str(doc, "thirdUserId");
        if (Records.isEmpty(thirdUserId)) {
            return Reply.ok().put("flag", 0);
        }
        Map<String, Object> wx = store.find("wechatUsers", "thirdUserId", thirdUserId);
        String nick = wx == null ? null : Records.str(wx, "nickName");
        return Reply.ok().put("flag", 1).put("nickName", Records.isEmpty(nick) ? "微信用户" : nick);
    }

    /**
     * validWechatLogin(id, loginRole, code) -> ValidWechatLoginBean {flag 1 = that WeChat user is
     * bound to an account already, thirdUserId}. The one-time code is used up.
     */
    static Reply validWechatLogin(Request req) {
        Store store = req.store();
        req.requireDoctor();
        String code = req.required("code", "缺少微信授权信息");
        Map<String, Object> issued = store.find("wechatCodes", "code", code);
        if (issued == null) {
            throw new Fail("微信授权失败，请重新授权");
        }
        store.table("wechatCodes").remove(issued);
        String thirdUserId = Records.str(issued, "thirdUserId");
        boolean taken = store.find("doctors", "thirdUserId", thirdUserId) != null;
        return Reply.ok().put("flag", taken ? 1 : 0).put("thirdUserId", thirdUserId);
    }

    /**
     * saveWechatTelNo(id, loginRole, telNo, useType 9, thirdUserId, validCode) ->
     * SaveWechatTelNoBean {resultFlag}: after the SMS check, a phone with an account gets the WeChat
     * user bound (resultFlag 1); a phone without one stays verified for doctorRegister (resultFlag 0).
     * With id (Me tab) the phone must be that account's.
     */
    static Reply saveWechatTelNo(Request req) {
        Store store = req.store();
        Map<String, Object> me = req.has("id") ? req.requireDoctor() : null;
        String tel = req.str("telNo");
        if (tel == null || !tel.matches(AccountActions.PHONE)) {
            throw new Fail("请输入正确的手机号码");
        }
        String thirdUserId = req.required("thirdUserId", "缺少微信授权信息");
        String code = req.required("validCode", "请输入验证码");
        Map<String, Object> owner = store.doctorByPhone(tel);
        if (me != null && owner != me) {
            throw new Fail("手机号与当前账号不符");
        }
        Map<String, Object> holder = store.find("doctors", "thirdUserId", thirdUserId);
        if (holder != null && holder != owner) {
            throw new Fail("该微信已绑定其他账号");
        }
        if (owner != null && !Records.isEmpty(Records.str(owner, "thirdUserId"))
                && !thirdUserId.equals(Records.str(owner, "thirdUserId"))) {
            throw new Fail("手机号码已绑定其他微信，请更换手机号码重试");
        }
        String err = store.checkSmsCode(tel, code, "9");
        if (err != null) {
            throw new Fail(err);
        }
        if (owner == null) {
            return Reply.ok().put("resultFlag", 0);
        }
        store.takeVerifiedPhone(tel, "9");
        owner.put("thirdUserId", thirdUserId);
        return Reply.ok().put("resultFlag", 1);
    }

    /** unbindWechat(id, loginRole). */
    static Reply unbindWechat(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        if (Records.isEmpty(Records.str(doc, "thirdUserId"))) {
            throw new Fail("当前账号未绑定微信");
        }
        doc.remove("thirdUserId");
        return Reply.ok();
    }

    // ---------------------------------------------------------------- scan-code login

    /** saveLoginScan(docId, userId, unqCode): confirms a PC page's login QR code for this doctor. */
    static Reply saveLoginScan(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        if (!Records.str(doc, "userId").equals(req.str("userId"))) {
            throw new Fail("用户信息不符");
        }
        Map<String, Object> scan = req.store().find("loginScans", "unqCode", req.required("unqCode", "二维码不合法"));
        if (scan == null) {
            throw new Fail("二维码不合法");
        }
        if (Records.num(scan, "status", 0) != 0) {
            throw new Fail("二维码已使用，请刷新后重新扫码");
        }
        if (System.currentTimeMillis() - Records.num(scan, "createMillis", 0) > LOGIN_SCAN_MILLIS) {
            throw new Fail("二维码已过期，请刷新后重新扫码");
        }
        scan.put("status", 1L);
        scan.put("docId", Records.str(doc, "docId"));
        scan.put("confirmTime", Records.now());
        return Reply.ok();
    }

    /** The PC page's side: a new login QR code {unqCode}. */
    static Reply newLoginScan(Request req) {
        String code = "LS" + req.store().nextId() + Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8);
        req.store().table("loginScans").add(Records.of("unqCode", code, "status", 0L,
                "createTime", Records.now(), "createMillis", System.currentTimeMillis()));
        return Reply.ok().put("unqCode", code);
    }

    /** The PC page's side: {scanStatus 0 waiting / 1 confirmed, docId}. */
    static Reply loginScanStatus(Request req) {
        Map<String, Object> scan = req.store().find("loginScans", "unqCode", req.str("unqCode"));
        if (scan == null) {
            throw new Fail("二维码不存在");
        }
        return Reply.ok().put("scanStatus", Records.num(scan, "status", 0)).put("docId", Records.str(scan, "docId"));
    }

    // ---------------------------------------------------------------- QR codes

    /** queryDocQr(docId) -> QrCodeBean {qrCodeStr}: the link patients scan to reach this doctor. */
    static Reply queryDocQr(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        return Reply.ok().put("qrCodeStr", base(req) + "/downloadapp/download.html?docId=" + Records.str(doc, "docId"));
    }

    /** selectQRCode(id) -> QrCodeBean {qrCodeStr}: the app-download page. */
    static Reply selectQRCode(Request req) {
        return Reply.ok().put("qrCodeStr", base(req) + "/downloadapp/download.html");
    }

    /** scheme://host:port the request came to (the plain-HTTP port answers http links). */
    static String base(Request req) {
        String host = req.header("Host");
        if (Records.isEmpty(host)) {
            return "https://" + StubServer.HOST + ":" + StubServer.HTTPS_PORT;
        }
        return (host.endsWith(":" + StubServer.HTTP_PORT) ? "http://" : "https://") + host;
    }

    // ---------------------------------------------------------------- support centre

    /** queryCustomerServices(docId) -> SupportCenterBean {telNo, totalCount, recs}. */
    static Reply queryCustomerServices(Request req) {
        req.requireDoctor();
        List<Map<String, Object>> recs = new ArrayList<>();
        for (Map<String, Object> s : req.store().table("customerServices")) {
            recs.add(Records.pick(s, "supportMainId", "customerFileId", "waitNum", "meetingNo", "meetingPwd", "status",
                    "roomNo", "fileId", "imAccount", "customerNikname"));
        }
        Object tel = req.store().setting("serviceTel");
        return Reply.ok().put("telNo", tel == null ? "" : String.valueOf(tel))
                .put("totalCount", String.valueOf(recs.size())).put("recs", recs);
    }

    /** queryCustomerWorkTime(id, cusAccount) -> CustomerWorkTimeBean {isWork 1 = staffed now, workTimeDesc}. */
    static Reply queryCustomerWorkTime(Request req) {
        Map<String, Object> s = req.store().find("customerServices", "imAccount", req.required("cusAccount", "缺少客服账号"));
        if (s == null) {
            throw new Fail("客服不存在");
        }
        String start = Records.str(s, "workStart");
        String end = Records.str(s, "workEnd");
        String workDays = Records.str(s, "workDays");
        Calendar now = Calendar.getInstance();
        int dow = now.get(Calendar.DAY_OF_WEEK);
        String weekNum = String.valueOf(dow == Calendar.SUNDAY ? 7 : dow - 1);
        String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        boolean dayOk = Records.isEmpty(workDays) || ("," + workDays + ",").contains("," + weekNum + ",");
        boolean timeOk = (Records.isEmpty(start) || time.compareTo(start) >= 0) && (Records.isEmpty(end) || time.compareTo(end) < 0);
        String desc = "人工客服工作时间：" + (Records.isEmpty(workDays) ? "每天" : weekNames(workDays)) + " "
                + (Records.isEmpty(start) ? "00:00" : start) + "-" + (Records.isEmpty(end) ? "24:00" : end)
                + "，您的留言客服上班后会及时回复。";
        return Reply.ok().put("isWork", dayOk && timeOk ? 1 : 0).put("workTimeDesc", desc);
    }

    private static String weekNames(String workDays) {
        StringBuilder sb = new StringBuilder();
        for (String d : workDays.split(",")) {
            int n = (int) Records.num(Records.of("d", d), "d", 0);
            if (n >= 1 && n <= 7) {
                sb.append(sb.length() > 0 ? "、" : "").append(DAY_NAMES[n % 7]);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- qualification certificates

    /** queryDoctorCert(docId) -> AptitudeBean {checkStatus, docId, failReason, certs}. */
    static Reply queryDoctorCert(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        List<Map<String, Object>> certs = new ArrayList<>();
        for (Map<String, Object> c : req.store().findAll("doctorCerts", "docId", docId)) {
            Map<String, Object> out = Records.pick(c, "docqualId", "sortNo", "fileId", "checkStatus");
            out.put("docqualName", qualName(Records.num(c, "docqualId", 0)));
            out.put("checkStatusName", checkName(Records.num(c, "checkStatus", 0)));
            certs.add(out);
        }
        return Reply.ok().put("docId", docId).put("checkStatus", Records.num(doc, "certCheckStatus", 0))
                .put("failReason", Records.str(doc, "certFailReason")).put("certs", certs);
    }

    /**
     * uploadDoctorCert(docId, titleCert, qualCert, practCert, qualCertBack, practCertBack: any of
     * them): stores the pictures sent; all five must then be on file. The application becomes
     * pending review (certCheckStatus 1, uploadStatus 1).
     */
    static Reply uploadDoctorCert(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        if (Records.num(doc, "certCheckStatus", 0) == 1) {
            throw new Fail("资料正在审核中，请您耐心等待");
        }
        boolean any = false;
        for (String[] cert : CERTS) {
            any |= req.file(cert[0]) != null;
        }
        if (!any) {
            throw new Fail("未收到上传的文件");
        }
        for (String[] cert : CERTS) {
            if (req.file(cert[0]) == null && cert(store, docId, cert[1], cert[2]) == null) {
                throw new Fail("请将资料补充完整");
            }
        }
        for (String[] cert : CERTS) {
            Request.Upload u = req.file(cert[0]);
            if (u == null) {
                continue;
            }
            Map<String, Object> row = cert(store, docId, cert[1], cert[2]);
            if (row == null) {
                row = Records.of("docId", docId, "docqualId", Long.valueOf(cert[1]), "sortNo", Long.valueOf(cert[2]));
                store.table("doctorCerts").add(row);
            }
            row.put("fileId", store.saveFile(u.fileName, u.contentType, u.bytes).id);
            row.put("checkStatus", 1L);
            row.put("uploadTime", Records.now());
        }
        doc.put("certCheckStatus", 1L);
        doc.remove("certFailReason");
        doc.put("uploadStatus", 1L);
        return Reply.ok();
    }

    private static Map<String, Object> cert(Store store, String docId, String docqualId, String sortNo) {
        for (Map<String, Object> c : store.findAll("doctorCerts", "docId", docId)) {
            if (docqualId.equals(Records.str(c, "docqualId")) && sortNo.equals(Records.str(c, "sortNo"))) {
                return c;
            }
        }
        return null;
    }

    private static String qualName(long docqualId) {
        return docqualId == 1 ? "医师资格证" : docqualId == 2 ? "医师执业证" : docqualId == 4 ? "职称证" : "";
    }

    private static String checkName(long status) {
        return status == 1 ? "待审核" : status == 2 ? "审核通过" : status == 3 ? "审核失败" : "未上传";
    }

    // ---------------------------------------------------------------- phone-call receive settings

    /**
     * queryCallStatusInfo(docId) -> QueryCallStatusInfoBean {msgSet, callTimes: [{remesSetId,
     * startTime, endTime, remesStatus, isEveryday, days, dayNames}]}.
     */
    static Reply queryCallStatusInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : req.store().findAll("callTimes", "docId", Records.str(doc, "docId"))) {
            Map<String, Object> row = Records.pick(t, "remesSetId", "startTime", "endTime", "remesStatus", "days");
            Set<Integer> days = days(Records.str(t, "days"));
            row.put("isEveryday", days.size() == 7 ? 1 : 0);
            row.put("dayNames", dayNames(days));
            out.add(row);
        }
        return Reply.ok().put("msgSet", Records.num(doc, "msgSet", 3)).put("callTimes", out);
    }

    /**
     * saveCallStatusInfo(docId, msgSet 1..3, callTimes[i].{remesSetId, startTime, endTime,
     * remesStatus, days}): the slots sent replace the stored ones (new slots come with id 0).
     */
    static Reply saveCallStatusInfo(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String docId = Records.str(doc, "docId");
        long msgSet = req.intParam("msgSet", 0);
        if (msgSet < 1 || msgSet > 3) {
            throw new Fail("请选择接听电话方式");
        }
        List<Map<String, Object>> sent = req.list("callTimes");
        List<Map<String, Object>> slots = new ArrayList<>();
        int enabled = 0;
        for (Map<String, Object> t : sent) {
            String start = Records.str(t, "startTime");
            String end = Records.str(t, "endTime");
            if (start == null || end == null || !start.matches("\\d{2}:\\d{2}") || !end.matches("\\d{2}:\\d{2}")) {
                throw new Fail("接听时间格式不正确");
            }
            if (start.compareTo(end) >= 0) {
                throw new Fail("结束时间必须大于开始时间");
            }
            if (days(Records.str(t, "days")).isEmpty()) {
                throw new Fail("请选择星期");
            }
            long status = Records.num(t, "remesStatus", 0) == 1 ? 1 : 0;
            enabled += status;
            long id = Records.num(t, "remesSetId", 0);
            Map<String, Object> old = id > 0 ? store.find("callTimes", "remesSetId", id) : null;
            if (old != null && !docId.equals(Records.str(old, "docId"))) {
                throw new Fail("接听时间不存在");
            }
            slots.add(Records.of("remesSetId", old != null ? id : Long.parseLong(store.nextId()), "docId", docId,
                    "startTime", start, "endTime", end, "remesStatus", status, "days", Records.str(t, "days")));
        }
        if (msgSet == 1 && enabled == 0) {
            throw new Fail("请设置自定义接电话时间");
        }
        store.table("callTimes").removeAll(store.findAll("callTimes", "docId", docId));
        store.table("callTimes").addAll(slots);
        doc.put("msgSet", msgSet);
        return Reply.ok();
    }

    /** Day codes 1 (Sunday)..7 (Saturday) from "1,3,7" (as SetReceiveTimeActivity sends) or "0100000". */
    static Set<Integer> days(String days) {
        Set<Integer> out = new LinkedHashSet<>();
        if (Records.isEmpty(days)) {
            return out;
        }
        String s = days.trim();
        if (s.matches("[01]{7}")) {
            for (int i = 0; i < 7; i++) {
                if (s.charAt(i) == '1') {
                    out.add(i + 1);
                }
            }
            return out;
        }
        for (String part : s.split(",")) {
            if (part.trim().matches("[1-7]")) {
                out.add(Integer.parseInt(part.trim()));
            }
        }
        return out;
    }

    private static String dayNames(Set<Integer> days) {
        if (days.size() == 7) {
            return "每天";
        }
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= 7; d++) {
            if (days.contains(d)) {
                sb.append(sb.length() > 0 ? "," : "").append(DAY_NAMES[d - 1]);
            }
        }
        return sb.toString();
    }
}
