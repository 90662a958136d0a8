/*
 * Robolectric tests drive the doctor app's clinic screens and check both what the screens show and
 * the rows the backend store holds afterwards. Before every test, setUp starts the backend and
 * keeps its store. Each test then signs in, either directly or through openClinic or roomsOnDuty,
 * and opens screens by building them with Robolectric or by taking the intents the app starts.
 * Asynchronous work is awaited with Backend.waitFor. Tests also put values straight into store
 * rows to act as server-side changes, such as an expert calling a patient or an order being paid,
 * and then wait for the screens to reflect them. Robolectric records started activities instead of
 * launching them, so tests pull each started intent, open it themselves, or hand a result back
 * with receiveResult.
 */
package com.rallefen.hmdoctor.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicListActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicRegActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicSearchActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicWarnActivity;
import com.rallefen.hmdoctor.clinic.activity.DocDetailActivity;
import com.rallefen.hmdoctor.clinic.activity.EvaluateActivity;
import com.rallefen.hmdoctor.clinic.bean.PaientBean;
import com.rallefen.hmdoctor.clinic.fragment.ClinicDataMainFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicDetailFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicGuideFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicSickDataFragment;
import com.rallefen.hmdoctor.clinic.fragment.ClinicWaitMainFragment;
import com.rallefen.hmdoctor.clinic.fragment.WaitVisitFragment;
import com.rallefen.hmdoctor.common.activity.PayCodeCommonActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.common.views.IRatingBar;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.expertvisit.fragment.ClinicDataFragment;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;
import com.rallefen.hmdoctor.picturevideoviewer.activity.PicAndVideoViewerActivity;
import com.rallefen.hmdoctor.recover.activity.RehabilitationReportDetailActivity;
import com.rallefen.stubserver.Store;
import com.rallefen.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-21 and 25: the online clinic, its records, experts, case materials and the older remote clinic. */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {

    /**
     * The Robolectric application; nextStarted reads the activities it records as started.
     */
    private Application app;
    /**
     * The started backend's data. Tests read its rows to see what the app wrote, and put into them
     * to change what the app will read next.
     */
    private Store store;

    @Before
    public void setUp() {
        // Taken from the started backend before every test, so the assertions and the helpers
        // below all work on the same store.
        store = Backend.start().store();
        app = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- helpers

    private Intent nextStarted(String what) {
        // A lambda can capture only effectively final locals, so the condition stores the intent
        // in a one-element array as it polls. getNextStartedActivity removes the intent from
        // Robolectric's queue, so each started activity is returned once.
        final Intent[] started = new Intent[1];
        Backend.waitFor(what, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * setup() takes the activity through create, start, resume and visible. This is how tests run
     * intents they captured, since Robolectric does not launch them on its own.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent intent(Class<?> screen) {
        return new Intent(app, screen);
    }

    private static void waitToast(String text) {
        // Only the most recent toast is compared, so an expected toast followed by any other toast
        // before the check fails the wait. Comparing from the expected text also copes with the
        // null returned when no toast was shown.
        Backend.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Map<String, Object> reg(String id) {
        // Returns the regRecs row with this regRecId. Tests also put into the returned map to move
        // that registration on, as the server would.
        return store.find("regRecs", "regRecId", id);
    }

    /** Lets the window lay out the screen that shows the list, as the phone's frames do. */
    private static void layout(View list) {
        // Advances the main looper's clock by 100 ms, running posted tasks and layout passes due
        // in that window, so a list's rows exist as child views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The records a list holds (its footer row left out). */
    private static int rows(RecyclerView list) {
        // A list with no adapter yet gives -1, so a wait for any count, even 0, cannot pass before
        // the adapter is set. The cast assumes every list checked uses BaseRecyclerAdapter.
        // Counting its data list means a list of 4 records and a footer gives 4.
        return list.getAdapter() == null ? -1 : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataList().size();
    }

    /** The laid-out row of a list showing the text (a patient's or doctor's name). */
    private static View rowWith(RecyclerView list, String text) {
        // When the list has no adapter, rows gives -1, the loop does not run and the error below
        // is thrown.
        for (int i = 0; i < rows(list); i++) {
            if (holds(Backend.row(list, i), text)) {
                return Backend.row(list, i);
            }
        }
        // The count in the message tells an empty or unloaded list apart from a name that is
        // simply not there.
        throw new AssertionError("no row shows " + text + " among " + rows(list));
    }

    private static boolean holds(View view, String text) {
        // The whole text must match exactly; a row whose text only contains the wanted string does
        // not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first through every child, returning at the first match, so nested row layouts
            // are searched at any depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitRows(String what, RecyclerView list, int n) {
        try {
            // The AssertionError from waitFor is replaced by one giving the last seen count, for
            // example "my records: 5 rows, not 7".
            Backend.waitFor(what, () -> rows(list) == n);
        } catch (AssertionError e) {
            throw new AssertionError(what + ": " + rows(list) + " rows, not " + n);
        }
    }

    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        // Only the activity's top-level fragments are searched, not their children. That is why
        // the tests reach WaitVisitFragment and ClinicSickDataFragment through
        // getChildFragmentManager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ClinicWaitingActivity openClinic() {
        // The MainActivity returned by sign-in is where the clinic entry is tapped.
        MainActivity main = Backend.signIn();
        Backend.tap(main.findViewById(R.id.tv_commission));
        // The cast assumes the activity Backend.follow hands back is the waiting-room screen; any
        // other activity throws ClassCastException.
        return (ClinicWaitingActivity) Backend.follow("the online clinic");
    }

    private static RecyclerView todayList(Activity clinic) {
        RecyclerView list = clinic.findViewById(R.id.mrv_basecyclerview);
        // Callers get a list that has at least one record loaded, so a day with no registrations
        // fails here rather than later.
        Backend.waitFor("today's waits", () -> rows(list) > 0);
        return list;
    }

    /** Types into the latest text dialog and submits it. */
    private static void submitDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The text is typed and OK is clicked only on a dialog that is showing; a dismissed latest
        // dialog fails the assertion.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.text_message_writemsg)).setText(text);
        dialog.findViewById(R.id.btn_ok_writemsg).performClick();
    }

    // ---------------------------------------------------------------- job 17: online clinic

    @Test
    public void onlineClinicListsTodayAndCallsPatientsIn() {
        // The four rows counted below belong to registrations 61101, 61102, 61103 and 61104, which
        // the steps that follow look up.
        ClinicWaitingActivity clinic = openClinic();
        RecyclerView list = todayList(clinic);
        assertEquals(4, rows(list)); // today's open registrations the doctor applied for

        // number 2 waits behind number 1: the patient stays in the waiting room
        Backend.tap(rowWith(list, "赵丽").findViewById(R.id.btn_detail_vedio));
        // The null checks come first so the text is read only once the latest dialog has the
        // waiting-number view. The text "1" is the count of patients ahead.
        Backend.waitFor("the waiting dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_wait_num_wait) != null
                && "1".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_wait_num_wait)).getText().toString()));
        // The store holds these flags as Long, so an Integer 1 would not equal 1L here.
        assertEquals(1L, reg("61103").get("visitStatus"));
        assertEquals(1L, reg("61103").get("waitFlag"));

        // number 1 goes into the visit and the video call starts
        Backend.tap(rowWith(list, "王建国").findViewById(R.id.btn_detail_vedio));
        // 10001 is the doctor id that materialsRefreshBeforeTheyLoad removes from the doctors
        // table.
        Backend.waitFor("entering the visit", () -> "10001".equals(reg("61101").get("enterDocId")));
        assertEquals(2L, reg("61101").get("visitStatus"));
        // Any started activity passes; its component is not checked.
        assertNotNull(nextStarted("the video call"));

        // the expert calls number 2: the poll opens the call screen
        reg("61103").put("callFlag", 1L);
        // callFlag is set only in the store, so this intent can come only from the app reading the
        // registration again. Its extra.reg.id must name the called registration.
        Intent warn = nextStarted("the call screen");
        assertEquals(ClinicWarnActivity.class.getName(), warn.getComponent().getClassName());
        assertEquals("61103", warn.getStringExtra("extra.reg.id"));
    }

    // ---------------------------------------------------------------- job 18: record detail

    @Test
    public void detailSignsInWithTheVisitCode() {
        // Only the signed-in session is needed; the detail screen is then built directly with the
        // registration id in regRecId.
        Backend.signIn();
        ClinicDetailActivity detail = open(ClinicDetailActivity.class, intent(ClinicDetailActivity.class).putExtra("regRecId", "61102"));
        ClinicDetailFragment basic = fragment(detail, ClinicDetailFragment.class);
        // btn_right is looked up inside the basic-data fragment's view.
        // finishedVisitShowsTheGuidanceAndIsEvaluatedOnce finds a different btn_right in the
        // bottom bar, so the scope matters.
        TextView button = basic.getView().findViewById(R.id.btn_right);
        Backend.waitFor("the sign-in button", () -> "签到".equals(button.getText().toString()));

        Backend.tap(button);
        // An empty code is submitted first, so the toast asking for the code must appear.
        submitDialog("");
        waitToast("请输入就诊码");

        Backend.tap(button);
        submitDialog("111111");
        // A wrong code must leave the record unsigned: the assertion below finds visitStatus still
        // 6, not 1.
        waitToast("就诊码错误");
        assertEquals(6L, reg("61102").get("visitStatus"));

        Backend.tap(button);
        submitDialog("246810");
        // Comparing from Long.valueOf makes a missing field read as not yet signed in rather than
        // throw.
        Backend.waitFor("signed in", () -> Long.valueOf(1L).equals(reg("61102").get("visitStatus")));
        assertEquals("3", reg("61102").get("regRecNo")); // after numbers 1 and 2 of the day
        Backend.waitFor("the status shown", () -> "候诊中".equals(((TextView) detail.findViewById(R.id.tv_state_basedata)).getText().toString()));

        // number 1 goes in before the doctor declines the upload: the success dialog shows the queue as it is now
        reg("61101").put("visitStatus", 2L);
        // The latest dialog is the one shown after signing in; its cancel button declines the
        // upload.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_dialog_hint2).performClick();
        // The record signed in as number 3, with numbers 1 and 2 ahead. Number 1 was just moved to
        // visitStatus 2, so the count must read 1, showing the queue is counted when the dialog
        // opens.
        Backend.waitFor("one patient ahead", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_frontnum_psd) != null
                && "1".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_frontnum_psd)).getText().toString()));
    }

    @Test
    public void finishedVisitShowsTheGuidanceAndIsEvaluatedOnce() {
        Backend.signIn();
        ClinicDetailActivity detail = open(ClinicDetailActivity.class,
                intent(ClinicDetailActivity.class).putExtra("regRecId", "61106").putExtra("tab.index", 2));
        // ClinicGuideFragment is a top-level fragment of the detail screen, and its list_guid
        // holds the guidance records.
        RecyclerView guidance = fragment(detail, ClinicGuideFragment.class).getView().findViewById(R.id.list_guid);
        waitRows("the expert's guidance", guidance, 3);
        // The returned row is not used; the call serves as an assertion, throwing if no row shows
        // the diagnosis.
        rowWith(guidance, "原发性高血压2级");
        Backend.tap(rowWith(guidance, "苯磺酸氨氯地平片 5mg 每日一次"));
        Intent prescription = nextStarted("the prescription page");
        assertEquals(WebBrowserActivity.class.getName(), prescription.getComponent().getClassName());
        // The prescription id must be the URL's last parameter, so endsWith pins both its name and
        // its value.
        assertTrue(prescription.getStringExtra("extra.url").endsWith("&prescrId=62101"));
        String page = shownPage(prescription);
        // The page is the failure message, so a mismatch prints the whole fetched page.
        assertTrue(page, page.contains("姓名：王建国") && page.contains("诊断：原发性高血压2级")
                && page.contains("苯磺酸氨氯地平片 5mg*7片 ×2盒　用法：口服 每次5mg 每日一次(qd) 共14天") && page.contains("医师：刘国华"));

        // The first child of the content frame is the activity's root layout, and its last child
        // is taken as the bottom bar. Reordering that layout breaks the lookup.
        ViewGroup screen = (ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
        TextView evaluate = screen.getChildAt(screen.getChildCount() - 1).findViewById(R.id.btn_right); // the screen's bottom bar
        Backend.waitFor("the evaluate button", () -> "评价".equals(evaluate.getText().toString()));
        Backend.tap(evaluate);
        Intent ask = nextStarted("the evaluation form");
        assertEquals(EvaluateActivity.class.getName(), ask.getComponent().getClassName());
        // The captured intent is opened by hand, since Robolectric does not launch it.
        EvaluateActivity form = open(EvaluateActivity.class, ask);

        Backend.tap(form.findViewById(R.id.btn_titlebar_right));
        // With no rating set, submitting stops at the customer-service rating.
        waitToast("请评价客服服务");
        ((IRatingBar) form.findViewById(R.id.bar_customer)).setRating(5);
        ((IRatingBar) form.findViewById(R.id.bar_doc)).setRating(4);
        Backend.tap(form.findViewById(R.id.btn_titlebar_right));
        // With the customer and doctor ratings set, submitting stops next at the expert rating.
        waitToast("请评价专家服务");
        ((IRatingBar) form.findViewById(R.id.bar_expert)).setRating(5);
        ((EditText) form.findViewById(R.id.et_content)).setText("专家很耐心");
        Backend.tap(form.findViewById(R.id.btn_titlebar_right));
        // The final submit asks for confirmation in a hint dialog, and its OK button publishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        waitToast("发布成功");
        Map<String, Object> saved = store.find("evaluations", "regRecId", "61106");
        assertEquals(5L, saved.get("perdocStar"));
        // 4 is set only on bar_doc, so gendocStar comes from that bar. perdocStar's 5 could come
        // from either bar that was set to 5.
        assertEquals(4L, saved.get("gendocStar"));
        assertEquals("专家很耐心", saved.get("evaContent"));

        // The form's result is handed back to the detail screen as if the form had finished with
        // RESULT_OK.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, new Intent());
        Backend.waitFor("the evaluation shown", () -> "查看评价".equals(evaluate.getText().toString()));
        // Returning the result must not store a second evaluation: one row for 61106 is expected.
        assertEquals(1, store.findAll("evaluations", "regRecId", "61106").size());
    }

    /** The text of the page a web screen opens, fetched through the screen's own pinned connection as its WebView does. */
    public static String shownPage(Intent intent) {
        WebBrowserActivity screen = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        // webView searches the decor view, so a WebView nested anywhere in the layout is found.
        WebView web = webView(screen.getWindow().getDecorView());
        Uri url = Uri.parse(intent.getStringExtra("extra.url"));
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() {
                return url;
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        assertNotNull("no page from " + url, page.getData());
        try (Scanner in = new Scanner(page.getData(), "UTF-8")) {
            // \A matches only at the start of the input, so the single token is the whole page. It
            // is decoded as UTF-8 so the Chinese text compares correctly.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Depth-first in child order; the first WebView found wins.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof check is in the loop condition, so a view that is not a ViewGroup ends
        // the loop at once and yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A rehab record's evaluation (service type 20) is read from the rehab record and shown. */
    @Test
    public void rehabEvaluationIsShownFromTheRehabRecord() {
        Backend.signIn();
        // Opened on rehab record 93102, whose evaluation the steps below expect to be shown.
        Activity report = open(RehabilitationReportDetailActivity.class,
                intent(RehabilitationReportDetailActivity.class).putExtra("guidRecId", "93102"));
        View evaluation = report.findViewById(R.id.btn_toeva);
        // The button is waited on until visible, since it is visible only once the record has
        // loaded.
        Backend.waitFor("the evaluation button", () -> evaluation.getVisibility() == View.VISIBLE);
        Backend.tap(evaluation);
        // The started intent is opened by hand to see what the evaluation screen shows for that
        // record.
        EvaluateActivity shown = open(EvaluateActivity.class, nextStarted("the evaluation"));
        Backend.waitFor("the evaluation", () -> "康复指导很细致，膝关节活动明显好转。".equals(
                ((EditText) shown.findViewById(R.id.et_content)).getText().toString()));
        assertEquals("陈晓燕", ((TextView) shown.findViewById(R.id.tv_name_pat)).getText().toString());
        assertEquals("张明远", ((TextView) shown.findViewById(R.id.tv_name_doc)).getText().toString());
    }

    /** A rehab record's materials page still loads the record's materials once the screen is recreated (a rotation). */
    @Test
    public void rehabMaterialsLoadAgainOnceTheScreenIsRecreated() {
        Backend.signIn();
        // The controller is kept, rather than the activity, because recreate replaces the activity
        // and get() then returns the new one.
        ActivityController<RehabilitationReportDetailActivity> report = Robolectric.buildActivity(RehabilitationReportDetailActivity.class,
                intent(RehabilitationReportDetailActivity.class).putExtra("guidRecId", "93101")).setup();
        // Waiting for the pages' fragments first means the recreation happens with them in place.
        Backend.waitFor("the record's pages", () -> !report.get().getSupportFragmentManager().getFragments().isEmpty());
        report.recreate();
        // Looked up after recreate, from the new activity; a view taken before it would belong to
        // the destroyed one.
        ViewPager pages = report.get().findViewById(R.id.viewpager);
        Backend.waitFor("the recreated record's pages", () -> pages.getAdapter() != null);
        // Page index 1 is the materials page, where ClinicDataFragment is found next.
        pages.setCurrentItem(1);
        ClinicDataFragment data = fragment(report.get(), ClinicDataFragment.class);
        Backend.waitFor("the materials", () -> {
            // The list may not exist yet: the child fragment, its view and the list are each
            // null-checked on every poll.
            Fragment shown = data.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            RecyclerView list = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mrv_basecyclerview);
            return list != null && rows(list) > 0;
        });
    }

    @Test
    public void queueRulesPassingPayingAndBooking() {
        ClinicWaitingActivity clinic = openClinic();
        RecyclerView today = todayList(clinic);

        // the expert calls number 1; the doctor passes: the patient goes behind number 2
        reg("61101").put("callFlag", 1L);
        // The call screen is built directly for 61101 rather than awaited from the poll.
        ClinicWarnActivity call = open(ClinicWarnActivity.class, intent(ClinicWarnActivity.class).putExtra("extra.reg.id", "61101"));
        Backend.waitFor("the call screen", () -> holds(call.getWindow().getDecorView(), "心内科专家门诊"));
        Backend.tap(call.findViewById(R.id.btn_cancel_reg_detail));
        // Passing must close the call screen.
        Backend.waitFor("passed", () -> call.isFinishing());
        // sortNo is stored as a String, unlike the Long flags. Moving from 1 to 3 puts the patient
        // behind number 2, and callFlag is cleared to 0.
        assertEquals("3", reg("61101").get("sortNo"));
        assertEquals(0L, reg("61101").get("callFlag"));
        // number 2 is now first: calling it in needs no waiting
        Backend.tap(rowWith(today, "赵丽").findViewById(R.id.btn_detail_vedio));
        // No waiting dialog comes first: the registration goes straight to visitStatus 2.
        Backend.waitFor("number 2 in the visit", () -> Long.valueOf(2L).equals(reg("61103").get("visitStatus")));

        // a paid registration is to sign in next
        reg("61104").put("saleOrderId", "ORD61104");
        // The order is marked paid on the stub server after the registration was given its order
        // id in the store.
        StubServer.start().markOrderPaid("ORD61104");
        // Switching to the experts tab and back rebuilds the today tab, so its list is looked up
        // again below instead of reusing the earlier list.
        clinic.findViewById(R.id.rbtn_mymk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clinic.findViewById(R.id.rbtn_hzdt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView refreshed = todayList(clinic);
        // The paid registration's action button must now offer sign-in.
        Backend.waitFor("the sign-in button", () -> "签到".equals(((TextView) rowWith(refreshed, "孙强")
                .findViewById(R.id.btn_detail_vedio)).getText().toString()));

        // booked patients of later days are listed apart
        ((ViewPager) clinic.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // WaitVisitFragment is a child of ClinicWaitMainFragment. get() throws
        // NoSuchElementException when it is absent.
        RecyclerView booked = fragment(clinic, ClinicWaitMainFragment.class).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WaitVisitFragment).findFirst().get().getView().findViewById(R.id.mrv_basecyclerview);
        // Exactly one booked registration of a later day is expected.
        waitRows("the booked patients", booked, 1);
        rowWith(booked, "周敏");
    }

    // ---------------------------------------------------------------- job 19: registration records

    @Test
    public void recordsListSearchAndFilter() {
        ClinicWaitingActivity clinic = openClinic();
        // In the waiting room, btn_right leads to the registration records.
        Backend.tap(clinic.findViewById(R.id.btn_right));
        ClinicListActivity records = (ClinicListActivity) Backend.follow("the registration records");
        // Child 0 of the pager is the first page view it added, which holds the full list of
        // records.
        RecyclerView all = (RecyclerView) ((ViewGroup) records.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.mrv_basecyclerview);
        // Seven records are expected in the unfiltered list.
        waitRows("my records", all, 7);

        Backend.tap(records.findViewById(R.id.tv_titlebar_title));
        Intent askSearch = nextStarted("the search screen");
        // The search screen is run by hand, and its result code and intent are passed back to the
        // records screen as the platform would pass them.
        ClinicSearchActivity search = open(ClinicSearchActivity.class, askSearch);
        ((EditText) search.findViewById(R.id.tv_titlebar_title)).setText("王建国");
        Backend.tap(search.findViewById(R.id.save_tv));
        shadowOf(records).receiveResult(askSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Two records match the searched name.
        waitRows("the search result", all, 2);
        rowWith(all, "王建国");

        Backend.tap(records.findViewById(R.id.imgbtn_titlebar_right));
        Intent askFilter = nextStarted("the filter screen");
        // The filter screen is skipped and its result is built by hand. Only docStatus has a
        // value; the other three keys hold items with null id and name.
        Intent filter = new Intent();
        filter.putExtra("docStatus", item("3", "已就诊")).putExtra("docTitle", item(null, null))
                .putExtra("date", item(null, null)).putExtra("docBusdept", item(null, null));
        shadowOf(records).receiveResult(askFilter, Activity.RESULT_OK, filter);
        // Only one record has docStatus 3.
        waitRows("the finished visits", all, 1);
    }

    private static SearchItem item(String id, String name) {
        // The id and name may be null, which is how the unset filter fields are passed.
        SearchItem item = new SearchItem();
        item.setId(id);
        item.setName(name);
        return item;
    }

    // ---------------------------------------------------------------- job 20: experts and applying

    @Test
    public void findAnExpertAndApplyForTheConsultation() {
        ClinicWaitingActivity clinic = openClinic();
        // a patient still to pay: applying makes the bill and opens paying
        RecyclerView list = todayList(clinic);
        // Registration 61104 is still unpaid here, so its action button starts paying rather than
        // a visit.
        Backend.tap(rowWith(list, "孙强").findViewById(R.id.btn_detail_vedio));
        Intent pay = nextStarted("paying");
        assertEquals(PreferentialActivity.class.getName(), pay.getComponent().getClassName());
        // The bill is found by the order id the pay screen receives. Its relationId ties it to the
        // registration, and the amount is compared as the same "60.00" string in both places.
        Map<String, Object> bill = store.find("bills", "saleOrderId", pay.getStringExtra("extra_orderId"));
        assertEquals("61104", bill.get("relationId"));
        assertEquals("60.00", bill.get("dueAmount"));
        // This pay screen reads extra_money and extra_orderId, while PayCodeCommonActivity reads
        // extra.money and extra.orderid, so the keys must not be mixed up.
        assertEquals("60.00", pay.getStringExtra("extra_money"));

        clinic.findViewById(R.id.rbtn_mymk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expert list is found inside the fragment container the experts tab fills.
        RecyclerView experts = clinic.findViewById(R.id.fragment_container).findViewById(R.id.mrv_basecyclerview);
        waitRows("the experts", experts, 3);

        Backend.tap(clinic.findViewById(R.id.ll_hospital));
        Backend.waitFor("the hospital picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lv_droplist) != null);
        ListView orgs = ShadowDialog.getLatestDialog().findViewById(R.id.lv_droplist);
        assertEquals(3, orgs.getAdapter().getCount()); // "all" and the two hospitals
        // Position 1 is the first hospital after the "all" entry. The view argument is not needed,
        // so it is null.
        orgs.performItemClick(null, 1, 1);
        // Picking that hospital leaves two of the three experts.
        waitRows("the hospital's experts", experts, 2);

        View row = rowWith(experts, "刘国华");
        Backend.tap(row);
        DocDetailActivity doctor = (DocDetailActivity) Backend.follow("the expert's page");
        // The expert's page counts as loaded once the profile text appears anywhere in its window.
        Backend.waitFor("the expert's profile", () -> holds(doctor.getWindow().getDecorView(), "从事心血管内科临床三十年。"));
    }

    // ---------------------------------------------------------------- job 21: case materials

    @Test
    public void caseMaterialsListOpenAndUpload() throws IOException {
        // The waiting room is opened first because the upload part below taps a row of today's
        // list.
        ClinicWaitingActivity clinic = openClinic();
        ClinicDetailActivity detail = open(ClinicDetailActivity.class,
                intent(ClinicDetailActivity.class).putExtra("regRecId", "61106").putExtra("tab.index", 1));
        // The data list holds two records here, with the type heading counted among them.
        // findMaterials is null-guarded because the child fragment may not exist yet.
        Backend.waitFor("the materials", () -> findMaterials(detail) != null && rows(findMaterials(detail)) == 2);
        Backend.tap(Backend.row(findMaterials(detail), 1)); // the file under its type heading
        Intent viewer = nextStarted("the viewer");
        assertEquals(PicAndVideoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        PicAndVideoViewerActivity pictures = open(PicAndVideoViewerActivity.class, viewer);

        // the doctor's own upload may be deleted from the viewer
        Backend.waitFor("the picture", () -> pictures.findViewById(R.id.iv_more) != null);
        Backend.tap(pictures.findViewById(R.id.iv_more));
        View delete = ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete);
        // The delete entry must be visible for this material.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
        waitToast("删除成功");
        // Deleting only flags the material: its row stays in the store with deleteFlag 1.
        assertEquals(1L, store.find("materials", "materialId", "63001").get("deleteFlag"));

        // a photo picked for today's patient is uploaded to the record
        File photo = new File(app.getCacheDir(), "case.jpg");
        // Eight bytes are written; the uploaded file's length is later checked against them.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4});
        }
        // btn_updata on the patient's row of today's list opens the picture picker.
        Backend.tap(rowWith(todayList(clinic), "王建国").findViewById(R.id.btn_updata));
        Intent picker = nextStarted("the picker");
        // The picker's result is built with PictureSelector's own intent helper, carrying one
        // image/jpeg LocalMedia that points at the file just written.
        shadowOf(clinic).receiveResult(picker, Activity.RESULT_OK,
                PictureSelector.putIntentResult(Collections.singletonList(new LocalMedia(photo.getPath(), 0, "image/jpeg"))));
        // Any material stored under recId 61101 ends the wait; the first one is then checked.
        Backend.waitFor("the upload", () -> !store.findAll("materials", "recId", "61101").isEmpty());
        Map<String, Object> m = store.findAll("materials", "recId", "61101").get(0);
        // A fileType of 1 is expected for the image/jpeg pick.
        assertEquals(1L, m.get("fileType"));
        assertEquals(8, store.file((String) m.get("fileId")).bytes.length);
    }

    /** A refresh for the record that comes while its materials are not loaded (here refused) is let pass. */
    @Test
    public void materialsRefreshBeforeTheyLoad() {
        Backend.signIn();
        // The removal holds the store's monitor, so it is one step for any code that also
        // synchronizes on the store.
        synchronized (store) { // the account is closed while the doctor opens the record
            // The doctor row taken away is 10001, so the detail load must fail with the
            // doctor-not-found toast.
            store.table("doctors").remove(store.doctor("10001"));
        }
        ClinicDetailActivity detail = open(ClinicDetailActivity.class,
                intent(ClinicDetailActivity.class).putExtra("regRecId", "61106").putExtra("tab.index", 1));
        waitToast("医生不存在");
        // The refresh broadcast names the open record, 61106.
        app.sendBroadcast(new Intent(BroadcastActions.picRefreshAction).putExtra("update.id", "61106"));
        // Idling the main looper delivers the broadcast to any registered receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // The test passes only if nothing throws and the refresh still leaves no materials list.
        assertNull(findMaterials(detail));
    }

    private static RecyclerView findMaterials(FragmentActivity detail) {
        // Null is returned when the ClinicSickDataFragment child is absent or has no view yet,
        // which is why callers check for null.
        for (Fragment f : fragment(detail, ClinicDataMainFragment.class).getChildFragmentManager().getFragments()) {
            if (f instanceof ClinicSickDataFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.mrv_basecyclerview);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- job 25: older remote clinic

    @Test
    public void remoteClinicRegistersAPatient() {
        ListView list = roomsOnDuty();

        // A room whose registration is stopped shows that on its button, and the button is
        // disabled.
        TextView stopped = rowWithList(list, "周文静").findViewById(R.id.btn_register_clinic_item);
        assertEquals("停止挂号", stopped.getText().toString());
        assertTrue(!stopped.isEnabled());

        Backend.tap(rowWithList(list, "刘国华").findViewById(R.id.btn_register_clinic_item));
        Intent ask = nextStarted("the registration form");
        // Opened without a patient, so submitting must ask for the patient's phone number.
        ClinicRegActivity form = open(ClinicRegActivity.class, ask);
        Backend.tap(form.findViewById(R.id.btn_submit_clinicreg));
        waitToast("请输入就诊人的电话号码");

        // The same intent is reopened with the picked patient added under "bean".
        form = open(ClinicRegActivity.class, new Intent(ask).putExtra("bean", chenXiaoyan()));

        // a voucher takes its amount off the fee once
        ((CheckBox) form.findViewById(R.id.rbtn_voucher_clinicreg)).setChecked(true);
        Backend.tap(form.findViewById(R.id.tv_voucher_clinicreg));
        submitDialog("VCH300002");
        // VCH300002 is refused as already used, so the fee must not change.
        waitToast("兑换码已使用");
        Backend.tap(form.findViewById(R.id.tv_voucher_clinicreg));
        submitDialog("VCH300001");
        TextView money = form.findViewById(R.id.tv_money_clinicreg);
        // Without a voucher the same room and patient come to 50.00 in the next test, so VCH300001
        // accounts for 30.00 of it: 50.00 − 30.00 = 20.00.
        Backend.waitFor("the fee less the voucher", () -> "¥20.00".equals(money.getText().toString()));

        Backend.tap(form.findViewById(R.id.btn_submit_clinicreg));
        Intent pay = nextStarted("paying the fee");
        assertEquals(PayCodeCommonActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("20.00", pay.getStringExtra("extra.money"));
        // The new registration is found by the id the pay screen receives. visitStatus 0 marks it
        // as not yet paid or signed in.
        Map<String, Object> reg = reg(pay.getStringExtra("extra.regRecId"));
        assertEquals("陈晓燕", reg.get("memberName"));
        assertEquals("71001", reg.get("ondutyId"));
        assertEquals(0L, reg.get("visitStatus"));
        Map<String, Object> bill = store.find("bills", "saleOrderId", pay.getStringExtra("extra.orderid"));
        assertEquals("20.00", bill.get("dueAmount"));
        Map<String, Object> voucher = store.find("regVouchers", "couponNo", "VCH300001");
        // The voucher must be marked used and tied to this registration's id.
        assertEquals(1L, voucher.get("useFlag"));
        assertEquals(reg.get("regRecId"), voucher.get("regRecId"));
    }

    /** The registration opens paying with no pay type: Alipay, shown checked, is asked for and its code shown. */
    @Test
    public void remoteClinicRegistrationShowsTheAlipayCode() {
        ListView list = roomsOnDuty();
        Backend.tap(rowWithList(list, "刘国华").findViewById(R.id.btn_register_clinic_item));
        // The form is opened with the same patient bean as in remoteClinicRegistersAPatient, and
        // no voucher is applied.
        ClinicRegActivity form = open(ClinicRegActivity.class, new Intent(nextStarted("the registration form")).putExtra("bean", chenXiaoyan()));
        Backend.tap(form.findViewById(R.id.btn_submit_clinicreg));

        Activity pay = Backend.follow("paying the fee");
        assertTrue(pay instanceof PayCodeCommonActivity);
        // No pay type was given, so the screen must start with this radio button checked.
        assertTrue(((RadioButton) pay.findViewById(R.id.rbtn_alipay_paycode)).isChecked());
        ImageView qr = pay.findViewById(R.id.iv_code_paycode);
        // A drawable on the image view means the pay code was fetched and drawn.
        Backend.waitFor("the pay QR code", () -> qr.getDrawable() != null);
        Map<String, Object> bill = store.find("bills", "saleOrderId", pay.getIntent().getStringExtra("extra.orderid"));
        assertEquals("1", bill.get("payType"));
        // String.valueOf lets the check pass whatever type the store holds actAmount as, provided
        // it prints as 50.00.
        assertEquals("50.00", String.valueOf(bill.get("actAmount")));
    }

    /** The room's register button, tapped while its doctor on duty did not load, registers no one. */
    @Test
    public void remoteClinicRoomRegistersOnlyALoadedDoctor() {
        ListView list = roomsOnDuty();
        // Tapping the row's layout, not its register button, opens the room's duties screen.
        Backend.tap(rowWithList(list, "刘国华").findViewById(R.id.layout_clicic_item));
        Activity room = Backend.follow("the room's duties");
        // The room's doctor on duty fails to load, giving the screen's general failure toast.
        waitToast(app.getString(R.string.common_onfailure));
        Backend.tap(room.findViewById(R.id.btn_register_clinicsection));
        // Null means the register button started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Signs in and opens the older remote clinic's rooms, once 刘国华's room on duty is listed. */
    private ListView roomsOnDuty() {
        Backend.signIn();
        ClinicActivity rooms = open(ClinicActivity.class, intent(ClinicActivity.class));
        ListView list = rooms.findViewById(R.id.list_depart);
        // The list is laid out again on every poll, since a ListView's rows exist as child views
        // only after layout.
        Backend.waitFor("the rooms on duty", () -> {
            layout(list);
            return holds(list, "刘国华");
        });
        return list;
    }

    /** The seeded patient 陈晓燕 as the patient picker hands her on. */
    private static PaientBean chenXiaoyan() {
        // Only the fields set here reach the form. The registration's memberName is checked
        // against this name.
        PaientBean patient = new PaientBean();
        patient.setMid("30003");
        patient.setPid("40003");
        patient.setName("陈晓燕");
        patient.setPhone("13900000013");
        patient.setSex("女");
        patient.setSexId("2");
        patient.setBirthDay("1988-07-02");
        patient.setAge("36");
        patient.setAgeUnit("岁");
        return patient;
    }

    private static View rowWithList(ListView list, String text) {
        // Only rows that are laid out on screen are children of a ListView, so a row scrolled out
        // of view is not found.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
