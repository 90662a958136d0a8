/*
 * Uploads one stored ECG recording, together with patient details and app credentials, to a server
 * as a multipart form POST sent with OkHttp. The Activity-based uploadEcg runs a fixed chain of
 * field checks first, and any failure becomes a broadcast on action
 * "com.ecg.collect_upload.result" carrying an UploadEcgResponse with a code and message. It then
 * loads the recording saved under ecgNo and hands it to uploadEcgEntity. uploadEcgEntity builds
 * the form from ECGGlobalSettings, the user info, placeholder measurement JSON, device JSON and
 * the ECG file, then reports through an UploadEcgResult callback that runs on OkHttp's worker
 * thread. The Activity path moves that result to the UI thread to show a toast, delete a file and
 * broadcast the outcome.
 */
package com.symetia.ecg.axd.lib.upload.tools;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.symetia.ecg.axd.lib.collect.EcgDataSeriaManager.EcgDataSeriaManager;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgNoOfEcgDataBean;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.bean.MeasurParaBean;
import com.symetia.ecg.axd.lib.collect.btTools.AppBluetoothMsg;
import com.symetia.ecg.axd.lib.collect.otherTools.InputValidator;
import com.symetia.ecg.axd.lib.settings.ECGGlobalSettings;
import com.symetia.ecg.axd.lib.settings.ErrorMessages;
import com.symetia.ecg.axd.lib.settings.ServerUrls;
import com.symetia.ecg.axd.lib.upload.bean.DeviceParam;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ConnectionSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电文件上传工具，用于上传本地存储的心电采集文件
 */
public class UploadEcgTools {
    /**
     * Skips every check the Activity overload makes and goes straight to the upload, so the caller
     * must supply a non-null ecgData whose file path points at a readable file. The result arrives
     * on OkHttp's background thread, not the caller's thread.
     */
    public void uploadEcg(Location location, ECGData ecgData, EcgUserInfo ecgUserInfo, UploadEcgResult uploadEcgResult) {
        uploadEcgEntity(location, ecgData, ecgUserInfo, uploadEcgResult);
    }

