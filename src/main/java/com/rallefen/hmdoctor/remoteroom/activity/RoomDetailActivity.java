/*
 * Shows one remote ward round record, named by the "recId" intent extra, as four tabbed pages
 * (basic info, medical records, bills, expert guidance), each a fragment built for that record id.
 * The title bar's right button opens a confirmation dialog, and confirming sends a POST that marks
 * the round finished. On success the button is hidden and only the page now on screen is told to
 * reload. The back arrow and the system back key both report RESULT_OK to the caller before
 * closing with a transition.
 */
package com.rallefen.hmdoctor.remoteroom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.RImageView;
import com.rallefen.hmdoctor.remoteroom.fragment.BillListFragment;
import com.rallefen.hmdoctor.remoteroom.fragment.RemoteDataFragment;
import com.rallefen.hmdoctor.remoteroom.fragment.RoomGuideFragment;
import com.rallefen.hmdoctor.remoteroom.fragment.WardRoundFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_room_detail)
public class RoomDetailActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;
    /**
     * Holds the pages in the same order as tabTitles, and the pager adapter indexes both lists by
     * position, so they must keep the same length and order; elements are cast to Fragment for the
     * pager and to their concrete class in request.
     */
    private List<? extends PermissionFragment> fragments;
    private List<String> tabTitles = Arrays.asList("基础信息", "病历资料", "费用账单", "专家指导");
    @ViewInject(R.id.tv_face_remote)
    public RImageView faceImage;
    @ViewInject(R.id.tv_name)
    public TextView nameView;
    @ViewInject(R.id.tv_sex)
    public TextView sexView;
    @ViewInject(R.id.tv_age)
    public TextView ageView;
    @ViewInject(R.id.tv_state)
    public TextView stateView;
    @ViewInject(R.id.btn_titlebar_right)
    public TextView rightButton;
    //流程状态
    public int state;
    public int roleFlag;
    private String recId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("查房详情");
        // The button starts hidden with its label already set; this class only ever hides it, so
        // it can be seen only if code outside this class shows it through the public field.
        rightButton.setVisibility(View.GONE);
        rightButton.setText("完成查房");
        // Must be read before initTabs, because every page fragment is created with it; a missing
        // extra yields null, which goes to each fragment and later becomes wrRecId.
        recId=getIntent().getStringExtra("recId");
        initTabs();

    }

    private void initTabs() {
        // The second page also gets the fixed value "15", which RoomListActivity and
        // RoomListAdapter send as serviceTypeId.
        fragments = Arrays.asList(WardRoundFragment.newInstance(recId),
                RemoteDataFragment.newInstance(recId,"15"),
                BillListFragment.newInstance(recId),
                RoomGuideFragment.newInstance(recId));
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
        // A limit equal to the page count keeps all four pages alive once created, so switching
        // tabs does not destroy their views.
        viewPager.setOffscreenPageLimit(tabTitles.size());
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

    }


    @Event(R.id.btn_titlebar_right)
    private void finishRoom(View view) {
        HintDialog2 dialog2 = new HintDialog2(this) {
            @Override
            public void onOkClicked() {
                dismiss();
                request();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }
        };
        dialog2.setMessage("是否确认完成此次远程查房？");
        dialog2.show();
    }

    //完成查房
    private void request(){
        // Sends the logged-in doctor's id and this record id as wrRecId; the loading indicator
        // shown in onStart is dismissed in finished.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.finishWardRoundUrl,new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("wrRecId", recId);
        RequestUtils.sendPost(this,params , new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase base) {
                // On a true status the button is hidden, and then the class of the page at the
                // pager's current index picks the reload method: for example, index 2 is the
                // BillListFragment and gets refresh(). Pages that are not on screen are not
                // reloaded here.
                if(base.status){
                    ToastUtils.toast(RoomDetailActivity.this,"完成成功");
                    rightButton.setVisibility(View.GONE);
                    //刷新
                    if (WardRoundFragment.class.isInstance(fragments.get(viewPager.getCurrentItem()))) {
                        WardRoundFragment fragment = (WardRoundFragment) fragments.get(viewPager.getCurrentItem());
                        fragment.loadWardRound(false);
                    } else if (RemoteDataFragment.class.isInstance(fragments.get(viewPager.getCurrentItem()))) {
                        RemoteDataFragment fragment = (RemoteDataFragment) fragments.get(viewPager.getCurrentItem());
                        fragment.onRefresh();
                    }else if (BillListFragment.class.isInstance(fragments.get(viewPager.getCurrentItem()))) {
                        BillListFragment fragment = (BillListFragment) fragments.get(viewPager.getCurrentItem());
                        fragment.refresh();
                    }else if (RoomGuideFragment.class.isInstance(fragments.get(viewPager.getCurrentItem()))) {
                        RoomGuideFragment fragment = (RoomGuideFragment) fragments.get(viewPager.getCurrentItem());
                        fragment.onRefresh();
                    }
                }else{
                    // A false status leaves the button as it was and only shows the server's
                    // message.
                    ToastUtils.toast(RoomDetailActivity.this,base.getErrMsg());}
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }


    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        // Reports RESULT_OK like onBackPressed, then plays the transition after finish so that it
        // applies to this closing screen.
        setResult(RESULT_OK);
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        // Set before super finishes the activity, or the caller gets RESULT_CANCELED.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);

    }
}
