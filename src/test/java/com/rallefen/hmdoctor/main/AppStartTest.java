/*
 * Drives the app's start-up path under Robolectric against a backend that setUp starts for each
 * test: the splash, agreement dialog and guide on a first launch, and manual login with a good
 * account, a bad password and an incomplete profile. It also covers the dictionary service started
 * after login and the silent login when a username and password are already stored. Screen changes
 * are read from the intents the shadow application records, through nextStarted, target and
 * waitForStart. A screen that an intent would open is built by hand with Robolectric.buildActivity
 * whenever the test goes on inside it.
 */
package com.rallefen.hmdoctor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.main.activity.GuideActivity;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.activity.SplashActivity;
import com.rallefen.hmdoctor.main.activity.setting.FirstBasicInfoActivity;
import com.rallefen.hmdoctor.main.service.DownloadDicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: the launcher, the agreement and guide on first launch, login, the dictionary sync and the silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The current test's Robolectric application, refreshed in setUp; its shadow queues the
     * activities and services the code under test starts.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before any screen is built, because the splash, login and sync steps of every
        // test talk to it.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // Each test begins with no user info, so loginWithSeededDoctorReachesMain proves the
        // sign-in itself sets it.
        HmApplication.setUserInfo(null);
    }

    /**
     * Pops the next recorded activity start, or null when none is queued; each call consumes one
     * entry, so two calls read two different starts.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Tolerates null so that a missing start fails as an assertEquals against null rather than
        // with a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private Intent waitForStart(String what) {
        // The one-element array lets the lambda hand out the intent it popped, since a lambda may
        // only capture effectively final locals; the first non-null intent ends the wait and is
        // returned.
        final Intent[] started = new Intent[1];
        Backend.waitFor(what, () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    @Test
    public void firstLaunchShowsAgreementThenGuideThenLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement is a dialog on the splash, so the wait polls ShadowDialog until one has
        // been recorded.
        Backend.waitFor("the agreement dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // Accepting the agreement is what moves the splash on to the guide and finishes it.
        agreement.findViewById(R.id.btn_ok_dialog_hint2).performClick();
        assertEquals(GuideActivity.class.getName(), target(waitForStart("the guide")));
        assertTrue(splash.isFinishing());

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pages = guide.findViewById(R.id.vp_guide);
        // Jumps to the last page without smooth scrolling, then idles the main looper so any
        // page-change callback has run before the start button is clicked.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start).performClick();
        assertEquals(LoginActivity.class.getName(), target(waitForStart("the login screen")));
    }

    @Test
    public void loginWithSeededDoctorReachesMain() {
        MainActivity main = Backend.signIn();
        assertEquals("fromLogin", main.getIntent().getStringExtra("fromLogin"));
        // The cached user comes from this sign-in alone, because setUp cleared it.
        assertEquals("10001", HmApplication.getUserInfo().getDocId());
        // A successful login stores the phone as the last username, the same preference
        // laterLaunchLogsInSilently seeds by hand.
        assertEquals(Backend.DOCTOR_PHONE, AppPreferences.getLastUsername(app));
        assertNotNull(main.findViewById(R.id.fl_main_content));
    }

    @Test
    public void loginSyncsTheLocalDictionaries() {
        Backend.signIn();
        // Robolectric only records the service start, so the test builds the service from the
        // recorded intent and runs it itself.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(DownloadDicService.class.getName(), target(sync));
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(DownloadDicService.class, sync).create().startCommand(0, 1);
        // the service stops itself once every table it downloads is written
        Backend.waitFor("the dictionaries", () -> shadowOf(app).getNextStoppedService() != null);
        BasicDataDao dictionaries = new BasicDataDao(app);
        // The table's stored version and its two rows show the sex dictionary was written to the
        // local database.
        assertEquals("3", dictionaries.getSvnNoByCode("T_HA_DIC_SEX"));
        assertEquals(2, dictionaries.getSexList().size());
    }

    @Test
    public void loginMistakesStayOnTheLoginScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Backend.tap(login.findViewById(R.id.btn_login));
        // With both fields empty the click is refused before any request, and the refusal is a
        // toast.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edit_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_password)).setText("wrong-password");
        Backend.tap(login.findViewById(R.id.btn_login));
        // At least two because the empty-field toast is already counted; the second is the
        // server's refusal, whose wording is only checked to be non-empty.
        Backend.waitFor("the refusal", () -> ShadowToast.shownToastCount() >= 2);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // No screen was started and the login screen is still alive.
        assertEquals(null, nextStarted());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void incompleteProfileGoesToFirstBasicInfo() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edit_password)).setText("hm654321");
        Backend.tap(login.findViewById(R.id.btn_login));
        // The second seeded account signs in but is sent to fill in its profile first.
        assertEquals(FirstBasicInfoActivity.class.getName(), target(waitForStart("the first profile screen")));
    }

    @Test
    public void laterLaunchLogsInSilently() {
        // With stored credentials the splash signs in by itself and opens the main screen without
        // the login screen.
        AppPreferences.setLastUsername(app, "13800000001");
        AppPreferences.setLastPassword(app, "hm123456");
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForStart("the main screen");
        assertEquals(MainActivity.class.getName(), target(next));
    }
}
