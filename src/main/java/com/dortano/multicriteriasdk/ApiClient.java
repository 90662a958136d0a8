/*
 * Sends two kinds of JSON POST requests through one shared OkHttp client: an SDK authentication
 * call whose returned token is saved in TokenStore, and an upload of one device reading. The
 * upload chooses which reading fields to send by the numeric device type and turns raw values into
 * the request's string fields, replacing out-of-range values with low or high resource texts, then
 * posts the request asynchronously. Authentication results reach the caller only through the
 * optional AuthStatusListener, while the upload method returns before its request finishes and
 * passes no result back.
 */
package com.dortano.multicriteriasdk;

import android.text.TextUtils;
import android.util.Log;

import com.dortano.res.StringRes;
import com.dortano.multicriteriasdk.auth.AuthRequest;
import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.auth.AuthUtils;
import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.bean.SnDataACR;
import com.dortano.multicriteriasdk.bean.SnDataBp;
import com.dortano.multicriteriasdk.bean.SnDataCardioCbek;
import com.dortano.multicriteriasdk.bean.SnDataEaka;
import com.dortano.multicriteriasdk.bean.SnDataHxJ;
import com.dortano.multicriteriasdk.bean.SnDataPch;
import com.dortano.multicriteriasdk.bean.SnDataSpo;
import com.dortano.multicriteriasdk.bean.SnDataUrit;
import com.dortano.multicriteriasdk.entity.ResultUploadRequest;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.AppUtils;
import com.dortano.multicriteriasdk.utils.AuthStatus;
import com.dortano.multicriteriasdk.utils.JsonUtils;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.StringUtils;
import com.dortano.multicriteriasdk.utils.TokenStore;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiClient {
    /**
     * Log tag shared with ReportGenerationCallback, so both classes log under the same tag.
     */
    static final String logTag = "b";
    /**
     * Content type of both request bodies: JSON encoded as UTF-8.
     */
    private static final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built once at class load and reused by both request methods, so every call shares one
     * connection pool and the builder's default settings.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    public static void authenticate(final AuthStatusListener authStatusListener) {

        // The body combines the access key read from application meta-data under
        // "sino_minute_access_key", the host app's package name and its signature, serialized to
        // JSON.
        String string = JsonUtils.toJson(new AuthRequest(AppUtils.getMetaData("sino_minute_access_key"), BleSdkFacade.getApplication().getPackageName(), AppUtils.getAppSignature()));
        RequestBody body = RequestBody.create(mediaType, string);
        Request request = new Request.Builder().url("https://health-sdk.example/clinic/appSDK/authentication").post(body).build();
        Call call = httpClient.newCall(request);
        // enqueue returns at once and the outcome arrives later through this callback, so callers
        // learn the result only from the listener, not from authenticate returning.
        call.enqueue(new BaseCallBack() {
            @Override public void onSuccess(BaseHttpResult result) {
                // The response's data field is parsed as a plain JSON string and stored as the
                // token that later requests read.
                String token = JsonUtils.fromJson(result.getData(), String.class);
                TokenStore.getInstance().saveToken(token);
                LogUtils.d(logTag, "SDK鉴权成功");
                if (authStatusListener != null) {
                    // Success is reported with status code 10000 and a resource message; a null
                    // listener just skips the notification.
                    authStatusListener.onAuthStatus(new AuthStatus(10000, BleSdkFacade.getString(StringRes.SDK_AUTHENTICATION_SUCCESS)));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Codes 10001 to 10003 drop any stored token, while any other code is only logged,
                // so an earlier token survives other errors. In both cases the listener gets the
                // raw code and message.
                switch (errorCode){
                    case 10001:
                    case 10002:
                    case 10003:
                        TokenStore.getInstance().clearToken();
                        Log.d(logTag, "SDK鉴权失败： errorCode: "+ errorCode + " errorMsg: " + errorMsg);
                        break;
                    default:
                        Log.d(logTag, "SDK鉴权异常，errorCode: "+ errorCode + " errorMsg: " + errorMsg);
                        break;
                }
                if (authStatusListener != null) {
                    authStatusListener.onAuthStatus(new AuthStatus(errorCode, errorMsg));
                }
            }
        });

    }

    /**
     * Below 1.1 becomes the low text, above 33.3 the high text, and anything between, bounds
     * included, its decimal string: 0.9 gives the low text, 5.6 gives "5.6", 33.3 stays "33.3".
     */
    private static void fillGlucose(ResultUploadRequest resultUploadRequest, float glucose) {
        if (glucose < 1.1f) {
            resultUploadRequest.setGlu(BleSdkFacade.getString(StringRes.blood_sugar_L));
        } else if (glucose > 33.3f) {
            resultUploadRequest.setGlu(BleSdkFacade.getString(StringRes.blood_sugar_H));
        } else {
            resultUploadRequest.setGlu(String.valueOf(glucose));
        }
    }

    /**
     * A null device or reading returns with no request. Device types matching no case below still
     * upload, carrying only the token, type and MAC.
     */
    public static void uploadResult(SNDevice device, DeviceDetectionData readResult) {
        if(device == null || readResult == null){
            return;
        }
        if(AuthUtils.isAppSignValid()){
            return;
        }
        // Every upload carries the access token, the device type as a decimal string and the
        // device MAC; the switch only adds measurement fields.
        ResultUploadRequest resultUploadRequest = new ResultUploadRequest(AuthUtils.getAccessToken(),String.valueOf(device.getType()), device.getMac());
        switch (device.getType()) {
            case 1:
            case 26:
            case 30:
            case 31:
            {
                SnDataEaka snDataEaka = readResult.getSnDataEaka();
                // The sample kind is chosen by comparing its description with the blood-sugar
                // resource text; any other description is treated as uric acid. Negative values
                // leave the field unset.
                if (snDataEaka.getSampleType().getDesc().equals(BleSdkFacade.getString(StringRes.blood_sugar))) {
                    if (snDataEaka.getGlucose() >= 0) {
                        fillGlucose(resultUploadRequest, snDataEaka.getGlucose());
                    }
                } else {
                    // Uric acid uses bounds 181 and 1188 with the same low and high texts as
                    // glucose: 150 gives the low text, 400 gives "400.0", 1200 the high text.
                    if (snDataEaka.getUaResult() >= 0) {
                        if (snDataEaka.getUaResult() < 181f) {
                            resultUploadRequest.setUa(BleSdkFacade.getString(StringRes.blood_sugar_L));
                        } else if (snDataEaka.getUaResult() > 1188f) {
                            resultUploadRequest.setUa(BleSdkFacade.getString(StringRes.blood_sugar_H));
                        } else {
                            resultUploadRequest.setUa(String.valueOf(snDataEaka.getUaResult()));
                        }

                    }
                }
                break;
            }
            case 2: {
                SnDataEaka snDataEaka = readResult.getSnDataEaka();
                if (snDataEaka.getSampleType().getDesc().equals(BleSdkFacade.getString(StringRes.blood_sugar))) {
                    if (snDataEaka.getGlucose() >= 0) {
                        fillGlucose(resultUploadRequest, snDataEaka.getGlucose());
                    }
                } else {
                    if (snDataEaka.getKetResult() >= 0) {
                        // The raw ketone value is written first, then overwritten at the bounds:
                        // 0.05 becomes "0.1", 7.2 becomes "6", and 2.5 stays "2.5".
                        resultUploadRequest.setKet(String.valueOf(snDataEaka.getKetResult()));

                        if (snDataEaka.getKetResult() <= 0.1f) {
                            resultUploadRequest.setKet("0.1");
                        } else if (snDataEaka.getKetResult() >= 6f) {
                            resultUploadRequest.setKet("6");
                        }

                    }
                }
                break;
            }
            case 4: {
                SnDataPch snDataPch = readResult.getSnDataPch();
                // Only a positive result is sent; zero or negative leaves the field out.
                if (snDataPch.getTestResult() > 0) {
                    resultUploadRequest.setHbalc(String.valueOf(snDataPch.getTestResult()));
                }
                break;
            }

            case 5:
            case 6:
            case 7:
            case 32:
            case 37:{
                SnDataBp snDataBp = readResult.getSnDataBp();
                // Sent as high value, slash, low value, e.g. 120 and 80 give "120/80", plus heart
                // rate as pulse, only when both pressures are positive.
                if(snDataBp.getBloodMeasureHigh() > 0 && snDataBp.getBloodMeasureLow() > 0){
                    resultUploadRequest.setBpResult(snDataBp.getBloodMeasureHigh() + "/" + snDataBp.getBloodMeasureLow());
                    resultUploadRequest.setP(String.valueOf(snDataBp.getCheckHeartRate()));
                }
                break;
            }

            case 8:
            case 9:
            case 25:
            case 36:
            case 44:
            {
                SnDataEaka snDataEaka = readResult.getSnDataEaka();
                // A positive glucose goes through fillGlucose; otherwise the Lo flag, checked
                // first, or the HI flag picks the low or high text, and with neither set no
                // glucose is sent.
                if (snDataEaka.getGlucose() > 0) {
                    fillGlucose(resultUploadRequest, snDataEaka.getGlucose());
                }else{
                    if(snDataEaka.Lo){
                        resultUploadRequest.setGlu(BleSdkFacade.getString(StringRes.blood_sugar_L));
                    }else if (snDataEaka.HI){
                        resultUploadRequest.setGlu(BleSdkFacade.getString(StringRes.blood_sugar_H));
                    }
                }

                break;
            }

            case 3: {
                SnDataCardioCbek snDataCardioCbek = readResult.getSnDataCardioCbek();
                if (!StringUtils.isEmpty(snDataCardioCbek.getValueChol())) {
                    String valueChol =snDataCardioCbek.getValueChol();
                    // A value containing "<" is sent as is; otherwise ">" is stripped and the
                    // number capped: ">12" becomes "12", which exceeds 10.36 and is sent as
                    // ">10.36", while "8.2" is sent unchanged.
                    if(valueChol.contains("<")){
                        resultUploadRequest.setChol(valueChol);
                    }else{
                        String cholText = valueChol.replace(">", "");
                        if (StringUtils.toFloat(cholText) > 10.36) {
                            resultUploadRequest.setChol(">10.36");
                        } else {
                            resultUploadRequest.setChol(cholText);
                        }
                    }
                }

                // The remaining lipid fields are copied verbatim and only when non-empty.
                if (!StringUtils.isEmpty(snDataCardioCbek.getValueTrig())) {
                    resultUploadRequest.setTg(snDataCardioCbek.getValueTrig());
                }

                if (!StringUtils.isEmpty(snDataCardioCbek.getValueHdlChol())) {
                    resultUploadRequest.setHdlc(snDataCardioCbek.getValueHdlChol());
                }

                if (!StringUtils.isEmpty(snDataCardioCbek.getValueCalcLdl())) {
                    resultUploadRequest.setLdlc(snDataCardioCbek.getValueCalcLdl());
                }

                if (!StringUtils.isEmpty(snDataCardioCbek.getValueTcHdl())) {
                    resultUploadRequest.setTcHdlc(snDataCardioCbek.getValueTcHdl());
                }

                // Glucose arrives as text for this type, so it is parsed to float before the same
                // range mapping.
                if (!StringUtils.isEmpty(snDataCardioCbek.getGlucose())) {
                    fillGlucose(resultUploadRequest, StringUtils.toFloat(snDataCardioCbek.getGlucose()));
                }
                break;
            }

            case 13: {

                SnDataCardioCbek snDataCardioCbek = readResult.getSnDataCardioCbek();
                // Unlike type 3, every value is copied with no empty checks or range mapping,
                // glucose included.
                resultUploadRequest.setChol(snDataCardioCbek.getValueChol());
                resultUploadRequest.setTg(snDataCardioCbek.getValueTrig());
                resultUploadRequest.setHdlc(snDataCardioCbek.getValueHdlChol());
                resultUploadRequest.setGlu(snDataCardioCbek.getGlucose());
                resultUploadRequest.setLdlc(snDataCardioCbek.getValueCalcLdl());
                resultUploadRequest.setTcHdlc(snDataCardioCbek.getValueTcHdl());
                resultUploadRequest.setLdlcHdlc(snDataCardioCbek.getLdlcHdlc());
                resultUploadRequest.setNonHdlc(snDataCardioCbek.getNonHdlc());
                break;
            }

            case 16:
            {
                // Weight is sent as the decimal string of the stored number.
                resultUploadRequest.setWeightResult(String.valueOf(readResult.getSnDataWeight().getWeight()));
                break;
            }

            case 17:
            {
                SnDataSpo snDataSpo = readResult.getSnDataSpo();
                resultUploadRequest.setSpo2(snDataSpo.getSpo2Result());
                break;
            }

            case 12:
            case 28:
            {
                resultUploadRequest.setT(readResult.getSnDataTemp().getTemperature());
                break;
            }

            case 15:
            case 23:
            case 24:
            {
                SnDataUrit snDataUrit = readResult.getSnDataUrit();
                // A response equal, ignoring case, to this fixed string leaves every urine field
                // unset, but the upload still goes out with the base fields.
                if (!TextUtils.isEmpty(snDataUrit.getResponse()) && snDataUrit.getResponse().equalsIgnoreCase("938e0500080b0018")) {
                    break;
                }
                resultUploadRequest.setWbc(snDataUrit.getLeu());
                resultUploadRequest.setUket(snDataUrit.getKet());
                resultUploadRequest.setNit(snDataUrit.getNit());
                resultUploadRequest.setUro(snDataUrit.getUro());
                resultUploadRequest.setBil(snDataUrit.getBil());
                resultUploadRequest.setPro(snDataUrit.getPro());
                resultUploadRequest.setUglu(snDataUrit.getGlu());
                resultUploadRequest.setSg(snDataUrit.getSg());
                resultUploadRequest.setBld(snDataUrit.getBld());
                resultUploadRequest.setPh(snDataUrit.getPh());
                resultUploadRequest.setVc(snDataUrit.getVc());
                resultUploadRequest.setCr(snDataUrit.getCr());
                resultUploadRequest.setCa(snDataUrit.getCa());
                resultUploadRequest.setMa(snDataUrit.getMa());

                break;
            }

            case 14:
            {
                SnDataACR snDataACR = readResult.getSnDataACR();
                // The ratio is sent only when it has text and neither its low nor high flag is
                // set; albumin and creatinine instead turn a low flag into a low text.
                if (!(snDataACR.isAcrbLow() || snDataACR.isAcrbHi()) && !StringUtils.isEmpty(snDataACR.getAcr())) {
                    resultUploadRequest.setAcr(snDataACR.getAcr());
                }
                if (snDataACR.isMalbLow()) {
                    resultUploadRequest.setMalb(BleSdkFacade.getString(StringRes.micro_filter_low));
                } else {
                    if (!StringUtils.isEmpty(snDataACR.getMalb())) {
                        resultUploadRequest.setMalb(snDataACR.getMalb());
                    }
                }
                if (snDataACR.isUcrLow()) {
                    resultUploadRequest.setUcr(BleSdkFacade.getString(StringRes.urinary_filter_low));
                } else {
                    if (!StringUtils.isEmpty(snDataACR.getUcr())) {
                        resultUploadRequest.setUcr(snDataACR.getUcr());
                    }
                }

                break;
            }

            case 18: {
                SnDataHxJ snDataHxJ = readResult.getSnDataHxJ();
                resultUploadRequest.setPef(snDataHxJ.getPefValue());
                resultUploadRequest.setFev1(snDataHxJ.getFev1Value());
                resultUploadRequest.setFvc(snDataHxJ.getFvcValue());
                break;
            }

            case 19: {
                resultUploadRequest.setFer(readResult.getSnDataAnemia().getFer());
                break;
            }

            case 43: {
                SnDataSpo snDataSpo = readResult.getSnDataSpo();
                resultUploadRequest.setSpo2(snDataSpo.getSpo2Result());
                resultUploadRequest.setP(snDataSpo.getPulseRate());
                resultUploadRequest.setT(snDataSpo.getTemperature());

                break;
            }

        }

        String requestJson = JsonUtils.toJson(resultUploadRequest);

        RequestBody body = RequestBody.create(mediaType, requestJson);
        Request request = new Request.Builder()
            .url("https://health-sdk.example/clinic/appSDK/saveAPPSDKMedicalResult")
            .post(body)
            .build();
        Call call = httpClient.newCall(request);
        // Posted asynchronously to the result endpoint; uploadResult returns before the server
        // answers, and neither callback acts on the outcome.
        call.enqueue(new BaseCallBack() {
            @Override public void onSuccess(BaseHttpResult result) {

            }

            @Override public void onError(int errorCode, String errorMsg) {

            }
        });
    }

}
