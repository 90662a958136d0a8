package com.selvovel.glass3.platform;

import java.beans.PropertyChangeListener;

/**
 * Told when the glasses services become connected or disconnected ("isServiceConnected" changes).
 */
public interface IServiceConnectListener extends PropertyChangeListener {
}