    /**
     * 上传数据
     */
    public void uploadEcg(final Activity acty, final String ecgNo, EcgUserInfo ecgUserInfo) {
        // The checks run in a fixed order and each one returns right after broadcasting, so a
        // receiver gets at most one error per call. For example, a null ecgUserInfo and an empty
        // name both stop here with userNameEmptyCode, and no later field is looked at.
        if (ecgUserInfo == null || TextUtils.isEmpty(ecgUserInfo.getName())) {
            uploadFailNotyfy(acty, ErrorMessages.userNameEmptyCode, ErrorMessages.userNameEmptyMessage);
            return;
        }
        if(!InputValidator.isPresentUpTo20(ecgUserInfo.getName())){
            uploadFailNotyfy(acty, ErrorMessages.userNameEmptyCode, ErrorMessages.userNameTooLongMessage);
            return;
        }
        if (TextUtils.isEmpty(ecgUserInfo.getSex())) {
            uploadFailNotyfy(acty, ErrorMessages.sexEmptyMessage, ErrorMessages.sexEmptyMessage);
            return;
        }
        if (!InputValidator.isValidGender(ecgUserInfo.getSex())) {
            uploadFailNotyfy(acty, ErrorMessages.sexEmptyMessage, ErrorMessages.sexFormatMessage);
            return;
        }
        if (TextUtils.isEmpty(ecgUserInfo.getBirthday())) {
            uploadFailNotyfy(acty, ErrorMessages.sexFormatCode, ErrorMessages.birthdayEmptyMessage);
            return;
        }
        if (!InputValidator.isValidDate(ecgUserInfo.getBirthday())) {
            uploadFailNotyfy(acty, ErrorMessages.sexFormatCode, ErrorMessages.birthdayFormatMessage);
            return;
        }
        if (TextUtils.isEmpty(ecgUserInfo.getPhoneNumber())) {
            uploadFailNotyfy(acty, ErrorMessages.birthdayFormatCode, ErrorMessages.phoneNumberEmptyMessage);
            return;
        }
        if(!InputValidator.isWithin11Chars(ecgUserInfo.getPhoneNumber())){
            uploadFailNotyfy(acty, ErrorMessages.birthdayFormatCode, ErrorMessages.phoneNumberTooLongMessage);
            return;
        }
        if(!InputValidator.isValidPhone(ecgUserInfo.getPhoneNumber())){
            uploadFailNotyfy(acty, ErrorMessages.birthdayFormatCode, ErrorMessages.phoneNumberFormatMessage);
            return;
        }
        if (TextUtils.isEmpty(ecgUserInfo.getUserId())) {
            AppBluetoothMsg.user_id = ecgUserInfo.getUserId();
            uploadFailNotyfy(acty, ErrorMessages.phoneNumberTooLongCode, ErrorMessages.userIdEmptyMessage);
            return;
        }
        if(!InputValidator.isNonEmptyUpTo20(ecgUserInfo.getUserId())){
            uploadFailNotyfy(acty, ErrorMessages.phoneNumberTooLongCode, ErrorMessages.userIdTooLongMessage);
            return;
        }
        if (!InputValidator.isValidIdentifier30(ecgUserInfo.getUserId())) {
            uploadFailNotyfy(acty, ErrorMessages.phoneNumberTooLongCode, ErrorMessages.userIdFormatMessage);
            return;
        }
        // The pacemaker indicator is turned into text with String.valueOf before isValidFlag
        // checks it, so both a primitive and an object value pass through the same test.
        if (!TextUtils.isEmpty(String.valueOf(ecgUserInfo.getPacemakerInd())) && !InputValidator.isValidFlag(String.valueOf(ecgUserInfo.getPacemakerInd()))) {
            uploadFailNotyfy(acty, ErrorMessages.userIdTooLongCode, ErrorMessages.pacemakerIndFormatMessage);
            return;
        }
        // ID card, physical sign and app ECG id are optional: each is checked only when non-empty,
        // which matches uploadEcgEntity adding those form parts only when they are non-empty.
        if (!TextUtils.isEmpty(ecgUserInfo.getIdCard()) && !InputValidator.isValidIdCard(String.valueOf(ecgUserInfo.getIdCard()))) {
            uploadFailNotyfy(acty, ErrorMessages.pacemakerIndFormatCode, ErrorMessages.idCardFormatMessage);
            return;
        }
        if(!TextUtils.isEmpty(ecgUserInfo.getPhysSign()) && !InputValidator.isWithin100Chars(String.valueOf(ecgUserInfo.getPhysSign()))) {
            uploadFailNotyfy(acty, ErrorMessages.physSignTooLongCode, ErrorMessages.physSignTooLongMessage);
            return;
        }
        if (!TextUtils.isEmpty(ecgUserInfo.getAppEcgId()) && !InputValidator.isLengthUpTo20(String.valueOf(ecgUserInfo.getAppEcgId()))) {
            uploadFailNotyfy(acty, ErrorMessages.sourceFormatCode, ErrorMessages.appEcgIdTooLongMessage);
            return;
        }
        // After the user fields, the process-wide card number, card key, app id and secret are
        // checked. uploadEcgEntity reads these same getters again when it builds the form, so the
        // checked values are the ones that are sent.
        if (TextUtils.isEmpty(ECGGlobalSettings.getEcgCardNo())) {
            uploadFailNotyfy(acty, ErrorMessages.ecgDataNotFoundCode, ErrorMessages.ecgCardNoEmptyMessage);
            return;
        }
        if(!InputValidator.isNullSafeUpTo20(ECGGlobalSettings.getEcgCardNo())){
            uploadFailNotyfy(acty, ErrorMessages.ecgDataNotFoundCode, ErrorMessages.ecgCardNoTooLongMessage);
            return;
        }
        if (TextUtils.isEmpty(ECGGlobalSettings.getEcgCardKey())) {
            uploadFailNotyfy(acty, ErrorMessages.ecgCardNoFormatCode, ErrorMessages.ecgCardKeyEmptyMessage);
            return;
        }
        if(!InputValidator.isNullSafeUpTo40(ECGGlobalSettings.getEcgCardKey())){
            uploadFailNotyfy(acty, ErrorMessages.ecgCardNoFormatCode, ErrorMessages.ecgCardKeyTooLongAltMessage);
            return;
        }
        if (TextUtils.isEmpty(ECGGlobalSettings.getAppId())) {
            uploadFailNotyfy(acty, ErrorMessages.ecgCardKeyTooLongCode, ErrorMessages.appIdEmptyMessage);
            return;
        }
        if(!InputValidator.isWithin20Chars(ECGGlobalSettings.getAppId())){
            uploadFailNotyfy(acty, ErrorMessages.ecgCardKeyTooLongCode, ErrorMessages.appIdTooLongMessage);
            return;
        }
        if(!InputValidator.isValidIdentifier20(ECGGlobalSettings.getAppId())){
            uploadFailNotyfy(acty, ErrorMessages.ecgCardKeyTooLongCode, ErrorMessages.appIdFormatMessage);
            return;
        }
        if (TextUtils.isEmpty(ECGGlobalSettings.getAppSecret())) {
            uploadFailNotyfy(acty, ErrorMessages.appIdFormatCode, ErrorMessages.appSecretEmptyMessage);
            return;
        }
        if(!InputValidator.isNonEmptyUpTo40(ECGGlobalSettings.getAppSecret())){
            uploadFailNotyfy(acty, ErrorMessages.appIdFormatCode, ErrorMessages.appSecretTooLongMessage);
            return;
        }
        if (TextUtils.isEmpty(ecgNo)) {
            uploadFailNotyfy(acty, ErrorMessages.ecgNoTooLongCode, ErrorMessages.ecgNoEmptyMessage);
            return;
        }
        if(!InputValidator.isShortText20(ecgNo)){
            uploadFailNotyfy(acty, ErrorMessages.ecgNoTooLongCode, ErrorMessages.ecgNoTooLongMessage);
            return;
        }
        // A null result means no serialized record is stored for this ecgNo, so there is no file
        // to send and the call ends with a not-found broadcast.
        EcgNoOfEcgDataBean ecgDataBean = EcgDataSeriaManager.getInstance().getEcgSerilizeDataFromEcgNo(ecgNo);
        if (ecgDataBean == null) {
            uploadFailNotyfy(acty, ErrorMessages.ecgNoTooLongCode, ErrorMessages.ecgDataNotFoundAltMessage);
            return;
        }
        // The location and data come from the stored record, not from the caller. The callback
        // fires on OkHttp's thread, so the work is posted with runOnUiThread because Toast has to
        // be shown from the UI thread.
        uploadEcgEntity(ecgDataBean.getLocation(), ecgDataBean.getEcgData(), ecgUserInfo, new UploadEcgResult() {
            @Override
            public void uploadResult(final boolean success, final String responseJson, final UploadEcgResponse response) {
                acty.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These defaults are what get broadcast when the body cannot be parsed. On
                        // a network failure uploadEcgEntity passes "" as responseJson, new
                        // JSONObject("") throws JSONException, and the catch block broadcasts
                        // 11221 with 上传失败.
                        String errCode = "11221";
                        String errMsg = "上传失败";
                        try {
                            JSONObject object = new JSONObject(responseJson);
                            // optInt yields 0 when "code" is absent, so a JSON body with no code
                            // field takes this branch as well.
                            if(object.optInt("code") == 0) {
                                Toast.makeText(acty, "上传成功", Toast.LENGTH_SHORT).show();
                                EcgDataSeriaManager manager = EcgDataSeriaManager.getInstance();
                                // The path uses the literal file name ecgNo under
                                // mEcgWorkDirectory, not the ecgNo argument of the enclosing
                                // method.
                                File ecgNoFile = new File(AppBluetoothMsg.mEcgWorkDirectory + "/" + "ecgNo");
                                if (ecgNoFile.exists()) {
                                    manager.delete(ecgNoFile);
                                }
                                // Success and failure use the same action and extra key. Receivers
                                // tell them apart by ret_code, which uploadEcgEntity sets to
                                // "00000" on success.
                                Intent intent = new Intent("com.ecg.collect_upload.result");
                                intent.putExtra("ecg_upload_one_finish_notice", response);
                                acty.sendBroadcast(intent);
                            } else {
                                // getString turns a numeric code into text. If "msg" is missing it
                                // throws, and the catch block then broadcasts the server's code
                                // with the default message; for example {"code":1001} gives 1001
                                // and 上传失败.
                                errCode = object.getString("code");
                                errMsg = object.getString("msg");
                                uploadFailNotyfy(acty, errCode, errMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploadFailNotyfy(acty, errCode, errMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * The first argument becomes ret_code and the second err_msg, whatever the parameter names
     * say. No other response fields are set, so receivers see them at the bean's defaults.
     */
    private void uploadFailNotyfy(Activity acty, String ecgNotFound, String ecgDataNotFoundAltMessage) {
        Intent intent = new Intent("com.ecg.collect_upload.result");
        UploadEcgResponse response = new UploadEcgResponse();
        response.setRet_code(ecgNotFound);
        response.setErr_msg(ecgDataNotFoundAltMessage);
        intent.putExtra("ecg_upload_one_finish_notice", response);
        acty.sendBroadcast(intent);
    }

    /**
     * The request body is built from the File itself, so the file is read only when OkHttp writes
     * the request, after this method has already returned.
     */
    private void uploadEcgEntity(Location loaction, ECGData ecgData, EcgUserInfo ecgUserInfo, final UploadEcgResult uploadEcgResult) {
        String url = ServerUrls.getHttpApiUrl();
        File ecgFile = new File(ecgData.getEcgDataFile());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), ecgFile);

        // The clinical interval fields are always sent as empty strings. Latitude and longitude
        // are filled only when a location exists, turned into text by concatenation; for example,
        // 31.2 becomes "31.2".
        MeasurParaBean measurPara = new MeasurParaBean();
        measurPara.setPRInt("");
        measurPara.setQRSInt("");
        measurPara.setPRTAxis("");
        measurPara.setQTInt("");
        measurPara.setQTCInt("");
        measurPara.setAvgHeartRate("");
        if (loaction != null) {
            measurPara.setLatitude("" + loaction.getLatitude());
            measurPara.setLongitude("" + loaction.getLongitude());
        }

        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Concatenating with "" turns each value into a string, so a null getter result is sent as
        // the text "null" rather than leaving the part out.
        requestBodyBuilder.addFormDataPart("app_id", "" + ECGGlobalSettings.getAppId()).addFormDataPart("app_secret", "" + ECGGlobalSettings.getAppSecret()).addFormDataPart("method", "sdk.upload").addFormDataPart("ecg_card_no", "" + ECGGlobalSettings.getEcgCardNo()).addFormDataPart("ecg_card_key", "" + ECGGlobalSettings.getEcgCardKey());
        // measure_para and device_para travel as JSON strings in ordinary form fields, while the
        // ecg part carries the raw file under its own file name with an octet-stream type.
        requestBodyBuilder.addFormDataPart("user_name", "" + ecgUserInfo.getName()).addFormDataPart("sex", "" + ecgUserInfo.getSex()).addFormDataPart("birthday", "" + ecgUserInfo.getBirthday()).addFormDataPart("phone_number", "" + ecgUserInfo.getPhoneNumber()).addFormDataPart("app_user_id", "" + ecgUserInfo.getUserId()).addFormDataPart("pacemaker_ind", "" + ecgUserInfo.getPacemakerInd()).addFormDataPart("measure_para", new Gson().toJson(measurPara)).addFormDataPart("device_para", getDeviceParams(ecgData, ecgUserInfo))
                .addFormDataPart("ecg", ecgFile.getName(), requestBody);

        // Each optional part is appended only when non-empty, so the server sees those fields
        // missing rather than blank.
        if (!TextUtils.isEmpty(ecgUserInfo.getIdCard())) {
            requestBodyBuilder.addFormDataPart("id_card", ecgUserInfo.getIdCard());
        }


        if (!TextUtils.isEmpty(ecgUserInfo.getPhysSign())) {
            requestBodyBuilder.addFormDataPart("phys_sign", ecgUserInfo.getPhysSign());
        }

        if (!TextUtils.isEmpty(ecgUserInfo.getAppEcgId())) {
            requestBodyBuilder.addFormDataPart("app_ecg_id", ecgUserInfo.getAppEcgId());
        }

        MultipartBody multBodyBlock = requestBodyBuilder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(multBodyBlock)
                .build();
        Log.i("ecg_upload", "start to upload data");

        // A new client is built for every upload. The listed connection specs allow modern or
        // compatible TLS and also plain HTTP, so the URL can use either scheme. Connect is limited
        // to 10 seconds and writing the body to 15, and the read timeout keeps OkHttp's default.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT)).connectTimeout(10, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build();
        // enqueue returns at once. Exactly one of the two callbacks below later runs on an OkHttp
        // dispatcher thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure passes an empty body and a null response, so the caller
                // cannot tell this case apart from an empty server reply by the body alone.
                uploadEcgResult.uploadResult(false, "", null);
                Log.i("ecg_upload", "error msg:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // string() reads the whole body into memory and closes it, so the body cannot be
                // read a second time afterwards.
                String responseStr = httpResponse.body().string();
                Log.i("ecg_upload", "-------request server count's response string:" + responseStr);
                try {
                    JSONObject responseObject = new JSONObject(responseStr);
                    if(responseObject.optInt("code") ==0) {
                        Log.i("ecg_upload", "----------response successful");
                        // A missing or non-object "data" is replaced by an empty object, so each
                        // optString below returns "" instead of throwing.
                        JSONObject dataObj = responseObject.optJSONObject("data");
                        if (dataObj == null) {
                            dataObj = new JSONObject();
                        }
                        UploadEcgResponse response = new UploadEcgResponse();
                        response.setRet_code("00000");
                        response.setDialTotalNum(dataObj.optString("diag_total_num"));
                        response.setDialUsedNum(dataObj.optString("diag_used_num"));
                        response.setStopDate(dataObj.optString("stop_date"));
                        response.setStartDate(dataObj.optString("start_date"));
                        response.setVerifyTotalNum(dataObj.optString("verify_total_num"));
                        response.setVerifyUsedNum(dataObj.optString("verify_used_num"));
                        response.setMemberId(dataObj.optString("member_id"));
                        response.setEcgId(dataObj.optString("ecg_id"));
                        // The pacemaker indicator and physical sign are copied from the request's
                        // own user info, not from the server reply.
                        response.setPacemakerind(""+ecgUserInfo.getPacemakerInd());
                        response.setPhysSign(ecgUserInfo.getPhysSign());

                        uploadEcgResult.uploadResult(true, responseStr, response);
                    } else {
                        // For a non-zero code the raw body is still passed on, so the caller can
                        // read the server's code and message from it.
                        uploadEcgResult.uploadResult(false, responseStr, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadEcgResult.uploadResult(false, responseStr, null);
                    Log.i("ecg_upload", "error msg:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Copies the app, SDK, terminal and device details from ecgData into a DeviceParam and returns
     * it as JSON for the device_para form field. The user info is read only for its app ECG id.
     */
    private String getDeviceParams(ECGData ecgData, EcgUserInfo ecgUserInfo) {
        DeviceParam deviceParam = new DeviceParam();
        deviceParam.setApp_name(ecgData.getAppName());
        deviceParam.setApp_version(ecgData.getAppVersion());
        deviceParam.setSdk_version(ecgData.getSdkVersion());
        deviceParam.setTerminal_brand(ecgData.getTerminalBrand());
        deviceParam.setTerminal_model(ecgData.getTerminalMode());
        deviceParam.setDevice_mac(ecgData.getDeviceMac());
        deviceParam.setDevice_version(ecgData.getDeviceVersion());
        if (ecgUserInfo.getAppEcgId()!=null && ecgUserInfo.getAppEcgId().length()!=0){
          deviceParam.setApp_version(ecgData.getAppVersion());
        }
        // The bean is serialized twice, once for the verbose log and once for the return value.
        // Both calls produce the same JSON because nothing changes the bean in between.
        Log.v("bean--->", new Gson().toJson(deviceParam));
        return new Gson().toJson(deviceParam);
    }
}
