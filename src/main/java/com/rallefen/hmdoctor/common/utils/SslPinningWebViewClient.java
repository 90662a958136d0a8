/*
 * Loads a WebView's requests over its own HTTPS connections so that each load uses the client key
 * and truststore from the app's assets. The constructor stores the listener and context, then
 * initSsl builds one SSLContext from the two keystores. shouldInterceptRequest passes every URL to
 * interceptResponse, which connects with that context and a host check and wraps the body for the
 * WebView. Results and page start and finish events go to the WebViewListener. The context is a
 * static field, so the most recently constructed client's context is the one that the loaders and
 * host checks use.
 */
package com.rallefen.hmdoctor.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.util.LogUtil;

public class SslPinningWebViewClient extends WebViewClient {

    /**
     * The listener and the static context must be assigned before initSsl, because the keystore
     * loaders read mContext. IOException from reading the assets propagates out of the
     * constructor.
     */
    public SslPinningWebViewClient(WebViewListener webViewListener, Context context) throws IOException {
        listener = webViewListener;
        mContext = context;
        initSsl();
    }

    private SSLContext sslContext;
    private static Context mContext;

    @Override
    @TargetApi(21)
    public
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        LogUtil.i("shouldInterceptRequest:" + request.getUrl());
        return interceptResponse(request.getUrl());

    }

    private WebResourceResponse interceptResponse(Uri url) {
        Log.d("SSL_PINNING_WEBVIEWS", "GET: " + url.toString());
        try {

            // Only https URLs work here: an http URL opens a plain HttpURLConnection, the cast
            // throws ClassCastException, and the general catch returns the empty response.
            HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url.toString()).openConnection();
            // If initSsl only logged an error, sslContext is null here; the NullPointerException
            // is caught below in the same way.
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    LogUtil.i("HostnameVerifier:" + hostname);
                    // Same check as the API requests: the host must be one of allowedHosts and
                    // match the certificate. allowedHosts must be set before the first request.
                    if(!new RallefenParamsBuilder(mContext).getHostnameVerifier().verify(hostname, session)) {
                        LogUtil.i("HostnameVerifier:false");
                        return false;
                    }
                    LogUtil.i("HostnameVerifier:true");
                    return true;
                }
            });
            // Opening the stream performs the handshake and request, so certificate and host
            // failures are thrown from here.
            InputStream inputStream = urlConnection.getInputStream();
            String mimeType = urlConnection.getContentType();
            String encoding = urlConnection.getContentEncoding();
            if (mimeType != null) {
                // Only the media type is kept, e.g. "text/html; charset=utf-8" becomes
                // "text/html"; encoding comes from the Content-Encoding header, not from that
                // charset.
                if (mimeType.contains(";")) {
                    mimeType = mimeType.split(";")[0].trim();
                }
                Log.d("SSL_PINNING_WEBVIEWS", "Mime: " + mimeType);
                // A response without a content type skips this and falls through to the empty
                // response.
                listener.onResourceLoaded(url.toString());
                return new WebResourceResponse(mimeType, encoding, inputStream);
            }
        } catch (SSLHandshakeException sslE) {
            // Only a certificate path failure anywhere in the cause chain is reported to the
            // listener; other handshake errors are just logged.
            if (isCausedBy(CertPathValidatorException.class, sslE)) {
                listener.onSslFailure(url.getHost());
            }
            Log.d("SSL_PINNING_WEBVIEWS", sslE.getLocalizedMessage());
        } catch (Exception e) {
            Log.d("SSL_PINNING_WEBVIEWS", e.getLocalizedMessage());
        }
        // A non-null response with no data is returned for every failure, so the WebView uses it
        // instead of fetching the resource itself.
        return new WebResourceResponse(null, null, null);
    }


    private void initSsl() throws IOException {
        try {
            // Load CAs from an InputStream
            TrustManager[] trustManagers = loadTrustManagers("truststore.bks",
                    RallefenParamsBuilder.keyStorePassword);
            // A null key password selects the KeyManagerFactory branch, so the store password
            // unlocks the keys.
            KeyManager[] keyManagers = loadKeyManagers("client.p12",
                    RallefenParamsBuilder.keyStorePassword, null);
            // Create an SSLContext that uses our TrustManager
            sslContext = SSLContext.getInstance("TLS");
            // Security exceptions are only logged and leave sslContext null.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e.getMessage());
        } catch (KeyManagementException e) {
            LogUtil.e(e.getMessage());
        } catch (CertificateException e) {
            LogUtil.e(e.getMessage());
        } catch (KeyStoreException e) {
            LogUtil.e(e.getMessage());
        } catch (UnrecoverableKeyException e) {
            LogUtil.e(e.getMessage());
        }
    }

    private static TrustManager[] loadTrustManagers(String fileName, String keystorePassword)
            throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException {
        // With assetFolder "certs" this opens "certs/truststore.bks"; the finally closes the
        // stream even when loading fails.
        InputStream in = mContext.getResources().getAssets().open(AppConfig.assetFolder + "/" + fileName);
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("bks");
            keyStore.load(in, keystorePassword.toCharArray());
        } finally {
            in.close();
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        return trustManagerFactory.getTrustManagers();
    }

    private static KeyManager[] loadKeyManagers(String fileName, String keystorePassword, String keyPassword)
            throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException {
        InputStream in = mContext.getResources().getAssets().open(AppConfig.assetFolder + "/" + fileName);
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, keystorePassword.toCharArray());
        } finally {
            in.close();
        }
        KeyManager[] keyManagers;
        // A non-null key password would use AliasKeyManager with both passwords; otherwise the
        // default factory unlocks the keys with the store password.
        if (keyPassword != null) {
            keyManagers = new KeyManager[]{new RallefenParamsBuilder(mContext).new AliasKeyManager(
                    keyStore, keyPassword, keystorePassword)};
        } else {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, keystorePassword == null ? null : keystorePassword.toCharArray());
            keyManagers = keyManagerFactory.getKeyManagers();
        }
        return keyManagers;
    }

    public static boolean isCausedBy(Class<? extends Throwable> causeClass, Throwable e) {
        // Recurses down the cause chain; a null cause ends the walk with false.
        return causeClass.isInstance(e) || (e != null && isCausedBy(causeClass, e.getCause()));
    }

    private WebViewListener listener;

    public interface WebViewListener {
        void onResourceLoaded (String url);
        void onSslFailure (String host);
        void onLoadFinish ();
        void onLoadStart ();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Page start and finish are forwarded after the default handling.
        listener.onLoadStart();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.onLoadFinish();
    }



}
