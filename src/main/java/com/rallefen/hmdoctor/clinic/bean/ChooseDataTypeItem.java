package com.rallefen.hmdoctor.clinic.bean;

/**
 * One selectable data type (material type) shown in a cell of the data-type grid.
 */
public class ChooseDataTypeItem {
    private String id;
    private String name;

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
