/*
 * Wraps an IM user profile as a ProfileSummary so list screens can show a friend's avatar URL and
 * display name. It also keeps a selection flag for picker lists. Each getter reads straight from
 * the wrapped profile, and no local avatar resource or description is supplied.
 */
package com.rallefen.hmdoctor.chat.beans;

import android.content.Context;

import com.tencent.imsdk.TIMUserProfile;

/**
 * 展示好友信息的类
 */
public class FriendProfile implements ProfileSummary{
	//隐藏内部处理类TIMUserProfile
    private TIMUserProfile profile;
    /**
     * The selection state is held only in this wrapper, not in the wrapped profile, and starts as
     * false.
     */
    private boolean isSelected;//是否选中

    public FriendProfile(TIMUserProfile profile){
        this.profile = profile;
    }

    //不使用本地头像资源
	@Override
    public int getAvatarRes() {
		return 0;
    }
    
    @Override
    public String getAvatarUrl() {
        return profile.getFaceUrl();
    }
    
    //获取用户名，此处优先显示备注，其次昵称，最后ID
    @Override
    public String getName() {
        // An empty string counts as unset, so a remark of "" with a nickname of "Tom" gives "Tom".
        // When both are empty, the identifier is returned.
        if (!profile.getRemark().equals("")) return profile.getRemark();
        if (!profile.getNickName().equals("")) return profile.getNickName();
        return profile.getIdentifier();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void onClick(Context context) {
        if (FriendshipInfo.getInstance().isFriend(profile.getIdentifier())){
        }
    }
    
    public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

    /**
     * 获取ID
     * @return 用户ID
     */
	@Override
    public String getIdentify(){
        return profile.getIdentifier();
    }

    /**
     * 获取备注
     * @return 备注名称
     */
    public String getRemark(){
        return profile.getRemark();
    }

	public String getGroupName() {
		return null;
	}
}
