package com.rallefen.hmdoctor.common.dao.beans;

/**
 * Dictionary entry. The toString output leaves out dic_id and the checked selection flag.
 */
public class BasicDataItem {
    public String dic_id;
    public String dic_code;
    public String dic_name;
    public boolean checked;//是否选中

    @Override
    public String toString() {
        return "BasicDataItem{" +
                "dic_code='" + dic_code + '\'' +
                ", dic_name='" + dic_name + '\'' +
                '}';
    }
}
