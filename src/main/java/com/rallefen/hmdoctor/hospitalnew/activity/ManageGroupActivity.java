/*
 * Lets the signed-in doctor manage their patient groups: it fetches the groups from the server,
 * shows them in a draggable list, and lets the user add, rename, delete or reorder them. Each
 * change is sent as a POST carrying the doctor's docId. Every successful change calls loadGroups
 * again, which rebuilds groupModels and the adapter. The list on screen therefore always reflects
 * the server's state, including each group's index and sortNo. Leaving the screen, by the
 * title-bar back button or the system back key, returns result code 200.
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
import android.widget.EditText;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.GroupListAdapter;
import com.rallefen.hmdoctor.common.adapter.ManageGroupModel;
import com.rallefen.hmdoctor.common.bean.ReturnBase;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.DragListView;
import com.rallefen.hmdoctor.hospitalnew.bean.QueryGroupsBean;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_managegroup)
public class ManageGroupActivity extends PermissionBaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleText; // 标题栏内容

    @ViewInject(R.id.btn_titlebar_right)
    private TextView rightButton; // 新建分组
    /**
     * Not injected by annotation; initView must assign it before any query response reaches
     * showGroups.
     */
    DragListView dragList;
    /**
     * Rebuilt from scratch on every load, and replaced by the adapter's list after a drag.
     */
    ArrayList<ManageGroupModel> groupModels;
    /**
     * A new adapter is created on each showGroups call, so no adapter state survives a reload.
     */
    GroupListAdapter adapter = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("分组管理");
        rightButton.setText("新建分组");
        rightButton.setVisibility(View.VISIBLE);
        // Runs before loadGroups so that dragList is set when the response arrives.
        initView();
        loadGroups();
    }

    private void initView() {
        dragList = (DragListView) findViewById(R.id.dragList);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddGroupDialog();
            }
        });
    }

    private void loadGroups() {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryGroupsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(this, params, new MRequestListener<QueryGroupsBean>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(QueryGroupsBean returnBase) {
                // On a false status only the server message is shown; the current list stays as it
                // is.
                if (returnBase.status) {
                    showGroups(returnBase);
                } else {
                    ToastUtils.toast(ManageGroupActivity.this, returnBase.errMsg);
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
     * An empty groupId (from the add dialog) asks for a new group; an existing id (from onRename)
     * renames that group.
     */
    private void saveGroup(String groupname, String groupId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.saveGroupUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("groupId", groupId);
        params.addStr("groupName", groupname);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    // Reloads instead of patching the local list, so the saved indexes are reset
                    // to match the new server order.
                    loadGroups();
                } else {
                    ToastUtils.toast(ManageGroupActivity.this, returnBase.errMsg);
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
     * Sends the group id; on success the list is reloaded from the server.
     */
    private void deleteGroup(String groupId) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.deleteGroupUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("groupId", groupId);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    loadGroups();
                } else {
                    ToastUtils.toast(ManageGroupActivity.this, returnBase.errMsg);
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
     * sortNo is the moved group's current sort number, and newSortNo is the sort number of the
     * group now above it, or 0 when it was dropped at the top.
     */
    private void moveGroup(String groupId, String sortNo, String newSortNo) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.modifyGroupSortUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("groupId", groupId);
        params.addStr("sortNo", sortNo);
        params.addStr("newSortNo", newSortNo);
        RequestUtils.sendPost(this, params, new MRequestListener<ReturnBase>(this) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(ReturnBase returnBase) {
                if (returnBase.status) {
                    loadGroups();
                } else {
                    ToastUtils.toast(ManageGroupActivity.this, returnBase.errMsg);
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
     * The index stored on each model is its position at load time; onReorder compares it with the
     * new positions to find which group moved.
     */
    protected void showGroups(QueryGroupsBean queryGroups) {
        groupModels = new ArrayList<>();
        // Starts at 1, so the first group returned by the server is never listed. For groups A, B,
        // C only B (index 0) and C (index 1) appear.
        for (int i = 1; i < queryGroups.getGroups().size(); i++) {
            ManageGroupModel model = new ManageGroupModel();
            model.groupName = queryGroups.getGroups().get(i).getGroupName();
            model.groupId = queryGroups.getGroups().get(i).getGroupId();
            model.sortNo = queryGroups.getGroups().get(i).getSortNo();
            model.index = i - 1;
            // The key is simply the group id.
            model.groupKey = queryGroups.getGroups().get(i).getGroupId();
            groupModels.add(model.index, model);
        }
        adapter = new GroupListAdapter(this, groupModels);
        adapter.setListener(new GroupListAdapter.GroupListListener() {
            @Override
            public void onRename(ManageGroupModel renameModel, String newname) {
                saveGroup(newname, renameModel.groupId + "");
            }

            @Override
            public void onDelete(ManageGroupModel deleteModel) {
                deleteGroup(deleteModel.groupId + "");
            }

            // Works out the one dragged group from the order after the drop, then sends a single
            // move request.
            @Override
            public void onReorder(List<ManageGroupModel> list) {
                groupModels = (ArrayList<ManageGroupModel>) list;
                //查看是否有位置发生变化
                List<String> sxlist = new ArrayList<>();
                for (int i = 0; i < groupModels.size(); i++) {
                    // Displacement of each row, meaning the distance between its load-time index
                    // and its current position.
                    sxlist.add(Math.abs(groupModels.get(i).index - i) + "");
                }
                // Counts rows whose displacement is 0; if every row is 0, nothing moved and no
                // request is sent.
                int moveNum = 0;
                for (int i = 0; i < sxlist.size(); i++) {
                    if (Integer.parseInt(sxlist.get(i)) == 0) {
                        moveNum += 1;
                    }
                }
                if (moveNum != sxlist.size()) {
                    int sortNo = -1, prenewno = 0, groupId = -1;
                    boolean hasmoved = false;//sxlist的值只有0或者1
                    // A displacement above 1 marks the dragged row, and the last such row wins.
                    // Dragging C from index 3 to the top of A B C D gives D? No: it gives C A B
                    // D... with indexes 3,0,1,2 the displacements are 3,1,1,1, so row 0 is chosen
                    // and prenewno is 0.
                    for (int i = 0; i < sxlist.size(); i++) {
                        if (!sxlist.get(i).equals("0") && !sxlist.get(i).equals("1")) {
                            hasmoved = true;
                            sortNo = groupModels.get(i).sortNo;
                            groupId = groupModels.get(i).groupId;
                            if (i == 0) {
                                prenewno = 0;
                            } else {
                                prenewno = groupModels.get(i - 1).sortNo;
                            }
                        }
                    }
                    // With no displacement above 1, two neighbours were swapped, and the first row
                    // showing 1 is taken as moved. For indexes 0,2,1 the displacements are 0,1,1,
                    // so row 1 moves and prenewno is row 0's sortNo.
                    if (!hasmoved) {
                        int moveIndex = sxlist.indexOf("1");
                        if (moveIndex == 0) {
                            prenewno = 0;
                            sortNo = groupModels.get(0).sortNo;
                            groupId = groupModels.get(0).groupId;
                        } else {
                            sortNo = groupModels.get(moveIndex).sortNo;
                            groupId = groupModels.get(moveIndex).groupId;
                            prenewno = groupModels.get(moveIndex - 1).sortNo;
                        }
                    }
                    // sortNo and groupId stay at -1 only when no moved row was found, which blocks
                    // the request.
                    if (sortNo != -1 && prenewno != -1 && groupId != -1) {
                        moveGroup(groupId + "", sortNo + "", prenewno + "");
                    }
                }
            }
        });
        dragList.setAdapter(adapter);

    }

    /**
     * The dialog fills the screen width and is centred; confirming with text saves a new group and
     * closes it.
     */
    private void showAddGroupDialog() {
        final Dialog dialog = new Dialog(this, R.style.HMDialogStyle); //创建dialog
        dialog.setContentView(R.layout.activity_managegroup_add_dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.dialog_cancle)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.tv_dialog_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText content = (EditText) dialog.findViewById(R.id.et_patientbjname);
                // An empty name only shows a toast, and the dialog stays open for another try.
                if (TextUtils.isEmpty(content.getText().toString())) {
                    ToastUtils.toast(ManageGroupActivity.this, "分组名称不能为空");
                } else {
                    saveGroup(content.getText().toString(), "");
                    dialog.dismiss();
                }
            }
        });
    }


    @Event(R.id.back_btn)
    private void onClickBack(View v) {
        // Code 200 with an empty Intent is returned to the caller before the transition animation
        // plays.
        setResult(200, new Intent());
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Override
    public void onBackPressed() {
        setResult(200, new Intent());
        finish();
        DateUtils2.playForwardTransition(this);
    }

}
