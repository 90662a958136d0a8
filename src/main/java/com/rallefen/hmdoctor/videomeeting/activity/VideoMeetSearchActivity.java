/*
 * Shows a multi-choice filter screen for video meetings with three groups (posts, hospitals and
 * subjects) and returns every chosen entry of each group to the caller. onCreate fills the post
 * and subject groups from BasicDataDao dictionaries and leaves the hospital group empty.
 * onActivityResult adds hospitals one at a time when a result for request code 100 arrives. Reset
 * clears every per-item select flag and empties the hospital group. Confirm collects the choices
 * into three lists and returns them with RESULT_OK only if at least one condition was chosen. All
 * handlers address the groups by position 0, 1 and 2 in the adapter's list.
 */
package com.rallefen.hmdoctor.videomeeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.main.bean.OrgBean;
import com.rallefen.hmdoctor.videomeeting.adapter.VideoMeetSearchAdapter;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetSearchBean;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetSearchItem;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 类描述：视频会议筛选（职务、医院、学科）
 */
@ContentView(R.layout.activity_videomeetsearch)
public class VideoMeetSearchActivity extends PermissionBaseActivity {

    private BasicDataDao basicDataDao;

    /**
     * Dictionary rows read once in onCreate; each row becomes a VideoMeetSearchItem carrying its
     * dic_name and dic_id, and the rows are not used after that.
     */
    private ArrayList<BasicDataItem> professionItems;
    private ArrayList<BasicDataItem> departmentItems;

    private VideoMeetSearchAdapter searchAdapter;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;
    @ViewInject(R.id.lv_search)
    private ListView listView;
    @ViewInject(R.id.btn_left)
    private Button leftButton;
    @ViewInject(R.id.btn_right)
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText("筛选");
        ButtonStyleUtils.setThemeHollowButton(this, leftButton, "重置");
        ButtonStyleUtils.setThemeButton(this, rightButton, "确认");

        basicDataDao = new BasicDataDao(this);
        searchAdapter = new VideoMeetSearchAdapter(this);
        listView.setAdapter(searchAdapter);

        professionItems = basicDataDao.getDocPostList();//获取所有职务字典
        departmentItems = basicDataDao.getSubjectList();//获取所有学科字典

        ArrayList<VideoMeetSearchBean> list = new ArrayList<>();

        VideoMeetSearchBean bean1 = new VideoMeetSearchBean();
        bean1.setTitle("请选择职务");

        ArrayList<VideoMeetSearchItem> list1 = new ArrayList<>();
        for (int i = 0; i < professionItems.size(); i++) {
            VideoMeetSearchItem item = new VideoMeetSearchItem();
            item.setName(professionItems.get(i).dic_name);
            item.setId(professionItems.get(i).dic_id);
            list1.add(item);
        }

        bean1.setList(list1);
        list.add(bean1);

        VideoMeetSearchBean bean2 = new VideoMeetSearchBean();
        bean2.setTitle("请选择医院");
        // The hospital group starts with no entries. Unlike the other two groups, an entry here
        // counts as chosen just by being present, and no select flag is checked.
        ArrayList<VideoMeetSearchItem> list2 = new ArrayList<>();

        bean2.setList(list2);
        list.add(bean2);

        VideoMeetSearchBean bean3 = new VideoMeetSearchBean();
        bean3.setTitle("请选择学科");

        ArrayList<VideoMeetSearchItem> list3 = new ArrayList<>();
        for (int i = 0; i < departmentItems.size(); i++) {
            VideoMeetSearchItem item = new VideoMeetSearchItem();
            item.setName(departmentItems.get(i).dic_name);
            item.setId(departmentItems.get(i).dic_id);
            list3.add(item);
        }

        bean3.setList(list3);
        list.add(bean3);

