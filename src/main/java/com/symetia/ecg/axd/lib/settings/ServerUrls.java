package com.symetia.ecg.axd.lib.settings;

/**
 * Each getter checks the flag on every call. A URL string fetched earlier keeps the host chosen at
 * that time.
 */
public class ServerUrls {

	/**
	 * False means standard hosts. It is switched only through setUseTestServer, which
	 * ECGGlobalSettings.setSDKMode calls.
	 */
	private static boolean useTestServer = false;
	public static void setUseTestServer(boolean useTestServer){
		ServerUrls.useTestServer = useTestServer;
	}

	public static String getHelpUrl() {
	    return useTestServer ?
	            "https://portal.example/wyn_public/html/knx_help" :
	            "https://web.example/wyn_public/html/knx_help";
	}

	public static String getApiUrl() {
	    return useTestServer ?
	            "https://sdk-test.example/api/sdk/1_4_0" :
	            "https://sdk.example/api/sdk/1_4_0";
	}
	public static String getHttpApiUrl() {
		return useTestServer ?
				"http://sdk-test.example/api/sdk/1_4_0" :
				"http://sdk.example/api/sdk/1_4_0";
	}
	public static String getDeviceVersionUrl() {
	    return useTestServer ?
	    		"https://web.example/device/version" :
	            "https://web.example/device/version";
	}

    public static String getHttpApiUrlAlt() {
        return useTestServer ?
                "http://sdk-test.example/api/sdk/1_4_0" :
                "http://sdk.example/api/sdk/1_4_0";
    }

	public static String getFeedbackUrl() {
	    return useTestServer ?
	    		"https://portal.example/v1_9/doctor/feedback/1" :
	            "https://portal.example/v1_9/doctor/feedback/1";
	}


}
