/*
 * Plain Serializable holder for one doctor's profile, with public string fields and no logic, so
 * an instance can be passed whole wherever a Serializable is accepted.
 */
package com.rallefen.hmdoctor.common.bean;

import java.io.Serializable;

public class DoctorInfo implements Serializable {

    public String docId; // 医生id
    public String docName; // 医生名称
    public String jobTitle; // 医生职称
    public String orgName; // 服务机构名称
    public String sectionId;
    public String sectionName;
    public String goodAt; // 擅长
    public String imageId; // 医生头像
    public String imId; // 环信ID
}
