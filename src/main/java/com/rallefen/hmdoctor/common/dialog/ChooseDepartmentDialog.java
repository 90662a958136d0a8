/*
 * Full-screen two-level department picker: the left list holds top-level departments read from
 * BasicDataDao, and choosing one loads its children into the right list. Each choice is reported
 * through ChooseKeshiDialogListener and the dialog closes. The 不限 option reports its label, a left
 * item with no children reports itself, and a right item reports both names. tEaraPosition and
 * tBlockPosition carry the left and right indexes between the constructor, the click handlers,
 * selectDefult and selectById. The constructor runs init, which calls selectDefult, so selectById
 * can be called afterwards to override the starting selection by department number.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.adapter.LeftAdapter;
import com.rallefen.hmdoctor.common.adapter.RightAdapter;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.DicBusdeptItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

/***
 * ** 选择科室Dialog
 */
public class ChooseDepartmentDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    ListView mListView;
    ListView sListView;

    private ImageButton back;
    private TextView title;
    private LinearLayout layout;

    private ChooseKeshiDialogListener listener;

    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;

    private ArrayList<DicBusdeptItem> leftItem;
    private ArrayList<DicBusdeptItem> rightItem;

    BasicDataDao basicDataDao;

    private String unlimit;

    /**
     * Index into leftItem of the chosen parent department; it must be a valid index when unlimit
     * is not 不限, because selectDefult reads leftItem at it.
     */
    int tEaraPosition;
    /**
     * Index into rightItem of the chosen sub-department; it is passed back unchanged when a left
     * item without children is picked.
     */
    int tBlockPosition;
    int isUnlimite = 0;// 判断不限是否选中
    private TextView text_buxian;


    /**
     * Receives the parent name, the sub-department name (empty when there is none), both indexes,
     * and the id of the department finally chosen, as text.
     */
    public interface ChooseKeshiDialogListener {
        void back(String startDepartment, String endDepartment,
                  int startPosition, int endPosition, String deptnum);
    }

    public ChooseDepartmentDialog(Context context,
                                  ChooseKeshiDialogListener listener, int tEaraPosition,
                                  int tBlockPosition, String unlimit) {
        super(context);
        this.listener = listener;
        this.mContext = context;
        this.tBlockPosition = tBlockPosition;
        this.tEaraPosition = tEaraPosition;
        this.unlimit = unlimit;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_tab_todaykinds);
        WindowManager.LayoutParams lParams = this.getWindow().getAttributes();
        lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lParams);

        back = (ImageButton) this.findViewById(R.id.imgbtn_titlebar_back);
        title = (TextView) this.findViewById(R.id.tv_titlebar_title);
        layout = (LinearLayout) this.findViewById(R.id.layout_title);

        mListView = (ListView) this.findViewById(R.id.list_main);
        sListView = (ListView) this.findViewById(R.id.list_subordinate);
        layout = (LinearLayout) this.findViewById(R.id.layout_title);
        layout.setVisibility(View.VISIBLE);


        text_buxian = (TextView) this.findViewById(R.id.text_buxian);
        text_buxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUnlimite = 0;
                // The 不限 option returns its shown label with an empty sub name, zero indexes and
                // an empty id, so the caller gets no department number.
                listener.back(text_buxian.getText().toString(), "", 0, 0, "");
                dismiss();
            }
        });

        title.setText("选择学科");

        basicDataDao = new BasicDataDao(mContext);
        // An empty string asks the DAO for top-level departments; the same call with a department
        // id as text returns that department's children.
        leftItem = basicDataDao.selectBusdept("");

        leftAdapter = new LeftAdapter(mContext, leftItem);
        mListView.setAdapter(leftAdapter);
        // Must run after the left adapter is attached, since selectDefult sets its selection and
        // reads leftItem.
        selectDefult();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a department clears the 不限 highlight.
                text_buxian.setTextColor(mContext.getResources().getColor(R.color.black));
                text_buxian.setBackgroundColor(mContext.getResources().getColor(R.color.white));


                tEaraPosition = position;
                leftAdapter.setSelectedPosition(tEaraPosition);
                leftAdapter.notifyDataSetInvalidated();
                // Each left tap rebuilds the right list with a new adapter, dropping any earlier
                // sub-department highlight.
                rightItem = basicDataDao.selectBusdept(""
                        + leftItem.get(position).busdept_id);
                rightAdapter = new RightAdapter(mContext, rightItem);
                sListView.setAdapter(rightAdapter);
                // A department without children is itself the answer. For example, tapping left
                // row 2 with no children reports that row's name, index 2, the previous
                // tBlockPosition and the row's own id.
                if (rightItem.size() == 0) {// 没有右边
                    listener.back(leftItem.get(tEaraPosition).busdept_name, "",
                            tEaraPosition, tBlockPosition, leftItem.get(position).busdept_id + "");
                    dismiss();
                } else {// 有右边
                    // The right-hand listener is set again here because rightItem and rightAdapter
                    // were just replaced, and it reads those fields when clicked.
                    sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            tBlockPosition = position;
                            rightAdapter.setSelectedPosition(tBlockPosition);
                            rightAdapter.notifyDataSetInvalidated();
                            listener.back(leftItem.get(tEaraPosition).busdept_name,
                                    rightItem.get(position).busdept_name,
                                    tEaraPosition, tBlockPosition, rightItem.get(position).busdept_id + "");
                            dismiss();
                        }
                    });
                }

            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void selectDefult() {
        // unlimit must not be null, as equals is called on it; the exact text 不限 highlights that
        // option and leaves both lists unselected.
        if (unlimit.equals("不限")) {
            text_buxian.setTextColor(mContext.getResources().getColor(R.color.common_green));
            text_buxian.setBackgroundColor(mContext.getResources().getColor(R.color.list_lightgray));
        } else {
            text_buxian.setTextColor(mContext.getResources().getColor(R.color.black));
            text_buxian.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            // Otherwise the incoming indexes restore the last choice: the left row is highlighted
            // and its children are loaded with tBlockPosition marked. The right adapter is new and
            // attached right after, so it draws the mark without a separate notify.
            leftAdapter.setSelectedPosition(tEaraPosition);
            leftAdapter.notifyDataSetInvalidated();

            rightItem = basicDataDao.selectBusdept(""
                    + leftItem.get(tEaraPosition).busdept_id);
            rightAdapter = new RightAdapter(mContext, rightItem);
            sListView.setAdapter(rightAdapter);

            rightAdapter.setSelectedPosition(tBlockPosition);

            // Without this listener, right-hand taps would do nothing until a left row is tapped,
            // because the listener in init is only installed by a left click.
            sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    tBlockPosition = position;
                    rightAdapter.setSelectedPosition(tBlockPosition);
                    rightAdapter.notifyDataSetInvalidated();
                    listener.back(leftItem.get(tEaraPosition).busdept_name,
                            rightItem.get(position).busdept_name,
                            tEaraPosition, tBlockPosition, rightItem.get(position).busdept_id + "");
                    dismiss();
                }
            });
        }

    }

    /**
     * 根据deptnum判断选中项
     *
     * @param deptnum
     */
    public void selectById(String deptnum) {

        if (MyTextUtils.isEmpty(deptnum)) {
            return;
        }

        // Empty numbers, and numbers the DAO cannot resolve, leave the selection made by
        // selectDefult untouched.
        DicBusdeptItem obj = basicDataDao.selectBusdeptInfo(deptnum);
        if (obj == null) {
            return;
        }

        // Any resolved department turns off the 不限 highlight.
        text_buxian.setTextColor(mContext.getResources().getColor(R.color.black));
        text_buxian.setBackgroundColor(mContext.getResources().getColor(R.color.white));

        // Walks the left adapter's list to find either the department itself or its parent among
        // the top-level entries.
        ArrayList<DicBusdeptItem> parentDeptlist = leftAdapter.getmList();
        if (parentDeptlist != null && !parentDeptlist.isEmpty()) {
            for (int i = 0; i < parentDeptlist.size(); i++) {
                DicBusdeptItem item = parentDeptlist.get(i);
                // A top-level match selects that row and shows an empty right list, then returns
                // so no sibling lookup happens.
                if (obj.busdept_id == item.busdept_id) {//正好是大项目的
                    tEaraPosition = i;
                    leftAdapter.setSelectedPosition(tEaraPosition);
                    leftAdapter.notifyDataSetInvalidated();

                    rightItem = new ArrayList<>();
                    rightAdapter = new RightAdapter(mContext, rightItem);
                    sListView.setAdapter(rightAdapter);
                    return;
                } else if (obj.parent_id != null
                        && obj.parent_id.equals("" + item.busdept_id)) {
                    // A matching parent selects its row, and the loop stops so the children can be
                    // loaded below.
                    tEaraPosition = i;
                    leftAdapter.setSelectedPosition(tEaraPosition);
                    leftAdapter.notifyDataSetInvalidated();
                    break;
                }
            }
        }


        // A department with no parent that was not found in the left list ends here, after the
        // highlight change.
        if (MyTextUtils.isEmpty(obj.parent_id)) {
            return;
        }


        // Loads the department's siblings by its parent id and marks the one whose id matches; if
        // none matches, tBlockPosition keeps its old value.
        rightItem = basicDataDao.selectBusdept("" + obj.parent_id);
        if (rightItem != null && !rightItem.isEmpty()) {
            rightAdapter = new RightAdapter(mContext, rightItem);
            sListView.setAdapter(rightAdapter);

            for (int i = 0; i < rightItem.size(); i++) {
                DicBusdeptItem item = rightItem.get(i);
                if (obj.busdept_id == item.busdept_id) {
                    tBlockPosition = i;
                    rightAdapter.setSelectedPosition(tBlockPosition);
                    break;
                }
            }


            // Reports using tEaraPosition as set by the loop above; if no parent row was found, it
            // keeps its constructor or earlier value.
            sListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    tBlockPosition = position;
                    rightAdapter.setSelectedPosition(tBlockPosition);
                    rightAdapter.notifyDataSetInvalidated();
                    listener.back(leftItem.get(tEaraPosition).busdept_name,
                            rightItem.get(position).busdept_name,
                            tEaraPosition, tBlockPosition, rightItem.get(position).busdept_id + "");
                    dismiss();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        // Only the title-bar back button is handled; any other view passed in is ignored.
        if (v == back) {
            dismiss();
        }
    }
}
