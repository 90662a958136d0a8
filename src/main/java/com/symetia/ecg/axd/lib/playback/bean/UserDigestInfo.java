package com.symetia.ecg.axd.lib.playback.bean;

import java.io.Serializable;

/**
 * Person details that come with a heart-rate bin file (HeartRateBin_DigestInfo). No details are
 * read from it in this app.
 */
public class UserDigestInfo implements Serializable {
}
