/*
 * Stand-in for the app's backend: the running server. One HttpsServer (the app's R.string.ipHttps,
 * TLS with the server key store, client certificate requested but not required) and one plain
 * HttpServer (R.string.ipHttp) share the same actions and the same store.
 */
package com.rallefen.stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.MBeanServer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

final class Engine {

    final Store store;
    final ActionRegistry registry = new ActionRegistry();
    private final HttpsServer https;
    private final HttpServer http;
    private final ExecutorService pool;
    private final CountDownLatch stopped = new CountDownLatch(1);

    private Engine(Path home, String host, int httpsPort, int httpPort) throws IOException, GeneralSecurityException {
        store = new Store(home.resolve("seed.json"));
        Modules.registerAll(registry);
        Dispatcher dispatcher = new Dispatcher(registry, store);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        https = HttpsServer.create(new InetSocketAddress(host, httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(home.resolve("server.p12"))) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setWantClientAuth(true);
                params.setSSLParameters(ssl);
            }
        });
        https.createContext("/", dispatcher);
        https.setExecutor(pool);
        try {
            http = HttpServer.create(new InetSocketAddress(host, httpPort), 64);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        http.createContext("/", dispatcher);
        http.setExecutor(pool);
        https.start();
        http.start();
    }

    /** Starts both servers and registers the control MBean (StubServer.CONTROL_NAME). */
    static Engine start(Path home, String host, int httpsPort, int httpPort) throws Exception {
        Engine engine = new Engine(home, host, httpsPort, httpPort);
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        mbs.registerMBean(new StubServerControl(engine), StubServer.CONTROL_NAME);
        return engine;
    }

    int httpsPort() {
        return https.getAddress().getPort();
    }

    int httpPort() {
        return http.getAddress().getPort();
    }

    void stop() {
        if (stopped.getCount() == 0) {
            return;
        }
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            if (mbs.isRegistered(StubServer.CONTROL_NAME)) {
                mbs.unregisterMBean(StubServer.CONTROL_NAME);
            }
        } catch (Exception e) {
            System.err.println("[stubserver] unregister: " + e);
        }
        stopped.countDown();
    }

    void awaitStop() throws InterruptedException {
        stopped.await();
    }

    /**
     * TLS from the server key store: key entry "server" (certificate for 127.0.0.1 signed by the
     * stub CA) and trusted entry "ca" (to check a client certificate when the app offers one). The
     * TLS engine is the JVM's first provider's, as the app's own connections get: under Robolectric
     * that is Conscrypt, in front of which the JDK's own TLS can no longer make its key shares.
     */
    private static SSLContext sslContext(Path keyStoreFile) throws IOException, GeneralSecurityException {
        char[] password = StubServer.KEY_STORE_PASSWORD.toCharArray();
        KeyStore ks;
        try {
            ks = KeyStore.getInstance("PKCS12", "SUN");
        } catch (GeneralSecurityException e) {
            ks = KeyStore.getInstance("PKCS12");
        }
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // the engine's one-time set-up runs now, under the providers of this moment
        ctx.createSSLEngine();
        return ctx;
    }
}
