/*
 * Shows one clinic record's materials in a single container, switching between record data,
 * imaging and ECG child fragments with a radio group and an arrow under the checked button. When
 * the lazy load runs, loadData recovers recId, takes the host activity and calls request(), which
 * asks the server which kinds of material exist. On success it builds all three child fragments,
 * opens the first kind the server flags, and only then attaches the radio-group listener. A
 * broadcast receiver, registered when the layout id is requested and unregistered in onDestroy,
 * reloads the record child whenever a refresh broadcast names this recId.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.activity.ClinicDetailActivity;
import com.rallefen.hmdoctor.clinic.bean.HasDataBean;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.BroadcastActions;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * 诊间用户管理的用户资料的
 */
public class ClinicDataMainFragment extends LazyLoadFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Its checked-change listener is attached only after the first successful request, so the
     * child fragments exist before any tap can swap them.
     */
    @ViewInject(R.id.group_process)
    private RadioGroup processGroup;
    @ViewInject(R.id.btn_data)
    private RadioButton dataButton;
    @ViewInject(R.id.btn_file)
    private RadioButton fileButton;
    @ViewInject(R.id.btn_heart)
    private RadioButton heartButton;
    /**
     * The three arrows are kept so that exactly one is visible, the one under the checked button.
     */
    @ViewInject(R.id.iv_jiantou1)
    private ImageView arrowData;
    @ViewInject(R.id.iv_jiantou2)
    private ImageView arrowFile;
    @ViewInject(R.id.iv_jiantou3)
    private ImageView arrowHeart;

    /**
     * Set in loadData and read in the success callback for its state field, which the record child
     * receives.
     */
    private ClinicDetailActivity detailActivity;
    /**
     * The three children stay null until request() succeeds and are rebuilt on every successful
     * response.
     */
    private ClinicSickDataFragment recordFragment;
    private MedVideoFragment dicomFragment;
    private EcgMaterialFragment ecgFragment;

    /**
     * Filled directly by newInstance and also stored in the arguments, so loadData can restore it
     * when the field is null.
     */
    private String recId;
    private RefreshReceiver receiver;


    public static ClinicDataMainFragment newInstance(String recId) {
        ClinicDataMainFragment fragment = new ClinicDataMainFragment();
        fragment.recId = recId;
        Bundle args = new Bundle();
        args.putString("recId", recId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ignores broadcasts for other records: it acts only when update.id equals recId and the
     * record child exists and is attached.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("update.id");
            if (id != null && id.equals(recId) && recordFragment != null && recordFragment.isAdded()) {
                LogUtil.i("");
                recordFragment.request();
            }
        }
    }



    @Override
    protected int getLayoutId() {
        // Registration uses the hosting activity, so getActivity() must be non-null here;
        // onDestroy unregisters the receiver held in this field.
        receiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.picRefreshAction);
        getActivity().registerReceiver(receiver, intentFilter);
        return R.layout.fragment_clinicdatamain;
    }

    @Override
    protected void loadData() {
        // The field wins; the arguments copy is used only when the field was never set on this
        // instance.
        if (recId == null && getArguments() != null) {
            recId = getArguments().getString("recId");
        }
        // The host must be a ClinicDetailActivity, otherwise this cast throws ClassCastException.
        detailActivity = (ClinicDetailActivity) getActivity();
        request();
    }


    /**
     * Uses replace, so only one child occupies the container at a time; commit() applies the
     * transaction asynchronously.
     */
    private void showFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switches on the group's current checked id, which is the same value as checkedId for an
        // ordinary check change.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.btn_data:
                showFragment(recordFragment);
                arrowData.setVisibility(View.VISIBLE);
                arrowFile.setVisibility(View.INVISIBLE);
                arrowHeart.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_file:
                showFragment(dicomFragment);
                arrowData.setVisibility(View.INVISIBLE);
                arrowFile.setVisibility(View.VISIBLE);
                arrowHeart.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_heart:
                showFragment(ecgFragment);
                arrowData.setVisibility(View.INVISIBLE);
                arrowFile.setVisibility(View.INVISIBLE);
                arrowHeart.setVisibility(View.VISIBLE);
                break;
        }
    }

    //是否有就诊资料
    private void request() {
        // Sends the doctor id, this record id and service type "6"; the reply's flags decide which
        // child is shown first.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMaterialInfoUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recId", recId);
        params.addStr("serviceTypeId", "6");

        RequestUtils.sendPost(mContext, params, new MRequestListener<HasDataBean>(mContext) {

            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(HasDataBean result) {
                if (result.isStatus()) {
                    // The three children are created together, so every tab has a fragment ready
                    // before the listener is attached.
                    dicomFragment = MedVideoFragment.newInstance(recId, "", false,false);
                    recordFragment = ClinicSickDataFragment.newInstance(recId, detailActivity.state, "6", false, null);
                    ecgFragment = EcgMaterialFragment.newInstance(recId, "6", false);
                    // Priority is record, then imaging, then ECG; e.g. materialFlag 0, dicomFlag
                    // 1, ecgFlag 1 opens imaging, and all flags 0 falls back to record.
                    if (result.getMaterialFlag() == 1) {
                        showFragment(recordFragment);
                        // Checking the button here triggers no extra replace, because the group
                        // has no listener yet.
                        dataButton.setChecked(true);
                        arrowData.setVisibility(View.VISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    } else if (result.getDicomFlag() == 1) {
                        showFragment(dicomFragment);
                        fileButton.setChecked(true);
                        arrowData.setVisibility(View.INVISIBLE);
                        arrowFile.setVisibility(View.VISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    } else if (result.getEcgFlag() == 1) {
                        showFragment(ecgFragment);
                        heartButton.setChecked(true);
                        arrowData.setVisibility(View.INVISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.VISIBLE);
                    } else {
                        showFragment(recordFragment);
                        dataButton.setChecked(true);
                        arrowData.setVisibility(View.VISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    }

                    // Attached last so that user taps, not the programmatic checks above, drive
                    // onCheckedChanged.
                    processGroup.setOnCheckedChangeListener(ClinicDataMainFragment.this);
                } else {
                    ToastUtils.toast(mContext, result.getErrMsg());
                }
            }


            @Override
            public void finished() {
                // Pairs with showLoadingIfHidden in onStart to hide the loading indicator after
                // the request.
                dismissLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when getLayoutId never ran and so never registered a receiver.
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }
}
