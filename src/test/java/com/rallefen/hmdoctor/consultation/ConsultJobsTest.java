/*
 * Drives the remote-consultation screens under Robolectric against the stub backend and checks
 * both what the screens show and what the server's store holds afterwards. setUp runs before each
 * test and stores the server in a field, so con() can read conRecs records after the UI acts. Most
 * tests sign in first, then build activities from intents, either ones they make or ones captured
 * from the application's started-activity queue through nextStarted. They tap views and wait with
 * Backend.waitFor, because loads and saves finish asynchronously. Where a screen would be opened
 * for a result, a test hands the result to the waiting screen through onActivityResult or
 * receiveResult.
 */
package com.rallefen.hmdoctor.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.hmdoctor.consultation.activity.ConDetailActivity;
import com.rallefen.hmdoctor.consultation.activity.ConsulationGraphActivity;
import com.rallefen.hmdoctor.consultation.activity.ConsultaionActivity;
import com.rallefen.hmdoctor.consultation.activity.FindDoctorActivity;
import com.rallefen.hmdoctor.consultation.activity.NewConApplyActivity;
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity;
import com.rallefen.hmdoctor.consultation.bean.Experts;
import com.rallefen.hmdoctor.consultation.detail.ClinicDataMainFragment;
import com.rallefen.hmdoctor.consultation.detail.ConDetailApplyFragment;
import com.rallefen.hmdoctor.consultation.detail.ConsultationReportFragment;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.PreferentialActivity;

import com.rallefen.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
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

