/*
 * Robolectric tests that drive the app against the stub server's Store, which Backend.start
 * returns before each test, and that check both the rows on screen and the records in the Store.
 * The paging test seeds 17 patients linked to doctor 10001, expects a first page of 15 rows, then
 * binds the list's end row so the next page arrives. The rehab test reads the done tab's rows and
 * their state text. The file test writes a picture, hands it to the materials screen as a picker
 * result, takes the new fileId from the Store, then downloads that file through the viewer and
 * compares the bytes.
 */
package com.rallefen.hmdoctor.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.fragment.ClinicDataMainFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicSickDataFragment;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.hmdoctor.consultation.bean.ConsulationDatasItem;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.bean.PatientChildBean;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.recover.bean.QueryDocRecoRegistsBean;
import com.rallefen.stubserver.Records;
import com.rallefen.stubserver.Store;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The server paths the app's lists and files rest on: a list's next page, and a file uploaded and downloaded again. */
@RunWith(RobolectricTestRunner.class)
public class ServerPathsTest {

    /**
     * Set again by setUp before every test.
     */
    private Application app;
    private Store store;

    @Before
    public void setUp() {
        // The Store comes from Backend.start, so every test reads and seeds the Store that this
        // run of the app talks to.
        store = Backend.start().store();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns an empty list while the list has no adapter, so waitFor predicates can poll before
     * the list is bound; any other adapter type fails the cast.
     */
    private static List<?> items(RecyclerView list) {
        return list.getAdapter() == null ? Collections.emptyList() : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataList();
    }

    // ---------------------------------------------------------------- paging

    @Test
    public void myPatientsShowTheNextPageAtTheListEndUntilNoMore() {
        // Built newest first: each pid goes in at index 0, so after the loop the order is 49017,
        // 49016, … 49001.
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 17; i++) {
            String pid = String.valueOf(49000 + i);
            // Each patient gets a pid from 49001 to 49017, a matching mid and a display name.
            store.table("patients").add(Records.of("pid", pid, "mid", String.valueOf(39000 + i), "memberName", "患者" + i));
            // The myPatients link under doctor 10001 is what puts the patient in the signed-in
            // doctor's list.
            store.table("myPatients").add(Records.of("htpId", String.valueOf(39100 + i), "doctorId", "10001", "pid", pid));
            expected.add(0, pid);
        }
        // 17 new plus the 3 seeded patients make the 20 rows expected after page 2.
        Collections.addAll(expected, "40003", "40002", "40001"); // the seeded ones, oldest last
        MainActivity main = Backend.signIn();
        Backend.tap(main.findViewById(R.id.tv_tab_patient));
        // Page 1 holds 15 of the 20 patients; the wait also covers the list view not existing yet.
        Backend.waitFor("page 1", () -> main.findViewById(R.id.mrv_basecyclerview) != null
                && items(main.findViewById(R.id.mrv_basecyclerview)).size() == 15);
        RecyclerView list = main.findViewById(R.id.mrv_basecyclerview);

        // Position 15 is the row just past the 15 data rows, and binding it is what requests page
        // 2.
        Backend.row(list, 15); // the loading row at the end asks for page 2
        // Page 2 brings the remaining 5, for 15 + 5 = 20.
        Backend.waitFor("page 2", () -> items(list).size() == 20);
        List<String> shown = new ArrayList<>();
        for (Object p : items(list)) {
            shown.add(((PatientChildBean.MemberlistBean) p).getPid());
        }
        // The whole order is compared, so the server's sort and the app's appending of page 2 are
        // both checked.
        assertEquals(expected, shown);
        // page 2 was short: the list's end says it has all
        assertEquals("已加载完！", ((TextView) Backend.row(list, 20).findViewById(R.id.tv_loading)).getText().toString());
    }

    /** The rehab guidance's "已完成" tab sends guidStatus -1: the guided records, to evaluate or evaluated. */
    @Test
    public void rehabDoneTabListsTheGuidedRecords() {
        // The rehab screen is reached from the home tile rl_yckf.
        MainActivity main = Backend.signIn();
        Backend.tap(main.findViewById(R.id.rl_yckf));
        Activity rehab = Backend.follow("the rehab screen");
        ((android.widget.RadioButton) rehab.findViewById(R.id.rbtn_kfzd)).setChecked(true);
        Backend.waitFor("the guidance tabs", () -> rehab.findViewById(R.id.viewpager) != null);
        androidx.viewpager.widget.ViewPager pager = rehab.findViewById(R.id.viewpager);
        // Index 2 is the done tab.
        pager.setCurrentItem(2);
        Fragment done = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        // Polls until the fragment has a view and its list holds the 2 guided records.
        Backend.waitFor("the done records", () -> done.getView() != null
                && items(done.getView().findViewById(R.id.mrv_basecyclerview)).size() == 2);
        List<?> shown = items(done.getView().findViewById(R.id.mrv_basecyclerview));
        // The evaluated record comes first and the one awaiting evaluation second; the assertions
        // depend on that order.
        assertEquals("已评价", ((QueryDocRecoRegistsBean.RecoGuidsBean) shown.get(0)).getGuidStatusName()); // the rows' state text
        assertEquals("待评价", ((QueryDocRecoRegistsBean.RecoGuidsBean) shown.get(1)).getGuidStatusName());
    }

