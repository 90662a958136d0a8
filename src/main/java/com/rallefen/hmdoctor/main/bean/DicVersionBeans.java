/*
 * Parsed response listing DicVersionList entries, each pairing a dicCode with a version String.
 * The public versions list stays null until set.
 */
package com.rallefen.hmdoctor.main.bean;

import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.RallefenParser;

import java.util.ArrayList;

import org.xutils.http.annotation.HttpResponse;

/**
 * 字典版本
 */
@HttpResponse(parser = RallefenParser.class)
public class DicVersionBeans extends ReturnBase {
   public ArrayList<DicVersionList> versions;
}
