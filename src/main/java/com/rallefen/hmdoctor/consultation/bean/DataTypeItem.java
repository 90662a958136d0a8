package com.rallefen.hmdoctor.consultation.bean;

/**
 * One data (material) type of a group, shown in a cell of the data-type grid.
 */
public class DataTypeItem {
    private String id;// 资料类型ID
    private String name;// 资料类型名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