    // ---------------------------------------------------------------- files

    @Test
    public void anUploadedCasePictureDownloadsAgainByteForByte() throws IOException {
        Backend.signIn();
        // The detail screen opens on registration 61101 with tab.index 1 selecting the materials
        // tab.
        ClinicDetailActivity detail = Robolectric.buildActivity(ClinicDetailActivity.class, new Intent(app, ClinicDetailActivity.class)
                .putExtra("regRecId", "61101").putExtra("tab.index", 1)).setup().get();
        // A one-element array, so the lambda below can assign the fragment it finds.
        ClinicSickDataFragment[] materials = new ClinicSickDataFragment[1];
        // The materials fragment is a child of ClinicDataMainFragment, so each top fragment's
        // child manager is searched, and only a fragment whose view exists counts.
        Backend.waitFor("the materials tab", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (f instanceof ClinicDataMainFragment) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        if (c instanceof ClinicSickDataFragment && c.getView() != null) {
                            materials[0] = (ClinicSickDataFragment) c;
                        }
                    }
                }
            }
            return materials[0] != null;
        });

        // 70000 bytes, so the upload and download must span several reads.
        byte[] bytes = new byte[70000]; // more than one read buffer
        // A fixed seed makes the same bytes on every run.
        new Random(7).nextBytes(bytes);
        bytes[0] = (byte) 0xff;
        bytes[1] = (byte) 0xd8;
        File photo = new File(app.getCacheDir(), "scan.jpg");
        Files.write(photo.toPath(), bytes);
        // The add cell must be showing before the tap that starts the picker.
        assertEquals(View.VISIBLE, materials[0].getView().findViewById(R.id.ll_addpic_clinic).getVisibility());
        Backend.tap(materials[0].getView().findViewById(R.id.ll_addpic_clinic));
        // The picker the tap started is not run; its result is fed straight back to the detail
        // screen as if the photo had been chosen.
        Intent picker = shadowOf(app).getNextStartedActivity();
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(photo.getPath(), 0, "image/jpeg"))));
        // Waits for the hint dialog that the upload answers with, once it has its OK button.
        Backend.waitFor("the upload", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint) != null);
        assertEquals("上传成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_message_dialog_hint)).getText().toString());
        List<Map<String, Object>> stored = store.findAll("materials", "recId", "61101");
        // The last materials record of registration 61101 is taken as the new upload.
        String fileId = Records.str(stored.get(stored.size() - 1), "fileId");
        // Closing the hint lets the list reload with the new file.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint).performClick();

        // the list shows it; it opens in the viewer, whose menu downloads it
        RecyclerView list = materials[0].getView().findViewById(R.id.mrv_basecyclerview);
        int[] at = {-1};
        Backend.waitFor("the new file in the list", () -> {
            for (int i = 0; i < items(list).size(); i++) {
                // Keeps the index of the last row whose fileId matches, or −1 while none does.
                at[0] = fileId.equals(((ConsulationDatasItem) items(list).get(i)).fileId) ? i : at[0];
            }
            return at[0] >= 0;
        });
        Backend.tap(Backend.row(list, at[0]));
        PicAndVideoViewerActivity viewer = (PicAndVideoViewerActivity) Backend.follow("the viewer");
        Backend.waitFor("the picture", () -> viewer.findViewById(R.id.iv_more) != null);
        // The download is expected under the app's image path as fileId.jpg.
        File saved = new File(StorageUtils.getImagePhotosPath(viewer), fileId + ".jpg");
        // The file must not exist yet, so the byte comparison below proves the download wrote it.
        assertFalse(saved.exists());
        Backend.tap(viewer.findViewById(R.id.iv_more));
        // The more menu's download item, then the confirmation dialog's button.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the download", () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The downloaded file must equal the uploaded bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }
}
