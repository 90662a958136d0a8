/*
 * Exercises the Home, patient and Me tabs of the main screen, paying a bill, and the doctor's
 * settings screens. Each test signs in through Backend, then checks both the widgets and the stub
 * server's Store tables the screens write to. Data is arranged by editing Store maps directly
 * (keepRoles, store.doctor, store.table) before a screen loads it, and results are handed between
 * screens by hand with returnResult or receiveResult. The waiting helpers nextStarted, waitText
 * and waitToast poll through Backend.waitFor. setUp and tearDown clear AppCompat's static record
 * of activity delegates and restore the JVM-wide night mode, so the dark-mode choice of one test
 * does not reach the others.
 */
package com.rallefen.hmdoctor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.camera.activity.CameraActivity;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicPlanActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.common.activity.PayCodeActivity;
import com.rallefen.hmdoctor.common.activity.UpdateHintsActivity;
import com.rallefen.hmdoctor.coupon.activity.CouponListActivity;
import com.rallefen.hmdoctor.ecg.activity.AcquisitionObjectActivity;
import com.rallefen.hmdoctor.healthcheck.activity.HealthCheckCollectionObjectActivity;
import com.rallefen.hmdoctor.main.activity.AdmissionStatusActivity;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.hmdoctor.main.activity.BasicInfoActivity;
import com.rallefen.hmdoctor.main.activity.BasicInfoEditActivity;
import com.rallefen.hmdoctor.main.activity.BillListActivity;
import com.rallefen.hmdoctor.main.activity.DoctorQrcodeActivity;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.MainMsgSetActivity;
import com.rallefen.hmdoctor.main.activity.MsgSetActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.main.activity.ReceiveStateActivity;
import com.rallefen.hmdoctor.main.activity.SettingActivity;
import com.rallefen.hmdoctor.main.activity.SupportCenterActivity;
import com.rallefen.hmdoctor.main.activity.setting.AboutActivity;
import com.rallefen.stubserver.Store;
import com.rallefen.stubserver.StubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 14, 22-24, 54, 59-62, 64, 67, 68: the Home and Me tabs, my patients, paying and the doctor's own settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The current test's application; its shadow queues started activities.
     */
    private Application app;
    /**
     * The stub server's data, read live: tests edit its maps before screens load them and inspect
     * them after saves.
     */
    private Store store;
    /**
     * The default night mode before the test, restored in tearDown because
     * settingsLogOutBackToLogin switches the theme to dark.
     */
    private int nightMode;

    @Before
    public void setUp() throws Exception {
        // Read first, before anything in the test can change it.
        nightMode = androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode();
        // Cleared before the backend starts, so no delegate of an earlier test's screens is
        // recreated here.
        forgetEarlierScreens();
        // Backend.start returns a handle whose store is the server data the tests seed and
        // inspect.
        store = Backend.start().store();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // the dark-mode choice is JVM-wide in AppCompat: back to what it was
        forgetEarlierScreens();
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /**
     * AppCompat keeps every screen it saw (of earlier tests too, whose application is gone) and recreates them all when the
     * night mode changes: it should only see this test's screens.
     */
    private static void forgetEarlierScreens() throws Exception {
        // Reaches the private static collection by field name; if AppCompat has no such field,
        // getDeclaredField throws and every test fails in setUp.
        java.lang.reflect.Field f = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        f.setAccessible(true);
        ((java.util.Collection<?>) f.get(null)).clear();
    }

    // ---------------------------------------------------------------- helpers

    private Intent nextStarted(String what) {
        final Intent[] started = new Intent[1];
        // Same single-slot trick as elsewhere: the lambda stores each intent it pops, and the
        // first non-null one ends the wait and is returned; what names the expected screen in a
        // timeout failure.
        Backend.waitFor(what, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static String screen(Intent intent) {
        // Takes the class name from the intent's component; a null intent throws here, unlike a
        // null-tolerant lookup.
        return intent.getComponent().getClassName();
    }

    private static void waitText(String what, TextView view, String text) {
        try {
            // Compares against the view's current text on every poll, so a view filled in later by
            // a server answer still satisfies the wait.
            Backend.waitFor(what, () -> text.equals(view.getText().toString()));
        } catch (AssertionError e) {
            // The rethrown error carries the text actually shown and the latest toast, which
            // usually explains why the expected text never came, for example a refusal toast.
            throw new AssertionError(what + ": shows \"" + view.getText() + "\", last toast " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    private static void waitToast(String text) {
        // Only the latest toast counts: a toast replaced by another before a poll never satisfies
        // the wait.
        Backend.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int rows(RecyclerView list) {
        // For the app's own adapter the size of its data list is counted rather than getItemCount.
        if (list.getAdapter() instanceof com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter) {
            return ((com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter<?>) list.getAdapter()).getDataList().size();
        }
        // -1 when no adapter is set yet, so a wait for 0 rows is not met before the list is bound.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Keeps only the given roles on the seeded doctor (before signing in). */
    @SuppressWarnings("unchecked")
    private void keepRoles(long... roles) {
        // Replaces docroleList on the doctor's stored map with one entry per role id, each holding
        // only doctorroleId; keepRoles(5) leaves the single map {doctorroleId: 5}.
        Map<String, Object> doc = store.doctor("10001");
        List<Object> list = new ArrayList<>();
        for (long r : roles) {
            Map<String, Object> role = new java.util.LinkedHashMap<>();
            role.put("doctorroleId", r);
            list.add(role);
        }
        // Must run before signIn, since the roles are read when the doctor signs in.
        doc.put("docroleList", list);
    }

    private Activity meTabOpens(MainActivity main, int id, String what) {
        // Switches to the Me tab and idles the main looper so its views exist before the entry
        // with the given id is tapped; Backend.follow then yields the screen that tap opened.
        Backend.tap(main.findViewById(R.id.tv_tab_me));
        shadowOf(Looper.getMainLooper()).idle();
        Backend.tap(main.findViewById(id));
        return Backend.follow(what);
    }

    // ---------------------------------------------------------------- job 8: Home workbench

    @Test
    public void homeShowsBannerAndStatusAndTilesOpenTheirScreens() {
        MainActivity main = Backend.signIn();
        TextView status = main.findViewById(R.id.tv_jz_state);
        // The status line is filled in from the server, so its text is awaited rather than read.
        waitText("today's status", status, "今日接诊状态：不接诊");
        // The banner's adapter is set later; idling the looper inside the condition lets posted
        // work run between polls.
        Backend.waitFor("the banner", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return ((com.bigkoo.convenientbanner.ConvenientBanner<?>) main.findViewById(R.id.convenientBanner)).getViewPager()
                    .getAdapter() != null;
        });

        // the doctor has every role: each tile opens its module's entry screen
        Object[][] tiles = {
                {R.id.tv_commission, com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity.class},
                {R.id.tv_aptitude, com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitRoomActivity.class},
                {R.id.tv_tip_set, com.rallefen.hmdoctor.consultation.activity.ConsultaionActivity.class},
                {R.id.rl_ycxd, AcquisitionObjectActivity.class},
                {R.id.rl_xdbg, com.rallefen.hmdoctor.ecg.activity.EcgReportActivity.class},
                {R.id.rl_sbzl, com.rallefen.hmdoctor.ecg.activity.RentListActivity.class},
                {R.id.rl_cjtj, com.rallefen.hmdoctor.ecg.activity.DataStatisticsActivity.class},
                {R.id.rl_mxdy, com.rallefen.hmdoctor.ecg.activity.MyEcgActivity.class},
                {R.id.rl_yckf, com.rallefen.hmdoctor.recover.activity.TeleRehabilitationActivity.class},
                {R.id.rl_kfzdk, com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibActivity.class},
                {R.id.rl_kskf, com.rallefen.hmdoctor.recover.activity.RecoverStatisticsActivity.class},
                {R.id.ll_blood, com.rallefen.hmdoctor.healthcheck.activity.HealthMonitoringSelectActivity.class}};
        // Each tap must start exactly its tile's screen; nextStarted consumes the intent, so one
        // tile's start cannot satisfy the next tile's check.
        for (Object[] tile : tiles) {
            Backend.tap(main.findViewById((Integer) tile[0]));
            assertEquals(((Class<?>) tile[1]).getName(), screen(nextStarted(((Class<?>) tile[1]).getSimpleName())));
        }
        RecyclerView services = main.findViewById(R.id.list_service);
        Class<?>[] listed = {com.rallefen.hmdoctor.remotebtype.activity.RemoteListActivity.class,
                com.rallefen.hmdoctor.remoteroom.activity.RoomListActivity.class,
                com.rallefen.hmdoctor.hospitalnew.activity.HospitalCareActivity.class,
                com.rallefen.hmdoctor.healthcare.activity.HealthCareActivity.class,
                com.rallefen.hmdoctor.videomeeting.activity.VideoMeetActivity.class, SupportCenterActivity.class,
                AptitudeActivity.class, com.rallefen.hmdoctor.ecg.activity.DepartmentEcgActivity.class};
        // The service list shows one row per class in listed, in that order, when the doctor holds
        // every role.
        assertEquals(listed.length, rows(services));
        for (int i = 0; i < listed.length; i++) {
            Backend.tap(Backend.row(services, i));
            assertEquals(listed[i].getName(), screen(nextStarted(listed[i].getSimpleName())));
        }
        // With all roles the receive line opens ReceiveStateActivity; tilesOfMissingRolesStayShut
        // covers the other branch.
        Backend.tap(main.findViewById(R.id.rl_receive));
        assertEquals(ReceiveStateActivity.class.getName(), screen(nextStarted("the rehab receive status")));
    }

    @Test
    public void tilesOfMissingRolesStayShut() {
        // With one role kept, the health-check block is gone and iv_ycxd_wkt shows on its tile.
        keepRoles(5);
        MainActivity main = Backend.signIn();
        assertEquals(View.GONE, main.findViewById(R.id.ll_health_check).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_ycxd_wkt).getVisibility());
        Backend.tap(main.findViewById(R.id.rl_ycxd));
        RecyclerView tiles = main.findViewById(R.id.list_service);
        Backend.tap(Backend.row(tiles, 0));
        // Idling first lets any posted start happen, so the null below means neither tap started
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // without rehab, the receive line opens the clinic receive status
        Backend.tap(main.findViewById(R.id.rl_receive));
        assertEquals(AdmissionStatusActivity.class.getName(), screen(nextStarted("the clinic receive status")));
    }

    // ---------------------------------------------------------------- job 14: my patients

    @Test
    public void patientTabListsAndDeletesMyPatients() {
        MainActivity main = Backend.signIn();
        Backend.tap(main.findViewById(R.id.tv_tab_patient));
        // Counted from the store before the list loads, so the waits below hold whatever the seed
        // contains.
        int seeded = store.findAll("myPatients", "doctorId", "10001").size();
        Backend.waitFor("my patients", () -> {
            // Looked up inside the condition because the patient tab's list may not exist yet when
            // the tab is first tapped.
            RecyclerView list = main.findViewById(R.id.mrv_basecyclerview);
            return list != null && rows(list) >= seeded;
        });
        RecyclerView list = main.findViewById(R.id.mrv_basecyclerview);
        // the newest first; a patient without collections can be deleted
        assertEquals(View.GONE, Backend.row(list, 0).findViewById(R.id.iv_delete).getVisibility());
        View second = Backend.row(list, 1);
        assertEquals("王建国", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        second.findViewById(R.id.iv_delete).performClick();
        // The confirmation is the latest dialog, whose OK button is btn_ok_dialog_hint2.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok_dialog_hint2).performClick();
        waitToast("删除成功");
        // The delete removes the link row 31002 from the store itself, not only the row from the
        // list.
        assertNull(store.find("myPatients", "htpId", "31002"));
        // The list reloads with one row fewer than the seed.
        Backend.waitFor("the list without him", () -> rows(list) == seeded - 1);

        // search by name among my patients
        Backend.tap(main.findViewById(R.id.iv_patient_search));
        Activity search = Backend.follow("the patient search");
        ((android.widget.EditText) search.findViewById(R.id.et_patientsearch)).setText("陈");
        RecyclerView found = search.findViewById(R.id.mrv_patientsearch);
        // Typing alone runs the search; exactly one of the doctor's patients matches the typed
        // character.
        Backend.waitFor("the search result", () -> rows(found) == 1);
        assertEquals("陈晓燕", ((TextView) Backend.row(found, 0).findViewById(R.id.tv_name)).getText().toString());

        // add opens the collection-object screen in its "add a patient" mode
        Backend.tap(main.findViewById(R.id.tv_add_patient));
        Intent add = nextStarted("the add-patient screen");
        assertEquals(HealthCheckCollectionObjectActivity.class.getName(), screen(add));
        // pageFlag 1 selects the add mode; 0 is only the fallback this read uses when the extra is
        // missing.
        assertEquals(1, add.getIntExtra("pageFlag", 0));
        // that screen stores the new patient (saveHtPatient) and answers OK: the list reloads with them first
        Map<String, Object> link = new java.util.LinkedHashMap<>();
        // The test does that screen's part itself: it inserts a link from this doctor to patient
        // 40002, then delivers RESULT_OK.
        link.put("htpId", "39999");
        link.put("doctorId", "10001");
        link.put("pid", "40002");
        store.table("myPatients").add(link);
        // receiveResult matches the request by the intent the main screen started, which is why
        // add is passed back.
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        // Back to the seeded count after one delete and one add, with the new link shown first.
        Backend.waitFor("the list with the new patient", () -> rows(list) == seeded);
        assertEquals("王建国", ((TextView) Backend.row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    // ---------------------------------------------------------------- job 62: QR code and bills

    @Test
    public void meTabShowsMyQrCodeAndMyBills() {
        MainActivity main = Backend.signIn();
        Activity qr = meTabOpens(main, R.id.layout_qrcode_tabme, "my QR code");
        assertTrue(qr instanceof DoctorQrcodeActivity);
        android.widget.ImageView code = qr.findViewById(R.id.iv_qrcode);
        // The QR image arrives asynchronously, so its drawable is awaited.
        Backend.waitFor("the QR code", () -> code.getDrawable() != null);
        assertEquals("张明远", ((TextView) qr.findViewById(R.id.tv_qrcode_name)).getText().toString());

        Backend.tap(main.findViewById(R.id.layout_bill_tabme));
        Activity bills = Backend.follow("my bills");
        assertTrue(bills instanceof BillListActivity);
        int mine = store.findAll("bills", "docId", "10001").size();
        Backend.waitFor("my bills", () -> {
            RecyclerView list = bills.findViewById(R.id.mrv_basecyclerview);
            // mine > 0 keeps the wait from passing at once if the seed held no bills for this
            // doctor.
            return list != null && rows(list) >= mine && mine > 0;
        });
        // the cancelled registration fee
        RecyclerView list = bills.findViewById(R.id.mrv_basecyclerview);
        List<?> shown = ((com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter<?>) list.getAdapter()).getDataList();
        // Scans the adapter's data for the bill code; if the code is missing, cancelled stays -1
        // and the row lookup gets -1.
        int cancelled = -1;
        for (int i = 0; i < shown.size(); i++) {
            if ("B202406220003".equals(((com.rallefen.hmdoctor.consultation.bean.ConsultChargeItem) shown.get(i)).getBillCode())) {
                cancelled = i;
            }
        }
        Backend.tap(Backend.row(list, cancelled));
        Activity detail = Backend.follow("the bill");
        // The detail screen loads the bill, so its code is awaited before the pay status is read.
        waitText("the bill code", detail.findViewById(R.id.text_billcode), "B202406220003");
        assertEquals("已取消", ((TextView) detail.findViewById(R.id.text_paystatus)).getText().toString());
    }

    // ---------------------------------------------------------------- job 64: settings

    @Test
    public void settingsLogOutBackToLogin() {
        MainActivity main = Backend.signIn();
        // A 300 KiB file in the cache dir makes the size shown by settings at least 300 K.
        java.io.File cached = new java.io.File(app.getCacheDir(), "cached.bin");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Activity settings = meTabOpens(main, R.id.iv_set_top_tabme, "the settings");
        assertTrue(settings instanceof SettingActivity);
        TextView size = settings.findViewById(R.id.tv_clear_setting);
        // The size text is parsed after dropping its K suffix, so a reading like "312.5K" becomes
        // 312.5; the text itself is the failure message.
        assertTrue(size.getText().toString(), Double.parseDouble(size.getText().toString().replace("K", "")) >= 300);
        Backend.tap(settings.findViewById(R.id.ll_clear_setting));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        // After confirming, the label reads 0K, its icon hides and the file itself is gone.
        assertEquals("0K", size.getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.iv_clear_setting).getVisibility());
        assertTrue(!cached.exists());

        Backend.tap(settings.findViewById(R.id.ll_dark_setting));
        Activity dark = Backend.follow("the dark-mode setting");
        ((android.widget.RadioGroup) dark.findViewById(R.id.rg_dark_setting)).check(R.id.rb_dark_dark);
        // Checking the radio button stores the choice at once, with no save step.
        assertEquals("dark", com.rallefen.hmdoctor.common.dao.AppPreferences.getChooseTheme(app));
        // A fresh SettingActivity is built because a night-mode change can recreate the old one;
        // its label must reflect the stored choice.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("已开启", ((TextView) settings.findViewById(R.id.tv_dark_setting)).getText().toString());

        Backend.tap(settings.findViewById(R.id.btn_logout));
        // Confirming the logout dialog opens login and clears the cached user.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        assertEquals(LoginActivity.class.getName(), screen(nextStarted("the login screen")));
        assertNull(com.rallefen.hmdoctor.HmApplication.getUserInfo());
    }

    // ---------------------------------------------------------------- job 22: paying

    private Activity payScreen(String billId, String orderId, String money, String serviceTypeId) {
        // Opens the pay screen directly with the four extras it reads; the ids must name a bill
        // and order seeded in the store, such as 50002 and ORD50002 below.
        Intent intent = new Intent(app, PreferentialActivity.class);
        intent.putExtra("extra_billId", billId);
        intent.putExtra("extra_orderId", orderId);
        intent.putExtra("extra_money", money);
        intent.putExtra("extra_serviceTypeId", serviceTypeId);
        return Robolectric.buildActivity(PreferentialActivity.class, intent).setup().get();
    }

    @Test
    public void payByQrCodeWaitsUntilTheOrderIsPaid() {
        Backend.signIn();
        Activity pay = payScreen("50002", "ORD50002", "200.00", "2");
        // the best usable coupon is taken off: the platform-wide 5.00
        waitText("the amount to pay", pay.findViewById(R.id.tv_amount), "¥195.00");
        assertEquals("-¥5.00", ((TextView) pay.findViewById(R.id.tv_coupon)).getText().toString());

        Backend.tap(pay.findViewById(R.id.btn_right));
        Intent started = nextStarted("the QR-code pay screen");
        assertEquals(PayCodeActivity.class.getName(), screen(started));
        Activity code = Robolectric.buildActivity(PayCodeActivity.class, started).setup().get();
        android.widget.ImageView qr = code.findViewById(R.id.iv_code_paycode);
        Backend.waitFor("the pay QR code", () -> qr.getDrawable() != null);
        Map<String, Object> bill = store.find("bills", "billId", "50002");
        // Opening the QR code has already written the discounted amount and the promotion id to
        // the bill.
        assertEquals("195.00", String.valueOf(bill.get("actAmount")));
        assertEquals("SS80002", bill.get("promotionId"));

        // the poll answers unpaid: the screen stays
        long shown = System.currentTimeMillis();
        // More than 6 s of real time passes, giving the screen's poll time to run and answer
        // unpaid before the order is marked paid.
        Backend.waitFor("a first poll", () -> System.currentTimeMillis() - shown > 6000);
        assertTrue(!code.isFinishing());
        // After markOrderPaid the next poll answers paid, and the screen finishes with a toast and
        // a paySuccess result.
        StubServer.start().markOrderPaid("ORD50002");
        Backend.waitFor("the paid answer", code::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(code).getResultIntent().getBooleanExtra("paySuccess", false));
    }

    @Test
    public void leavingTheQrCodeUnpaidListsTheBillOnce() {
        Backend.signIn();
        Activity pay = payScreen("50002", "ORD50002", "200.00", "2");
        waitText("the amount to pay", pay.findViewById(R.id.tv_amount), "¥195.00");
        android.view.ViewGroup items = pay.findViewById(R.id.ll_feeitem_preferential);
        // Two fee item rows before and after the round trip: the reload must not add the same item
        // again.
        assertEquals(2, items.getChildCount());

        Backend.tap(pay.findViewById(R.id.btn_right));
        Activity code = Robolectric.buildActivity(PayCodeActivity.class, nextStarted("the QR-code pay screen")).setup().get();
        // Backing out of the unpaid QR screen and handing its result back makes the pay screen
        // reload the bill.
        code.onBackPressed();
        returnResult(code, pay);
        // the reload finds the discount now bound to the bill and locks the pickers
        Backend.waitFor("the reloaded bill", () -> pay.findViewById(R.id.img_more).getVisibility() == View.GONE);
        assertEquals(2, items.getChildCount());
    }

    @Test
    public void wechatPayWithoutWechatInstalledSaysSo() {
        Backend.signIn();
        Activity pay = payScreen("50001", "ORD50001", "50.00", "6");
        // the offer (8.00) and the 30-10 coupon compete: the coupon is worth more
        waitText("the amount to pay", pay.findViewById(R.id.tv_amount), "¥40.00");
        // the doctor picks the platform-wide 5.00 coupon instead
        Backend.tap(pay.findViewById(R.id.layout_coupon));
        // Bill 50001 totals 50.00, so the coupon taken first gives 50.00 - 10.00 = 40.00.
        Dialog coupons = ShadowDialog.getLatestDialog();
        RecyclerView choices = coupons.findViewById(R.id.list_prefer);
        Backend.waitFor("the usable coupons", () -> choices.getAdapter() != null);
        // Three usable choices; row 1 is the platform-wide coupon, giving 50.00 - 5.00 = 45.00.
        assertEquals(3, rows(choices));
        Backend.tap(Backend.row(choices, 1));
        waitText("the amount to pay", pay.findViewById(R.id.tv_amount), "¥45.00");
        // Choosing WeChat and paying fails on the missing client, yet the bill already holds
        // payType 2, the chosen promotion and the new amount, while the order stays unpaid.
        Backend.tap(pay.findViewById(R.id.img_wxpay_selecttag_orderpay));
        Backend.tap(pay.findViewById(R.id.btn_left));
        waitToast("请下载安装最新版本的微信客户端");
        Map<String, Object> bill = store.find("bills", "billId", "50001");
        assertEquals("2", bill.get("payType"));
        assertEquals("SS80002", bill.get("promotionId"));
        assertEquals("45.00", String.valueOf(bill.get("actAmount")));
        assertTrue(!store.isOrderPaid("ORD50001"));
    }

    @Test
    public void alipayWithoutAlipayInstalledFails() {
        Backend.signIn();
        Activity pay = payScreen("50002", "ORD50002", "200.00", "2");
        waitText("the amount to pay", pay.findViewById(R.id.tv_amount), "¥195.00");
        // Paying with no method picked leaves payType 1 on the bill; the attempt fails and the
        // screen stays open.
        Backend.tap(pay.findViewById(R.id.btn_left));
        waitToast("支付失败");
        assertEquals("1", store.find("bills", "billId", "50002").get("payType"));
        assertTrue(!store.isOrderPaid("ORD50002"));
        assertTrue(!pay.isFinishing());
    }

    // ---------------------------------------------------------------- job 59: my coupons

    @Test
    public void unusedCouponOpensItsService() {
        Backend.signIn();
        Activity coupons = Robolectric.buildActivity(CouponListActivity.class).setup().get();
        // Exactly two unused coupons are seeded; the list view is looked up inside the wait
        // because it may not exist yet.
        Backend.waitFor("the unused coupons", () -> {
            RecyclerView list = coupons.findViewById(R.id.mrv_basecyclerview);
            return list != null && rows(list) == 2;
        });
        RecyclerView list = coupons.findViewById(R.id.mrv_basecyclerview);
        View clinicCoupon = Backend.row(list, 0);
        assertEquals("门诊满30减10", ((TextView) clinicCoupon.findViewById(R.id.tv_name)).getText().toString());
        // The clinic coupon's use button goes straight to the clinic waiting room.
        clinicCoupon.findViewById(R.id.tv_use).performClick();
        assertEquals(ClinicWaitingActivity.class.getName(), screen(nextStarted("the online clinic")));
        // a platform-wide coupon asks to pick a service on the home tab
        Backend.row(list, 1).findViewById(R.id.tv_use).performClick();
        // This dialog confirms with btn_ok_dialog_hint, not hint2; the main screen is then started
        // with extra.pagechange 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint).performClick();
        Intent home = nextStarted("the home tab");
        assertEquals(MainActivity.class.getName(), screen(home));
        assertEquals(0, home.getIntExtra("extra.pagechange", -1));
    }

    // ---------------------------------------------------------------- job 23: clinic receive status

    @Test
    public void clinicReceiveStatusIsSavedAndShownInTheSchedule() {
        // With this single role the receive line opens AdmissionStatusActivity instead of the
        // rehab screen.
        keepRoles(5);
        MainActivity main = Backend.signIn();
        Backend.tap(main.findViewById(R.id.rl_receive));
        Activity status = Backend.follow("the clinic receive status");
        assertTrue(status instanceof AdmissionStatusActivity);
        // Saving is refused step by step: first with no status picked, then with iv_fix_time
        // picked but no half-day checked; each refusal is awaited as a toast.
        Backend.tap(status.findViewById(R.id.btn_tl));
        waitToast("请选择接诊状态");
        Backend.tap(status.findViewById(R.id.iv_fix_time));
        Backend.tap(status.findViewById(R.id.btn_tl));
        waitToast("请选择接诊时间");
        ((android.widget.CheckBox) status.findViewById(R.id.ck_monafter)).setChecked(true);
        Backend.tap(status.findViewById(R.id.btn_tl));
        waitToast("设置成功");
        // Takes today's duty record by createDate in yyyy-MM-dd form; if several match the last
        // one wins, and if none match today stays null and the next line throws.
        Map<String, Object> today = null;
        for (Map<String, Object> r : store.findAll("dutyRecos", "doctorId", "10001")) {
            if (new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()).equals(r.get("createDate"))) {
                today = r;
            }
        }
        // The saved record holds status 5 and only the checked half-day set to 1.
        assertEquals(5L, today.get("recoStatus"));
        assertEquals(1L, today.get("monAfter"));
        assertEquals(0L, today.get("monBefore"));
        waitText("the home status line", main.findViewById(R.id.tv_jz_state), "今日接诊状态：自定义时间接诊");

        Activity again = Robolectric.buildActivity(AdmissionStatusActivity.class).setup().get();
        Backend.tap(again.findViewById(R.id.tv_recover));
        Activity plan = Backend.follow("the duty schedule");
        assertTrue(plan instanceof ClinicPlanActivity);
        android.view.ViewGroup week = plan.findViewById(R.id.layout_receive);
        // The schedule is ready once all seven days are laid out.
        Backend.waitFor("the week's days", () -> week.getChildCount() == 7);
        // the week's last day is never past: set it to any time
        Backend.tap(week.getChildAt(6).findViewById(R.id.layout_item));
        Activity day = Backend.follow("that day's receive status");
        android.widget.ImageView noTime = day.findViewById(R.id.iv_no_time);
        // A day with nothing stored shows iv_no_time checked, told by the resource its drawable
        // was created from.
        Backend.waitFor("the day's stored status (none)", () -> noTime.getDrawable() != null
                && shadowOf(noTime.getDrawable()).getCreatedFromResId() == R.mipmap.btn_checkbox_checked);
        Backend.tap(day.findViewById(R.id.iv_any_time));
        Backend.tap(day.findViewById(R.id.btn_tl));
        // Fetched by the recoId extra the day screen was opened with; the map is live, so the
        // waits below see the server's later update.
        Map<String, Object> edited = store.find("dutyRecos", "recoId", day.getIntent().getStringExtra("recoId"));
        Backend.waitFor("the day's new status", () -> Long.valueOf(1L).equals(edited.get("recoStatus")));
        Backend.waitFor("the screen closing", day::isFinishing);
        // The any-time choice also sets afAfter to 1.
        assertEquals(1L, edited.get("afAfter"));
    }

    // ---------------------------------------------------------------- job 24: phone-consultation settings

    @Test
    public void phoneReceiveSettingIsSaved() {
        MainActivity main = Backend.signIn();
        Activity set = meTabOpens(main, R.id.layout_recip_set_tabme, "the receive settings");
        assertTrue(set instanceof MsgSetActivity);
        // The stored setting is loaded from the server, so the line is awaited.
        waitText("the phone setting", set.findViewById(R.id.tv_phoneset_msgset), "正常接收电话");
        Backend.tap(set.findViewById(R.id.ll_phoneset));
        Activity phone = Backend.follow("the phone settings");
        assertTrue(phone instanceof MainMsgSetActivity);
        // rbtn_phone3 is preselected from the stored setting; the wait ensures the load is done
        // before another option is clicked.
        Backend.waitFor("the stored choice", () -> ((android.widget.RadioButton) phone.findViewById(R.id.rbtn_phone3)).isChecked());
        phone.findViewById(R.id.ll_rb2).performClick();
        Backend.tap(phone.findViewById(R.id.btn_tl));
        waitToast("设置成功");
        // Saving the second option stores msgSet 2 and leaves one callTimes row for this doctor.
        assertEquals(2L, ((Number) store.doctor("10001").get("msgSet")).longValue());
        assertEquals(1, store.findAll("callTimes", "docId", "10001").size());
    }

    // ---------------------------------------------------------------- job 54: rehab receive status

    @Test
    public void rehabReceiveStatusIsSavedAndShownOnHome() {
        MainActivity main = Backend.signIn();
        TextView line = main.findViewById(R.id.tv_jz_state);
        waitText("today's status", line, "今日接诊状态：不接诊");
        Backend.tap(main.findViewById(R.id.rl_receive));
        Activity state = Backend.follow("the rehab receive status");
        // Waits for the latest dialog to close, marking today's stored status as loaded, before
        // the form is edited.
        Backend.waitFor("today's stored status", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((android.widget.CheckBox) state.findViewById(R.id.ck_receive)).setChecked(true);
        ((android.widget.EditText) state.findViewById(R.id.tv_num)).setText("6");
        Backend.tap(state.findViewById(R.id.btn_tl));
        // A count and a checked receive box are not enough: a receive type is also required.
        waitToast("请选择接诊类型");
        ((android.widget.CheckBox) state.findViewById(R.id.ck_vedio)).setChecked(true);
        Backend.tap(state.findViewById(R.id.btn_tl));
        waitToast("设置成功");
        // The saved setting stores the count as the string "6".
        Map<String, Object> set = store.findAll("recoDocSets", "docId", "10001").get(0);
        assertEquals(1L, set.get("receStatus"));
        assertEquals("6", set.get("receNum"));
        waitText("the home status line", line, "今日接诊状态：接诊");
    }

    @Test
    public void homeStatusIsNotPolledWhileTheMainScreenIsPaused() throws Exception {
        // Signs in by hand instead of through Backend.signIn to get the ActivityController that
        // pause and resume need.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_username)).setText(Backend.DOCTOR_PHONE);
        ((android.widget.EditText) login.findViewById(R.id.edit_password)).setText(Backend.DOCTOR_PASSWORD);
        Backend.tap(login.findViewById(R.id.btn_login));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted("the main screen")).setup();
        TextView line = main.get().findViewById(R.id.tv_jz_state);
        waitText("today's status", line, "今日接诊状态：不接诊");
        // Changing the live store row makes the next poll report a different status.
        Map<String, Object> today = store.findAll("recoDocSets", "docId", "10001").get(0);
        today.put("receStatus", 1L);
        // the next poll goes out 5 s later, and the doctor leaves the main screen while it is still out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.pause();
        waitText("the status that poll brings", line, "今日接诊状态：接诊");
        today.put("receStatus", 0L);
        // Another 6 s of looper time would send a new poll if polling went on; the 50 real sleeps
        // of 20 ms interleaved with idling give any request 1 s to come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("no poll while paused", "今日接诊状态：接诊", line.getText().toString());
        // back on the main screen the status is polled again
        main.resume();
        waitText("the status after coming back", line, "今日接诊状态：不接诊");
    }

    // ---------------------------------------------------------------- job 60: profile

    @Test
    public void profileIntroIsEditedAndSaved() {
        MainActivity main = Backend.signIn();
        Activity info = meTabOpens(main, R.id.riv_head_tabme, "the profile");
        assertTrue(info instanceof BasicInfoActivity);
        // The specialties line must show the doctor's seeded goodAt value.
        waitText("the specialties", info.findViewById(R.id.text_goodat), String.valueOf(store.doctor("10001").get("goodAt")));
        Backend.tap(info.findViewById(R.id.rl_abstract));
        Activity edit = Backend.follow("the intro editor");
        assertTrue(edit instanceof BasicInfoEditActivity);
        ((android.widget.EditText) edit.findViewById(R.id.et_content_expertadvice)).setText("专注心血管慢病管理。");
        // Saving stores docProfile on the doctor and closes the editor.
        Backend.tap(edit.findViewById(R.id.btn_titlebar_right));
        waitToast("保存成功");
        assertEquals("专注心血管慢病管理。", store.doctor("10001").get("docProfile"));
        assertTrue(edit.isFinishing());
    }

    // ---------------------------------------------------------------- job 61: certificates

    @Test
    public void certificatesTakenWithTheCameraAreUploadedForReview() throws Exception {
        // The doctor starts not uploaded and not reviewed, with no certificate rows, so the screen
        // begins empty.
        Map<String, Object> doc = store.doctor("10001");
        doc.put("uploadStatus", 0L);
        doc.put("certCheckStatus", 0L);
        store.table("doctorCerts").clear();
        MainActivity main = Backend.signIn();
        RecyclerView tiles = main.findViewById(R.id.list_service);
        // Row 6 of the service list, AptitudeActivity in the order the Home test lists.
        Backend.tap(Backend.row(tiles, 6));
        Activity apt = Backend.follow("the certificates");
        int[] pics = {R.id.iv_yszczs_aptitude, R.id.iv_yszgzs_aptitude, R.id.iv_yszyzs_aptitude,
                R.id.iv_yszgzs_aptitude2, R.id.iv_yszyzs_aptitude2};
        java.io.File photo = new java.io.File(app.getCacheDir(), "cert.jpg");
        // An 8×5 JPEG in the cache dir is the photo path every camera result returns.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 5, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Backend.tap(apt.findViewById(R.id.btn_submit_aptitude));
        // Submitting with no pictures is refused.
        waitToast("请将资料补充完整");
        // For each of the five slots: open the picker dialog, choose take photo, check the camera
        // was asked for, and return its result with the file path under take.path.
        for (int id : pics) {
            Backend.tap(apt.findViewById(id));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
            Intent camera = nextStarted("the camera");
            assertEquals(CameraActivity.class.getName(), screen(camera));
            shadowOf(apt).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("take.path", photo.getPath()));
        }
        Backend.tap(apt.findViewById(R.id.btn_submit_aptitude));
        // With every picture in place the unchecked agreement box is the next refusal.
        waitToast("请阅读相关协议");
        ((android.widget.CheckBox) apt.findViewById(R.id.cb_aptitude)).setChecked(true);
        Backend.tap(apt.findViewById(R.id.btn_submit_aptitude));
        // The upload stores one doctorCerts row per slot and sets certCheckStatus to 1.
        Backend.waitFor("the upload", () -> store.findAll("doctorCerts", "docId", "10001").size() == 5);
        assertEquals(1L, store.doctor("10001").get("certCheckStatus"));
    }

    // ---------------------------------------------------------------- jobs 67, 68: about, update notice, support

    @Test
    public void aboutChecksTheVersionAndOldAppsGetTheUpdateNotice() throws Exception {
        MainActivity main = Backend.signIn();
        // a build newer than this app is on the server: About offers its download
        Robolectric.buildActivity(AboutActivity.class).setup();
        // Building About alone starts the download offer, because the server's latest version is
        // newer than this app.
        Intent download = nextStarted("the download offer");
        assertEquals(com.rallefen.hmdoctor.common.activity.DownloadApkActivity.class.getName(), screen(download));
        assertEquals("1.4.0", download.getStringExtra("extra.versname"));
        // extra.forcedownload "0": the offer is not forced.
        assertEquals("0", download.getStringExtra("extra.forcedownload"));

        // The Store's private settings map is reached by reflection, and minApiVersion is raised
        // to 100000 so the next request demands an update.
        java.lang.reflect.Field f = Store.class.getDeclaredField("settings");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Object> settings = (Map<String, Object>) f.get(store);
        settings.put("minApiVersion", 100000L);
        // Any following request, here opening my bills, starts UpdateHintsActivity.
        meTabOpens(main, R.id.layout_bill_tabme, "my bills");
        Intent notice = nextStarted("the update notice");
        assertEquals(UpdateHintsActivity.class.getName(), screen(notice));
        Activity hints = Robolectric.buildActivity(UpdateHintsActivity.class, notice).setup().get();
        assertEquals("当前版本过低", ((TextView) hints.findViewById(R.id.tv_title1_updatehints)).getText().toString());
        hints.onBackPressed();
        // Back does not finish the notice, so an outdated app cannot leave it this way.
        assertTrue(!hints.isFinishing());
    }

    @Test
    public void supportCentreListsCustomerServices() {
        MainActivity main = Backend.signIn();
        RecyclerView tiles = main.findViewById(R.id.list_service);
        // Row 5 of the service list is SupportCenterActivity.
        Backend.tap(Backend.row(tiles, 5));
        Activity support = Backend.follow("the support centre");
        waitText("the service phone", support.findViewById(R.id.tv_takecall_supportcenter), "400-000-0000");
        android.widget.ListView list = support.findViewById(R.id.mlistview_supportcenter);
        // The customer-service list fills in later and must hold at least two entries.
        Backend.waitFor("the customer services", () -> list.getAdapter().getCount() >= 2);
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // receiveResult finds the request code by that intent, so from must have been started by
        // to with the intent it still holds; the code and data are what from set with setResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void customPhoneHoursAreAddedAndSaved() {
        MainActivity main = Backend.signIn();
        Activity phone = Robolectric.buildActivity(MainMsgSetActivity.class).setup().get();
        // The stored choice must load before another option is clicked, or the load could override
        // it.
        Backend.waitFor("the stored hours", () -> ((android.widget.RadioButton) phone.findViewById(R.id.rbtn_phone3)).isChecked());
        // The first option is the one saved as msgSet 1 below.
        phone.findViewById(R.id.ll_rb1).performClick();
        Backend.tap(phone.findViewById(R.id.btn_add_time));
        Activity time = Backend.follow("the hours editor");
        ((com.rallefen.hmdoctor.common.views.WheelView) time.findViewById(R.id.wheelview)).setSeletion(14);
        ((com.rallefen.hmdoctor.common.views.WheelView) time.findViewById(R.id.wheelview1)).setSeletion(0);
        ((com.rallefen.hmdoctor.common.views.WheelView) time.findViewById(R.id.wheelview2)).setSeletion(17);
        ((com.rallefen.hmdoctor.common.views.WheelView) time.findViewById(R.id.wheelview3)).setSeletion(30);
        // The wheels are set to 14, 0, 17 and 30, saved below as 14:00 to 17:30; idling lets the
        // selection settle before confirming.
        shadowOf(Looper.getMainLooper()).idle();
        time.findViewById(R.id.btn_tl).performClick();
        // With no weekday checked the editor refuses and stays open.
        assertEquals("请选择星期", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) time.findViewById(R.id.checkbox1)).setChecked(true);
        ((android.widget.CheckBox) time.findViewById(R.id.checkbox7)).setChecked(true);
        // With checkbox1 and checkbox7 checked it saves and closes; the days are stored as "1,7".
        time.findViewById(R.id.btn_tl).performClick();
        assertTrue(time.isFinishing());
        returnResult(time, phone);
        Backend.tap(phone.findViewById(R.id.btn_tl));
        waitToast("设置成功");
        assertEquals(1L, ((Number) store.doctor("10001").get("msgSet")).longValue());
        List<Map<String, Object>> slots = store.findAll("callTimes", "docId", "10001");
        // Two rows: the one already seeded and the new one at index 1.
        assertEquals(2, slots.size());
        assertEquals("14:00", slots.get(1).get("startTime"));
        assertEquals("17:30", slots.get(1).get("endTime"));
        assertEquals("1,7", slots.get(1).get("days"));
    }

    @Test
    public void rehabWeeklyHoursAreSetForTheComingMonth() {
        Backend.signIn();
        Activity week = Robolectric.buildActivity(com.rallefen.hmdoctor.main.activity.ReceiveTimeActivity.class).setup().get();
        android.view.ViewGroup days = week.findViewById(R.id.layout_receive);
        // The week screen is ready once all seven days are laid out.
        Backend.waitFor("this week's days", () -> days.getChildCount() == 7);
        Backend.tap(week.findViewById(R.id.btn_tl));
        Activity batch = Backend.follow("the weekly hours");
        android.view.ViewGroup weekdays = batch.findViewById(R.id.layout_receive);
        // Row 0 of the batch screen is Monday.
        Backend.tap(weekdays.getChildAt(0).findViewById(R.id.layout_item));
        Activity monday = Backend.follow("Monday's receive status");
        ((android.widget.CheckBox) monday.findViewById(R.id.ck_receive)).setChecked(true);
        ((android.widget.EditText) monday.findViewById(R.id.tv_num)).setText("3");
        ((android.widget.CheckBox) monday.findViewById(R.id.ck_pic)).setChecked(true);
        Backend.tap(monday.findViewById(R.id.btn_tl));
        // The day screen closes at once; its result, handed back, labels Monday's row with the
        // count 3.
        assertTrue(monday.isFinishing());
        returnResult(monday, batch);
        assertEquals("接诊（3）", ((TextView) weekdays.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        Backend.tap(batch.findViewById(R.id.btn_tl));
        waitToast("设置成功");
        // Every stored setting from today on must be receiving only on a Monday, and at least four
        // Mondays show the weekly choice was spread over the coming month.
        int mondays = 0;
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (Map<String, Object> set : store.findAll("recoDocSets", "docId", "10001")) {
            // String comparison on yyyy-MM-dd keeps today's rows: a receTime with a time part
            // sorts after today's bare date.
            if (String.valueOf(set.get("receTime")).compareTo(today) < 0) {
                continue;
            }
            java.util.Calendar c = java.util.Calendar.getInstance();
            try {
                // Only the first 10 characters are parsed, so a time part does not break the date
                // parse.
                c.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(set.get("receTime")).substring(0, 10)));
            } catch (java.text.ParseException e) {
                throw new AssertionError(e);
            }
            boolean isMonday = c.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.MONDAY;
            assertEquals(isMonday ? 1L : 0L, set.get("receStatus"));
            mondays += isMonday ? 1 : 0;
        }
        assertTrue(mondays >= 4);
    }
}
