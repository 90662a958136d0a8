/*
 * Drives the app's account and update screens end to end under Robolectric, against a stub backend
 * server that is started before every test. Each test builds a starting activity, types into its
 * fields and taps views through Backend. It then follows the activities that get started and
 * checks toasts, hint dialogs and the doctor records in the server's store. Helpers play the
 * outside parties: a WeChat SendAuth answer sent through the open SDK channel, camera preview
 * frames that hold a QR code, and the HTTP calls a PC login page would make. setUp clears the
 * static logged-in user and the WeChat login callback, so no test inherits another test's session.
 */
package com.rallefen.hmdoctor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.haibin.calendarview.CalendarView;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.DownloadApkActivity;
import com.rallefen.hmdoctor.common.activity.MCaputreActivity;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.ScanLoginActivity;
import com.rallefen.hmdoctor.main.activity.SettingActivity;
import com.rallefen.hmdoctor.main.activity.register.RegisterActivity1;
import com.rallefen.hmdoctor.main.activity.register.RegisterActivity2;
import com.rallefen.hmdoctor.main.activity.register.RegisterActivity3;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity1;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity2;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity3;
import com.rallefen.hmdoctor.main.activity.resetpwd.ForgetPwdActivity4;
import com.rallefen.hmdoctor.main.activity.setting.AboutActivity;
import com.rallefen.hmdoctor.main.activity.setting.ChangePhoneActivity1;
import com.rallefen.hmdoctor.main.activity.setting.ChangePhoneActivity2;
import com.rallefen.hmdoctor.main.activity.setting.ChangePhoneActivity3;
import com.rallefen.hmdoctor.main.activity.setting.FirstBasicInfoActivity;
import com.rallefen.hmdoctor.main.activity.setting.UpdPwdSuccessActivity;
import com.rallefen.hmdoctor.main.activity.setting.UpdatePwdActivity;
import com.rallefen.hmdoctor.main.activity.wxlogin.WxBindActivity;
import com.rallefen.hmdoctor.wxapi.WXEntryActivity;
import com.rallefen.stubserver.StubServer;
import com.rallefen.xutils.mycustom.ParamsUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Account jobs 3-7, 63, 65, 66: WeChat login and binding, registration, password reset, the first
 * profile, scan-code login, WeChat binding on the Me tab, password and phone changes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** The key HomeFragment decrypts a PC login page's QR code with. */
    private static final String QR_KEY = "<qr-decrypt-key>";

    /**
     * The stub backend for the current test; tests read SMS codes, one-time WeChat codes and the
     * doctor store from it.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test gets the server returned by this call.
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive a single test in the same JVM, so the signed-in user is reset
        // here.
        HmApplication.setUserInfo(null);
        // Cleared for the same reason: a callback left by an earlier test's login screen must not
        // receive this test's WeChat answer.
        WXEntryActivity.loginCallback = null;
    }

    // ---------------------------------------------------------------- job 3: WeChat login

    @Test
    public void weChatLoginBindsTheAccountOfAPhone() {
        // setup() takes the login screen through create, start and resume, so its views and click
        // listeners exist.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The tap itself only raises a toast and starts no screen, so the WeChat answer is
        // injected later by weChatAnswers.
        Backend.tap(login.findViewById(R.id.btn_login_wx));
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The server issues a one-time code for this WeChat user id and nickname, which the app
        // exchanges during login.
        weChatAnswers(server.wechatCode("wx_li", "李医生"));
        Activity bind = Backend.follow("the bind screen");
        assertTrue(bind instanceof WxBindActivity);
        // The bind screen receives the WeChat user id through the thirdUserId extra.
        assertEquals("wx_li", bind.getIntent().getStringExtra("thirdUserId"));
        Backend.tap(bind.findViewById(R.id.btn_next));
        // Checked at once with no wait, so the test expects the empty-phone refusal without a
        // server round trip.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // a phone whose account has another WeChat bound is refused
        ((EditText) bind.findViewById(R.id.et_username)).setText(Backend.DOCTOR_PHONE);
        Backend.tap(bind.findViewById(R.id.btn_next));
        // This refusal arrives in a hint dialog rather than a toast, and only after the server
        // answers, so the test waits for it.
        waitForHint("手机号码已绑定其他微信，请更换手机号码重试");

        ((EditText) bind.findViewById(R.id.et_username)).setText("13800000002");
        // 13800000002 has an account but no WeChat bound, so the flow moves on to SMS
        // verification.
        Backend.tap(bind.findViewById(R.id.btn_next));
        Activity sms = Backend.follow("the SMS screen");
        // The bind flow reuses the forgotten-password SMS screen.
        assertTrue(sms instanceof ForgetPwdActivity2);
        enterSmsCode(sms, "13800000002", R.id.edit_code);
        Backend.tap(sms.findViewById(R.id.btn_next));
        Activity done = Backend.follow("the bound screen");
        assertTrue(done instanceof RegisterActivity3);
        // Binding writes the WeChat id onto the stored account of the verified phone.
        assertEquals("wx_li", doctor("13800000002").get("thirdUserId"));
        Backend.tap(done.findViewById(R.id.btn_loginnow));
        // the bound account logs in with WeChat; its profile is not complete yet
        assertTrue(Backend.follow("the first profile screen") instanceof FirstBasicInfoActivity);
        // Login after binding signs in as that account, docId 10002, whose profile is still
        // incomplete.
        assertEquals("10002", HmApplication.getUserInfo().getDocId());
    }

    @Test
    public void weChatLoginOfABoundUserOpensMainAndANewPhoneRegisters() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        String code = server.wechatCode("wx_openid_10001", null);
        weChatAnswers(code);
        assertTrue(Backend.follow("the main screen") instanceof MainActivity);
        // The WeChat id is already bound to docId 10001, so the login goes straight to the main
        // screen.
        assertEquals("10001", HmApplication.getUserInfo().getDocId());

        // a WeChat code works once
        HmApplication.setUserInfo(null);
        // The user was cleared first, so the fresh login screen doesn't treat the session as
        // already signed in.
        Robolectric.buildActivity(LoginActivity.class).setup();
        weChatAnswers(code);
        waitForToast("微信授权失败，请重新授权");
        // A refused code must leave the user on the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a WeChat user with a phone that has no account registers through the bind screens
        HmApplication.setUserInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        weChatAnswers(server.wechatCode("wx_new", "新医生"));
        // 13900000003 has no account, so after SMS the flow shows the register password screen
        // instead of the bound screen.
        Activity bind = Backend.follow("the bind screen");
        ((EditText) bind.findViewById(R.id.et_username)).setText("13900000003");
        Backend.tap(bind.findViewById(R.id.btn_next));
        Activity sms = Backend.follow("the SMS screen");
        enterSmsCode(sms, "13900000003", R.id.edit_code);
        Backend.tap(sms.findViewById(R.id.btn_next));
        Activity password = Backend.follow("the password screen");
        assertTrue(password instanceof RegisterActivity2);
        setPasswords(password, "abc12345", "abc12345");
        Backend.tap(password.findViewById(R.id.btn_registersubmit));
        assertTrue(Backend.follow("the first profile screen") instanceof FirstBasicInfoActivity);
        Map<String, Object> doc = doctor("13900000003");
        assertEquals("wx_new", doc.get("thirdUserId"));
        // Registering through this path both creates the account with the chosen password and
        // stores the WeChat id on it.
        assertTrue(server.store().checkPassword(doc, "abc12345"));
    }

    // ---------------------------------------------------------------- job 4: register

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Backend.tap(login.findViewById(R.id.btn_register));
        Activity step1 = Backend.follow("the first register screen");
        assertTrue(step1 instanceof RegisterActivity1);
        EditText phone = step1.findViewById(R.id.edit_number);
        // a registered phone gets no code
        phone.setText(Backend.DOCTOR_PHONE);
        // The code button is checked as enabled first; otherwise the tap could not send a request.
        assertTrue(step1.findViewById(R.id.btn_identifycode).isEnabled());
        Backend.tap(step1.findViewById(R.id.btn_identifycode));
        // A phone that is already registered is refused by the server, so the test waits for the
        // toast.
        waitForToast("该手机号已注册，请直接登录");

        phone.setText("13900000004");
        Backend.tap(step1.findViewById(R.id.btn_identifycode));
        // A fresh phone gets a code, and the toast echoes the number.
        waitForToast("验证码已成功发送到：13900000004");
        // a code other than the one sent
        ((EditText) step1.findViewById(R.id.edit_code)).setText("000000".equals(server.smsCode("13900000004")) ? "111111" : "000000");
        assertTrue(step1.findViewById(R.id.btn_next).isEnabled());
        Backend.tap(step1.findViewById(R.id.btn_next));
        // The wrong code is refused by the server, and the screen stays.
        waitForToast("验证码错误");
        ((EditText) step1.findViewById(R.id.edit_code)).setText(server.smsCode("13900000004"));
        Backend.tap(step1.findViewById(R.id.btn_next));
        Activity step2 = Backend.follow("the password screen");
        assertTrue(step2 instanceof RegisterActivity2);
        setPasswords(step2, "abc12345", "abc12346");
        Backend.tap(step2.findViewById(R.id.btn_registersubmit));
        // The mismatch of abc12345 and abc12346 is caught at once, before any request.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        setPasswords(step2, "abc12345", "abc12345");
        Backend.tap(step2.findViewById(R.id.btn_registersubmit));
        // Matching passwords create the account and show the success screen.
        Activity step3 = Backend.follow("the success screen");
        assertTrue(step3 instanceof RegisterActivity3);
        assertEquals("恭喜您，注册成功！", text(step3, R.id.tv_message));

        Backend.tap(step3.findViewById(R.id.btn_loginnow));
        Activity again = Backend.follow("the login screen");
        // The login screen opens with the new phone already filled in, so only the password is
        // typed.
        assertEquals("13900000004", ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
        ((EditText) again.findViewById(R.id.edit_password)).setText("abc12345");
        Backend.tap(again.findViewById(R.id.btn_login));
        // A new account has no profile yet, so its first login lands on the first-profile screen.
        assertTrue(Backend.follow("the first profile screen") instanceof FirstBasicInfoActivity);
    }

    // ---------------------------------------------------------------- job 5: forgotten password

    @Test
    public void forgottenPasswordIsResetBySms() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Backend.tap(login.findViewById(R.id.tv_forgot_psw));
        Activity step1 = Backend.follow("the phone screen");
        assertTrue(step1 instanceof ForgetPwdActivity1);
        EditText phone = step1.findViewById(R.id.edit_telephone);
        // This number has no account, so the first step refuses it.
        phone.setText("13911112222");
        Backend.tap(step1.findViewById(R.id.btn_next));
        waitForToast("该手机号未注册");
        phone.setText(Backend.DOCTOR_PHONE);
        Backend.tap(step1.findViewById(R.id.btn_next));
        Activity step2 = Backend.follow("the SMS screen");
        assertTrue(step2 instanceof ForgetPwdActivity2);
        // The SMS screen requests its own code; enterSmsCode waits for it and types it in.
        enterSmsCode(step2, Backend.DOCTOR_PHONE, R.id.edit_code);
        Backend.tap(step2.findViewById(R.id.btn_next));
        Activity step3 = Backend.follow("the new password screen");
        assertTrue(step3 instanceof ForgetPwdActivity3);
        setText(step3, R.id.edit_psw_first, "abc");
        setText(step3, R.id.edit_psw_second, "abc");
        Backend.tap(step3.findViewById(R.id.btn_ok));
        // A 3-character password fails the 6-16 letters-and-digits rule on the device, so the
        // toast appears at once.
        assertEquals("请输入6-16位英文字母、数字", ShadowToast.getTextOfLatestToast());
        setText(step3, R.id.edit_psw_first, "newpass99");
        setText(step3, R.id.edit_psw_second, "newpass99");
        Backend.tap(step3.findViewById(R.id.btn_ok));
        Activity step4 = Backend.follow("the done screen");
        assertTrue(step4 instanceof ForgetPwdActivity4);
        // The store holds the new password by the time the done screen appears.
        assertTrue(server.store().checkPassword(doctor(Backend.DOCTOR_PHONE), "newpass99"));

        Backend.tap(step4.findViewById(R.id.btn_loginnow));
        Activity again = Backend.follow("the login screen");
        ((EditText) again.findViewById(R.id.edit_password)).setText("newpass99");
        Backend.tap(again.findViewById(R.id.btn_login));
        // The old password is no longer typed; the reset one logs straight into the main screen.
        assertTrue(Backend.follow("the main screen") instanceof MainActivity);
    }

    // ---------------------------------------------------------------- job 6: first profile

    @Test
    public void firstLoginCompletesTheProfile() {
        // This seeded account's profile is incomplete, so login opens the first-profile screen.
        Activity first = logIn("13800000002", "hm654321");
        assertTrue(first instanceof FirstBasicInfoActivity);
        // the login started the dictionary download the sex list comes from
        Backend.syncDictionaries();
        // The profile form shows the logged-in phone number.
        assertEquals("13800000002", text(first, R.id.edit_telephone));
        // Saving with an empty name is refused at once, and the fields are then filled one at a
        // time to reach each check in turn.
        Backend.tap(first.findViewById(R.id.btn_titlebar_right));
        assertEquals("请输入姓名。", ShadowToast.getTextOfLatestToast());
        setText(first, R.id.edit_doctor_name, "王医生");
        Backend.tap(first.findViewById(R.id.btn_titlebar_right));
        assertEquals("请选择出生日期。", ShadowToast.getTextOfLatestToast());

        // This row, despite its id, opens the calendar dialog for the birth date.
        Backend.tap(first.findViewById(R.id.ll_personal_midwife));
        Dialog calendar = ShadowDialog.getLatestDialog();
        // as a user does: to the month first (which keeps the day picked before), then the day
        ((CalendarView) calendar.findViewById(R.id.calendarView)).scrollToCalendar(1985, 6, 1, false);
        ((CalendarView) calendar.findViewById(R.id.calendarView)).scrollToCalendar(1985, 6, 15, false);
        // Confirming the dialog writes the chosen date into the form; month 6 and day 15 show as
        // 1985-06-15.
        calendar.findViewById(R.id.tv_acept).performClick();
        assertEquals("1985-06-15", text(first, R.id.text_birthday));
        Backend.tap(first.findViewById(R.id.ll_personal_sex));
        Dialog sexes = ShadowDialog.getLatestDialog();
        ListView list = sexes.findViewById(R.id.mlistview_choicedialog);
        // A non-empty list shows the dictionaries synced above have reached the sex picker.
        assertTrue(list.getAdapter().getCount() > 0);
        // The first entry is picked, whatever it is; the test doesn't check which sex gets stored.
        shadowOf(list).performItemClick(0);
        setText(first, R.id.text_goodat, "慢病管理");

        Backend.tap(first.findViewById(R.id.btn_titlebar_right));
        assertTrue(Backend.follow("the main screen") instanceof MainActivity);
        Map<String, Object> doc = doctor("13800000002");
        assertEquals("王医生", doc.get("docName"));
        assertEquals("1985-06-15", doc.get("birthDate"));
        assertEquals("慢病管理", doc.get("goodAt"));
        // Saving the profile sets comFlag to 1 on the stored record.
        assertEquals(1L, ((Number) doc.get("comFlag")).longValue());

        HmApplication.setUserInfo(null);
        // With comFlag 1 the same credentials now skip the profile screen and open the main
        // screen.
        assertTrue(logIn("13800000002", "hm654321") instanceof MainActivity);
    }

    @Test
    public void leavingTheFirstProfileSignsOut() {
        Activity first = logIn("13800000002", "hm654321");
        assertTrue(first instanceof FirstBasicInfoActivity);
        // A login stores its password as the last password, which the back key must later wipe.
        assertEquals("hm654321", AppPreferences.getLastPassword(app));
        // The queue of started intents is emptied, so the next one read is the one caused by the
        // back key.
        shadowOf(app).clearNextStartedActivities();
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The clear-task flag lets no earlier screen survive under the new login screen.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(HmApplication.getUserInfo());
        assertEquals("", AppPreferences.getLastPassword(app));
        // The record keeps comFlag 0, so the next login shows the profile screen again.
        assertEquals(0L, ((Number) doctor("13800000002").get("comFlag")).longValue());
    }

    // ---------------------------------------------------------------- job 7: scan-code login

    @Test
    public void scanLoginConfirmsThePcPage() throws Exception {
        // signIn yields a main screen that is already logged in, with the scan entry on its home
        // tab.
        MainActivity main = Backend.signIn();
        // a code that is not a PC login page's is refused before any screen opens
        scan(main, "https://example.org/not-a-login-code");
        // A foreign URL is refused at once, and no confirm screen is started.
        assertEquals("二维码不合法", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A fresh login code is requested the way the PC page would, through the server's HTTP
        // endpoint.
        String unqCode = newLoginScan();
        // The QR shows the code encrypted with QR_KEY, and the app has to decrypt it to reach the
        // confirm screen.
        scan(main, ParamsUtils.encrptyPwdStr(unqCode, QR_KEY));
        Activity confirm = Backend.follow("the scan login screen");
        assertTrue(confirm instanceof ScanLoginActivity);
        // The confirm screen receives the decrypted plain code, which shows that decryption ran.
        assertEquals(unqCode, confirm.getIntent().getStringExtra("extra.qrcode"));
        Backend.tap(confirm.findViewById(R.id.btn_submit));
        // Confirming finishes the screen once the server has accepted.
        Backend.waitFor("the confirmation", confirm::isFinishing);
        // The server's status for this code reports scanStatus 1 after confirmation.
        assertTrue(httpGet("/web/loginScan/status?unqCode=" + unqCode).contains("\"scanStatus\":1"));

        // the same code again is refused, and the screen stays
        Activity again = Robolectric.buildActivity(ScanLoginActivity.class, confirm.getIntent()).setup().get();
        // A second screen is built from the same intent, so it carries the same, already used
        // code.
        Backend.tap(again.findViewById(R.id.btn_submit));
        waitForToast("二维码已使用，请刷新后重新扫码");
        // A refused confirmation leaves the screen open.
        assertFalse(again.isFinishing());
    }

    /** Taps scan on the home tab, holds a QR code with the text to the camera, and hands the result back. */
    private void scan(MainActivity main, String text) throws Exception {
        // The scan button starts the scanner through an intent, which is captured instead of
        // launched.
        Intent scan = tapForStart(main.findViewById(R.id.rl_scan), "the scanner");
        assertEquals(MCaputreActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is built from that exact intent, so its result can later be matched to
        // main's request.
        Activity scanner = Robolectric.buildActivity(MCaputreActivity.class, scan).setup().get();
        showToCamera(scanner, text);
        // The scanner finishes only after it has decoded a frame, so this also proves the QR was
        // read.
        assertTrue(scanner.isFinishing());
        // The two activities were built separately, so the scanner's result is handed to main by
        // hand, keyed by the intent that started it.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // Work that main posts while handling the result runs only when the main looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- job 63: WeChat on the Me tab

    @Test
    public void meTabUnbindsAndBindsWeChat() {
        MainActivity main = Backend.signIn();
        // Everything below works on views that exist only after the Me tab has loaded.
        openMeTab(main);
        TextView label = main.findViewById(R.id.tv_wx_bind_tabme);
        // The label shows the bound WeChat nickname once the account details load.
        Backend.waitFor("the bound nickname", () -> "张医生".equals(label.getText().toString()));

        Backend.tap(main.findViewById(R.id.layout_wx_tabme));
        // Unbinding asks for confirmation in a two-button hint dialog; the test presses its OK
        // button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the unbinding", () -> "未绑定".equals(label.getText().toString()));
        // Unbinding clears thirdUserId on the stored record.
        assertNull(doctor(Backend.DOCTOR_PHONE).get("thirdUserId"));

        Backend.tap(main.findViewById(R.id.layout_wx_tabme));
        // With nothing bound, tapping tries WeChat and toasts; the answer is then injected
        // directly.
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        // WeChat answers for a user that another account has bound: refused
        doctor("13800000002").put("thirdUserId", "wx_taken");
        // Another account was just given wx_taken, so an answer for that WeChat id must be
        // refused.
        weChatAnswers(server.wechatCode("wx_taken", "他人"));
        waitForHint("微信已绑定其他账号，请更换微信重试");

        weChatAnswers(server.wechatCode("wx_mine", "张医生新"));
        Activity sms = Backend.follow("the SMS screen");
        assertTrue(sms instanceof ForgetPwdActivity2);
        // In this flow the SMS screen is opened with wherefrom 2.
        assertEquals(2, sms.getIntent().getIntExtra("wherefrom", 0));
        enterSmsCode(sms, Backend.DOCTOR_PHONE, R.id.edit_code);
        Backend.tap(sms.findViewById(R.id.btn_next));
        Activity done = Backend.follow("the bound screen");
        assertEquals("恭喜您，绑定成功！", text(done, R.id.tv_message));
        // After SMS verification the new WeChat id is stored on the signed-in account.
        assertEquals("wx_mine", doctor(Backend.DOCTOR_PHONE).get("thirdUserId"));
        Backend.tap(done.findViewById(R.id.btn_loginnow));
        // The user is already signed in, so login-now here only closes the bound screen.
        assertTrue(done.isFinishing());
    }

    // ---------------------------------------------------------------- job 65: login password

    @Test
    public void changeLoginPassword() {
        MainActivity main = Backend.signIn();
        // the settings of the Me tab change it by SMS (the forgotten-password screens)
        openMeTab(main);
        // The gear on the Me tab opens the settings.
        Backend.tap(main.findViewById(R.id.iv_set_top_tabme));
        Activity settings = Backend.follow("the settings");
        Backend.tap(settings.findViewById(R.id.ll_change_password_setting));
        // Current settings send a password change to the SMS-based reset flow.
        assertTrue(Backend.follow("the SMS reset") instanceof ForgetPwdActivity1);

        // the older settings screen changes it with the current password
        Activity legacy = Robolectric.buildActivity(com.rallefen.hmdoctor.main.activity.setting.SettingActivity.class).setup().get();
        // This is the SettingActivity in main.activity.setting, named in full above because the
        // imported SettingActivity is the one in main.activity.
        Backend.tap(legacy.findViewById(R.id.rl_updatepsw_setting));
        Activity update = Backend.follow("the change password screen");
        assertTrue(update instanceof UpdatePwdActivity);
        setText(update, R.id.edit_old_psw, "hm123456");
        setText(update, R.id.edit_new_pws_first, "hm123456");
        setText(update, R.id.edit_new_psw_second, "hm123456");
        Backend.tap(update.findViewById(R.id.btn_submit_updatepwd));
        // Reusing the old password as the new one is refused at once on the device.
        assertEquals("新密码与当前密码不能一致", ShadowToast.getTextOfLatestToast());
        setText(update, R.id.edit_old_psw, "wrong123");
        setText(update, R.id.edit_new_pws_first, "fresh2024");
        setText(update, R.id.edit_new_psw_second, "fresh2024");
        Backend.tap(update.findViewById(R.id.btn_submit_updatepwd));
        // A wrong old password is refused by the server, so the test waits for it; the new fields
        // keep fresh2024.
        waitForToast("原密码错误");
        setText(update, R.id.edit_old_psw, Backend.DOCTOR_PASSWORD);
        // Only the old password changes between attempts; the new ones are still fresh2024 from
        // above.
        Backend.tap(update.findViewById(R.id.btn_submit_updatepwd));
        Activity success = Backend.follow("the success screen");
        assertTrue(success instanceof UpdPwdSuccessActivity);
        assertTrue(server.store().checkPassword(doctor(Backend.DOCTOR_PHONE), "fresh2024"));

        Backend.tap(success.findViewById(R.id.btn_loginnow_updpwdsuccess));
        Activity login = Backend.follow("the login screen");
        // The login screen is opened with the phone in the telephone extra, and the session has
        // been cleared.
        assertEquals(Backend.DOCTOR_PHONE, login.getIntent().getStringExtra("telephone"));
        assertNull(HmApplication.getUserInfo());
    }

    // ---------------------------------------------------------------- job 66: phone number

    @Test
    public void changeThePhoneNumber() {
        MainActivity main = Backend.signIn();
        openMeTab(main);
        Backend.tap(main.findViewById(R.id.iv_set_top_tabme));
        Activity settings = Backend.follow("the settings");
        assertTrue(settings instanceof SettingActivity);
        Backend.tap(settings.findViewById(R.id.ll_change_phone_setting));
        Activity step1 = Backend.follow("the password check");
        assertTrue(step1 instanceof ChangePhoneActivity1);
        setText(step1, R.id.edit_password, "wrong123");
        Backend.tap(step1.findViewById(R.id.btn_next_changephone1));
        // A wrong password stops the phone change at its first step, after a server check.
        waitForToast("密码错误");
        setText(step1, R.id.edit_password, Backend.DOCTOR_PASSWORD);
        Backend.tap(step1.findViewById(R.id.btn_next_changephone1));
        Activity step2 = Backend.follow("the new phone screen");
        assertTrue(step2 instanceof ChangePhoneActivity2);

        setText(step2, R.id.edit_number, "13800000002");
        Backend.tap(step2.findViewById(R.id.btn_identifycode));
        // A number that another account holds gets no code.
        waitForToast("该手机号已被其他账号使用");
        setText(step2, R.id.edit_number, "13900000066");
        // The code button is checked as enabled before the tap, so the tap can send a request.
        assertTrue(step2.findViewById(R.id.btn_identifycode).isEnabled());
        Backend.tap(step2.findViewById(R.id.btn_identifycode));
        waitForToast("验证码已成功发送到：13900000066");
        setText(step2, R.id.edit_code, server.smsCode("13900000066"));
        Backend.tap(step2.findViewById(R.id.btn_next_changephone2));
        Activity step3 = Backend.follow("the done screen");
        assertTrue(step3 instanceof ChangePhoneActivity3);
        // The same account, docId 10001, is now found under the new number.
        assertEquals("10001", server.store().doctorByPhone("13900000066").get("docId"));

        Backend.tap(step3.findViewById(R.id.btn_login_cp3));
        Activity login = Backend.follow("the login screen");
        // The login screen is handed the new number, and the session is cleared.
        assertEquals("13900000066", login.getIntent().getStringExtra("telephone"));
        assertNull(HmApplication.getUserInfo());
        // the old number no longer logs in; the new one does
        ((EditText) login.findViewById(R.id.edit_username)).setText(Backend.DOCTOR_PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText(Backend.DOCTOR_PASSWORD);
        // Logging in with the old number now fails as if it were unregistered.
        Backend.tap(login.findViewById(R.id.btn_login));
        waitForToast("该手机号未注册");
        ((EditText) login.findViewById(R.id.edit_username)).setText("13900000066");
        ((EditText) login.findViewById(R.id.edit_password)).setText(Backend.DOCTOR_PASSWORD);
        // The new number with the unchanged password logs in.
        Backend.tap(login.findViewById(R.id.btn_login));
        assertTrue(Backend.follow("the main screen") instanceof MainActivity);
    }

    // ---------------------------------------------------------------- the app's version and its update

    /** About shows this build's version (the manifest's), is offered the newer build and downloads its stored file. */
    @Test
    public void aboutShowsThisVersionAndDownloadsTheNewerBuild() throws Exception {
        // A signed-in session is set up before the About screen is built.
        Backend.signIn();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label reads from the manifest's version name, shown with a V prefix.
        assertEquals("V 1.3.0", ((TextView) about.findViewById(R.id.text_version_name_about)).getText().toString());
        // Opening About checks for updates, and an update offer screen follows.
        Activity offer = Backend.follow("the update offer");
        assertTrue(offer instanceof DownloadApkActivity);
        // The update button is found by its text, by walking the offer's view tree.
        Backend.tap(button(offer.getWindow().getDecorView(), "立即更新"));
        final Intent[] installer = new Intent[1];
        // A one-slot array lets the lambda hand back the intent it pulls while it polls.
        Backend.waitFor("the installer", () -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The download ends by starting an intent with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The saved 140.apk in the app's storage directory must match the stored file 140 byte for
        // byte.
        assertTrue(Arrays.equals(server.store().file("140").bytes,
                Files.readAllBytes(new File(StorageUtils.getFilePath(app), "140.apk").toPath())));
    }

    /** The login screen's download link fetches the newest app over HTTPS. */
    @Test
    public void loginDownloadLinkFetchesTheAppOverHttps() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent view = tapForStart(login.findViewById(R.id.tv_down_load), "the download link");
        // Only the scheme is checked: the link must use HTTPS.
        assertEquals("https", view.getData().getScheme());
    }

    /**
     * Searches depth first and returns the first Button, in child order, whose text equals the
     * given text; returns null when none matches.
     */
    private static Button button(View view, String text) {
        // contentEquals compares against any CharSequence, so a styled or spanned button text
        // still matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // The instanceof check in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static void openMeTab(MainActivity main) {
        Backend.tap(main.findViewById(R.id.tv_tab_me));
        // The tab's content is built asynchronously, so the test waits until its WeChat label
        // exists.
        Backend.waitFor("the Me tab", () -> main.findViewById(R.id.tv_wx_bind_tabme) != null);
    }

    /** Logs in on the login screen and opens the screen the login goes to. */
    private static Activity logIn(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        Backend.tap(login.findViewById(R.id.btn_login));
        // Returns whichever screen the login starts, so callers assert on its type.
        return Backend.follow("the screen after login");
    }

    /**
     * What the WeChat app does after the user agrees: sends the SendAuth answer with the one-time
     * code to this app's wxapi.WXEntryActivity through the open SDK's own channel.
     */
    private void weChatAnswers(String code) {
        // Builds the response the WeChat app would send after consent, carrying the one-time code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "wechat_sdk_demo_test";
        Bundle bundle = new Bundle();
        // The response is serialized into the bundle, and the SDK token key is added next to it.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The content URI names the send-response action of the WeChat callback.
        args.content = "weixin://sendresp?appid=WECHAT_APP_ID";
        args.bundle = bundle;
        args.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        // send returns true once it has started the target package's callback activity.
        assertTrue(MMessageActV2.send(app, args));
        Activity entry = Backend.follow("the WeChat callback");
        assertTrue(entry instanceof WXEntryActivity);
        // The callback activity handles the answer and finishes itself.
        assertTrue(entry.isFinishing());
    }

    /** Waits for the screen's own SMS code request, then types the code the phone received. */
    private void enterSmsCode(Activity screen, String phone, int codeField) {
        // The screen requests its own code asynchronously; until then the server has none for this
        // phone.
        Backend.waitFor("the SMS code", () -> server.smsCode(phone) != null);
        // The code is read again here, because the wait only reported that it existed.
        setText(screen, codeField, server.smsCode(phone));
    }

    private void setPasswords(Activity screen, String first, String second) {
        setText(screen, R.id.edit_psw_first, first);
        setText(screen, R.id.edit_psw_second, second);
        // Only some password screens have the agreement checkbox; where it exists it is ticked,
        // and where it doesn't the null is skipped.
        CheckBox protocol = screen.findViewById(R.id.cb_protocol);
        if (protocol != null && !protocol.isChecked()) {
            protocol.setChecked(true);
        }
    }

    private static void setText(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The Dialog form of text is used by waitForHint to read the hint message.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String message) {
        // Polls until the latest toast is this exact message; an earlier or different toast
        // doesn't count.
        Backend.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitForHint(String message) {
        // All three must hold: the latest dialog is a HintDialog, it is showing, and its message
        // matches.
        Backend.waitFor(message, () -> ShadowDialog.getLatestDialog() instanceof HintDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog(), R.id.text_message_dialog_hint)));
    }

    private Map<String, Object> doctor(String phone) {
        Map<String, Object> doc = server.store().doctorByPhone(phone);
        // Fails with the phone number as the message when no account has that phone.
        assertNotNull(phone, doc);
        return doc;
    }

    /**
     * Taps, then polls until an activity start is recorded, and returns that intent without
     * launching it.
     */
    private Intent tapForStart(android.view.View view, String what) {
        Backend.tap(view);
        final Intent[] started = new Intent[1];
        // A one-slot array carries the intent out of the lambda, as in the download test.
        Backend.waitFor(what, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Holds a QR code with the text in front of the scanner's camera (preview frames, NV21): held
     * straight, then tilted, as a user does when a code isn't read at once (the reader finds a few
     * codes held square to the camera only when tilted).
     */
    private static void showToCamera(Activity scanner, String text) throws Exception {
        // The scanner's private camera field is read by reflection, to push frames into it.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertNotNull("the camera is open", camera);
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to match the 640x480 frame built below.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        int width = 640;
        int height = 480;
        // A 360x360 QR fits inside the 480-pixel frame height with a margin.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        // Tries straight, then tilted 15 degrees, and stops early once the scanner has finished
        // after a read.
        for (int degrees : new int[] {0, 15}) {
            if (scanner.isFinishing()) {
                return;
            }
            // An NV21 frame is a full luma plane followed by a quarter-size interleaved chroma
            // plane: 640*480*3/2 = 460800 bytes.
            byte[] frame = new byte[width * height * 3 / 2];
            // Luma 0xff makes the whole frame white.
            Arrays.fill(frame, (byte) 0xff);
            // Chroma 0x80 is neutral, so the picture has no color.
            Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
            double cos = Math.cos(Math.toRadians(degrees));
            double sin = Math.sin(Math.toRadians(degrees));
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Each frame pixel is mapped back through the rotation into QR coordinates,
                    // centered on both.
                    double dx = x - width / 2.0;
                    double dy = y - height / 2.0;
                    // At 0 degrees, frame pixel (140,60) gives dx = dy = -180, so qx = qy = 0: the
                    // QR covers x 140-499 and y 60-419.
                    int qx = (int) Math.floor(cos * dx + sin * dy + qr.getWidth() / 2.0);
                    int qy = (int) Math.floor(-sin * dx + cos * dy + qr.getHeight() / 2.0);
                    if (qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy)) {
                        // Dark modules get luma 0 (black); all other pixels stay white.
                        frame[y * width + x] = 0;
                    }
                }
            }
            // The frame reaches the scanner's preview callback, as the camera would deliver it.
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    /** The PC login page asks the server for a new login code. */
    private String newLoginScan() throws Exception {
        // Takes the unqCode string value out of the JSON reply, whitespace around the colon
        // allowed.
        Matcher m = Pattern.compile("\"unqCode\"\\s*:\\s*\"([^\"]+)\"").matcher(httpGet("/web/loginScan/new"));
        // Fails the test if the reply has no unqCode.
        assertTrue(m.find());
        return m.group(1);
    }

    private String httpGet(String path) throws Exception {
        // Calls the stub server directly at its host and HTTP port.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + server.httpPort() + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The reply is decoded as UTF-8 for the regex and contains checks.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The connection is closed even when reading throws.
            c.disconnect();
        }
    }
}
