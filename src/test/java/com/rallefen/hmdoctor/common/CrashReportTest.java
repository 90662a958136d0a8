/*
 * Checks that an uncaught exception is sent as a record to the stub server's errLogs table and
 * then passed to CrashHandler2's stored defaultHandler. Each test replaces that private field by
 * reflection with a recorder or a no-op, so handing on does not end the test JVM. The exception is
 * raised on a worker thread by calling the process-wide default handler directly, and the test
 * polls the table until a record arrives. One test runs with a signed-in doctor and checks who the
 * report names; the other clears the user info and checks that a report is still sent.
 */
package com.rallefen.hmdoctor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rallefen.hmdoctor.Backend;
import com.rallefen.hmdoctor.CrashHandler2;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 71: an uncaught exception is reported to the server with the signed-in doctor, then handed on. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        StubServer server = Backend.start();
        Backend.signIn();
        // the screens' handlers hand other crashes on to CrashHandler2, which hands them on to the host's own handler
        // afterwards (here a recorder: the host's would end the test JVM)
        final AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // defaultHandler is private on the singleton, so reflection is the only way to replace it
        // from here.
        Field previous = CrashHandler2.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        previous.set(CrashHandler2.getInstance(), (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.set(e));

        final IllegalStateException crash = new IllegalStateException("list adapter out of sync");
        // Calls the default handler directly instead of throwing, so the worker thread does not
        // actually die and the handler runs on that thread.
        Thread worker = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash));
        worker.start();
        final List<Map<String, Object>> logs = server.store().table("errLogs");
        Backend.waitFor("the crash report", () -> !logs.isEmpty());
        Map<String, Object> log = logs.get(0);
        // The report carries the signed-in doctor's id and phone number.
        assertEquals("10001", log.get("id"));
        assertEquals(Backend.DOCTOR_PHONE, log.get("userName"));
        assertTrue(String.valueOf(log.get("errTitle")).contains("list adapter out of sync"));
        // The detail includes the stack trace, which names this test class because the exception
        // was created here.
        assertTrue(String.valueOf(log.get("errDetail")).contains("CrashReportTest"));
        // Bounded join: the exception must have been handed on to the recorder by the time the
        // worker ends, and it must be the same instance.
        worker.join(10000);
        assertSame(crash, handedOn.get());
    }

    @Test
    public void crashBeforeLoginIsReportedToo() throws Exception {
        StubServer server = Backend.start();
        // Clearing the user info puts the app in the state it has before login.
        HmApplication.setUserInfo(null);
        Field previous = CrashHandler2.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        previous.set(CrashHandler2.getInstance(), (Thread.UncaughtExceptionHandler) (t, e) -> { });
        Thread worker = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("crash on the login screen")));
        worker.start();
        final List<Map<String, Object>> logs = server.store().table("errLogs");
        Backend.waitFor("the crash report", () -> !logs.isEmpty());
        assertTrue(String.valueOf(logs.get(0).get("errTitle")).contains("crash on the login screen"));
        worker.join(10000);
    }
}
