/*
 * Stand-in for the app's backend, module "main" (account): doctor login (phone + password, or
 * WeChat), registration, SMS codes, password and phone changes, the doctor's basic profile.
 *
 * Data: table "doctors" (one row per account: the login payload's fields plus birthDate, sexId,
 * docProfile, thirdUserId; passwords kept as hashes), "wechatUsers" {thirdUserId, nickName,
 * headimgUrl}, "wechatCodes" {code, thirdUserId} (one-time codes from the wechatCode hook).
 * SMS use types the app sends: 1 forgot password, 2 change phone, 3 wallet check, 6 register,
 * 9 WeChat bind.
 */
package com.rallefen.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class AccountActions {

    /** Phone numbers as the app checks them. */
    static final String PHONE = "1\\d{10}";
    /** The app's own password rule (RegisterActivity2, ForgetPwdActivity3, UpdatePwdActivity). */
    static final String PASSWORD = "[a-zA-Z0-9]{6,16}";

    /** The members of the login payload docLogin (main.bean.UserInfo) the app reads. */
    private static final String[] LOGIN_FIELDS = {
            "docId", "userId", "loginUser", "accountNum", "docName", "imageId", "jobTitle", "sectionName",
            "goodAt", "orgId", "orgName", "deptId", "deptName", "docpostName", "comFlag", "adminFlag",
            "collectMode", "uploadStatus", "msgSet", "meetingNo", "meetingPw", "meetingType",
            "docroleList", "deptBuslist", "showMoney"};

    private AccountActions() {
    }

    static void register(ActionRegistry r) {
        r.json("doc", "doctorlogin", AccountActions::doctorLogin);
        r.json("doc", "doctorWechatLogin", AccountActions::doctorWechatLogin);
        r.json("doc", "doctorRegister", AccountActions::doctorRegister);
        r.json("doc", "validTele", AccountActions::validTele);
        r.json("doc", "queryVerifyCode", AccountActions::queryVerifyCode);
        r.json("doc", "fpVerifyCode", AccountActions::fpVerifyCode);
        r.json("doc", "fpUpdatePwd", AccountActions::fpUpdatePwd);
        r.json("doc", "verifyPassword", AccountActions::verifyPassword);
        r.json("doc", "updatePassword", AccountActions::updatePassword);
        r.json("doc", "updateMobieTel", AccountActions::updateMobieTel);
        r.json("doc", "queryDocBasicInfo", AccountActions::queryDocBasicInfo);
        r.json("doc", "saveDocBasicInfo", AccountActions::saveDocBasicInfo);
        r.json("doc", "saveDocBasicInfoFirst", AccountActions::saveDocBasicInfoFirst);
    }

    // ---------------------------------------------------------------- login

    /** doctorlogin(loginUser, pwd) -> LoginBean {docLogin}. */
    static Reply doctorLogin(Request req) {
        Store store = req.store();
        String user = req.str("loginUser");
        String pwd = req.str("pwd");
        if (Records.isEmpty(user) || Records.isEmpty(pwd)) {
            throw new Fail("请输入手机号码和密码");
        }
        Map<String, Object> doc = store.doctorByPhone(user);
        if (doc == null) {
            throw new Fail("该手机号未注册");
        }
        if (!store.checkPassword(doc, pwd)) {
            throw new Fail("密码错误");
        }
        doc.put("lastLoginTime", Records.now());
        return Reply.ok().put("docLogin", docLogin(store, doc));
    }

    /**
     * doctorWechatLogin(thirdUserId, code) -> WxLoginBean {codeStatus, thirdUserId, wechatInfo,
     * docLogin}: codeStatus 1 when the WeChat user is bound to a doctor (logged in), else 0 with
     * the WeChat user's thirdUserId and wechatInfo (the app then binds a phone).
     */
    static Reply doctorWechatLogin(Request req) {
        Store store = req.store();
        String thirdUserId = req.str("thirdUserId");
        String code = req.str("code");
        if (Records.isEmpty(thirdUserId)) {
            if (Records.isEmpty(code)) {
                throw new Fail("缺少微信授权信息");
            }
            Map<String, Object> issued = store.find("wechatCodes", "code", code);
            if (issued == null) {
                throw new Fail("微信授权失败，请重新授权");
            }
            store.table("wechatCodes").remove(issued);
            thirdUserId = Records.str(issued, "thirdUserId");
        }
        Reply reply = Reply.ok().put("thirdUserId", thirdUserId);
        Map<String, Object> doc = store.find("doctors", "thirdUserId", thirdUserId);
        if (doc != null) {
            doc.put("lastLoginTime", Records.now());
            return reply.put("codeStatus", 1).put("docLogin", docLogin(store, doc));
        }
        Map<String, Object> wx = store.find("wechatUsers", "thirdUserId", thirdUserId);
        // WeChat gives no avatar URL for a user without one: headimgUrl is then left out
        Map<String, Object> info = Records.of("nickName", "");
        if (wx != null) {
            info.put("nickName", Records.str(wx, "nickName") == null ? "" : Records.str(wx, "nickName"));
            if (!Records.isEmpty(Records.str(wx, "headimgUrl"))) {
                info.put("headimgUrl", Records.str(wx, "headimgUrl"));
            }
        }
        return reply.put("codeStatus", 0).put("wechatInfo", info);
    }

    /** The login payload of a doctor, with the IM identifier and its signature. */
    static Map<String, Object> docLogin(Store store, Map<String, Object> doc) {
        Map<String, Object> out = Records.pick(doc, LOGIN_FIELDS);
        // the app loops over both lists without null checks
        for (String list : new String[]{"docroleList", "deptBuslist"}) {
            if (!(out.get(list) instanceof List)) {
                out.put(list, new ArrayList<Object>());
            }
        }
        String identifier = Records.str(doc, "userIdSign");
        if (Records.isEmpty(identifier)) {
            identifier = "hmdoc_" + Records.str(doc, "userId");
        }
        out.put("userIdSign", identifier);
        out.put("imUserSign", imUserSign(store, identifier));
        return out;
    }

    /** The IM UserSig: HMAC-SHA256 of the identifier with the server's IM secret. */
    private static String imUserSign(Store store, String identifier) {
        Object secret = store.setting("imSecret");
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(identifier.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Test hook: a one-time code as WeChat would hand it to the app for this WeChat user. */
    static String issueWechatCode(Store store, String thirdUserId, String nickName) {
        Map<String, Object> wx = store.find("wechatUsers", "thirdUserId", thirdUserId);
        if (wx == null) {
            wx = Records.of("thirdUserId", thirdUserId, "nickName", nickName == null ? "" : nickName, "headimgUrl", "");
            store.table("wechatUsers").add(wx);
        } else if (nickName != null) {
            wx.put("nickName", nickName);
        }
        String code = "wxcode" + store.nextId();
        store.table("wechatCodes").add(Records.of("code", code, "thirdUserId", thirdUserId));
        return code;
    }

    // ---------------------------------------------------------------- registration, SMS

    /** doctorRegister(phone, password, thirdUserId): after an SMS check of the phone (use 6 or 9). */
    static Reply doctorRegister(Request req) {
        Store store = req.store();
        String phone = phone(req.str("phone"));
        if (store.doctorByPhone(phone) != null) {
            throw new Fail("该手机号已注册，请直接登录");
        }
        String password = password(req.str("password"));
        String thirdUserId = req.str("thirdUserId");
        if (!Records.isEmpty(thirdUserId) && store.find("doctors", "thirdUserId", thirdUserId) != null) {
            throw new Fail("该微信已绑定其他账号");
        }
        if (!store.takeVerifiedPhone(phone, "6", "9")) {
            throw new Fail("请先完成手机号验证");
        }
        String docId = store.nextId();
        String userId = store.nextId();
        Map<String, Object> doc = Records.of(
                "docId", docId, "userId", userId, "userIdSign", "hmdoc_" + userId,
                "loginUser", phone, "accountNum", phone, "docName", "", "imageId", "",
                "jobTitle", "", "sectionName", "", "goodAt", "", "docProfile", "", "birthDate", "", "sexId", "",
                "comFlag", 0L, "adminFlag", 0L, "collectMode", 1L, "uploadStatus", 0L, "msgSet", 3L,
                "meetingType", 0L, "docroleList", new ArrayList<Object>(), "deptBuslist", new ArrayList<Object>(),
                "registerTime", Records.now());
        if (!Records.isEmpty(thirdUserId)) {
            doc.put("thirdUserId", thirdUserId);
        }
        store.setPassword(doc, password);
        store.table("doctors").add(doc);
        return Reply.ok();
    }

    /** validTele(mobieTel): true when the phone has an account (forgot password, step 1). */
    static Reply validTele(Request req) {
        if (req.store().doctorByPhone(phone(req.str("mobieTel"))) == null) {
            throw new Fail("该手机号未注册");
        }
        return Reply.ok();
    }

    /** queryVerifyCode(id, useType, mobieTel, validTerm, limitTimes): "sends" an SMS code. */
    static Reply queryVerifyCode(Request req) {
        Store store = req.store();
        String phone = phone(req.str("mobieTel"));
        String useType = req.str("useType", "");
        Map<String, Object> owner = store.doctorByPhone(phone);
        if ("6".equals(useType) && owner != null) {
            throw new Fail("该手机号已注册，请直接登录");
        } else if ("1".equals(useType) && owner == null) {
            throw new Fail("该手机号未注册");
        } else if ("2".equals(useType)) {
            Map<String, Object> me = req.requireDoctor();
            if (owner != null) {
                throw new Fail(owner == me ? "新手机号不能与当前手机号相同" : "该手机号已被其他账号使用");
            }
        } else if ("3".equals(useType)) {
            if (owner == null || owner != req.requireDoctor()) {
                throw new Fail("手机号与当前账号不符");
            }
        }
        store.sendSmsCode(phone, useType, req.intParam("validTerm", 600), req.intParam("limitTimes", 10));
        return Reply.ok();
    }

    /** fpVerifyCode(validCode, mobieTel[, useType]): checks the code; the phone then counts as verified. */
    static Reply fpVerifyCode(Request req) {
        String phone = phone(req.str("mobieTel"));
        String err = req.store().checkSmsCode(phone, req.required("validCode", "请输入验证码"), req.str("useType"));
        if (err != null) {
            throw new Fail(err);
        }
        return Reply.ok();
    }

    /** fpUpdatePwd(mobieTel, pwd): new password after the forgot-password SMS check (use 1). */
    static Reply fpUpdatePwd(Request req) {
        Store store = req.store();
        String phone = phone(req.str("mobieTel"));
        Map<String, Object> doc = store.doctorByPhone(phone);
        if (doc == null) {
            throw new Fail("该手机号未注册");
        }
        String pwd = password(req.str("pwd"));
        if (!store.takeVerifiedPhone(phone, "1")) {
            throw new Fail("请先完成手机号验证");
        }
        store.setPassword(doc, pwd);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- password and phone

    /** verifyPassword(id, pwd): checks the login password (before a phone change). */
    static Reply verifyPassword(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        if (!req.store().checkPassword(doc, req.str("pwd"))) {
            throw new Fail("密码错误");
        }
        return Reply.ok();
    }

    /** updatePassword(id, oldPwd, newPwd). */
    static Reply updatePassword(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        if (!req.store().checkPassword(doc, req.str("oldPwd"))) {
            throw new Fail("原密码错误");
        }
        req.store().setPassword(doc, password(req.str("newPwd")));
        return Reply.ok();
    }

    /** updateMobieTel(id, mobieTel, validCode): the new phone, checked by its SMS code (use 2). */
    static Reply updateMobieTel(Request req) {
        Store store = req.store();
        Map<String, Object> doc = req.requireDoctor();
        String phone = phone(req.str("mobieTel"));
        Map<String, Object> owner = store.doctorByPhone(phone);
        if (owner != null) {
            throw new Fail(owner == doc ? "新手机号不能与当前手机号相同" : "该手机号已被其他账号使用");
        }
        String err = store.checkSmsCode(phone, req.required("validCode", "请输入验证码"), "2");
        if (err != null) {
            throw new Fail(err);
        }
        store.takeVerifiedPhone(phone, "2");
        doc.put("loginUser", phone);
        doc.put("accountNum", phone);
        return Reply.ok();
    }

    // ---------------------------------------------------------------- profile

    /** queryDocBasicInfo(docId) -> ReturnRecord<DoctorInfoBean> {record}. */
    static Reply queryDocBasicInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        Map<String, Object> record = Records.pick(doc, "docId", "imageId", "docName", "birthDate", "sexId",
                "orgName", "jobTitle", "sectionName", "deptName", "docProfile", "goodAt");
        record.put("sex", sexName(req.store(), Records.str(doc, "sexId")));
        record.put("mobieTel", Records.str(doc, "loginUser"));
        return Reply.ok().put("record", record);
    }

    /** saveDocBasicInfo(docId, birthDate, sexId, goodAt, docProfile[, photo]) -> {imageId}. */
    static Reply saveDocBasicInfo(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        saveProfile(req, doc);
        return Reply.ok().put("imageId", Records.str(doc, "imageId"));
    }

    /**
     * saveDocBasicInfoFirst(docId, docName, birthDate, sexId[, photo], goodAt, docProfile) ->
     * {imageId}: completes a new account's profile (comFlag becomes 1).
     */
    static Reply saveDocBasicInfoFirst(Request req) {
        Map<String, Object> doc = req.requireDoctor();
        String docName = req.required("docName", "请输入姓名。");
        req.required("birthDate", "请选择出生日期。");
        req.required("sexId", "请选择性别。");
        saveProfile(req, doc);
        doc.put("docName", docName);
        doc.put("comFlag", 1L);
        return Reply.ok().put("imageId", Records.str(doc, "imageId"));
    }

    /** Stores the profile fields sent (the app leaves empty ones out) and a new photo. */
    private static void saveProfile(Request req, Map<String, Object> doc) {
        String birthDate = req.str("birthDate");
        if (birthDate != null) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            try {
                if (f.parse(birthDate).after(new Date())) {
                    throw new Fail("出生日期不可以大于当前时间");
                }
            } catch (ParseException e) {
                throw new Fail("出生日期格式不正确");
            }
        }
        String sexId = req.str("sexId");
        if (sexId != null && sexName(req.store(), sexId) == null) {
            throw new Fail("性别不正确");
        }
        Request.Upload photo = req.file("photo");
        if (birthDate != null) {
            doc.put("birthDate", birthDate);
        }
        if (sexId != null) {
            doc.put("sexId", sexId);
        }
        for (String field : new String[]{"goodAt", "docProfile"}) {
            if (req.has(field)) {
                doc.put(field, req.str(field));
            }
        }
        if (photo != null) {
            doc.put("imageId", req.store().saveFile(photo.fileName, photo.contentType, photo.bytes).id);
        }
    }

    /** The name of a sex id from the sex dictionary (T_HA_DIC_SEX), or null. */
    @SuppressWarnings("unchecked")
    static String sexName(Store store, String sexId) {
        Map<String, Object> dic = store.dictionary("T_HA_DIC_SEX");
        if (dic == null || sexId == null) {
            return null;
        }
        for (Map<String, Object> row : (List<Map<String, Object>>) dic.get("rows")) {
            if (sexId.equals(Records.str(row, "SEX_ID"))) {
                return Records.str(row, "SEX_NAME");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- checks

    private static String phone(String phone) {
        if (phone == null || !phone.matches(PHONE)) {
            throw new Fail("请输入正确的手机号码");
        }
        return phone;
    }

    private static String password(String password) {
        if (password == null || !password.matches(PASSWORD)) {
            throw new Fail("请输入6-16位英文字母、数字");
        }
        return password;
    }
}
