/*
 * Robolectric tests for the inpatient screens, run against a StubServer that setUp starts again
 * before each test. Each test signs in and reaches a screen by one of two routes: through the home
 * tile and the care menu (openCare then menu), or by building the activity directly from an Intent
 * (openWith). It then taps views, waits with Backend.waitFor for asynchronous loads, and checks
 * two things: what the screen shows (texts, toasts, list counts) and the rows the app wrote into
 * the server's store. withText, find, count and shownList are the shared lookups that every check
 * goes through.
 */
package com.rallefen.hmdoctor.hospitalnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.hospital.activity.HospitalActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalCareActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.ManageGroupActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.NewPatientActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.HospitalRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.NewRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.NewNoticeActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.SendNoticeActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;

import com.rallefen.stubserver.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36 to 40: inpatient care (groups, new admissions), a stay's detail, notices, discharge reminders, the older list. */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobsTest {

    /**
     * Replaced in setUp before every test, so the table and row helpers always read the store of
     * the current test's server.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before each test, so no test sees rows that another test wrote into an earlier
        // server.
        server = Backend.start();
    }

    /**
     * Returns the whole table, which tests use when they need the last row written (index size -
     * 1) or the first one.
     */
    private List<Map<String, Object>> table(String name) {
        return server.store().table(name);
    }

    /**
     * Looks up one row by a column value; tests treat a null result as "not stored yet" inside
     * waitFor loops.
     */
    private Map<String, Object> row(String table, String key, String value) {
        return server.store().find(table, key, value);
    }

    /** The first view under root showing exactly this text, or null. */
    private static View withText(View root, String text) {
        // The match is on the whole text, not a substring. toString() turns styled text into plain
        // text before it is compared.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Depth-first and in child order. The root is tested before its children, so an outer
        // TextView wins over any nested match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached only when neither the root nor any descendant matches.
        return null;
    }

    private static View find(Activity a, String text) {
        // Searches from the decor view, so both the title bar and the content area are covered.
        return withText(a.getWindow().getDecorView(), text);
    }

    private static String toast() {
        // Only the latest toast is returned. Asserting it right after a tap assumes that tap
        // produced the newest toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The rows a list holds (a list's load-more footer left out). */
    private static int count(RecyclerView list) {
        // With no adapter yet, the method returns -1. Conditions such as count(...) == 2 then stay
        // false instead of throwing, and waitFor keeps polling.
        RecyclerView.Adapter<?> a = list.getAdapter();
        // BaseRecyclerAdapter is counted by its data list; any other adapter falls back to
        // getItemCount.
        return a == null ? -1 : a instanceof BaseRecyclerAdapter ? ((BaseRecyclerAdapter<?>) a).getDatas().size() : a.getItemCount();
    }

    /** The list of the page a pager shows. */
    private static RecyclerView shownList(FragmentActivity a) {
        // Runs pending main-looper work, such as fragment transactions, before the fragments are
        // listed.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment counts only if its view exists, its user-visible hint is true and it
            // contains the shared list id.
            if (f.getView() != null && f.getUserVisibleHint() && f.getView().findViewById(R.id.mrv_basecyclerview) != null) {
                return f.getView().findViewById(R.id.mrv_basecyclerview);
            }
        }
        // Fails the calling test when no visible page holds a list.
        throw new AssertionError("no list shown");
    }

    /** The home tile 住院服务 (role 7) opens inpatient care. */
    private HospitalCareActivity openCare() {
        // signIn returns the home screen that the tile list is read from.
        MainActivity main = Backend.signIn();
        RecyclerView tiles = main.findViewById(R.id.list_service);
        // Waits for the tiles to load before the scan below, which only sees rows already in the
        // adapter.
        Backend.waitFor("the home tiles", () -> count(tiles) > 2);
        View tile = null;
        // The tile == null check ends the loop at the first row whose subtree holds the text.
        for (int i = 0; i < count(tiles) && tile == null; i++) {
            // Keeps the whole row view rather than the matching TextView, so the tap lands on the
            // row's own click handling.
            tile = withText(Backend.row(tiles, i), "住院服务") != null ? Backend.row(tiles, i) : null;
        }
        assertNotNull("the 住院服务 tile", tile);
        Backend.tap(tile);
        // The cast throws ClassCastException if any other screen opens.
        return (HospitalCareActivity) Backend.follow("the inpatient care screen");
    }

    /** Taps a tile of the inpatient care menu (0 新患者, 1 分组管理, 2 院后提醒, 3 须知管理). */
    private static Activity menu(HospitalCareActivity care, int position, String what) {
        // Waits for exactly four tiles, so the positions listed in the method comment line up with
        // loaded rows before the tap.
        RecyclerView menu = care.findViewById(R.id.recyclerview);
        Backend.waitFor("the menu", () -> count(menu) == 4);
        Backend.tap(Backend.row(menu, position));
        // Returns whatever screen the tap opened; callers cast it to the type they expect.
        return Backend.follow(what);
    }

    private Activity openWith(Class<? extends Activity> screen, Intent intent) {
        // Sets the target class on the caller's intent, so extras already put on it travel with
        // it, and an empty Intent works too.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // setup() drives the activity through create, start and resume, skipping the menus that
        // normally lead there.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The reminder kinds (dictionary T_HA_DIC_REMIND_TYPE) that DownloadDicService stores after login. */
    private static void waitForRemindTypes() {
        // The dictionary sync must come first; the DAO below reads what it stores.
        Backend.syncDictionaries();
        BasicDataDao dao = new BasicDataDao(RuntimeEnvironment.getApplication());
        // Polls until three kinds are stored, the same number job 39 asserts in the event choice
        // dialog.
        Backend.waitFor("the reminder kinds", () -> dao.getRemindTypeList().size() == 3);
    }

    // ---------------------------------------------------------------- job 36

    @Test
    public void job36_careListsTheGroupsAndManageGroupsAddsOne() {
        // openCare goes from sign-in through the home tile to the care screen.
        HospitalCareActivity care = openCare();
        ExpandableListView groups = care.findViewById(R.id.expendablelistview);
        // Three groups must load. Group 0's header shows 未分组, and group 1 is expected to hold one
        // patient.
        Backend.waitFor("the groups", () -> groups.getExpandableListAdapter() != null
                && groups.getExpandableListAdapter().getGroupCount() == 3);
        assertNotNull(withText(groups.getExpandableListAdapter().getGroupView(0, false, null, groups), "未分组"));
        assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(1));

        ManageGroupActivity manage = (ManageGroupActivity) menu(care, 1, "group management");
        // The title bar's right button opens the add-group dialog, which ShadowDialog reports as
        // the latest dialog.
        Backend.tap(manage.findViewById(R.id.btn_titlebar_right));
        Dialog add = ShadowDialog.getLatestDialog();
        // Confirming with an empty name is rejected with a toast, and the test then goes on with
        // the same dialog.
        add.findViewById(R.id.tv_dialog_yes).performClick();
        assertEquals("分组名称不能为空", toast());
        ((EditText) add.findViewById(R.id.et_patientbjname)).setText("术后随访");
        add.findViewById(R.id.tv_dialog_yes).performClick();
        // The save is asynchronous, so the test waits for the stored row before reading it.
        Backend.waitFor("the new group stored", () -> row("inhosGroups", "groupName", "术后随访") != null);
        // The same docId, 10001, is checked on saved notices in job 38.
        assertEquals("10001", row("inhosGroups", "groupName", "术后随访").get("docId"));
    }

    @Test
    public void job36_agreeingANewAdmissionPutsThePatientInTheDefaultGroup() {
        HospitalCareActivity care = openCare();
        NewPatientActivity newPatients = (NewPatientActivity) menu(care, 0, "the new patients screen");
        RecyclerView list = newPatients.findViewById(R.id.mrv_basecyclerview);
        // Row 0 must be a waiting admission, because its agree button is used below.
        Backend.waitFor("the admissions", () -> count(list) == 3);
        View waiting = Backend.row(list, 0);
        assertNotNull(withText(waiting, "陈晓燕"));
        View agree = waiting.findViewById(R.id.patient_ok);
        assertNotNull(agree);
        agree.performClick();
        // Agreeing only takes effect after this confirm button in the hint dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        // Long.valueOf(1) is used because the store holds numbers as Long, and Long.equals returns
        // false for an Integer 1.
        Backend.waitFor("the admission agreed", () -> Long.valueOf(1).equals(row("inhosRecs", "inhosRecId", "96003").get("applyStatus")));
        Map<String, Object> per = row("inhosPatients", "pid", "40003");
        assertNotNull(per);
        // 95001 is the group the agreed patient is filed under in the store.
        assertEquals("95001", per.get("groupId"));
    }

    // ---------------------------------------------------------------- job 37

    @Test
    public void job37_detailShowsTheStaySavesTheDiagnosisAndOpensTheMaterials() {
        Backend.signIn();
        Intent it = new Intent();
        // mid and pid are the extras the detail screen loads the stay from.
        it.putExtra("mid", "30001");
        it.putExtra("pid", "40001");
        HospitalDetailActivity detail = (HospitalDetailActivity) openWith(HospitalDetailActivity.class, it);
        // Waits for one known text; the other two texts are then asserted at once, with no wait of
        // their own.
        Backend.waitFor("the stay", () -> find(detail, "李秀英") != null);
        assertNotNull(find(detail, "冠心病 不稳定型心绞痛"));
        assertNotNull(find(detail, "2024-06-10 09:00:00"));

        Backend.tap(detail.findViewById(R.id.tv_add_cdiag));
        Activity diag = Backend.follow("the diagnosis screen");
        EditText edit = diag.findViewById(R.id.et_dialog);
        // Two spaces count as no input, so the check must ignore whitespace-only text.
        edit.setText("  ");
        Backend.tap(diag.findViewById(R.id.btn_titlebar_right));
        assertEquals("请输入当前诊断", toast());
        edit.setText("冠心病 PCI术后");
        Backend.tap(diag.findViewById(R.id.btn_titlebar_right));
        // The new diagnosis ends up in the desconText column of stay 96001.
        Backend.waitFor("the diagnosis stored", () -> "冠心病 PCI术后".equals(row("inhosRecs", "inhosRecId", "96001").get("desconText")));

        Backend.tap(detail.findViewById(R.id.bt_dialog_detail));
        Activity records = Backend.follow("the case materials");
        // A plain ListView; its adapter is cast to HeaderViewListAdapter below, which only holds
        // once header or footer views are added.
        android.widget.ListView files = records.findViewById(R.id.lv_medata);
        // a kind header (检查检验报告) and its file (心电图)
        Backend.waitFor("the materials", () -> files.getAdapter() != null
                && ((android.widget.HeaderViewListAdapter) files.getAdapter()).getWrappedAdapter().getCount() == 2);
    }

    // ---------------------------------------------------------------- job 38

    @Test
    public void job38_noticesListTemplatesAndNewOneIsSaved() {
        // Menu position 3 is the notices tile.
        HospitalCareActivity care = openCare();
        SendNoticeActivity notices = (SendNoticeActivity) menu(care, 3, "the notices screen");
        RecyclerView mine = notices.findViewById(R.id.list_notice);
        // count(mine) == 2 covers the doctor's own templates.
        Backend.waitFor("the templates", () -> count(mine) == 2);
        assertNotNull(withText(Backend.row(mine, 0), "低盐饮食须知"));
        ViewGroup dept = notices.findViewById(R.id.layout_depart_notice);
        // Department notices are child views of a layout, not list rows, so getChildCount gives
        // their number.
        assertEquals(2, dept.getChildCount());
        assertNotNull(withText(dept, "探视须知"));

        Backend.tap(notices.findViewById(R.id.btn_titlebar_right));
        NewNoticeActivity edit = (NewNoticeActivity) Backend.follow("the new notice screen");
        // btn_left saves. An empty title is rejected with a toast before any request.
        Backend.tap(edit.findViewById(R.id.btn_left));
        assertEquals("请输入标题", toast());
        ((EditText) edit.findViewById(R.id.et_title_notice)).setText("出院带药须知");
        ((EditText) edit.findViewById(R.id.et_notice)).setText("出院后按处方服药，勿自行停药。");
        Backend.tap(edit.findViewById(R.id.btn_left));
        // The success toast comes after the asynchronous save, so it is polled instead of asserted
        // directly.
        Backend.waitFor("the template saved", () -> "模板保存成功,已经存入我的须知中".equals(toast()));
        assertEquals("10001", row("notices", "mainTitle", "出院带药须知").get("docId"));
    }

    // ---------------------------------------------------------------- job 39

    @Test
    public void job39_remindersListTemplatesAndNewOneIsSaved() {
        HospitalCareActivity care = openCare();
        // Must finish before the reminder screen opens, so the event dialog later has its three
        // kinds.
        waitForRemindTypes();
        HospitalRemindActivity reminds = (HospitalRemindActivity) menu(care, 2, "the reminders screen");
        RecyclerView mine = reminds.findViewById(R.id.list_remind);
        // One own template in the list and one department template in the layout.
        Backend.waitFor("the templates", () -> count(mine) == 1);
        assertNotNull(withText(Backend.row(mine, 0), "冠心病出院提醒"));
        ViewGroup dept = reminds.findViewById(R.id.layout_remind);
        assertEquals(1, dept.getChildCount());
        assertNotNull(withText(dept, "高血压出院提醒"));

        Backend.tap(reminds.findViewById(R.id.tv_add));
        NewRemindActivity edit = (NewRemindActivity) Backend.follow("the new reminder screen");
        // With no name entered, saving stops at this toast.
        Backend.tap(edit.findViewById(R.id.btn_left));
        assertEquals("院后提醒名称未输入，请补充！", toast());
        ((EditText) edit.findViewById(R.id.et_title_remind)).setText("心衰出院提醒");
        Backend.tap(edit.findViewById(R.id.rl_time));
        Dialog time = ShadowDialog.getLatestDialog();
        android.widget.ListView lengths = time.findViewById(R.id.list_date);
        // getView with a null convertView builds a fresh row, so the click only counts if the
        // click handler is bound inside getView.
        lengths.getAdapter().getView(1, null, lengths).findViewById(R.id.tv_date_item).performClick();
        // The week option together with length row 1 gives the stored pair checked below:
        // remindTime 2 and timeUnit 2.
        time.findViewById(R.id.rbtn_week).performClick();
        time.findViewById(R.id.btn_ok).performClick();
        Backend.tap(edit.findViewById(R.id.rl_event));
        Dialog event = ShadowDialog.getLatestDialog();
        android.widget.ListView kinds = event.findViewById(R.id.mlistview_choicedialog);
        assertEquals(3, kinds.getAdapter().getCount());
        // Kind row 1 is stored as remindTypeId "2", a String, while remindTime and timeUnit are
        // stored as Long.
        kinds.getAdapter().getView(1, null, kinds).findViewById(R.id.text_choice_dialog_item).performClick();
        Backend.tap(edit.findViewById(R.id.btn_left));
        // The save confirmation appears as a dialog, not a toast.
        Backend.waitFor("the saved dialog", () -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已经保存到我的院后提醒") != null);
        Backend.waitFor("the reminder stored", () -> row("reminds", "remindTitle", "心衰出院提醒") != null);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> events = (List<Map<String, Object>>) row("reminds", "remindTitle", "心衰出院提醒").get("events");
        // One event was set in the dialogs, so one event is stored.
        assertEquals(1, events.size());
        assertEquals(2L, events.get(0).get("remindTime"));
        assertEquals(2L, events.get(0).get("timeUnit"));
        assertEquals("2", events.get(0).get("remindTypeId"));
    }

    // ---------------------------------------------------------------- job 40

    @Test
    @SuppressWarnings("unchecked")
    public void job40_olderListShowsTheDoctorsPatientsAndAStay() {
        Backend.signIn();
        // An empty Intent is enough to open this screen.
        HospitalActivity hospital = (HospitalActivity) openWith(HospitalActivity.class, new Intent());
        // The list sits in a pager fragment, so shownList picks the visible page.
        RecyclerView list = shownList(hospital);
        // Rows are checked in order: the in-hospital patient first, then the discharged one.
        Backend.waitFor("the patients", () -> count(list) == 2);
        assertNotNull(withText(Backend.row(list, 0), "李秀英"));
        assertNotNull(withText(Backend.row(list, 1), "王建国"));

        Backend.tap(Backend.row(list, 0));
        Activity detail = Backend.follow("the patient's stays");
        TextView status = detail.findViewById(R.id.tv_statue);
        // The stay's status text fills in after loading, so it is waited on before the other
        // fields are read.
        Backend.waitFor("the stay", () -> "在院中".equals(status.getText().toString()));
        assertEquals("李秀英", ((TextView) detail.findViewById(R.id.tv_pat_name_conde)).getText().toString());
        assertEquals("张明远", ((TextView) detail.findViewById(R.id.tv_docname_conde)).getText().toString());
        // The picture count reads 1, and the badge must also be visible, not just filled in.
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_pic_num)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_pic_num).getVisibility());

        // a discharged patient is offered services to buy
        Backend.tap(Backend.row(list, 1));
        Activity out = Backend.follow("the discharged patient's stays");
        // The label is polled because it becomes 推送服务 only after the stay loads.
        TextView push = out.findViewById(R.id.btn_titlebar_right);
        Backend.waitFor("the push button", () -> "推送服务".equals(push.getText().toString()));
        Backend.tap(push);
        Activity choose = Backend.follow("the services");
        android.widget.ListView services = choose.findViewById(R.id.list_service);
        // Three fee items must load before row 1 can be picked.
        Backend.waitFor("the hospital's fee items", () -> services.getAdapter() != null && services.getAdapter().getCount() == 3);
        // Clicks a freshly built row view, which relies on the click handler being bound inside
        // getView.
        services.getAdapter().getView(1, null, services).performClick();
        Backend.tap(choose.findViewById(R.id.btn_submit));
        Backend.waitFor("pushed", () -> "您已推送成功".equals(toast()));
        // The last row of serviceSends is the one this push wrote.
        Map<String, Object> sent = table("serviceSends").get(table("serviceSends").size() - 1);
        assertEquals("hmmem_30002", sent.get("imAccount"));
        assertEquals("视频问诊", ((List<Map<String, Object>>) sent.get("recs")).get(0).get("feeName"));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    /** Long-press menu on a patient: a pinned one (sortNo set) offers 取消置顶 and unpins, else 组内置顶 pins. */
    @Test
    public void pinningAPatientFollowsTheSortNoBranch() {
        HospitalCareActivity care = openCare();
        ExpandableListView groups = care.findViewById(R.id.expendablelistview);
        Backend.waitFor("the groups", () -> groups.getExpandableListAdapter() != null
                && groups.getExpandableListAdapter().getGroupCount() == 3);
        // Expanding group 1 gives its child a flat position for the long press below.
        groups.expandGroup(1);
        longPressFirstChildOfGroup1(groups);
        TextView stick = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_three);
        assertEquals("组内置顶", stick.getText().toString());
        stick.performClick();
        // Pinning sets sortNo to a non-empty string, and unpinning sets it back to "".
        Backend.waitFor("the patient pinned", () -> !"".equals(row("inhosPatients", "perRecId", "97001").get("sortNo")));
        // A fresh child view is built each time, so the check sees the reloaded data rather than a
        // stale view.
        Backend.waitFor("the list reloaded", () -> groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups)
                .findViewById(R.id.child_top).getVisibility() == View.VISIBLE);

        // The second long press reads the new pinned state, so the menu now offers to unpin.
        longPressFirstChildOfGroup1(groups);
        stick = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_three);
        assertEquals("取消置顶", stick.getText().toString());
        stick.performClick();
        Backend.waitFor("the patient unpinned", () -> "".equals(row("inhosPatients", "perRecId", "97001").get("sortNo")));
    }

    private static void longPressFirstChildOfGroup1(ExpandableListView groups) {
        // Converts group 1, child 0 into a list position. If group 0 is collapsed, for example,
        // group 0 sits at 0, group 1 at 1 and its first child at 2.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        View child = groups.getExpandableListAdapter().getChildView(1, 0, true, null, groups);
        // Calls the listener directly rather than simulating a touch; the row id passed is 0.
        groups.getOnItemLongClickListener().onItemLongClick(groups, child, flat, 0);
    }

    /** A department notice (type 1) offers 收藏 and is collected; sent from a stay (comFlag 2) it goes to that stay. */
    @Test
    public void departmentNoticeIsCollectedAndSentToTheStay() {
        Backend.signIn();
        Intent it = new Intent();
        // comFlag 2 with inhosRecId makes a send go to that stay.
        it.putExtra("comFlag", 2);
        it.putExtra("inhosRecId", "96001");
        it.putExtra("mid", "30001");
        SendNoticeActivity notices = (SendNoticeActivity) openWith(SendNoticeActivity.class, it);
        ViewGroup dept = notices.findViewById(R.id.layout_depart_notice);
        Backend.waitFor("the department notices", () -> dept.getChildCount() == 2);
        // Index 1 is the second department notice, the one whose id 99003 is checked below.
        Backend.tap(dept.getChildAt(1));
        Activity detail = Backend.follow("the notice");
        TextView left = detail.findViewById(R.id.btn_left);
        // The left button reads 收藏 only for a department notice, once it has loaded.
        Backend.waitFor("the notice loaded", () -> "收藏".equals(left.getText().toString()));
        Backend.tap(left);
        Backend.waitFor("collected", () -> "收藏成功".equals(toast()));
        // Assumes the table was empty before, so row 0 is this collect.
        assertEquals("99003", table("noticeCollects").get(0).get("noteModeId"));

        Backend.tap(detail.findViewById(R.id.btn_right));
        Backend.waitFor("sent", () -> "发送成功".equals(toast()));
        // The last row of noticeSends is the send made just now.
        Map<String, Object> sent = table("noticeSends").get(table("noticeSends").size() - 1);
        assertEquals("96001", sent.get("inhosRecId"));
        assertEquals("冠脉造影术前须知", sent.get("mainTitle"));
    }

    /** A batch of every template hands their ids, joined by commas, to the choice of patients. */
    @Test
    public void batchOfNoticesHandsOnTheirIds() {
        Backend.signIn();
        // comFlag 1 opens the notices screen without a stay.
        SendNoticeActivity notices = (SendNoticeActivity) openWith(SendNoticeActivity.class, new Intent().putExtra("comFlag", 1));
        Backend.waitFor("the templates", () -> count(notices.findViewById(R.id.list_notice)) == 2);
        Backend.tap(notices.findViewById(R.id.tv_send_batch));
        Activity batch = Backend.follow("the batch screen");
        Backend.tap(batch.findViewById(R.id.ck_all_batch));
        Backend.tap(batch.findViewById(R.id.btn_titlebar_right));
        // Takes the started intent without following it, so its extras can be read directly.
        Intent choose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The exact string is compared, so id order, commas and the absence of spaces all matter.
        assertEquals("99002,99001", choose.getStringExtra("noticeList"));
    }

    /** Discharge needs a time; today's date discharges the stay, and the detail then offers 推送服务. */
    @Test
    public void dischargeNeedsATimeThenEndsTheStay() {
        Backend.signIn();
        Intent it = new Intent();
        it.putExtra("mid", "30001");
        it.putExtra("pid", "40001");
        HospitalDetailActivity detail = (HospitalDetailActivity) openWith(HospitalDetailActivity.class, it);
        TextView right = detail.findViewById(R.id.btn_titlebar_right);
        Backend.waitFor("the stay", () -> find(detail, "李秀英") != null);
        // While the patient is in hospital, the right button reads 出院.
        assertEquals("出院", right.getText().toString());
        Backend.tap(right);
        Activity discharge = Backend.follow("discharge settings");
        // Submitting before a time is picked is rejected.
        Backend.tap(discharge.findViewById(R.id.btn_tl));
        assertEquals("请选择出院时间", toast());
        Backend.tap(discharge.findViewById(R.id.layout_time_private));
        // Accepting the picker without changing it picks today.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_acept).performClick();
        // The test and the app share the JVM's default time zone, so both format the same day.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, ((TextView) discharge.findViewById(R.id.tv_time_ds)).getText().toString());
        Backend.tap(discharge.findViewById(R.id.btn_tl));
        // The screen finishing is the sign that the discharge succeeded.
        Backend.waitFor("discharged", () -> discharge.isFinishing());
        Map<String, Object> stay = row("inhosRecs", "inhosRecId", "96001");
        // inhosStatus 2L marks the stay as discharged; only the date part of outTime is checked.
        assertEquals(2L, stay.get("inhosStatus"));
        assertTrue(String.valueOf(stay.get("outTime")).startsWith(today));

        // Reopening with the same intent reloads the now-discharged stay.
        HospitalDetailActivity again = (HospitalDetailActivity) openWith(HospitalDetailActivity.class, it);
        TextView right2 = again.findViewById(R.id.btn_titlebar_right);
        Backend.waitFor("the discharged stay", () -> "推送服务".equals(right2.getText().toString()));
    }

    /** A reminder template's event deleted on the discharge screen is not sent with the discharge. */
    @Test
    @SuppressWarnings("unchecked")
    public void dischargeSendsOnlyTheRemindEventsLeft() {
        Backend.signIn();
        Intent it = new Intent();
        it.putExtra("mid", "30001");
        it.putExtra("inhosRecId", "96001");
        // inhosTime is passed along with the stay id to the discharge screen.
        it.putExtra("inhosTime", "2024-06-10 09:00:00");
        Activity discharge = openWith(com.rallefen.hmdoctor.hospitalnew.activity.DischargeSettingActivity.class, it);
        Backend.tap(discharge.findViewById(R.id.ll_addremind_dischargesetting));
        // peek leaves the intent queued so Backend.follow can still open it. The peeked intent is
        // kept to deliver the result back later.
        Intent toReminds = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity reminds = Backend.follow("the reminders");
        RecyclerView mine = reminds.findViewById(R.id.list_remind);
        Backend.waitFor("the templates", () -> count(mine) == 1);
        Backend.tap(Backend.row(mine, 0));
        Intent toDetail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity detail = Backend.follow("the template");
        Backend.waitFor("the template loaded", () -> find(detail, "出院一个月后门诊复诊") != null);
        Backend.tap(detail.findViewById(R.id.btn_right));
        // Results are handed back by hand, innermost first: the template's result goes to the
        // reminders screen, and that screen's result goes to discharge.
        shadowOf(reminds).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        shadowOf(discharge).receiveResult(toReminds, Activity.RESULT_OK, shadowOf(reminds).getResultIntent());

        RecyclerView events = discharge.findViewById(R.id.list_remind_detail);
        // The template brings two events, and the second one (row 1) is deleted.
        Backend.waitFor("the template's events", () -> count(events) == 2);
        Backend.tap(Backend.row(events, 1).findViewById(R.id.img_delete));
        Backend.tap(discharge.findViewById(R.id.layout_time_private));
        // A time is required before discharge, as the previous test shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_acept).performClick();
        Backend.tap(discharge.findViewById(R.id.btn_tl));
        Backend.waitFor("discharged", () -> discharge.isFinishing());
        // The send row for the stay links to its events through sendremindRecId.
        Map<String, Object> send = row("remindSends", "inhosRecId", "96001");
        List<Map<String, Object>> sent = new java.util.ArrayList<>();
        for (Map<String, Object> e : table("remindSendEvents")) {
            if (send.get("sendremindRecId").equals(e.get("sendremindRecId"))) {
                sent.add(e);
            }
        }
        // Only the event that was not deleted is stored.
        assertEquals(1, sent.size());
        assertEquals("按时服用抗血小板药物", sent.get(0).get("remindComment"));
    }

    /** A patient with no stay under this doctor (a case file opened from the chat): 图文消息 and the diagnosis do nothing. */
    @Test
    public void detailWithoutAStayLeavesChatAndDiagnosisQuiet() {
        Backend.signIn();
        Intent it = new Intent();
        it.putExtra("mid", "30003");
        it.putExtra("pid", "40003");
        // comMsg is passed as the String "0", not a number.
        it.putExtra("comMsg", "0");
        HospitalDetailActivity detail = (HospitalDetailActivity) openWith(HospitalDetailActivity.class, it);
        // The no-data view showing confirms the screen found no stay for this doctor.
        Backend.waitFor("no stay", () -> detail.findViewById(R.id.include_nodata).getVisibility() == View.VISIBLE);
        Backend.tap(detail.findViewById(R.id.tv_add_cdiag));
        Backend.tap(detail.findViewById(R.id.bt_detail_patient));
        Backend.tap(detail.findViewById(R.id.but_contact_phoentm));
        // A null next intent means none of the three taps started a screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
