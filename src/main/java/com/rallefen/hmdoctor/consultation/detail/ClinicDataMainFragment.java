/*
 * Lazily loaded page that shows a consultation's materials in one of three child fragments:
 * clinical data, medical imaging files and ECG. When data is loaded, it posts the doctor id,
 * record id and service type "2" to the material-info endpoint. On a successful status it creates
 * the three children, attaches the radio-group listener, and opens the first section whose flag
 * equals 1, falling back to clinical data. After that, radio changes swap the child in
 * fragment_container and move the arrow marker. A broadcast receiver, registered in getLayoutId
 * and unregistered in onDestroy, reloads the clinical-data child when a picture-refresh broadcast
 * names this record.
 */
package com.rallefen.hmdoctor.consultation.detail;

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
import com.rallefen.hmdoctor.clinic.fragment.EcgMaterialFragment;
import com.rallefen.hmdoctor.clinic.fragment.MedVideoFragment;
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
 * @Description: 问诊数据
 */
public class ClinicDataMainFragment extends LazyLoadFragment implements RadioGroup.OnCheckedChangeListener {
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
     * The three children stay null until the material request succeeds. The radio listener is
     * attached only after they exist, so onCheckedChanged never switches to a null fragment.
     */
    private ConsultationDataFragment dataFragment;
    private MedVideoFragment fileFragment;
    private EcgMaterialFragment ecgFragment;
    /**
     * Set directly by newInstance and restored from the arguments in getLayoutId, so it is also
     * available after the system recreates the fragment.
     */
    private String recId;
    /**
     * Non-null only once getLayoutId has registered it, which onDestroy checks before
     * unregistering.
     */
    private UpdateReceiver updateReceiver;

    public static ClinicDataMainFragment newInstance(String recId) {
        ClinicDataMainFragment fragment1 = new ClinicDataMainFragment();
        fragment1.recId = recId;
        Bundle args = new Bundle();
        args.putString("recId", recId);
        fragment1.setArguments(args);
        return fragment1;
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this restores recId and registers the refresh receiver
        // with the host activity.
        if (getArguments() != null) recId = getArguments().getString("recId");
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.picRefreshAction);
        getActivity().registerReceiver(updateReceiver, filter);
        return R.layout.fragment_clinicdatamain;
    }

    @Override
    protected void loadData() {
        request();
    }

    /**
     * replace removes whichever child currently fills the container. The commit is asynchronous,
     * so the new child attaches on a later frame.
     */
    private void switchFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case shows the chosen child and makes only its arrow visible, so exactly one arrow
        // marks the active section.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.btn_data:
                switchFragment(dataFragment);
                arrowData.setVisibility(View.VISIBLE);
                arrowFile.setVisibility(View.INVISIBLE);
                arrowHeart.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_heart:
                switchFragment(ecgFragment);
                arrowData.setVisibility(View.INVISIBLE);
                arrowFile.setVisibility(View.INVISIBLE);
                arrowHeart.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_file:
                switchFragment(fileFragment);
                arrowData.setVisibility(View.INVISIBLE);
                arrowFile.setVisibility(View.VISIBLE);
                arrowHeart.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryMaterialInfoUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("recId", recId);
        // The same service type "2" is passed to EcgMaterialFragment below and to BillListFragment
        // in ConDetailActivity.
        params.addStr("serviceTypeId", "2");
        RequestUtils.sendPost(mContext, params, new MRequestListener<HasDataBean>(mContext) {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccessed(HasDataBean bean) {
                // On a failed status only the error message is shown. No children are created and
                // no listener is attached, so the radio buttons do nothing.
                if (bean.isStatus()) {
                    dataFragment = ConsultationDataFragment.newInstance(recId);
                    fileFragment = MedVideoFragment.newInstance(recId, "", false, false);
                    ecgFragment = EcgMaterialFragment.newInstance(recId, "2", false);
                    // The listener is attached before the setChecked calls below, so checking a
                    // button also runs onCheckedChanged for the same section.
                    processGroup.setOnCheckedChangeListener(ClinicDataMainFragment.this);

                    // Flags are checked in the order material, imaging, ECG. For example,
                    // materialFlag 0, dicomFlag 1 and ecgFlag 1 opens the imaging section.
                    if (bean.getMaterialFlag() == 1) { // 临床材料
                        switchFragment(dataFragment);
                        dataButton.setChecked(true);
                        arrowData.setVisibility(View.VISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    } else if (bean.getDicomFlag() == 1) { //  医学影像
                        switchFragment(fileFragment);
                        fileButton.setChecked(true);
                        arrowData.setVisibility(View.INVISIBLE);
                        arrowFile.setVisibility(View.VISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    } else if (bean.getEcgFlag() == 1) {
                        switchFragment(ecgFragment);
                        heartButton.setChecked(true);
                        arrowData.setVisibility(View.INVISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.VISIBLE);
                    } else {
                        switchFragment(dataFragment);
                        dataButton.setChecked(true);
                        arrowData.setVisibility(View.VISIBLE);
                        arrowFile.setVisibility(View.INVISIBLE);
                        arrowHeart.setVisibility(View.INVISIBLE);
                    }

                } else
                    ToastUtils.toast(mContext, bean.getErrMsg());
            }

            @Override
            public void finished() {
                // Closes the loading indicator opened in onStart.
                dismissLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the activity it was registered with in getLayoutId.
        if (updateReceiver != null)
            getActivity().unregisterReceiver(updateReceiver);
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an "update.id" extra, or with another record's id, are ignored.
            String notifyid = intent.getStringExtra("update.id");
            if (notifyid == null)
                return;
            if (notifyid.equals(recId)) {
                LogUtil.i("");
                // Only the clinical-data child is reloaded, and only while it is attached. After a
                // switch to another section it has been replaced and is skipped.
                if (dataFragment != null && dataFragment.isAdded()) {
                    dataFragment.request();
                }
            }
        }
    }
}
