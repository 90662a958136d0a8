/*
 * Robolectric tests of tele-rehabilitation, the rehab guidance library and the department's rehab
 * statistics, each run against the stub server's Store after a sign-in in setUp. Screens are
 * opened either from the home tiles through openFromHome or built directly with the extras their
 * list rows would send, as openRecord and viewMaterial do. The local tap moves the main looper's
 * clock before every click, so repeated taps are not swallowed as double taps. lists walks the
 * view tree for the app's recycler adapters, and listed and shows poll those rows. Each test then
 * checks both the screen's text and the records in the Store, mainly guidStatus, deptShareFlag and
 * the saved text.
 */
package com.rallefen.hmdoctor.recover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.MakeCallActivity;
import com.rallefen.hmdoctor.clinic.bean.EcgMaterials;
import com.rallefen.hmdoctor.clinic.bean.MedVideoListBean;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.expertvisit.fragment.ClinicDataFragment;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.picturevideoviewer.bean.PicOrVideoBean;
import com.rallefen.hmdoctor.recover.activity.RecoverRecordActivity;
import com.rallefen.hmdoctor.recover.activity.RecoverStatisticsActivity;
import com.rallefen.hmdoctor.recover.activity.RehabiliGuideActivity;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.hmdoctor.recover.activity.TeleRehabilitationActivity;
import com.rallefen.hmdoctor.reguidlib.activity.NewReGuidActivity;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibActivity;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibDetailActivity;
import com.rallefen.stubserver.Records;
import com.rallefen.stubserver.Store;
import com.valvirex.sdk.otf.NemoSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Jobs 51 to 53: tele-rehabilitation, the rehab guidance library and the department's rehab statistics. */
@RunWith(RobolectricTestRunner.class)
public class RecoverJobsTest {

    /**
     * Taken from Backend.start before each test.
     */
    private Store store;
    /**
     * The home screen of the sign-in done in setUp, used by openFromHome.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        store = Backend.start().store();
        // Signing in before every test gives each one a session, and the home screen that
        // openFromHome needs.
        main = Backend.signIn();
    }

    /**
     * A tap past the app's double-tap guard: CommonUtils reads System.currentTimeMillis, which Robolectric
     * serves from the looper's clock, so the clock moves on before Backend.tap.
     */
    private static void tap(View view) {
        // Moving the looper clock 600 ms also runs any main-thread tasks due in that time, before
        // the click lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.tap(view);
    }

