/*
 * Plain data holder: an integer t and a string-keyed map d.
 */
package com.rallefen.android.shinowxmpp.beans;

import java.util.Map;

/**
 * xmpp 自定义参数扩展json
 * 
 */
public class ExtensionJson {
	public int t = 0;
	public Map<String, String> d = null;

}
