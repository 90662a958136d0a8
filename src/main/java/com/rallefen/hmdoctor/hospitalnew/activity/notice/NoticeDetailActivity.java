/*
 * Shows one notice's title and content, loaded either as a template by noteModeId or as an already
 * sent record by sendnoteRecId. onCreate picks the mode from the intent: a sendnoteRecId hides
 * both buttons and the edit action, so the page is read-only. In template mode the server's
 * noticeType is stored in state, which sets the left button's label and decides what a click on it
 * does. collect and cancelCollect switch state between 1 and 3 locally, and delete closes the
 * screen with RESULT_OK. The right button passes the text to ChooseSenderActivity when comFlag is
 * 1, and otherwise posts the shown text directly.
 */
package com.rallefen.hmdoctor.hospitalnew.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.bean.NoticeDetailBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 通知详情页
 * 状态：1.收藏，2.删除模板，3.取消收藏
 */

@ContentView(R.layout.activity_noticedetail)
public class NoticeDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleBarTitle;
    @ViewInject(R.id.btn_titlebar_right)
    private TextView titleBarRight;
    @ViewInject(R.id.tv_name_nd)
    private TextView titleText;
    @ViewInject(R.id.tv_content_nd)
    private TextView contentText;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    private String noteModeId;
    private String inhosRecId;
    private String mid;
    private int comFlag;
    /**
     * Holds the notice type from the server: 1, 2 and 3 choose collect, delete or cancel collect
     * in leftClick. It stays 0 until loadDetail succeeds, and no case handles 0.
     */
    private int state;
    /**
     * The last notice returned by either load, and null until one succeeds, which is why
     * rightClick returns early on null.
     */
    private NoticeDetailBean.NoticeBean notice;
    /**
     * Non-null only when the page is opened for a sent record; its presence switches onCreate to
     * the read-only path.
     */
    private String sendnoteRecId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarTitle.setText("须知详情");
        titleBarRight.setText("编辑");
        titleBarRight.setVisibility(View.VISIBLE);

        noteModeId = getIntent().getStringExtra("noteModeId");
        inhosRecId = getIntent().getStringExtra("inhosRecId");
        mid = getIntent().getStringExtra("mid");
        // Defaults to 0 when the extra is absent. In rightClick, value 1 goes through
        // ChooseSenderActivity and every other value posts the notice directly.
        comFlag = getIntent().getIntExtra("comFlag", 0);
        sendnoteRecId = getIntent().getStringExtra("sendnoteRecId");

        // Buttons are styled with default labels before any data arrives; loadDetail later
        // relabels the left one by notice type.
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "删除模板");
        ButtonStyleUtils.setThemeButton(this, rightButton, "发送");
        // Read-only mode: the sent record is shown without collect, delete, send or edit actions,
        // and loadDetail is never called.
        if (sendnoteRecId != null) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            titleBarRight.setVisibility(View.GONE);
            loadSendNotice();
        } else {
            loadDetail();

        }
    }

    /**
     * 编辑
     */
    @Event(R.id.btn_titlebar_right)
    private void editClick(View v) {
        Intent intent = new Intent(this, EditNoticeActivity.class);
        intent.putExtra("bean", notice);
        intent.putExtra("inhosRecId", inhosRecId);
        intent.putExtra("mid", mid);
        intent.putExtra("comFlag", comFlag);
        // Request code 100 is matched in onActivityResult, which reloads the detail after a saved
        // edit.
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the editor triggers the reload, and the reload also resets
        // state and the left label from the server.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadDetail();
        }
    }

    /**
     * 状态对应的按钮点击
     */
    @Event(R.id.btn_left)
    private void leftClick(View v) {
        // Unknown or unset states fall through with no action, so clicks before a successful load
        // are ignored.
        switch (state) {
            case 1://根据状态确定
                //收藏请求
                collect();
                break;
            case 2:
                //删除请求
                showConfirmDialog("确定删除？");
                break;
            case 3:
                //取消收藏
                cancelCollect();
                break;
        }
    }

    /**
     * 确定再次发送
     */
    @Event(R.id.btn_right)
    private void rightClick(View v) {

        //判断点击模板还是通知
        if (comFlag == 1) {
            if (notice == null) {
                return;
            }
            // Only the title and content are passed on; noteModeId is not included in this intent.
            Intent intent = new Intent(this, ChooseSenderActivity.class);
            intent.putExtra("noticeTitle", notice.getMainTitle());
            intent.putExtra("noticeContent", notice.getNoteContent());
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        } else {
            saveNotice();
        }
    }

    /**
     * 通知详情加载
     */
    private void loadDetail() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryNoticeInfoUrl, new RallefenParamsBuilder(this));
        // This query sends the doctor id under the key id, while the collect, cancel and delete
        // calls send it as docId.
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("noteModeId", noteModeId);
        RequestUtils.sendPost(this, params, new MRequestListener<NoticeDetailBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(NoticeDetailBean data) {
                dismissLoading();
                if (data.status) {
                    notice = data.getNotice();
                    titleText.setText(notice.getMainTitle());
                    contentText.setText(notice.getNoteContent());

                    // state is saved before labelling so the next click acts on the same value.
                    // For example, type 1 labels the button collect, and a click then calls
                    // collect().
                    state = data.getNotice().getNoticeType();
                    switch (data.getNotice().getNoticeType()) {
                        case 1:
                            leftButton.setText("收藏");
                            break;
                        case 2:
                            leftButton.setText("删除模板");
                            break;
                        case 3:
                            leftButton.setText("取消收藏");
                            break;
                    }
                } else {
                    ToastUtils.toast(NoticeDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                // Base failure handling runs first, then the loader is hidden. This listener hides
                // it in onSuccessed, onFailure and onNoNetwork because its finished() is empty.
                super.onFailure(ex);
                dismissLoading();
            }

            @Override
            public void onLoading(long total,
                                  long current,
                                  boolean isDownloading) {
            }

            @Override
            public void onNoNetwork() {
                dismissLoading();
                ToastUtils.toast(NoticeDetailActivity.this, R.string.common_onnonetwork);
            }

            @Override
            public void finished() {

            }
        });
    }

    /**
     * 历史记录过的通知
     */
    private void loadSendNotice() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.querySendNoticeInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("sendnoteRecId", sendnoteRecId);
        // Unlike loadDetail, this does not read noticeType, so state stays 0; the buttons are
        // already hidden in this mode.
        RequestUtils.sendPost(this, params, new MRequestListener<NoticeDetailBean>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(NoticeDetailBean data) {
                dismissLoading();
                if (data.status) {
                    notice = data.getNotice();
                    titleText.setText(notice.getMainTitle());
                    contentText.setText(notice.getNoteContent());
                } else {
                    ToastUtils.toast(NoticeDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    /**
     * 收藏
     */
    private void collect() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.collectNoticeUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("noteModeId", noteModeId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    // The label is updated locally without reloading: after collecting, the button
                    // offers cancel collect (state 3).
                    state = 3;
                    leftButton.setText("取消收藏");
                    ToastUtils.toast(NoticeDetailActivity.this, "收藏成功");
                } else {
                    ToastUtils.toast(NoticeDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.cancelNoticeUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("noteModeId", noteModeId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    // This is the reverse of collect(): state goes back to 1 and the button offers
                    // collect again.
                    state = 1;
                    leftButton.setText("收藏");
                    ToastUtils.toast(NoticeDetailActivity.this, "取消收藏成功");
                } else {
                    ToastUtils.toast(NoticeDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 删除
     */
    private void deleteNotice() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteNoticeUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("noteModeId", noteModeId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    // setResult must come before finish so the opener receives RESULT_OK for the
                    // deletion.
                    setResult(RESULT_OK);
                    finish();
                    DateUtils2.playForwardTransition(NoticeDetailActivity.this);
                    ToastUtils.toast(NoticeDetailActivity.this, "删除成功");
                } else {
                    ToastUtils.toast(NoticeDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 确定再次发送
     */
    private void saveNotice() {
        // Posts the currently displayed text, trimmed, rather than the notice object. It uses the
        // nested keys notice.mainTitle and notice.noteContent together with mid and inhosRecId
        // from the intent.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.sendUnSaveNoticeUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("inhosRecId", inhosRecId);
        params.addStr("notice.mainTitle", titleText.getText().toString().trim());
        params.addStr("notice.noteContent", contentText.getText().toString().trim());
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                dismissLoading();
                if (data.status) {
                    Intent intent = new Intent(NoticeDetailActivity.this, SendNoticeActivity.class);
                    intent.putExtra("mid", mid);
                    intent.putExtra("inhosRecId", inhosRecId);
                    intent.putExtra("comFlag", comFlag);
                    // If SendNoticeActivity is already in the task, CLEAR_TOP closes the
                    // activities above it, including this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CommonUtils.startActivity(NoticeDetailActivity.this, intent);
                    DateUtils2.playBackTransition(NoticeDetailActivity.this);
                    ToastUtils.toast(NoticeDetailActivity.this, "发送成功");
                } else {
                    ToastUtils.toast(NoticeDetailActivity.this, data.errMsg);
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * 弹出确认删除弹框
     */
    private void showConfirmDialog(String text) {
        HintDialog2 dialog = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                // The request is asynchronous, so the dialog is dismissed right away without
                // waiting for the delete reply.
                deleteNotice();
                dismiss();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog.setMessage(text);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back, from the key or the title bar, finishes with the forward transition instead of the
        // default back handling.
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * 点击返回
     */
    @Event(R.id.iv_titlebar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
