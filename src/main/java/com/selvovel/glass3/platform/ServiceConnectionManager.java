/*
 * Binds the services listed in the service.properities asset and tracks whether all required ones
 * are connected. init stores the context and parses each entry's value as action and type
 * separated by an underscore. It counts NEED entries, plus OPTIONAL entries whose action class
 * exists, in requiredCount. bindServices binds each enabled entry; each connection callback
 * updates boundServices and recomputes connected as requiredCount equal to the bound count, and a
 * change fires a property event to the registered listener. getService finds binders by key
 * suffix, and destroy unbinds everything and detaches the listener. init must run before
 * bindServices, otherwise no entries exist to bind.
 */
package com.selvovel.glass3.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selvovel.glass3.library.GodApplicationHolder;
import com.selvovel.glass3.library.IBaseClient;
import com.selvovel.glxss.common.utils.Logger;
import com.selvovel.glxss.common.utils.ReflectUtils;
import com.selvovel.glxss.common.utils.StringUtils;

import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获取服务
 * 服务进行绑定
 * 管理服务
 *
 */
public class ServiceConnectionManager {

    private final static String TAG = ServiceConnectionManager.class.getSimpleName();

    private static final ServiceConnectionManager instance = new ServiceConnectionManager();
    //在service.properities中配置声明的service类名和动作名
    private final ConcurrentHashMap<String, ServiceEntry> serviceEntries = new ConcurrentHashMap<>();
    //存放绑定的service
    private final ConcurrentHashMap<String, BoundService> boundServices = new ConcurrentHashMap<>();
    //存放所有已发起绑定的连接
    private final Set<ServiceConnection> connections = Collections.newSetFromMap(new ConcurrentHashMap<ServiceConnection, Boolean>());
    /**
     * Number of enabled entries; connected is true exactly when boundServices holds this many.
     */
    private int requiredCount ;
    private boolean connected;
    private IServiceConnectListener connectListener;
    /**
     * Carries isServiceConnected changes to the listener added in bindServices.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private Context appContext;

    private ServiceConnectionManager() {

    }

    /**
     * get the instance of this object
     *
     * @return ServiceConnectionManager
     */
    public static ServiceConnectionManager getInstance() {
        return instance;
    }

    /**
     * 初始化
     * @param context Context
     */
    public void init(Context context) {
        // Used for reading assets and for bindService; destroy unbinds through
        // GodApplicationHolder.sContext instead.
        this.appContext = context;

        loadServiceConfig();
    }

    /**
     * 加载service.properities，获取服务列表
     */
    private void loadServiceConfig() {

        try {
            // Reset first so that calling init again does not count entries twice.
            serviceEntries.clear();
            requiredCount =0;

            Properties properties = new Properties();
            // A missing asset throws into the outer catch, which leaves the map empty and the
            // count at 0.
            try (InputStream in = appContext.getAssets().open("service.properities")) {
                properties.load(in);
            }
            Enumeration<?> enumeration = properties.propertyNames();
            while ( enumeration.hasMoreElements()){
                String key = ((String)enumeration.nextElement());
                String propertyValue=properties.getProperty(key);

                // A value such as ACTIONNAME_NEED gives the action ACTIONNAME and the type NEED. A
                // value without "_" throws, which ends the loop and keeps only the entries read so
                // far.
                String action=propertyValue.split("_")[0];
                String type=propertyValue.split("_")[1];

                boolean need= "NEED".equalsIgnoreCase(type);
                boolean optional="OPTIONAL".equalsIgnoreCase(type);

                // Entries of any other type keep enabled false and are never bound.
                ServiceEntry entry=new ServiceEntry(need,action);

                Logger.info(TAG, "key = " + key + " action = " + action + " type = " + type);
                if (need){
                    ++requiredCount;
                    entry.enabled=true;
                }
                if(optional){
                    // For an optional service the action string is also checked as a class name;
                    // only if that class exists is the entry bound and counted.
                    boolean exists=ReflectUtils.classExists(action);
                    if(exists){
                        ++requiredCount;
                        entry.enabled=true;
                    }else{
                        entry.enabled=false;
                    }
                }
                serviceEntries.put(key,entry);
            }
        }catch(Exception e) {
            Logger.error(TAG, "",e);
        }
    }

    /**
     * Returns the live key view of boundServices, so it changes as services connect and
     * disconnect.
     */
    public Set<String> getServiceKey() {
        return boundServices.keySet();
    }

