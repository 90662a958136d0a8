/*
 * Lists ECG records on two tabs, each a separate EcgRecordListFragment, and narrows the selected
 * tab's list with a tag row, a patient search box and a filter screen. The wherefrom extra picks
 * the title, which title-bar button is shown and the last argument given to both fragments. Every
 * filter change ends in reload on the fragment at the selected tab position, passing the shared
 * fields pid, keyword, searchDocs, searchDate and tagCode, so the other tab keeps whatever it last
 * loaded. Typing in the search box queries patients on the server and fills a popup list; picking
 * one sets pid and reloads.
 */
package com.rallefen.hmdoctor.ecg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.tabs.TabLayout;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.consultation.bean.SearchItem;
import com.rallefen.hmdoctor.ecg.adapter.PatientPopWindowAdapter;
import com.rallefen.hmdoctor.ecg.bean.QueryDeptDoctorsBean;
import com.rallefen.hmdoctor.ecg.bean.QueryEcgPatientsBean;
import com.rallefen.hmdoctor.ecg.list.EcgRecordListFragment;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ecg_report)
public class EcgReportActivity extends PermissionBaseActivity {
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.tablayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.btn_titlebar_right)
    private TextView myPatientButton;
    @ViewInject(R.id.imgbtn_titlebar_right)
    private Button filterButton;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView titleView;

    @ViewInject(R.id.tv_bq_all)
    private TextView allTagButton;
    @ViewInject(R.id.tv_bq_jj)
    private TextView jjTagButton;
    @ViewInject(R.id.tv_bq_j)
    private TextView jTagButton;
    @ViewInject(R.id.tv_bq_pt)
    private TextView ptTagButton;
    @ViewInject(R.id.tv_bq_wfpg)
    private TextView wfpgTagButton;
    @ViewInject(R.id.flex_box)
    private FlexboxLayout tagFlexBox;

    @ViewInject(R.id.view_line)
    private View divider;

    @ViewInject(R.id.ll_serch)
    private LinearLayout searchLayout;
    @ViewInject(R.id.iv_clear_patientsearch)
    private ImageView clearSearchView;
    @ViewInject(R.id.view_back)
    private View backMask;
    @ViewInject(R.id.et_patientsearch)
    private EditText searchEdit;
    public ListPopupWindow patientPopup;
    private PatientPopWindowAdapter patientAdapter;

    /**
     * Filter choices returned by EcgFilterActivity. Both start null, are sent back to that screen
     * when it opens so it can show the current state, and go with every reload.
     */
    public SearchItem searchDate;
    public ArrayList<QueryDeptDoctorsBean.DocsBean> searchDocs;
    /**
     * Tab titles; its size also sets the page count and the offscreen limit, so it must stay the
     * same length as fragments.
     */
    private List<String> statusLabels = Arrays.asList("已评估", "待评估");
    private List<? extends PermissionFragment> fragments;
    private int whereFrom;
    public boolean patientSelected = false;
    public String pid = "";
    public String keyword = "";
    /**
     * True only between a pick from the popup and the next edit of the search text; searchPatients
     * reads it to keep the popup closed after a pick.
     */
    private boolean fromPatientPick = false;
    /**
     * Current tag filter: empty for all, otherwise the code set by the last tag handler; each
     * coded handler skips the reload when its code is already set.
     */
    private String tagCode = "";//标签

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whereFrom = getIntent().getIntExtra("wherefrom", 0);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;//宽度

        // The first four tag buttons get 4/25 of the screen width each and the last gets 1/5, so
        // the row takes 21/25 of the width. For a 1080 px screen: 4*1080/25 = 172 (integer
        // division), 1080/5 = 216, total 904 px.
        int param4w = 4 * width / 25;
        int param5w = width / 5;

        ViewGroup.LayoutParams layoutParams1 = allTagButton.getLayoutParams();
        layoutParams1.width = param4w;//设置宽度
        allTagButton.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = jjTagButton.getLayoutParams();
        layoutParams2.width = param4w;//设置宽度
        jjTagButton.setLayoutParams(layoutParams2);

        ViewGroup.LayoutParams layoutParams3 = jTagButton.getLayoutParams();
        layoutParams3.width = param4w;//设置宽度
        jTagButton.setLayoutParams(layoutParams3);

        ViewGroup.LayoutParams layoutParams4 = ptTagButton.getLayoutParams();
        layoutParams4.width = param4w;//设置宽度
        ptTagButton.setLayoutParams(layoutParams4);

        ViewGroup.LayoutParams layoutParams5 = wfpgTagButton.getLayoutParams();
        layoutParams5.width = param5w;//设置宽度
        wfpgTagButton.setLayoutParams(layoutParams5);

        // Both branches build the fragments while pid and keyword are still empty, so the first
        // load has no patient or keyword; only the final argument differs between the branches.
        if (whereFrom == 1) {//科室心电
            titleView.setText("科室心电报告");
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.t10));
            //创建fragment集合
            fragments = Arrays.asList(
                    EcgRecordListFragment.newInstance("2", pid, keyword, 3),
                    EcgRecordListFragment.newInstance("1", pid, keyword, 3)
            );
        } else {
            titleView.setText("心电报告");
            myPatientButton.setText("我的患者");
            myPatientButton.setVisibility(View.VISIBLE);
            fragments = Arrays.asList(
                    EcgRecordListFragment.newInstance("2", pid, keyword, 1),
                    EcgRecordListFragment.newInstance("1", pid, keyword, 1)
            );
        }

        //创建适配器
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            // The count comes from statusLabels, so getItem(position) must index fragments in step with
            // it.
            @Override
            public int getCount() {
                return statusLabels.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return statusLabels.get(position);
            }
        };
        //绑定适配器
        viewPager.setAdapter(mAdapter);
        // A limit equal to the page count keeps both pages in memory, so neither page is torn down
        // when the user swipes to the other one.
        viewPager.setOffscreenPageLimit(statusLabels.size());
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag row applies only to the first tab; on the second tab it and its divider
                // are hidden. This runs only on a change of tab, so the initial visibility comes
                // from the layout.
                if (tab.getPosition() == 1) {
                    tagFlexBox.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    tagFlexBox.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        patientAdapter = new PatientPopWindowAdapter(this);
        setupPatientPopup();
    }

    @Event(R.id.iv_titlebar_back)
    private void back(View view) {
        finish();
        DateUtils2.playForwardTransition(this);
    }

    @Event(R.id.iv_clear_patientsearch)
    private void clear(View view) {
        searchEdit.setText("");
    }

    /**
     * Puts all five tag buttons back to the gray, unselected style so each tag handler can then
     * highlight only its own button.
     */
    private void resetTagColors() {
        allTagButton.setBackgroundResource(R.drawable.btn_shape_gray_bq);
        jjTagButton.setBackgroundResource(R.drawable.btn_shape_gray_bq);
        jTagButton.setBackgroundResource(R.drawable.btn_shape_gray_bq);
        ptTagButton.setBackgroundResource(R.drawable.btn_shape_gray_bq);
        wfpgTagButton.setBackgroundResource(R.drawable.btn_shape_gray_bq);

        allTagButton.setTextColor(getResources().getColor(R.color.t10));
        jjTagButton.setTextColor(getResources().getColor(R.color.t10));
        jTagButton.setTextColor(getResources().getColor(R.color.t10));
        ptTagButton.setTextColor(getResources().getColor(R.color.t10));
        wfpgTagButton.setTextColor(getResources().getColor(R.color.t10));
    }

    /**
     * Unlike the other tag handlers, this one has no early return, so tapping it reloads even when
     * tagCode is already empty.
     */
    @Event(R.id.tv_bq_all)
    private void tvBgAll(View view) {
        resetTagColors();

        allTagButton.setBackgroundResource(R.drawable.btn_shape_green_bq);
        allTagButton.setTextColor(getResources().getColor(R.color.m10));

        tagCode = "";
        ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(pid, keyword, searchDocs, searchDate, tagCode);
    }

    @Event(R.id.tv_bq_jj)
    private void tvBgJj(View view) {
        resetTagColors();

        jjTagButton.setBackgroundResource(R.drawable.btn_shape_green_bq);
        jjTagButton.setTextColor(getResources().getColor(R.color.m10));

        // The highlight is applied before this check, so a repeated tap restyles the button but
        // sends no reload.
        if ("2".equals(tagCode)) {
            return;
        }

        tagCode = "2";
        ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(pid, keyword, searchDocs, searchDate, tagCode);
    }

    @Event(R.id.tv_bq_j)
    private void tvBgJ(View view) {
        resetTagColors();

        jTagButton.setBackgroundResource(R.drawable.btn_shape_green_bq);
        jTagButton.setTextColor(getResources().getColor(R.color.m10));

        if ("1".equals(tagCode)) {
            return;
        }

        tagCode = "1";
        ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(pid, keyword, searchDocs, searchDate, tagCode);
    }

    @Event(R.id.tv_bq_pt)
    private void tvBgPt(View view) {
        resetTagColors();

        ptTagButton.setBackgroundResource(R.drawable.btn_shape_green_bq);
        ptTagButton.setTextColor(getResources().getColor(R.color.m10));

        if ("3".equals(tagCode)) {
            return;
        }

        tagCode = "3";
        ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(pid, keyword, searchDocs, searchDate, tagCode);
    }

    @Event(R.id.tv_bq_wfpg)
    private void tvBgWfpg(View view) {
        resetTagColors();

        wfpgTagButton.setBackgroundResource(R.drawable.btn_shape_green_bq);
        wfpgTagButton.setTextColor(getResources().getColor(R.color.m10));

        if ("4".equals(tagCode)) {
            return;
        }

        tagCode = "4";
        ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(pid, keyword, searchDocs, searchDate, tagCode);
    }

    @Event(R.id.btn_patientsearch)
    private void search(View view) {
        // A typed search drops any picked patient. pid is reset so the reload goes by the trimmed
        // text alone, and keyword is stored so later tag or filter reloads keep using it.
        patientPopup.dismiss();
        patientSelected = false;
        pid = "";
        keyword = searchEdit.getText().toString().trim();
        ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload("", searchEdit.getText().toString().trim(), searchDocs, searchDate, tagCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        DateUtils2.playForwardTransition(this);
    }

    public void setupPatientPopup() {
        patientPopup = new ListPopupWindow(this);
        patientPopup.setAdapter(patientAdapter);
        patientPopup.setAnchorView(searchLayout);
        // Non-modal so the search box stays editable while the list is open; searchPatients shows
        // backMask behind the list, and a tap on the mask closes the popup.
        patientPopup.setModal(false);
        backMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientPopup.dismiss();
                backMask.setVisibility(View.GONE);
            }
        });
        // Hiding the mask here covers every way the popup closes, including the dismiss calls from
        // search, item clicks and emptied text.
        patientPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backMask.setVisibility(View.GONE);
            }
        });
        patientPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText fires the TextWatcher at once, which clears fromPatientPick and calls
                // searchPatients; fromPatientPick is set true only after that, so when the reply
                // arrives the popup is not shown again.
                searchEdit.setText(patientAdapter.getList().get(position).getMemberName());
                searchEdit.setSelection(searchEdit.getText().toString().length());
                patientPopup.dismiss();
                patientSelected = true;
                fromPatientPick = true;
                // pid comes from the picked row. The keyword field is not updated here, so later
                // tag or filter reloads pass this pid with the previously stored keyword.
                pid = patientAdapter.getList().get(position).getPid();
                ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(patientAdapter.getList().get(position).getPid(), searchEdit.getText().toString().trim(), searchDocs, searchDate, tagCode);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including a setText from code, marks the text as typed rather than
                // picked.
                fromPatientPick = false;
            }

            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear icon and may start a patient query; empty text
                // hides the icon and closes the popup.
                if (searchEdit.getText().toString().length() > 0) {
                    clearSearchView.setVisibility(View.VISIBLE);
                    //判断输入的是否数字
                    if (DateUtils2.isNumeric(searchEdit.getText().toString())) {
                        if (searchEdit.getText().toString().length() >= 7)
                            searchPatients();
                    } else {
                        searchPatients();
                    }
                } else {
                    clearSearchView.setVisibility(View.INVISIBLE);
                    patientPopup.dismiss();
                }
            }
        });
    }

    /**
     * 自动搜索患者
     */
    private void searchPatients() {
        // Posts the signed-in doctor's docId and the untrimmed search text; each qualifying text
        // change starts its own request.
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryEcgPatientsUrl, new RallefenParamsBuilder(this));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        params.addStr("keyword", searchEdit.getText().toString());
        RequestUtils.sendPost(EcgReportActivity.this, params, new MRequestListener<QueryEcgPatientsBean>(this) {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccessed(QueryEcgPatientsBean res) {
                // The popup is shown only when results are non-empty, the text was not set by a
                // pick, and the box still has text when the reply arrives, so a late reply after
                // the box was cleared does not reopen it. The adapter list is replaced whenever
                // results are non-empty, even if the popup stays closed.
                if (res.status) {
                    if (res.getPatients() != null && res.getPatients().size() > 0) {
                        if (!fromPatientPick && searchEdit.getText().toString().length() != 0) {//如果是从列表选别登陆，则不再显示列表信息
                            patientPopup.show();
                            backMask.setVisibility(View.VISIBLE);
                        }
                        patientAdapter.setList(res.getPatients());
                        patientAdapter.notifyDataSetChanged();
                    }
                    // Focus is requested again after every successful reply, whether or not
                    // patients were returned.
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                } else {
                    ToastUtils.toast(EcgReportActivity.this, res.getErrMsg());
                }
            }

            @Override
            public void finished() {
            }
        });
    }


    /**
     * 我的患者点击事件
     */
    @Event(R.id.btn_titlebar_right)
    private void btnMyPatient(View v) {
        // Opens EcgPatientActivity with no extras; this button is shown only when wherefrom is not
        // 1.
        Intent intent = new Intent(EcgReportActivity.this, EcgPatientActivity.class);
        CommonUtils.startActivity(this, intent);
        DateUtils2.playBackTransition(this);
    }

    @Event(R.id.imgbtn_titlebar_right)
    private void imgbtnTitlebarRight(View v) {
        // Passes the current filters under the keys serchDocs and serchDate and waits for request
        // 888, which onActivityResult reads back under the same keys.
        Intent intent = new Intent(EcgReportActivity.this, EcgFilterActivity.class);
        intent.putExtra("serchDocs", searchDocs);
        intent.putExtra("serchDate", searchDate);
        CommonUtils.startActivityForResult(this, intent, 888);
        DateUtils2.playBackTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 888 replaces the filters; any other result leaves them
        // as they were.
        if (requestCode == 888 && resultCode == RESULT_OK) {
            searchDocs = (ArrayList<QueryDeptDoctorsBean.DocsBean>) data.getSerializableExtra("serchDocs");
            searchDate = (SearchItem) data.getSerializableExtra("serchDate");
            // The filter button turns orange when at least one doctor or a date is chosen and gray
            // otherwise, then the selected tab reloads with the new filters and the existing pid,
            // keyword and tagCode.
            if ((searchDocs != null && searchDocs.size() > 0) || (searchDate != null)) {
                filterButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.orange_top));
            } else {
                filterButton.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.g_3));
            }
            ((EcgRecordListFragment) fragments.get(tabLayout.getSelectedTabPosition())).reload(pid, keyword, searchDocs, searchDate, tagCode);
        }
    }
}
