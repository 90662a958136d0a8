/*
 * Collects a doctor's first set of basic details and posts them to the server: name, birth date,
 * sex, photo, specialty and profile. On success it opens the main screen with a fromLogin extra.
 * The phone number comes from the intent and is only displayed. Sex and birth date come from
 * dialogs that write into sexId and birthdayText, and the photo comes from PictureSelector through
 * onActivityResult into photoPath. onClickSave reads all of these once they pass its checks.
 * Leaving by the title-bar back button or the back key runs back(), which logs the user out and
 * returns to a fresh login task.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirex.sdk.otf.NemoSDK;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.rallefen.android.shinowxmpp.XmppService;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.AppPreferences;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.dialog.YmdPickerDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.views.ContainsEmojiEditText;
import com.rallefen.hmdoctor.main.activity.LoginActivity;
import com.rallefen.hmdoctor.main.activity.MainActivity;
import com.rallefen.hmdoctor.main.bean.BasicInfoResult;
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

@ContentView(R.layout.activity_firstbasicinfo)
public class FirstBasicInfoActivity extends PermissionBaseActivity {

    @ViewInject(R.id.edit_doctor_name)          private EditText doctorName;
    @ViewInject(R.id.text_abstract)             private ContainsEmojiEditText abstractText;
    @ViewInject(R.id.text_goodat)               private ContainsEmojiEditText goodAtText;
    @ViewInject(R.id.image_doctor_head)         private ImageView doctorHeadImage;
    @ViewInject(R.id.btn_titlebar_right)        private TextView titleBarRightButton;
    @ViewInject(R.id.tv_titlebar_title)         private TextView titleText;
    @ViewInject(R.id.text_birthday)             private TextView birthdayText;
    @ViewInject(R.id.text_sex_name)             private TextView sexNameText;
    @ViewInject(R.id.edit_telephone)            private TextView telephoneText;

    private InputMethodManager inputMethodManager;
    LoadingDialog dialog;
    private BasicDataDao basicDataDao;
    private String photoPath;
    private String phone;
    private String sexId;

    /**
     * False only while a date picker opened by onClickBirthday is waiting for its first result;
     * onDateSet reads it to accept one result and then sets it back to true.
     */
    private boolean dateChangeEnabled = true;
    int firstCount = 0;
    int secondCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected views are used right after this call, so it must come first.
        super.onCreate(savedInstanceState);
        titleText.setText("基本信息");
        titleBarRightButton.setVisibility(View.VISIBLE);
        basicDataDao = new BasicDataDao(this);
        // Only shown on screen; submitBasicInfo never sends it.
        phone = getIntent().getStringExtra("phoneNum");
        telephoneText.setText(phone);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Event(R.id.imgbtn_titlebar_back)
    private void onClickReturn(View v) {
        back();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key gets special handling. Returning false without calling super skips the
        // default back handling, so back() alone decides where the user goes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so this hides the
        // keyboard when the user taps empty space.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                //强制隐藏键盘，输入法
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Event(R.id.btn_titlebar_right)
    private void onClickSave(View v) {
        // Skips taps that CommonUtils.isFastDoubleClick reports as too quick, so one press cannot
        // start two saves.
        if (CommonUtils.isFastDoubleClick())
            return;
        // Checks run in the order name, birth date, sex, and only the first failure is toasted.
        // Photo, specialty and profile are not checked and may be empty.
        if (MyTextUtils.isEmpty(doctorName.getText().toString())) {
            ToastUtils.toast(this, "请输入姓名。");
            return;
        }
        if (MyTextUtils.isEmpty(birthdayText.getText().toString())) {
            ToastUtils.toast(this, "请选择出生日期。");
            return;
        }
        if (MyTextUtils.isEmpty(sexId)) {
            ToastUtils.toast(this, "请选择性别。");
            return;
        }
        submitBasicInfo();
    }

    @Event(R.id.ll_personal_sex)
    private void onClickSex(View v) {
        if (CommonUtils.isFastDoubleClick())
            return;
        BasicDataChoiceDialog sexDialog = new BasicDataChoiceDialog(
                FirstBasicInfoActivity.this,
                new BasicDataChoiceDialog.OnItemChosenListener() {
                    @Override
                    public void onItemChosen(String code, String value, String id) {
                        sexNameText.setText(value);
                        // id, not code, is kept. It is what gets submitted and what
                        // selectById preselects the next time the dialog opens; it stays null
                        // until a choice is made.
                        sexId = id;
                    }
                },
                basicDataDao.getSexList()
        );
        // Marks the earlier choice when the dialog is reopened; on the first open sexId is still
        // null, so nothing is preselected.
        sexDialog.selectById(sexId);
        sexDialog.show();
    }

    @Event(R.id.ll_personal_midwife)
    private void onClickBirthday(View v) {
        if (CommonUtils.isFastDoubleClick())
            return;
        // The current text seeds the picker; it stays empty until a date has been accepted.
        String birthday = birthdayText.getText().toString();
        YmdPickerDialog birthdayDialog = new YmdPickerDialog(
                FirstBasicInfoActivity.this, new YmdPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String date, int flag) {
                // Only the first callback after show() is applied. onClickBirthday cleared the
                // flag, this block runs once, and the flag is then set back, so later callbacks
                // from the same dialog are ignored. Flag 1 is treated as a date after today, as
                // the toast says, and it empties the field, so onClickSave will refuse to save
                // until a valid date is picked.
                if (!dateChangeEnabled) {
                    if (flag == 1) {
                        ToastUtils.toast(FirstBasicInfoActivity.this, "出生日期不可以大于当前时间，请重新选择。");
                        birthdayText.setText("");
                    } else {
                        birthdayText.setText(date);
                    }
                }
                dateChangeEnabled = true;
            }
        }, birthday);
        // Must be cleared before show() so that the next onDateSet is accepted.
        dateChangeEnabled = false;
        birthdayDialog.show();
    }

    @Event(R.id.ll_doctor_head)
    private void onClickChangeHead(View v) {
        if (CommonUtils.isFastDoubleClick())
            return;
        // Request code 100 here must match the check in onActivityResult. Single selection means
        // only the first returned item is used.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)// 最大图片选择数量 int
                .isShowYt(false).minSelectNum(1)// 最小选择数量 int
                .imageSpanCount(3)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(true)// 是否可预览视频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(true)// 是否裁剪 true or false
                .compress(false)// 是否压缩 true or false
                .recordVideoSecond(60)// 录制视频秒数 默认60s int
                .isVideoSingleSelect(true)
                .isVideoCompress(true)
                .minVideoLengthCompress(20)
                .maxVideoLengthCompress(200)
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 true or false
                .showCropGrid(true)// 是否显示裁剪矩形网格 true or false
                .forResult(100); //结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave photoPath and the shown image unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
            if (mediaList != null && mediaList.size() > 0) {
                LocalMedia media = mediaList.get(0);
                LogUtil.i("压缩::" + media.getCompressPath());
                LogUtil.i("原图::" + media.getPath());
                LogUtil.i("裁剪::" + media.getCutPath());
                LogUtil.i("类型::" + media.getPictureType());
                LogUtil.i("类型::" + media.getDuration());
                // Cropping is enabled in onClickChangeHead, so the cropped file is preferred; the
                // original path is used only when no crop was made.
                if (media.isCut()) {
                    photoPath = media.getCutPath();
                } else {
                    photoPath = media.getPath();
                }
            }
            // Also runs when the result list is empty, and then reloads whatever photoPath already
            // held.
            if (!MyTextUtils.isEmpty(photoPath)) {
                ImageLodUtil.loadFaceFile(this, photoPath, doctorHeadImage);
            }
        }
    }

    /**
     * 保存基本信息
     **/
    private void submitBasicInfo() {
        // Field values are read at send time, and photoPath goes as a file part. onSuccessed reads
        // the name and specialty again when it updates the cached user.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveDocBasicInfoFirstUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", "" + HmApplication.getUserInfo().getDocId());
        params.addStr("docName", doctorName.getText().toString());
        params.addStr("birthDate", birthdayText.getText().toString());
        params.addStr("sexId", sexId);
        params.addFile("photo", photoPath);
        params.addStr("goodAt", goodAtText.getText().toString());
        params.addStr("docProfile", abstractText.getText().toString());
        RequestUtils.sendPost(this, params, new MRequestListener<BasicInfoResult>(this) {
            @Override
            public void onStart() {
                LogUtil.i("onStart");
                // The save button stays unclickable until success, failure or no-network turns it
                // back on. With the dialog not cancelable, the user cannot start a second save
                // while one is pending.
                titleBarRightButton.setClickable(false);
                dialog = new LoadingDialog(FirstBasicInfoActivity.this, R.style.loadingDialog) {
                };
                dialog.setMessage("保存中......");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onLoading(long total, long current, final boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(BasicInfoResult t) {
                titleBarRightButton.setClickable(true);
                dialog.dismiss();
                // A reply can arrive with status false; its errMsg is shown and the user stays on
                // this screen to try again.
                if (t.status) {
                    ToastUtils.toast(FirstBasicInfoActivity.this, "保存成功。");
                    // Updates the in-memory user so later screens show the new name, specialty and
                    // server-assigned image id.
                    HmApplication.getUserInfo().setDocName(doctorName.getText().toString());
                    HmApplication.getUserInfo().setGoodAt(goodAtText.getText().toString());
                    HmApplication.getUserInfo().setImageId(t.imageId);
                    Intent intent = new Intent(FirstBasicInfoActivity.this, MainActivity.class);
                    intent.putExtra("fromLogin", "fromLogin");
                    CommonUtils.startActivity(FirstBasicInfoActivity.this, intent);
                    DateUtils2.playBackTransition(FirstBasicInfoActivity.this);
                } else {
                    ToastUtils.toast(FirstBasicInfoActivity.this, t.errMsg);
                }
            }

            @Override
            public void finished() {
                // Dismisses again here as well as in onSuccessed; dialog is only null if onStart
                // never ran.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                titleBarRightButton.setClickable(true);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                titleBarRightButton.setClickable(true);
            }

        });
    }

    /**
     * Logs out fully. It clears the stored password, the cached user and both flags, then ends the
     * NemoSDK session. LoginActivity then starts as a new task that clears this one, and
     * XmppService is stopped.
     */
    private void back() {

        AppPreferences.setLastPassword(this, null);
        HmApplication.setUserInfo(null);
        HmApplication.setFlagWm(false);
        HmApplication.setFlagWn(false);

        NemoSDK.getInstance().logout();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
        stopService(new Intent(this, XmppService.class));
        DateUtils2.playForwardTransition(this);
    }

    /**
     * Runs before any view sees the touch, so a tap on another view outside the focused EditText
     * also hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
// 获得当前得到焦点的View，motionEvent当前事件
        View view = getCurrentFocus();
//判断是否需要隐藏键盘
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideView(view, motionEvent)) {
//调用方法隐藏键盘
            DateUtils2.hideKeyboard(this);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds;
     * edges count as outside because the comparisons are strict. Example: a field at left 40 and
     * top 200, sized 300 by 80, gives right 340 and bottom 280. A touch at (100, 250) is inside
     * and returns false, while one at (100, 300) fails y < 280 and returns true.
     */
    private boolean isTouchOutsideView(View view, MotionEvent motionEvent) {
        if (view != null && (view instanceof EditText)) {
            int[] coordinate = {0, 0};
// 获得输入框当前的location位置
            view.getLocationInWindow(coordinate);
            int left = coordinate[0];
            int top = coordinate[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(motionEvent.getX() > left) || !(motionEvent.getX() < right) || !(motionEvent.getY() > top) || !(motionEvent.getY() < bottom);
        }
        // With no focus, or focus on something other than an EditText, the keyboard is not hidden
        // here.
        return false;
    }
}
