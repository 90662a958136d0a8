/*
 * Searches the doctor's in-hospital patients in one of two modes, and keywordOnly records which
 * mode is active. search runs a keyword query. filter runs a query by status, sex and time option.
 * request builds the post for the current mode and sends every parameter each time, leaving the
 * unused ones empty. PatientSearchListener hands each response to the base class. Tapping a row
 * opens HospitalDetailActivity. A long press opens a bottom sheet for adding or changing a remark,
 * or for deleting the patient, and each choice is confirmed in a second dialog. After any
 * successful change, page 1 is reloaded in whichever mode was used last.
 */
package com.rallefen.hmdoctor.hospitalnew.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MRecyclerView;
import com.rallefen.hmdoctor.hospitalnew.activity.HospitalDetailActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.PatientSearchAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryPatientsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.SearchFilterItem;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientSearchFragment extends BaseRecyclerFragment<QueryPatientsBean> {

    /**
     * The status passed to newInstance only reaches the server once filter is called. Until then
     * the fragment is in keyword mode, which sends inhosStatus empty.
     */
    private String inhosStatus;
    /**
     * memberName holds the keyword. filter sets it to an empty string, so filter queries carry no
     * keyword.
     */
    private String sex, memberName;
    /**
     * The selected time option. When it is null, request sends both inhosDate and timeType empty.
     */
    private SearchFilterItem filterItem;
    /**
     * Starts as true, so the first load is a keyword search. search sets it and filter clears it.
     * request and the reload after a remark or delete both read it.
     */
    private boolean keywordOnly = true;

    /**
     * Values are kept in plain fields and also in the arguments bundle, so they survive recreation.
     */
    public static PatientSearchFragment newInstance(String status, String query) {
        PatientSearchFragment fragment = new PatientSearchFragment();
        fragment.memberName = query;
        fragment.inhosStatus = status;
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values from the arguments overwrite the fields that newInstance set. The fragment
        // therefore has the same keyword and status on first creation and after the system
        // rebuilds it through the no-argument constructor.
        if (getArguments() != null) {
            memberName = getArguments().getString("query");
            inhosStatus = getArguments().getString("status");
        }
    }

    @Override
    protected BaseRecyclerAdapter createAdapter(MRecyclerView mRv, List data) {
        final PatientSearchAdapter adapter = new PatientSearchAdapter(getActivity(), mRv, (ArrayList) data);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getContext(), HospitalDetailActivity.class);
                // position indexes the adapter's data list. mid and pid are passed as Strings,
                // built by concatenating them with an empty string.
                QueryPatientsBean.PatientsBean item = (QueryPatientsBean.PatientsBean) adapter.getDataList().get(position);
                intent.putExtra("mid", "" + item.getMid());
                intent.putExtra("pid", "" + item.getPid());
                CommonUtils.startActivity(getContext(), intent);
                DateUtils2.playBackTransition(getActivity());
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                final QueryPatientsBean.PatientsBean patient = (QueryPatientsBean.PatientsBean) adapter.getDataList().get(position);
                // dialog1 is a bottom sheet: BOTTOM gravity, full width and the height of its
                // content. It stays in scope for every option handler below, and each of them
                // closes it.
                Dialog dialog1 = new Dialog(getContext(), R.style.HMDialogStyleBottom);
                dialog1.setContentView(R.layout.hospitalcare_search_dialog);
                Window window = dialog1.getWindow();
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);
                final TextView tv_dialog_three = (TextView) dialog1.findViewById(R.id.tv_dialog_three);
                final TextView tv_dialog_four = (TextView) dialog1.findViewById(R.id.tv_dialog_four);
                final TextView tv_dialog_five = (TextView) dialog1.findViewById(R.id.tv_dialog_five);
                // The first option's label depends on whether the patient already has a remark
                // that is not empty. It reads as modify-remark if one exists and add-remark if
                // not.
                if (!TextUtils.isEmpty(patient.getRemark())) {
                    tv_dialog_three.setText("修改备注");
                } else {
                    tv_dialog_three.setText("添加备注");
                }
                tv_dialog_four.setText("删除患者");
                tv_dialog_five.setText("取消");
                dialog1.show();
                tv_dialog_three.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The remark editor is a separate dialog centred on screen. dialog1 is
                        // closed at the end of this handler, so only the editor stays visible.
                        final Dialog dialog = new Dialog(getContext(), R.style.HMDialogStyle);
                        dialog.setContentView(R.layout.activity_hospitalcarechild_addname_dialog);
                        Window window = dialog.getWindow();
                        window.setGravity(Gravity.CENTER);
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(attributes);
                        dialog.show();
                        final EditText et_patientbjname = (EditText) dialog.findViewById(R.id.et_patientbjname);
                        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
                        // An existing remark is filled in with the cursor placed at its end. For
                        // example, a 5-character remark leads to setSelection(5).
                        if (!TextUtils.isEmpty(patient.getRemark())) {
                            dialog_title.setText("修改备注");
                            et_patientbjname.setText(patient.getRemark());
                            et_patientbjname.setSelection(patient.getRemark().length());
                        } else {
                            dialog_title.setText("添加备注");
                        }
                        TextView tv_dialog_cancle = (TextView) dialog.findViewById(R.id.tv_dialog_cancle);
                        TextView tv_dialog_yes = (TextView) dialog.findViewById(R.id.tv_dialog_yes);
                        tv_dialog_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        tv_dialog_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is trimmed before the check, so input made only of
                                // spaces counts as empty. It is rejected with a toast, and the
                                // editor stays open for another try.
                                String remark = et_patientbjname.getText().toString().trim();
                                if (!TextUtils.isEmpty(remark)) {
                                    // The remark is keyed by the patient's perRecId. The editor
                                    // closes right away and does not wait for the request to
                                    // finish.
                                    addRemark("" + patient.getPerRecId(), remark);
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.toast(getContext(), "备注不能为空");
                                }
                            }
                        });
                        dialog1.dismiss();
                    }
                });
                tv_dialog_four.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HintDialog2 dialog2;
                        // Anonymous subclass of HintDialog2, so each dismiss inside it closes this
                        // confirmation and no other dialog.
                        dialog2 = new HintDialog2(getContext()) {
                            @Override
                            public void onOkClicked() {
                                // Deletes by perRecId, the same id that addRemark uses.
                                deletePatient("" + patient.getPerRecId());
                                dismiss();
                            }

                            @Override
                            public void onCancelClicked() {
                                dismiss();
                            }
                        };
                        dialog2.setMessage("确认删除该患者？");
                        dialog2.setCancelText("取消");
                        dialog2.setOkText("确定");
                        // The message is centred, and the cancel and OK buttons get their labels
                        // set explicitly.
                        dialog2.setMessageGravity(Gravity.CENTER);
                        dialog2.show();
                        // The bottom sheet closes once the confirmation is on screen.
                        dialog1.dismiss();
                    }
                });
                tv_dialog_five.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel option only closes the sheet and sends nothing.
                        dialog1.dismiss();
                    }
                });

            }
        });
        return adapter;
    }

    /**
     * Posts a remark for one patient record. On success the list is reloaded from page 1 in the
     * current mode, which refreshes the rows shown.
     */
    private void addRemark(String perRecId, String remark) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.savePatientRemarkUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("perRecId", perRecId);
        params.addStr("remark", remark);
        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getContext()) {
            @Override
            public void onStart() {
                // The loading indicator appears when the request starts. onSuccessed and finished
                // both hide it again.
                showLoading();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (data.status) {
                    // Reloads page 1 in whichever mode, keyword or filter, loaded the list last.
                    if (keywordOnly) search(memberName); else filter(inhosStatus, sex, filterItem);
                } else {
                    // A false status means the server did not save the remark. Its errMsg is
                    // toasted and the list is left unchanged.
                    ToastUtils.toast(getContext(), data.errMsg);
                }
                dismissLoading();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Follows the same flow as addRemark but calls the delete endpoint. The list only changes
     * through the reload that runs after a successful response.
     */
    private void deletePatient(String perRecId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deletePatientUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("perRecId", perRecId);
        RequestUtils.sendPost(getContext(), params, new MRequestListener<ReturnBase>(getContext()) {
            @Override
            public void onStart() {
                // The loading indicator appears when the delete starts. onSuccessed and finished
                // both hide it again.
                showLoading();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (data.status) {
                    // Same reload as after a remark. It keeps the mode the list was last loaded in.
                    if (keywordOnly) search(memberName); else filter(inhosStatus, sex, filterItem);
                } else {
                    // A false status means the server did not delete the record. Its errMsg is
                    // toasted and no reload happens.
                    ToastUtils.toast(getContext(), data.errMsg);
                }
                dismissLoading();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void request() {
        // keyword, start, groupId and limit go out on every request. Both branches below set all
        // four filter parameters, so each request carries the same set of fields.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryInHosPatientsUrl, new RallefenParamsBuilder(getContext()));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("keyword", memberName);
        // a keyword search sends all filters empty
        if (keywordOnly) {
            params.addStr("sex", "");
            params.addStr("inhosDate", "");
            params.addStr("timeType", "");
            params.addStr("inhosStatus", "");
        } else {
            // sex and inhosStatus are sent exactly as filter stored them, so a null passed to
            // filter is passed on here.
            params.addStr("sex", sex);
            params.addStr("inhosStatus", inhosStatus);
            // For any time option other than "4", its id goes out as timeType with an empty
            // inhosDate. For example, an item with id "2" sends timeType "2" and inhosDate "".
            if (filterItem != null) {
                // filter item "4" carries a date in its name instead of a time type
                if ("4".equals(filterItem.getId())) {
                    params.addStr("inhosDate", filterItem.getName());
                    params.addStr("timeType", "");
                } else {
                    params.addStr("inhosDate", "");
                    params.addStr("timeType", filterItem.getId());
                }
            } else {
                // With no time option selected, both time parameters go out empty.
                params.addStr("inhosDate", "");
                params.addStr("timeType", "");
            }
        }
        // page is a base-class field that search and filter reset to 1. It is sent as start.
        params.addStr("start", String.valueOf(page));
        // groupId is always sent empty from this screen, and each request asks for 15 rows.
        params.addStr("groupId", "");
        params.addStr("limit", String.valueOf(15));
        RequestUtils.sendPost(getActivity(), params, new PatientSearchListener(this));
    }

    @Override
    protected List<QueryPatientsBean.PatientsBean> parseItems(QueryPatientsBean data) {
        // Pulls the patient row list out of a response for the base class.
        return data.getPatients();
    }

    /**
     * Switches to filter mode and loads page 1 with the refresh indicator showing. None of the
     * arguments are checked, so a null is stored and sent as it is.
     */
    public void filter(String patientStatus, String sex, SearchFilterItem item) {
        keywordOnly = false;
        memberName = "";
        this.inhosStatus = patientStatus;
        this.sex = sex;
        this.filterItem = item;
        // refreshLayout belongs to the base class and must already exist. Call filter and search
        // only after the fragment's views are built.
        refreshLayout.setRefreshing(true);
        page = 1;
        request();
    }

    /**
     * Switches to keyword mode. The stored status, sex and time option stay in their fields, but
     * request sends them empty while keywordOnly is true.
     */
    public void search(String query) {
        keywordOnly = true;
        memberName = query;
        refreshLayout.setRefreshing(true);
        page = 1;
        request();
    }
}
