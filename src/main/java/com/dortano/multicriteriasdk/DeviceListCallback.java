/*
 * Handles the device-list HTTP response. It parses the data array into DeviceForDataBase objects,
 * replaces BleSdkFacade's static cache with them, and saves a non-empty result under the key
 * "device_info". An error is only logged, and the previous cache stays as it was.
 */
package com.dortano.multicriteriasdk;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.bean.DeviceForDataBase;
import com.dortano.multicriteriasdk.prefs.PrefsListStore;
import com.dortano.multicriteriasdk.utils.JsonUtils;

import java.util.List;

final class DeviceListCallback extends BaseCallBack {
    @Override
    public void onSuccess(BaseHttpResult result) {
        JsonElement data = result.getData();
        // If data is not a JSON array, getAsJsonArray throws before the cache changes.
        BleSdkFacade.deviceList = (List<DeviceForDataBase>) JsonUtils.fromJson(data.getAsJsonArray(), new TypeToken<List<DeviceForDataBase>>() {
        }.getType());
        // The cache is replaced on every success, but saved to prefs only when it has one or more
        // entries.
        if (BleSdkFacade.deviceList != null && BleSdkFacade.deviceList.size() > 0){
            PrefsListStore.saveList("device_info",BleSdkFacade.deviceList);
        }

        Log.d(BleSdkFacade.TAG, "设备接口："+data.getAsJsonArray());
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.d(BleSdkFacade.TAG, "设备接口： errorCode: "+errorCode + " errorMsg: "+ errorMsg);
    }
}
