package com.selvovel.glass3.library.audio;

import android.util.SparseArray;

public class AudioManager
{
    private static AudioManager INSTANCE = new AudioManager();

    public static synchronized AudioManager getInstance()
    {
        return INSTANCE;
    }

    public SparseArray<Audio> mLists = new SparseArray<>();

    private AudioManager()
    {
    }

    /**
     * get Audio
     */
    public synchronized Audio get(int key)
    {
        return mLists.get(key);
    }

    /**
     * get or create Audio
     */
    public synchronized Audio put(int key)
    {
        // One Audio per key, created on first request.
        Audio audio = get(key);
        if (audio == null)
        {
            audio = new Audio();
            mLists.put(key, audio);
        }
        return audio;
    }

    public synchronized void destroy()
    {
        // Entries are removed from mLists after destroy, so put with the same key creates
        // a new instance.
        for (int i = mLists.size() - 1; i >= 0; i--)
        {
            Audio audioObj = mLists.valueAt(i);
            if (audioObj != null)
            {
                audioObj.destroy();
            }
        }
        mLists.clear();
    }
}
