package com.selvovel.glass3.core.lcd;

import android.util.SparseArray;

import com.selvovel.glass3.library.lcd.LCD;

/**
 * The display of each connected glasses device, by device key.
 */
public class LCDManager {
    private static final LCDManager INSTANCE = new LCDManager();
    private final SparseArray<LCD> lcds = new SparseArray<>();

    public static LCDManager getInstance() {
        return INSTANCE;
    }

    /** Makes the display of the device unless it already has one. */
    public synchronized LCD add(int key) {
        LCD lcd = lcds.get(key);
        if (lcd == null) {
            lcd = new LCD();
            lcds.put(key, lcd);
        }
        return lcd;
    }

    public synchronized LCD get(int key) {
        return lcds.get(key);
    }

    public synchronized void remove(int key) {
        lcds.remove(key);
    }

    /** Closes and forgets every display. */
    public synchronized void release() {
        for (int i = 0; i < lcds.size(); i++) {
            lcds.valueAt(i).lcdDestroy();
        }
        lcds.clear();
    }
}
