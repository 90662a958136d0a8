/*
 * Holds one material type for an expandable list: its name, its id, its child items, whether it is
 * expanded, whether a child is selected, and the selected child's index. No code ties these fields
 * together, so setting selectIndex does not change isItemSelect.
 */
package com.rallefen.hmdoctor.consultation.bean;

import java.util.ArrayList;

public class DataTypeBean {

    private String typeName;// 资料类型名称
    private String typeId;//资料类型ID
    private boolean isExpanded = false;//是否展开
    private boolean isItemSelect = false;//子项是否选中
    private ArrayList<DataTypeItem> dataItem;// 子项
    /**
     * Starts at 0, which is also the first child's index, so read it together with isItemSelect.
     */
    private int selectIndex;//子项选中的下标

    public ArrayList<DataTypeItem> getDataItem() {
        return dataItem;
    }

    public void setDataItem(ArrayList<DataTypeItem> dataItem) {
        this.dataItem = dataItem;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isItemSelect() {
        return isItemSelect;
    }

    public void setItemSelect(boolean itemSelect) {
        isItemSelect = itemSelect;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
