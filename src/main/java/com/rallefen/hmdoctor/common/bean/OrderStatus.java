/*
 * A parsed reply that adds a payment flag to the base status fields. As a boolean field, payStatus
 * starts as false.
 */
package com.rallefen.hmdoctor.common.bean;

import com.rallefen.hmdoctor.common.request.RallefenParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser= RallefenParser.class)
public class OrderStatus extends ReturnBase {

   private boolean payStatus;

    public boolean isPayStatus() {
        return payStatus;
    }

    public void setPayStatus(boolean payStatus) {
        this.payStatus = payStatus;
    }

}
