/*
 * Lists remote ward rounds in four tabs, each a list fragment filtered by a status string, and
 * shows the apply button only to doctors who hold a role with id 17. It also completes a material
 * upload that begins in RoomListAdapter. The adapter stores the record id in recId and opens a
 * type picker with request code 200. The 200 result saves the chosen types and date and opens the
 * gallery with code 100. The 100 result posts the picked files, and any other result refreshes the
 * list page on screen.
 */
package com.rallefen.hmdoctor.remoteroom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.RegCallDialog;
import com.rallefen.hmdoctor.common.dialog.UpLoadingDialog;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.hmdoctor.remoteroom.fragment.WardRoundListFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 远程查房列表
 */
@ContentView(R.layout.activity_remote_list)
public class RoomListActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    private List<? extends PermissionFragment> fragments;
    private List<String> tabTitles = Arrays.asList("全部","待付款","待检查","已完成");
    /**
     * Public so RoomListAdapter can set it to the tapped row's record id before the type picker
     * opens; uploadFiles sends it as conRecId.
     */
    public String recId;
    /**
     * These three fields are filled from the type picker's result and read later by uploadFiles,
     * so the choice survives the gallery round trip.
     */
    private String bigTypeId;
    private String smallTypeId;
    private String materialDate;
    @ViewInject(R.id.btn_tl)
    private Button createButton;
    private UpLoadingDialog uploadDialog4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("远程查房");
        ButtonStyleUtils.setThemeButton(this, createButton,"申请查房");
        //有发起权限的显示发起按钮
        createButton.setVisibility(View.GONE);
        // The button was just hidden and the loop has no break, so it becomes visible when at
        // least one role matches; an empty role list leaves it hidden.
        for (UserInfo.DocroleListBean bean : HmApplication.getUserInfo().getDocroleList()) {
            if (bean.doctorroleId == 17) {
                createButton.setVisibility(View.VISIBLE);
            }
        }
        // The filters "", "2", "3" and "4" follow the tab titles and match the wrStatusId values
        // RoomListAdapter treats as pending payment (2), pending check (3) and completed (4); the
        // empty filter is for the all tab.
        fragments = Arrays.asList(WardRoundListFragment.newInstance(""),
                WardRoundListFragment.newInstance("2"),
                WardRoundListFragment.newInstance("3"),
                WardRoundListFragment.newInstance("4"));
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setOffscreenPageLimit(tabTitles.size());
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册回调
        if (resultCode == RESULT_OK && requestCode == 100) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                LogUtil.i("压缩::" + localMedia.getCompressPath());
                LogUtil.i("原图::" + localMedia.getPath());
                LogUtil.i("裁剪::" + localMedia.getCutPath());
                LogUtil.i("类型::" + localMedia.getPictureType());
                LogUtil.i("类型::" + localMedia.getDuration());
                //判断选择的是图片还是视频
                String [] type=localMedia.getPictureType().split("/");
                // Only the first selected item's MIME type sets the file type for the whole batch:
                // "video/mp4" splits into "video" and sends "4", and "image/jpeg" sends "1". A
                // type without exactly one slash, or with another first part, uploads nothing.
                if (type.length==2){
                    if (type[0].equals("video")){
                        //在相册中选择的视频
                        uploadFiles(selectList,"4");
                    }else if (type[0].equals("image")){
                        //在相册中选择的图片
                        uploadFiles(selectList,"1");
                    }
                }
            }
        }else if (resultCode == RESULT_OK && requestCode == 200){
            //上传资料
            bigTypeId = data.getStringExtra("bigTypeId");
            // The picker must return an Intent for this branch, since its extras are read
            // directly.
            smallTypeId = data.getStringExtra("smallTypeId");
            materialDate = data.getStringExtra("data");
            LogUtil.i("REQUEST_DATATYPE"+bigTypeId+","+smallTypeId+","+ materialDate);
            // Once permission code 1008 is granted, the gallery opens for one to nine photos or
            // videos, with videos picked singly, and reports back with code 100, which is handled
            // in the first branch above.
            requestPermission(new PermissionBaseActivity.PermissionCallback() {
                @Override
                public void granted() {
                    PictureSelector.create(RoomListActivity.this)
                            .openGallery(PictureMimeType.ofAll())
                            .maxSelectNum(9)// 最大图片选择数量
                            .isShowYt(false)
                            .minSelectNum(1)
                            .imageSpanCount(3)// 每行显示个数
                            .selectionMode(2)// 多选 or 单选
                            .previewImage(true)// 是否可预览图片
                            .previewVideo(true)// 是否可预览视频
                            .isCamera(true)// 是否显示拍照按钮
                            .isZoomAnim(true)// 图片列表点击 缩放效果
                            .sizeMultiplier(0.5f)// 加载图片大小
                            .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                            .enableCrop(false)// 是否裁剪
                            .compress(false)// 是否压缩
                            .recordVideoSecond(60)//拍视频秒数
                            .isVideoSingleSelect(true)//视频单选
                            .isVideoCompress(true)//视频压缩
                            .minVideoLengthCompress(20)//小于20秒不压缩
                            .maxVideoLengthCompress(200)
                            .forResult(100);
                }
            },1008);

        }else {
            // Every other result ends here, including cancelled returns from codes 100 and 200 and
            // the payment screen's code 300 started by RoomListAdapter; the page at the current
            // index is cast to BaseRecyclerFragment and refreshed.
            BaseRecyclerFragment baseRecyclerFragment = (BaseRecyclerFragment) fragments.get(viewPager.getCurrentItem());
            baseRecyclerFragment.refresh();
        }
    }

    /**
     * 上传资料
     */
    private void uploadFiles(final List<LocalMedia> selectList, final String fileType) {
        // Builds one multipart POST. Each file goes under the repeated key "files" and its type
        // under an indexed key, so two images give fileTypes[0]=1 and fileTypes[1]=1 next to two
        // files entries.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("mid", HmApplication.getUserInfo().getDocId());
        params.addStr("conRecId", recId);
        params.addStr("loginRoleId", "2");
        params.addStr("serviceTypeId", "15");
        for (int i = 0; i < selectList.size(); i++) {
            params.addStr("fileTypes[" + i + "]", fileType);
            params.addFile("files", selectList.get(i).getPath().toString());
        }
        params.addStr("bigMaterialTypeId", bigTypeId);
        params.addStr("materialTypeId", smallTypeId);
        params.addStr("materialDate", materialDate);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                // The progress dialog cannot be cancelled by the user, so it stays until the
                // failure branch or finished dismisses it.
                uploadDialog4 = new UpLoadingDialog(RoomListActivity.this) {
                };
                uploadDialog4.setMessage("正在提交");
                uploadDialog4.setCancelable(false);
                uploadDialog4.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Turns bytes sent into a whole percentage. For example, 512 of 2048 gives 0.25,
                // times 100 is 25, shown as "25%". The int cast truncates, so 2047 of 2048 shows
                // "99%".
                String progress = (int) ((current * 1.0 / total) * 100) + "%";
                uploadDialog4.setProgress(progress);
            }

            @Override
            public void onSuccessed(ReturnBase base) {
                if (base.status) {
                    ToastUtils.toast(RoomListActivity.this, "上传成功");
                } else {
                    // On a false status the dialog is closed before the server's message is shown;
                    // finished dismisses it as well.
                    if (uploadDialog4 != null) {
                        uploadDialog4.dismiss();
                    }
                    ToastUtils.toast(RoomListActivity.this, base.errMsg);
                }
            }

            @Override
            public void finished() {
                if (uploadDialog4 != null) {
                    uploadDialog4.dismiss();
                }
            }
        });
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        // Closes without setting a result, then plays the transition.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_tl)
    private void toRegist(View view) {
        // Once permission code 1009 is granted, it shows a RegCallDialog that back presses and
        // outside touches cannot cancel.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                RegCallDialog regCallDialog=new RegCallDialog(RoomListActivity.this);
                regCallDialog.setCancelable(false);
                regCallDialog.show();
            }
        },1009);

    }

}
