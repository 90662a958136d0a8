/*
 * Base row type for sectioned lists: type holds ITEM or SECTION, and sectionName labels section
 * rows.
 */
package com.rallefen.hmdoctor.commission.bean;

public class CommissionSelection {
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public int type;
    public String sectionName;
    public int last_type;
}
