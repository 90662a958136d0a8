/*
 * Drives the expert side of the app end to end under Robolectric against an in-process stub server
 * whose Store the tests both seed and inspect. Each test mutates Store rows under the store's
 * lock, opens a screen through the signed-in main screen or directly by Intent, and acts on its
 * views. It then polls with Backend.waitFor until the UI or the Store shows the awaited state,
 * because network replies arrive off the test thread. Screens chained by startActivityForResult
 * are joined by hand: the callee's result is fed to the caller's shadow, so callee first, then
 * returnResult.
 */
package com.rallefen.hmdoctor.expertvisit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.activity.MakeCallActivity;
import com.rallefen.hmdoctor.clinic.ClinicJobsTest;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.db.DaoHelper;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.expertvisit.activity.DiagnosisActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertAdviceActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertDataActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertRecordDetailActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertRecordsActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitRoomActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitSectionActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresCDrugActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresCDrugAddActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresSelectActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresTemplateActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugActivity;
import com.rallefen.hmdoctor.expertvisit.activity.PresWDrugAddActivity;
import com.rallefen.hmdoctor.expertvisit.bean.PresWDrugItem;
import com.rallefen.hmdoctor.expertvisit.bean.QueryICDListBean;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.stubserver.StubServer;
import com.rallefen.stubserver.Store;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 26-33: the expert room, visit records, diagnoses, advice, prescriptions, templates and duty sections. */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest {

    /**
     * Backing data of the stub server started in setUp; the tests read and write its tables
     * directly to set up cases and to check what the app sent.
     */
    private Store store;
    /**
     * Main screen after sign-in; the expert room is reached by tapping its aptitude entry.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Starting the backend before the DAO reset and the sign-in means the app's first requests
        // already have a server to answer them.
        store = Backend.start().store();
        // DaoHelper's open count is static: a count left over by an earlier test in this JVM would keep every later DAO on
        // that test's database, so each test starts from a closed database as a fresh process does.
        Field openCount = DaoHelper.class.getDeclaredField("refCount");
        // The field is private, so reflection must lift access before the static AtomicInteger can
        // be reached with a null receiver.
        openCount.setAccessible(true);
        ((AtomicInteger) openCount.get(null)).set(0);
        // Signing in last lets the login's own DAO work open the database afresh after the count
        // is zeroed.
        main = Backend.signIn();
    }

    // ---------------------------------------------------------------- helpers

    private Map<String, Object> reg(String regRecId) {
        // Reads take the store's monitor, the same lock the tests hold around their writes, so a
        // lookup does not interleave with another holder of that lock.
        synchronized (store) {
            return store.find("regRecs", "regRecId", regRecId);
        }
    }

    /**
     * Returns every row of the table whose field equals the value; the tests use an empty result
     * to mean the app has not written yet.
     */
    private List<Map<String, Object>> rows(String table, String field, Object value) {
        synchronized (store) {
            return store.findAll(table, field, value);
        }
    }

    /**
     * Setting the class on the given Intent keeps its extras; setup() takes the activity through
     * create, start and resume, so its first loads are already requested on return.
     */
    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen lacks it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each call consumes one entry of the application's started-activity queue and returns null
     * once it is empty, which is why later tests poll it.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Hands the result a screen set back to the screen that started it. */
    private static void returnResult(Activity caller, Activity callee) {
        // The caller must have started the callee for result and the callee must have set its
        // result; otherwise the queue yields null or the result code is unset.
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Taps a list row as a user does: apart from the last tap by more than the app's double-tap guard. */
    private static void tapRow(ListView list, int position) {
        // The 600 ms pause is real time spent before every tap, so consecutive row taps in one
        // test are never closer than that.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of clicking early, when the guard could
            // drop the tap and leave later waits hanging.
            throw new AssertionError(e);
        }
        // Builds the row view fresh from the adapter and passes the position as the item id too,
        // so the app's item listener sees the same values a real tap gives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Picks a row of the choice dialog now showing (routes, rates, usages, decoctions). */
    private static void choose(int position) {
        // Only the most recent dialog is used, so the tap that opened the choice dialog must
        // directly precede this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tapRow((ListView) dialog.findViewById(R.id.mlistview_choicedialog), position);
    }

    /**
     * Confirms whichever dialog was shown last, which must be the two-button hint dialog that owns
     * this OK id.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog_hint2).performClick();
    }

    private static RecyclerView recycler(Activity a) {
        return (RecyclerView) a.findViewById(R.id.mrv_basecyclerview);
    }

    /**
     * Answers -1 while the recycler or its adapter is missing, so a wait for a positive count
     * keeps polling instead of throwing.
     */
    private static int rowCount(Activity a) {
        RecyclerView rv = recycler(a);
        // The count is of the adapter's data list, which can differ from getItemCount when the
        // adapter adds a loading row.
        return rv == null || rv.getAdapter() == null ? -1 : ((BaseRecyclerAdapter<?>) rv.getAdapter()).getDataList().size();
    }

    private static void tapRecyclerRow(Activity a, int position) {
        // Backend.row resolves the view holder at the position; the click goes to its item view.
        Backend.row(recycler(a), position).performClick();
    }

    /** The dictionaries DownloadDicService fills after login (routes, rates, usages, decoctions). */
    private void waitForDictionaries() {
        // Forces the dictionary download; the wait then checks rates of type 1, routes and usages
        // are all stored, the three lists the dosage screens read.
        Backend.syncDictionaries();
        BasicDataDao dao = new BasicDataDao(RuntimeEnvironment.getApplication());
        // The condition queries the database on each poll, so it turns true only once all three
        // tables have rows.
        Backend.waitFor("the drug dictionaries", () -> dao.getTreatRateListType1().size() > 0
                && dao.getMedRouteList().size() > 0 && dao.getUsageList().size() > 0);
    }

    private Activity room() {
        // Opening the room through the main screen's entry exercises the same path a user takes,
        // and follow returns the activity that tap started.
        Backend.tap(main.findViewById(R.id.tv_aptitude));
        return Backend.follow("the expert room");
    }

    // ---------------------------------------------------------------- job 26: the consulting room

    @Test
    public void roomCallsTheHeadOfTheQueueAndPassesAPatientWhoDoesNotCome() {
        // Job 26: the queue of visits 61001 and 61002 for the signed-in expert.
        Activity room = room();
        // The header shows the head of the queue; the wait covers the asynchronous queue load
        // before the name and doctor fields are read.
        Backend.waitFor("the queue", () -> "ZJ20240620001".equals(text(room, R.id.tv_num_evrs)));
        assertEquals("王建国", text(room, R.id.tv_sickname_evrs));
        assertEquals("刘晓光", text(room, R.id.tv_docname_evrs));
        // One row in the waiting list while the next-patient button stays hidden until a call has
        // gone unanswered.
        assertEquals(1, ((ListView) room.findViewById(R.id.mlv_sick_expertvisitroom)).getAdapter().getCount());
        assertEquals(View.GONE, room.findViewById(R.id.btn_next_expertvisitroom).getVisibility());

        // Tapping the call area records a call on the server and starts a countdown whose text
        // ends in "s" once it is running.
        Backend.tap(room.findViewById(R.id.rl_callout_expertvisitroom));
        Backend.waitFor("the call", () -> text(room, R.id.tv_callout_expertvisitroom).endsWith("s"));
        assertNotNull(reg("61001").get("callTime"));

        // the patient does not come in within the minute: the next patient is offered
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_next_expertvisitroom).getVisibility());
        Backend.tap(room.findViewById(R.id.btn_next_expertvisitroom));
        // Passing the patient moves visit 61001 to sort number 3 in the store, and the header then
        // moves on to the second number.
        Backend.waitFor("the pass", () -> Long.valueOf(3).equals(reg("61001").get("sortNo")));
        Backend.waitFor("the next patient", () -> "ZJ20240620002".equals(text(room, R.id.tv_num_evrs)));
        assertEquals("陈晓燕", text(room, R.id.tv_sickname_evrs));
    }

    @Test
    public void endingAVisitStoresItAndOpensTheRecordOnItsGuidanceTab() {
        synchronized (store) {
            // Set before the room opens so the first queue load already finds the patient in the
            // video room, showing the end button in place of the call area.
            reg("61001").put("visitStatus", 2L); // the patient came into the video room
        }
        Activity room = room();
        Backend.waitFor("the patient in the visit", () -> room.findViewById(R.id.btn_cancel_evrs).getVisibility() == View.VISIBLE
                && room.findViewById(R.id.rl_callout_expertvisitroom).getVisibility() == View.GONE);

        Backend.tap(room.findViewById(R.id.btn_enter_expertvisitroom));
        // Entering the room starts the call screen at once, with the visit's video room number as
        // an extra.
        Intent video = nextStarted();
        assertEquals(MakeCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("8800010001", video.getStringExtra("extra.room.number"));

        Backend.tap(room.findViewById(R.id.btn_cancel_evrs));
        // Ending the visit asks first; the confirmation sends the end request, which sets visit
        // status 3 on the server.
        confirmDialog();
        Backend.waitFor("the end of the visit", () -> Long.valueOf(3).equals(reg("61001").get("visitStatus")));
        // The detail screen starts only after the server replies, so the Intent is polled; the
        // one-element array lets the lambda store it, as lambdas can assign only to effectively
        // final locals.
        Intent[] started = new Intent[1];
        Backend.waitFor("the record detail", () -> (started[0] = nextStarted()) != null);
        Intent detail = started[0];
        assertEquals(ExpertRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("61001", detail.getStringExtra("regRecId"));
        // selectTabTwo tells the detail to open on its guidance tab, where the new advice and
        // prescriptions appear.
        assertTrue(detail.getBooleanExtra("selectTabTwo", false));
        Backend.waitFor("the queue moving on", () -> "ZJ20240620002".equals(text(room, R.id.tv_num_evrs)));
    }

    @Test
    public void aSinglePatientShowsTheCaseSummaryAndOpensTheMaterials() {
        synchronized (store) {
            // Status 4 takes visit 61002 out of the waiting queue, leaving 61001 as the only
            // patient, which the room shows with its case summary.
            reg("61002").put("regStatusId", 4L);
        }
        Activity room = room();
        Backend.waitFor("the case summary", () -> "反复胸闷气短3月，活动后加重，休息可缓解".equals(text(room, R.id.tv_desctext_etd)));
        assertEquals("高血压病史10年，规律服药", text(room, R.id.tv_historypast_etd));
        TextView materials = room.findViewById(R.id.tv_blzl);
        // The label carries the material count, 1 here, and is enabled because the count is not
        // zero.
        assertEquals("资料（1）", materials.getText().toString());
        assertTrue(materials.isEnabled());

        Backend.tap(materials);
        Intent data = nextStarted();
        assertEquals(ExpertDataActivity.class.getName(), data.getComponent().getClassName());
        // The data screen gets the visit under the key regRecId1 and isReturn 0.
        assertEquals("61001", data.getStringExtra("regRecId1"));
        assertEquals(0, data.getIntExtra("isReturn", -1));
    }

    @Test
    public void emptyQueueLeavesNothingToCall() {
        synchronized (store) {
            // Both visits leave the queue, so the room shows its no-data view and disables the
            // call and enter controls.
            reg("61001").put("regStatusId", 4L);
            reg("61002").put("regStatusId", 4L);
        }
        Activity room = room();
        Backend.waitFor("the empty queue", () -> room.findViewById(R.id.include_nodata).getVisibility() == View.VISIBLE);
        assertFalse(room.findViewById(R.id.rl_callout_expertvisitroom).isClickable());
        assertFalse(room.findViewById(R.id.btn_enter_expertvisitroom).isClickable());
    }

    // ---------------------------------------------------------------- job 27: records and detail

    @Test
    public void recordsListFinishedVisitsFilterAndOpenTheDetail() {
        // Job 27: the records list holds the two finished visits before any filter.
        Activity room = room();
        Backend.tap(room.findViewById(R.id.btn_titlebar_right));
        Activity records = Backend.follow("the visit records");
        assertTrue(records instanceof ExpertRecordsActivity);
        Backend.waitFor("the records", () -> rowCount(records) == 2);

        // the filter screen's answer: visits without an applying doctor
        Backend.tap(records.findViewById(R.id.imgbtn_titlebar_right));
        // Instead of driving the filter screen, the test takes the Intent it was started with and
        // hands back a hand-built answer.
        Intent filter = shadowOf(records).getNextStartedActivityForResult().intent;
        SearchItem none = new SearchItem();
        none.setId("2");
        none.setName("无");
        // Sex and date come back as empty SearchItems, so only the applying-doctor filter with id
        // 2 narrows the list, from 2 rows to 1.
        shadowOf(records).receiveResult(filter, Activity.RESULT_OK, new Intent()
                .putExtra("sex", new SearchItem()).putExtra("date", new SearchItem()).putExtra("hasDl", none));
        assertEquals("无", text(records, R.id.tv_isdl_expertrecords));
        Backend.waitFor("the filtered records", () -> rowCount(records) == 1);

        tapRecyclerRow(records, 0);
        Activity detail = Backend.follow("the record detail");
        // The one remaining row is visit 61004, whose detail shows a material count of 0.
        assertEquals("61004", detail.getIntent().getStringExtra("regRecId"));
        Backend.waitFor("the record", () -> "李秀英".equals(text(detail, R.id.tv_name__etd)));
        assertEquals("病历资料（0）", text(detail, R.id.btn_tl));
    }

    @Test
    public void aVisitsHerbalPrescriptionOpensAsItsPage() {
        // Opened directly on the guidance tab for visit 61003.
        Activity detail = open(ExpertRecordDetailActivity.class, new Intent().putExtra("regRecId", "61003").putExtra("selectTabTwo", true));
        RecyclerView guidance = detail.findViewById(R.id.list_guid);
        // the advice, the herbal prescription and the diagnosis, newest first
        Backend.waitFor("the guidance", () -> guidance.getAdapter() != null
                && ((BaseRecyclerAdapter<?>) guidance.getAdapter()).getDataList().size() == 3);
        // Row 1 is the herbal prescription, per the newest-first order of advice, prescription and
        // diagnosis; tapping it starts a page whose text shownPage returns.
        Backend.row(guidance, 1).performClick();
        String page = ClinicJobsTest.shownPage(nextStarted());
        // Passing the page as the assertion message prints the whole page when any fragment is
        // missing.
        assertTrue(page, page.contains("姓名：李秀英") && page.contains("诊断：原发性高血压") && page.contains("黄芪 30克")
                && page.contains("丹参 15克（后下）") && page.contains("共7付　用法：每日两次"));
    }

    // ---------------------------------------------------------------- job 28: diagnoses

    @Test
    public void diagnosisFoundInTheIcdListIsSavedForTheVisit() {
        // Job 28: saving with no diagnosis only toasts and sends nothing.
        Activity diagnosis = open(DiagnosisActivity.class, new Intent().putExtra("regRecId", "61001"));
        Backend.tap(diagnosis.findViewById(R.id.btn_titlebar_right));
        assertEquals("请添加诊断", ShadowToast.getTextOfLatestToast());

        ListView list = diagnosis.findViewById(R.id.mlistview_diagnosis);
        // The diagnosis list always ends in an add footer, so the last adapter position is the add
        // entry.
        Backend.tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)); // "添加诊断" footer
        Activity add = Backend.follow("the ICD search");
        ((EditText) add.findViewById(R.id.edit_dianosisadd)).setText("高血");
        ListView found = add.findViewById(R.id.mlistview_diagnosisadd);
        // Typing the keyword triggers the ICD search; one match is expected.
        Backend.waitFor("the ICD entries", () -> found.getAdapter().getCount() == 1);
        tapRow(found, 0);
        // Picking a match finishes the search screen with the entry as its result, which
        // returnResult then delivers to the diagnosis screen.
        assertTrue(add.isFinishing());
        returnResult(diagnosis, add);

        Backend.tap(diagnosis.findViewById(R.id.btn_titlebar_right));
        // Saving sends the list; the store keeps it as a list of maps with the ICD code and
        // disease name, and the screen closes after the reply.
        Backend.waitFor("the saved diagnosis", () -> reg("61001").get("diagnosis") != null);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> saved = (List<Map<String, Object>>) reg("61001").get("diagnosis");
        assertEquals(1, saved.size());
        assertEquals("I10", saved.get(0).get("icd10Id"));
        assertEquals("原发性高血压", saved.get(0).get("sickName"));
        Backend.waitFor("the screen closing", diagnosis::isFinishing);
    }

    @Test
    public void diagnosisAlreadyListedIsNotAddedTwiceAndLeavingAsksFirst() {
        Activity diagnosis = open(DiagnosisActivity.class, new Intent().putExtra("regRecId", "61003"));
        ListView list = diagnosis.findViewById(R.id.mlistview_diagnosis);
        // Visit 61003 already has diagnosis I10 stored, so the list loads one row plus the footer.
        Backend.waitFor("the saved diagnoses", () -> list.getAdapter().getCount() == 2); // I10 and the footer

        QueryICDListBean.DiagnosisBean again = new QueryICDListBean.DiagnosisBean();
        again.setIcd10Id("I10");
        again.setSickName("原发性高血压");
        Backend.tap(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)); // "添加诊断" footer
        // Returning an entry with the same ICD code as a listed one leaves the count at 2:
        // duplicates by code are not added.
        shadowOf(diagnosis).receiveResult(shadowOf(diagnosis).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("item", again));
        assertEquals(2, list.getAdapter().getCount());

        // Leaving with the list changed opens a confirmation dialog and keeps the screen open.
        diagnosis.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(diagnosis.isFinishing());
    }

    // ---------------------------------------------------------------- job 29: expert advice

    @Test
    public void adviceWrittenFromATemplateIsSavedAndCountsTheTemplate() {
        // Job 29: the submit button starts disabled while the advice text is empty.
        Activity advice = open(ExpertAdviceActivity.class, new Intent().putExtra("regRecId", "61001"));
        assertFalse(advice.findViewById(R.id.btn_right).isEnabled());

        Backend.tap(advice.findViewById(R.id.tv_select_mb));
        Activity models = Backend.follow("the report templates");
        // Two stored report templates; picking row 0 fills the advice field with its text.
        Backend.waitFor("the templates", () -> rowCount(models) == 2);
        tapRecyclerRow(models, 0);
        returnResult(advice, models);
        String text = "低盐低脂饮食，规律服用降压药，每日早晚测量血压并记录。";
        assertEquals(text, text(advice, R.id.et_content_expertadvice));
        assertTrue(advice.findViewById(R.id.btn_right).isEnabled());

        Backend.tap(advice.findViewById(R.id.btn_submit));
        // Submitting stores the text as the visit's expert suggestion.
        Backend.waitFor("the saved advice", () -> text.equals(reg("61001").get("expertSuggest")));
        synchronized (store) {
            // Picking the template also raises its use count on the server, here expected at 4.
            assertEquals(4L, store.find("outRepModels", "modelId", "65101").get("useNum"));
        }
    }

    @Test
    public void adviceKeptAsTemplateNeedsATitle() {
        // Advice text can come in through the content extra, so the template dialog has something
        // to keep without typing.
        Activity advice = open(ExpertAdviceActivity.class, new Intent().putExtra("regRecId", "61001")
                .putExtra("content", "两周后复诊"));
        Backend.tap(advice.findViewById(R.id.btn_cancel));
        Dialog title = ShadowDialog.getLatestDialog();
        // An empty title is refused with a toast and the dialog stays up, so the same dialog can
        // take the title and OK again.
        title.findViewById(R.id.btn_ok_writemsg).performClick();
        assertEquals("请输入模板标题", ShadowToast.getTextOfLatestToast());
        ((EditText) title.findViewById(R.id.text_message_writemsg)).setText("复诊提醒");
        title.findViewById(R.id.btn_ok_writemsg).performClick();
        // Keeping a template adds a new row under its title and also saves the text as the visit's
        // advice.
        Backend.waitFor("the saved template", () -> !rows("outRepModels", "modelName", "复诊提醒").isEmpty());
        assertEquals("两周后复诊", rows("outRepModels", "modelName", "复诊提醒").get(0).get("modelTxt"));
        assertEquals("两周后复诊", reg("61001").get("expertSuggest"));
    }

    @Test
    public void newKeywordAfterTheSecondPageOfTemplatesListsItsRowsAlone() {
        // 2 stored templates plus 16 gives 18, more than the first page of 15, so a second page is
        // needed.
        synchronized (store) { // 16 templates more, so the list has a second page
            for (int i = 0; i < 16; i++) {
                Map<String, Object> model = new HashMap<>();
                model.put("modelId", String.valueOf(65150 + i));
                model.put("docId", "10001");
                model.put("modelName", "复诊提醒" + i);
                model.put("modelTxt", "两周后复诊");
                model.put("updateTime", "2024-05-01 10:00:00");
                store.table("outRepModels").add(model);
            }
        }
        Activity advice = open(ExpertAdviceActivity.class, new Intent().putExtra("regRecId", "61001"));
        Backend.tap(advice.findViewById(R.id.tv_select_mb));
        Activity models = Backend.follow("the report templates");
        // The first page holds 15 rows of the 18.
        Backend.waitFor("the first page", () -> rowCount(models) == 15);
        // Binding position 15, one past the data, produces the loading row, which requests the
        // next page; the data grows to 18.
        Backend.row(recycler(models), 15); // the loading row brings the second page
        Backend.waitFor("the second page", () -> rowCount(models) == 18);
        ((EditText) models.findViewById(R.id.et_patientsearch)).setText("冠心病");
        // A new keyword must replace the accumulated pages rather than append to them, so exactly
        // one matching row remains.
        Backend.waitFor("the keyword's template alone", () -> rowCount(models) == 1);
    }

    // ---------------------------------------------------------------- job 30: western prescription

    @Test
    public void westernDrugFoundDosedAndPrescribed() {
        // Job 30: the dosage screen reads routes and rates from the local dictionaries, so they
        // must be stored first.
        waitForDictionaries();
        Activity select = open(PresSelectActivity.class, new Intent().putExtra("presselect.regRecId", "61001"));
        // The template button turns enabled once the select screen's template check has answered.
        Backend.waitFor("the template check", () -> select.findViewById(R.id.btn_template_presselect).isEnabled());
        Backend.tap(select.findViewById(R.id.rl_wdrug_presselect));
        Activity search = Backend.follow("the drug search");
        ((EditText) search.findViewById(R.id.edit_preswdrugsearch)).setText("硝苯");
        ListView found = search.findViewById(R.id.mlistview_preswdrugsearch);
        Backend.waitFor("the drugs found", () -> found.getAdapter().getCount() == 1);
        tapRow(found, 0);
        Activity add = Backend.follow("the dosage screen");
        // The drug detail loads after the pick; its route is filled as the default.
        Backend.waitFor("the drug detail", () -> "硝苯地平控释片".equals(text(add, R.id.tv_drugname_preswdrugadd)));
        assertEquals("口服", text(add, R.id.tv_medroute_preswdrugadd));
        ((EditText) add.findViewById(R.id.et_unitnum_preswdrugadd)).setText("1");
        ((EditText) add.findViewById(R.id.et_days_preswdrugadd)).setText("14");
        Backend.tap(add.findViewById(R.id.ll_treaterate_preswdrugadd));
        choose(0); // 每日一次
        // Once daily for 14 days at 1 tablet is 14 tablets; at 7 tablets a box that is 2 boxes.
        assertEquals("2", text(add, R.id.et_quanlity_preswdrugadd)); // 14 tablets, 7 a box
        Backend.tap(add.findViewById(R.id.btn_tl));
        // The search screen started the dosage screen, so it receives the drug and then opens the
        // prescription screen.
        returnResult(search, add);

        Activity prescription = Backend.follow("the prescription");
        assertTrue(prescription instanceof PresWDrugActivity);
        Backend.tap(prescription.findViewById(R.id.btn_right));
        confirmDialog();
        Backend.waitFor("the prescription saved", () -> !rows("prescrs", "regRecId", "61001").isEmpty());
        Map<String, Object> saved = rows("prescrs", "regRecId", "61001").get(0);
        // Type 1 marks a western prescription; the stored drug keeps quantity, days and the rate
        // id of the first choice row.
        assertEquals(1L, saved.get("prestypeId"));
        @SuppressWarnings("unchecked")
        Map<String, Object> drug = ((List<Map<String, Object>>) saved.get("drugs")).get(0);
        assertEquals("20002", drug.get("drugId"));
        assertEquals("2", drug.get("quanlity"));
        assertEquals("14", drug.get("days"));
        assertEquals("1", drug.get("treateRateId"));
    }

    @Test
    public void quantityCountsTheFirstDoseAndKeepsATypedTotal() {
        waitForDictionaries();
        // Opened directly with a drug id and route id 1; the sale unit text shows the detail has
        // loaded.
        Activity add = open(PresWDrugAddActivity.class, new Intent().putExtra("extra.drugid", "20002")
                .putExtra("extra.medrouteId", 1));
        Backend.waitFor("the drug detail", () -> "盒".equals(text(add, R.id.tv_saleunit_preswdrugadd)));
        Backend.tap(add.findViewById(R.id.btn_tl));
        // Saving without a dose is refused with a toast and no result.
        assertEquals("请输入每次剂量", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_unitnum_preswdrugadd)).setText("2");
        ((EditText) add.findViewById(R.id.et_firstnum_preswdrugadd)).setText("4");
        ((EditText) add.findViewById(R.id.et_days_preswdrugadd)).setText("7");
        Backend.tap(add.findViewById(R.id.ll_treaterate_preswdrugadd));
        // Three times a day for 7 days is 21 doses; the first dose of 4 replaces one, so 4 plus 20
        // times 2 is 44 tablets, and 44 at 7 a box rounds up to 7 boxes.
        choose(2); // 每日三次: 4 + 20 x 2 = 44 tablets, 7 a box
        assertEquals("7", text(add, R.id.et_quanlity_preswdrugadd));

        ((EditText) add.findViewById(R.id.et_quanlity_preswdrugadd)).setText("10");
        ((EditText) add.findViewById(R.id.et_days_preswdrugadd)).setText("14");
        // A total typed by hand survives a later change of days that would otherwise recompute it.
        assertEquals("10", text(add, R.id.et_quanlity_preswdrugadd));
        Backend.tap(add.findViewById(R.id.btn_tl));
        PresWDrugItem item = (PresWDrugItem) shadowOf(add).getResultIntent().getSerializableExtra(PresWDrugActivity.presWDrugItemExtra);
        assertEquals("10", item.quanlity);
        // The result item keeps the typed 10 and 3 doses a day.
        assertEquals(3.0, item.treate, 0);
    }

    @Test
    public void doseTypedOverTheSelectedDoseReplacesIt() {
        waitForDictionaries();
        Activity add = open(PresWDrugAddActivity.class, new Intent().putExtra("extra.drugid", "20002")
                .putExtra("extra.medrouteId", 1));
        Backend.waitFor("the drug detail", () -> "盒".equals(text(add, R.id.tv_saleunit_preswdrugadd)));
        EditText dose = add.findViewById(R.id.et_unitnum_preswdrugadd);
        dose.setText("1.5");
        // the whole dose selected and 2 typed over it, as the keyboard hands it to the field
        dose.getText().replace(0, dose.length(), "2");
        assertEquals("2", text(add, R.id.et_unitnum_preswdrugadd));
    }

    /** Visit 61001's western prescription from template 65201, shown with its one group and the footer. */
    private Activity templatePrescriptionOfVisit() {
        waitForDictionaries();
        // Template 65201 loaded for visit 61001, the shared start of the group tests below.
        Activity prescription = open(PresWDrugActivity.class, new Intent().putExtra(PresTemplateActivity.extraTrpiId, "65201")
                .putExtra("presselect.regRecId", "61001"));
        ListView drugs = prescription.findViewById(R.id.mlistview_preswdrug);
        // One group row plus the add-drug footer.
        Backend.waitFor("the template's group", () -> drugs.getAdapter().getCount() == 2);
        return prescription;
    }

    /** The prescription's first group, opened from its row. */
    private static Activity firstGroupOf(Activity prescription) {
        ListView drugs = prescription.findViewById(R.id.mlistview_preswdrug);
        Backend.tap(drugs.getAdapter().getView(0, null, drugs));
        return Backend.follow("the group");
    }

    /** The dosage screen of a group's first drug. */
    private static Activity dosageOfFirstDrug(Activity group) {
        ListView groupDrugs = group.findViewById(R.id.lv_preswdrugedit);
        // The row's description child is the tap target that opens the dosage screen.
        Backend.tap(groupDrugs.getAdapter().getView(0, null, groupDrugs).findViewById(R.id.tv_desc));
        return Backend.follow("the dosage screen");
    }

    @Test
    public void editedDoseOfAGroupsDrugSavesTheTotalItGives() {
        Activity prescription = templatePrescriptionOfVisit();
        Activity group = firstGroupOf(prescription);
        Activity add = dosageOfFirstDrug(group);
        Backend.waitFor("the drug detail", () -> "盒".equals(text(add, R.id.tv_saleunit_preswdrugadd)));
        // The template's drug starts at 1 box.
        assertEquals("1", text(add, R.id.et_quanlity_preswdrugadd));
        ((EditText) add.findViewById(R.id.et_unitnum_preswdrugadd)).setText("2");
        ((EditText) add.findViewById(R.id.et_days_preswdrugadd)).setText("21");
        // 2 tablets once daily for 21 days is 42 tablets, which at 7 a box is exactly 6 boxes.
        assertEquals("6", text(add, R.id.et_quanlity_preswdrugadd)); // 42 tablets, 7 a box
        Backend.tap(add.findViewById(R.id.btn_tl));
        returnResult(group, add);
        Backend.tap(group.findViewById(R.id.btn_tl));
        // the group comes back as a copy, as it does across processes
        Parcel parcel = Parcel.obtain();
        // Writing the result Intent to a parcel and rewinding to position 0 lets createFromParcel
        // build a fresh Intent, so the prescription screen gets copies of the group's objects, not
        // the same ones.
        shadowOf(group).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(prescription).receiveResult(shadowOf(prescription).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));

        Backend.tap(prescription.findViewById(R.id.btn_right));
        confirmDialog();
        Backend.waitFor("the prescription saved", () -> !rows("prescrs", "regRecId", "61001").isEmpty());
        @SuppressWarnings("unchecked")
        Map<String, Object> drug = ((List<Map<String, Object>>) rows("prescrs", "regRecId", "61001").get(0).get("drugs")).get(0);
        // The edited total and days reach the saved prescription through the copied group.
        assertEquals("6", drug.get("quanlity"));
        assertEquals("21", drug.get("days"));
    }

    @Test
    public void reopenedDrugKeepsTheTotalSetByHandOnceItsDetailLoads() {
        // The stored drug's quantity is set to 3, above the 1 box its dose and days would compute.
        synchronized (store) { // the template's drug was kept with 3 boxes, where 7 days of one tablet take 1
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> groups = (List<Map<String, Object>>) store.find("trpis", "trpiId", "65201").get("groups");
            @SuppressWarnings("unchecked")
            Map<String, Object> kept = ((List<Map<String, Object>>) groups.get(0).get("drugs")).get(0);
            kept.put("quanlity", "3");
        }
        Activity prescription = templatePrescriptionOfVisit();
        Activity group = firstGroupOf(prescription);
        Activity add = dosageOfFirstDrug(group);
        // the maker is not in the template: it shows once the drug detail has come
        Backend.waitFor("the drug detail", () -> "拜耳医药保健有限公司".equals(text(add, R.id.tv_production_preswdrugadd)));
        assertEquals("1", text(add, R.id.et_unitnum_preswdrugadd));
        // The hand-set 3 is kept after the detail loads, not recomputed to 1.
        assertEquals("3", text(add, R.id.et_quanlity_preswdrugadd));
        Backend.tap(add.findViewById(R.id.btn_tl));
        PresWDrugItem item = (PresWDrugItem) shadowOf(add).getResultIntent().getSerializableExtra(PresWDrugActivity.presWDrugItemExtra);
        assertEquals("3", item.quanlity);
    }

    @Test
    public void drugAddedToTheTemplatesGroupIsSavedInOneGroupAndKeptAsANewTemplate() {
        Activity prescription = templatePrescriptionOfVisit();
        ListView drugs = prescription.findViewById(R.id.mlistview_preswdrug);

        // Position 1 is the add-drug footer after the template's single group.
        Backend.tap(drugs.getAdapter().getView(1, null, drugs)); // "添加药品"
        Activity search = Backend.follow("the drug search");
        ((EditText) search.findViewById(R.id.edit_preswdrugsearch)).setText("阿司匹林");
        ListView found = search.findViewById(R.id.mlistview_preswdrugsearch);
        Backend.waitFor("the drugs found", () -> found.getAdapter().getCount() == 1);
        tapRow(found, 0);
        Activity add = Backend.follow("the dosage screen");
        Backend.waitFor("the drug detail", () -> "阿司匹林肠溶片".equals(text(add, R.id.tv_drugname_preswdrugadd)));
        ((android.widget.CheckBox) add.findViewById(R.id.cb_group_preswdrugadd)).setChecked(true);
        assertEquals("每日一次(qd)", text(add, R.id.tv_treaterate_preswdrugadd)); // the group's usage
        ((EditText) add.findViewById(R.id.et_unitnum_preswdrugadd)).setText("1");
        Backend.tap(add.findViewById(R.id.btn_tl));
        returnResult(search, add);
        // The search screen finishes after forwarding the drug, and its result then goes on to the
        // prescription screen.
        assertTrue(search.isFinishing());
        returnResult(prescription, search);
        // Still 2 rows: the added drug joined the group, leaving one group and the footer.
        assertEquals(2, drugs.getAdapter().getCount());

        // The left button saves and keeps as a template; confirming opens a dialog for the new
        // template's name.
        Backend.tap(prescription.findViewById(R.id.btn_left)); // save and keep as a template
        confirmDialog();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.text_message_writemsg)).setText("降压联合方");
        name.findViewById(R.id.btn_ok_writemsg).performClick();
        Backend.waitFor("the prescription saved", () -> !rows("prescrs", "regRecId", "61001").isEmpty());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> saved = (List<Map<String, Object>>) rows("prescrs", "regRecId", "61001").get(0).get("drugs");
        assertEquals(2, saved.size());
        // The added drug is stored as row 2 of group 1 with the group's 7 days.
        assertEquals("1", saved.get(1).get("groupNo"));
        assertEquals("2", saved.get(1).get("rownr"));
        assertEquals("7", saved.get(1).get("days"));
        List<Map<String, Object>> kept = rows("trpis", "trpiName", "降压联合方");
        assertEquals(1, kept.size());
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> groups = (List<Map<String, Object>>) kept.get(0).get("groups");
        // The new template keeps the single group, and the source template's use count rises to 3.
        assertEquals(1, groups.size());
        synchronized (store) {
            assertEquals(3L, store.find("trpis", "trpiId", "65201").get("useNum"));
        }
    }

    @Test
    public void drugPickedAgainForItsGroupLeavesTheGroupAsItWas() {
        Activity group = firstGroupOf(templatePrescriptionOfVisit());
        ListView drugs = group.findViewById(R.id.lv_preswdrugedit);
        // First a new drug is added for 7 days; the second pass returns the same drug id for 14
        // days.
        for (String days : new String[] {"7", "14"}) { // a second drug for 7 days, then the same drug for 14
            Backend.tap(drugs.getAdapter().getView(drugs.getAdapter().getCount() - 1, null, drugs)); // "添加药品"
            PresWDrugItem picked = new PresWDrugItem();
            picked.drugId = "20003";
            picked.drugName = "阿托伐他汀钙片";
            picked.days = days;
            shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra(PresWDrugActivity.presWDrugItemExtra, picked));
        }
        // The repeat pick adds no row and does not replace the first one's days.
        assertEquals(3, drugs.getAdapter().getCount()); // the two drugs and the footer
        assertEquals("7", ((PresWDrugItem) drugs.getAdapter().getItem(0)).days);
    }

    // ---------------------------------------------------------------- job 31: herbal prescription

    @Test
    public void herbalPrescriptionDosedOnTheKeyPadAndSaved() {
        waitForDictionaries();
        // Job 31: flag 1 opens the herb search for a visit; picking a herb opens the herbal
        // prescription.
        Activity add = open(PresCDrugAddActivity.class, new Intent().putExtra("extra.flag", 1)
                .putExtra("presselect.regRecId", "61001"));
        ((EditText) add.findViewById(R.id.edit_prescdrugadd)).setText("黄芪");
        ListView found = add.findViewById(R.id.mlistview_prescdrugadd);
        Backend.waitFor("the herbs found", () -> found.getAdapter().getCount() == 1);
        tapRow(found, 0);
        Activity prescription = Backend.follow("the herbal prescription");
        assertTrue(prescription instanceof PresCDrugActivity);

        Backend.tap(prescription.findViewById(R.id.btn_right));
        // Saving with a herb that has no weight names that herb in the toast.
        assertEquals("请填写药品黄芪用量", ShadowToast.getTextOfLatestToast());

        AdapterView<?> grid = prescription.findViewById(R.id.mgridview_prescdrug);
        try {
            // Kept apart from the previous tap by the same 600 ms that tapRow uses.
            Thread.sleep(600); // apart from the last tap
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Clicking the herb in the grid opens the editing panel with the key pad.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(View.VISIBLE, prescription.findViewById(R.id.linear_editdrug_prescdrug).getVisibility());
        // the key pad (xUtils drops a click that follows the last one within 300 ms, so keys are tapped as a user does)
        Backend.tap(prescription.findViewById(R.id.btn_one_prescdrug)); // 1
        Backend.tap(prescription.findViewById(R.id.btn_five_prescdrug)); // 5
        Backend.tap(prescription.findViewById(R.id.btn_baojian_prescdrug)); // 包煎
        // Keys 1 and 5 build the weight 15; the footnote key sets 包煎 without changing the weight.
        assertEquals("15", text(prescription, R.id.edit_weight_prescdrug));
        Backend.tap(prescription.findViewById(R.id.btn_complete_prescdrug)); // done

        Backend.tap(prescription.findViewById(R.id.btn_right));
        // A weighted herb is not enough: the usage must also be chosen.
        assertEquals("请选择用法", ShadowToast.getTextOfLatestToast());
        Backend.tap(prescription.findViewById(R.id.text_usage_prescdrug_bottom));
        // Usage row 1 is stored as usage id 2, which the later assertion checks.
        choose(1); // 每日两次
        Backend.tap(prescription.findViewById(R.id.text_meddecoc_prescdrug_bottom));
        choose(0);
        Backend.tap(prescription.findViewById(R.id.text_treaterate_prescdrug_bottom));
        choose(0); // 每日一剂
        ((EditText) prescription.findViewById(R.id.edit_precdrug_bottom)).setText("7");
        Backend.tap(prescription.findViewById(R.id.btn_right));
        confirmDialog();
        Backend.waitFor("the prescription saved", () -> !rows("prescrs", "regRecId", "61001").isEmpty());
        Map<String, Object> saved = rows("prescrs", "regRecId", "61001").get(0);
        // Type 2 marks a herbal prescription, with 7 doses, and the herb keeps its weight and
        // footnote.
        assertEquals(2L, saved.get("prestypeId"));
        assertEquals("2", saved.get("usageId"));
        assertEquals("7", saved.get("chmedNum"));
        @SuppressWarnings("unchecked")
        Map<String, Object> herb = ((List<Map<String, Object>>) saved.get("drugs")).get(0);
        assertEquals("21001", herb.get("drugId"));
        assertEquals("15", herb.get("unitNum"));
        assertEquals("包煎", herb.get("footnoteName"));
    }

    // ---------------------------------------------------------------- job 32: templates

    @Test
    public void templatePickedFromTheListFillsAPrescriptionThatIsSaved() {
        waitForDictionaries();
        // Job 32: type -1 lists both stored templates before a keyword narrows them to 1.
        Activity templates = open(PresTemplateActivity.class, new Intent().putExtra("extra.prestypeid", "-1")
                .putExtra("presselect.regRecId", "61001"));
        Backend.waitFor("the templates", () -> rowCount(templates) == 2);
        ((EditText) templates.findViewById(R.id.et_patientsearch)).setText("高血压");
        Backend.waitFor("the templates found", () -> rowCount(templates) == 1);
        tapRecyclerRow(templates, 0);
        Activity prescription = Backend.follow("the template's prescription");
        assertTrue(prescription instanceof PresWDrugActivity);
        ListView drugs = prescription.findViewById(R.id.mlistview_preswdrug);
        // More than the footer row means the template's drugs have loaded.
        Backend.waitFor("the template's drugs", () -> drugs.getAdapter().getCount() > 1);

        Backend.tap(prescription.findViewById(R.id.btn_right));
        confirmDialog();
        Backend.waitFor("the prescription saved", () -> !rows("prescrs", "regRecId", "61001").isEmpty());
        synchronized (store) {
            // Saving a prescription built from template 65201 raises that template's use count to
            // 3.
            assertEquals(3L, store.find("trpis", "trpiId", "65201").get("useNum"));
        }
    }

    @Test
    public void templatesAreEditedAndDeletedInTemplateMode() {
        // Flag 2 opens a template for editing rather than a prescription for a visit.
        Activity herbal = open(PresCDrugActivity.class, new Intent().putExtra(PresTemplateActivity.extraTrpiId, "65202")
                .putExtra("extra.flag", 2));
        EditText name = herbal.findViewById(R.id.et_trpi_name);
        Backend.waitFor("the herbal template", () -> "益气活血方".equals(name.getText().toString()));
        name.setText("益气活血加减方");
        Backend.tap(herbal.findViewById(R.id.btn_right));
        Backend.waitFor("the template saved", () -> !rows("trpis", "trpiName", "益气活血加减方").isEmpty());
        Map<String, Object> saved = rows("trpis", "trpiName", "益气活血加减方").get(0);
        // Saving after the rename keeps the same template id, updating that row rather than adding
        // a new one.
        assertEquals("65202", saved.get("trpiId"));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> herbs = (List<Map<String, Object>>) saved.get("drugs");
        assertEquals(3, herbs.size());
        // The herb list keeps all 3 herbs, and the third keeps its footnote.
        assertEquals("后下", herbs.get(2).get("footnoteName")); // 丹参 keeps its footnote

        Activity western = open(PresWDrugActivity.class, new Intent().putExtra(PresTemplateActivity.extraTrpiId, "65201")
                .putExtra("extra.flag", 2));
        Backend.waitFor("the western template", () -> "高血压常用方".equals(text(western, R.id.et_trpi_name)));
        // In template mode the title bar button deletes the template after confirmation, and the
        // screen closes after the reply.
        Backend.tap(western.findViewById(R.id.btn_titlebar_right));
        confirmDialog();
        Backend.waitFor("the template deleted", () -> rows("trpis", "trpiId", "65201").isEmpty());
        Backend.waitFor("the screen closing", western::isFinishing);
    }

    // ---------------------------------------------------------------- job 33: duty sections

    @Test
    public void dayWithoutDutyCannotStartReceiving() {
        synchronized (store) {
            // Job 33: with no duty plans the screen still loads the expert but cannot start
            // receiving.
            store.table("expertDutyPlans").clear();
        }
        Activity section = open(ExpertVisitSectionActivity.class, new Intent());
        // Enabling of the next control is the sign that the expert's data has loaded.
        Backend.waitFor("the expert", () -> section.findViewById(R.id.tv_next_clinicsection).isEnabled());
        assertFalse(section.findViewById(R.id.btn_register_clinicsection).isEnabled());
    }

    @Test
    public void dutySectionStartsAndStopsReceiving() {
        Activity section = open(ExpertVisitSectionActivity.class, new Intent());
        TextView register = section.findViewById(R.id.btn_register_clinicsection);
        Backend.waitFor("the duty week", () -> register.isEnabled());
        assertEquals("开始接诊", register.getText().toString());
        // The duty week shows one child per day, 7 in all.
        assertEquals(7, ((LinearLayout) section.findViewById(R.id.layout_workpaln_clinicsection)).getChildCount());

        Backend.tap(register);
        Backend.waitFor("receiving", () -> "停止接诊".equals(register.getText().toString()));
        // Starting stores on-duty status 1 and opens the expert room.
        assertEquals("1", rows("expertOnduties", "docId", "10001").get(0).get("ondutyStatus"));
        assertEquals(ExpertVisitRoomActivity.class.getName(), nextStarted().getComponent().getClassName());

        Backend.tap(register);
        Backend.waitFor("stopped", () -> "开始接诊".equals(register.getText().toString()));
        // A second tap stops receiving, sets status 0 and turns the label back.
        assertEquals("0", rows("expertOnduties", "docId", "10001").get(0).get("ondutyStatus"));
    }
}