    private static String text(Activity a, int id) {
        // Fails with a ClassCastException if the view isn't a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // On a timeout the error is thrown again naming the toast last shown, with the original
        // kept as its cause.
        try {
            Backend.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast " + text + ", shown: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /** The rows of each of the app's recycler lists under a view. */
    private static List<List<?>> lists(View root) {
        // Depth-first: a RecyclerView with a BaseRecyclerAdapter adds its data and is not searched
        // further; any other ViewGroup, including a RecyclerView with another adapter, has its
        // children searched.
        List<List<?>> out = new ArrayList<>();
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() instanceof BaseRecyclerAdapter) {
            // getData can be null, which is why listed and shows skip null lists.
            out.add(((BaseRecyclerAdapter<?>) ((RecyclerView) root).getAdapter()).getData());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(lists(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Whether one of the lists on the screen has exactly n rows. */
    private static boolean listed(Activity a, int n) {
        // True if any one list matches the count, so another list on the screen with n rows also
        // satisfies it.
        for (List<?> l : lists(a.getWindow().getDecorView())) {
            if (l != null && l.size() == n) {
                return true;
            }
        }
        return false;
    }

    /** Whether a row of one of the lists on the screen matches. */
    private static boolean shows(Activity a, Predicate<Object> row) {
        return lists(a.getWindow().getDecorView()).stream().anyMatch(l -> l != null && l.stream().anyMatch(row));
    }

    /** A record's detail, opened as its row in the discharge guidance list opens it. */
    private static RehabilitationReportDetailActivity openRecord(String guidRecId, String name) {
        // tabFlag "2" and the guidRecId are the extras the discharge guidance row puts in its
        // intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RehabilitationReportDetailActivity.class)
                .putExtra("tabFlag", "2").putExtra("guidRecId", guidRecId);
        RehabilitationReportDetailActivity detail = Robolectric.buildActivity(RehabilitationReportDetailActivity.class, open)
                .setup().get();
        // The record has loaded once tv_name shows the patient's name.
        Backend.waitFor("the record", () -> text(detail, R.id.tv_name).equals(name));
        return detail;
    }

    /** The viewer of a record's materials, opened on one file as the record's materials list opens it. */
    private static ActivityController<PicAndVideoViewerActivity> viewMaterial(String guidRecId, String fileId) {
        // The bean marks the files as remote and names the record and the file to open first.
        PicOrVideoBean bean = new PicOrVideoBean();
        bean.setNetWork(true);
        bean.setConRecId(guidRecId);
        bean.setServiceTypeId("20");
        bean.setCurrentFileId(fileId);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PicAndVideoViewerActivity.class).putExtra("pic.video.bean", bean);
        // Returns the controller rather than the activity, so a test can recreate the screen.
        return Robolectric.buildActivity(PicAndVideoViewerActivity.class, open).setup();
    }

    private Activity openFromHome(int tile, String what) {
        // The tiles may be laid out after sign-in, so the tile view is awaited before the tap.
        Backend.waitFor("the home tiles", () -> main.findViewById(tile) != null);
        tap(main.findViewById(tile));
        return Backend.follow(what);
    }

    @Test
    public void job51_listRecordsThenWriteGuidanceThatEndsTheRecord() {
        // Opened from the home tile, as a user would reach it.
        TeleRehabilitationActivity tele = (TeleRehabilitationActivity) openFromHome(R.id.rl_yckf, "tele-rehabilitation");
        // the report tab (tabFlag 1: referrals) lists the doctor's referral records from the store
        Backend.waitFor("the referral list", () -> listed(tele, 1));

        // a guidance record as its list row opens it
        RehabilitationReportDetailActivity detail = openRecord("93101", "陈晓燕");
        // Before guidance the record waits to be guided and offers the end-service button.
        assertEquals("待指导", text(detail, R.id.tv_state));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_endservice).getVisibility());

        Intent write = new Intent(RuntimeEnvironment.getApplication(), RehabiliGuideActivity.class).putExtra("guidRecId", "93101");
        RehabiliGuideActivity guide = Robolectric.buildActivity(RehabiliGuideActivity.class, write).setup().get();
        // The first tap with an empty notice only triggers the validation toast.
        tap(guide.findViewById(R.id.btn_tl));
        waitForToast("请输入康复指导");
        ((EditText) guide.findViewById(R.id.et_notice)).setText("每日步行30分钟，逐步增加屈膝角度。");
        ((CheckBox) guide.findViewById(R.id.cb_notifysound)).setChecked(false);
        // The notify-sound box is cleared before this second tap, which sends the guidance.
        tap(guide.findViewById(R.id.btn_tl));
        // rec is read once and polled, so the wait sees the change only if the Store updates this
        // record's map in place.
        Map<String, Object> rec = store.find("recoRegists", "guidRecId", "93101");
        // guidStatus 3 is what the Store holds after guidance; a missing field reads as 0 and
        // keeps the wait going.
        Backend.waitFor("the guidance", () -> Records.num(rec, "guidStatus", 0) == 3);
        assertEquals("每日步行30分钟，逐步增加屈膝角度。", rec.get("expertSuggest"));
        // The guidance screen closes itself after saving.
        Backend.waitFor("the guidance screen closing", guide::isFinishing);

        // the patient's records now list both guided records
        Intent records = new Intent(RuntimeEnvironment.getApplication(), RecoverRecordActivity.class).putExtra("guidRecId", "92101");
        // Opened on record 92101; the list must then show 2 record groups, the earlier one and the
        // one just guided.
        RecoverRecordActivity list = Robolectric.buildActivity(RecoverRecordActivity.class, records).setup().get();
        ExpandableListView recordList = list.findViewById(R.id.list_record);
        Backend.waitFor("the records", () -> recordList.getExpandableListAdapter() != null
                && recordList.getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void job51_cancelARecordWithAReasonFromTheDetail() {
        // the login started the dictionary download, which brings the cancel reasons; it stops itself when done
        Backend.syncDictionaries();

        // Record 93101 again, still waiting to be guided in this test.
        RehabilitationReportDetailActivity detail = openRecord("93101", "陈晓燕");
        tap(detail.findViewById(R.id.btn_endservice));
        // The end-service tap opens the cancel dialog, which is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with no reason chosen only shows the validation toast.
        dialog.findViewById(R.id.btn_right).performClick();
        waitForToast("请选择原因");
        RecyclerView reasons = dialog.findViewById(R.id.list_reason);
        // The reason rows come from the dictionaries synced above, so the first row is awaited
        // before it is clicked.
        Backend.waitFor("the reason rows", () -> reasons.findViewHolderForAdapterPosition(0) != null);
        // The first reason is expected to be the patient-requested cancel that the Store records
        // below.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.btn_right).performClick();
        Map<String, Object> rec = store.find("recoRegists", "guidRecId", "93101");
        // guidStatus 4 is the cancelled state in the Store.
        Backend.waitFor("the cancelled record", () -> Records.num(rec, "guidStatus", 0) == 4);
        assertEquals("患者要求取消", rec.get("cancleReason"));
        // The detail reloads after the cancel and then shows the cancelled state.
        Backend.waitFor("the reloaded state", () -> text(detail, R.id.tv_state).equals("已取消"));
        // A cancelled record offers no end-service button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_endservice).getVisibility());
    }

    @Test
    public void job51_aRecordWithAPendingCancelApplicationCannotBeGuided() {
        // Record 93103 carries a pending cancel application in the Store.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), RehabiliGuideActivity.class).putExtra("guidRecId", "93103");
        RehabiliGuideActivity guide = Robolectric.buildActivity(RehabiliGuideActivity.class, write).setup().get();
        ((EditText) guide.findViewById(R.id.et_notice)).setText("注意休息。");
        ((CheckBox) guide.findViewById(R.id.cb_notifysound)).setChecked(false);
        tap(guide.findViewById(R.id.btn_tl));
        waitForToast("您有取消申请未处理，无法结束本次服务");
        // The refused guidance leaves guidStatus at 2.
        assertEquals(2, Records.num(store.find("recoRegists", "guidRecId", "93103"), "guidStatus", 0));
    }

    @Test
    public void job51_videoGuidanceCallsInTheRecordsMeetingRoom() {
        RehabilitationReportDetailActivity detail = openRecord("93104", "王建国");
        // The right button starts the video guidance.
        tap(detail.findViewById(R.id.btn_right));
        // The first screen started is MakeCallActivity, and it in turn starts the call screen
        // followed next.
        assertTrue(Backend.follow("make call") instanceof MakeCallActivity);
        Activity call = Backend.follow("the call screen");
        assertEquals("8800093104", call.getIntent().getStringExtra("extra.room.number"));
        // Hanging up through the call SDK ends the call state left by the test.
        NemoSDK.getInstance().endCall("LOCAL_HANGUP");
        Backend.waitFor("hung up", () -> !NemoSDK.getInstance().isInCall());
    }

    @Test
    public void job51_theRecordsMaterialsOpenAllOfItsRegistration() {
        // The materials sit on the detail's second tab, selected next.
        RehabilitationReportDetailActivity detail = openRecord("93101", "陈晓燕");
        ((TabLayout) detail.findViewById(R.id.tablayout)).getTabAt(1).select();
        // get throws if no ClinicDataFragment is attached.
        Fragment data = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ClinicDataFragment).findFirst().get();
        TextView all = data.getView().findViewById(R.id.btn_tl);
        // The button's label changes to the all-materials text once the materials have loaded.
        Backend.waitFor("the materials", () -> "所有资料".equals(all.getText().toString()));
        tap(all);
        Activity registration = Backend.follow("the registration's materials");
        Backend.waitFor("the case materials", () -> shows(registration,
                r -> r instanceof ConsulationDatasItem && "心电图".equals(((ConsulationDatasItem) r).title2)));
        // the material's row opens the viewer, which pages through the registration's materials
        RecyclerView rows = registration.findViewById(R.id.mrv_basecyclerview);
        // Row 1 is the case material the wait above found.
        tap(Backend.row(rows, 1));
        // The viewer was started for a result and is not run by Robolectric, so the test builds it
        // from the same intent.
        Intent toViewer = shadowOf(registration).getNextStartedActivityForResult().intent;
        ViewPager pages = Robolectric.buildActivity(PicAndVideoViewerActivity.class, toViewer).setup().get().findViewById(R.id.pic_video_vp);
        // The viewer's pager holds the registration's 1 picture.
        Backend.waitFor("the viewer's page", () -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        // The file button switches the list to DICOM studies, found by their study description.
        tap(registration.findViewById(R.id.btn_file));
        Backend.waitFor("the DICOM studies", () -> shows(registration, r -> r instanceof MedVideoListBean.MedvideoBean
                && "膝关节正侧位片".equals(((MedVideoListBean.MedvideoBean) r).getStudyDesc())));
        // The heart button switches to the ECG materials, found by material id 95102.
        tap(registration.findViewById(R.id.btn_heart));
        Backend.waitFor("the ECG", () -> shows(registration, r -> r instanceof EcgMaterials.EcgMaterialsBean
                && "95102".equals(((EcgMaterials.EcgMaterialsBean) r).getMaterialId())));
    }

    @Test
    public void job51_theMaterialsViewerShowsItsPictureAgainWhenTheScreenTurns() {
        // Opened on material 1001 of record 93101.
        ActivityController<PicAndVideoViewerActivity> viewer = viewMaterial("93101", "1001");
        Backend.waitFor("the picture", () -> viewer.get().findViewById(R.id.tv_num) != null);
        // recreate destroys the activity and builds it again from its saved state.
        viewer.recreate(); // a rotation: the system builds the screen and its pages again from their saved state
        Backend.waitFor("the picture after turning", () -> viewer.get().findViewById(R.id.tv_num) != null);
        // "1/1" means page 1 of the 1 material after the rebuild.
        assertEquals("1/1", text(viewer.get(), R.id.tv_num));
    }

    @Test
    public void job51_theOpenMaterialsViewerShowsAMaterialAddedToTheRecord() {
        // The viewer is built with no recreate, so the activity stays alive to receive the
        // broadcast.
        ViewPager pages = viewMaterial("93101", "1001").get().findViewById(R.id.pic_video_vp);
        Backend.waitFor("the picture", () -> pages.getAdapter().getCount() == 1);
        // the patient uploads another picture, and the app is told the record's materials changed
        Map<String, Object> added = new HashMap<>(store.find("materials", "materialId", "95101"));
        // A fresh materialId from the Store makes the copy a second material of the same record.
        added.put("materialId", store.nextId());
        store.table("materials").add(added);
        // The broadcast names record 93101, which the open viewer shows, so it reloads its
        // materials.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BroadcastActions.picRefreshAction).putExtra("update.id", "93101"));
        // The pager grows from 1 to 2 pages.
        Backend.waitFor("the added picture", () -> pages.getAdapter().getCount() == 2);
    }

    @Test
    public void job52_browseShareAndCreateGuidanceEntries() {
        // The library is opened from its home tile.
        ReGuidLibActivity lib = (ReGuidLibActivity) openFromHome(R.id.rl_kfzdk, "the guidance library");
        // my entries, newest first
        Backend.waitFor("my entries", () -> listed(lib, 2));

        // Entry 94002 with flag 1, which shows the share button.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReGuidLibDetailActivity.class)
                .putExtra("libraryId", "94002").putExtra("flag", 1);
        ReGuidLibDetailActivity detail = Robolectric.buildActivity(ReGuidLibDetailActivity.class, open).setup().get();
        Backend.waitFor("the share button", () -> text(detail, R.id.btn_left).equals("共享到科室库"));
        tap(detail.findViewById(R.id.btn_left));
        // deptShareFlag 1 means the entry is shared to the department library.
        Backend.waitFor("the shared entry", () -> Records.num(store.find("recoLibraries", "libraryId", "94002"), "deptShareFlag", 0) == 1);

        // Built with no libraryId, so it creates a new entry.
        NewReGuidActivity edit = Robolectric.buildActivity(NewReGuidActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_title)).setText("肩周炎爬墙练习");
        // A title alone is refused with the prompt for content.
        tap(edit.findViewById(R.id.btn_login));
        waitForToast("请输入内容");
        ((EditText) edit.findViewById(R.id.et_comment)).setText("面对墙壁，手指沿墙缓慢向上爬动，每日两组。");
        tap(edit.findViewById(R.id.btn_login));
        Backend.waitFor("the new entry", () -> store.find("recoLibraries", "recoTitle", "肩周炎爬墙练习") != null);
        Map<String, Object> entry = store.find("recoLibraries", "recoTitle", "肩周炎爬墙练习");
        // The new entry is stored under doctor 10001, the id the seeded records link to the
        // signed-in doctor.
        assertEquals("10001", Records.str(entry, "docId"));
        // A default of −1 makes a missing flag fail rather than read as 0, the unshared value.
        assertEquals(0, Records.num(entry, "deptShareFlag", -1));

        // editing an entry loads it, and saving keeps its sharing
        Intent change = new Intent(RuntimeEnvironment.getApplication(), NewReGuidActivity.class).putExtra("libraryId", "94002");
        // With a libraryId the same screen loads entry 94002 for editing.
        NewReGuidActivity editing = Robolectric.buildActivity(NewReGuidActivity.class, change).setup().get();
        Backend.waitFor("the loaded entry", () -> text(editing, R.id.et_title).equals("腰背肌功能锻炼"));
        ((EditText) editing.findViewById(R.id.et_comment)).setText("五点支撑法，每日早晚各一次，每次10组。");
        tap(editing.findViewById(R.id.btn_login));
        // edited is read once and polled, so the wait relies on the Store changing this map in
        // place.
        Map<String, Object> edited = store.find("recoLibraries", "libraryId", "94002");
        Backend.waitFor("the edited entry", () -> "五点支撑法，每日早晚各一次，每次10组。".equals(edited.get("recoComment")));
        // The default 0 makes a dropped flag fail, since the entry shared above must keep flag 1.
        assertEquals(1, Records.num(edited, "deptShareFlag", 0));
    }

    @Test
    public void job53_departmentStatisticsCountTheDepartmentsRecords() {
        // Reached from the department rehab tile.
        RecoverStatisticsActivity stats = (RecoverStatisticsActivity) openFromHome(R.id.rl_kskf, "the rehab statistics");
        // department 301: guidance records 93101, 93103 and 93104 to guide, 92002 to evaluate, 93102 evaluated
        Backend.waitFor("the counts", () -> text(stats, R.id.tv_guidUnGuidCount_statistics).equals("3"));
        // One record to evaluate and one evaluated, as the comment above lists.
        assertEquals("1", text(stats, R.id.tv_guidToEvaCount_statistics));
        assertEquals("1", text(stats, R.id.tv_guidEvaCount_statistics));
        // No cancelled guidance records and no registrations to guide in this department's seed.
        assertEquals("0", text(stats, R.id.tv_guidCancelCount_statistics));
        assertEquals("0", text(stats, R.id.tv_rigistUnGuidCount_statistics));

        // Tapping a count opens the records it counts.
        tap(stats.findViewById(R.id.tv_guidUnGuidCount_statistics));
        Activity count = Backend.follow("the counted records");
        // The list must hold the same 3 records the count showed.
        Backend.waitFor("the records to guide", () -> listed(count, 3));
    }

    @Test
    public void job52_anEntryKeepsAPickedPictureAndTheSecondsOfAPickedVideo() throws Exception {
        // A few bytes written to a .jpg file in the cache, enough to be picked as the picture.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "knee.jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, (byte) 0xff, (byte) 0xd9});
        // A video file whose length comes from the header written next.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "squat.mp4");
        // the MP4 header of a 12.5 s video: movie time scale 1000, duration 12500
        Files.write(video.toPath(), ByteBuffer.allocate(48).putInt(48).put("moov".getBytes()).putInt(40)
                .put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(12500).array());
        // A new entry, so the grid starts with only its add cell.
        NewReGuidActivity edit = Robolectric.buildActivity(NewReGuidActivity.class).setup().get();
        GridView grid = edit.findViewById(R.id.mgv_data_mrd);
        Backend.waitFor("the grid", () -> grid.getAdapter() != null);
        // Position 0 is the add cell, which starts the media picker for a result.
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Both files come back in one ClipData, as a multiple selection returns them.
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(photo));
        picked.addItem(new ClipData.Item(Uri.fromFile(video)));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, result);
        ((EditText) edit.findViewById(R.id.et_title)).setText("靠墙静蹲");
        ((EditText) edit.findViewById(R.id.et_comment)).setText("背靠墙缓慢下蹲至屈膝60度，保持30秒。");
        // Saving stores the entry with the picture and the video.
        tap(edit.findViewById(R.id.btn_login));
        Backend.waitFor("the new entry", () -> store.find("recoLibraries", "recoTitle", "靠墙静蹲") != null);

        // Reopening the saved entry by its libraryId loads its media from the Store.
        Intent change = new Intent(RuntimeEnvironment.getApplication(), NewReGuidActivity.class)
                .putExtra("libraryId", Records.str(store.find("recoLibraries", "recoTitle", "靠墙静蹲"), "libraryId"));
        GridView shown = Robolectric.buildActivity(NewReGuidActivity.class, change).setup().get().findViewById(R.id.mgv_data_mrd);
        // Three cells: the picture, the video and the add cell.
        Backend.waitFor("the picture, the video and the add cell", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 3);
        // The picture's cell hides the video overlay.
        assertEquals(View.GONE, shown.getAdapter().getView(0, null, shown).findViewById(R.id.rl_video_bg).getVisibility());
        View videoCell = shown.getAdapter().getView(1, null, shown);
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.rl_video_bg).getVisibility());
        // Duration 12500 over time scale 1000 is 12.5 s, shown as 00:12, with the half second
        // dropped.
        assertEquals("00:12", ((TextView) videoCell.findViewById(R.id.tv_time_nrgvideo)).getText().toString());
    }
}
