/*
 * Builds each request's URI, cache key and common body parameters, plus the TLS setup for the
 * xUtils HTTP layer. getSSLSocketFactory lazily creates one process-wide socket factory from two
 * asset key stores under AppConfig.assetFolder, a BKS trust store and a PKCS12 client store, both
 * opened with the static keyStorePassword. setKeyStorePwd replaces that password and drops the
 * cached factory, so the next request rebuilds it. buildParams installs a hostname verifier that
 * needs a host to be listed in AppConfig.allowedHosts and also to pass the platform's default
 * check. The inner AliasKeyManager serves a single key alias from a given KeyStore.
 */
package com.rallefen.hmdoctor.common.request;

import android.content.Context;
import android.text.TextUtils;

import com.rallefen.hmdoctor.common.utils.AppConfig;
import com.rallefen.xutils.otherutils.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.annotation.HttpRequest;
import org.xutils.http.app.ParamsBuilder;

/**
 * 所有接口请求的参数构造：公共参数（接口版本、app版本）、双向认证的SSL（assets/{keyStore}/truststore.bks +
 * client.p12，密码为keyStorePwd）、只接受AppConfig.allowedHosts中的主机。
 */
public class RallefenParamsBuilder implements ParamsBuilder {
    /** 接口版本号，每个请求都带上 */
    private static final String API_VERSION = "14";

    /**
     * Read only when the factory is built; volatile so a value written on one thread is seen by
     * the building thread. Assigning it directly, without setKeyStorePwd, leaves an already built
     * factory in use.
     */
    public static volatile String keyStorePassword;

    /**
     * Shared by every instance, guarded by the class lock, and null until first built or after
     * setKeyStorePwd resets it.
     */
    private static SSLSocketFactory sslSocketFactory;

    private final Context mContext;

    public RallefenParamsBuilder(Context context) {
        this.mContext = context;
    }

    public static void setKeyStorePwd(String keyStorePwd) {
        // The password is written before the cache is cleared, so a factory built after the reset
        // reads the new value.
        keyStorePassword = keyStorePwd;
        synchronized (RallefenParamsBuilder.class) {
            sslSocketFactory = null;
        }
    }

    @Override
    public String buildUri(RequestParams params, HttpRequest httpRequest) throws Throwable {
        if (httpRequest != null) {
            return httpRequest.host() + "/" + httpRequest.path();
        }
        return params.getUri();
    }

