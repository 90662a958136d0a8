/*
 * Plain data holder for one date-type group: its id and name, its list of ChooseDataTypeItem
 * entries, and the display state of whether the group is expanded, whether an item is picked and
 * at which index. Setters store values unchanged. No method ties selectIndex to dataItem, so
 * whoever sets the index must keep it inside the list.
 */
package com.rallefen.hmdoctor.clinic.bean;

import java.util.ArrayList;

/**
 * 选择日期类型封装类
 *
 */
public class ChooseDataTypeBean {
    private ArrayList<ChooseDataTypeItem> dataItem;
    private String typeId;
    private String typeName;
    private boolean isExpanded = false;
    private boolean isItemSelect = false;
    /**
     * Starts at 0, the same value as the first position in dataItem, so isItemSelect is the only
     * field here that tells "nothing picked" from "first item picked".
     */
    private int selectIndex;

    public ArrayList<ChooseDataTypeItem> getDataItem() {
        return dataItem;
    }

    public void setDataItem(ArrayList<ChooseDataTypeItem> dataItem) {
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

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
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
