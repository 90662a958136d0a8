/*
 * Shows the logged-in doctor's card: head image, name, and hospital with department from the
 * cached UserInfo. Below these it shows a QR code image built locally from the text that the
 * queryDocQr request returns. The request is sent once from onCreate with the doctor's id, and a
 * loading view is shown when it starts and dismissed in finished. A failed status, empty code
 * text, or an encoding error each ends in a toast instead of an image.
 */
package com.rallefen.hmdoctor.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.main.bean.QrCodeBean;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.shinowviewutils.qrcode.encoding.QrCodeCreator;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的二维码: the doctor's head image, name, hospital and department, and the QR code text from
 * queryDocQr drawn as an image for patients to scan.
 */
@ContentView(R.layout.activity_doctor_qrcode)
public class DoctorQrcodeActivity extends PermissionBaseActivity {

    @ViewInject(R.id.iv_qrcode_head)
    private ImageView headImage;
    @ViewInject(R.id.tv_qrcode_name)
    private TextView nameText;
    @ViewInject(R.id.tv_qrcode_org)
    private TextView orgText;
    @ViewInject(R.id.iv_qrcode)
    private ImageView qrCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = HmApplication.getUserInfo();
        // Without a logged-in user there is nothing to show, so the screen closes before any view
        // or request reads the null user.
        if (userInfo == null) {
            finish();
            return;
        }
        new ImageLodUtil(this, 0).loadImage(headImage, userInfo.getImageId());
        nameText.setText(MyTextUtils.disposeStr(userInfo.getDocName()));
        // Hospital and department share one line, separated by two spaces.
        orgText.setText(MyTextUtils.disposeStr(userInfo.getOrgName()) + "  " + MyTextUtils.disposeStr(userInfo.getDeptName()));
        loadQrCode();
    }

    private void loadQrCode() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryDocQrUrl, new RallefenParamsBuilder(this));
        // Reads the user again instead of using the local variable from onCreate; onCreate has
        // already returned if it was null.
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QrCodeBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QrCodeBean bean) {
                if (bean.status && !MyTextUtils.isEmpty(bean.qrCodeStr)) {
                    try {
                        // The bitmap side is 230 dp converted to pixels for this screen's density,
                        // for example 690 px at a density of 3.
                        qrCodeImage.setImageBitmap(QrCodeCreator.createQrCodeBitmap(bean.qrCodeStr,
                                DensityUtil.dip2px(DoctorQrcodeActivity.this, 230.0F)));
                    } catch (WriterException e) {
                        LogUtil.e(e.getMessage());
                        ToastUtils.toast(DoctorQrcodeActivity.this, "二维码加载失败");
                    }
                } else {
                    // Prefers the server's error message and falls back to a generic load-failure
                    // text when that message is empty.
                    ToastUtils.toast(DoctorQrcodeActivity.this, MyTextUtils.isEmpty(bean.errMsg) ? "二维码加载失败" : bean.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * The back icon and the back key both finish the screen with the shared transition.
     */
    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
