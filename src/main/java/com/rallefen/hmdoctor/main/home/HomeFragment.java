/*
 * Home screen for a logged-in doctor. It reads the role ids of the user held by HmApplication and
 * turns them into boolean flags. Those flags decide how the fixed tiles are styled: a normal icon,
 * t10 text and a hidden "_wkt" overlay when the role is present, or a "_no" icon, t20 text and a
 * visible overlay when it is not. The same flags gate each click handler that opens a feature
 * screen. Eight service entries are built in a fixed order for MainServiceAdapter, and its clicks
 * come back through onItemClick keyed by entry id. onStart loads the banner and starts a
 * receive-status poll that reschedules itself through mHandler message 0 until onPause or
 * onDestroy removes that message.
 */
package com.rallefen.hmdoctor.main.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicWaitingActivity;
import com.rallefen.hmdoctor.common.activity.MCaputreActivity;
import com.rallefen.hmdoctor.common.activity.WebBrowserHttpActivity;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.ImageLodUtil;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.consultation.activity.ConsultaionActivity;
import com.rallefen.hmdoctor.ecg.activity.AcquisitionObjectActivity;
import com.rallefen.hmdoctor.ecg.activity.DataStatisticsActivity;
import com.rallefen.hmdoctor.ecg.activity.DepartmentEcgActivity;
import com.rallefen.hmdoctor.ecg.activity.EcgReportActivity;
import com.rallefen.hmdoctor.ecg.activity.MyEcgActivity;
import com.rallefen.hmdoctor.ecg.activity.RentListActivity;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertVisitRoomActivity;
import com.rallefen.hmdoctor.healthcare.activity.HealthCareActivity;
import com.rallefen.hmdoctor.healthcheck.activity.HealthMonitoringSelectActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalCareActivity;
import com.rallefen.hmdoctor.main.activity.AdmissionStatusActivity;
import com.rallefen.hmdoctor.main.activity.AptitudeActivity;
import com.rallefen.hmdoctor.main.activity.ReceiveStateActivity;
import com.rallefen.hmdoctor.main.activity.ScanLoginActivity;
import com.rallefen.hmdoctor.main.activity.SupportCenterActivity;
import com.rallefen.hmdoctor.main.adapter.MainServiceAdapter;
import com.rallefen.hmdoctor.main.bean.MainBean;
import com.rallefen.hmdoctor.main.bean.MainServiceBean;
import com.rallefen.hmdoctor.main.bean.QueryDoctorRecoBean;
import com.rallefen.hmdoctor.main.bean.UserInfo;
import com.rallefen.hmdoctor.recover.activity.RecoverStatisticsActivity;
import com.rallefen.hmdoctor.recover.activity.TeleRehabilitationActivity;
import com.rallefen.hmdoctor.reguidlib.activity.ReGuidLibActivity;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteListActivity;
import com.rallefen.hmdoctor.remoteroom.activity.RoomListActivity;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetActivity;
import com.rallefen.xutils.mycustom.ParamsUtils;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.DeviceUtils;
import com.rallefen.xutils.otherutils.HandlerUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * app主页2 */
public class HomeFragment extends PermissionFragment implements
        BaseRecyclerAdapter.OnItemClickListener {
    @ViewInject(R.id.rl_ycxd)
    private RelativeLayout ycxdLayout;
    @ViewInject(R.id.rl_xdbg)
    private RelativeLayout xdbgLayout;
    @ViewInject(R.id.rl_sbzl)
    private RelativeLayout sbzlLayout;
    @ViewInject(R.id.rl_cjtj)
    private RelativeLayout cjtjLayout;
    @ViewInject(R.id.rl_mxdy)
    private RelativeLayout mxdyLayout;
    @ViewInject(R.id.rl_yckf)
    private RelativeLayout yckfLayout;
    @ViewInject(R.id.rl_kfzdk)
    private RelativeLayout kfzdkLayout;
    @ViewInject(R.id.rl_kskf)
    private RelativeLayout kskfLayout;


    /**
     * onCreateView gives the banner a fixed pixel size, request() fills its pages, and onResume
     * and onPause start and stop its automatic turning.
     */
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner bannerView;

    /**
     * This grid shows the eight entries that initData puts into list.
     */
    @ViewInject(R.id.list_service)
    private MRecyclerView serviceListView;
    /**
     * The adapter is built over the same list instance that initData fills, so a click position
     * maps straight back to an entry.
     */
    private MainServiceAdapter serviceAdapter;

    /**
     * The head image and the name are filled only when aptitudeRole is set; otherwise their parent
     * myInfoLayout is hidden.
     */
    @ViewInject(R.id.iv_head)
    private RImageView headImage;
    @ViewInject(R.id.tv_name)
    private TextView nameText;
    /**
     * Each tile pairs an icon with a "_wkt" overlay icon. The overlay is GONE when the tile's role
     * flag is true and VISIBLE when it is false.
     */
    @ViewInject(R.id.iv_ycxd)
    private ImageView ycxdIcon;
    @ViewInject(R.id.iv_xdbg)
    private ImageView xdbgIcon;
    @ViewInject(R.id.iv_ycxd_wkt)
    private ImageView ycxdWktIcon;
    @ViewInject(R.id.iv_xdbg_wkt)
    private ImageView xdbgWktIcon;
    @ViewInject(R.id.iv_sbzl_wkt)
    private ImageView sbzlWktIcon;
    @ViewInject(R.id.iv_sbzl)
    private ImageView sbzlIcon;
    @ViewInject(R.id.iv_cjtj)
    private ImageView cjtjIcon;
    @ViewInject(R.id.iv_cjtj_wkt)
    private ImageView cjtjWktIcon;
    @ViewInject(R.id.iv_mxdy)
    private ImageView mxdyIcon;
    @ViewInject(R.id.iv_mxdy_wkt)
    private ImageView mxdyWktIcon;

    @ViewInject(R.id.iv_yckf_wkt)
    private ImageView yckfWktIcon;
    /**
     * This layout is VISIBLE only with aptitudeRole, which comes from role id 5.
     */
    @ViewInject(R.id.ll_myInfo)
    private LinearLayout myInfoLayout;

    /**
     * These icons and their texts are restyled from clinicRole, aptitudeRole and consultRole,
     * following the same enabled/disabled pattern as the tiles.
     */
    @ViewInject(R.id.iv_ycmz)
    private ImageView ycmzIcon;
    @ViewInject(R.id.iv_wdzs)
    private ImageView wdzsIcon;
    @ViewInject(R.id.iv_ychz)
    private ImageView ychzIcon;
    @ViewInject(R.id.iv_kfzdk_wkt)
    private ImageView kfzdkWktIcon;
    @ViewInject(R.id.iv_kskf_wkt)
    private ImageView kskfWktIcon;

    /**
     * This layout is VISIBLE only when otherRole is set, which comes from role id 23.
     */
    @ViewInject(R.id.ll_health_check)
    private LinearLayout healthCheckLayout;


    /**
     * Only the success path of refreshConsultStatus writes this text, so it keeps its layout
     * default until the first poll answer arrives.
     */
    @ViewInject(R.id.tv_jz_state)
    private TextView todayStatusText;
    @ViewInject(R.id.tv_ycxd)
    private TextView ycxdText;
    @ViewInject(R.id.tv_xdbg)
    private TextView xdbgText;
    @ViewInject(R.id.tv_ycmz)
    private TextView ycmzText;
    @ViewInject(R.id.tv_wdzs)
    private TextView wdzsText;
    @ViewInject(R.id.tv_ychz)
    private TextView ychzText;
    @ViewInject(R.id.tv_sbzl)
    private TextView sbzlText;
    @ViewInject(R.id.tv_cjtj)
    private TextView cjtjText;
    @ViewInject(R.id.tv_mxdy)
    private TextView mxdyText;
    @ViewInject(R.id.tv_yckf)
    private TextView yckfText;
    @ViewInject(R.id.tv_kfzdk)
    private TextView kfzdkText;
    @ViewInject(R.id.tv_kskf)
    private TextView kskfText;

    /**
     * Holds the service entries in display order. onItemClick reads getId() from the entry, not
     * the position, to decide what to open.
     */
    private ArrayList<MainServiceBean> list;

    /**
     * The view is inflated and injected only while this is null. A later onCreateView returns the
     * same view and skips injection.
     */
    private View rootView;//缓存fragmentView
    /**
     * Set in onAttach. The click handlers use it for intents and requests and cast it to Activity
     * for transitions, so it must be an Activity.
     */
    private Context mContext;
    //在线问诊
    private boolean clinicRole = false;
    //视频会议
    private boolean videoRole = false;
    //会诊
    private boolean consultRole = false;
    /**
     * Set by role id 5. It shows myInfoLayout, enables the wdzs tile and the tv_aptitude click,
     * and selects the mzRole branch of the receive-status poll.
     */
    private boolean aptitudeRole = false;
    //住院服务
    private boolean hospitalRole = false;
    //医护上门
    private boolean healthRole = false;
    //远程B超
    private boolean remoteRole = false;
    //远程查房
    private boolean remoteRoomRole = false;
    //动态心电
    private boolean ecgRole = false;
    /**
     * True whenever adminFlag is anything other than 0. Combined with ecgRole, it opens service
     * entry id 4.
     */
    private boolean isAdmin = false;
    //远程康复
    private boolean rehabRole = false;
    /**
     * Created in onCreateView with the argument 8. BannerHolder uses it to load every banner page
     * image.
     */
    private ImageLodUtil imageLoader;

    /**
     * True only for an admin whose deptBuslist has an entry with serviceTypeId 20. It gates the
     * kskf tile.
     */
    private boolean deptEcgRole = false;
    /**
     * Set by role id 23. It controls the visibility of healthCheckLayout.
     */
    private boolean otherRole = false;

    /**
     * Filled by the receive-status poll when rehabRole is set. It stays null when the answer has
     * no docSet, and llIsjz forwards it to ReceiveStateActivity.
     */
    private String docsetId;
    /**
     * Holds 0 until a rehab-role poll answer sets it. llIsjz passes it on as the "maxReceNum"
     * extra.
     */
    private int maxReceNum;
    /**
     * Guard for refreshConsultStatus. It is true from the moment a poll is sent until onSuccessed
     * or finished clears it, so overlapping calls return early.
     */
    private boolean requesting = false;
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Every later use of mContext relies on this value, so onAttach must run before
        // onCreateView and the click handlers.
        mContext = context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The layout is inflated with a null parent. x.view().inject binds the @ViewInject fields
        // and registers the @Event methods against this view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main2, null);
            x.view().inject(this, rootView);
        }
        // list is replaced on every call, so initData's eight entries are never added a second
        // time when the view is created again.
        list = new ArrayList<>();

        // Roles must be parsed before the admin check, initData and the styling below, because all
        // three read the flags.
        parseRoles();
        // Example: with adminFlag 1 and deptBuslist serviceTypeIds [3, 20], isAdmin and
        // deptEcgRole both become true. With adminFlag 0, the list is not read at all.
        if (HmApplication.getUserInfo().getAdminFlag() == 0) {
            isAdmin = false;
            deptEcgRole = false;
        } else {
            isAdmin = true;
            for (UserInfo.deptBuslistBean bean : HmApplication.getUserInfo().deptBuslist) {
                if (bean.serviceTypeId == 20) {
                    deptEcgRole = true;
                }
            }
        }
        // initData reads hospitalRole, healthRole, videoRole, remoteRole, remoteRoomRole, ecgRole
        // and isAdmin, so it has to run after both steps above.
        initData();
        if (clinicRole) {
            ycmzIcon.setImageResource(R.mipmap.icon_ycmz);
            ycmzText.setTextColor(mActivity.getResources().getColor(R.color.t10));

        } else {
            ycmzIcon.setImageResource(R.mipmap.icon_ycmz_no);
            ycmzText.setTextColor(mActivity.getResources().getColor(R.color.t20));
        }
        // Besides the tile style, aptitudeRole fills the greeting with the doctor name and loads
        // the head image through its own ImageLodUtil built with 13.
        if (aptitudeRole) {
            myInfoLayout.setVisibility(View.VISIBLE);
            nameText.setText("您好，" + HmApplication.getUserInfo().getDocName());
            new ImageLodUtil(mContext, 13).loadImage(headImage, HmApplication
                    .getUserInfo().getImageId());
            wdzsIcon.setImageResource(R.mipmap.icon_wdzs);
            wdzsText.setTextColor(mActivity.getResources().getColor(R.color.t10));
        } else {
            wdzsIcon.setImageResource(R.mipmap.icon_wdzs_no);
            wdzsText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            myInfoLayout.setVisibility(View.GONE);
        }
        if (consultRole) {
            ychzIcon.setImageResource(R.mipmap.icon_ychz);
            ychzText.setTextColor(mActivity.getResources().getColor(R.color.t10));
        } else {
            ychzIcon.setImageResource(R.mipmap.icon_ychz_no);
            ychzText.setTextColor(mActivity.getResources().getColor(R.color.t20));
        }

        // When ecgRole is set, ycxd and xdbg get the ycxd shape and the other three get the sbzl
        // shape. Without the role, all five share the xdbg shape, which the rehab and kskf tiles
        // also use when disabled.
        if (ecgRole) {
            ycxdIcon.setImageResource(R.mipmap.icon_ycxd);
            xdbgIcon.setImageResource(R.mipmap.icon_xdbg);
            sbzlIcon.setImageResource(R.mipmap.icon_sbzl);
            cjtjIcon.setImageResource(R.mipmap.icon_cjtj);
            mxdyIcon.setImageResource(R.mipmap.icon_mxdy);
            ycxdWktIcon.setVisibility(View.GONE);
            xdbgWktIcon.setVisibility(View.GONE);
            sbzlWktIcon.setVisibility(View.GONE);
            cjtjWktIcon.setVisibility(View.GONE);
            mxdyWktIcon.setVisibility(View.GONE);
            ycxdText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            xdbgText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            sbzlText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            cjtjText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            mxdyText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            ycxdLayout.setBackgroundResource(R.drawable.bg_main_bg_ycxd_shape);
            xdbgLayout.setBackgroundResource(R.drawable.bg_main_bg_ycxd_shape);
            sbzlLayout.setBackgroundResource(R.drawable.bg_main_bg_sbzl_shape);
            cjtjLayout.setBackgroundResource(R.drawable.bg_main_bg_sbzl_shape);
            mxdyLayout.setBackgroundResource(R.drawable.bg_main_bg_sbzl_shape);
        } else {
            ycxdIcon.setImageResource(R.mipmap.icon_ycxd_no);
            xdbgIcon.setImageResource(R.mipmap.icon_xdbg_no);
            sbzlIcon.setImageResource(R.mipmap.icon_sbzl_no);
            cjtjIcon.setImageResource(R.mipmap.icon_cjtj_no);
            mxdyIcon.setImageResource(R.mipmap.icon_mxdy_no);
            ycxdWktIcon.setVisibility(View.VISIBLE);
            xdbgWktIcon.setVisibility(View.VISIBLE);
            sbzlWktIcon.setVisibility(View.VISIBLE);
            cjtjWktIcon.setVisibility(View.VISIBLE);
            mxdyWktIcon.setVisibility(View.VISIBLE);
            ycxdText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            xdbgText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            sbzlText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            cjtjText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            mxdyText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            ycxdLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            xdbgLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            sbzlLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            cjtjLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            mxdyLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
        }

        // Only the backgrounds, texts and overlays change here; the yckf and kfzdk icons keep
        // their layout images either way.
        if (rehabRole) {
            yckfLayout.setBackgroundResource(R.drawable.bg_main_bg_yckf_shape);
            kfzdkLayout.setBackgroundResource(R.drawable.bg_main_bg_yckf_shape);
            yckfText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            kfzdkText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            yckfWktIcon.setVisibility(View.GONE);
            kfzdkWktIcon.setVisibility(View.GONE);
        } else {
            yckfLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            kfzdkLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            yckfText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            kfzdkText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            yckfWktIcon.setVisibility(View.VISIBLE);
            kfzdkWktIcon.setVisibility(View.VISIBLE);
        }

        if (deptEcgRole) {
            kskfLayout.setBackgroundResource(R.drawable.bg_main_bg_yckf_shape);
            kskfText.setTextColor(mActivity.getResources().getColor(R.color.t10));
            kskfWktIcon.setVisibility(View.GONE);
        } else {
            kskfLayout.setBackgroundResource(R.drawable.bg_main_bg_xdbg_shape);
            kskfText.setTextColor(mActivity.getResources().getColor(R.color.t20));
            kskfWktIcon.setVisibility(View.VISIBLE);
        }

        // healthCheckLayout is hidden rather than greyed out, unlike the other role-gated tiles.
        if (otherRole) {
            healthCheckLayout.setVisibility(View.VISIBLE);
        } else {
            healthCheckLayout.setVisibility(View.GONE);
        }

        serviceListView.setFocusable(false);
        // The adapter reports clicks back through this fragment's onItemClick.
        serviceAdapter = new MainServiceAdapter(serviceListView,list, mActivity);
        serviceListView.setAdapter(serviceAdapter);
        serviceAdapter.setOnItemClickListener(this);

        imageLoader = new ImageLodUtil(mContext, 8);


        // The banner is as wide as the screen and a quarter as tall, using integer division. For
        // example, a width of 1080 gives a height of 270, and 1081 gives 270 as well.
        int screenWidth = DeviceUtils.getScreenWidth(mActivity);

        int h = screenWidth / 4;
        // New RelativeLayout params replace the banner's layout-defined size with these fixed
        // pixel values.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(screenWidth, h);
        bannerView.setLayoutParams(rl);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The status bar gets the b20 colour and is made translucent. Then isDarkMode picks dark
        // or light status bar content.
        StatusBarUtils.setColor(getActivity(), ContextCompat.getColor(getContext(), R.color.b20));
        StatusBarUtils.setTranslucent(getActivity(), null);
        if (isDarkMode()) {
            StatusBarUtils.setDarkMode(getActivity());
        } else {
            StatusBarUtils.setLightMode(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The banner is reloaded on every start. requesting is then forced false so this
        // refreshConsultStatus call is never skipped because of a flag left over from before.
        request();
        requesting = false;
        // onResume calls refreshConsultStatus again right after this. That second call returns
        // early unless the first has already cleared requesting.
        refreshConsultStatus();
    }

    /**
     * Walks docroleList and switches flags on. Ids 2 and 3 both give consultRole, 14 and 16 give
     * remoteRole, 15 and 17 give remoteRoomRole, and an id such as 19 matches no case and is
     * ignored. Flags are only ever set to true here, so a value from an earlier call is kept.
     */
    private void parseRoles() {
        for (UserInfo.DocroleListBean docroleListBean : HmApplication.getUserInfo().docroleList) {
            switch (docroleListBean.doctorroleId) {
                case 1:
                    //视频会议
                    videoRole = true;
                    break;
                case 2:
                case 3:
                    //会诊
                    consultRole = true;
                    break;
                case 4:
                    //在线门诊
                    clinicRole = true;
                    break;
                case 5:
                    aptitudeRole = true;
                    break;
                case 6:
                    //健康上门
                    healthRole = true;
                    break;
                case 7:
                    //住院
                    hospitalRole = true;
                    break;
                case 14:
                case 16:
                    //远程B超
                    remoteRole = true;
                    break;
                case 15:
                case 17:
                    //远程查房
                    remoteRoomRole = true;
                    break;
                case 18:
                    //动态心电
                    ecgRole = true;
                    break;
                case 20:
                    //远程康复
                    rehabRole = true;
                    break;
                case 23:
                    otherRole = true;
                    break;
            }
        }
    }

    /**
     * Builds eight entries with ids 1 to 8. Each entry gets a name, an open flag and an icon, with
     * a "_no" icon when its role is missing. Entries 3 and 5 are always open and have fixed icons.
     * Entry 4 needs both ecgRole and isAdmin.
     */
    private void initData() {
        MainServiceBean serviceBean = new MainServiceBean();
        serviceBean.setId(1);
        serviceBean.setName("住院服务");
        serviceBean.setOpen(hospitalRole);
        if (hospitalRole) {
            serviceBean.setFileId(R.mipmap.icon_zyfw);
        } else {
            serviceBean.setFileId(R.mipmap.icon_zyfw_no);
        }
        MainServiceBean serviceBean1 = new MainServiceBean();
        serviceBean1.setId(2);
        serviceBean1.setName("医护上门");
        serviceBean1.setOpen(healthRole);
        if (healthRole) {
            serviceBean1.setFileId(R.mipmap.icon_yhsm);
        } else {
            serviceBean1.setFileId(R.mipmap.icon_yhsm_no);
        }
        MainServiceBean serviceBean2 = new MainServiceBean();
        serviceBean2.setId(3);
        serviceBean2.setName("支持中心");
        serviceBean2.setOpen(true);
        serviceBean2.setFileId(R.mipmap.icon_zczx);

        MainServiceBean serviceBean3 = new MainServiceBean();
        serviceBean3.setId(4);
        serviceBean3.setName("科室心电");
        serviceBean3.setOpen(isAdmin&&ecgRole);
        if (ecgRole && isAdmin) {
            serviceBean3.setFileId(R.mipmap.icon_ksxd);
        } else {
            serviceBean3.setFileId(R.mipmap.icon_ksxd_no);
        }
        MainServiceBean serviceBean4 = new MainServiceBean();
        serviceBean4.setId(5);
        serviceBean4.setName("我的资质");
        serviceBean4.setOpen(true);
        serviceBean4.setFileId(R.mipmap.icon_wdzz);
        MainServiceBean serviceBean5 = new MainServiceBean();
        serviceBean5.setId(6);
        serviceBean5.setName("视频会议");
        serviceBean5.setOpen(videoRole);
        if (videoRole) {
            serviceBean5.setFileId(R.mipmap.icon_sphy);
        } else {
            serviceBean5.setFileId(R.mipmap.icon_sphy_no);
        }
        MainServiceBean serviceBean6 = new MainServiceBean();
        serviceBean6.setId(7);
        serviceBean6.setName("远程B超");
        serviceBean6.setOpen(remoteRole);
        if (remoteRole) {
            serviceBean6.setFileId(R.mipmap.icon_ycbc);
        } else {
            serviceBean6.setFileId(R.mipmap.icon_ycbc_no);
        }
        MainServiceBean serviceBean7 = new MainServiceBean();
        serviceBean7.setId(8);
        serviceBean7.setName("远程查房");
        serviceBean7.setOpen(remoteRoomRole);
        if (remoteRoomRole) {
            serviceBean7.setFileId(R.mipmap.icon_yccf);
        } else {
            serviceBean7.setFileId(R.mipmap.icon_yccf_no);
        }

        // The display order is ids 7, 8, 1, 2, 6, 3, 5, 4. For example, position 0 holds id 7,
        // which opens RemoteListActivity in onItemClick, and position 7 holds id 4.
        list.add(serviceBean6);
        list.add(serviceBean7);
        list.add(serviceBean);
        list.add(serviceBean1);
        list.add(serviceBean5);
        list.add(serviceBean2);
        list.add(serviceBean4);
        list.add(serviceBean3);
    }

    /**
     * No role check here. After PermissionFragment grants permission for request 1001, the capture
     * screen starts on this fragment with request code 100, so onActivityResult here receives the
     * scan.
     */
    @Event(value = {R.id.rl_scan})
    private void onClickScan(View view) {
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(mContext, MCaputreActivity.class);
                HomeFragment.this.startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(mActivity);
            }
        },1001);
    }

    /**
     * Opens ClinicWaitingActivity only with clinicRole. A tap on a disabled tile returns before
     * isFastDoubleClick is consulted.
     */
    @Event(value = {R.id.tv_commission})
    private void onClickCommission(View view) {
        if (!clinicRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, ClinicWaitingActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    /**
     * Opens ExpertVisitRoomActivity, gated by aptitudeRole.
     */
    @Event(value = {R.id.tv_aptitude})
    private void onClickAptitude(View view) {
        if (!aptitudeRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, ExpertVisitRoomActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    /**
     * Opens ConsultaionActivity, gated by consultRole.
     */
    @Event(value = {R.id.tv_tip_set})
    private void onClickTipSet(View view) {
        if (!consultRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, ConsultaionActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    /**
     * The five ecgRole tiles each open their own screen: ycxd opens AcquisitionObjectActivity,
     * xdbg EcgReportActivity, sbzl RentListActivity, cjtj DataStatisticsActivity and mxdy
     * MyEcgActivity. Each checks the role first and then the double-click guard.
     */
    @Event(value = {R.id.rl_ycxd})
    private void onClickYcxd(View view) {
        if (!ecgRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, AcquisitionObjectActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }
    @Event(value = {R.id.rl_xdbg})
    private void onClickXdbg(View view) {
        if (!ecgRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, EcgReportActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    @Event(value = {R.id.rl_sbzl})
    private void onClickSbzl(View view) {
        if (!ecgRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, RentListActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    /**
     * yckf and kfzdk share rehabRole and open TeleRehabilitationActivity and ReGuidLibActivity.
     */
    @Event(value = {R.id.rl_yckf})
    private void onClickYckf(View view) {
        if (!rehabRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, TeleRehabilitationActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }
    @Event(value = {R.id.rl_kfzdk})
    private void onClickKfzdk(View view) {
        if (!rehabRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, ReGuidLibActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }
    /**
     * kskf is gated by deptEcgRole, not rehabRole, even though it shares the rehab tile styling.
     */
    @Event(value = {R.id.rl_kskf})
    private void onClickKskf(View view) {
        if (!deptEcgRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, RecoverStatisticsActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    @Event(value = {R.id.rl_cjtj})
    private void onClickCjtj(View view) {
        if (!ecgRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, DataStatisticsActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }
    @Event(value = {R.id.rl_mxdy})
    private void onClickMxdy(View view) {
        if (!ecgRole) {
            return;
        }
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(mContext, MyEcgActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    /**
     * rehabRole takes precedence. With both roles, ReceiveStateActivity opens with docsetId, flag
     * "1", maxReceNum and today's date formatted yyyy-MM-dd. With only aptitudeRole,
     * AdmissionStatusActivity opens instead. With neither role, the tap does nothing.
     */
    @Event(value = R.id.rl_receive)
    private void llIsjz(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        if (rehabRole) {
            Intent intent = new Intent(mContext, ReceiveStateActivity.class);
            intent.putExtra("docsetId", docsetId);
            intent.putExtra("flag", "1");
            intent.putExtra("maxReceNum", maxReceNum);
            intent.putExtra("receTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            startActivityForResult(intent, 200);
            DateUtils2.playBackTransition((Activity) mContext);
        } else if (aptitudeRole) {
            Intent intent = new Intent(mContext, AdmissionStatusActivity.class);
            startActivityForResult(intent, 200);
            DateUtils2.playBackTransition((Activity) mContext);
        }
    }

    /**
     * Opens HealthMonitoringSelectActivity without any role check.
     */
    @Event(value = R.id.ll_blood)
    private void clickBlood(View view) {
        Intent intent = new Intent(mContext, HealthMonitoringSelectActivity.class);
        CommonUtils.startActivity(mContext, intent);
        DateUtils2.playBackTransition((Activity) mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK answers to request code 100 are handled. Any other request code or result
        // code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The SCAN_RESULT text is decrypted with ParamsUtils.decryptPwdStr before use.
                    // An empty result after decryption shows the invalid-QR toast and opens
                    // nothing.
                    String result = data.getStringExtra("SCAN_RESULT");
                    //进行解密
                    result = ParamsUtils.decryptPwdStr(result, "<qr-decrypt-key>");
                    if (TextUtils.isEmpty(result)) {
                        ToastUtils.toast(mContext, "二维码不合法");

                    } else {
                        LogUtil.i(result);
                        // The decrypted text goes to ScanLoginActivity as "extra.qrcode".
                        Intent intent = new Intent(mContext, ScanLoginActivity.class);
                        intent.putExtra("extra.qrcode", result);
                        CommonUtils.startActivity(mContext, intent);
                        DateUtils2.playBackTransition(mActivity);
                    }

                    break;
            }
        }
    }

    /**
     * Polls the receive status. The requesting flag makes a call return early while one is in
     * flight. finished() clears the flag and, while the fragment is resumed, queues message 0, so
     * each answer schedules the next poll 5 s later (5 * 1000 ms) instead of polling on a fixed
     * clock.
     */
    private void refreshConsultStatus() {
        if (requesting) {
            return;
        }
        requesting = true;
        // Every poll sends docId. It adds kfRole "20" for rehabRole and mzRole "5" for
        // aptitudeRole, so a user with both roles sends both.
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.queryDoctorRecoUrl,
                new RallefenParamsBuilder(mContext));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        if (rehabRole) {
            rallefenParams.addStr("kfRole", "20");
        }
        if (aptitudeRole) {
            rallefenParams.addStr("mzRole", "5");
        }
        RequestUtils.sendPost(mContext, rallefenParams, new MRequestListener<QueryDoctorRecoBean>(mContext) {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccessed(QueryDoctorRecoBean queryDoctorRecoBean) {
                // A false status shows the server's errMsg and leaves the label unchanged.
                if (queryDoctorRecoBean.status) {
                    try {
                        // The rehab branch wins over the aptitude branch, matching llIsjz. The
                        // label shows receStatusName only when docSet and its docsetId are both
                        // present; otherwise it shows the fixed no-reception text.
                        if (rehabRole) {
                            docsetId = queryDoctorRecoBean.getDocSet() != null
                                    ? queryDoctorRecoBean.getDocSet().getDocsetId() : null;
                            maxReceNum = queryDoctorRecoBean.getMaxReceNum();
                            if (queryDoctorRecoBean.getDocSet() != null && queryDoctorRecoBean.getDocSet().getDocsetId() != null) {
                                todayStatusText.setText("今日接诊状态：" + queryDoctorRecoBean.getDocSet().getReceStatusName());
                            } else {
                                todayStatusText.setText("今日接诊状态：不接诊");
                            }
                        } else if (aptitudeRole) {
                            // The label is first reset to the bare prefix. A missing doctorReco or
                            // a recoStatus of 0 leaves it that way; a non-zero status appends
                            // recoStatusName.
                            todayStatusText.setText("今日接诊状态：");
                            if (queryDoctorRecoBean.getDoctorReco() != null
                                    && queryDoctorRecoBean.getDoctorReco().getRecoStatus() != 0) {
                                todayStatusText.setText("今日接诊状态：" + queryDoctorRecoBean.getDoctorReco().getRecoStatusName());
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the bean getters or the label update is printed and
                        // swallowed, so the flag reset below still runs.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.toast(mContext, queryDoctorRecoBean.getErrMsg());
                }
                // Cleared here and again in finished(), so the guard is released whether or not
                // finished follows this callback.
                requesting = false;
            }

            @Override
            public void finished() {
                requesting = false;
                // Not after onPause or onDestroy: onResume starts the poll again.
                if (isResumed()) {
                    HandlerUtils.sendMsgDelay(mHandler,
                            0, 5 * 1000L);
                }
            }
        });
    }

    /**
     * Sends docId to the main-page endpoint. On success, the banner gets one page per lbts entry;
     * on failure, errMsg is toasted. finished() does nothing, so a failed load is not retried
     * until the next onStart.
     */
    private void request() {
        RallefenParams rallefenParams = new RallefenParams(ApiUrls.Endpoints.mainPageUrl,
                new RallefenParamsBuilder(mContext));
        rallefenParams.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(mContext, rallefenParams, new MRequestListener<MainBean>(mContext) {
            @Override
            public void onStart() {

            }
            @Override
            public void onSuccessed(final MainBean mainBean) {
                if (mainBean.status) {
                    // Each page is built by a new BannerHolder. The two dot drawables serve as the
                    // selected and unselected page indicators.
                    bannerView.setPages(new com.bigkoo.convenientbanner.holder.CBViewHolderCreator() {
                        @Override
                        public Object createHolder() {
                            return new BannerHolder();
                        }
                    }, mainBean.getLbts())
                            //设置两个点图片作为翻页指示器
                            .setPageIndicator(new int[]{R.drawable.bg_white_dot, R.drawable.bg_gray_dot})
                            //设置指示器的方向水平居中
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    // The click reads the lbts list of the captured mainBean, so the position
                    // indexes the same list that built the pages. It opens the article URL in
                    // WebBrowserHttpActivity.
                    bannerView.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            Intent intent = new Intent(mContext, WebBrowserHttpActivity.class);
                            intent.putExtra("extra.title", "资讯");
                            intent.putExtra("extra.url", mainBean.getLbts().get(position).getArticleUrl());
                            CommonUtils.startActivity(mContext, intent);
                            DateUtils2.playBackTransition(mActivity);
                        }
                    });
                } else {
                    ToastUtils.toast(mContext, mainBean.getErrMsg());
                }
            }

            @Override
            public void finished() {

            }
        });
    }


    /**
     * Dispatches on the entry id, not the position. Role-gated ids do nothing when their flag is
     * false, and the double-click check runs only after the role passes. Example: with remoteRole
     * false, tapping position 0 (id 7) does nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        switch (list.get(position).getId()) {
            case 1:
                if (hospitalRole) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(mContext, HospitalCareActivity.class);
                    CommonUtils.startActivity(mContext, intent);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
                break;
            case 2:
                if (healthRole) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent = new Intent(mContext, HealthCareActivity.class);
                    CommonUtils.startActivity(mContext, intent);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
                break;
            case 3:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, SupportCenterActivity.class);
                CommonUtils.startActivity(mContext, intent);
                DateUtils2.playBackTransition((Activity) mContext);
                break;
            case 4:
                if (ecgRole && isAdmin) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent1 = new Intent(mContext, DepartmentEcgActivity.class);
                    CommonUtils.startActivity(mContext, intent1);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
                break;
            case 5:
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent4 = new Intent(mContext, AptitudeActivity.class);
                CommonUtils.startActivity(mContext, intent4);
                DateUtils2.playBackTransition(getActivity());
                break;
            case 6:
                if (videoRole) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent2 = new Intent(mContext, VideoMeetActivity.class);
                    CommonUtils.startActivity(mContext, intent2);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
                break;
            case 7:
                if (remoteRole) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent5 = new Intent(mContext, RemoteListActivity.class);
                    CommonUtils.startActivity(mContext, intent5);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
                break;
            case 8:
                if (remoteRoomRole) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent intent3 = new Intent(mContext, RoomListActivity.class);
                    CommonUtils.startActivity(mContext, intent3);
                    DateUtils2.playBackTransition((Activity) mContext);
                }
                break;
        }
    }

    /**
     * 轮播图数据展示适配器
     */
    public class BannerHolder implements com.bigkoo.convenientbanner.holder.Holder<MainBean.LbtsBean> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Each holder creates a single ImageView, and UpdateUI reuses it for whichever page
            // data it is given.
            imageView = new ImageView(context);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, MainBean.LbtsBean data) {
            // The page image is loaded from the entry's fileId and stretched with FIT_XY to fill
            // the quarter-width banner.
            imageLoader.loadImageNoDoc(imageView, data.getFileId());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onResume() {
        //开始自动翻页
        bannerView.startTurning(2000L);
        super.onResume();
        // On a first start, onStart's poll is usually still in flight, so this call returns early
        // through the requesting guard.
        refreshConsultStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerView.stopTurning();
        // Removing message 0 stops the poll while the fragment is not visible. onStart or onResume
        // starts it again.
        HandlerUtils.removeMsg(mHandler,0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Message 0 is removed here as well, so no poll runs after the fragment is destroyed.
        HandlerUtils.removeMsg(mHandler,0);
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment. The annotation suppresses the lint warning about a non-static handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled; it triggers the next poll. Any other what value is
            // ignored.
            switch (msg.what) {
                case 0:
                    LogUtil.i("刷新接诊状态");
                    refreshConsultStatus();
                    break;
            }
        }
    };
}
