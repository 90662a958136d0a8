package com.selvovel.glass3.library.ai;

/** Answer of the AI engine to a resource query. */
public interface IOnOsResourceCallback {
    void onOsResourceAvailable(String resource);
}
