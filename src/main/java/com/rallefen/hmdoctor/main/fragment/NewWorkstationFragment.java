/*
 * Builds the workstation home, a two-page swipeable grid of feature icons with a row of indicator
 * dots. onCreateView enables each icon according to the role ids in the stored user info. onClick
 * dispatches icon taps by view id. The page listener keeps the enabled dot in step with the
 * visible page. Scanning runs in this order: onClickScan checks the permission and starts the
 * capture screen for request 100. onActivityResult then decrypts the returned text and, if it is
 * non-empty, opens ScanLoginActivity with it.
 */
package com.rallefen.hmdoctor.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallefen.hmdoctor.BaseFragment;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicActivity;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.common.views.WrapContentHeightViewPager;
import com.rallefen.hmdoctor.consultation.activity.ConsultaionActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitSectionActivity;
import com.rallefen.hmdoctor.hospital.activity.HospitalActivity;
import com.rallefen.hmdoctor.main.activity.ScanLoginActivity;
import com.rallefen.hmdoctor.main.activity.SupportCenterActivity;
import com.rallefen.hmdoctor.main.adapter.MyPagerAdapter;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetActivity;
import com.rallefen.shinowviewutils.qrcode.RallefenCaptureActivity;
import com.rallefen.xutils.mycustom.ParamsUtils;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implementing OnClickListener lets a single onClick serve every icon.
 */
