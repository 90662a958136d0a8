/*
 * Drives the commission screens under Robolectric against the stub server's store, and checks both
 * what the screens show and what the store holds afterwards. Before each test a store is taken
 * from Backend.start() and a doctor is signed in, which gives the MainActivity used to reach the
 * income screen. Screens are reached either by taps followed by Backend.follow, or built directly
 * with Robolectric and an Intent carrying the extras they read. Tests seed records such as bank
 * cards or a plain payPwd on the doctor before opening a screen. They then poll with
 * Backend.waitFor until a result appears, and finally assert on the store's tables and the doctor
 * record.
 */
package com.rallefen.hmdoctor.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.commission.activity.AlterPasswordActivity;
import com.rallefen.hmdoctor.commission.activity.BankCardManagerActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailActivity3;
import com.rallefen.hmdoctor.commission.activity.CommissionDetailListActivity;
import com.rallefen.hmdoctor.commission.activity.CommissionManagerActivity;
import com.rallefen.hmdoctor.commission.activity.MobileHealthActivity;
import com.rallefen.hmdoctor.commission.activity.TakeMoneyApplyActivity;
import com.rallefen.hmdoctor.commission.activity.PasswordManagerActivity;
import com.rallefen.hmdoctor.commission.activity.TakeMoneyPwdActivity;
import com.rallefen.hmdoctor.commission.activity.VerifyCodeActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.stubserver.Records;
import com.rallefen.stubserver.Store;
import com.rallefen.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Jobs 55 to 58: income, withdrawing, bank cards and the withdrawal password. */
@RunWith(RobolectricTestRunner.class)
public class CommissionJobsTest {

    /**
     * Id of the signed-in doctor, used as docId on seeded cards, as the key for store.doctor and
     * in store lookups, so every record here belongs to that doctor.
     */
    private static final String DOC = "10001";

    /**
     * Both fields are reassigned in setUp before every test, so no test sees another test's screen
     * through them.
     */
    private Store store;
    private MainActivity main;

    @Before
    public void setUp() {
        // The store is taken before signing in so tests can seed it before any screen loads its
        // data.
        store = Backend.start().store();
        main = Backend.signIn();
    }

    /**
     * Reaches the income screen the way a user would: Me tab, then the service-manager entry,
     * which only exists once the Me tab has been built, hence the first wait. It returns only
     * after the balance text is non-empty, so callers read loaded values rather than the empty
     * initial text.
     */
    private CommissionManagerActivity openCommissionManager() {
        tap(main.findViewById(R.id.tv_tab_me));
        Backend.waitFor("the Me tab", () -> main.findViewById(R.id.layout_service_manager_tabme) != null);
        tap(main.findViewById(R.id.layout_service_manager_tabme));
        CommissionManagerActivity manager = (CommissionManagerActivity) Backend.follow("the income screen");
        Backend.waitFor("the balance", () -> ((TextView) manager.findViewById(R.id.tv_balance)).getText().length() > 0);
        return manager;
    }

