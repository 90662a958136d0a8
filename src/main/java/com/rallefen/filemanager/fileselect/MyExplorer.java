/*
 * Public-field holder for one explorer row: texts, an image resource or bitmap, and the type flags
 * TYPE_NOCHECKED and TYPE_CHECKED.
 */
package com.rallefen.filemanager.fileselect;

import android.graphics.Bitmap;

public class MyExplorer {
	public String title;
	public String info;
	public String createtime;
	public String size;
	public int img;
	public Bitmap bitmap;
	public int back;
	public int type;
	public static final int TYPE_NOCHECKED = 0;
	public static final int TYPE_CHECKED = 1;
}
