package org.jivesoftware.smack;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 聊天连接的断线重连（用于 XmppService）。
 * Lives in Smack's package so that it can tell the connection's listeners about a finished
 * reconnection (AbstractXMPPConnection.notifyReconnection) and see whether the connection had
 * been logged in. A connection closed on error is reconnected (and logged in again) after a
 * delay that grows with the number of attempts; a conflict (the account logged in elsewhere) and
 * a normal close are not reconnected. reconnect() starts a reconnection at once.
 */
public class ShinowReconnectionManager {

    private static final Logger LOGGER = Logger.getLogger(ShinowReconnectionManager.class.getName());

    private static final Map<AbstractXMPPConnection, ShinowReconnectionManager> INSTANCES =
            new WeakHashMap<AbstractXMPPConnection, ShinowReconnectionManager>();

    private static volatile boolean enabledPerDefault = false;

    private final WeakReference<AbstractXMPPConnection> weakRefConnection;
    private final int randomBase = new Random().nextInt(11) + 5; // between 5 and 15 seconds
    private volatile boolean automaticReconnectEnabled;
    private volatile boolean done;
    private Thread reconnectionThread;

    private final ConnectionListener connectionListener = new AbstractConnectionListener() {
        @Override
        public void connectionClosed() {
            done = true;
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            done = false;
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            done = false;
            if (!automaticReconnectEnabled) {
                return;
            }
            if (e.getMessage() != null && e.getMessage().contains("conflict")) {
                // logged in elsewhere: reconnecting would only take the account back
                return;
            }
            reconnect();
        }
    };

    private ShinowReconnectionManager(AbstractXMPPConnection connection) {
        weakRefConnection = new WeakReference<AbstractXMPPConnection>(connection);
        if (enabledPerDefault) {
            enableAutomaticReconnection();
        }
    }

    public static synchronized ShinowReconnectionManager getInstanceFor(AbstractXMPPConnection connection) {
        ShinowReconnectionManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new ShinowReconnectionManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /**
     * 之后创建的重连管理是否默认开启自动重连
     */
    public static void setEnabledPerDefault(boolean enabled) {
        enabledPerDefault = enabled;
    }

    public synchronized void enableAutomaticReconnection() {
        if (automaticReconnectEnabled) {
            return;
        }
        AbstractXMPPConnection connection = weakRefConnection.get();
        if (connection == null) {
            return;
        }
        connection.addConnectionListener(connectionListener);
        automaticReconnectEnabled = true;
    }

    public synchronized void disableAutomaticReconnection() {
        if (!automaticReconnectEnabled) {
            return;
        }
        AbstractXMPPConnection connection = weakRefConnection.get();
        if (connection != null) {
            connection.removeConnectionListener(connectionListener);
        }
        automaticReconnectEnabled = false;
    }

    public boolean isAutomaticReconnectEnabled() {
        return automaticReconnectEnabled;
    }

    /**
     * 立即开始重连（已在重连时不重复开始）
     */
    public synchronized void reconnect() {
        final AbstractXMPPConnection connection = weakRefConnection.get();
        if (connection == null) {
            return;
        }
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
            return;
        }
        done = false;
        reconnectionThread = new Thread() {
            private int attempts = 0;

            private int timeDelay() {
                attempts++;
                if (attempts > 13) {
                    return randomBase * 6 * 5; // about 2.5 to 7.5 minutes
                }
                if (attempts > 7) {
                    return randomBase * 6;     // about 30 to 90 seconds
                }
                return randomBase;             // 5 to 15 seconds
            }

            @Override
            public void run() {
                boolean first = true;
                while (!done && (!connection.isConnected() || (connection.wasAuthenticated && !connection.isAuthenticated()))) {
                    if (!first) {
                        int remaining = timeDelay();
                        while (remaining > 0 && !done) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                LOGGER.log(Level.FINE, "reconnection interrupted", e);
                                return;
                            }
                            remaining--;
                            for (ConnectionListener listener : connection.connectionListeners) {
                                listener.reconnectingIn(remaining);
                            }
                        }
                        if (done) {
                            return;
                        }
                    }
                    first = false;
                    try {
                        if (!connection.isConnected()) {
                            connection.connect();
                        }
                        if (connection.wasAuthenticated && !connection.isAuthenticated()) {
                            connection.login();
                        }
                        connection.notifyReconnection();
                    } catch (Exception e) {
                        for (ConnectionListener listener : connection.connectionListeners) {
                            listener.reconnectionFailed(e);
                        }
                    }
                }
            }
        };
        reconnectionThread.setName("Shinow Reconnection Manager");
        reconnectionThread.setDaemon(true);
        reconnectionThread.start();
    }
}
