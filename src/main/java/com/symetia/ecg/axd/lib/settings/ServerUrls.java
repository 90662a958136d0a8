/*
 * Builds the SDK's server URLs. Each getter picks a test or a standard URL by the flag that
 * ECGGlobalSettings.setSDKMode sets, then onHost swaps in the host that setServerHosts loaded from
 * app resources. If setServerHosts was never called, the fixed URLs are returned unchanged.
 */
package com.symetia.ecg.axd.lib.settings;

import android.content.Context;

import com.symetia.ecg.axd.lib.R;

public class ServerUrls {

	private static boolean useTestServer = false;
	public static void setUseTestServer(boolean useTestServer){
		ServerUrls.useTestServer = useTestServer;
	}

	/** Hosts (host:port) from the settings ecgServerHttps / ecgServerHttp, put in place of the fixed hosts below. */
	private static String httpsHost, httpHost;
	public static void setServerHosts(Context context){
		httpsHost = context.getString(R.string.ecgServerHttps);
		httpHost = context.getString(R.string.ecgServerHttp);
	}
	private static String onHost(String url){
		String host = url.startsWith("https:") ? httpsHost : httpHost;
		if (host == null || host.length() == 0) {
			return url;
		}
		int start = url.indexOf("://") + 3;
		return url.substring(0, start) + host + url.substring(url.indexOf('/', start));
	}

	public static String getHelpUrl() {
	    return onHost(useTestServer ?
	            "https://portal.example/wyn_public/html/knx_help" :
	            "https://web.example/wyn_public/html/knx_help");
	}

	public static String getApiUrl() {
	    return onHost(useTestServer ?
	            "https://sdk-test.example/api/sdk/1_4_0" :
	            "https://sdk.example/api/sdk/1_4_0");
	}
	public static String getHttpApiUrl() {
		return onHost(useTestServer ?
				"http://sdk-test.example/api/sdk/1_4_0" :
				"http://sdk.example/api/sdk/1_4_0");
	}
	public static String getDeviceVersionUrl() {
	    return onHost(useTestServer ?
	    		"https://web.example/device/version" :
	            "https://web.example/device/version");
	}

    public static String getHttpApiUrlAlt() {
        return onHost(useTestServer ?
                "http://sdk-test.example/api/sdk/1_4_0" :
                "http://sdk.example/api/sdk/1_4_0");
    }

	public static String getFeedbackUrl() {
	    return onHost(useTestServer ?
	    		"https://portal.example/v1_9/doctor/feedback/1" :
	            "https://portal.example/v1_9/doctor/feedback/1");
	}


}
