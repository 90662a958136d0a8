/*
 * Holds a process-wide list of activities and a shared count, default 9.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功    能 :公共工具类
 */
public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 9;

}
