package com.symetia.ecg.axd.lib.collect.otherTools;

import java.util.Random;

/**
 * Tags the latest Bluetooth search: each new search takes a fresh random flag, and a reader acts
 * on search broadcasts only while its own flag is still the current one.
 */
public class ActionFlagHolder {
    private static ActionFlagHolder instance;
    private final Random random = new Random();
    private int currentFlag;

    public static synchronized ActionFlagHolder getInstance() {
        if (instance == null) {
            instance = new ActionFlagHolder();
        }
        return instance;
    }

    /**
     * A new flag, which becomes the current one.
     */
    public synchronized int getRandomInt() {
        currentFlag = random.nextInt(Integer.MAX_VALUE);
        return currentFlag;
    }

    public synchronized int getActionFlag() {
        return currentFlag;
    }

    public synchronized int getCurrentFlag() {
        return currentFlag;
    }
}
