package com.rallefen.hmdoctor.common.dao.beans;

/**
 * Holder for one contact. Unit and department are each carried as both an id and a name.
 */
public class AmContactItem {
    public String title_name;//通讯录职称名称
    public String busdept_name;//商务科室名称
    public int org_id;//通讯录所在单位id
    public String org_name;//通讯录所在单位名称
    public String contact_type;
    public int contact_type_id;
    public String good_at;
    public String img_path;
    public int contact_id;
    public String contact_name;
    public String title_id;
    public int busdept_id;
}
