/*
 * Builds the per-type client objects on demand and caches them for reuse. On the first call,
 * createClient fills a static map from the bean.properities asset. It then finds the class whose
 * key ends with the holder's type number and calls that class's one-argument IBinder constructor
 * with the binder ServiceConnectionManager reports for that type; the new client is cached by
 * type. The matching service must therefore be bound before a client can be built, otherwise null
 * is returned and nothing is cached. releaseAll releases each cached client and empties both maps,
 * so the next call reads the asset again.
 */
package com.selvovel.glass3.platform;

import android.os.IBinder;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glass3.library.ParameterHolder;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 根据bean.properities中的配置创建并缓存客户端
 */
class ClientFactory {

    private final static String TAG = "a";

    /**
     * Clients keyed by parameterHolderType. The map is static, so every caller going through the
     * single instance shares it, and only releaseAll clears it.
     */
    private final static ConcurrentHashMap<Integer, IBaseClient> clientCache = new ConcurrentHashMap<>();

    /**
     * Maps each property key to a fully qualified class name read from bean.properities. An empty
     * map is the signal to load the asset again.
     */
    private final static ConcurrentHashMap<String, String> classNames = new ConcurrentHashMap<>();

    private final static ClientFactory defaultInstance = new ClientFactory();

    public static ClientFactory getInstance() {
        return defaultInstance;
    }

    /**
     * Synchronized so that two callers cannot both load the asset or build a second client for the
     * same type. The cast to T is unchecked, so asking for the wrong subtype fails at the caller's
     * own assignment.
     */
    public synchronized <T extends IBaseClient> T createClient(ParameterHolder holder)
            throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, InvocationTargetException,
            InstantiationException {

        if (classNames.isEmpty()) {
            Properties properties = new Properties();
            try (InputStream in = GodApplicationHolder.sContext.getAssets().open("bean.properities")) {
                properties.load(in);

                Enumeration<?> propertyNames = properties.propertyNames();
                while (propertyNames.hasMoreElements()) {
                    String key = (String) propertyNames.nextElement();
                    String value = properties.getProperty(key);
                    classNames.put(key, value);
                }
            } catch (IOException e1) {
                // A failed read also releases and drops every cached client, and the caller
                // receives null.
                releaseAll();
                return null;
            }
        }

        IBaseClient client = clientCache.get(holder.parameterHolderType);
        if (client==null) {

            String key = null;
            String className = null;

            // Matching is by the end of the key text: for type 3, any key ending in "3" qualifies.
            // The loop does not stop at the first hit, so the last match in the map's iteration
            // order is kept.
            for (String keyKey : classNames.keySet()) {
                if (keyKey.endsWith(String.valueOf(holder.parameterHolderType))) {
                    key = keyKey;
                    className = classNames.get(key);
                }
            }

            if (StringUtils.isNotEmpty(className)) {
                try {

                    Class<?> beanClass = Class.forName(className);
                    Class[] mClassArgumentss = {IBinder.class};
                    Constructor<?> beanCon = beanClass.getDeclaredConstructor(mClassArgumentss);

                    Object[] mClassArgumentsss = new Object[1];

                    IBinder iBinder = ServiceConnectionManager.getInstance().getService(holder.parameterHolderType);
                    // With no binder yet, client stays null and is not cached, so a later call
                    // tries again.
                    if (iBinder != null) {
                        mClassArgumentsss[0] = iBinder;

                        client = (IBaseClient)beanCon.newInstance(mClassArgumentsss);

                        clientCache.put(holder.parameterHolderType, client);
                    }
                } catch (Exception e) {
                    // Lookup, reflection or constructor failures are logged and swallowed, so the
                    // method returns null here instead of throwing.
                    Logger.error(TAG, "");
                }

            }
        }
        return (T) client;
    }

    public void releaseAll() {
        for (int key : clientCache.keySet()) {
            IBaseClient client = clientCache.get(key);
            if (client!=null) {
                client.releaseAll();
            }
        }
        clientCache.clear();
        classNames.clear();
    }

    @Override
    protected void finalize() throws Throwable {
        Logger.warn(TAG, "finalize()");
        super.finalize();
    }

}
