/*
 * Lists records in four tabs and lets a doctor with a matching role apply for a check and upload
 * case material. onCreate shows the apply button only for that role and builds one list fragment
 * per tab, giving each a filter string. Uploading takes two steps through onActivityResult. A
 * result with code 200 stores the material type ids and date, then opens the media picker. The
 * picker's result, with code 100, sends the picked files together with those stored fields. Any
 * other activity result refreshes the visible tab's list.
 */
package com.rallefen.hmdoctor.remotebtype.activity;

import android.app.Activity;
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
import com.rallefen.hmdoctor.remotebtype.fragment.RemoteListFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_remote_list)
public class RemoteListActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tvPageTitle;
    @ViewInject(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.btn_tl)
    private Button applyButton;

    /**
     * Public and only read in this class, where it is sent as conRecId with each upload.
     */
    public String recId;
    /**
     * Progress dialog for the current upload. It is created in onStart and dismissed on failure or
     * when the request finishes.
     */
    private UpLoadingDialog uploadDialog3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvPageTitle.setText("远程B超");
        ButtonStyleUtils.setThemeButton(RemoteListActivity.this, applyButton, "申请检查");
        // The button stays hidden unless a role below matches.
        applyButton.setVisibility(View.GONE);
        // One role entry with id 16 is enough to reveal the button, and further matches change
        // nothing. An empty role list leaves the button hidden.
        List<UserInfo.DocroleListBean> list = HmApplication.getUserInfo().getDocroleList();
        for (UserInfo.DocroleListBean areaBean : list) {
            if (areaBean.doctorroleId == 16) {
                applyButton.setVisibility(View.VISIBLE);
            }
        }
        // The order must match tabTitles. The first tab passes an empty filter, and the others
        // pass "2", "3" and "4".
        fragments = Arrays.asList(
                RemoteListFragment.newInstance(""),
                RemoteListFragment.newInstance("2"),
                RemoteListFragment.newInstance("3"),
                RemoteListFragment.newInstance("4")
        );
        FragmentPagerAdapter mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        mViewPager.setAdapter(mFragmentAdapter);
        // Keeps all four pages alive, so switching tabs does not rebuild their lists.
        mViewPager.setOffscreenPageLimit(tabTitles.size());
        tabLayout.setupWithViewPager(mViewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private List<String> tabTitles = Arrays.asList("全部", "待付款", "待检查", "已完成");
    private List<? extends PermissionFragment> fragments;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the picker request issued from the granted callback below.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia media = selectList.get(0);
                org.xutils.common.util.LogUtil.i("压缩::" + media.getCompressPath());
                org.xutils.common.util.LogUtil.i("原图::" + media.getPath());
                org.xutils.common.util.LogUtil.i("裁剪::" + media.getCutPath());
                org.xutils.common.util.LogUtil.i("类型::" + media.getPictureType());
                org.xutils.common.util.LogUtil.i("类型::" + media.getDuration());
                // Only the first pick's MIME type sets the type for the whole batch. For example,
                // "video/mp4" splits into two parts starting with video and sends "4", while
                // "image/jpeg" sends "1". Any other type, or one that does not split into exactly
                // two parts, uploads nothing.
                String[] tpyes = media.getPictureType().split("/");
                if (tpyes.length == 2) {
                    if (tpyes[0].equals("video")) {
                        uploadMedia(selectList, "4");
                    } else if (tpyes[0].equals("image")) {
                        uploadMedia(selectList, "1");
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            // The three values are kept in fields because the upload happens later, in the
            // code-100 result, after the picker returns.
            String bigTypeId = data.getStringExtra("bigTypeId");
            String smallTypeId = data.getStringExtra("smallTypeId");
            String materialDate = data.getStringExtra("data");
            org.xutils.common.util.LogUtil.i("REQUEST_DATATYPE" + bigTypeId + "," + smallTypeId + "," + materialDate);
            this.bigTypeId = bigTypeId;
            this.smallTypeId = smallTypeId;
            this.materialDate = materialDate;
            PermissionBaseActivity.PermissionCallback permissionCallback = new PermissionBaseActivity.PermissionCallback() {

                @Override
                public void granted() {
                    PictureSelector.create(RemoteListActivity.this)
                            .openGallery(PictureMimeType.ofAll())
                            .maxSelectNum(9)
                            .isShowYt(false)
                            .minSelectNum(1)// 最小选择数量
                            .imageSpanCount(3)
                            .selectionMode(2)
                            .previewImage(true)
                            .previewVideo(true)// 是否可预览视频 true or false
                            .isCamera(true)// 是否显示拍照按钮 true or false
                            .isZoomAnim(true)
                            .sizeMultiplier(0.5f)
                            .setOutputCameraPath("/CustomPath")
                            .enableCrop(false)
                            .compress(false)
                            .recordVideoSecond(60)
                            .isVideoSingleSelect(true)
                            .isVideoCompress(true)
                            .minVideoLengthCompress(20)
                            .maxVideoLengthCompress(200)
                            .forResult(100);//结果回调onActivityResult code
                }
            };
            // The picker opens only from granted(), so if permission 1008 is not granted, nothing
            // is picked and no upload follows.
            requestPermission(permissionCallback, 1008);
        } else {
            // Every other result, including a cancelled picker or form, reloads the list on the
            // tab now shown. This assumes the fragment at the current index is a
            // BaseRecyclerFragment.
            BaseRecyclerFragment fragment = (BaseRecyclerFragment) fragments.get(mViewPager.getCurrentItem());
            fragment.refresh();
        }
    }

    /**
     * Builds one POST with fixed ids first. Then, for each file, it adds an indexed fileTypes[i]
     * entry and a repeated files part, and finally the material fields saved from the code-200
     * result. With three picks it adds fileTypes[0] through fileTypes[2], all with the same type.
     */
    private void uploadMedia(List<LocalMedia> selectList, String type) {
        String roleId = "2";
        RallefenParams uploadParams = new RallefenParams(ApiUrls.Endpoints.uploadBzInfoUrl,new RallefenParamsBuilder(this));
        uploadParams.addStr("mid", HmApplication.getUserInfo().getDocId());
        uploadParams.addStr("conRecId", recId);
        uploadParams.addStr("loginRoleId", roleId);
        // The same service value that the detail screen passes to its data fragment.
        uploadParams.addStr("serviceTypeId", "14");
        for (int i = 0; i < selectList.size(); i++) {
            uploadParams.addStr("fileTypes[" + i + "]", type);
            uploadParams.addFile("files", selectList.get(i).getPath().toString());
        }
        uploadParams.addStr("bigMaterialTypeId", bigTypeId);
        uploadParams.addStr("materialTypeId", smallTypeId);
        uploadParams.addStr("materialDate", materialDate);
        RequestUtils.sendPost(this, uploadParams, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                uploadDialog3=new UpLoadingDialog(RemoteListActivity.this) {
                };
                uploadDialog3.setMessage("正在提交");
                uploadDialog3.setCancelable(false);
                uploadDialog3.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The percentage is truncated by the int cast. For example, 1000 of 3000 bytes
                // gives 33.33, which shows as 33%.
                uploadDialog3.setProgress((int) (current * 1.0 / total * 100) + "%");
            }

            @Override
            public void onSuccessed(ReturnBase basebean) {
                // On success only a toast is shown here, and the dialog closes in finished(). On
                // failure the dialog closes at once and the server's errMsg is shown.
                if (basebean.status) {
                    ToastUtils.toast(RemoteListActivity.this,"上传成功");
                } else {
                    if (uploadDialog3 != null) {
                        uploadDialog3.dismiss();
                    }
                   ToastUtils.toast(RemoteListActivity.this,basebean.errMsg);
                }
            }

            @Override
            public void finished() {
                if (uploadDialog3 != null) {
                    uploadDialog3.dismiss();
                }
            }
        });
    }

    @Event(R.id.btn_tl_back)
    private void back(View v) {
        RemoteListActivity.this.finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Takes the same exit path as back(): superclass handling, then finish and the transition.
        super.onBackPressed();
        RemoteListActivity.this.finish();
        DateUtils2.playForwardTransition(this);
    }

    private String bigTypeId;
    private String smallTypeId;
    private String materialDate;

    /**
     * Opens the registration dialog only after permission 1009 is granted. The dialog is not
     * cancellable.
     */
    @Event(R.id.btn_tl)
    private void toRegist(View v) {
            PermissionBaseActivity.PermissionCallback permissionCallback = new PermissionBaseActivity.PermissionCallback() {
                @Override
                public void granted() {
                    RegCallDialog dialog = new RegCallDialog(RemoteListActivity.this);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            };
            requestPermission(permissionCallback, 1009);
    }
}
