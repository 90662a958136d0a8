/*
 * Stand-in for the app's backend (its real server can't be had): a small server on this machine
 * that the app reaches at R.string.ipHttps (https://127.0.0.1:18443) and R.string.ipHttp
 * (http://127.0.0.1:18080). Tests start it in-process:
 *
 *   StubServer server = StubServer.start();   // idempotent, JVM-wide
 *   String code = server.smsCode("13800000001");
 *   server.markOrderPaid(orderId);
 *   server.reset();                            // back to seed.json
 *
 * or alone: java -cp <test classes + gson> com.rallefen.stubserver.StubServer
 *
 * Files (found under stubs/server, looked for from the working directory upwards, or in the
 * directory named by -Dstubserver.home): seed.json (the data) and server.p12 (the TLS key store,
 * made by make-certs.sh). Ports: -Dstubserver.httpsPort / -Dstubserver.httpPort.
 */
package com.rallefen.stubserver;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public final class StubServer {

    public static final String HOST = "127.0.0.1";
    public static final int HTTPS_PORT = Integer.getInteger("stubserver.httpsPort", 18443);
    public static final int HTTP_PORT = Integer.getInteger("stubserver.httpPort", 18080);
    /** Password of every key store (R.string.keyStorePwd). */
    public static final String KEY_STORE_PASSWORD = "hmdoctor-stub";

    static final ObjectName CONTROL_NAME;

    static {
        try {
            CONTROL_NAME = new ObjectName("com.rallefen.stubserver:type=StubServer");
        } catch (MalformedObjectNameException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static StubServer current;

    /** The server when this class loader started it; null when another copy in this JVM did. */
    private final Engine engine;

    private StubServer(Engine engine) {
        this.engine = engine;
    }

    /**
     * Starts the server, or returns the one already running in this JVM (also when another class
     * loader's copy of this class started it: the hooks then go through the control MBean).
     */
    public static StubServer start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            synchronized (StubServer.class) {
                if (current != null && current.isRunning()) {
                    return current;
                }
                if (mbs.isRegistered(CONTROL_NAME)) {
                    current = new StubServer(null);
                    return current;
                }
                try {
                    current = new StubServer(Engine.start(home(), HOST, HTTPS_PORT, HTTP_PORT));
                } catch (BindException e) {
                    throw new IllegalStateException("stub server: port " + HTTPS_PORT + " or " + HTTP_PORT
                            + " is taken by another process", e);
                } catch (Exception e) {
                    throw new IllegalStateException("stub server failed to start: " + e, e);
                }
                return current;
            }
        }
    }

    /** Stops the server (whichever class loader started it). */
    public void stop() {
        synchronized (StubServer.class) {
            if (engine != null) {
                engine.stop();
            } else if (isRunning()) {
                invoke("stop");
            }
            if (current == this) {
                current = null;
            }
        }
    }

    public boolean isRunning() {
        return ManagementFactory.getPlatformMBeanServer().isRegistered(CONTROL_NAME);
    }

    public int httpsPort() {
        return engine != null ? engine.httpsPort() : (Integer) attribute("HttpsPort");
    }

    public int httpPort() {
        return engine != null ? engine.httpPort() : (Integer) attribute("HttpPort");
    }

    // ---------------------------------------------------------------- test hooks

    /** The SMS code last "sent" to the phone (queryVerifyCode), or null when none was. */
    public String smsCode(String phone) {
        return engine != null ? engine.store.lastSmsCode(phone) : (String) invoke("smsCode", phone);
    }

    /**
     * Marks an order paid: the only way anything answers paid. Returns whether the order was
     * already stored (an unknown id gets a paid row for a later pay action to find).
     */
    public boolean markOrderPaid(String orderId) {
        return engine != null ? engine.store.markOrderPaid(orderId) : (Boolean) invoke("markOrderPaid", orderId);
    }

    public boolean isOrderPaid(String orderId) {
        return engine != null ? engine.store.isOrderPaid(orderId) : (Boolean) invoke("isOrderPaid", orderId);
    }

    /**
     * A one-time WeChat authorisation code for a WeChat user (what the WeChat app would hand back
     * after the user agrees): doctorWechatLogin(code=...) then answers for that thirdUserId.
     */
    public String wechatCode(String thirdUserId, String nickName) {
        if (engine != null) {
            synchronized (engine.store) {
                return AccountActions.issueWechatCode(engine.store, thirdUserId, nickName);
            }
        }
        return (String) invoke("wechatCode", thirdUserId, nickName);
    }

    /** Drops every change: the store is read again from seed.json. */
    public void reset() {
        if (engine != null) {
            try {
                engine.store.reload();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            invoke("reset");
        }
    }

    /** The store itself (only in the class loader that started the server). */
    public Store store() {
        if (engine == null) {
            throw new IllegalStateException("the stub server runs in another class loader; use the hooks");
        }
        return engine.store;
    }

    private static Object invoke(String operation, String... args) {
        String[] signature = new String[args.length];
        java.util.Arrays.fill(signature, String.class.getName());
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(CONTROL_NAME, operation, args, signature);
        } catch (Exception e) {
            throw new IllegalStateException("stub server control: " + operation + ": " + e, e);
        }
    }

    private static Object attribute(String name) {
        try {
            return ManagementFactory.getPlatformMBeanServer().getAttribute(CONTROL_NAME, name);
        } catch (Exception e) {
            throw new IllegalStateException("stub server control: " + name + ": " + e, e);
        }
    }

    /** stubs/server: -Dstubserver.home, else looked for from the working directory upwards. */
    static Path home() {
        String configured = System.getProperty("stubserver.home");
        if (configured != null) {
            return Paths.get(configured).toAbsolutePath();
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs").resolve("server");
            if (Files.isRegularFile(candidate.resolve("seed.json"))) {
                return candidate;
            }
            if (Files.isRegularFile(dir.resolve("seed.json")) && Files.isRegularFile(dir.resolve("server.p12"))) {
                return dir;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath()
                + " (set -Dstubserver.home)");
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("[stubserver] https://" + HOST + ":" + server.httpsPort()
                + "  http://" + HOST + ":" + server.httpPort() + "  data: " + home().resolve("seed.json"));
        System.out.println("[stubserver] actions: " + server.engine.registry.paths().keySet());
        server.engine.awaitStop();
    }
}