public class NewWorkstationFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    private View rootView;
    private ImageView outpatientsOnline;
    private ImageView ivVideoMeet;
    private ImageView ivConsulation;
    private ImageView expertCon;
    private ImageView moreFun;
    private ImageView hospitalcare;
    private ImageView teachAway;
    /**
     * mNum is the index of the dot currently enabled and autoCurrIndex the last selected page.
     * onCreateView resets both to 0, matching the first page and dot.
     */
    private int mNum;
    private int autoCurrIndex;

    /**
     * Each flag starts false and is set to true from the role list in onCreateView. The flags then
     * decide which icons are enabled.
     */
    private boolean isOutpatientsOnline = false;
    private boolean isVideoMeet = false;
    private boolean isConsulation = false;
    private boolean isExpertCon = false;
    private boolean isHospital = false;

    @ViewInject(R.id.flipper_icons)
    private WrapContentHeightViewPager pager;//页卡内容
    @ViewInject(R.id.ll_points)
    private LinearLayout layoutPoints;

    private MyPagerAdapter pageAdapter;
    private ArrayList<View> listViews; // Tab页面列表

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            //获取自定义的布局
            rootView = inflater.inflate(R.layout.fragment_main, null);
            x.view().inject(this, rootView);
        }
        // The listener is attached on every onCreateView call, before the new adapter is set.
        pager.setOnPageChangeListener(pageChangeListener);
        autoCurrIndex = 0;
        mNum = 0;
        // The page views are inflated again on every call, even when rootView is cached, so the
        // adapter, dots and icon lookups below always refer to fresh pages.
        listViews = new ArrayList<View>();
        View mainView = LayoutInflater.from(mContext).inflate(R.layout.include_main_view, null, false);
        listViews.add(mainView);
        View secondaryView = LayoutInflater.from(mContext).inflate(R.layout.include_main_view2, null, false);
        listViews.add(secondaryView);

        // Clearing first keeps a repeated call from adding a second set of dots.
        layoutPoints.removeAllViews();
        for (int i = 0; i < listViews.size(); i++) {
            // Dots are created only when there is more than one page, so with the two pages added
            // here there are two dots. Each is 10dp square, and every dot after the first has a
            // left margin of 20 pixels.
            if (listViews.size() > 1) {
                View v = new View(mContext);
                v.setBackgroundResource(R.drawable.bg_mian_bottom_selector);
                // Each dot starts disabled, and the selector background shows its enabled state,
                // so the one enabled dot marks the current page.
                v.setEnabled(false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyTextUtils.dip2px(mContext, 10), MyTextUtils.dip2px(mContext, 10));
                if (i != 0) {
                    params.leftMargin = 20;
                }
                v.setLayoutParams(params);
                layoutPoints.addView(v);
            }
        }
        // Enables the first dot to match page 0, which the pager shows after its adapter is set.
        layoutPoints.getChildAt(0).setEnabled(true);

        pageAdapter = new MyPagerAdapter(listViews);
        pageAdapter.notifyDataSetChanged();
        pager.setAdapter(pageAdapter);

        // The icons live inside the page views rather than the fragment layout, so they are looked
        // up there.
        ivVideoMeet = (ImageView) mainView.findViewById(R.id.img_vedio_meeting);
        ivConsulation = (ImageView) mainView.findViewById(R.id.img_order_consulation);
        outpatientsOnline = (ImageView) mainView.findViewById(R.id.img_outpatients_online);
        expertCon = (ImageView) mainView.findViewById(R.id.img_expert);
        moreFun = (ImageView) mainView.findViewById(R.id.img_more_function);
        hospitalcare = (ImageView) mainView.findViewById(R.id.img_hospital_care);
        teachAway = (ImageView) secondaryView.findViewById(R.id.img_teach_away);

        ivVideoMeet.setOnClickListener(this);
        ivConsulation.setOnClickListener(this);
        outpatientsOnline.setOnClickListener(this);
        expertCon.setOnClickListener(this);
        moreFun.setOnClickListener(this);
        hospitalcare.setOnClickListener(this);
        teachAway.setOnClickListener(this);

        // Role ids map as follows: 1 enables video meeting, 2 or 3 consultation, 4 outpatient, 5
        // expert, and 7 hospital; any other id is ignored. For example, roles [2, 5] enable only
        // consultation and expert.
        List<UserInfo.DocroleListBean> docroleList = HmApplication.getUserInfo().docroleList;
        for (UserInfo.DocroleListBean bean : docroleList) {
            switch (bean.doctorroleId) {
                case 1:
                    isVideoMeet = true;
                    break;
                case 2:
                case 3:
                    isConsulation = true;
                    break;
                case 4:
                    isOutpatientsOnline = true;
                    break;
                case 5:
                    isExpertCon = true;
                    break;
                case 7:
                    isHospital = true;
                    break;
            }
        }

        // A disabled view does not fire its click listener, so onClick is reached only for icons
        // whose role is present.
        ivVideoMeet.setEnabled(isVideoMeet);
        ivConsulation.setEnabled(isConsulation);
        outpatientsOnline.setEnabled(isOutpatientsOnline);
        // The teaching icon is always disabled and also has no case in onClick.
        teachAway.setEnabled(false);

        expertCon.setEnabled(isExpertCon);
        hospitalcare.setEnabled(isHospital);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        // Ids without a case, including the teaching icon, fall to default and do nothing.
        switch (v.getId()) {
            case R.id.img_vedio_meeting: {
                Intent intent = new Intent(mContext, VideoMeetActivity.class);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
            break;
            case R.id.img_order_consulation: {
                Intent intent = new Intent(mContext, ConsultaionActivity.class);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
            break;
            case R.id.img_outpatients_online: {
                Intent intent = new Intent(mContext, ClinicActivity.class);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
            break;
            case R.id.img_expert: {
                Intent intent = new Intent(mContext, ExpertVisitSectionActivity.class);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
            break;
            case R.id.img_more_function: {
                Intent intent = new Intent(mContext, SupportCenterActivity.class);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
            break;
            case R.id.img_hospital_care: {
                Intent intent = new Intent(mContext, HospitalActivity.class);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition((Activity) mContext);
            }
            break;
            default:
                break;
        }
    }

    @Event(R.id.lay_scan)
    private void onClickScan(View v) {
        // The scanner starts only from the granted callback given to checkPermission, with
        // permission request code 1001.
        checkPermission(new PermGranted() {
            @Override
            public void granted() {
                Intent intent = new Intent(mContext, RallefenCaptureActivity.class);
                intent.putExtra("extra.shinowcap.title", "扫描二维码");
                // Request code 100 must match the check in onActivityResult.
                startActivityForResult(intent, 100);
                ComUtils.startTransition(mActivity);
            }
        }, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the OK result and code 100 are required before data is read, so a cancelled scan or
        // another request is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // The raw "RESULT" extra is decrypted with ParamsUtils. An empty result is treated as
            // an invalid code and only a toast is shown.
            String qrStr = ParamsUtils.decryptPwdStr(data.getStringExtra("RESULT"), "QR_KEY_PLACEHOLDER");
            if (TextUtils.isEmpty(qrStr)) {
                ToastUtils.toast(mContext, "二维码不合法");
            } else {
                LogUtil.i(qrStr);
                // The decrypted text, not the raw scan, is passed on as "extra.qrcode".
                Intent intent = new Intent(mContext, ScanLoginActivity.class);
                intent.putExtra("extra.qrcode", qrStr);
                CommonUtils.startActivity(mContext, intent);
                ComUtils.startTransition(mActivity);
            }
        }
    }

    /**
     * 指引页面监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Moves the enabled state from the previous dot (mNum) to the newly selected page's dot,
        // then records the new index. Example: swiping from page 0 to 1 disables dot 0, enables
        // dot 1 and sets mNum to 1.
        @Override
        public void onPageSelected(int arg0) {
            LogUtil.i("onPageSelected");
            autoCurrIndex = arg0;
            layoutPoints.getChildAt(mNum).setEnabled(false);
            layoutPoints.getChildAt(autoCurrIndex).setEnabled(true);
            mNum = autoCurrIndex;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
