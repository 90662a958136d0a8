/*
 * Drives the ECG screens under Robolectric against the stub backend. It covers collection,
 * reports, leasing, the recorders, statistics and service packages, and checks both what the
 * screens show and what the backend's store holds. Before each test, setUp starts the backend and
 * signs in, keeping the store and the main screen as state shared by all tests. The helpers find
 * views without ids: recyclers walks the view tree for RecyclerViews on a BaseRecyclerAdapter,
 * listOf and row pick one by its row count, and pager finds the first ViewPager. started and
 * startedForResult drain Robolectric's queues of started screens until a screen of a given class
 * turns up. The Bluetooth tests reach the ECG library through Recorder, which answers the library
 * when its reader enters a given read mode and streams made-up frames from a daemon thread.
 */
package com.rallefen.hmdoctor.ecg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haibin.calendarview.CalendarView;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity;
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean;
import com.rallefen.hmdoctor.ecg.activity.AcquisitionObjectActivity;
import com.rallefen.hmdoctor.ecg.activity.ChooseServiceActivity;
import com.rallefen.hmdoctor.ecg.activity.CollectionActivity;
import com.rallefen.hmdoctor.ecg.activity.DataStatisticsActivity;
import com.rallefen.hmdoctor.ecg.activity.DeviceDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgFilterActivity;
import com.rallefen.hmdoctor.ecg.activity.MyEcgActivity;
import com.rallefen.hmdoctor.ecg.activity.RentChooseActivity;
import com.rallefen.hmdoctor.ecg.activity.RentDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.RentDeviceActivity;
import com.rallefen.hmdoctor.ecg.activity.RentPayActicity;
import com.rallefen.hmdoctor.ecg.activity.ServiceListActivity;
import com.rallefen.hmdoctor.ecg.activity.ServicePackDetailActivity;
import com.rallefen.hmdoctor.ecg.activity.TeachVideoActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.stubserver.Records;
import com.symetia.ecg.axd.lib.collect.userInterface.EcgCollectingActivity;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.rallefen.stubserver.Store;
import com.rallefen.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 45 to 50: ECG collection, reports, leasing recorders, the recorders, statistics and service packages. */
@RunWith(RobolectricTestRunner.class)
public class EcgJobsTest {

