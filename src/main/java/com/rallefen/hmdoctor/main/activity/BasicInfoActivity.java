/*
 * Shows and edits the logged-in doctor's basic profile. On creation it posts the doctor id to the
 * query endpoint and fills the text views from the returned DoctorInfoBean. When the request fails
 * or there is no network, it falls back to the cached UserInfo from HmApplication. Sex, birthday
 * and head photo are edited in place through dialogs and the picture selector, and a change is
 * posted at once by saveBasicInfo, which sends the current view text plus sexId and headImagePath.
 * Profile and specialty text are edited in BasicInfoEditActivity under request code 500, and a
 * successful result there reloads the whole screen from the server.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.DoctorInfoBean;
import com.rallefen.hmdoctor.common.bean.ReturnRecord;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.dialog.YmdPickerDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.main.bean.BasicInfoResult;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_basicinfo)
public class BasicInfoActivity extends PermissionBaseActivity {

    /**
     * Obtained once in onCreate and used only by onTouchEvent to hide the soft keyboard.
     */
    private InputMethodManager inputMethodManager;
    /**
     * Last record returned by the query request; it is replaced on each successful reload and left
     * unchanged when the cached-data fallback runs.
     */
    public DoctorInfoBean doctorInfo;
    /**
     * Source of the sex options shown by the choice dialog; created in onCreate before the first
     * click can reach it.
     */
    private BasicDataDao basicDataDao;

    @ViewInject(R.id.image_doctor_head)
    private ImageView headImage;

    @ViewInject(R.id.ll_container_tabme)
    private LinearLayout tabContainer;
    /**
     * Saving dialog, created only by saveBasicInfo when showLoading is true; it is kept in a field
     * so both onSuccessed and finished can dismiss it.
     */
    LoadingDialog dialog;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    @ViewInject(R.id.edit_doctor_name)
    private TextView doctorNameText;
    @ViewInject(R.id.text_birthday)
    private TextView birthdayText;
    @ViewInject(R.id.text_sex_name)
    private TextView sexText;
    @ViewInject(R.id.edit_telephone)
    private TextView telephoneText;
    @ViewInject(R.id.text_hospital_name)
    private TextView hospitalNameText;
    @ViewInject(R.id.text_job_name)
    private TextView jobTitleText;
    @ViewInject(R.id.text_dept_name)
    private TextView deptNameText;
    @ViewInject(R.id.text_abstract)
    private TextView abstractText;
    @ViewInject(R.id.text_goodat)
    private TextView goodAtText;

    /**
     * Local path of the picked head image. It stays null until a picture result arrives, and once
     * set it is sent as the photo file with every later save, including saves triggered by sex or
     * birthday changes.
     */
    private String headImagePath;
    /**
     * Server id of the selected sex. It preselects the dialog, lets a repeated pick of the same
     * option skip saving, and is the sexId parameter of every save.
     */
    private String sexId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("基本信息");
        basicDataDao = new BasicDataDao(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        StatusBarUtils.fitStatusBar(this, tabContainer);
        StatusBarUtils.setStatusBarStyle(this);
        // The query runs last, after the DAO, keyboard manager and status bar are set up; its
        // callbacks fill the injected text views.
        request();
    }

    @Event(R.id.rl_titlebar_return)
    private void onClickReturn(View view) {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes with the same transition as the title-bar return button. The method
        // returns false for every key, including back.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the soft keyboard on any touch-down that reaches the activity itself, but only
        // when some view holds focus and is attached to a window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Event(R.id.rl_basicinfo_sex)
    private void onClickSex(View view) {
        // Ignores a rapid second tap so that two dialogs are not opened.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        BasicDataChoiceDialog choiceDialog = new BasicDataChoiceDialog(this, new BasicDataChoiceDialog.OnItemChosenListener() {
            @Override
            public void onItemChosen(String type, String value, String id) {
                // Picking the option that is already selected does nothing. A different option
                // updates the label and sexId before saving, so the save sends the new id; a null
                // sexId always counts as different.
                if (!id.equals(sexId)) {
                    BasicInfoActivity.this.sexText.setText(value);
                    sexId = id;
                    // Saves silently, without the loading dialog or a success toast.
                    BasicInfoActivity.this.saveBasicInfo(false);
                }
            }
        }, basicDataDao.getSexList());
        choiceDialog.selectById(sexId);
        choiceDialog.show();
    }

    @Event(R.id.rl_birthday)
    private void onClickBirthday(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The current text seeds the picker. It may be empty when the cached fallback ran, since
        // that path does not set the birthday.
        String birthText = birthdayText.getText().toString();
        YmdPickerDialog ymdPickerDialog = new YmdPickerDialog(this, new YmdPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date, int limit) {
                // A limit of 1 marks a date later than today. The field is cleared with a toast
                // and no save is sent here; the cleared text is only posted by the next save from
                // another field.
                if (limit == 1) {
                    ToastUtils.toast(BasicInfoActivity.this, "出生日期不可以大于当前时间，请重新选择。");
                    birthdayText.setText("");
                } else {
                    BasicInfoActivity.this.birthdayText.setText(date);
                    saveBasicInfo(false);
                }
            }
        }, birthText);
        ymdPickerDialog.show();
    }

    @Event(R.id.rl_container_head)
    private void onClickChangeHead(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        // The picker opens only after the permission callback's granted runs; 1008 is the code
        // handed to requestPermission.
        requestPermission(new PermissionBaseActivity.PermissionCallback() {
                              @Override
                              public void granted() {
                                  // Opens the image gallery in single-select mode with a square
                                  // crop; the chosen picture comes back to onActivityResult under
                                  // request code 100.
                                  PictureSelector.create(BasicInfoActivity.this)
                                          .openGallery(PictureMimeType.ofImage())//媒体文件类型:全部/图片/视频/音频 ofAll()
                                          .maxSelectNum(9)// 最大图片选择数量
                                          .isShowYt(false)
                                          .minSelectNum(1)//单选模式下无用
                                          .imageSpanCount(3)// 每行显示个数
                                          .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                                          .previewImage(true)// 是否可预览图片
                                          .previewVideo(true)// 是否可预览视频
                                          .isCamera(true)// 是否显示拍照按钮
                                          .isZoomAnim(true)// 图片列表点击 缩放效果
                                          .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                                          .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                                          .enableCrop(true)// 是否裁剪 true or false
                                          .compress(false)// 是否压缩 true or false
                                          .recordVideoSecond(60)//视频录制秒数
                                          .isVideoSingleSelect(true)//视频只允许单选
                                          .isVideoCompress(true)//视频是否压缩
                                          .minVideoLengthCompress(20)//少于多少秒不压缩
                                          .maxVideoLengthCompress(200)//大于多少秒不压缩
                                          .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                          .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                          .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                          .showCropGrid(true)  // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                          .forResult(100);//结果回调onActivityResult requestCode
                              }
                          }, 1008);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the head picture from the selector started in onClickChangeHead; code 500 is
        // BasicInfoEditActivity reporting a successful save.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> multipleMedia = PictureSelector.obtainMultipleResult(data);
                    // Only the first item is used, and a cropped image is preferred over the
                    // original path.
                    if (multipleMedia != null && multipleMedia.size() > 0) {
                        LocalMedia media = multipleMedia.get(0);
                        LogUtil.i("压缩::" + media.getCompressPath());
                        LogUtil.i("原图::" + media.getPath());
                        LogUtil.i("裁剪::" + media.getCutPath());
                        LogUtil.i("类型::" + media.getPictureType());
                        LogUtil.i("类型::" + media.getDuration());
                        if (media.isCut()) {
                            headImagePath = media.getCutPath();
                        } else {
                            headImagePath = media.getPath();
                        }
                    }
                    // This tests the field, which may still hold the path of an earlier pick when
                    // this result list is empty.
                    if (!MyTextUtils.isEmpty(headImagePath)) {
                        // Saves with the loading dialog and a success toast, then shows the local
                        // file as the head image without waiting for the response.
                        saveBasicInfo(true);
                        ImageLodUtil.loadFaceFile(this, headImagePath, headImage);
                    }
                }
                break;
            case 500:
                if (resultCode == RESULT_OK) {
                    // Reloads every field from the server, because the edit screen has saved the
                    // profile or specialty text there.
                    request();
                }
                break;
        }
    }

    private void request() {
        String url = ApiUrls.Endpoints.queryDocBasicInfoUrl;
        RallefenParams params = new RallefenParams(url, new RallefenParamsBuilder(this));
        // The id comes from the in-memory UserInfo and is turned into a string by concatenation.
        params.addStr("docId", HmApplication.getUserInfo().getDocId() + "");
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnRecord<DoctorInfoBean>>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnRecord<DoctorInfoBean> rec) {
                // When status is false, the server's errMsg is shown and the views keep their
                // content; only transport failure and no network fall back to cached data.
                if (rec.status) {
                    doctorInfo = rec.record;
                    ImageLodUtil imageLodUtil = new ImageLodUtil(BasicInfoActivity.this, 0);
                    imageLodUtil.loadImage(headImage, doctorInfo.imageId);
                    doctorNameText.setText(doctorInfo.getDocName());
                    birthdayText.setText(doctorInfo.getBirthDate());
                    sexText.setText(doctorInfo.getSex());
                    // Besides the sex dialog, this is the only place that sets sexId, so later
                    // saves send the server's value until the user picks another.
                    sexId = doctorInfo.getSexId();
                    telephoneText.setText(doctorInfo.getMobieTel());
                    hospitalNameText.setText(doctorInfo.getOrgName());
                    jobTitleText.setText(doctorInfo.getJobTitle());
                    deptNameText.setText(doctorInfo.getSectionName());
                    abstractText.setText(doctorInfo.getDocProfile());
                    goodAtText.setText(doctorInfo.goodAt);
                } else {
                    ToastUtils.toast(BasicInfoActivity.this, rec.errMsg);
                }
            }

            @Override
            public void finished() {
                // Closes the loading view opened in onStart.
                dismissLoading();
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                // Fills from cached data after the base listener's own failure handling has run.
                loadLocalInfo();
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                loadLocalInfo();
            }
        });
    }

    /**
     * 保存基本信息
     */
    private void saveBasicInfo(final boolean showLoading) {
        // Every value is read from the current views and fields at call time, so callers must
        // update the view or sexId before calling.
        LogUtil.i(goodAtText.getText().toString() + "," + abstractText.getText().toString());
        String url = ApiUrls.Endpoints.saveDocBasicInfoUrl;
        RallefenParams params = new RallefenParams(url, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId() + "");
        params.addStr("birthDate", birthdayText.getText().toString());
        params.addStr("sexId", sexId);
        // The file at headImagePath, which is null when no picture has been picked.
        params.addFile("photo", headImagePath);
        params.addStr("goodAt", goodAtText.getText().toString());
        params.addStr("docProfile", abstractText.getText().toString());
        RequestUtils.sendPost(this, params, new MRequestListener<BasicInfoResult>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                // Only photo saves show this dialog; sex and birthday saves run without it.
                if (showLoading) {
                    //设置加载中
                    dialog = new LoadingDialog(BasicInfoActivity.this, R.style.loadingDialog) {
                    };
                    dialog.setMessage("保存中...");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }

            @Override
            public void onLoading(long count, long current, boolean isDownloading) {
                LogUtil.i("onLoading,total:" + count + ",current:" + current);
            }

            @Override
            public void onSuccessed(BasicInfoResult rec) {
                // The dialog is dismissed both here and in finished; the isShowing check keeps the
                // second call from acting on a closed dialog.
                if (showLoading) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                if (rec.status) {
                    if (showLoading) {
                        ToastUtils.toast(BasicInfoActivity.this, "保存成功");
                    }

                    //同步修改内存数据
                    HmApplication.getUserInfo().setDocName(doctorNameText.getText().toString());
                    HmApplication.getUserInfo().setOrgName(hospitalNameText.getText().toString());
                    HmApplication.getUserInfo().setSectionName(deptNameText.getText().toString());
                    HmApplication.getUserInfo().setJobTitle(jobTitleText.getText().toString());
                    HmApplication.getUserInfo().setGoodAt(goodAtText.getText().toString());
                    // The cached image id comes from the save response, so a later cache fallback
                    // in loadLocalInfo shows the uploaded photo.
                    HmApplication.getUserInfo().setImageId(rec.imageId);
                } else {
                    ToastUtils.toast(BasicInfoActivity.this, rec.errMsg);
                }
            }

            @Override
            public void finished() {
                if (showLoading) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
            }
        });
    }

    private void back() {
        finish();
        // Closes with the forward transition, the same one the edit screen uses when it closes.
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Fills only the fields that UserInfo holds; birthday, sex, sexId and profile text keep their
     * values, and nothing happens when no user is cached. The phone field shows getLoginUser.
     */
    private void loadLocalInfo() {
        UserInfo loginResult = HmApplication.getUserInfo();
        if (loginResult == null) return;
        ImageLodUtil imageLodUtil = new ImageLodUtil(this, 0);
        imageLodUtil.loadImage(headImage, loginResult.getImageId());
        doctorNameText.setText(loginResult.getDocName());
        telephoneText.setText(loginResult.getLoginUser());
        hospitalNameText.setText(loginResult.getOrgName());
        jobTitleText.setText(loginResult.getJobTitle());
        deptNameText.setText(loginResult.getSectionName());
        goodAtText.setText(loginResult.getGoodAt());
    }


    /**
     * Opens the editor with flag 0 for the profile text. All four values are passed because the
     * editor's save posts birthday, sex and both texts together. Request code 500 makes a
     * successful save reload this screen.
     */
    @Event(R.id.rl_abstract)
    private void onClickjj(View view) {
        Intent intent = new Intent(this, BasicInfoEditActivity.class);
        intent.putExtra("flag", 0);
        intent.putExtra("brief", abstractText.getText().toString());
        intent.putExtra("goodat", goodAtText.getText().toString());
        intent.putExtra("birthStr", birthdayText.getText().toString());
        intent.putExtra("sixId", sexId);
        CommonUtils.startActivityForResult(this, intent, 500);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Same as the profile editor, except that flag 1 selects the specialty text.
     */
    @Event(R.id.rl_scly)
    private void onClickScly(View view) {
        Intent intent = new Intent(this, BasicInfoEditActivity.class);
        intent.putExtra("flag", 1);
        intent.putExtra("brief", abstractText.getText().toString());
        intent.putExtra("goodat", goodAtText.getText().toString());
        intent.putExtra("birthStr", birthdayText.getText().toString());
        intent.putExtra("sixId", sexId);
        CommonUtils.startActivityForResult(this, intent, 500);
        DateUtils2.playBackTransition(this);
    }
}
