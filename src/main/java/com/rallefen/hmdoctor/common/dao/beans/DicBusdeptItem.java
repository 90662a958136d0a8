package com.rallefen.hmdoctor.common.dao.beans;

/**
 * Department dictionary row. parent_id and child_flag are held as strings, not ints.
 */
public class DicBusdeptItem {
    public int busdept_id;
    public String parent_id;
    public String busdept_code;
    public String busdept_name;
    public String child_flag;
}
