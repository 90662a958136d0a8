/*
 * Shows the report text of one record and lets the user edit and save it in one case only.
 * loadData copies status, roleFlag and the report text from the host RemoteDetailActivity, where
 * RemoteBasicFragment's response stored them, so those fields must be filled before this fragment
 * loads. When status is 3 and roleFlag is 1, the save and voice area is shown; otherwise the field
 * is read-only and that area is hidden. A watcher keeps a counter out of 240, voice results are
 * appended to the text, and a save posts the trimmed text and writes it back to the host's
 * extraValue.
 */
package com.rallefen.hmdoctor.remotebtype.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment.PermissionCallback;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.remotebtype.activity.RemoteDetailActivity;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RemoteGuideFragment extends LazyLoadFragment {

    @ViewInject(R.id.tv_num_report)
    private TextView numText;
    @ViewInject(R.id.et_content_report)
    private EditText contentEdit;
    @ViewInject(R.id.v_save_report)
    private View saveReportView;
    @ViewInject(R.id.layout_bottom)
    private RelativeLayout bottomLayout;
    @ViewInject(R.id.btn_tl)
    private Button saveButton;

    /**
     * Both values are copied once in loadData and never refreshed afterwards, so a later reload in
     * the host does not change what this fragment allows.
     */
    private int roleFlag;
    private int status;
    private String recId;

    public static RemoteGuideFragment newInstance(String recId) {
        RemoteGuideFragment fragment = new RemoteGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recId", recId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on newInstance having set the arguments bundle with the record id, which
        // saveReport sends.
        recId = getArguments().getString("recId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remoteguide;
    }

    @Override
    protected void loadData() {
        status = ((RemoteDetailActivity) getActivity()).state;
        roleFlag = ((RemoteDetailActivity) getActivity()).roleFlag;
        ButtonStyleUtils.setThemeButton(getActivity(), saveButton, "保存");
        // Editing is allowed only for status 3 with roleFlag 1, the same pair for which
        // RemoteBasicFragment offers the video button.
        if (status == 3 && roleFlag == 1) {
            saveReportView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            contentEdit.setText(MyTextUtils.disposeStr(((RemoteDetailActivity) getActivity()).extraValue));
        } else {
            contentEdit.setText(DateUtils2.disposeStr(((RemoteDetailActivity) getActivity()).extraValue));
            saveReportView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            contentEdit.setEnabled(false);
        }
        // When report text exists, the cursor is put at its end and the counter is set, for
        // example "12/240" for twelve characters; an empty text leaves the counter as the layout
        // has it.
        if (!MyTextUtils.isEmpty(((RemoteDetailActivity) getActivity()).extraValue)) {
            contentEdit.setSelection(((RemoteDetailActivity) getActivity()).extraValue.length());
            numText.setText(((RemoteDetailActivity) getActivity()).extraValue.length() + "/240");
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter changes only while the length is at most 240, so any longer text
                // keeps the last value shown. The toast fires when the length is exactly 240, for
                // example when the 240th character is typed.
                if(s.length()<=240){
                    numText.setText(s.length() + "/240");
                }
                if (s.length() == 240) {
                    ToastUtils.toast(mContext, "已达到最大字数");
                }
            }
        });
    }

    @Event(R.id.btn_voice_report)
    private void voice(View v) {
        // The permissions are requested under code 1002; only once they are granted does the
        // speech screen open, with request code 100.
        requestPermission(new PermissionCallback() {
            @Override
            public void granted() {
                Intent intent = new Intent(mContext, RallefenSpeechActivity.class);
                startActivityForResult(intent, 100);
                DateUtils2.playBackTransition(mActivity);
            }
        }, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This switches on the result code rather than the request code, so any RESULT_OK result
        // appends the "RallefenSpeechResult" extra to the trimmed current text. For example, "abc
        // " plus "def" becomes "abcdef", because the trailing space is trimmed away first. The
        // cursor then moves to the end.
        switch (resultCode) {
            case Activity.RESULT_OK:
                String originContent = contentEdit.getText().toString().trim();
                contentEdit.setText(originContent + data.getStringExtra("RallefenSpeechResult"));
                contentEdit.setSelection(contentEdit.getText().toString().length());
                break;
        }
    }

    /**
     * The trimmed text is posted with the doctor and record ids. On success the host's extraValue
     * is updated, so this fragment shows the saved text when loadData runs again.
     */
    private void saveReport() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.updateBUltraExpertUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("bultRecId", recId);
        params.addStr("repContent", contentEdit.getText().toString().trim());
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase result) {
                if (result.isStatus()) {
                    ToastUtils.toast(mContext, "保存成功");
                    ((RemoteDetailActivity) getActivity()).extraValue = contentEdit.getText().toString().trim();
                } else {
                    ToastUtils.toast(mContext, result.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * The save button only triggers saveReport; it is shown only in the editable case set up in
     * loadData.
     */
    @Event(R.id.btn_tl)
    private void save(View v) {
        saveReport();
    }
}
