/*
 * Robolectric tests that drive the home-care order, remote B-ultrasound and ward-round screens
 * against a stub server started before each test, then check both what the screens show and what
 * the server's store holds afterwards. Each test signs in through Backend, reaches a screen by
 * tapping or by building an activity from an Intent, and then hands conditions to Backend.waitFor
 * so the test proceeds only once toasts, texts, list sizes or started intents match. Screens are
 * chained by taking the next started Intent and building that activity with open. Stored rows are
 * read back as maps with row, and server.markOrderPaid flips payment state in between taps.
 */
package com.rallefen.hmdoctor.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.MyLoactionActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.consultation.activity.DataTypeActivity;
import com.rallefen.hmdoctor.healthcare.activity.DrugDetailActivity;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareActivity;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareDetailActivity;
import com.rallefen.hmdoctor.healthcare.activity.ServiceItemActivity;
import com.rallefen.hmdoctor.healthcare.activity.ServiceItemAddActivity;
import com.rallefen.hmdoctor.healthcare.activity.UploadDataActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteDetailActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteListActivity;
import com.rallefen.hmdoctor.remotebtype.fragment.RemoteBasicFragment;
import com.rallefen.hmdoctor.remotebtype.fragment.RemoteGuideFragment;
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomListActivity;
import com.rallefen.hmdoctor.remoteroom.fragment.RoomGuideFragment;
import com.rallefen.hmdoctor.remoteroom.fragment.WardRoundFragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 41 to 43: home-care service orders, remote B-ultrasound, remote ward rounds. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {

    /**
     * Stub backend for the current test, replaced in setUp before every test so stored rows from
     * one test do not leak into the next.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with the seed rows the stub server provides,
        // such as orders 62001, 63001 and 64001.
        server = Backend.start();
    }

    private Map<String, Object> row(String table, String key, String value) {
        // Looks a stored record up by one key and value, for example table "tdAppoints" with
        // appointRecId "62001", so a test can assert what a screen's request changed on the
        // server.
        return server.store().find(table, key, value);
    }

    private static void waitToast(String text) {
        // Compares with the latest toast only, so an earlier toast with the same text satisfies
        // the condition as long as no newer toast has replaced it.
        Backend.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void waitText(String what, TextView view, String text) {
        // The text is read again on every check, so the condition follows a TextView that a server
        // answer fills in later.
        Backend.waitFor(what, () -> text.equals(view.getText().toString()));
    }

    private static Intent nextStarted(String what) {
        // A one-element array because a lambda cannot assign a local variable; it carries the
        // intent out of the condition.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns and gives null when none is queued,
        // so each check consumes at most one intent and keeps the first non-null one.
        Backend.waitFor(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with the expected and actual class names before building, so a tap that started
        // the wrong screen is reported here rather than as a later missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and tappable right away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<?> items(RecyclerView list) {
        // Returns null while the list has no adapter yet; the cast assumes every list used here is
        // backed by BaseRecyclerAdapter.
        return list.getAdapter() == null ? null : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDatas();
    }

    private static void waitItems(String what, RecyclerView list, int count) {
        // The null check comes first so the condition is simply false until the adapter is
        // attached, and only an exact count passes, not a larger one.
        Backend.waitFor(what, () -> items(list) != null && items(list).size() == count);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Returns the first attached fragment of the wanted class; nested child fragments are not
        // searched.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // An AssertionError, so a missing page fails the test like any other assertion.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks a photo (a small JPEG file) for the picture behind the view, as the gallery hands it back. */
    private static void pick(Activity screen, int viewId, String name) {
        // The tap has to start the gallery for a result; otherwise the intent taken on the next
        // line is missing.
        Backend.tap(screen.findViewById(viewId));
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Delivers the result as if the gallery returned, so the screen's onActivityResult gets
        // the picked file without any real picker.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, photo(name));
    }

    /** The gallery's answer carrying one small JPEG file. */
    private static Intent photo(String name) {
        try {
            // Written into the app's cache directory, so the screen reads a real file from the
            // path in the result.
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 0x10, 'J', 'F', 'I', 'F',
                    0, 1, (byte) 0xFF, (byte) 0xD9});
            List<LocalMedia> media = new ArrayList<>();
            // A single media entry, so each pick gives the screen exactly one image.
            media.add(new LocalMedia(photo.getAbsolutePath(), 0, "image/jpeg"));
            return PictureSelector.putIntentResult(media);
        } catch (IOException e) {
            // A write failure becomes an AssertionError, since the helper cannot declare checked
            // exceptions for its lambda-free callers.
            throw new AssertionError(e);
        }
    }

    /** Applies as the list screen lets one: its button offers to ring the platform, which dials it. */
    private static void applyByPhone(Activity list) {
        // Both list screens used here expose the same btn_tl button for applying.
        Backend.tap(list.findViewById(R.id.btn_tl));
        // Waits until the showing dialog is the call dialog, found by its confirm button, since
        // another dialog could be the latest one.
        Backend.waitFor("the call dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_regcalldialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_regcalldialog).performClick();
        // Only the dial intent's data is checked: it must be exactly "tel:90000".
        assertEquals("tel:90000", String.valueOf(nextStarted("the call").getData()));
    }

    /** The two-button hint dialog showing now. */
    private static Dialog hint5(String what) {
        // The dialog is identified by its btn_right_hint5 button, so callers get the two-button
        // hint and not some other dialog that is showing.
        Backend.waitFor(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_right_hint5) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The list of the ViewPager page shown now. */
    private static RecyclerView shownList(FragmentActivity a) {
        // Runs the queued main-looper work first, so pages added after setCurrentItem are attached
        // before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only the page flagged as visible to the user counts, so among pager pages that all
            // hold a list the one on screen is returned.
            if (f.getView() != null && f.getUserVisibleHint() && f.getView().findViewById(R.id.mrv_basecyclerview) != null) {
                return f.getView().findViewById(R.id.mrv_basecyclerview);
            }
        }
        throw new AssertionError("no list shown");
    }

    /**
     * Job 41: the home tile lists the orders; the detail shows the patient's place, adds charge items, and finishing is
     * refused while the e-evidence is missing (offering the upload) and while charges are unpaid.
     */
    @Test
    public void homeCareOrderAddsChargesAndFinishingWaitsForEvidenceAndPayment() {
        // signIn returns the home screen; its service tiles are where the orders list is reached.
        MainActivity main = Backend.signIn();
        RecyclerView tiles = main.findViewById(R.id.list_service);
        // Tile 3 of the home list opens the home-care orders.
        Backend.tap(Backend.row(tiles, 3));
        HealthCareActivity list = open(HealthCareActivity.class, nextStarted("the home-care orders"));
        RecyclerView rows = shownList(list);
        // Two orders in the seed data; row 1 is order 62001, as the next assertion checks.
        waitItems("the orders", rows, 2);
        Backend.tap(Backend.row(rows, 1));
        Intent opened = nextStarted("the order detail");
        assertEquals("62001", opened.getStringExtra("appointRecId"));
        HealthCareDetailActivity detail = open(HealthCareDetailActivity.class, opened);
        // The patient's name appears only after the detail request has answered, so later taps act
        // on a filled-in detail.
        waitText("the detail", detail.findViewById(R.id.tv_name_healthcaredetail), "李秀英");
        assertEquals("服务中", ((TextView) detail.findViewById(R.id.tv_status_healthcaredetail)).getText().toString());

        Backend.tap(detail.findViewById(R.id.tv_addrhb_healthcaredetail));
        Intent map = nextStarted("the patient's place");
        // The map screen receives the coordinates as strings in extra.posion.x and extra.posion.y,
        // exactly as stored for the order.
        assertEquals("116.416357", map.getStringExtra("extra.posion.x"));
        assertEquals("39.928353", map.getStringExtra("extra.posion.y"));
        MyLoactionActivity place = open(MyLoactionActivity.class, map);
        assertEquals("示例市东城区健康路12号", ((TextView) place.findViewById(R.id.tv_location_name)).getText().toString());
        // The place screen stays open after setup.
        assertTrue(!place.isFinishing());

        // The first finish attempt comes before any evidence exists, so the missing-evidence
        // dialog appears instead of a finish.
        Backend.tap(detail.findViewById(R.id.btn_right));
        Dialog missing = hint5("the missing-evidence dialog");
        missing.findViewById(R.id.btn_right_hint5).performClick();
        UploadDataActivity upload = open(UploadDataActivity.class, nextStarted("the upload"));
        // Submitting with no photos is refused with a toast asking for the service sheet photo.
        Backend.tap(upload.findViewById(R.id.btn_tl));
        waitToast("请上传服务单照片");
        pick(upload, R.id.iv_fwd_uploaddata, "sheet.jpg");
        pick(upload, R.id.iv_fwwc_uploaddata, "done.jpg");
        Backend.tap(upload.findViewById(R.id.btn_tl));
        waitToast("上传成功");
        // The two picked photos are stored as the order's two evidences.
        assertEquals(2, ((List<?>) row("tdAppoints", "appointRecId", "62001").get("evidences")).size());

        Backend.tap(detail.findViewById(R.id.btn_titlebar_right));
        ServiceItemAddActivity picker = open(ServiceItemAddActivity.class, nextStarted("the charge items"));
        Backend.tap(picker.findViewById(R.id.tv_search_serviceitemadd));
        // An empty search is refused with a toast, and no list is filled.
        waitToast("请输入添加项目");
        ((EditText) picker.findViewById(R.id.et_serviceitemadd)).setText("换药");
        Backend.tap(picker.findViewById(R.id.tv_search_serviceitemadd));
        RecyclerView fees = shownList(picker);
        waitItems("the hospital's matching charge items", fees, 1);
        Backend.tap(Backend.row(fees, 0));
        ServiceItemActivity items = open(ServiceItemActivity.class, nextStarted("the chosen items"));
        Backend.tap(items.findViewById(R.id.btn_submit_serviceitem));
        waitToast("增加成功");
        // The submitted item is now one order on the appointment, with amount 25.50.
        List<?> orders = (List<?>) row("tdAppoints", "appointRecId", "62001").get("zdList");
        assertEquals(1, orders.size());
        assertEquals("25.50", String.valueOf(((Map<?, ?>) orders.get(0)).get("orderAmount")));

        // the evidence is on file now; the unpaid charge still stops the finish
        Map<String, Object> appoint = row("tdAppoints", "appointRecId", "62001");
        // The evidence check now passes, so the refusal comes from the unpaid charge.
        Backend.tap(detail.findViewById(R.id.btn_right));
        waitToast("患者尚有未支付的费用，请待患者支付后再完成服务");
        // Marks the added charge's sale order as paid on the server, so the next finish attempt
        // passes the payment check.
        server.markOrderPaid(String.valueOf(((Map<?, ?>) orders.get(0)).get("saleOrderId")));
        Backend.tap(detail.findViewById(R.id.btn_right));
        // Confirming in the hint dialog finishes the order; its status text then reads 待评价 and the
        // stored appointStatus becomes 4.
        hint5("the finish confirmation").findViewById(R.id.btn_right_hint5).performClick();
        waitText("the finished order", detail.findViewById(R.id.tv_status_healthcaredetail), "待评价");
        assertEquals(4L, ((Number) appoint.get("appointStatus")).longValue());
    }

    /** Job 41: the order's drug and material row, tapped before the detail has come, opens nothing until it has. */
    @Test
    public void homeCareDrugRowTappedBeforeTheDetailComesWaitsForIt() {
        Backend.signIn();
        // Built directly with the order id, skipping the home and list screens.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), HealthCareDetailActivity.class).putExtra("appointRecId", "62001");
        // tapped at once, before the main looper hands the detail's answer to the screen
        HealthCareDetailActivity detail = Robolectric.buildActivity(HealthCareDetailActivity.class, opened).create().get();
        detail.findViewById(R.id.ll_drugdetail_healthcaredetail).performClick();
        // The early tap opens no screen.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        waitText("the detail", detail.findViewById(R.id.tv_name_healthcaredetail), "李秀英");
        // Once the name is shown, the same row opens DrugDetailActivity.
        Backend.tap(detail.findViewById(R.id.ll_drugdetail_healthcaredetail));
        assertEquals(DrugDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Job 42: the B-ultrasound list by status, applying by phone; the applicant pays, and may finish only once the expert
     * reported; the expert writes the report.
     */
    @Test
    public void bUltrasoundListedByStatusReportedByExpertPaidAndFinishedByApplicant() {
        MainActivity main = Backend.signIn();
        // Tile 0 of the home list opens the B-ultrasound list, which holds three records in all.
        Backend.tap(Backend.row(main.findViewById(R.id.list_service), 0));
        RemoteListActivity list = open(RemoteListActivity.class, nextStarted("the B-ultrasound list"));
        waitItems("all records", shownList(list), 3);
        applyByPhone(list);
        ((ViewPager) list.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView toPay = shownList(list);
        waitItems("the records to pay", toPay, 1);
        Backend.tap(Backend.row(toPay, 0));
        Intent opened = nextStarted("the record to pay");
        assertEquals("63001", opened.getStringExtra("recId"));

        RemoteDetailActivity applicant = open(RemoteDetailActivity.class, opened);
        RemoteBasicFragment basic = fragment(applicant, RemoteBasicFragment.class);
        TextView button = basic.getView().findViewById(R.id.btn_tl);
        // The pay button shows the amount only after the record's answer has arrived.
        waitText("the pay button", button, "立即付款（¥150.00）");
        Backend.tap(button);
        Intent pay = nextStarted("the payment");
        assertEquals(PreferentialActivity.class.getName(), pay.getComponent().getClassName());
        // Payment opens PreferentialActivity with the record's sale order id, SO63001.
        assertEquals("SO63001", pay.getStringExtra("extra_orderId"));
        server.markOrderPaid("SO63001");
        // The fragment is handed the payment result directly with request code 100 and RESULT_OK,
        // after the server was told the order is paid; the button then reads 完成.
        basic.onActivityResult(100, Activity.RESULT_OK, null);
        waitText("the paid record", button, "完成");
        Backend.tap(button);
        // Confirms the finish in the two-button dialog the tap shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        waitToast("专家尚未填写报告，不能完成");
        // The refused finish leaves the stored bultStatusId at 3.
        assertEquals(3L, ((Number) row("remoteRecs", "bultRecId", "63001").get("bultStatusId")).longValue());

        // the expert of 63002 writes its report
        Intent asExpert = new Intent(RuntimeEnvironment.getApplication(), RemoteDetailActivity.class).putExtra("recId", "63002");
        // Record 63002 is opened directly, and the stub server answers it as the expert's record
        // in state 待检查.
        RemoteDetailActivity expert = open(RemoteDetailActivity.class, asExpert);
        waitText("the expert's record", expert.findViewById(R.id.tv_state), "待检查");
        ((ViewPager) expert.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Idles the looper so the fragment for page 2 exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RemoteGuideFragment guide = fragment(expert, RemoteGuideFragment.class);
        EditText report = guide.getView().findViewById(R.id.et_content_report);
        // The report field is editable for the expert on this record.
        assertTrue(report.isEnabled());
        Backend.tap(guide.getView().findViewById(R.id.btn_tl));
        // An empty report is refused before anything is saved.
        waitToast("请输入报告内容");
        report.setText("心包少量积液，建议复查");
        Backend.tap(guide.getView().findViewById(R.id.btn_tl));
        waitToast("保存成功");
        // The saved text lands in the record's repContent field unchanged.
        assertEquals("心包少量积液，建议复查", row("remoteRecs", "bultRecId", "63002").get("repContent"));
    }

    /** Jobs 42 and 43: a record's detail left before its answer comes shows no failure once the answer comes. */
    @Test
    public void detailsLeftBeforeTheirAnswerComesShowNoFailure() {
        Backend.signIn();
        // Runs the same check for a B-ultrasound record and a ward-round record, each left by its
        // own back button id.
        leaveAtOnce(RemoteDetailActivity.class, "63001", R.id.btn_tl_back);
        leaveAtOnce(RoomDetailActivity.class, "64001", R.id.iv_titlebar_back);
    }

    /** Opens the record's detail and leaves it by its back button while the server has not answered yet. */
    private <T extends FragmentActivity> void leaveAtOnce(Class<T> type, String recId, int backId) {
        // The intent carries only recId, the extra both detail screens read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("recId", recId);
        Dialog loading;
        synchronized (server.store()) { // the server answers once the screen is gone
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            // The loading dialog is kept so its dismissal can be watched after the activity is
            // gone.
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Taps back while the request is still pending, then the controller destroys the
            // activity before the lock is released.
            screen.get().findViewById(backId).performClick();
            screen.pause().stop().destroy();
        }
        // Clears earlier toasts, so the null check below sees only toasts raised after the screen
        // was left.
        ShadowToast.reset();
        Backend.waitFor("the answer", () -> !loading.isShowing());
        // No toast means the late answer, failed or not, was not reported to the user after the
        // screen was gone.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Job 43: the ward-round list, applying by phone; the applicant starts a round; the expert writes the round's opinion. */
    @Test
    public void wardRoundIsStartedByApplicantAndExpertWritesTheOpinion() {
        MainActivity main = Backend.signIn();
        // Tile 1 of the home list opens the ward-round list.
        Backend.tap(Backend.row(main.findViewById(R.id.list_service), 1));
        RoomListActivity list = open(RoomListActivity.class, nextStarted("the ward-round list"));
        RecyclerView rows = shownList(list);
        waitItems("all ward rounds", rows, 3);
        applyByPhone(list);
        // Row 2 is ward round 64001, as the next assertion checks.
        Backend.tap(Backend.row(rows, 2));
        Intent opened = nextStarted("the ward round");
        assertEquals("64001", opened.getStringExtra("recId"));

        RoomDetailActivity applicant = open(RoomDetailActivity.class, opened);
        WardRoundFragment round = fragment(applicant, WardRoundFragment.class);
        TextView start = round.getView().findViewById(R.id.btn_bottom_basic);
        // 开始查房 is the label the applicant gets on a round that has not started yet.
        waitText("the start button", start, "开始查房");
        Backend.tap(start);
        // The stored row is read once; the condition below checks it again each time for the new
        // expert entry.
        Map<String, Object> stored = row("roomRecs", "wrRecId", "64001");
        Backend.waitFor("the started round", () -> ((List<?>) stored.get("wrExperts")).size() == 1);
        // One round held, so checkNum is 1.
        assertEquals(1L, ((Number) stored.get("checkNum")).longValue());

        Intent asExpert = new Intent(RuntimeEnvironment.getApplication(), RoomDetailActivity.class).putExtra("recId", "64002");
        RoomDetailActivity expert = open(RoomDetailActivity.class, asExpert);
        WardRoundFragment expertRound = fragment(expert, WardRoundFragment.class);
        // On record 64002 the same button reads 进入视频, the expert's label.
        waitText("the expert's video entry", expertRound.getView().findViewById(R.id.btn_bottom_basic), "进入视频");
        ((ViewPager) expert.findViewById(R.id.viewpager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        RoomGuideFragment guide = fragment(expert, RoomGuideFragment.class);
        EditText opinion = guide.getView().findViewById(R.id.et_content_report1);
        // The round heading is filled in before the opinion is written, so the save applies to the
        // loaded round.
        waitText("the latest round", guide.getView().findViewById(R.id.tv_roomname), "首次查房时间");
        assertTrue(opinion.isEnabled());
        opinion.setText("继续强心利尿，复查心超");
        Backend.tap(guide.getView().findViewById(R.id.btn_tl));
        waitToast("保存成功");
        // The opinion is saved on the first entry of the record's wrExperts list.
        Map<?, ?> latest = (Map<?, ?>) ((List<?>) row("roomRecs", "wrRecId", "64002").get("wrExperts")).get(0);
        assertEquals("继续强心利尿，复查心超", latest.get("guidContent"));
    }

    /** Job 43: the rounds cannot be finished before one was held; after a round the applicant finishes them. */
    @Test
    public void wardRoundsFinishOnlyAfterARound() {
        Backend.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomDetailActivity.class).putExtra("recId", "64001");
        RoomDetailActivity applicant = open(RoomDetailActivity.class, intent);
        WardRoundFragment round = fragment(applicant, WardRoundFragment.class);
        TextView start = round.getView().findViewById(R.id.btn_bottom_basic);
        waitText("the start button", start, "开始查房");
        // The title bar's right button asks to finish the rounds.
        Backend.tap(applicant.findViewById(R.id.btn_titlebar_right));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        // Refused while no round has been held.
        waitToast("尚未开始查房");

        Backend.tap(start);
        Map<String, Object> stored = row("roomRecs", "wrRecId", "64001");
        // A started round adds one expert entry, after which finishing is allowed.
        Backend.waitFor("the started round", () -> ((List<?>) stored.get("wrExperts")).size() == 1);
        Backend.tap(applicant.findViewById(R.id.btn_titlebar_right));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        waitToast("完成成功");
        // The finish sets the stored wrStatusId to 4 and the state text to 已完成.
        assertEquals(4L, ((Number) stored.get("wrStatusId")).longValue());
        waitText("the finished rounds", applicant.findViewById(R.id.tv_state), "已完成");
    }

    /** Job 42: a record's materials are uploaded from the list: the kind of material, then the photos. */
    @Test
    public void bUltrasoundMaterialsUploadFromTheList() {
        Backend.signIn();
        // Built directly, without the home screen, so no tile tap is needed.
        RemoteListActivity list = Robolectric.buildActivity(RemoteListActivity.class).setup().get();
        RecyclerView rows = shownList(list);
        waitItems("all records", rows, 3);
        // Row 2 belongs to record 63001, whose materials are checked at the end.
        Backend.tap(Backend.row(rows, 2).findViewById(R.id.btn_updata));
        Intent kinds = nextStarted("the material kinds");
        assertEquals(DataTypeActivity.class.getName(), kinds.getComponent().getClassName());
        // Answers the material-kind screen with big type 1, small type 11 and a date; the list
        // then goes straight to the gallery.
        shadowOf(list).receiveResult(kinds, Activity.RESULT_OK, new Intent().putExtra("bigTypeId", "1")
                .putExtra("smallTypeId", "11").putExtra("data", "2024-06-25"));
        Intent gallery = nextStarted("the gallery");
        shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, photo("scan.jpg"));
        waitToast("上传成功");
        // Exactly one material is filed under 63001.
        List<Map<String, Object>> materials = server.store().findAll("materials", "recId", "63001");
        assertEquals(1, materials.size());
        // It is stored with serviceTypeId "14" and the date passed back from the kind screen.
        assertEquals("14", materials.get(0).get("serviceTypeId"));
        assertEquals("2024-06-25", materials.get(0).get("materialDate"));
    }
}
