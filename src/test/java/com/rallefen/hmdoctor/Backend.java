package com.rallefen.hmdoctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.service.DownloadDicService;

import com.rallefen.stubserver.StubServer;

import java.security.Security;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test host setup: the server stand-in on this machine, and the BKS key store type that Android has and the host JVM lacks.
 */
public final class Backend {

    private Backend() {
    }

    /** The permissions the app asks for, granted as a user would at its prompts. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static StubServer start() {
        grantPermissions();
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        StubServer server = StubServer.start();
        server.reset();
        return server;
    }

    /** The seeded doctor with every role (stubs/server/seed.json). */
    public static final String DOCTOR_PHONE = "13800000001";
    public static final String DOCTOR_PASSWORD = "hm123456";

    /**
     * Starts the program as a user does: the login screen, the seeded doctor's phone and password, then the main screen
     * the login opens. Returns the main screen.
     */
    public static MainActivity signIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_username)).setText(DOCTOR_PHONE);
        ((EditText) login.findViewById(R.id.edit_password)).setText(DOCTOR_PASSWORD);
        tap(login.findViewById(R.id.btn_login));
        return (MainActivity) follow("the main screen");
    }

    /** Runs the dictionary download the login started, as the system would, and waits until it stops itself. */
    public static void syncDictionaries() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (DownloadDicService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(DownloadDicService.class, service).create().startCommand(0, 1);
                waitFor("the dictionaries", () -> shadowOf(app).getNextStoppedService() != null);
                return;
            }
        }
        throw new AssertionError("the login started no dictionary download");
    }

    /** Waits for the next screen the program starts, and opens it with the intent it was started with. */
    public static Activity follow(String what) {
        final Intent[] started = new Intent[1];
        waitFor(what, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(screen, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of a list's row, scrolled to and laid out by its screen as a user's phone lays it out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("row " + position + " not laid out");
        }
        return holder.itemView;
    }

    /** Taps a view as a user does: apart from the last tap by more than the app's double-tap guard. */
    public static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /**
     * Runs the main looper, its clock moving on with real time, until the condition holds (requests finish on xUtils'
     * own threads).
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
