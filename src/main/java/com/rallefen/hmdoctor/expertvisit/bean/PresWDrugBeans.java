/*
 * Groups prescription drug items under a group number and a position. It is Serializable, and so
 * are ArrayList and PresWDrugItem, so the whole group, list included, can be serialized.
 */
package com.rallefen.hmdoctor.expertvisit.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 西药处方回参实体
 */
public class PresWDrugBeans implements Serializable {
    /**
     * Starts as an empty list, not null, but the field is public and can be replaced with null.
     */
    public ArrayList<PresWDrugItem> drugList = new ArrayList<PresWDrugItem>();
    public String groupNo;
    private int groupPosition;

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }


}
