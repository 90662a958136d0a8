/*
 * Lets the doctor pick colleagues to invite from a server list. onCreate reads the meeting number
 * and password extras, connects InviteAdapter to the ListView and runs an unfiltered search; the
 * search button repeats the query with the search box text. Each search posts docId and searchStr
 * to the doctor list endpoint behind a non-cancelable loading dialog, clears the current selection
 * and swaps the adapter's list. The confirm button gathers the checked rows: it asks the user to
 * choose when none are checked, and otherwise closes with a confirmation toast.
 */
package com.rallefen.hmdoctor.chat.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.adapter.InviteAdapter;
import com.rallefen.hmdoctor.chat.beans.InviteBean;
import com.rallefen.hmdoctor.chat.beans.InviteItem;
import com.rallefen.hmdoctor.common.dao.UserDataDao;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 邀请医生
 */
@ContentView(R.layout.activity_invite)
public class InviteActivity extends PermissionBaseActivity {

    @ViewInject(R.id.lv_invite)
    private ListView listView;

    private UserDataDao userDataDao;
    private String meetNo, meetPwd;
    private LoadingDialog dialog;
    private InviteAdapter inviteAdapter;

    @ViewInject(R.id.et_searchbox_invite)
    private EditText searchBox;

    @ViewInject(R.id.include_nodata)
    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        meetNo = getIntent().getStringExtra("extra.meetno");
        meetPwd = getIntent().getStringExtra("extra.meetpwd");

        // The adapter holds the ListView so it can draw each row's checkbox from the list's
        // checked positions.
        inviteAdapter = new InviteAdapter(this, listView);
        listView.setAdapter(inviteAdapter);
        // 实例化数据库操作类
        userDataDao = new UserDataDao(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redrawing after a tap lets InviteAdapter repaint each checkbox icon from the
                // ListView's current checked positions.
                inviteAdapter.notifyDataSetChanged();
            }
        });

        dialog = new LoadingDialog(this) {
        };
        // Not cancelable, so the user cannot dismiss it while a search is running; the request
        // callbacks close it.
        dialog.setCancelable(false);
        //搜索列表
        search(null);
    }

    // 按住搜索按钮
    @Event(R.id.search_invite)
    private void onClickSearch(View view) {
        // Sends the box text as typed, so an empty box sends an empty string instead of the null
        // used on the first load.
        search(searchBox.getText().toString());
    }

    // 按住左上角按钮，关闭界面
    @Event(R.id.ll_title_left)
    private void onClickLeft(View view) {
        finish();
    }

    // 点击确认按钮
    @Event(R.id.tv_ok_title)
    private void onClickOk(View view) {

        // The array can hold positions that were checked and then unchecked, stored as false, so
        // only true entries are taken; e.g. {0:true, 2:false, 3:true} yields rows 0 and 3.
        SparseBooleanArray massArray = listView.getCheckedItemPositions();   //保存选中项位置的集合
        ArrayList<InviteItem> arrayList = new ArrayList<>();
        for (int i = 0; i < massArray.size(); i++) {
            if (massArray.valueAt(i)) {
                LogUtil.i("keyAt:" + massArray.keyAt(i));
                arrayList.add((InviteItem) inviteAdapter.getItem(massArray.keyAt(i)));
            }
        }
        // Nothing is checked, so warn and stay on the screen.
        if (arrayList.size() <= 0) {
            ToastUtils.toast(this, "请选择医生");
            return;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            InviteItem inviteItem = arrayList.get(i);
        }
        ToastUtils.toast(this, "已经邀请医生");
        finish();
    }

    /**
     * 搜索医生
     *
     * @param newText
     */
    private void search(String newText) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryVfDocListUrl, new RallefenParamsBuilder(this));
        // docId is the logged-in doctor's id as text; searchStr is null on the first load.
        params.addStr("docId", HmApplication.getUserInfo().getDocId() + "");
        params.addStr("searchStr", newText);
        RequestUtils.sendPost(InviteActivity.this, params, new MRequestListener<InviteBean>(this) {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onSuccessed(InviteBean result) {
                // Dismissed here and again in finished; calling dismiss on a dialog that is no
                // longer showing does nothing.
                if (dialog != null) dialog.dismiss();
                // A false status keeps the old list and shows the server's errMsg.
                if (result.status) {
                    if (result.getRecords().size() <= 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    //选择的清空
                    listView.clearChoices();
                    // Choices are cleared first because checked positions index the old list and
                    // would mark the wrong doctors in the new one.
                    inviteAdapter.setmList(result.getRecords());
                    inviteAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.toast(InviteActivity.this, result.errMsg);
                }
            }

            @Override
            public void finished() {
                if (dialog != null) dialog.dismiss();
            }
        });
    }
}
