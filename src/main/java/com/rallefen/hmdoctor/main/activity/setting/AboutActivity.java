/*
 * Settings screen that shows the app's version name and checks with the server for a newer build.
 * It also loads a download QR code and opens the service-agreement and privacy pages. onCreate
 * starts both network requests in parallel. checkUpdate either opens DownloadApkActivity, marks
 * the screen as up to date, or toasts the server error; latestVersionShown then stops the update
 * row from asking again. The loading dialog is shown only for the update check and is closed from
 * its callbacks.
 */
package com.rallefen.hmdoctor.main.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.activity.DownloadApkActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.StorageUtils;
import com.rallefen.hmdoctor.main.bean.NewVersionBeans;
import com.rallefen.hmdoctor.main.bean.QrCodeBean;
import com.rallefen.shinowviewutils.qrcode.encoding.QrCodeCreator;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DensityUtil;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.io.File;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_about)
public class AboutActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText;
    //最新版本
    @ViewInject(R.id.text_version_about)
    private TextView versionText;
    //版本号
    @ViewInject(R.id.text_version_name_about)
    private TextView versionNameText;
    //版本更新
    @ViewInject(R.id.img_version_more_about)
    private ImageView versionMoreImage;
    //二维码
    @ViewInject(R.id.img_qrcode_about)
    private ImageView qrCodeImage;

    /**
     * Holds the dialog most recently created by showLoading; each call replaces the reference with
     * a new instance.
     */
    private LoadingDialog dialog;
    //是否显示为最新版本
    private boolean latestVersionShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("关于我们");
        //版本号
        versionNameText.setText("V " + DeviceUtils.getVersionName());
        // Runs on every creation. The QR request does not wait for the update check, and neither
        // depends on the other's result.
        checkUpdate();
        loadQrCode();
    }

    /**
     * 返回
     *
     * @param view view
     */
    @Event(R.id.imgbtn_titlebar_back)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * The system Back key does the same as the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 检查更新
     *
     * @param view view
     */
    @Event(R.id.rl_update)
    private void onClickUpdate(View view) {
        // Once the server has reported the installed build as newest, tapping the row does nothing
        // for the rest of this screen's life.
        if (!latestVersionShown)
            checkUpdate();
    }

    /**
     * The null check covers a call made before showLoading has ever created a dialog.
     */
    private void dismissLoading2() {
        if (dialog != null)
            dialog.dismiss();
    }

    private void showLoading() {
        dialog = new LoadingDialog(this, R.style.loadingDialog) {
        };
        dialog.setMessage("加载中");
        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkUpdate() {
        // While the application-wide flag is set, the check returns after a toast, so no dialog is
        // shown and no request is sent.
        if (HmApplication.isFlagWo()) {
            ToastUtils.toast(this, "正在更新，请稍后");
            return;
        }
        showLoading();
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.checkNewestVersionUrl, new
                RallefenParamsBuilder(this));
        // Requires a logged-in user: getUserInfo() must return non-null here and in loadQrCode and
        // toAgreeMent.
        params.addStr("id", HmApplication.getUserInfo().getDocId());///用户id
        // The integer version code is sent as text, e.g. code 12 becomes "12".
        params.addStr("vno", DeviceUtils.getVersionCode() + "");///版本号
        RequestUtils.sendPost(this, params, new MRequestListener<NewVersionBeans>(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(NewVersionBeans returnBase) {
                dismissLoading2();
                // When status is false, the server's errMsg is toasted and the version labels stay
                // unchanged.
                if (returnBase.status) {
                    if (returnBase.isNewst.equals("0")) {
                        // Looks for an already downloaded package named after svnappId, e.g.
                        // svnappId "abc" gives "<files dir>/abc.apk"; if that file is absent, an
                        // empty string is passed as the path instead.
                        String apkUrl = StorageUtils.getFilePath(AboutActivity.this) +
                                "/" + returnBase.svnappId + ".apk";
                        File apkFile = new File(apkUrl);
                        if (!apkFile.exists()) {
                            apkUrl = "";
                        }
                        Intent intent = new Intent(AboutActivity.this, DownloadApkActivity.class);
                        intent.putExtra("extra.svnappid", returnBase.svnappId);
                        intent.putExtra("extra.versname", returnBase.versName);
                        intent.putExtra("extra.desc", returnBase.updateDesc);
                        intent.putExtra("extra.forcedownload", returnBase.forceDownload);
                        intent.putExtra("extra.path", apkUrl);
                        intent.putExtra("extra.fileSize", returnBase.fileSize);
                        CommonUtils.startActivity(AboutActivity.this, intent);
                    } else if (returnBase.isNewst.equals("1")) {
                        versionText.setText("已是最新版本");
                        latestVersionShown = true;
                        versionMoreImage.setVisibility(View.GONE);//已是最新版本时不显示更新版本的箭头图标
                    }
                } else {
                    ToastUtils.toast(AboutActivity.this, returnBase.errMsg);
                }
            }

            @Override
            public void finished() {
                // Closing the dialog here as well ensures it goes away when the request completes,
                // whichever other callback ran.
                dismissLoading2();
            }
        });
    }

    /**
     * Sends the doctor id without a loading dialog; a successful reply's qrCodeStr is encoded into
     * a square bitmap.
     */
    private void loadQrCode() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.selectQRCodeUrl, new
                RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());//用户id

        RequestUtils.sendPost(this, params, new MRequestListener<QrCodeBean>(this) {
            @Override
            public void onSuccessed(QrCodeBean returnBase) {
                if (returnBase.status) {
                    try {
                        // The side length is 130dp converted to pixels for the current screen
                        // density.
                        qrCodeImage.setImageBitmap(QrCodeCreator.createQrCodeBitmap(returnBase
                                .qrCodeStr, DensityUtil.dip2px(AboutActivity.this, 130.0F)));
                        LogUtil.i("下载最新APP链接：" + returnBase.qrCodeStr);
                    } catch (WriterException e) {
                        LogUtil.e(e.getMessage());
                    }
                } else {
                    // A failed status shows this fixed message instead of the server's errMsg.
                    ToastUtils.toast(AboutActivity.this, "二维码加载失败");
                }
            }

            @Override
            public void finished() {

            }
        });
    }

    /**
     * 分享APP
     *
     * @param view view
     */
    @Event(R.id.relat_share_about)
    private void onClickShare(View view) {
    }

    /**
     * 服务协议
     *
     * @param view view
     */
    @Event(R.id.relat_agreemement_about)
    private void toAgreeMent(View view) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("extra.title", "服务协议");
        // The query string is built by hand, e.g. doctor id 77 gives "...?typeId=4&docId=77".
        intent.putExtra("extra.url", ApiUrls.Endpoints.queryRightAndDutyFtlUrl + "?typeId=4" +
                "&docId=" + HmApplication.getUserInfo().getDocId());
        CommonUtils.startActivity(this, intent);
        // As on the other screens here, opening a screen plays playBackTransition and closing one
        // plays playForwardTransition.
        DateUtils2.playBackTransition(this);
    }

    /**
     * 隐私政策
     *
     * @param view view
     */
    @Event(R.id.relat_privary_about)
    private void privacy(View view) {
        Intent intent = new Intent(this, WebBrowserHttpActivity.class);
        intent.putExtra("extra.title", "隐私政策");
        // The privacy page is a fixed address opened in WebBrowserHttpActivity, while the
        // agreement uses WebBrowserActivity with a server endpoint.
        intent.putExtra("extra.url", "http://medical-portal.example/sresourcet/yszc.html");
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

}
