package com.rallefen.filemanager.imagebrowser.ui;

/**
 * 用于模拟加载数据
 *
 */
public class MyBean {

	/**
	 * Plain holder with public fields; nothing in this class fills or reads them.
	 */
	public int id;// 数据id
	public String name;// 用户名
	public String avator;// 用户头像地址
	public String content;// 内容
	public String time;

	public String[] urls;// 缩略图、大图

}
