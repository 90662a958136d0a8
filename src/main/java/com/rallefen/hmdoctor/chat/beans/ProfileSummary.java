package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;

/**
 * Description:会话人点击以及展示类
 */
public interface ProfileSummary {

    //获取头像
    int getAvatarRes();

    //获取头像地址
    String getAvatarUrl();

    //获取显示名称
    String getName();

    //描述
    String getDescription();

    //点击事件
    void onClick(final Context context);

    //ID
    String getIdentify();
    
}
