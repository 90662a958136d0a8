/*
 * Holds the state of one filter group: a title, its item list, whether the group is expanded,
 * whether an item is selected and at which index. Plain getters and setters expose every field,
 * with no checks and no copies.
 */
package com.rallefen.hmdoctor.hospitalnew.bean;

import java.util.ArrayList;

public class SearchFilterBean {
	private String title;
	private boolean isExpanded = false;
	private boolean isItemSelect = false;
	private int selectIndex;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public boolean isExpanded() {
		return isExpanded;
	}
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}
	/**
	 * Stays null until setList is called, and the getter hands back the same list object the
	 * setter stored.
	 */
	private ArrayList<SearchFilterItem> list;
	public ArrayList<SearchFilterItem> getList() {
		return list;
	}
	public void setList(ArrayList<SearchFilterItem> list) {
		this.list = list;
	}
	public boolean isItemSelect() {
		return isItemSelect;
	}
	public void setItemSelect(boolean isItemSelect) {
		this.isItemSelect = isItemSelect;
	}
	public int getSelectIndex() {
		return selectIndex;
	}
	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	
}
