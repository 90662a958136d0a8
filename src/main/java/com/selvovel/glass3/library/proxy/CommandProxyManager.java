/*
 * A process-wide registry of CommandProxy instances keyed by a caller-chosen index. A proxy is
 * stored only if its native init returned 0, and removal or release destroys a proxy before
 * dropping it from the map.
 */
package com.selvovel.glass3.library.proxy;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CommandProxyManager {
    private static CommandProxyManager INSTANCE;
    private ConcurrentHashMap<Integer, CommandProxy> proxies;

    private static final String TAG = CommandProxyManager.class.getName();

    private CommandProxyManager () {
        proxies = new ConcurrentHashMap<>();
    }

    /**
     * Created lazily. The static synchronized method makes concurrent first calls share one
     * instance.
     */
    public synchronized static CommandProxyManager getInstance() {
        if (INSTANCE == null)
            INSTANCE = new CommandProxyManager();
        return INSTANCE;
    }

    public void addCommandProxy(int vendorId, int productId, int fileDescriptor, int busNum, int devAddr, String cfgPath, int index) {
        // An index already in use keeps its existing proxy and ignores the new device arguments. A
        // failed init stores nothing, so the same index can be tried again.
        if (!proxies.containsKey(index)) {
            CommandProxy proxy = new CommandProxy();
            if (proxy.commandProxyInit(vendorId, productId, fileDescriptor, busNum, devAddr, cfgPath) != 0) {
                return;
            }
            proxies.put(index, proxy);
        }
    }

    public void removeCommandProxy(int index) {
        if (proxies.containsKey(index)) {
            proxies.get(index).commandProxyDestroy();
            proxies.remove(index);
        }
    }

    public CommandProxy getCommandProxy(int index) {
        if (proxies.containsKey(index)) {
            return proxies.get(index);
        }
        return null;
    }

    public void releaseManager() {
        Set<Integer> keys = proxies.keySet();
        // Keys are copied to an array first, then each proxy is destroyed and removed. The manager
        // itself stays usable afterwards.
        Integer[] keys_ = keys.toArray(new Integer[keys.size()]);
        CommandProxy proxy;
        for (Integer key : keys_) {
            proxy = proxies.get(key);
            if (proxy != null) {
                proxy.commandProxyDestroy();
            }
            proxies.remove(key);
        }
    }
}
