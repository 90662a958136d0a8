/*
 * Shows the reception settings menu, revealing each entry only when the logged-in doctor holds the
 * matching role, and displays the current phone-answering mode. onCreate scans the role list once
 * and sets row visibility. onStart refetches the call status each time the screen becomes visible,
 * so the summary text reflects a save made in MainMsgSetActivity. Each row opens its own settings
 * screen behind a fast double-tap guard.
 */
package com.rallefen.hmdoctor.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicPlanActivity;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.QueryCallStatusInfoBean;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主要功能:接诊设置界面
 */
@ContentView(R.layout.activity_msgset)
public class MsgSetActivity extends PermissionBaseActivity {
    @ViewInject(R.id.view_line)
    private View view_line;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView title;
    @ViewInject(R.id.ll_phoneset)
    private LinearLayout ll_phoneset;
    @ViewInject(R.id.view_line2)
    private View view_line2;
    @ViewInject(R.id.tv_phoneset_msgset)
    private TextView tv_phoneset_msgset;
    @ViewInject(R.id.rl_timeset)
    private RelativeLayout rl_timeset;
    @ViewInject(R.id.rl_clinicset)
    private RelativeLayout rl_clinicset;


    /**
     * Set from doctorroleId values 20, 7 and 5 respectively; a role list without a value keeps its
     * row hidden.
     */
    private boolean hasTimeRole;
    private boolean hasPhoneRole;
    private boolean hasClinicRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("\u63a5\u8bca\u8bbe\u7f6e");
        List<UserInfo.DocroleListBean> docroleList = HmApplication.getUserInfo().docroleList;
        hasTimeRole = false;
        hasPhoneRole = false;
        hasClinicRole = false;
        // One matching entry is enough; duplicate entries just set the same flag again.
        for (UserInfo.DocroleListBean bean : docroleList) {
            if (bean.doctorroleId == 20)
                hasTimeRole = true;
            if (bean.doctorroleId == 7)
                hasPhoneRole = true;
            if (bean.doctorroleId == 5)
                hasClinicRole = true;
        }

        // Everything is hidden first, then revealed per role. The first divider appears only when
        // both the time and phone rows show, and the second divider appears with the clinic row.
        // For example, roles {7, 5} show the phone and clinic rows plus view_line2, but not
        // view_line.
        view_line.setVisibility(View.GONE);
        rl_timeset.setVisibility(View.GONE);
        ll_phoneset.setVisibility(View.GONE);
        rl_clinicset.setVisibility(View.GONE);
        view_line2.setVisibility(View.GONE);
        if (hasTimeRole)
            rl_timeset.setVisibility(View.VISIBLE);
        if (hasPhoneRole)
            ll_phoneset.setVisibility(View.VISIBLE);
        if (hasPhoneRole && hasTimeRole)
            view_line.setVisibility(View.VISIBLE);
        if (hasClinicRole) {
            rl_clinicset.setVisibility(View.VISIBLE);
            view_line2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads in onStart rather than onCreate so that returning from a child screen refreshes the
     * mode label.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadCallStatus();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.rl_backview)
    private void onClickBack(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    /**
     * isFastDoubleClick stops a quick second tap from opening the screen twice; the other two rows
     * use the same guard.
     */
    @Event(R.id.rl_timeset)
    private void msgSet(View view) {
        if (!DateUtils2.isFastDoubleClick(this)) {
            Intent intent = new Intent(MsgSetActivity.this, ReceiveTimeActivity.class);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    @Event(R.id.rl_clinicset)
    private void clinicSet(View view) {
        if (!DateUtils2.isFastDoubleClick(this)) {
            Intent intent = new Intent(MsgSetActivity.this, ClinicPlanActivity.class);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }
    }

    @Event(R.id.ll_phoneset)
    private void phoneSet(View view) {
        if (!DateUtils2.isFastDoubleClick(this)) {
            Intent intent = new Intent(this, MainMsgSetActivity.class);
            CommonUtils.startActivity(this, intent);
            DateUtils2.playBackTransition(this);
        }

    }

    private void loadCallStatus() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryCallStatusInfoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QueryCallStatusInfoBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            // Maps mode 1, 2 and 3 to the three labels, while any other value leaves the label's
            // previous text. The label is updated even when the phone row is hidden.
            @Override
            public void onSuccessed(QueryCallStatusInfoBean queryCallStatusInfoBean) {
                if (queryCallStatusInfoBean.status) {
                    int msgSet = queryCallStatusInfoBean.getMsgSet();
                    switch (msgSet) {
                        case 1:
                            tv_phoneset_msgset.setText("\u81ea\u5b9a\u4e49");
                            break;
                        case 2:
                            tv_phoneset_msgset.setText("\u6682\u65f6\u4e0d\u63a5\u7535\u8bdd");
                            break;
                        case 3:
                            tv_phoneset_msgset.setText("\u6b63\u5e38\u63a5\u6536\u7535\u8bdd");
                            break;
                    }

                } else {
                    ToastUtils.toast(MsgSetActivity.this, queryCallStatusInfoBean.errMsg);
                }
                dismissLoading();
            }

            // Also dismisses loading here, so the indicator is cleared once the request ends.
            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }
}
