/*
 * Holds a heart-rate bin file path with its user digest info, and gates access to the path on a
 * check result that callers set from outside. When an XML header is present, the path getter
 * throws MismatchException unless setCheckFileResult(true) was called first; without a header, it
 * returns the path unchecked.
 */
package com.symetia.ecg.axd.lib.playback.bean;

import com.symetia.ecg.axd.lib.playback.exception.MismatchException;

import lombok.SneakyThrows;

public class HeartRateBin_DigestInfo {
	private String mHeartRateBinFileAbsPath;
	private UserDigestInfo mUserDigestInfo;
	private boolean mHasXmlHeader;
	/**
	 * Defaults to false, so with a header the path stays unavailable until a result is set.
	 */
	private boolean mCheckFileResult;
	
	public HeartRateBin_DigestInfo(String heartRateBinFileAbsPath,
			UserDigestInfo userDigestInfo, boolean hasXmlHeader) {
		mHeartRateBinFileAbsPath = heartRateBinFileAbsPath;
		mUserDigestInfo = userDigestInfo;
		mHasXmlHeader = hasXmlHeader;
	}
	@SneakyThrows
	public String getHeartRateBinFileAbsPath() {

		if (mHasXmlHeader) {

			if (getCheckResult()) {
				return mHeartRateBinFileAbsPath;

			} else {
				throw new MismatchException(
						"bin file's md5 value is not equal to xml file's property of md5");
			}
		}
		return mHeartRateBinFileAbsPath;

	}

	public UserDigestInfo getUserDigestInfo() {
		return mUserDigestInfo;
	}

	public boolean getHasXmlHeader() {
		return mHasXmlHeader;
	}

	public boolean getCheckResult() {
		return mCheckFileResult;
	}

	
	public void setCheckFileResult(boolean checkFileResult) {
		mCheckFileResult = checkFileResult;
	}
	
	
}
