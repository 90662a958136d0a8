/*
 * Shows the expert guidance of a ward-round record: the first expert returned fills the opinion
 * box and the round header, and the remaining experts fill an expandable list. loadData copies
 * state and roleFlag from the hosting RoomDetailActivity, so the fragment has to live in that
 * activity, then calls request. Only role 1 with state 3 makes the opinion editable, with a
 * 240-character counter, a speech-input button and a save button; saveGuide posts the text against
 * the first expert's guidId. Speech results return with request code 100 and are added to the end
 * of the current text.
 */
package com.rallefen.hmdoctor.remoteroom.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MSwipRefreshLayout;
import com.rallefen.hmdoctor.remoteroom.activity.RoomDetailActivity;
import com.rallefen.hmdoctor.remoteroom.adapter.RoomExpertAdapter;
import com.rallefen.hmdoctor.remoteroom.bean.WrExpertBean;
import com.rallefen.hmdoctor.remoteroom.bean.WrExpertsBean;
import com.rallefen.shinowviewutils.activity.RallefenSpeechActivity;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class RoomGuideFragment extends LazyLoadFragment implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.msrl_guide)
    private MSwipRefreshLayout swipeRefresh;
    @ViewInject(R.id.list_record)
    private ExpandableListView recordList;
    @ViewInject(R.id.include_nodata)
    private View noDataView;

    private String recId;
    private RoomExpertAdapter adapter;

    @ViewInject(R.id.icon_more)
    private ImageView moreIcon;
    @ViewInject(R.id.layout_child)
    private LinearLayout childLayout;
    @ViewInject(R.id.tv_num_report)
    private TextView reportCountText;
    @ViewInject(R.id.tv_roomname)
    private TextView roomNameText;//首次查房时间
    @ViewInject(R.id.tv_roomtime)
    private TextView roomTimeText;//查房时间
    /**
     * Holds the first entry of the last non-empty response; saveGuide reads its guidId.
     */
    private WrExpertBean expert;
    @ViewInject(R.id.layout_bottom)
    private RelativeLayout bottomLayout;
    @ViewInject(R.id.btn_tl)
    private Button saveButton;

    /**
     * roleFlag and status are copied from RoomDetailActivity in loadData and decide both the text
     * helper and whether the opinion can be edited.
     */
    private int roleFlag;
    private int status;

    @ViewInject(R.id.btn_radio_report)
    private Button radioReportButton;//语音转文字
    @ViewInject(R.id.et_content_report1)
    private EditText contentEdit;//指导意见
    /**
     * Kept so a later request can remove the previous watcher before adding a new one, which keeps
     * one counter on the field.
     */
    private TextWatcher contentWatcher;

    /**
     * recId travels only through the arguments, which onCreate reads, so the fragment has to be
     * made here for getArguments to be non-null.
     */
    public static RoomGuideFragment newInstance(String recId) {
        RoomGuideFragment fragment = new RoomGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("recId", recId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        recId = bundle.getString("recId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_roomguide;
    }

    @Override
    protected void loadData() {
        // The casts need RoomDetailActivity as the host, and both values are read before the first
        // request uses them.
        status = ((RoomDetailActivity) getActivity()).state;
        roleFlag = ((RoomDetailActivity) getActivity()).roleFlag;
        adapter = new RoomExpertAdapter(RoomGuideFragment.this);
        recordList.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(this);
        // A null group indicator removes the default expand arrows from the group rows.
        recordList.setGroupIndicator(null);
        recordList.setFocusable(false);
        ButtonStyleUtils.setRedButton(mContext, saveButton, "保存");
        request();
    }


    /**
     * Posts the doctor id as "id" and the ward-round record id as "wrRecId"; the listener toggles
     * the refresh spinner.
     */
    private void request() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryWRExpertsUrl, new RallefenParamsBuilder(mContext));
        params.addStr("id", HmApplication.getUserInfo().getDocId());
        params.addStr("wrRecId", recId);
        RequestUtils.sendPost(mContext, params,
                new MRequestListener<WrExpertsBean>(mContext) {

                    @Override
                    public void onStart() {
                        swipeRefresh.setRefreshing(true);
                    }

                    @Override
                    public void onSuccessed(WrExpertsBean wrRecordsBean) {
                        if (wrRecordsBean.isStatus()) {
                            ArrayList<WrExpertBean> list = wrRecordsBean.getWrExperts();
                            if (list != null && !list.isEmpty()) {
                                expert = list.get(0);
                                // The same role and status pick the text helper: role 1 with
                                // status below 4 uses MyTextUtils.disposeStr, any other pair uses
                                // DateUtils2.disposeStr.
                                if (status < 4 && roleFlag == 1) {
                                    contentEdit.setText(MyTextUtils.disposeStr(expert.getGuidContent()));
                                } else {
                                    contentEdit.setText(DateUtils2.disposeStr(expert.getGuidContent()));
                                }
                                // A checkNum of 1 shows the first-round label, any other count is
                                // put in front of the label, so 3 gives "3次查房时间".
                                roomNameText.setText(expert.getCheckNum() == 1 ? "首次查房时间" : expert.getCheckNum() + "次查房时间");
                                roomTimeText.setText(DateUtils2.shortDateTime(expert.getCreateDate()));
                                if (roleFlag == 1 && status == 3) {//指导意见结论：状态==3&&角色==1
                                    contentEdit.setEnabled(true);
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    saveButton.setVisibility(View.VISIBLE);
                                    // Removes the watcher from an earlier load before making a new
                                    // one, so repeated refreshes do not stack counters.
                                    contentEdit.removeTextChangedListener(contentWatcher);
                                    contentWatcher = new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // The counter is updated only up to 240; at exactly
                                            // 240 a toast also shows, and longer text leaves the
                                            // counter at its last value.
                                            if (s.length() <= 240) {
                                                reportCountText.setText(s.length() + "/240");
                                            }
                                            if (s.length() == 240) {
                                                ToastUtils.toast(mContext, "已达到最大字数");
                                            }
                                        }
                                    };
                                    contentEdit.addTextChangedListener(contentWatcher);
                                    // The loaded text was set before this watcher was added, so
                                    // the counter and the cursor at the end are set here from the
                                    // loaded content.
                                    if (!MyTextUtils.isEmpty(expert.getGuidContent())) {
                                        contentEdit.setSelection(expert.getGuidContent().length());
                                        reportCountText.setText(expert.getGuidContent().length() + "/240");
                                    }
                                    radioReportButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Speech input opens only after permission code 1002
                                            // is granted, and returns with request code 100.
                                            requestPermission(new PermissionFragment.PermissionCallback() {
                                                @Override
                                                public void granted() {
                                                    Intent intent = new Intent(mContext, RallefenSpeechActivity.class);
                                                    startActivityForResult(intent, 100);
                                                    DateUtils2.playBackTransition(mActivity);
                                                }
                                            }, 1002);

                                        }
                                    });
                                } else {
                                    // Any other role or status leaves the opinion read-only and
                                    // hides the save controls.
                                    contentEdit.setEnabled(false);
                                    saveButton.setVisibility(View.GONE);
                                    bottomLayout.setVisibility(View.GONE);
                                }

                                // The first expert is already shown above, so only the rest go to
                                // the list: three experts give the editor one and the list two.
                                list.remove(0);
                                adapter.setmList(list);
                                adapter.notifyDataSetChanged();
                                noDataView.setVisibility(View.GONE);
                            } else {
                                // An empty or null list gives the adapter a new empty list, shows
                                // the no-data view and hides save.
                                adapter.setmList(new ArrayList<WrExpertBean>());
                                adapter.notifyDataSetChanged();
                                noDataView.setVisibility(View.VISIBLE);
                                saveButton.setVisibility(View.GONE);
                            }
                        } else
                            ToastUtils.toast(mContext, wrRecordsBean.getErrMsg());
                    }

                    @Override
                    public void finished() {
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Trims the current text and adds the speech result right after it with no separator,
            // so "abc " plus "def" becomes "abcdef", then puts the cursor at the end.
            String string = contentEdit.getText().toString().trim();
            contentEdit.setText(string + data.getStringExtra("RallefenSpeechResult"));
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
    }

    @Event({R.id.btn_tl})
    private void save(View v) {
        saveGuide();
    }

    /**
     * Sends the full text of the box, untrimmed, against the loaded expert's guidId, with a
     * loading overlay shown until the call finishes.
     */
    private void saveGuide() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveWRExpertUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("guidId", expert.getGuidId());
        params.addStr("guidContent", contentEdit.getText().toString());
        RequestUtils.sendPost(mContext, params, new MRequestListener<ReturnBase>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase base) {
                if (base.isStatus()) {
                    ToastUtils.toast(mContext, "保存成功");
                } else {
                    ToastUtils.toast(mContext, base.getErrMsg());
                }
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onRefresh() {
        request();
    }

    @Event({R.id.iv_more})
    private void setChildVisible(View view) {
        if (childLayout.getVisibility() == View.VISIBLE) {
            childLayout.setVisibility(View.GONE);
            moreIcon.setImageResource(R.mipmap.icon_more);
        } else {
            childLayout.setVisibility(View.VISIBLE);
            moreIcon.setImageResource(R.mipmap.icon_more_down2);
        }
    }
}