    /**
     * A tap past the app's double-tap guard: CommonUtils reads System.currentTimeMillis, which Robolectric
     * serves from the looper's clock, so the clock moves on before Backend.tap.
     */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.tap(view);
    }

    /**
     * Throws if the id is absent from the activity or is not a TextView, which fails the test at
     * the lookup rather than at a later comparison.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the most recent toast is compared, so a later toast hiding the expected one also counts
     * as a failure. The rethrow adds the text that was actually shown to the message.
     */
    private static void waitForToast(String text) {
        try {
            Backend.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            throw new AssertionError("toast " + text + ", shown: " + ShadowToast.getTextOfLatestToast(), e);
        }
    }

    /**
     * Clicks the on-screen keypad once per character, in order. Each click is a direct
     * performClick, so the looper clock does not move between keys.
     */
    private static void typeDigits(Activity a, String digits) {
        int[] keys = {R.id.btn_paypwd0, R.id.btn_paypwd1, R.id.btn_paypwd2, R.id.btn_paypwd3, R.id.btn_paypwd4,
                R.id.btn_paypwd5, R.id.btn_paypwd6, R.id.btn_paypwd7, R.id.btn_paypwd8, R.id.btn_paypwd9};
        for (char c : digits.toCharArray()) {
            // c - '0' turns the character into an index, e.g. '7' gives 7 and so btn_paypwd7. Any
            // character other than '0' to '9' falls outside the array and throws
            // ArrayIndexOutOfBoundsException.
            a.findViewById(keys[c - '0']).performClick();
        }
    }

    /**
     * Seeds a bank card for DOC straight into the bankCards table and returns the added map.
     * isDefault is 1 for the default card and 0 otherwise.
     */
    private Map<String, Object> addCard(String id, String cardNo, long isDefault) {
        Map<String, Object> card = Records.of("bankInfoId", id, "docId", DOC, "personName", "张明远", "cardNo", cardNo,
                "bankName", "招商银行", "isDefault", isDefault);
        store.table("bankCards").add(card);
        return card;
    }

    @Test
    public void job55_incomeShowsBalanceAndWalletRecordsFromTheStore() {
        CommissionManagerActivity manager = openCommissionManager();
        // Both values come from the store's seed data for the doctor; the second shows that the
        // withdrawal password is not yet set.
        assertEquals("128.50", text(manager, R.id.tv_balance));
        assertEquals("未绑定", text(manager, R.id.tv_take_maony));

        tap(manager.findViewById(R.id.bt_com_detail));
        CommissionDetailListActivity list = (CommissionDetailListActivity) Backend.follow("the wallet records");
        // Polls on the prefix because the totals are filled in only after the list loads; the
        // exact values are checked next.
        Backend.waitFor("the totals", () -> text(list, R.id.tv_total_in).startsWith("佣金：9"));
        // three commissions (30.00 + 18.50 + 45.00) and one withdrawal of 20.00
        assertEquals("佣金：93.50", text(list, R.id.tv_total_in));
        assertEquals("提现：20.00", text(list, R.id.tv_total_out));
        ListView rows = list.findViewById(R.id.lv_list);
        // At least four rows: the three commissions plus the one withdrawal counted in the totals.
        Backend.waitFor("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 4);
    }

    @Test
    public void job55_filterByKindThenOpenAWithdrawalsDetail() {
        // Built directly instead of through the income screen, so this test does not depend on
        // main.
        CommissionDetailListActivity list = Robolectric.buildActivity(CommissionDetailListActivity.class).setup().get();
        tap(list.findViewById(R.id.btn_titlebar_right));
        Activity filters = Backend.follow("the filters");
        GridView tags = filters.findViewById(R.id.gridview_search_item);
        // Waits for exactly two kinds before clicking, so position 1 exists when it is clicked.
        Backend.waitFor("the kinds", () -> tags.getAdapter() != null && tags.getAdapter().getCount() == 2);
        // Position 1 is the second kind, which the following screen shows as withdrawals only.
        tags.performItemClick(null, 1, 1);
        Activity result = Backend.follow("the withdrawals");
        // With only withdrawals shown the commission total is 0.00 and the withdrawal total is the
        // single 20.00 entry.
        Backend.waitFor("the filtered totals", () -> text(result, R.id.tv_total).equals("合计：1次"));
        assertEquals("佣金：0.00", text(result, R.id.tv_total_in));
        assertEquals("提现：20.00", text(result, R.id.tv_total_out));

        // Opens the detail of wallet record 96001 directly through its extra, rather than clicking
        // a row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommissionDetailActivity.class)
                .putExtra("extra.walletTraId", "96001");
        Activity detail = Robolectric.buildActivity(CommissionDetailActivity.class, open).setup().get();
        Backend.waitFor("the withdrawal", () -> text(detail, R.id.text_schedule3).equals("提现成功"));
        // A withdrawal is shown as a negative amount, and the card is shown as the bank name with
        // the last four digits of the card number.
        assertEquals("-20.00", text(detail, R.id.text_number));
        assertEquals("招商银行(1234)", text(detail, R.id.text_user));
    }

    @Test
    public void job55_aMobileHealthcareCommissionOpensItsAppointment() {
        // Record 95003 is a commission whose detail screen links to the appointment behind it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommissionDetailActivity3.class)
                .putExtra("extra.walletTraId", "95003");
        Activity detail = Robolectric.buildActivity(CommissionDetailActivity3.class, open).setup().get();
        Backend.waitFor("the commission", () -> text(detail, R.id.tv_servicetypename).equals("移动医疗"));
        tap(detail.findViewById(R.id.tv_todetail));
        MobileHealthActivity appointment = (MobileHealthActivity) Backend.follow("the appointment");
        RecyclerView services = appointment.findViewById(R.id.mrv_basecyclerview);
        // The appointment's services come from the adapter's data list, which must hold two
        // entries once loaded.
        Backend.waitFor("the services", () -> services.getAdapter() != null
                && ((BaseRecyclerAdapter<?>) services.getAdapter()).getDataList().size() == 2);
        assertEquals("已完成", text(appointment, R.id.tv_status_mh));
        assertEquals("服务专员：赵敏  13900000031", text(appointment, R.id.tv_title_mh));
    }

    @Test
    public void job56_withdrawToTheDefaultCardTakesTheAmountFromTheBalance() {
        // A default card is required so the apply screen can show a card to withdraw to. Its
        // number 6225880012341234 ends in 1234, which appears in the card label.
        addCard("97001", "6225880012341234", 1L);
        store.doctor(DOC).put("payPwd", "135790");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeMoneyApplyActivity.class).putExtra("type", 2);
        TakeMoneyApplyActivity apply = Robolectric.buildActivity(TakeMoneyApplyActivity.class, intent).setup().get();
        // The available amount equals the doctor's wallet balance of 128.50.
        Backend.waitFor("the balance", () -> text(apply, R.id.tv_availableaamount).startsWith("可提现：128.50"));
        assertEquals("招商银行(1234)", text(apply, R.id.tv_card_information));

        tap(apply.findViewById(R.id.rl_card));
        ((EditText) apply.findViewById(R.id.et_takemoney)).setText("200");
        tap(apply.findViewById(R.id.btn_sure));
        waitForToast("提现金额不能大于可提现余额");

        ((EditText) apply.findViewById(R.id.et_takemoney)).setText("50");
        tap(apply.findViewById(R.id.btn_sure));
        // 50 is within the balance, so confirming opens the password keypad.
        TakeMoneyPwdActivity pwd = (TakeMoneyPwdActivity) Backend.follow("the password keypad");
        // Typing all six digits of the correct password submits the withdrawal without a further
        // tap.
        typeDigits(pwd, "135790");
        // The table already holds one withdrawal from the seed, so a size of 2 means exactly one
        // new record.
        Backend.waitFor("the withdrawal", () -> store.table("withdrawals").size() == 2);
        Map<String, Object> w = store.table("withdrawals").get(1);
        // The record stores takeoutWay as the string "3" and links to card 97001.
        assertEquals("3", Records.str(w, "takeoutWay"));
        assertEquals("97001", Records.str(w, "bankInfoId"));
        // compareTo ignores scale, so the stored amount passes whether it reads 50, 50.0 or 50.00.
        assertEquals(0, new java.math.BigDecimal("50.00").compareTo(new java.math.BigDecimal(Records.str(w, "amount"))));
        // The balance drops by the withdrawn amount: 128.50 - 50.00 = 78.50.
        assertEquals("78.50", Records.str(store.doctor(DOC), "walletBalance"));
    }

    @Test
    public void job56_aWrongWithdrawalPasswordStoresNothing() {
        addCard("97001", "6225880012341234", 1L);
        store.doctor(DOC).put("payPwd", "135790");
        // Opens the keypad directly with the extras it reads: amount, card id and takeoutWay.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeMoneyPwdActivity.class)
                .putExtra("extra.money", "20.00").putExtra("extra.bankcardid", "97001").putExtra("takeoutWay", "3");
        TakeMoneyPwdActivity pwd = Robolectric.buildActivity(TakeMoneyPwdActivity.class, intent).setup().get();
        typeDigits(pwd, "111111");
        waitForToast("提现密码错误");
        // Still only the seeded withdrawal, and the balance is unchanged at 128.50.
        assertEquals(1, store.table("withdrawals").size());
        assertEquals("128.50", Records.str(store.doctor(DOC), "walletBalance"));
    }

    @Test
    public void job57_addACardThenMakeAnotherTheDefaultAndDeleteIt() {
        // No card is seeded here, so the first card is added through the screen.
        BankCardManagerActivity manager = Robolectric.buildActivity(BankCardManagerActivity.class).setup().get();
        tap(manager.findViewById(R.id.btn_titlebar_right));
        Activity add = Backend.follow("the add-card screen");
        // the holder is filled in with the doctor's name; the number is checked before sending
        assertEquals("张明远", text(add, R.id.et_name_bankcard));
        ((EditText) add.findViewById(R.id.et_cardno_bankcard)).setText("6225 8800 1234");
        tap(add.findViewById(R.id.btn_next));
        waitForToast("请输入正确的持卡人卡号");
        ((EditText) add.findViewById(R.id.et_cardno_bankcard)).setText("6225 8800 1234 5678");
        ((EditText) add.findViewById(R.id.et_bankname_bankcard)).setText("招商银行");
        tap(add.findViewById(R.id.btn_next));
        // Waits for the card to appear in the store under DOC. Exactly one card proves that the
        // rejected number was not stored.
        Backend.waitFor("the stored card", () -> store.findAll("bankCards", "docId", DOC).size() == 1);
        Map<String, Object> first = store.findAll("bankCards", "docId", DOC).get(0);
        // Spaces typed in the card number are stripped before storing, and the first card of a
        // doctor becomes the default.
        assertEquals("6225880012345678", Records.str(first, "cardNo"));
        assertEquals(1, Records.num(first, "isDefault", 0));

        // Seeds a second card that is not the default, then rebuilds the manager so that its list
        // shows both cards.
        addCard("97002", "6222020012349999", 0L);
        BankCardManagerActivity again = Robolectric.buildActivity(BankCardManagerActivity.class).setup().get();
        ListView cards = again.findViewById(R.id.lv_bankcardmanager);
        Backend.waitFor("two cards", () -> cards.getAdapter().getCount() == 2);
        // Moves both the looper clock and real time on by 600 ms before the item click, which
        // bypasses the tap helper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Position 1 is the seeded card 97002, which becomes the default when clicked.
        cards.performItemClick(null, 1, 1);
        Backend.waitFor("the new default", () -> Records.num(store.find("bankCards", "bankInfoId", "97002"), "isDefault", 0) == 1);
        // Making 97002 the default clears the flag on the first card.
        assertEquals(0, Records.num(first, "isDefault", 0));

        // Rebuilt once more so the list reflects the changed default before a row is deleted.
        again = Robolectric.buildActivity(BankCardManagerActivity.class).setup().get();
        ListView shown = again.findViewById(R.id.lv_bankcardmanager);
        Backend.waitFor("two cards", () -> shown.getAdapter().getCount() == 2);
        // Builds the view of row 1 and clicks its right-hand icon, which deletes that card.
        shown.getAdapter().getView(1, null, shown).findViewById(R.id.iv_righticon_bankcardmanager).performClick();
        Backend.waitFor("the deleted card", () -> store.find("bankCards", "bankInfoId", "97002") == null);
        // After the default card is deleted, the remaining card is the default again.
        assertEquals(1, Records.num(first, "isDefault", 0));
    }

    @Test
    public void job58_recoverTheWithdrawalPasswordWithAnSmsCode() {
        // A password must already exist for the forgot-password path to make sense; the test
        // compares hashes, not this plain value.
        store.doctor(DOC).put("payPwd", "135790");
        PasswordManagerActivity manager = Robolectric.buildActivity(PasswordManagerActivity.class).setup().get();
        tap(manager.findViewById(R.id.ll_forgetPwd));
        VerifyCodeActivity verify = (VerifyCodeActivity) Backend.follow("the SMS check");
        // Confirms the dialog that the verify screen opens, which makes the server issue an SMS
        // code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_writemsg).performClick();
        // The stub server keeps the code it sent to this number, so the test can read it back
        // instead of receiving a message.
        Backend.waitFor("the SMS code", () -> StubServer.start().smsCode("13800000001") != null);
        // Pressing next with no code entered is rejected with a toast.
        tap(verify.findViewById(R.id.btn_next));
        waitForToast("请输入验证码");
        // The code is typed through the keypad, so it must consist of digits only.
        typeDigits(verify, StubServer.start().smsCode("13800000001"));
        tap(verify.findViewById(R.id.btn_next));
        AlterPasswordActivity reset = (AlterPasswordActivity) Backend.follow("the new password");
        // May be null if no hash exists yet; Objects.equals below handles that case.
        String before = (String) store.doctor(DOC).get("payPwdHash");
        // The new password is typed twice, once to set it and once to confirm it.
        typeDigits(reset, "864200");
        typeDigits(reset, "864200");
        tap(reset.findViewById(R.id.btn_submit));
        Backend.waitFor("the recovered password", () -> !Objects.equals(before, store.doctor(DOC).get("payPwdHash")));
    }

    @Test
    public void job58_setTheWithdrawalPasswordThenChangeItWithTheOldOne() {
        CommissionManagerActivity manager = openCommissionManager();
        tap(manager.findViewById(R.id.bt_setpwd));
        AlterPasswordActivity set = (AlterPasswordActivity) Backend.follow("the set-password screen");
        // The two entries differ in the last digit, so the screen reports a mismatch.
        typeDigits(set, "246810");
        typeDigits(set, "246811");
        waitForToast("两次密码输入不一致，请重新输入");
        // Deleting the last digit and typing 0 turns the confirmation 246811 into 246810, which
        // matches the first entry.
        set.findViewById(R.id.btn_paypwd_del).performClick();
        typeDigits(set, "0");
        tap(set.findViewById(R.id.btn_submit));
        // A stored hash shows the password was set; the plain value is not checked.
        Backend.waitFor("the stored password", () -> store.doctor(DOC).get("payPwdHash") != null);

        // change: the old password is checked by the server first
        AlterPasswordActivity change = Robolectric.buildActivity(AlterPasswordActivity.class).setup().get();
        typeDigits(change, "111111");
        tap(change.findViewById(R.id.btn_submit));
        waitForToast("提现密码错误");
        // Six deletes clear all six digits of the wrong entry before the correct one is typed.
        for (int i = 0; i < 6; i++) {
            change.findViewById(R.id.btn_paypwd_del).performClick();
        }
        // Cannot be null here, because the wait above required a stored hash.
        String before = (String) store.doctor(DOC).get("payPwdHash");
        typeDigits(change, "246810");
        tap(change.findViewById(R.id.btn_submit));
        // Only after the server accepts the old password does the prompt change to ask for the new
        // one.
        Backend.waitFor("the new-password step", () -> text(change, R.id.tv_status).equals("请输入6位数字密码"));
        typeDigits(change, "975310");
        typeDigits(change, "975310");
        tap(change.findViewById(R.id.btn_submit));
        Backend.waitFor("the changed password", () -> !before.equals(store.doctor(DOC).get("payPwdHash")));
        // No check timestamp remains on the doctor record after the change.
        assertNull(store.doctor(DOC).get("payPwdCheckedAt"));
    }
}