/** Jobs 34 and 35: remote consultation (list, detail, experts, report, finishing) and the older request form. */
@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {

    /**
     * Set before each test; con() and the store assertions read records through it, and the second
     * test marks an order paid on it.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Runs before each test, so the server is in place before any test or helper touches it.
        server = Backend.start();
    }

    private Map<String, Object> con(String id) {
        // Finds the record whose conRecId matches in the store's conRecs table. Tests read fields
        // such as repContent, saleOrderId and conStatusId from it to check what the app sent.
        return server.store().find("conRecs", "conRecId", id);
    }

    private static void waitToast(String text) {
        // Succeeds as soon as the most recent toast has exactly this text. Calls in a row
        // therefore use different texts, as the report test does with its hint toast and then its
        // save toast.
        Backend.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Intent nextStarted(String what) {
        // A one-slot array carries the intent out of the lambda, which can only capture
        // effectively final locals.
        final Intent[] started = new Intent[1];
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call takes
        // the next start of any class. A caller expecting a given screen must have consumed every
        // earlier start.
        Backend.waitFor(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        // Only the activity's own fragment manager is searched, so fragments nested in a child
        // manager are not found. The data tab's materials are reached through
        // getChildFragmentManager for that reason.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // isInstance also matches subclasses; the first match in the manager's order wins.
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Fails the test with the missing type's name when the screen has no such fragment, for
        // example when a pager page was never created.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ConDetailActivity detail(String conRecId) {
        // Same extra key and value form the list row puts into its intent, as the first test
        // asserts, so a screen built here matches one opened by a tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConDetailActivity.class);
        intent.putExtra("extra.conrecid", conRecId);
        // setup() carries the activity through create, start and resume, so its fragments exist
        // when fragment() is called on the result.
        return Robolectric.buildActivity(ConDetailActivity.class, intent).setup().get();
    }

    /** Job 34: the home tip opens the list; a row opens the detail; the report is written and the consultation finished. */
    @Test
    public void listOpensDetailWhereReportIsWrittenAndConsultationFinished() {
        // signIn returns the main screen; the tip view on it opens the consultation list.
        MainActivity main = Backend.signIn();
        Backend.tap(main.findViewById(R.id.tv_tip_set));
        ConsultaionActivity list = (ConsultaionActivity) Backend.follow("the consultation list");
        RecyclerView rows = list.findViewById(R.id.mrv_basecyclerview);
        // The adapter can still be null before the first answer arrives, hence the null check
        // before the cast. Three rows means the list is loaded.
        Backend.waitFor("the consultations", () -> rows.getAdapter() != null
                && ((BaseRecyclerAdapter<?>) rows.getAdapter()).getDatas().size() == 3);
        // newest first: 61003 (invited), 61002, 61001; 61004 is another doctor's
        View second = Backend.row(rows, 1);
        // Backend.row lays out the row at index 1, which is 61002 in the order the comment above
        // gives.
        assertEquals("王建国", ((TextView) second.findViewById(R.id.tv_name_consultation)).getText().toString());
        assertEquals("待会诊", ((TextView) second.findViewById(R.id.tv_state_consultation)).getText().toString());
        // Tapping the row's evaluate area starts the detail. The intent is checked for class and
        // id, then used to build the detail, so the detail gets exactly the extras the app sent.
        Backend.tap(second.findViewById(R.id.layout_evalute));
        Intent open = nextStarted("the detail");
        assertEquals(ConDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("61002", open.getStringExtra("extra.conrecid"));

        ConDetailActivity detail = Robolectric.buildActivity(ConDetailActivity.class, open).setup().get();
        ConDetailApplyFragment apply = fragment(detail, ConDetailApplyFragment.class);
        TextView state = apply.getView().findViewById(R.id.tv_state_conde);
        // The state text is filled only after the detail's load answers, so this wait also waits
        // for that load.
        Backend.waitFor("the detail", () -> "待会诊".equals(state.getText().toString()));
        // the applicant may still invite experts to a consultation being held
        View addDoc = apply.getView().findViewById(R.id.btn_adddoc_condetailapplyheader);
        assertEquals(View.VISIBLE, addDoc.getVisibility());
        // The doctor picker is only checked by class and never built.
        Backend.tap(addDoc);
        assertEquals(FindDoctorActivity.class.getName(), nextStarted("the doctor picker").getComponent().getClassName());

        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(3);
        // Idling the main looper runs the work posted by the page change, so the report page's
        // fragment exists before fragment() looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ConsultationReportFragment report = fragment(detail, ConsultationReportFragment.class);
        EditText content = report.getView().findViewById(R.id.text_content);
        // The editor is shown and enabled only once the report state is loaded. Typing earlier
        // could hit a view that is still hidden.
        Backend.waitFor("the report editor", () -> content.getVisibility() == View.VISIBLE && content.isEnabled());
        Backend.tap(report.getView().findViewById(R.id.btn_tl));
        // Saving with an empty editor only gives the hint toast; nothing is stored.
        waitToast("请输入会诊建议");
        content.setText("建议冠脉造影后评估支架治疗");
        Backend.tap(report.getView().findViewById(R.id.btn_tl));
        waitToast("保存成功");
        // The store holds the exact typed text, so the save sent the editor's content unchanged.
        assertEquals("建议冠脉造影后评估支架治疗", con("61002").get("repContent"));

        View finish = apply.getView().findViewById(R.id.btn_left);
        assertEquals(View.VISIBLE, finish.getVisibility());
        Backend.tap(finish);
        // The finish button asks for confirmation first, and the newest dialog is that
        // confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok_dialog_hint2).performClick();
        Backend.waitFor("the finished consultation", () -> "已完成".equals(state.getText().toString()));
        // The store's value may be any Number type, so it is compared as a long. Status 5 pairs
        // with the 已完成 text.
        assertEquals(5L, ((Number) con("61002").get("conStatusId")).longValue());
        // The invite button, visible while the consultation was being held, hides once it is
        // finished.
        assertEquals(View.GONE, addDoc.getVisibility());
    }

    /** Job 34: inviting an expert bills the fee and opens the payment with the new order; paying makes it 待会诊. */
    @Test
    public void invitingAnExpertBillsTheFeeAndPayingArrangesTheConsultation() {
        Backend.signIn();
        // 61001 starts in 待安排, waiting for an expert to be chosen and paid for.
        ConDetailActivity detail = detail("61001");
        ConDetailApplyFragment apply = fragment(detail, ConDetailApplyFragment.class);
        TextView state = apply.getView().findViewById(R.id.tv_state_conde);
        Backend.waitFor("the detail", () -> "待安排".equals(state.getText().toString()));
        // With no expert chosen, the right button only gives the toast and starts nothing.
        Backend.tap(apply.getView().findViewById(R.id.btn_right));
        waitToast("请选择会诊专家");

        Experts chosen = new Experts();
        chosen.setDoctorId("11002");
        chosen.setDoctorName("周文静");
        chosen.setFeeId("81002");
        chosen.setFeeName("专家会诊费");
        chosen.setPrice("200.00");
        ArrayList<Experts> picked = new ArrayList<>();
        picked.add(chosen);
        // Feeds the fragment the result a doctor picker would return: request code 2020,
        // RESULT_OK, and one expert under selectDoc with price 200.00.
        apply.onActivityResult(2020, Activity.RESULT_OK, new Intent().putExtra("selectDoc", picked));
        TextView pay = apply.getView().findViewById(R.id.btn_right);
        // The right button now shows the fee taken from the chosen expert's price.
        assertTrue(pay.getText().toString().contains("200"));
        Backend.tap(pay);
        // Paying creates the sale order before the payment screen opens, so the store already
        // holds it when the intent is read.
        Intent payment = nextStarted("the payment");
        assertEquals(PreferentialActivity.class.getName(), payment.getComponent().getClassName());
        Map<String, Object> stored = con("61001");
        // The order in the payment intent is the one stored on the consultation. The money is the
        // expert's price as a string, the status moves to 2, and a bill exists for that order.
        assertEquals(payment.getStringExtra("extra_orderId"), stored.get("saleOrderId"));
        assertEquals("200.00", payment.getStringExtra("extra_money"));
        assertEquals(2L, ((Number) stored.get("conStatusId")).longValue());
        assertNotNull(server.store().find("bills", "saleOrderId", stored.get("saleOrderId")));

        // The order is marked paid on the server first; the call that follows then makes the
        // fragment behave as if the payment screen had returned with code 10010.
        server.markOrderPaid((String) stored.get("saleOrderId"));
        apply.onActivityResult(10010, Activity.RESULT_OK, null);
        // The reload after payment finds the paid order, and the state becomes 待会诊.
        Backend.waitFor("the arranged consultation", () -> "待会诊".equals(state.getText().toString()));
    }

    /** Job 34: a doctor no longer in the consultation is told so; an invited expert enters the room but cannot finish. */
    @Test
    public void detailRefusesOutsidersAndOnlyTheApplicantFinishes() {
        Backend.signIn();
        // 61004 belongs to another doctor; the detail only shows a dialog, so the screen itself is
        // not kept.
        detail("61004");
        // Both conditions are needed: a dialog that was shown and then closed would not count.
        Backend.waitFor("the left-consultation dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // the expert of 61003 sees no finish button (only the applicant finishes)
        ConDetailActivity invited = detail("61003");
        ConDetailApplyFragment apply = fragment(invited, ConDetailApplyFragment.class);
        TextView state = apply.getView().findViewById(R.id.tv_state_conde);
        Backend.waitFor("the detail", () -> "待会诊".equals(state.getText().toString()));
        // The invited expert has no finish button, yet the right button stays usable for entering
        // the room.
        assertEquals(View.GONE, apply.getView().findViewById(R.id.btn_left).getVisibility());
        assertTrue(apply.getView().findViewById(R.id.btn_right).isEnabled());
    }

    /** Job 34: the data tab's chart shows the indicators read from the consultation's reports, by date. */
    @Test
    public void dataChartShowsTheIndicatorsOfTheReports() {
        Backend.signIn();
        // The data tab is page 1 of the detail's pager.
        ConDetailActivity detail = detail("61002");
        ((ViewPager) detail.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ClinicDataMainFragment data = fragment(detail, ClinicDataMainFragment.class);
        // The materials page is a child fragment placed in fragment_container, and it has a view
        // only after it is attached, hence both checks.
        Backend.waitFor("the materials", () -> data.getChildFragmentManager().findFragmentById(R.id.fragment_container) != null
                && data.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView() != null);
        Backend.tap(data.getChildFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.btn_condatadraw));
        // The chart screen is built from the intent the draw button started.
        Activity chart = Robolectric.buildActivity(ConsulationGraphActivity.class, nextStarted("the chart")).setup().get();
        // The right title changes when the indicator is read from the reports, so waiting on it
        // waits for the chart data.
        Backend.waitFor("the indicator", () -> "空腹血糖".equals(((TextView) chart.findViewById(R.id.tv_right_graph)).getText().toString()));
        assertEquals("血生化", ((TextView) chart.findViewById(R.id.tv_left_graph)).getText().toString());
        LineData line = ((LineChart) chart.findViewById(R.id.linechart_graph)).getData();
        // One x value per report date, in date order.
        assertEquals(Arrays.asList("2024-06-10", "2024-06-24"), line.getXVals());
        // The smallest and largest indicator values read from the two reports, compared within
        // 0.001 because they are floats.
        assertEquals(6.4f, line.getYMin(), 0.001f);
        assertEquals(7.2f, line.getYMax(), 0.001f);
    }

    /** Job 34: each tab lists its own status, also once the screen is recreated: 待安排 holds 61001 alone. */
    @Test
    public void recreatedListTabShowsItsStatusAlone() {
        Backend.signIn();
        // The controller is kept so recreate() can rebuild the activity; after that, get() returns
        // the new instance.
        ActivityController<ConsultaionActivity> screen = Robolectric.buildActivity(ConsultaionActivity.class).setup();
        screen.recreate();
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment whose user-visible hint is true, which is the tab the pager
            // shows after the switch.
            tab = f.getUserVisibleHint() ? f : tab;
        }
        RecyclerView rows = tab.getView().findViewById(R.id.mrv_basecyclerview);
        // One row: only 61001 has this status, even though the fragments were restored by
        // recreation.
        Backend.waitFor("the consultations to arrange", () -> rows.getAdapter() != null
                && ((BaseRecyclerAdapter<?>) rows.getAdapter()).getDatas().size() == 1);
    }

    /** Job 34: a recreated detail still loads its materials, and a reload that fails keeps them shown. */
    @Test
    public void recreatedDataTabLoadsTheMaterialsAndAFailedReloadKeepsThem() {
        Backend.signIn();
        // The intent is kept on a controller instead of going through detail(), so the same
        // activity can be recreated.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConDetailActivity.class).putExtra("extra.conrecid", "61002");
        ActivityController<ConDetailActivity> screen = Robolectric.buildActivity(ConDetailActivity.class, intent).setup();
        screen.recreate();
        ((ViewPager) screen.get().findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ClinicDataMainFragment data = fragment(screen.get(), ClinicDataMainFragment.class);
        RecyclerView[] rows = new RecyclerView[1];
        // Polls until the child page exists, has a view, has an adapter and holds at least one
        // row; the list it finds is kept in rows[0] for later checks.
        Backend.waitFor("the materials", () -> {
            Fragment shown = data.getChildFragmentManager().findFragmentById(R.id.fragment_container);
            rows[0] = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.mrv_basecyclerview);
            return rows[0] != null && rows[0].getAdapter() != null && !((BaseRecyclerAdapter<?>) rows[0].getAdapter()).getDatas().isEmpty();
        });
        // The row count before the failed reload, compared with the count after it.
        int shown = ((BaseRecyclerAdapter<?>) rows[0].getAdapter()).getDatas().size();
        // Holds the store's monitor while changing its table, for any server code that
        // synchronizes on the same store.
        synchronized (server.store()) { // the account is closed while the screen is open
            // Removing doctor 10001, the signed-in doctor, makes the next reload answer 医生不存在.
            server.store().table("doctors").remove(server.store().doctor("10001"));
        }
        // The refresh broadcast for consultation 61002 makes the data page reload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BroadcastActions.picRefreshAction).putExtra("update.id", "61002"));
        waitToast("医生不存在");
        // The failed reload leaves the adapter's earlier rows in place.
        assertEquals(shown, ((BaseRecyclerAdapter<?>) rows[0].getAdapter()).getDatas().size());
    }

    /** Job 35: the older request form checks its fields and sends the request, then opens the new consultation. */
    @Test
    public void olderRequestFormChecksFieldsAndSendsTheRequest() {
        Backend.signIn();
        // The older form, built directly with no extras.
        NewConApplyActivity form = Robolectric.buildActivity(NewConApplyActivity.class).setup().get();
        Backend.tap(form.findViewById(R.id.btn_committ_newconapply));
        // The phone is checked before any other field.
        waitToast("请输入手机号码");

        // the phone row opens the picker, which finds the doctor's patient by the digits typed
        Backend.tap(form.findViewById(R.id.ll_phone_newconapply));
        // The picker is opened with startActivity, so its intent sits in the application's queue.
        Intent asked = nextStarted("the phone picker");
        SelectPhoneActivity picker = Robolectric.buildActivity(SelectPhoneActivity.class, asked).setup().get();
        ((EditText) picker.findViewById(R.id.et_input_select_phone)).setText("13900000012");
        ListView members = picker.findViewById(R.id.lv_list_select_phone);
        // The list fills asynchronously from the typed digits; one member matches.
        Backend.waitFor("the patients with that phone", () -> members.getAdapter().getCount() == 1);
        members.performItemClick(null, 0, 0);
        Backend.tap(picker.findViewById(R.id.btn_commit_select_phone));
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed back to the form under the intent the
        // form started, as Android would after the picker closes.
        shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked member's name fills the form.
        assertEquals("王建国", ((TextView) form.findViewById(R.id.edit_name_newconapply)).getText().toString());
        Backend.tap(form.findViewById(R.id.btn_committ_newconapply));
        // With a patient chosen, the next check is the expert.
        waitToast("请选择会诊专家");

        ((ToggleButton) form.findViewById(R.id.btn_apply_newconapply)).setChecked(true);
        ((TextView) form.findViewById(R.id.text_diag_newconapply)).setText("冠心病");
        Backend.tap(form.findViewById(R.id.btn_committ_newconapply));
        // The saved request opens its consultation as new (isNew 1) under the id the server
        // created, and that id is used to read the stored record.
        Intent open = nextStarted("the new consultation");
        assertEquals(ConDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("isNew", 0));
        Map<String, Object> stored = con(open.getStringExtra("extra.conrecid"));
        assertEquals("王建国", stored.get("memberName"));
        assertEquals("30002", stored.get("mid"));
        assertEquals("冠心病", stored.get("curDiag"));
        // Status 1 is the starting status of a request made here; the form closes after opening
        // the detail.
        assertEquals(1L, ((Number) stored.get("conStatusId")).longValue());
        assertTrue(form.isFinishing());
    }
}
