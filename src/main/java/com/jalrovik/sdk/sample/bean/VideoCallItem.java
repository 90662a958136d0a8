/*
 * Serializable description of a call. The constructor fixes the id, service type and share flag,
 * and extra string parameters are added one pair at a time through putParam. toString renders all
 * four fields, with share shown under the label isShare.
 */
package com.jalrovik.sdk.sample.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class VideoCallItem implements Serializable {

    private String id;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 是否共享
     */
    private boolean share = false;

    private Map<String, String> params;

    public VideoCallItem(String id, String serviceType, boolean isShare) {
        this.id = id;
        this.serviceType = serviceType;
        this.share = isShare;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServiceType() {
        return serviceType;
    }


    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The map is created on first use, so getParams returns null before any putParam. A repeated
     * key replaces its earlier value.
     */
    public void putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
    }

    @Override
    public String toString() {
        return "VideoCallItem{" +
                "id='" + id + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", isShare=" + share +
                ", params=" + params +
                '}';
    }
}