    @Override
    public String buildCacheKey(RequestParams params, String[] cacheKeys) {
        // The cacheKeys selection is ignored, so two requests share a cache entry only when their
        // params render to the same string.
        return params.toString();
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() throws Throwable {
        // The whole check-and-build runs under the class lock, so concurrent first requests build
        // the factory once and the others wait for it.
        synchronized (RallefenParamsBuilder.class) {
            if (sslSocketFactory == null) {
                Context context = mContext != null ? mContext.getApplicationContext() : null;
                if (context == null) {
                    context = mContext;
                }
                // Both stores use the same password. A missing asset or a wrong password throws
                // out of this method and leaves the cache null, so the next call tries again.
                TrustManager[] trustManagers = loadTrustManagers(context, "truststore.bks", keyStorePassword);
                KeyManager[] keyManagers = loadKeyManagers(context, "client.p12", keyStorePassword);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Client key managers together with the store-based trust managers give mutual
                // TLS: the server is checked against the BKS store and the client presents its
                // PKCS12 key.
                sslContext.init(keyManagers, trustManagers, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
            }
            return sslSocketFactory;
        }
    }

    /**
     * 只接受AppConfig.allowedHosts中包含的主机
     */
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Read on every verification, so a change to AppConfig.allowedHosts applies to
                // later handshakes.
                String allowedHosts = AppConfig.allowedHosts;
                if (hostname == null || allowedHosts == null) {
                    return false;
                }
                boolean allowed = false;
                // Splits on any run of characters other than letters, digits, dot, underscore and
                // hyphen, so "a.com, b.com" yields "a.com" and "b.com". Matching is exact and
                // case-insensitive, with no wildcards or subdomains.
                for (String host : allowedHosts.split("[^A-Za-z0-9._\\-]+")) {
                    if (host.equalsIgnoreCase(hostname)) {
                        allowed = true;
                        break;
                    }
                }
                // A listed host must also pass the platform default verifier against the
                // certificate's names.
                return allowed && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * 公共参数
     */
    @Override
    public void buildParams(RequestParams params) throws Throwable {
        // Every request carries the interface version and the app version name.
        params.addBodyParameter("version", API_VERSION);
        params.addBodyParameter("appVersion", DeviceUtils.getVersionName());
        // A verifier the caller set already is kept; otherwise the allow-list verifier is
        // installed.
        if (params.getHostnameVerifier() == null) {
            params.setHostnameVerifier(getHostnameVerifier());
        }
    }

    @Override
    public void buildSign(RequestParams params, String[] signs) throws Throwable {
    }

    private static TrustManager[] loadTrustManagers(Context context, String fileName, String keystorePassword) throws Exception {
        InputStream in = context.getResources().getAssets().open(AppConfig.assetFolder + "/" + fileName);
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(in, keystorePassword == null ? null : keystorePassword.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } finally {
            // The stream is closed whether loading succeeds or throws; a failure to close is only
            // logged.
            closeQuietly(in);
        }
    }

    private static KeyManager[] loadKeyManagers(Context context, String fileName, String keystorePassword) throws Exception {
        InputStream in = context.getResources().getAssets().open(AppConfig.assetFolder + "/" + fileName);
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = keystorePassword == null ? null : keystorePassword.toCharArray();
            keyStore.load(in, password);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The same password unlocks both the store and its private keys.
            keyManagerFactory.init(keyStore, password);
            return keyManagerFactory.getKeyManagers();
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * 从KeyStore中按别名取客户端证书的KeyManager：keyPassword为私钥密码，keystorePassword为KeyStore密码
     */
    public class AliasKeyManager implements X509KeyManager {
        private final KeyStore keyStore;
        private final String keyPassword;
        private final String keystorePassword;
        private final String alias;

        /**
         * The alias is fixed here as the first key entry in the store's enumeration.
         * Certificate-only entries are skipped, and a store with no key entry leaves the alias
         * null. As an inner class, each instance needs an enclosing RallefenParamsBuilder.
         */
        public AliasKeyManager(KeyStore keyStore, String keyPassword, String keystorePassword) {
            this.keyStore = keyStore;
            this.keyPassword = keyPassword;
            this.keystorePassword = keystorePassword;
            this.alias = firstKeyAlias(keyStore);
        }

        private String firstKeyAlias(KeyStore keyStore) {
            try {
                Enumeration<String> aliases = keyStore.aliases();
                while (aliases.hasMoreElements()) {
                    String name = aliases.nextElement();
                    if (keyStore.isKeyEntry(name)) {
                        return name;
                    }
                }
            } catch (KeyStoreException e) {
                LogUtil.e(e.getMessage());
            }
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            // Key type and issuers are ignored: the same alias, or null, is offered for every
            // request.
            return alias;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return alias;
        }

        @Override
        public X509Certificate[] getCertificateChain(String alias) {
            try {
                // Non-X.509 entries are dropped. An alias with no chain returns null, and a chain
                // with no X.509 entries returns an empty array.
                Certificate[] chain = keyStore.getCertificateChain(alias);
                if (chain == null) {
                    return null;
                }
                List<X509Certificate> certificates = new ArrayList<X509Certificate>();
                for (Certificate certificate : chain) {
                    if (certificate instanceof X509Certificate) {
                        certificates.add((X509Certificate) certificate);
                    }
                }
                return certificates.toArray(new X509Certificate[certificates.size()]);
            } catch (KeyStoreException e) {
                LogUtil.e(e.getMessage());
                return null;
            }
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return alias == null ? null : new String[]{alias};
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return alias == null ? null : new String[]{alias};
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            try {
                // keyPassword is used unless it is null or empty, and then the store password is
                // tried. Any failure, including a wrong password or a key that is not a private
                // key, is logged and returns null.
                String password = !TextUtils.isEmpty(keyPassword) ? keyPassword : keystorePassword;
                return (PrivateKey) keyStore.getKey(alias, password == null ? null : password.toCharArray());
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
                return null;
            }
        }
    }
}
