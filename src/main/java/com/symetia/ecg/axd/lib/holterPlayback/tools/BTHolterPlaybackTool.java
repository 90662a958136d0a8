package com.symetia.ecg.axd.lib.holterPlayback.tools;

/**
 * Reader of Holter recordings played back from the recorder (500 Hz). Only held, shared, by
 * ECGGlobalSettings.g_btHolterReceiveData; the Holter playback itself is not part of this app.
 */
public class BTHolterPlaybackTool {
}
