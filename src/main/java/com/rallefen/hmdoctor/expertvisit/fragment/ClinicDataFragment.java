/*
 * Asks the server which kinds of clinical material exist for one record, then shows the matching
 * child page (material data, DICOM or ECG) chosen by a radio group with an arrow under the
 * selected tab. Parameters come from newInstance and are re-read from the arguments in loadData
 * when the fields are empty. loadData sets the bottom bar and top button and sends the request;
 * only a successful response creates the three child fragments, picks the first tab that has data
 * and then attaches the tab listener.
 */
package com.rallefen.hmdoctor.expertvisit.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.HasDataBean;
import com.rallefen.hmdoctor.clinic.fragment.ClinicSickDataFragment;
import com.rallefen.hmdoctor.clinic.fragment.EcgMaterialFragment;
import com.rallefen.hmdoctor.clinic.fragment.MedVideoFragment;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.expertvisit.activity.ExpertDataActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class ClinicDataFragment extends LazyLoadFragment implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.btn_tl)
    private Button topButton;
    @ViewInject(R.id.ll_bottom_basic)
    private View bottomLayout;

    @ViewInject(R.id.group_process)
    private RadioGroup processGroup;
    @ViewInject(R.id.btn_data)
    private RadioButton dataButton;
    @ViewInject(R.id.btn_file)
    private RadioButton fileButton;
    @ViewInject(R.id.btn_heart)
    private RadioButton heartButton;
    @ViewInject(R.id.iv_jiantou1)
    private ImageView arrowData;
    @ViewInject(R.id.iv_jiantou2)
    private ImageView arrowFile;
    @ViewInject(R.id.iv_jiantou3)
    private ImageView arrowHeart;

    /**
     * Child pages are null until a successful response creates them; a later successful request
     * replaces them with new instances.
     */
    private ClinicSickDataFragment dataFragment;
    private MedVideoFragment dicomFragment;
    private EcgMaterialFragment ecgFragment;

    /**
     * recId is the id sent to the server in both modes; registId is only used to open the
     * all-materials screen.
     */
    private String recId;
    private String registId;
    private String serviceTypeId;
    //为true时以registId方式请求资料信息
    private boolean registMode;

    //是否显示底部，0不显示，非0显示
    private int bottomFlag;
    //传给资料页的附加信息
    private String extraInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_clinicdatamain;
    }

    @Override
    protected void loadData() {
        // Fields are read back from the arguments only when recId is still null, as after the
        // system recreates the fragment without going through newInstance.
        if (recId == null && getArguments() != null) {
            recId = getArguments().getString("recId");
            registId = getArguments().getString("registId");
            serviceTypeId = getArguments().getString("serviceTypeId");
            bottomFlag = getArguments().getInt("bottomFlag");
            registMode = getArguments().getBoolean("registMode");
            extraInfo = getArguments().getString("extraInfo");
        }
        // bottomFlag 0 hides the bottom bar; any other value, for example 1, shows it.
        if (bottomFlag == 0) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        // The top button gets the theme style and the all-materials label; its click is bound to
        // startAll through the Event annotation.
        ButtonStyleUtils.setThemeButton(getActivity(), topButton, "所有资料");
        request();
    }


    /**
     * Values go both into fields, used when the fragment is shown right away, and into arguments,
     * which survive recreation; both copies must be kept in step.
     */
    public static ClinicDataFragment newInstance(String recId, String registId, boolean registMode, String serviceTypeId, int bottomFlag, String extraInfo) {
        ClinicDataFragment fragment = new ClinicDataFragment();
        fragment.recId = recId;
        fragment.registId = registId;
        fragment.serviceTypeId = serviceTypeId;
        fragment.bottomFlag = bottomFlag;
        fragment.registMode = registMode;
        fragment.extraInfo = extraInfo;
        Bundle args = new Bundle();
        args.putString("recId", recId);
        args.putString("registId", registId);
        args.putString("serviceTypeId", serviceTypeId);
        args.putInt("bottomFlag", bottomFlag);
        args.putBoolean("registMode", registMode);
        args.putString("extraInfo", extraInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces whatever child page is in fragment_container; commit is asynchronous, so the swap
     * happens on a later main-thread pass.
     */
    private void showFragment(Fragment contentFragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, contentFragment);
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getCheckedRadioButtonId()) {
            case R.id.btn_data:
                showFragment(dataFragment);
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

    /**
     * 请求数据，判断是否有资料、dicom、心电
     */
    private void request() {
        RallefenParams params;
        // In registMode the queryRecoMaterialInfoUrl endpoint is used and recId is sent under the
        // registId key with no serviceTypeId; otherwise recId and serviceTypeId go to
        // queryMaterialInfoUrl.
        if (registMode) {
            params = new RallefenParams(ApiUrls.Endpoints.queryRecoMaterialInfoUrl, new RallefenParamsBuilder(mContext));
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("registId", recId);
        } else {
            params = new RallefenParams(ApiUrls.Endpoints.queryMaterialInfoUrl, new RallefenParamsBuilder(mContext));
            params.addStr("docId", HmApplication.getUserInfo().getDocId());
            params.addStr("recId", recId);
            params.addStr("serviceTypeId", serviceTypeId);
        }

        RequestUtils.sendPost(mContext, params, new MRequestListener<HasDataBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(HasDataBean bean) {
                if (bean.isStatus()) {
                    // All three child pages are built with the same record id, service type and
                    // mode before any tab is picked, so switching tabs later never meets a null
                    // page.
                    dataFragment = ClinicSickDataFragment.newInstance(recId, -1, serviceTypeId, registMode, extraInfo);
                    dicomFragment = MedVideoFragment.newInstance(recId, serviceTypeId, false, registMode);
                    ecgFragment = EcgMaterialFragment.newInstance(recId, serviceTypeId, registMode);
                    // Tab priority is material, then DICOM, then ECG, with the data tab as
                    // fallback. Example: materialFlag 0, dicomFlag 1, ecgFlag 1 opens the DICOM
                    // page; all flags 0 still opens the data page.
                    if (bean.getMaterialFlag() == 1) {
                        showFragment(dataFragment);
                        // setChecked runs before the listener is attached, so the initial
                        // selection does not trigger onCheckedChanged and a second replace.
                        dataButton.setChecked(true);
                        arrowData.setVisibility(View.VISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    } else if (bean.getDicomFlag() == 1) {
                        showFragment(dicomFragment);
                        fileButton.setChecked(true);
                        arrowData.setVisibility(View.INVISIBLE);
                        arrowFile.setVisibility(View.VISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    } else if (bean.getEcgFlag() == 1) {
                        showFragment(ecgFragment);
                        heartButton.setChecked(true);
                        arrowData.setVisibility(View.INVISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.VISIBLE);
                    } else {
                        showFragment(dataFragment);
                        dataButton.setChecked(true);
                        arrowData.setVisibility(View.VISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    }
                    // Attaching the listener only here means tab taps before a successful response
                    // do nothing, since the child pages would still be null.
                    processGroup.setOnCheckedChangeListener(ClinicDataFragment.this);
                } else {
                    // On a false status no child page is created and the tabs stay inert.
                    ToastUtils.toast(mContext, bean.getErrMsg());
                }
            }

            @Override
            public void finished() {
                // Closes the loading dialog opened in onStart.
                dismissLoading();
            }
        });
    }

    /**
     * 查看全部资料
     *
     * @param view
     */
    @Event(R.id.btn_tl)
    private void startAll(View view) {
        // Passes registId, not recId, together with serviceTypeId and a true flag to
        // ExpertDataActivity.start.
        ExpertDataActivity.start(getActivity(), registId, serviceTypeId, true);
    }
}