    /**
     * Only the store is kept from the started backend. Tests that mark orders paid reach the
     * server through StubServer.start() instead.
     */
    private Store store;
    /**
     * The signed-in main screen; openFromHome and the department-hub test look for home tiles and
     * services on it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        store = Backend.start().store();
        // Signing in before each test means every screen opened afterwards runs as doctor 10001.
        main = Backend.signIn();
    }

    private static String text(Activity a, int id) {
        // The cast accepts any TextView subclass, so ids of buttons and edit fields work too.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // The toast text in the description is read once, when waitFor is called, not when it
        // times out.
        Backend.waitFor("the toast " + text + " (shown: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest of the app's hint dialogs shown, or null. */
    private static Dialog hintDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog to the oldest and returns the first one that has the
        // hint message view. Dialogs of other layouts, such as the calendar or the sex list, are
        // passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(R.id.text_message_dialog_hint2) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String dialogMessage() {
        Dialog dialog = hintDialog();
        // Null when no hint dialog has been shown, so waitForDialog keeps polling instead of
        // failing.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.text_message_dialog_hint2)).getText().toString();
    }

    private static void waitForDialog(String message) {
        Backend.waitFor("the dialog " + message, () -> message.equals(dialogMessage()));
    }

    private static void confirmDialog() {
        // Taps ok on the newest hint dialog; it follows a waitForDialog so that dialog is the one
        // meant.
        Backend.tap(hintDialog().findViewById(R.id.btn_ok_dialog_hint2));
    }

    private static List<RecyclerView> recyclers(View root) {
        List<RecyclerView> out = new ArrayList<>();
        // A matching RecyclerView is not searched further, so lists nested inside it are not
        // found. RecyclerViews with other adapters are descended into like any ViewGroup.
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof BaseRecyclerAdapter) {
            out.add((RecyclerView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth-first in child order; that order decides which of two same-size lists
                // listOf and row pick.
                out.addAll(recyclers(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** The rows of the first of the screen's lists that shows exactly n rows, or null. */
    private static List<?> listOf(Activity a, int n) {
        // Lists are told apart only by size, so two lists of n rows on one screen cannot be told
        // apart. The first in tree order wins, and a null answer means no list has n rows yet.
        for (RecyclerView rv : recyclers(a.getWindow().getDecorView())) {
            List<?> rows = ((BaseRecyclerAdapter<?>) rv.getAdapter()).getData();
            if (rows != null && rows.size() == n) {
                return rows;
            }
        }
        return null;
    }

    /** The row view at a position of the screen's list with n rows, scrolled to and laid out as the screen lays it out. */
    private static View row(Activity a, int n, int position) {
        for (RecyclerView rv : recyclers(a.getWindow().getDecorView())) {
            List<?> rows = ((BaseRecyclerAdapter<?>) rv.getAdapter()).getData();
            // Same choice as listOf. Backend.row then lays out the row at that position, including
            // a position past the data, as the paging test uses.
            if (rows != null && rows.size() == n) {
                return Backend.row(rv, position);
            }
        }
        // Fails instead of returning null, since callers tap the returned view right away.
        throw new AssertionError("no list of " + n + " rows");
    }

    private static androidx.viewpager.widget.ViewPager pager(View root) {
        // Depth-first, returning the first ViewPager found or null.
        if (root instanceof androidx.viewpager.widget.ViewPager) {
            return (androidx.viewpager.widget.ViewPager) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                androidx.viewpager.widget.ViewPager p = pager(((ViewGroup) root).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private Activity openFromHome(int tile, String what) {
        // The tiles appear only after the home screen loads, so the tile is waited for before the
        // tap.
        Backend.waitFor("the home tiles", () -> main.findViewById(tile) != null);
        Backend.tap(main.findViewById(tile));
        // follow returns the screen the tap started; callers cast it to the class they expect.
        return Backend.follow(what);
    }

    /** The intent of the next screen of that class the activity started for a result (earlier ones skipped). */
    private static Intent startedForResult(Activity a, Class<?> screen) {
        final Intent[] found = new Intent[1];
        Backend.waitFor(screen.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next;
            // Each poll drains the activity's for-result queue until a screen of that class
            // appears; intents of other classes are dropped for good. A poll that drains the queue
            // without a match returns false, and waitFor polls again for later starts.
            while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        });
        // The intent is returned unbuilt; callers either build the screen from it or answer it
        // with receiveResult.
        return found[0];
    }

    /** The next screen the program started (earlier ones skipped until one of that class). */
    private static Intent started(Class<?> screen) {
        final Intent[] found = new Intent[1];
        Backend.waitFor(screen.getSimpleName(), () -> {
            Intent next;
            // Same drain as startedForResult, but over the application's queue, for screens opened
            // with startActivity.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** What the server stand-in serves at an address the app opens (over its plain HTTP port). */
    private static byte[] fetch(String url) throws IOException {
        java.net.URL asked = new java.net.URL(url);
        // Only the path and query of the URL the app opened are kept; scheme, host and port are
        // replaced by the stub server's plain HTTP ones. try-with-resources closes the stream
        // after Okio reads it to the end.
        try (InputStream in = new java.net.URL("http", StubServer.HOST, StubServer.HTTP_PORT, asked.getFile()).openStream()) {
            return okio.Okio.buffer(okio.Okio.source(in)).readByteArray();
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass overwrites the intent's component, so a bare Intent or one captured from
        // another screen's start both open the given class. setup() runs it to resumed.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    // ---------------------------------------------------------------- job 45

    @Test
    public void job45_choosePatientPayForOneCollectionThenRefundIt() {
        // follow returns an Activity, cast here to the screen the tile opens.
        AcquisitionObjectActivity acq = (AcquisitionObjectActivity) openFromHome(R.id.rl_ycxd, "the collection screen");
        // only the paid package within its date counts: not the unpaid one, not the expired one
        Backend.waitFor("the remaining count", () -> text(acq, R.id.tv_count).equals("剩余采集次数：6次（有效期至2099-12-31）"));
        // The next button is enabled while collections remain and a recorder is usable; the
        // no-collections test sees it disabled.
        Button next = acq.findViewById(R.id.btn_tl);
        assertEquals("下一步", next.getText().toString());
        assertTrue(next.isEnabled());
        Backend.tap(next);
        // The phone is checked first, before any patient is chosen.
        waitForToast("请输入就诊人的手机号码");

        // the patient picker returns an existing member
        Backend.tap(acq.findViewById(R.id.ll_phone_clinicreg));
        // The picker is never built: the form's start is answered with a member bean that already
        // has mid and pid, as an existing member would.
        Intent picker = startedForResult(acq, SelectPhoneActivity.class);
        SelectPhoneBean member = new SelectPhoneBean();
        member.setMid("30001");
        member.setPid("40001");
        member.setTelNo("13900000011");
        member.setMemberName("李秀英");
        member.setSex("女");
        shadowOf(acq).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extra.member", member));
        assertEquals("李秀英", text(acq, R.id.tv_name_clinicreg));

        // collect mode 1: the collection is paid for first
        Backend.tap(next);
        Intent pay = startedForResult(acq, PreferentialActivity.class);
        // The collection record is found through the order id the payment screen received, which
        // ties the record to the payment.
        Map<String, Object> rec = store.find("ecgRecs", "saleOrderId", pay.getStringExtra("extra_orderId"));
        assertNotNull(rec);
        assertEquals("40001", rec.get("pid"));
        // The default -1 differs from the expected 0, so a missing ecgStatus fails here instead of
        // passing.
        assertEquals(0L, Records.num(rec, "ecgStatus", -1));
        assertEquals("17", pay.getStringExtra("extra_serviceTypeId"));
        assertEquals("30", pay.getStringExtra("extra_money"));
        // The order exists but is unpaid until the test marks it paid.
        assertFalse(store.isOrderPaid(pay.getStringExtra("extra_orderId")));

        // paid: it waits among the collections to make, and can be refunded there
        StubServer.start().markOrderPaid(pay.getStringExtra("extra_orderId"));
        // The problem link opens the list of paid collections waiting to be made.
        Backend.tap(acq.findViewById(R.id.tv_problem_collection));
        Activity waiting = Backend.follow("the collections to make");
        Backend.waitFor("the paid collection", () -> listOf(waiting, 1) != null);
        Backend.tap(row(waiting, 1, 0).findViewById(R.id.btn_tuikuan));
        waitForDialog("确定退款单次心电采集服务吗？");
        confirmDialog();
        // The wait reads the map found before, so it sees the refund only if the store writes the
        // change into that same map. The default 0 keeps a missing field from counting as
        // refunded.
        Backend.waitFor("the refund", () -> Records.num(rec, "ecgStatus", 0) == -1);
        // After the refund the list reloads empty.
        Backend.waitFor("the list again", () -> listOf(waiting, 0) != null);
    }

    /** The collection screen, opened from home, with a new patient's phone (no member has it), name and first sex. */
    private AcquisitionObjectActivity newPatientForm(String telNo, String name) {
        // Backend.syncDictionaries runs before the screen opens; the sex dialog below is read from
        // the screen as it comes.
        Backend.syncDictionaries();
        AcquisitionObjectActivity acq = (AcquisitionObjectActivity) openFromHome(R.id.rl_ycxd, "the collection screen");
        // Only the count's start is matched, so the validity date is not checked here.
        Backend.waitFor("the remaining count", () -> text(acq, R.id.tv_count).startsWith("剩余采集次数：6次"));
        // the picker knows no member with this phone: the form takes the new patient
        Backend.tap(acq.findViewById(R.id.ll_phone_clinicreg));
        // A bean with a phone and no mid or pid: the form keeps the typed phone and asks for the
        // rest.
        SelectPhoneBean phone = new SelectPhoneBean();
        phone.setTelNo(telNo);
        shadowOf(acq).receiveResult(startedForResult(acq, SelectPhoneActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra.member", phone));
        ((EditText) acq.findViewById(R.id.tv_name_clinicreg)).setText(name);
        Backend.tap(acq.findViewById(R.id.ll_sex_clinicreg));
        // The newest dialog is the sex list. Its first item is picked; which sex that is gets read
        // back from the screen, not assumed.
        ListView sexes = ShadowDialog.getLatestDialog().findViewById(R.id.mlistview_choicedialog);
        sexes.performItemClick(null, 0, 0);
        return acq;
    }

    @Test
    public void job45_aNewPatientIsRegisteredBeforePayingForTheCollection() {
        // The age typed below fills the birth field, which is read back from the screen.
        AcquisitionObjectActivity acq = newPatientForm("13900000099", "周海涛");
        ((EditText) acq.findViewById(R.id.tv_age_clinicreg)).setText("45");

        Backend.tap(acq.findViewById(R.id.btn_tl));
        // Submitting registers the patient before the payment opens, so the patient is already in
        // the store when the payment intent is found.
        Intent pay = startedForResult(acq, PreferentialActivity.class);
        Map<String, Object> patient = store.find("patients", "telNo", "13900000099");
        assertEquals("周海涛", patient.get("memberName"));
        // Sex and birth date are compared with what the form shows, so the registered values are
        // the displayed ones.
        assertEquals(text(acq, R.id.tv_sex_clinicreg), patient.get("sex"));
        assertEquals(text(acq, R.id.tv_birth_clinicreg), patient.get("birthDate"));
        // The collection record uses the new patient's pid.
        assertEquals(patient.get("pid"), store.find("ecgRecs", "saleOrderId", pay.getStringExtra("extra_orderId")).get("pid"));
    }

    @Test
    public void job45_aNewPatientsPickedBirthDateIsTheOneShownAndRegistered() {
        AcquisitionObjectActivity acq = newPatientForm("13900000098", "刘小雨");

        // an infant: the 15th of the month three months ago (the age unit is still 岁 when the date is picked)
        LocalDate born = LocalDate.now().minusMonths(3).withDayOfMonth(15);
        // Opens the calendar dialog, which becomes the newest dialog.
        Backend.tap(acq.findViewById(R.id.ll_choosebirth_acquisition));
        Dialog calendar = ShadowDialog.getLatestDialog();
        CalendarView days = calendar.findViewById(R.id.calendarView);
        // The calendar is moved to the 1st of the birth month first, then to the 15th.
        days.scrollToCalendar(born.getYear(), born.getMonthValue(), 1, false);
        days.scrollToCalendar(born.getYear(), born.getMonthValue(), 15, false);
        calendar.findViewById(R.id.tv_acept).performClick();
        // LocalDate.toString gives yyyy-MM-dd, the form the field shows.
        assertEquals(born.toString(), text(acq, R.id.tv_birth_clinicreg));

        Backend.tap(acq.findViewById(R.id.btn_tl));
        // Only the start is needed: registering happens before the payment opens.
        startedForResult(acq, PreferentialActivity.class);
        // The stored birth date is the picked one and not one derived from an age.
        assertEquals(born.toString(), store.find("patients", "telNo", "13900000098").get("birthDate"));
    }

    @Test
    public void job45_helpPagesAndTeachingVideoAreTheStoredOnes() throws IOException {
        AcquisitionObjectActivity acq = (AcquisitionObjectActivity) openFromHome(R.id.rl_ycxd, "the collection screen");
        // The right title button opens the help page for collecting without a device.
        Backend.tap(acq.findViewById(R.id.btn_titlebar_right));
        Activity help = Backend.follow("the help page");
        // The web view's last loaded URL is fetched from the stub, and the page body is decoded as
        // UTF-8.
        String noDevice = new String(fetch(shadowOf((WebView) help.findViewById(R.id.browserWebview)).getLastLoadedUrl()), StandardCharsets.UTF_8);
        // The served page includes paragraph 3 of the stored queryNoDeviceFtl page.
        assertTrue(noDevice.contains(((List<?>) store.page("queryNoDeviceFtl").get("paragraphs")).get(3).toString()));

        Backend.tap(help.findViewById(R.id.btn_answer_help));
        // The FAQ opens in the app's browser screen, whose extra.url is fetched; it includes
        // paragraph 2 of queryFAQFtl.
        String faq = new String(fetch(started(com.rallefen.hmdoctor.common.activity.WebBrowserActivity.class).getStringExtra("extra.url")), StandardCharsets.UTF_8);
        assertTrue(faq.contains(((List<?>) store.page("queryFAQFtl").get("paragraphs")).get(2).toString()));

        Backend.tap(help.findViewById(R.id.btn_video_help));
        // The teaching video's URL serves exactly the bytes of stored file 91003.
        assertTrue(java.util.Arrays.equals(store.file("91003").bytes, fetch(started(TeachVideoActivity.class).getStringExtra("url"))));
    }

    @Test
    public void job45_noUsableRecorderOrNoCollectionsLeftStopsTheCollection() {
        // every recorder of the doctor out on lease: no usable device
        for (Map<String, Object> d : store.findAll("ecgDevices", "docId", "10001")) {
            // useStatus 1 marks a recorder as out on lease, the state the comment above describes.
            d.put("useStatus", 1L);
        }
        AcquisitionObjectActivity acq = (AcquisitionObjectActivity) openFromHome(R.id.rl_ycxd, "the collection screen");
        // With no usable recorder, the screen shows this dialog on opening.
        waitForDialog("尚无心电采集设备，拨打96519获取设备");
        Backend.tap(hintDialog().findViewById(R.id.btn_cancel_dialog_hint2));
        // Cancelling the dialog closes the collection screen.
        assertTrue(acq.isFinishing());

        // a recorder back, but the package used up: no collections left
        store.find("ecgDevices", "deviceId", "96001").put("useStatus", 0L);
        // Package 95001 is the one whose six collections the other tests see; emptying it and
        // setting status 2 leaves no collections.
        store.find("ecgPkgs", "sendId", 95001).put("surplusNum", 0L);
        store.find("ecgPkgs", "sendId", 95001).put("status", 2L);
        // A fresh screen, opened directly with a bare intent, so it reads the changed store.
        AcquisitionObjectActivity again = open(AcquisitionObjectActivity.class, new Intent());
        waitForDialog("当前无采集次数，拨打96519获取采集次数");
        Button next = again.findViewById(R.id.btn_tl);
        assertEquals("联系96519获取服务", next.getText().toString());
        // The button names the service line and stays disabled.
        assertFalse(next.isEnabled());
    }

    /** The collection screen as the acquisition screen opens it, for the seeded patient 40002 (王建国). */
    private CollectionActivity collectFor40002() {
        SelectPhoneBean member = new SelectPhoneBean();
        member.setMid("30002");
        member.setPid("40002");
        member.setTelNo("13900000012");
        member.setMemberName("王建国");
        member.setSexId("1");
        member.setBirthDate("1966-03-02");
        // The collection screen takes the member under userInfo, with sex id and birth date
        // filled.
        return open(CollectionActivity.class, new Intent().putExtra("userInfo", member));
    }

    /** Bluetooth on, the collect button tapped and the system's discovery finding the recorder: the recorder screen's intent. */
    private Intent recorderScreenFound(CollectionActivity collect, BluetoothDevice recorder) {
        // Bluetooth is reported as on, so the collect tap goes on to discovery.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the screen's permission group (code 1010) names its permissions with hidden (empty) strings: granted as they stand
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        // Tapping collect starts the record and the discovery.
        Backend.tap(collect.findViewById(R.id.btn_tl));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The three broadcasts follow a discovery's order: started, one device found with it in
        // EXTRA_DEVICE, then finished.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, recorder));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The recorder screen is started for a result, so its intent is taken from the collection
        // screen's own queue.
        return startedForResult(collect, EcgCollectingActivity.class);
    }

    @Test
    public void job45_collectionFindsARecorderThenTheRecorderScreenReportsNoDevice() {
        CollectionActivity collect = collectFor40002();
        // The hint text shows once the screen is ready to collect.
        Backend.waitFor("the hint", () -> text(collect, R.id.tv_hint_collection).startsWith("请将心电仪贴于患者胸前"));

        // Bluetooth on; the system's discovery finds one recorder
        android.app.Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // a record is started on the doctor's packages and the recorder screen gets the idle recorders
        Intent recorder = recorderScreenFound(collect, adapter.getRemoteDevice("00:1A:7D:DA:71:01"));
        // The recorder screen is given the serial numbers of the doctor's idle recorders, here
        // one.
        assertEquals(java.util.Collections.singletonList("XD20240001"), recorder.getStringArrayListExtra("device_sn_list"));
        List<Map<String, Object>> started = store.findAll("ecgRecs", "pid", "40002");
        // The last record for patient 40002 is the one the tap just started, still at status 0;
        // the default -1 keeps a missing field from passing.
        assertEquals(0L, Records.num(started.get(started.size() - 1), "ecgStatus", -1));

        // none of them answers: the recorder screen gives up and the collection screen says so
        EcgCollectingActivity collecting = Robolectric.buildActivity(EcgCollectingActivity.class, recorder).setup().get();
        // A second discovery-finished broadcast with no device found makes the recorder screen
        // give up.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(collecting.isFinishing());
        // The recorder screen closes with its no-device code, which is handed back to the
        // collection screen below.
        assertEquals(EcgCollectingActivity.RESULT_NO_DEVICE, shadowOf(collecting).getResultCode());
        shadowOf(collect).receiveResult(recorder, EcgCollectingActivity.RESULT_NO_DEVICE, null);
        waitForToast("没有找到您可用的设备，请核查");
        // The collection screen shows the toast and closes too.
        assertTrue(collect.isFinishing());
        // nothing uploaded, nothing used
        assertEquals(6L, Records.num(store.find("ecgPkgs", "sendId", 95001), "surplusNum", 0));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void job45_theRecordersFramesGiveTraceAndHeartRateThenUploadUsesOneCollection() throws Exception {
        CollectionActivity collect = collectFor40002();
        // the doctor's recorder XD20240001, named after its serial number
        BluetoothDevice recorder = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:01");
        // The name carries the serial number of the doctor's recorder.
        shadowOf(recorder).setName("ECG-XD20240001");
        Intent toRecorder = recorderScreenFound(collect, recorder);
        // The controller is kept so the screen can be paused, stopped and destroyed in finally.
        org.robolectric.android.controller.ActivityController<EcgCollectingActivity> screen =
                Robolectric.buildActivity(EcgCollectingActivity.class, toRecorder).setup();
        try {
            collectAndUpload(screen.get(), recorder);
        } finally {
            // The streamer is stopped even when a wait fails mid-test, so its thread does not keep
            // writing into the socket after the test.
            if (recorderAtWork != null) {
                recorderAtWork.stop();
            }
            // Tears the recorder screen down through its lifecycle whether or not collection
            // succeeded.
            screen.pause().stop().destroy();
        }
    }

    /**
     * Set as soon as the socket is found, so the finally block can stop a streamer started before
     * a failure.
     */
    private Recorder recorderAtWork;

    private void collectAndUpload(EcgCollectingActivity collecting, BluetoothDevice recorder) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The found-device broadcast is sent again now that the recorder screen is up, so it sees
        // the named recorder.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, recorder));

        // the library connects over RFCOMM; the recorder answers its questions as the parsers read them
        Recorder device = Recorder.connected();
        // Kept in the field before any answer is written, so a failing wait below still leaves
        // something to stop.
        recorderAtWork = device;
        // Each answer is written only once the library's reader is in that read mode, so it
        // arrives while the reader expects it.
        device.answerWhenReading(6, bytes(0xaa, 0x55, 0x86, 0, 0, 0, 0, 0, 0, 0, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0xcb));
        // version 3.01 read: the library asks for the recorder's status
        device.expect(bytes(0xaa, 0x55, 0x0c, 0x00, 0x0c, 0xcb));
        // Answered only after the library has written the command checked just above, so the two
        // stay in step.
        device.answerWhenReading(4, bytes(0xaa, 0x55, 0x0c, 0x00, 0x0c, 0xcb));
        // collect info: data type 00, sampling rate 01 -> a 2.0 recorder
        device.answerWhenReading(9, bytes(0xaa, 0x55, 0x81, 0, 0, 0, 0x00, 0x01, 0xcb));
        // Frames are streamed only once the reader is back in mode 0 and has taken the recorder
        // for a 2.0 one.
        Backend.waitFor("the frames read", () -> device.readMode() == 0
                && com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg.g_remoteDeviceVersion == 2);
        // 600 frames at 72 beats a minute; at five frames per 100 ms pause this takes at least
        // twelve seconds.
        device.stream(600, 72);

        // The views come from the ECG library's own resources, not the app's.
        TextView status = collecting.findViewById(com.symetia.ecg.axd.lib.R.id.ecgCollectingStatus);
        TextView heartRate = collecting.findViewById(com.symetia.ecg.axd.lib.R.id.ecgCollectingHeartRate);
        // The description holds the status text as it was when the wait began.
        Backend.waitFor("collecting (" + status.getText() + ")", () -> status.getText().toString().startsWith("正在采集"));
        // HeartRateDetector on the filtered leads: the recorder's 72 beats a minute
        Backend.waitFor("the heart rate (" + heartRate.getText() + ")", () -> heartRate.getText().toString().matches("(6[89]|7[0-6]) bpm"));
        // the main looper draws and computes every frame under Robolectric, slower than the recorder's 32 a second
        for (int tries = 0; !"采集完成".equals(status.getText().toString()); tries++) {
            try {
                Backend.waitFor("the segment saved", () -> "采集完成".equals(status.getText().toString()));
            } catch (AssertionError e) {
                // The loop condition is checked again after each time-out, so a segment saved
                // meanwhile ends the loop without another wait.
                if (tries == 4) {
                    throw new AssertionError(e.getMessage() + " (" + status.getText() + ", " + heartRate.getText() + ")");
                }
            }
        }
        // The recorder screen opens the upload screen for a result, with the saved segment under
        // ecg_finish_data.
        Intent toUpload = startedForResult(collecting, com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity.class);
        // The segment names the file the library wrote, whose length is checked next.
        com.symetia.ecg.axd.lib.collect.bean.ECGData segment = toUpload.getParcelableExtra("ecg_finish_data");
        // 15 s at 32 frames a second, each frame kept whole
        assertEquals(15 * 32 * 266, new java.io.File(segment.getEcgDataFile()).length());

        // upload to the ECG server, then the app marks its record collected and uses one collection
        Activity upload = Robolectric.buildActivity(com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity.class, toUpload).setup().get();
        // Its confirmation dialog can't be built: NormalModeUploadActivity gives SelfDialogs a hidden (empty) text
        // colour, which SelfDialogs.bindViews parses with Color.parseColor. The dialog's yes button asks for the
        // location permissions, not granted here: the doctor refuses them for good, opens the app's settings from the
        // dialog that follows and comes back, then refuses them once, and the ECG goes without a location.
        String[] location = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
        // Two refusals, one for each location permission.
        int[] refused = {android.content.pm.PackageManager.PERMISSION_DENIED, android.content.pm.PackageManager.PERMISSION_DENIED};
        // the settings open for a result, the screen and its segment stay
        upload.onRequestPermissionsResult(1005, location, refused);
        // The first refusal, with no rationale to show, raises the dialog that leads to the app's
        // settings; its positive button is tapped.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the button's handler before its start is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        // The settings are opened for a result, for the app's details page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(upload).getNextStartedActivityForResult().intent.getAction());
        // The upload screen and its segment stay open while the settings are shown.
        assertFalse(upload.isFinishing());
        // With a rationale now due, the second refusal counts as a refusal this once; the upload
        // then goes on without a location.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        upload.onRequestPermissionsResult(1005, location, refused);
        List<Map<String, Object>> started = store.findAll("ecgRecs", "pid", "40002");
        // The last record for the patient is the one started with this collection.
        Map<String, Object> rec = started.get(started.size() - 1);
        // Status 1 marks the record as collected once the upload finishes.
        Backend.waitFor("the record uploaded", () -> Records.num(rec, "ecgStatus", 0) == 1);
        Map<String, Object> data = store.find("ecgDatas", "ecgId", rec.get("ecgId"));
        // The uploaded data is linked back to the app's record through appEcgId.
        assertEquals(rec.get("ecgRecId"), data.get("appEcgId"));
        // the recorder the library sent: its address and the frame version it read (2.0)
        assertEquals("00:1A:7D:DA:71:01", data.get("deviceMac"));
        // The version is the one the library read from the recorder's answers, sent as a string.
        assertEquals("2", data.get("deviceVersion"));
        // The stored file has the segment's full length: 127680 bytes.
        assertEquals(15 * 32 * 266, store.file(String.valueOf(data.get("fileId"))).bytes.length);
        // One collection used: 95001 goes from 6 to 5.
        assertEquals(5L, Records.num(store.find("ecgPkgs", "sendId", 95001), "surplusNum", 0));
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Keeps the low 8 bits of each value, so 0xaa and 0xcb can be written as ints.
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * The recorder at the other end of the socket the library opened (Robolectric's BluetoothSocket pipes). The
     * library's commands that ask for the version and the collect info are hidden (empty byte arrays) in its code,
     * so the recorder answers when the library's reader is in the matching read mode.
     */
    private static final class Recorder {
        /**
         * Kept only to build the two streams below.
         */
        private final android.bluetooth.BluetoothSocket socket;
        /**
         * Bytes written here reach the library as if they came from the recorder.
         */
        private final java.io.OutputStream toLibrary;
        /**
         * Bytes the library writes to the socket are read from here.
         */
        private final java.io.InputStream fromLibrary;
        /**
         * Null until stream() runs; stop() checks for that.
         */
        private Thread streamer;

        private Recorder(android.bluetooth.BluetoothSocket socket) {
            this.socket = socket;
            // Robolectric's socket shadow feeds the library's input stream from one side and
            // catches its output on the other.
            this.toLibrary = shadowOf(socket).getInputStreamFeeder();
            this.fromLibrary = shadowOf(socket).getOutputStreamSink();
        }

        static Recorder connected() {
            final android.bluetooth.BluetoothSocket[] found = new android.bluetooth.BluetoothSocket[1];
            // Polls until the library's global reader exists and has a device, then asks the
            // library's bridge adapter for the socket of that device.
            Backend.waitFor("the socket", () -> {
                com.symetia.ecg.axd.lib.collect.btTools.ReceiveDataFromDevice reader =
                        com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg.g_receiveDataFromDevice;
                found[0] = reader == null || reader.getBluetoothIBridgeDevice() == null ? null
                        : com.symetia.ecg.axd.lib.collect.btConnectBridge.BluetoothIBridgeAdapter
                        .getInstance(RuntimeEnvironment.getApplication()).getSocket(reader.getBluetoothIBridgeDevice());
                return found[0] != null;
            });
            // Built only after the socket is found, so both streams belong to the connection the
            // library opened.
            return new Recorder(found[0]);
        }

        /** ReceiveDataFromDevice's read mode (its field DATA_READ_TYPE_FLAG). */
        int readMode() throws Exception {
            // The field is private, so it is read by reflection on each call; the reader used is
            // the library's global one at that moment.
            java.lang.reflect.Field f = com.symetia.ecg.axd.lib.collect.btTools.ReceiveDataFromDevice.class.getDeclaredField("DATA_READ_TYPE_FLAG");
            f.setAccessible(true);
            return f.getInt(com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg.g_receiveDataFromDevice);
        }

        void answerWhenReading(int mode, byte[] answer) throws Exception {
            // Polls the read mode before writing, so an answer is never ahead of the reader.
            Backend.waitFor("read mode " + mode, () -> readMode() == mode);
            toLibrary.write(answer);
            // Flushed right away, so the library's reader sees the answer without waiting for more
            // bytes.
            toLibrary.flush();
        }

        /** The next bytes the library wrote are these. */
        void expect(byte[] command) throws Exception {
            // Waits until the whole command is available, so the read below is not cut short by a
            // partly written command.
            Backend.waitFor("the command", () -> fromLibrary.available() >= command.length);
            byte[] got = new byte[command.length];
            assertEquals(command.length, fromLibrary.read(got));
            // Only these bytes are consumed; anything the library wrote after them stays for later
            // reads.
            assertTrue(java.util.Arrays.equals(command, got));
        }

        /**
         * Streams n 2.0 frames (267 bytes: aa 58, sequence, 3 bytes, 16 points of I, II, V1..V6 as 12-bit values,
         * lead-off, power, check = XOR of bytes 6..263, tail cb, one more byte) of an ECG at the heart rate, 50
         * frames a second, from its own thread; what the library writes back meanwhile is read off.
         */
        void stream(int n, int beatsPerMinute) {
            // Runs on its own thread, so the main looper, which draws and computes the screen,
            // keeps running while frames arrive.
            streamer = new Thread(() -> {
                // One gain per lead, for the eight leads the frame carries; a negative gain flips
                // that lead's trace.
                double[] gain = {1.0, 1.3, -0.4, 0.2, 0.7, 1.1, 1.2, 0.9};
                // Samples per beat at 500 samples a second: at 72 bpm, 30000 / 72 = 416 after
                // integer division.
                int beat = 500 * 60 / beatsPerMinute;
                try {
                    for (int f = 0; f < n; f++) {
                        byte[] frame = new byte[267];
                        frame[0] = (byte) 0xaa;
                        frame[1] = 0x58;
                        // Keeps the low byte of the frame index, so the sequence wraps after 255.
                        frame[2] = (byte) f;
                        for (int p = 0; p < 16; p++) {
                            // The sample's place within its beat, shifted to run from -beat/2 to
                            // beat/2 - 1. At 416 this is -208 to 207, with the tall bump at 0.
                            int t = (f * 16 + p + beat / 2) % beat - beat / 2;
                            // The sample's time in seconds from the beat's centre.
                            double x = t / 500.0;
                            // A sum of five Gaussian bumps around the centre. The one of height
                            // 1200 at x = 0 is by far the largest, so each beat gives one sharp
                            // peak.
                            double v = 120 * Math.exp(-Math.pow((x + 0.18) / 0.04, 2)) - 150 * Math.exp(-Math.pow((x + 0.03) / 0.01, 2))
                                    + 1200 * Math.exp(-Math.pow(x / 0.012, 2)) - 250 * Math.exp(-Math.pow((x - 0.03) / 0.012, 2))
                                    + 250 * Math.exp(-Math.pow((x - 0.28) / 0.06, 2));
                            for (int lead = 0; lead < 8; lead++) {
                                // The & 0xfff keeps 12 bits, so a negative value wraps to its
                                // 12-bit two's complement. For example -150 becomes 3946.
                                int sample = (int) Math.round(v * gain[lead]) & 0xfff;
                                // Each point takes 16 bytes (8 leads × 2), high byte first. The 16
                                // points fill bytes 6 to 261.
                                frame[6 + p * 16 + lead * 2] = (byte) (sample >> 8);
                                frame[6 + p * 16 + lead * 2 + 1] = (byte) sample;
                            }
                        }
                        frame[263] = 4;
                        byte check = 0;
                        for (int i = 6; i < 264; i++) {
                            // XOR of bytes 6 to 263, stored in byte 264 just after them.
                            check ^= frame[i];
                        }
                        frame[264] = check;
                        frame[265] = (byte) 0xcb;
                        // The frame's last byte is left at zero.
                        toLibrary.write(frame);
                        while (fromLibrary.available() > 0) {
                            // What the library writes back while streaming is read and dropped.
                            fromLibrary.read();
                        }
                        if (f % 5 == 4) {
                            // A 100 ms pause after every fifth frame paces the stream at about 50
                            // frames a second at most.
                            Thread.sleep(100);
                        }
                    }
                } catch (InterruptedException | java.io.IOException e) {
                    // stopped, or the library closed the socket
                }
            });
            // Daemon, so a streamer left running does not keep the JVM alive.
            streamer.setDaemon(true);
            streamer.start();
        }

        void stop() throws Exception {
            if (streamer != null) {
                // Interrupting ends a pending sleep, and the catch ends the thread.
                streamer.interrupt();
                // Waits at most five seconds for the thread to end.
                streamer.join(5000);
            }
        }
    }

    // ---------------------------------------------------------------- job 46

    @Test
    public void job46_reportsListedByStatusThenOpenOne() {
        // The reports screen opens on the reported tab.
        Activity reports = openFromHome(R.id.rl_xdbg, "the ECG reports");
        // the doctor's reported records (2) and the one waiting for its report
        Backend.waitFor("the reported list", () -> listOf(reports, 2) != null);
        // the urgent report's note to keep observing, built from the report
        Backend.tap(row(reports, 2, 0).findViewById(R.id.tv_ecg_go));
        // The note dialog uses a different message view from the hint dialogs, so it is looked for
        // directly on the newest dialog.
        Backend.waitFor("the note", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_message_dialog_hint) != null);
        String note = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message_dialog_hint)).getText().toString();
        // The note is passed as the assertion message, so a failure shows the whole text.
        assertTrue(note, note.contains("报告：阵发性室上性心动过速") && note.contains("紧急程度：紧急"));
        // Dismissed so it does not cover the list that follows.
        ShadowDialog.getLatestDialog().dismiss();
        // the second tab: the one waiting for its report
        pager(reports.getWindow().getDecorView()).setCurrentItem(1);
        // The waiting record shows as a one-row list.
        Backend.waitFor("the waiting list", () -> listOf(reports, 1) != null);

        // Tapping the whole row, not its note link, opens the report.
        Backend.tap(row(reports, 2, 0));
        // follow returns the report screen opened by the tap.
        EcgDetailActivity detail = (EcgDetailActivity) Backend.follow("the report");
        // The patient's name appears once the report has loaded.
        Backend.waitFor("the report", () -> text(detail, R.id.tv_memname_ecgdetail).equals("李秀英"));
        // newest first: the urgent one of 2024-06-05
        assertEquals("紧急", text(detail, R.id.tv_emergency_ecgdetail));
        assertEquals("阵发性室上性心动过速", text(detail, R.id.tv_reportcontent_ecgdetail));

        // the waveform: the library's playback asks the ECG server (here, by the setting) for the record and its data file
        // the screen's permission group (code 1010) names its permissions with hidden (empty) strings: granted as they stand
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        // The left button opens the library's playback for the record's ecg id.
        Backend.tap(detail.findViewById(R.id.btn_left));
        EcgPlaybackActivity playback = (EcgPlaybackActivity) Backend.follow("the playback");
        assertEquals("E98002", playback.getIntent().getStringExtra("ecg_id"));
        // The playback saves the record's data file in the cache directory under the ecg id.
        java.io.File data = new java.io.File(playback.getCacheDir(), "ecg_E98002.bin");
        TextView notice = playback.findViewById(com.symetia.ecg.axd.lib.R.id.playbackNotice);
        // Done when the saved file has the stored file's full length and the loading notice is
        // hidden.
        Backend.waitFor("the data file shown", () -> data.length() == store.file("91001").bytes.length && notice.getVisibility() == View.GONE);
        // the 12-lead trace is laid out as wide as the record it draws, so it shows and scrolls
        View trace = playback.findViewById(com.symetia.ecg.axd.lib.R.id.playback12ViewStatic);
        // A width equal to the layout width set on the view shows the trace was laid out at the
        // width the view asked for, not squeezed to the screen.
        Backend.waitFor("the trace laid out", () -> trace.getWidth() > 0 && trace.getWidth() == trace.getLayoutParams().width);
        // Closed so the report screen is the one tapped next.
        playback.finish();

        // the report image, downloaded once from the app's server and kept
        Backend.tap(detail.findViewById(R.id.btn_right));
        // The right button opens the report image.
        Activity image = Backend.follow("the report image");
        // The image is kept under the app's big-image path, named after its file id.
        java.io.File kept = new java.io.File(com.rallefen.hmdoctor.common.utils.StorageUtils.getBigImagePath(image) + "/91002.jpg");
        Backend.waitFor("the report image kept", () -> kept.length() == store.file("91002").bytes.length);
        Backend.tap(image.findViewById(R.id.tv_save));
        waitForDialog("您确定下载此图片吗?");
        confirmDialog();
        // Confirming the save dialog downloads the image and gives the toast.
        waitForToast("下载成功");
    }

    @Test
    public void job46_aReportWithoutWaveformOrUnknownToTheEcgServer() {
        // no ecg id: the playback screen says so and closes
        EcgPlaybackActivity none = Robolectric.buildActivity(EcgPlaybackActivity.class,
                new Intent().putExtra("ecg_id", "").putExtra("source", "0")).setup().get();
        // An empty ecg id is refused with this toast, and the screen closes at once.
        assertEquals("ecg_id为空", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
        // an id the ECG server doesn't know
        EcgPlaybackActivity unknown = Robolectric.buildActivity(EcgPlaybackActivity.class,
                new Intent().putExtra("ecg_id", "E98001").putExtra("source", "0")).setup().get();
        // An id the ECG server does not know leaves the screen open with its notice shown.
        TextView notice = unknown.findViewById(com.symetia.ecg.axd.lib.R.id.playbackNotice);
        Backend.waitFor("the notice", () -> "未找到心电数据".equals(notice.getText().toString()) && notice.getVisibility() == View.VISIBLE);
    }

    @Test
    public void job46_myPatientsThenOnePatientsLeaseReports() {
        Activity reports = openFromHome(R.id.rl_xdbg, "the ECG reports");
        // The right title button opens the doctor's ECG patients.
        Backend.tap(reports.findViewById(R.id.btn_titlebar_right));
        Activity patients = Backend.follow("my ECG patients");
        // the patients of the collected records and of the leases
        Backend.waitFor("three patients", () -> listOf(patients, 3) != null);
        // Row 1 of the three is 李秀英.
        assertEquals("李秀英", ((com.rallefen.hmdoctor.ecg.bean.QueryEcgPatientListBean.PatientsBean) listOf(patients, 3).get(1)).getMemberName());

        Backend.tap(row(patients, 3, 1));
        Activity one = Backend.follow("the patient's reports");
        // Her screen lists the reports of her lease.
        Backend.waitFor("her two reports on the lease", () -> listOf(one, 2) != null);
        for (Object report : listOf(one, 2)) {
            // Every listed report belongs to her pid.
            assertEquals("40001", ((com.rallefen.hmdoctor.ecg.bean.QueryEcgRecsBean.ReportsBean) report).getPid());
        }
    }

    // ---------------------------------------------------------------- job 47

    @Test
    public void job47_leasesListedThenCancelUnpaidChangeAndReturnLeased() {
        // Three leases in all appear on the first tab.
        Activity rents = openFromHome(R.id.rl_sbzl, "the leases");
        Backend.waitFor("all leases", () -> listOf(rents, 3) != null);

        // Opened directly with the lease id, so each lease's state is checked separately.
        RentDetailActivity unpaid = open(RentDetailActivity.class, new Intent().putExtra("ext.leaseRecId", "97002"));
        Backend.waitFor("the unpaid lease", () -> text(unpaid, R.id.tv_state_rd).equals("待付款"));
        // An unpaid lease offers cancelling on its left button.
        assertEquals("取消租赁", ((Button) unpaid.findViewById(R.id.btn_left)).getText().toString());
        Backend.tap(unpaid.findViewById(R.id.btn_left));
        waitForDialog("是否确定取消租赁");
        confirmDialog();
        waitForToast("取消成功");
        // Cancelling sets status 4 and frees the lease's recorder 96003. The default 1 keeps a
        // missing field from passing.
        assertEquals(4L, Records.num(store.find("ecgRents", "leaseRecId", "97002"), "leaseStatus", 0));
        assertEquals(0L, Records.num(store.find("ecgDevices", "deviceId", "96003"), "useStatus", 1));

        RentDetailActivity leased = open(RentDetailActivity.class, new Intent().putExtra("ext.leaseRecId", "97001"));
        // A leased lease's left button changes the recorder.
        Backend.waitFor("the leased lease", () -> text(leased, R.id.tv_state_rd).equals("租赁中"));
        // change the recorder for an idle one (the one the cancelled lease freed)
        Backend.tap(leased.findViewById(R.id.btn_left));
        // The chooser is started for a result; it is built from that intent and its result is
        // handed back below.
        Intent toChooser = startedForResult(leased, RentChooseActivity.class);
        RentChooseActivity chooser = Robolectric.buildActivity(RentChooseActivity.class, toChooser).setup().get();
        Backend.waitFor("the idle recorders", () -> listOf(chooser, 2) != null);
        // Picks the second of the two idle recorders.
        chooser.onItemClick(null, 1);
        Backend.tap(chooser.findViewById(R.id.btn_tl));
        // The chooser's result goes back to the lease screen under the intent that started the
        // chooser.
        shadowOf(leased).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        waitForToast("更换成功");
        // The lease now uses 96003, and the recorder it had before, 96002, is free again.
        assertEquals("96003", store.find("ecgRents", "leaseRecId", "97001").get("deviceId"));
        assertEquals(0L, Records.num(store.find("ecgDevices", "deviceId", "96002"), "useStatus", 1));

        // The right button returns the recorder.
        Backend.tap(leased.findViewById(R.id.btn_right));
        // used, so no full-refund offer
        waitForDialog("是否确定归还设备");
        confirmDialog();
        waitForToast("归还成功");
        Map<String, Object> rent = store.find("ecgRents", "leaseRecId", "97001");
        // Status 3 marks the lease as returned.
        assertEquals(3L, Records.num(rent, "leaseStatus", 0));
        // compareTo ignores scale, so a stored 199, 199.0 or 199.00 all equal 199.
        assertEquals(0, new java.math.BigDecimal("199").compareTo(new java.math.BigDecimal(String.valueOf(rent.get("refundAmount")))));
    }

    @Test
    public void job47_unpaidLeasePushedToTheRenterThenLeasedOncePaid() {
        Activity rents = openFromHome(R.id.rl_sbzl, "the leases");
        Backend.waitFor("all leases", () -> listOf(rents, 3) != null);
        // The newest lease, row 0, is the unpaid 97002.
        Backend.tap(row(rents, 3, 0));
        RentDetailActivity unpaid = (RentDetailActivity) Backend.follow("the newest lease");
        Backend.waitFor("the lease to pay", () -> text(unpaid, R.id.tv_state_rd).equals("待付款"));
        // Paying opens RentPayActicity for a result; the screen is built from that intent.
        Backend.tap(unpaid.findViewById(R.id.btn_right));
        RentPayActicity pay = open(RentPayActicity.class, startedForResult(unpaid, RentPayActicity.class));

        // the renter pays in the patients' app: the payment is pushed to them
        Backend.tap(pay.findViewById(R.id.btn_qrcode_pay));
        waitForDialog("请租赁人在患者端进行支付，可在应用市场搜索“示例健康”进行下载");
        confirmDialog();
        waitForToast("支付消息已推送");
        // The push is recorded on the lease.
        assertNotNull(store.find("ecgRents", "leaseRecId", "97002").get("pushTime"));

        // once the order is paid, the lease is leased
        StubServer.start().markOrderPaid("R97002");
        // After payment the pay screen opens the lease detail for a result; the detail is built
        // from that intent.
        RentDetailActivity paid = open(RentDetailActivity.class, startedForResult(pay, RentDetailActivity.class));
        Backend.waitFor("the leased lease", () -> text(paid, R.id.tv_state_rd).equals("租赁中"));
        // A leased lease's right button returns the recorder.
        assertEquals("归还设备", ((Button) paid.findViewById(R.id.btn_right)).getText().toString());
    }

    @Test
    public void job47_newLeaseChoosesRenterRecorderAndPackageThenAwaitsPayment() {
        Activity rents = openFromHome(R.id.rl_sbzl, "the leases");
        Backend.tap(rents.findViewById(R.id.btn_tl));
        // The new-lease screen is opened from the leases list's bottom button.
        RentDeviceActivity lease = (RentDeviceActivity) Backend.follow("the new lease");
        Backend.tap(lease.findViewById(R.id.btn_tl));
        // Submitting with no renter gives the phone hint first.
        waitForToast("请输入租赁人的手机号码");

        // the renter: a member met before
        Backend.tap(lease.findViewById(R.id.tv_phone));
        SelectPhoneBean member = new SelectPhoneBean();
        member.setMid("30003");
        member.setPid("40003");
        member.setTelNo("13900000013");
        member.setMemberName("陈晓燕");
        member.setSex("女");
        member.setSexId("2");
        member.setBirthDate("1988-05-12");
        // The picker is never built; the lease screen gets the member as a picker would return it.
        shadowOf(lease).receiveResult(startedForResult(lease, SelectPhoneActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("extra.member", member));

        // the recorder: the chooser lists only the doctor's idle one
        Backend.tap(lease.findViewById(R.id.tv_no_rd));
        Intent toChooser = startedForResult(lease, RentChooseActivity.class);
        RentChooseActivity chooser = Robolectric.buildActivity(RentChooseActivity.class, toChooser).setup().get();
        Backend.waitFor("the idle recorder", () -> listOf(chooser, 1) != null);
        chooser.onItemClick(null, 0);
        Backend.tap(chooser.findViewById(R.id.btn_tl));
        shadowOf(lease).receiveResult(toChooser, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The chosen recorder's serial number shows on the form.
        assertEquals("XD20240001", text(lease, R.id.tv_no_rd));

        // the package bought with it
        Backend.tap(lease.findViewById(R.id.layout_service));
        Intent toPackages = startedForResult(lease, ChooseServiceActivity.class);
        ChooseServiceActivity packages = Robolectric.buildActivity(ChooseServiceActivity.class, toPackages).setup().get();
        // Two packages can be leased with a recorder; the first is picked.
        Backend.waitFor("the lease packages", () -> listOf(packages, 2) != null);
        packages.onItemClick(null, 0);
        Backend.tap(packages.findViewById(R.id.btn_right));
        shadowOf(lease).receiveResult(toPackages, Activity.RESULT_OK, shadowOf(packages).getResultIntent());
        // The pay button shows the total due with the package.
        assertEquals("立即付款（¥248.90）", ((Button) lease.findViewById(R.id.btn_tl)).getText().toString());

        // seven days
        Backend.tap(lease.findViewById(R.id.layout_length_days));
        // The length is typed into the newest dialog, a write-message dialog.
        Dialog days = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) days.findViewById(R.id.text_message_writemsg)).setText("7");
        // Seven days are set before the agreement check, so the toast below comes from the missing
        // agreement.
        Backend.tap(days.findViewById(R.id.btn_ok_writemsg));
        Backend.tap(lease.findViewById(R.id.btn_tl));
        waitForToast("请同意唐山医疗设备租赁协议");
        ((android.widget.CheckBox) lease.findViewById(R.id.cb_protocol)).setChecked(true);
        // With the agreement checked, submitting creates the lease.
        Backend.tap(lease.findViewById(R.id.btn_tl));

        Intent pay = startedForResult(lease, RentPayActicity.class);
        // The lease is found through the id the pay screen received.
        Map<String, Object> rent = store.find("ecgRents", "leaseRecId", pay.getStringExtra("leaseRecId"));
        assertNotNull(rent);
        // Status 1 is the unpaid state the cancel test started from.
        assertEquals(1L, Records.num(rent, "leaseStatus", 0));
        assertEquals("40003", rent.get("pid"));
        // The length is stored as the text 7天.
        assertEquals("7天", rent.get("leaseLengthStr"));
        // The recorder is marked as out on lease at once, before payment.
        assertEquals(1L, Records.num(store.find("ecgDevices", "deviceId", "96001"), "useStatus", 0));
        assertFalse(store.isOrderPaid(pay.getStringExtra("orderId")));
    }

    // ---------------------------------------------------------------- job 48

    @Test
    public void job48_myRecordersListedFilteredBySerialAndDetail() {
        MyEcgActivity mine = (MyEcgActivity) openFromHome(R.id.rl_mxdy, "my recorders");
        // All three of the doctor's recorders are listed.
        Backend.waitFor("my three recorders", () -> listOf(mine, 3) != null);

        // a scanned serial number filters the list
        mine.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "XD20240002"));
        // A scan result on request code 100 filters the list down to that serial.
        Backend.waitFor("the scanned recorder", () -> listOf(mine, 1) != null);
        Backend.tap(row(mine, 1, 0));
        DeviceDetailActivity detail = (DeviceDetailActivity) Backend.follow("the recorder");
        // The serial shows once the detail has loaded.
        Backend.waitFor("the recorder", () -> text(detail, R.id.tv_serialno_devicedetail).equals("XD20240002"));
        assertEquals("租赁中", text(detail, R.id.tv_statusname_devicedetail));
        assertEquals("5年", text(detail, R.id.tv_useryears_devicedetail));
    }

    // ---------------------------------------------------------------- job 49

    @Test
    public void job49_ownAndDepartmentStatisticsThenTheirRecords() {
        // The statistics tile opens the doctor's own statistics.
        DataStatisticsActivity own = (DataStatisticsActivity) openFromHome(R.id.rl_cjtj, "the statistics");
        // one collected by the doctor, two by a patient on a leased recorder
        Backend.waitFor("the statistics", () -> text(own, R.id.tv_minecollectcount_statistics).equals("1"));
        // The patients' collections, the leases in total, out on lease, returned, and unassessed
        // counts, all loaded with the first one.
        assertEquals("2", text(own, R.id.tv_patientcolcount_statistics));
        assertEquals("2", text(own, R.id.tv_renttotalcount_statistics));
        assertEquals("1", text(own, R.id.tv_rentingcount_statistics));
        assertEquals("1", text(own, R.id.tv_returncount_statistics));
        assertEquals("1", text(own, R.id.tv_unassesscount_statistics));
        // No urgent records among the doctor's own.
        assertEquals("0", text(own, R.id.tv_urgencycount_statistics));

        // the patients' own collections listed
        Backend.tap(own.findViewById(R.id.ll_patient_collect));
        // Tapping the patients' count lists those collections.
        Activity detail = Backend.follow("the patients' collections");
        Backend.waitFor("two records", () -> listOf(detail, 2) != null);
        for (Object report : listOf(detail, 2)) {
            assertEquals("40001", ((com.rallefen.hmdoctor.ecg.bean.DataStatsDetailBean.ReportsBean) report).getPid());
        }

        // the department's: another doctor's urgency record too
        DataStatisticsActivity dept = open(DataStatisticsActivity.class, new Intent().putExtra("deptId", "301"));
        // The department includes another doctor's urgent record.
        Backend.waitFor("the department statistics", () -> text(dept, R.id.tv_urgencycount_statistics).equals("1"));
        assertEquals("2", text(dept, R.id.tv_minecollectcount_statistics));
        assertEquals("2", text(dept, R.id.tv_patientcolcount_statistics));

        // filtered by one of the department's doctors: his records only
        Backend.tap(dept.findViewById(R.id.ll_doc_statistics));
        // The doctor filter is started for a result; it is built from that intent.
        Intent toFilter = startedForResult(dept, EcgFilterActivity.class);
        EcgFilterActivity filter = open(EcgFilterActivity.class, toFilter);
        GridView doctors = filter.findViewById(R.id.gridview_search_item);
        Backend.waitFor("the department's doctors", () -> doctors.getAdapter().getCount() == 1);
        // The adapter is asked for a fresh item view, and its name view is used to click; the
        // click runs whatever listener the adapter set on it.
        TextView doctor = doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.tv_name_searchgriditem);
        assertEquals("张明远", doctor.getText().toString());
        doctor.performClick();
        Backend.tap(filter.findViewById(R.id.btn_right));
        // The filter's result goes back to the department screen under the intent that started the
        // filter.
        shadowOf(dept).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Filtered to one doctor, the counts drop to his records.
        Backend.waitFor("his statistics", () -> text(dept, R.id.tv_minecollectcount_statistics).equals("1"));
        assertEquals("0", text(dept, R.id.tv_urgencycount_statistics));
    }

    @Test
    public void job49_departmentHubListsTheDepartmentsReportsAndRecorders() throws InterruptedException {
        // the department ECG tile (id 4, the last of the home services): the doctor is an admin with the ECG role
        Backend.waitFor("the home services", () -> listOf(main, 8) != null);
        // The eighth service, at index 7, has id 4.
        assertEquals(4, ((com.rallefen.hmdoctor.main.bean.MainServiceBean) listOf(main, 8).get(7)).getId());
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.rallefen.hmdoctor.main.home.HomeFragment) {
                // The item is clicked directly on the home fragment after a 600 ms pause.
                Thread.sleep(600);
                ((com.rallefen.hmdoctor.main.home.HomeFragment) f).onItemClick(null, 7);
            }
        }
        // The hub is opened by the service click.
        Activity hub = Backend.follow("the department ECG hub");

        Backend.tap(hub.findViewById(R.id.rb_departmentecg_report));
        // The report tab opens its own screen.
        Activity reports = Backend.follow("the department's reports");
        // the reported records of every doctor of department 301, newest first: another doctor's too
        Backend.waitFor("three reported", () -> listOf(reports, 3) != null);
        // Newest first: the top row belongs to another doctor's patient.
        assertEquals("赵丽", ((com.rallefen.hmdoctor.ecg.bean.QueryEcgRecsBean.ReportsBean) listOf(reports, 3).get(0)).getMemberName());
        // The title names the department's reports.
        assertEquals("科室心电报告", text(reports, R.id.tv_titlebar_title));

        Backend.tap(hub.findViewById(R.id.rb_departmentecg_myecg));
        Activity recorders = Backend.follow("the department's recorders");
        // The department's four recorders, across all its doctors.
        Backend.waitFor("the department's four recorders", () -> listOf(recorders, 4) != null);
    }

    // ---------------------------------------------------------------- job 50

    @Test
    public void job50_packagesListedCancelUnpaidAndDetail() {
        // Opened directly with a bare intent.
        ServiceListActivity list = open(ServiceListActivity.class, new Intent());
        Backend.waitFor("the doctor's packages", () -> listOf(list, 3) != null);
        // Row 0 is unpaid and can be cancelled from its bottom bar.
        View unpaid = row(list, 3, 0);
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("已过期", ((TextView) row(list, 3, 2).findViewById(R.id.tv_status)).getText().toString());
        // The paid package, row 1, has no bottom bar.
        assertEquals(View.GONE, row(list, 3, 1).findViewById(R.id.ll_bettom).getVisibility());

        Backend.tap(unpaid.findViewById(R.id.btn_cancle));
        waitForDialog("您是否确定取消该服务包");
        confirmDialog();
        Map<String, Object> pkg = store.find("ecgPkgs", "sendId", 95002);
        // Status 4 marks the package as cancelled.
        Backend.waitFor("the cancel", () -> Records.num(pkg, "status", 0) == 4);
        // The list reloads with the package at row 0 now showing 已取消.
        Backend.waitFor("the list again", () -> "已取消".equals(((TextView) row(list, 3, 0).findViewById(R.id.tv_status)).getText().toString()));

        // The detail takes the package id as a string.
        ServicePackDetailActivity detail = open(ServicePackDetailActivity.class, new Intent().putExtra("extra.send.id", "95001"));
        Backend.waitFor("the package", () -> text(detail, R.id.tv_feename_spd).equals("动态心电采集10次包"));
        // Package 95001 is the paid one.
        assertEquals("已支付", text(detail, R.id.tv_paystatusname_spd));
    }

    @Test
    public void job46_aTagPickedAfterTheSecondPageListsItsReportsFromTheFirst() {
        // 14 more reported records of the doctor, older ones: 16, a page of 15 and one more
        for (int day = 10; day < 24; day++) {
            // Status 2 and emergency 1 on each; store.nextId gives each record its own id.
            store.table("ecgRecs").add(Records.of("ecgRecId", store.nextId(), "docId", "10001", "deptId", "301", "pid", "40002",
                    "memberName", "王建国", "ecgStatus", 2, "emergency", 1, "uploadTime", "2024-05-" + day + " 09:00:00"));
        }
        Activity reports = openFromHome(R.id.rl_xdbg, "the ECG reports");
        // The first page holds 15 of the 16 records.
        Backend.waitFor("the first page", () -> listOf(reports, 15) != null);
        // scrolled to the loading row: the second page
        row(reports, 15, 15);
        // Laying out the row past the data, index 15, loads the second page, which adds the 16th
        // record.
        Backend.waitFor("the second page", () -> listOf(reports, 16) != null);
        // the tag that asks for emergency 3: the urgent report of 2024-06-05 alone
        Backend.tap(reports.findViewById(R.id.tv_bq_pt));
        // Done only when the 16-row list is gone and a one-row list holds record 98002; a tag
        // search that kept the second page's offset would not give that row.
        Backend.waitFor("the tagged report alone", () -> listOf(reports, 16) == null && listOf(reports, 1) != null
                && "98002".equals(((com.rallefen.hmdoctor.ecg.bean.QueryEcgRecsBean.ReportsBean) listOf(reports, 1).get(0)).getEcgRecId()));
    }

    @Test
    public void job45_aLocationRequestCutShortLeavesTheUploadScreenAsItWas() {
        CollectionActivity collect = collectFor40002();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Finding the recorder makes the recorder screen's intent, which carries the user info the
        // upload screen needs.
        Intent toRecorder = recorderScreenFound(collect, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:01"));
        // the upload screen as the recorder screen opens it once a segment is saved
        com.symetia.ecg.axd.lib.collect.bean.ECGData segment = new com.symetia.ecg.axd.lib.collect.bean.ECGData("1717570800000.ecg",
                app.getFilesDir() + "/1717570800000.ecg", 1717570800000L, "00:1A:7D:DA:71:01", "2", "", "", "", app.getPackageName(),
                "35", "XD20240001", "00:1A:7D:DA:71:01", "1", "0");
        // The upload screen gets the user info from that intent and the made-up segment, as the
        // recorder screen passes them.
        Activity upload = open(com.symetia.ecg.axd.lib.upload.userInterface.NormalModeUploadActivity.class, new Intent()
                .putExtra("ecg_user_info", (android.os.Parcelable) toRecorder.getParcelableExtra("ecg_user_info"))
                .putExtra("ecg_finish_data", segment));
        // the location request is cut short (the doctor leaves it): Android answers with no permissions and no results
        upload.onRequestPermissionsResult(1005, new String[0], new int[0]);
        // Idling lets any work posted by the empty answer run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // taken as cancelled: the screen and its segment stay, nothing is uploaded
        assertFalse(upload.isFinishing());
        List<Map<String, Object>> started = store.findAll("ecgRecs", "pid", "40002");
        // The latest record of the patient is still at status 0, so nothing was uploaded.
        assertEquals(0L, Records.num(started.get(started.size() - 1), "ecgStatus", -1));
    }
}
