package com.dortano.multicriteriasdk.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.dortano.multicriteriasdk.BleSdkFacade;

import java.security.MessageDigest;

/**
 * 读取宿主应用的信息：manifest 的 meta-data 与签名摘要（鉴权时发给服务端）。
 */
public class AppUtils {

    /** application 节点下 meta-data 的字符串值；没有时返回 "" */
    public static String getMetaData(String key) {
        Application app = BleSdkFacade.getApplication();
        if (app == null) {
            return "";
        }
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("AppUtils", e.toString());
        }
        return "";
    }

    /** 第一个签名证书的 SHA1，大写十六进制；取不到时返回 "" */
    @SuppressWarnings("deprecation")
    public static String getAppSignature() {
        Application app = BleSdkFacade.getApplication();
        if (app == null) {
            return "";
        }
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            return HexUtils.bytesToHex(digest.digest(signatures[0].toByteArray()));
        } catch (Exception e) {
            LogUtils.e("AppUtils", e.toString());
            return "";
        }
    }
}
