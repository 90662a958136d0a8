package com.symetia.ecg.axd.lib.holterPlayback.tools;

/**
 * 250 Hz counterpart of BTHolterPlaybackTool, held by ECGGlobalSettings.g_btHolterReceiveData250Hz.
 */
public class BTHolterPlaybackTool250Hz {
}
