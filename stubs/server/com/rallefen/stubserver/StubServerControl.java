/*
 * Stand-in for the app's backend: the MBean behind StubServerControlMBean, bound to one running
 * Engine.
 */
package com.rallefen.stubserver;

public final class StubServerControl implements StubServerControlMBean {

    private final Engine engine;

    StubServerControl(Engine engine) {
        this.engine = engine;
    }

    Engine engine() {
        return engine;
    }

    @Override
    public String smsCode(String phone) {
        return engine.store.lastSmsCode(phone);
    }

    @Override
    public boolean markOrderPaid(String orderId) {
        return engine.store.markOrderPaid(orderId);
    }

    @Override
    public boolean isOrderPaid(String orderId) {
        return engine.store.isOrderPaid(orderId);
    }

    @Override
    public String wechatCode(String thirdUserId, String nickName) {
        synchronized (engine.store) {
            return AccountActions.issueWechatCode(engine.store, thirdUserId, nickName);
        }
    }

    @Override
    public void reset() throws Exception {
        engine.store.reload();
    }

    @Override
    public void stop() {
        engine.stop();
    }

    @Override
    public int getHttpsPort() {
        return engine.httpsPort();
    }

    @Override
    public int getHttpPort() {
        return engine.httpPort();
    }
}
