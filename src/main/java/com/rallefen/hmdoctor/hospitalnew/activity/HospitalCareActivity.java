/*
 * Shows a doctor's patient screen: a four-item menu grid built with the new-patient count, and an
 * expandable list of patient groups with their patients. onCreate fires two independent POST
 * requests, one for the count that builds the grid and one for the groups that builds the list,
 * and every request carries the logged-in doctor's docId. Long-pressing a patient opens a bottom
 * sheet to edit the remark, move, pin or unpin, or delete, and each server change ends by
 * reloading the groups. The groups list instance is shared with the list adapter, so reloads after
 * the first refill it in place, and child screens started for a result trigger the same reloads
 * when they return the expected result codes.
 */
package com.rallefen.hmdoctor.hospitalnew.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.dialog.HintDialog2;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.hospitalnew.activity.notice.SendNoticeActivity;
import com.rallefen.hmdoctor.hospitalnew.activity.remind.HospitalRemindActivity;
import com.rallefen.hmdoctor.hospitalnew.adapter.HospitalCareExpandableAdapter;
import com.rallefen.hmdoctor.hospitalnew.adapter.HospitalCareGridAdapter;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryFamilyMemsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryGroupsAndPatientsBean;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryNewPatientCountBean;
import com.rallefen.hmdoctor.hospitalnew.dialog.DeletePatientDialog;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_hospitalcare)
public class HospitalCareActivity extends PermissionBaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerView;
    @ViewInject(R.id.expendablelistview)
    private ExpandableListView expandableListView;
    /**
     * Labels and icons are paired by index, and that index is the position the switch in
     * setupMenuClicks dispatches on, so reordering one array means reordering the other and the
     * switch cases too.
     */
    private String[] menuTitles = {"新患者", "分组管理", "院后提醒", "须知管理"};
    private int[] menuIcons = {R.mipmap.icon_xhz, R.mipmap.icon_fzgl, R.mipmap.icon_yhtx, R.mipmap.icon_xzgl};
    private HospitalCareGridAdapter menuAdapter;
    private HospitalCareExpandableAdapter groupAdapter;
    /**
     * Total from the new-patient count request, handed to the grid adapter each time the grid is
     * rebuilt; keeps its previous value, 0 at first, when the request reports a failure status.
     */
    private int patientCount = 0;
    /**
     * Null until the first successful group load; then created once in setupGroupList and given to
     * the expandable adapter, and later refreshes clear and refill this same instance so the
     * adapter sees the new rows.
     */
    private List<QueryGroupsAndPatientsBean.GroupsBean> groups;
    /**
     * True until some action triggers a reload; loadGroups builds the list and its listeners while
     * this is true or groups is null, and otherwise refreshes in place, so every reload path sets
     * it false first.
     */
    private boolean initialLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("我的患者");
        // Both requests run independently and share the one loading indicator through
        // showLoadingIfHidden and dismissLoading.
        loadPatientCount();
        loadGroups();
    }

    /**
     * Posts docId to the new-patient count endpoint; on a success status it stores the total and
     * rebuilds the whole grid, so every call replaces the menu adapter and its click listener,
     * while a failure status only shows the server's errMsg.
     */
    private void loadPatientCount() {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryNewPatientCountUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QueryNewPatientCountBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryNewPatientCountBean data) {
                if (data.status) {
                    patientCount = data.getTotalCount();
                    setupGrid();
                } else {
                    ToastUtils.toast(HospitalCareActivity.this, data.errMsg);
                }
                // dismissLoading is called both here and in finished, so the indicator is cleared
                // whether or not the success path runs; the other requests follow the same
                // pattern.
                dismissLoading();
            }

            @Override
            public void finished() {
                dismissLoading();
            }
        });
    }

    /**
     * Saves a remark for the patient record identified by perRecId; the caller has already trimmed
     * the text and rejected empty input. On success it reloads the groups with initialLoad false,
     * so the list is refilled in place and shows the new remark.
     */
    private void updateRemark(String prid, String remark) {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.savePatientRemarkUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("perRecId", prid);
        params.addStr("remark", remark);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (data.status) {
                    initialLoad = false;
                    loadGroups();
                } else {
                    ToastUtils.toast(HospitalCareActivity.this, data.errMsg);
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
     * Does not delete yet: it first asks the server for the family members tied to mid and pid,
     * then picks a confirmation dialog from the result. perRecId is final because the dialog
     * callbacks capture it and pass it to deletePatient only when the user confirms.
     */
    private void confirmDeletePatient(String mid, String pid, final String perRecId) {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryFamilyMemsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("mid", mid);
        params.addStr("pid", pid);
        RequestUtils.sendPost(this, params, new MRequestListener<QueryFamilyMemsBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Only logs transfer progress; the UI is not touched here.
                LogUtil.i("onLoading,total:" + total + ",current:" + current);
            }

            @Override
            public void onSuccessed(QueryFamilyMemsBean data) {
                if (data.status) {
                    // A non-empty member list gets DeletePatientDialog, which is given the members
                    // to show; an empty list gets the plain HintDialog2. Either confirm button
                    // leads to the same deletePatient call.
                    if (data.getPatients().size() > 0) {
                        final DeletePatientDialog dialog = new DeletePatientDialog(HospitalCareActivity.this) {
                            @Override
                            public void onConfirmClick() {
                                deletePatient(perRecId);
                                dismiss();
                            }

                            @Override
                            public void onCancelClick() {
                                dismiss();
                            }
                        };
                        dialog.setFamilyMembers(data);
                        dialog.setMessage("是否确定删除？");
                        dialog.setCancelText("暂不删除");
                        dialog.setConfirmText("确定");
                        dialog.setMessageGravity(Gravity.CENTER);
                        dialog.show();
                    } else {
                        //删除患者
                        final HintDialog2 dialog2 = new HintDialog2(HospitalCareActivity.this) {
                            @Override
                            public void onOkClicked() {
                                deletePatient(perRecId);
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
                        dialog2.setMessageGravity(Gravity.CENTER);
                        dialog2.show();
                    }

                } else {
                    ToastUtils.toast(HospitalCareActivity.this, data.errMsg);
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
     * Removes the patient record on the server and, on success, refreshes the group list in place;
     * the count grid is not reloaded here.
     */
    private void deletePatient(String perRecId) {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deletePatientUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("perRecId", perRecId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (data.status) {
                    initialLoad = false;
                    loadGroups();
                } else {
                    ToastUtils.toast(HospitalCareActivity.this, data.errMsg);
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
     * Changes the patient's sort position within its group. The caller picks type from sortNo: "1"
     * when sortNo is empty and "2" when it is set, matching the pin and unpin labels shown in the
     * bottom sheet. A success reloads the groups so the new order shows.
     */
    private void setPatientTop(String prid, String type) {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.changePatientSortnoUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("perRecId", prid);
        params.addStr("type", type);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase data) {
                if (data.status) {
                    initialLoad = false;
                    loadGroups();
                } else {
                    ToastUtils.toast(HospitalCareActivity.this, data.errMsg);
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
     * Builds a four-column grid, so the four menu entries fill one row. Called after each
     * successful count load, each time with a fresh adapter holding the current patientCount,
     * which is why setupMenuClicks must attach the click listener again.
     */
    private void setupGrid() {
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(manager);
        menuAdapter = new HospitalCareGridAdapter(this, menuTitles, menuIcons, patientCount);
        recyclerView.setAdapter(menuAdapter);
        setupMenuClicks();
    }

    private void setupMenuClicks() {
        menuAdapter.setOnItemClickListener(new HospitalCareGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 and 1 are started for a result (101 and 100), so onActivityResult
                // can reload after those screens report changes; positions 2 and 3 are plain
                // starts with comFlag 1 and trigger no reload on return.
                switch (position) {
                    case 0:
                        Intent it = new Intent(HospitalCareActivity.this, NewPatientActivity.class);
                        CommonUtils.startActivityForResult(HospitalCareActivity.this, it, 101);
                        DateUtils2.playBackTransition(HospitalCareActivity.this);
                        break;
                    case 1:
                        Intent it2 = new Intent(HospitalCareActivity.this, ManageGroupActivity.class);
                        CommonUtils.startActivityForResult(HospitalCareActivity.this, it2, 100);
                        DateUtils2.playBackTransition(HospitalCareActivity.this);
                        break;
                    case 2:
                        Intent it3 = new Intent(HospitalCareActivity.this, HospitalRemindActivity.class);
                        it3.putExtra("comFlag", 1);
                        CommonUtils.startActivity(HospitalCareActivity.this, it3);
                        DateUtils2.playBackTransition(HospitalCareActivity.this);
                        break;
                    case 3:
                        Intent it4 = new Intent(HospitalCareActivity.this, SendNoticeActivity.class);
                        it4.putExtra("comFlag", 1);
                        CommonUtils.startActivity(HospitalCareActivity.this, it4);
                        DateUtils2.playBackTransition(HospitalCareActivity.this);
                        break;
                }
            }

            // A long press on a menu cell does nothing.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /**
     * Fetches all groups with their patients for the doctor. The branch below chooses between
     * first-time setup and in-place refresh; a failure status leaves whatever list is already
     * shown untouched.
     */
    private void loadGroups() {
        final RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryGroupsAndPatientsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QueryGroupsAndPatientsBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryGroupsAndPatientsBean data) {
                if (data.status) {
                    //setup group list
                    if (initialLoad || groups == null) {
                        setupGroupList(data);
                    } else {
                        //refresh list
                        groups.clear();
                        fillGroups(data);
                        // Notifying the existing adapter keeps the listeners set in setupGroupList
                        // instead of attaching them again; this relies on groups being the same
                        // list instance the adapter was built with.
                        groupAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.toast(HospitalCareActivity.this, data.errMsg);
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
     * Attaches the group, child and long-press listeners, creates the shared groups list, fills it
     * from the response and builds the adapter around it. Runs on the first successful load, or
     * later if groups is still null because earlier loads failed.
     */
    private void setupGroupList(QueryGroupsAndPatientsBean groupsBean) {
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggling by hand and returning true consumes the click, so the default handling
                // does not toggle the group a second time; the false argument expands without
                // animation.
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens the patient's detail screen with mid and pid as strings; request code 100
                // lets a 200 result reload the groups. groupPosition and childPosition index
                // straight into groups, the list the adapter displays.
                Intent intent = new Intent(HospitalCareActivity.this, HospitalDetailActivity.class);
                intent.putExtra("mid", "" + groups.get(groupPosition).getPatients().get(childPosition).getMid());
                intent.putExtra("pid", "" + groups.get(groupPosition).getPatients().get(childPosition).getPid());
                CommonUtils.startActivityForResult(HospitalCareActivity.this, intent, 100);
                DateUtils2.playBackTransition(HospitalCareActivity.this);
                return true;
            }
        });
        groups = new ArrayList<>();
        fillGroups(groupsBean);
        groupAdapter = new HospitalCareExpandableAdapter(this, groups);
        expandableListView.setAdapter(groupAdapter);
        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener gets a flat position counting headers and children together; the
                // packed position recovers the pair. Example: with group 0 expanded and holding
                // two patients, flat position 2 is group 0, child 1, and flat position 3 is the
                // header of group 1.
                final long longPosition = expandableListView.getExpandableListPosition(position);
                final int groupPosition = ExpandableListView.getPackedPositionGroup(longPosition);
                final int childPosition = ExpandableListView.getPackedPositionChild(longPosition);
                ((Integer) view.getTag(R.id.child_name)).intValue();
                // The row's tag under child_zyzt decides whether a menu appears: -1 gives no menu,
                // yet the long press is still consumed by the return of true below.
                final int ztType = (Integer) view.getTag(R.id.child_zyzt);
                if (ztType != -1) {
                    final QueryGroupsAndPatientsBean.GroupsBean.PatientsBean patientsBean = groups.get(groupPosition).getPatients().get(childPosition);
                    // Bottom sheet: the window is pinned to the bottom and stretched to full
                    // width, with its height fitting the content.
                    final Dialog dialog = new Dialog(HospitalCareActivity.this, R.style.HMDialogStyleBottom);
                    dialog.setContentView(R.layout.activity_hospitalcarechildname_dialog);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);

                    TextView addname = dialog.findViewById(R.id.tv_dialog_one);
                    TextView move = dialog.findViewById(R.id.tv_dialog_two);
                    TextView stick = dialog.findViewById(R.id.tv_dialog_three);
                    TextView delete = dialog.findViewById(R.id.tv_dialog_four);
                    TextView cancle = dialog.findViewById(R.id.tv_dialog_five);

                    // Labels follow the current state: a non-empty remark offers editing instead
                    // of adding, and a non-empty sortNo offers unpinning instead of pinning within
                    // the group. The stick handler checks sortNo the same way, so label and action
                    // agree.
                    if (!TextUtils.isEmpty(patientsBean.getRemarks())) {
                        addname.setText("修改备注");
                    } else {
                        addname.setText("添加备注");
                    }
                    move.setText("移动患者至...");
                    if (!TextUtils.isEmpty(patientsBean.getSortNo())) {
                        stick.setText("取消置顶");
                    } else {
                        stick.setText("组内置顶");
                    }
                    delete.setText("删除患者");
                    cancle.setText("取消");
                    dialog.show();

                    //点击事件
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The sheet closes at once; the confirmation dialog appears only after
                            // the family-member query returns.
                            confirmDeletePatient(patientsBean.getMid(), patientsBean.getPid(), "" + patientsBean.getPerRecId());
                            dialog.dismiss();
                        }
                    });
                    stick.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(patientsBean.getSortNo())) {
                                setPatientTop("" + patientsBean.getPerRecId(), "2");
                            } else {
                                setPatientTop("" + patientsBean.getPerRecId(), "1");
                            }
                            dialog.dismiss();
                        }
                    });
                    move.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens MyGroupActivity for this patient with request code 100, so a
                            // 200 result from that screen reloads the list in place.
                            Intent intent = new Intent(HospitalCareActivity.this, MyGroupActivity.class);
                            intent.putExtra("patientid", "" + patientsBean.getPerRecId());
                            CommonUtils.startActivityForResult(HospitalCareActivity.this, intent, 100);
                            DateUtils2.playBackTransition(HospitalCareActivity.this);
                            dialog.dismiss();
                        }
                    });
                    addname.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog1 = new Dialog(HospitalCareActivity.this, R.style.HMDialogStyle);
                            //设置界面布局
                            dialog1.setContentView(R.layout.activity_hospitalcarechild_addname_dialog);
                            Window dialogWindow1 = dialog1.getWindow();
                            dialogWindow1.setGravity(Gravity.CENTER);
                            WindowManager.LayoutParams lp1 = dialogWindow1.getAttributes();
                            lp1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            lp1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            dialogWindow1.setAttributes(lp1);
                            dialog1.show();
                            TextView title = dialog1.findViewById(R.id.dialog_title);
                            final EditText bjname = dialog1.findViewById(R.id.et_patientbjname);
                            TextView cancle = dialog1.findViewById(R.id.tv_dialog_cancle);
                            cancle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                }
                            });
                            // The editor is prefilled when a remark exists, with the cursor placed
                            // after the last character by setSelection with the text length;
                            // otherwise it starts empty.
                            if (!TextUtils.isEmpty(patientsBean.getRemarks())) {
                                title.setText("修改备注");
                                bjname.setText(patientsBean.getRemarks());
                                bjname.setSelection(patientsBean.getRemarks().length());
                            } else {
                                title.setText("添加备注");
                            }
                            //确认事件绑定
                            TextView yes = dialog1.findViewById(R.id.tv_dialog_yes);
                            yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The text is trimmed first, so whitespace-only input counts
                                    // as empty and keeps the dialog open with a toast; valid text
                                    // goes to updateRemark and closes the dialog.
                                    String noticeName = bjname.getText().toString().trim();
                                    if (!TextUtils.isEmpty(noticeName)) {
                                        //修改备注
                                        updateRemark("" + patientsBean.getPerRecId(), noticeName);
                                        dialog1.dismiss();
                                    } else {//提示输入内容不能为空
                                        ToastUtils.toast(HospitalCareActivity.this, "备注不能为空");
                                    }
                                }
                            });
                            // The bottom sheet is dismissed as soon as the remark dialog opens,
                            // leaving only the remark dialog on screen.
                            dialog.dismiss();
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * Clears the shared list and copies the response's groups into it, keeping the instance the
     * adapter holds; an empty response leaves the list empty.
     */
    private void fillGroups(QueryGroupsAndPatientsBean data) {
        groups.clear();
        for (int i = 0; i < data.getGroups().size(); i++) {
            groups.add(data.getGroups().get(i));
        }
    }

    /**
     * Finishes and plays the forward transition, the same steps onBackPressed takes.
     */
    @Event(value = R.id.actionbar_back)
    private void onClickBack(View v) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(value = R.id.iv_actionbar_right)
    private void onClickSearch(View v) {
        // The search screen is started with request code 100, so a 200 result reloads the groups.
        Intent intent = new Intent(this, HospitalCareSearchActivity.class);
        CommonUtils.startActivityForResult(this, intent, 100);
        DateUtils2.playBackTransition(this);
    }

    /**
     * Only two code pairs act: request 100 with result 200 reloads the groups in place, and
     * request 101 with result 201 reloads both the count grid and the groups. Any other pair,
     * including a cancelled return, does nothing. initialLoad is set false first so the reload
     * refreshes instead of rebuilding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 200) {
            initialLoad = false;
            loadGroups();
        } else if (requestCode == 101 && resultCode == 201) {
            initialLoad = false;
            loadPatientCount();
            loadGroups();
        }
    }

    /**
     * Replaces the default handling so the system back key finishes with the same transition as
     * the action-bar back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }
}
