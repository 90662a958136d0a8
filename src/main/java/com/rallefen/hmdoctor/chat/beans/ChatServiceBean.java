/*
 * Response bean for the chat-service query, parsed by RallefenParser; it adds only the service
 * type to what ReturnBase holds.
 */
package com.rallefen.hmdoctor.chat.beans;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * queryChatService 的返回：当前与该患者会话对应的服务类型
 * (7：咨询服务；20、0：康复相关服务；其他：无服务按钮)
 */
@HttpResponse(parser = RallefenParser.class)
public class ChatServiceBean extends ReturnBase {

    /**
     * Kept as a string, so callers compare the codes as text.
     */
    private String serviceType;

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }
}
