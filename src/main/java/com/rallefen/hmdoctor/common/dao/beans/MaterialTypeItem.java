package com.rallefen.hmdoctor.common.dao.beans;

/**
 * Material type row. The ids are ints, while the code and name are strings.
 */
public class MaterialTypeItem {
    public int material_type_id;
    public int parent_type_id;
    public String material_type_code;
    public String material_type_name;
}