        // The adapter's list is the only state shared by reset, onActivityResult and confirm.
        searchAdapter.setList(list);

        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.ibtn_close)
    private void onClickClose(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.btn_left)
    private void onClickReset(View view) {

        // Turns off the select flag of every item in every group, which undoes the post and
        // subject choices.
        for (int i = 0; i < searchAdapter.getList().size(); i++) {
            for (int j = 0; j < searchAdapter.getList().get(i).getList().size(); j++) {
                searchAdapter.getList().get(i).getList().get(j).setSelect(false);
            }
        }

        // Hospitals are chosen by presence rather than by flag, so they must be removed outright.
        // The size check makes sure position 1 is the hospital group before clearing it.
        if (searchAdapter.getList().size() == 3) {
            searchAdapter.getList().get(1).getList().clear();
        }

        searchAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that are not RESULT_OK, are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            OrgBean item = (OrgBean) data.getSerializableExtra("item");
            // Requires the three-group layout so that position 1 is the hospital group.
            if (searchAdapter != null && searchAdapter.getList().size() == 3) {
                //医院已在列表中则不重复添加
                int position = -1;
                // Looks for an entry with the same org id. An OrgBean with a null id never
                // matches, so it is always appended as a new entry. position keeps the last
                // matching index, but only whether it is still -1 matters.
                for (int i = 0; i < searchAdapter.getList().get(1).getList().size(); i++) {
                    if (item.getOrgId() != null && item.getOrgId().equals(searchAdapter.getList().get(1).getList().get(i).getId())) {
                        position = i;
                    }
                }

                if (position == -1) {
                    VideoMeetSearchItem i = new VideoMeetSearchItem();
                    i.setName(item.getOrgName());
                    i.setId(item.getOrgId());
                    searchAdapter.getList().get(1).getList().add(i);
                    // Refreshes only when something was added; a duplicate leaves both the list
                    // and the view unchanged.
                    searchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Event(R.id.btn_right)
    private void onClickOK(View view) {
        ArrayList<VideoMeetSearchBean> filterList = searchAdapter.getList();
        //职务
        ArrayList<VideoMeetSearchItem> docDocpost = new ArrayList<>();
        //医院
        ArrayList<VideoMeetSearchItem> docHospital = new ArrayList<>();
        //学科
        ArrayList<VideoMeetSearchItem> docBusdept = new ArrayList<>();

        // Counts each selected post and each selected subject, but the hospital group adds at most
        // one however many entries it holds. For example, 2 posts, 3 hospitals and no subject give
        // num = 3.
        int num = 0;//已选筛选条件数
        for (int i = 0; i < filterList.size(); i++) {
            switch (i) {
                case 0:
                    for (int j = 0; j < filterList.get(i).getList().size(); j++) {
                        if (filterList.get(i).getList().get(j).isSelect()) {
                            num++;
                            docDocpost.add(filterList.get(i).getList().get(j));
                        }
                    }
                    break;

                case 1:
                    if (filterList.get(i).getList().size() > 0) {
                        num++;
                        // Takes the adapter's own hospital list object rather than copying its
                        // entries into the new list made above.
                        docHospital = filterList.get(i).getList();
                    }
                    break;

                case 2:
                    for (int j = 0; j < filterList.get(i).getList().size(); j++) {
                        if (filterList.get(i).getList().get(j).isSelect()) {
                            num++;
                            docBusdept.add(filterList.get(i).getList().get(j));
                        }
                    }
                    break;
            }
        }

        // With nothing chosen, a toast asks for a condition and the screen stays open. Otherwise
        // all three lists are returned, empty ones included.
        if (num == 0) {
            ToastUtils.toast(VideoMeetSearchActivity.this, "请选择筛选条件");
        } else {
            Intent i = new Intent();
            i.putExtra("docDocpost", docDocpost);
            i.putExtra("docHospital", docHospital);
            i.putExtra("docBusdept", docBusdept);
            this.setResult(RESULT_OK, i);
            finish();
        }
    }

}