    /**
     * sets the connected status flag. the status depends on the count of services required,
     * which is stored in {@link #requiredCount}, the currently bound count, which can be counted
     * from {@link #boundServices}
     */
    private synchronized void setConnected(boolean connected) {
        // The event carries the old and new values and fires after the field is updated. Repeated
        // calls with the same value fire nothing.
        if (this.connected != connected) {
            boolean old = this.connected;
            this.connected = connected;
            changeSupport.firePropertyChange("isServiceConnected", old, connected);
        }
    }

    /**
     * 绑定服务，
     */
    synchronized void bindServices(final IServiceConnectListener connectListener) {
        try {
            Logger.info(TAG, "need bind service count = " + requiredCount);
            // Each call adds the listener to changeSupport again, while destroy removes only the
            // one stored here.
            this.connectListener = connectListener;
            if (this.connectListener != null) {
                //添加服务状态监听
                changeSupport.addPropertyChangeListener(connectListener);
            }
            for (Map.Entry<String, ServiceEntry> entry : serviceEntries.entrySet()) {
                final String key = entry.getKey();
                ServiceEntry serviceEntry = entry.getValue();

                //过滤掉不需要的服务
                if (serviceEntry.enabled) {
                    Intent intent = new Intent(serviceEntry.action);

                    // Restricting the intent to this app's package binds only services declared in
                    // the same package.
                    intent.setPackage(appContext.getPackageName());
                    ServiceConnection connection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            Logger.warn(TAG, "onServiceConnected: " + name);
                            // Keyed by the config key, so a reconnect replaces the old entry
                            // instead of raising the count.
                            boundServices.put(key, new BoundService(service, this));
                            //在service.properities中所需服务数量==绑定服务数量，即是绑定成功
                            setConnected(requiredCount == boundServices.size());
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            Logger.warn(TAG, "onServiceDisconnected: " + name);
                            boundServices.remove(key);
                            // Losing any one required service drops connected to false and fires
                            // the change.
                            setConnected(requiredCount == boundServices.size());
                        }
                    };
                    connections.add(connection);
                    // bindService returns before the callback arrives, so connected becomes true
                    // later, from onServiceConnected.
                    appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                }
            }

        } catch (Exception e) {
            // A failure part-way through unbinds whatever was already bound and resets the state.
            Logger.error(TAG, e);
            // 如果报错,取消绑定
            destroy();
        }
    }

    /**
     * access to the service with a specific client type
     *
     * @param clientType ClientType
     * @return IBinder
     */
    public IBinder getService(@IBaseClient.ClientType int clientType) {
        String key = null;

        // The first key ending with the type's digits is used. The result is null when no key
        // matches or that service is not bound yet.
        for (String keyKey : serviceEntries.keySet()) {
            if (keyKey.endsWith(String.valueOf(clientType))){
                key=keyKey;
                break;
            }
        }

        return StringUtils.isNotEmpty(key) && boundServices.containsKey(key) ?
                boundServices.get(key).binder : null;
    }

    /**
     * returns the services connected status
     *
     * @return true if all required services are connected
     */
    public boolean isServiceConnected() {
        if (!connected) {
            Logger.warn(TAG, "服务连接状态：" + connected);
        }
        return connected;
    }

    /**
     * called when you are not use the manager any longer
     */
    public void destroy() {
        Logger.warn(TAG,"-------destroy--------");
        // Fires a disconnect event to the listener before it is removed at the end.
        setConnected(false);

        for (ServiceConnection connection : connections) {
            if (connection != null) {
                Logger.warn(TAG, "unBinderService connection:" + connection + " context = " + GodApplicationHolder.sContext);
                // Skipped when sContext is null; the connections are then only forgotten.
                if (null!= GodApplicationHolder.sContext) {
                    GodApplicationHolder.sContext.unbindService(connection);
                }
            }
        }
        connections.clear();
        boundServices.clear();

        changeSupport.removePropertyChangeListener(connectListener);
    }

    /**
     * Service Entry
     */
    private static class ServiceEntry {
        boolean enabled;
        boolean required;
        String action;

        ServiceEntry(boolean required, String action) {
            this.required = required;
            this.action = action;
        }
    }

    /**
     * 绑定的服务
     */
    private static class BoundService {
        IBinder binder;
        ServiceConnection connection;

        BoundService(IBinder binder, ServiceConnection connection) {
            this.binder = binder;
            this.connection = connection;
        }
    }
}
