/*
 * Stand-in for the app's backend: the running server's test hooks as a JVM-wide MBean, so a copy
 * of StubServer loaded by another class loader (e.g. a second Robolectric sandbox) reaches the
 * one server that holds the ports instead of starting a second one.
 */
package com.rallefen.stubserver;

public interface StubServerControlMBean {

    String smsCode(String phone);

    boolean markOrderPaid(String orderId);

    boolean isOrderPaid(String orderId);

    String wechatCode(String thirdUserId, String nickName);

    void reset() throws Exception;

    void stop();

    int getHttpsPort();

    int getHttpPort();
}
