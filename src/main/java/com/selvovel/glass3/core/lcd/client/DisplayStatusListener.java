package com.selvovel.glass3.core.lcd.client;

/**
 * Listener a GlassDisplay may be given for the state of the glasses display; GlassDisplay accepts
 * it without keeping it, so no state is reported through it.
 */
public interface DisplayStatusListener {
}
