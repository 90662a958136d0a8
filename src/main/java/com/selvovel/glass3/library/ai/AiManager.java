/*
 * Keeps one Ai per device type and channel in a map keyed "deviceType_channel", creating it on
 * first add and destroying it on remove, so repeated add calls return the same instance. Every map
 * method is synchronized on the manager, which also guards the shared keyBuilder.
 */
package com.selvovel.glass3.library.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 按 deviceType_channel 管理 Ai 对象
 */
public class AiManager
{
    private static AiManager INSTANCE = new AiManager();

    public static AiManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * deviceType_channel
     */
    private HashMap<String, Ai> aiMap = new HashMap<>();

    private StringBuilder keyBuilder = new StringBuilder();

    private AiManager()
    {
    }

    /**
     * get or create Ai
     */
    public synchronized Ai add(int deviceType, int channel)
    {
        keyBuilder.setLength(0);
        String key = keyBuilder.append(deviceType).append("_").append(channel).toString();

        Ai ai = aiMap.get(key);
        if (ai == null)
        {
            // The key uses channel as passed, while the Ai receives it masked to 0..255, so add(1,
            // 256) stores key "1_256" for an Ai on channel 0.
            ai = new Ai(deviceType, channel & 0xFF);
            aiMap.put(key, ai);
        }

        return ai;
    }

    public synchronized Ai get(int deviceType, int channel)
    {
        keyBuilder.setLength(0);
        String key = keyBuilder.append(deviceType).append("_").append(channel).toString();

        return aiMap.get(key);
    }

    public synchronized void remove(int deviceType, int channel)
    {
        keyBuilder.setLength(0);
        String key = keyBuilder.append(deviceType).append("_").append(channel).toString();

        Ai ai = aiMap.remove(key);
        if (ai != null)
        {
            ai.destroy();
        }
    }

    public synchronized void removeAll(int deviceType)
    {
        // The trailing underscore keeps device type 1 from matching keys of type 11, since "1_" is
        // not a prefix of "11_0".
        String prefix = String.valueOf(deviceType) + "_";
        Iterator iter = aiMap.keySet().iterator();
        // Keys are gathered first and removed afterwards, because removing from the map while
        // iterating its key set would break the iterator.
        ArrayList<String> removeItems = new ArrayList<String>();
        while (iter.hasNext())
        {
            String key = (String) iter.next();
            if (key.startsWith(prefix))
            {
                removeItems.add(key);
            }
        }

        for (int i = (removeItems.size() - 1); i >= 0; i--)
        {
            String key = removeItems.get(i);
            Ai ai = aiMap.get(key);
            if (ai != null)
            {
                ai.destroy();
            }

            aiMap.remove(key);
        }
    }

    public synchronized void removeAll()
    {
        // keySet is a live view of the map, so it is copied before any entry is removed.
        Set<String> removeItems = aiMap.keySet();

        ArrayList<String> removeKeys = new ArrayList<>();
        removeKeys.addAll(removeItems);

        for (int i = (removeKeys.size() - 1); i >= 0; i--)
        {
            String key = removeKeys.get(i);
            Ai ai = aiMap.get(key);
            if (ai != null)
            {
                ai.destroy();
            }

            aiMap.remove(key);
        }
    }
}
