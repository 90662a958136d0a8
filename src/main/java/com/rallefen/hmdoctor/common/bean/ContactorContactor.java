package com.rallefen.hmdoctor.common.bean;

/**
 * Contact details carried as the contactor field of ContactorInfoBeans.
 */
public class ContactorContactor {
    public String name;// 姓名
    public String imageId;//  用户头像imageId
    public String loginRoleName;//  当前角色名字
    public int userStatus;// 当前用户在线状态
    public int loginRoleId;// 当前角色id
    public int realId;//真实账号
    public String imId;
}
