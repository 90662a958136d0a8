/*
 * Filter bar above a doctor search list with three drop-downs: hospital, department and
 * professional title. The root view and the child DocSearchFragment are built once and reused when
 * the view is recreated. Titles come from the local BasicDataDao; hospitals and departments are
 * fetched from the server on the first tap of either filter and then cached. Each list starts with
 * a "-1" entry meaning no filter. Every selection updates its label and calls applyFilter, which
 * turns "-1" or unset choices into null before calling the list fragment's search. While a dialog
 * is open the mask and green styling show, and onDismiss puts all three labels back to gray.
 */
package com.rallefen.hmdoctor.clinic.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.clinic.bean.OrgsAndDeptsBean;
import com.rallefen.hmdoctor.clinic.bean.OrgsAndDeptsBean.OrgsBean;
import com.rallefen.hmdoctor.clinic.bean.OrgsAndDeptsBean.RecsBean;
import com.rallefen.hmdoctor.clinic.dialog.BasicDataPickerDialog;
import com.rallefen.hmdoctor.clinic.dialog.DeptPickerDialog;
import com.rallefen.hmdoctor.clinic.dialog.OrgPickerDialog;
import com.rallefen.hmdoctor.common.dao.BasicDataDao;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.hmdoctor.common.request.MRequestListener;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ApiUrls;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 医生查找
 */
public class ClinicSearchFragment extends PermissionFragment implements DialogInterface.OnDismissListener{

    @ViewInject(R.id.v_mask_searchdoc)
    private View maskView;
    @ViewInject(R.id.tv_hospital_searchdoc)
    private TextView hospitalText;
    @ViewInject(R.id.tv_department_searchdoc)
    private TextView departmentText;
    @ViewInject(R.id.tv_zc_searchdoc)
    private TextView titleText;

    /**
     * Index 0 is the "-1" placeholder added in onViewCreated; the rest are the DAO's titles,
     * loaded once.
     */
    private ArrayList<BasicDataItem> titleItems = new ArrayList<>();

    /**
     * Null until the first successful load, after which both dialogs reuse it without another
     * request.
     */
    private OrgsAndDeptsBean orgsAndDepts;
    /**
     * Each stays null until the user picks an entry; picking a "-1" entry also means no filter.
     */
    private OrgsBean selectedOrg;
    private RecsBean selectedDept;
    private BasicDataItem selectedTitle;

    private BasicDataDao dataDao;
    private DocSearchFragment listFragment;
    /**
     * Kept across view recreation so onCreateView hands back the same inflated and injected view.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection runs only on first inflation, because later calls return the existing view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clinicmymk, null);
            x.view().inject(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dataDao = new BasicDataDao(mContext);
        // The kept view comes back with its titles and list fragment already in place.
        if (listFragment != null) {
            return;
        }
        // The "-1" id is what applyFilter treats as "no title filter".
        BasicDataItem item = new BasicDataItem();
        item.dic_id = "-1";
        item.dic_code = "-1";
        item.dic_name = "";
        titleItems.add(item);
        titleItems.addAll(dataDao.getTitleList());

        listFragment = DocSearchFragment.newInstance();
        // Added only once, before any filter can be tapped, so applyFilter always finds it
        // non-null.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
    }

    @Event(R.id.ll_hospital)
    private void hospital(View v) {
        // The first tap loads the lists and opens the hospital dialog from the callback (type 1);
        // later taps open it directly.
        if (orgsAndDepts==null) {
            loadOrgsAndDepts(1);
        } else {
            showHospitalDialog();
        }
    }

    private void showHospitalDialog() {
        maskView.setVisibility(View.VISIBLE);
        // Highlights the active filter in green; onDismiss restores gray for every label.
        hospitalText.setTextColor(ContextCompat.getColor(mContext, R.color.m10));
        Drawable moreDrawable = getResources().getDrawable(R.mipmap.icon_dropdown_green);
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
        hospitalText.setCompoundDrawables(null, null, moreDrawable, null);
        OrgPickerDialog orgDialog = new OrgPickerDialog(mContext, new OrgPickerDialog.OnOrgSelectedListener() {
            @Override
            public void onOrgSelected(OrgsAndDeptsBean.OrgsBean item) {
                selectedOrg = item;
                hospitalText.setText(selectedOrg.getOrgName() + "  ");
                applyFilter();
            }
        }, orgsAndDepts.getOrgs());
        // Pre-selects the current choice, which is null before the first selection.
        orgDialog.selectItem(selectedOrg);
        orgDialog.show();
        // onDismiss hides the mask and resets the styling of all three labels.
        orgDialog.setOnDismissListener(this);
    }

    @Event(R.id.ll_department)
    private void departMent(View v) {
        if (orgsAndDepts==null) {
            loadOrgsAndDepts(2);
        } else {
            showDepartmentDialog();
        }
    }

    private void showDepartmentDialog() {
        maskView.setVisibility(View.VISIBLE);
        departmentText.setTextColor(ContextCompat.getColor(mContext, R.color.m10));
        Drawable moreDrawable = getResources().getDrawable(R.mipmap.icon_dropdown_green);
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
        departmentText.setCompoundDrawables(null, null, moreDrawable, null);
        DeptPickerDialog deptDialog = new DeptPickerDialog(mContext, new DeptPickerDialog.OnDeptSelectedListener() {
            @Override
            public void onDeptSelected(RecsBean item) {
                selectedDept = item;
                departmentText.setText(selectedDept.getBusdeptName() + "  ");
                applyFilter();
            }
        }, orgsAndDepts.getBusdepts());
        deptDialog.selectItem(selectedDept);
        deptDialog.show();
        deptDialog.setOnDismissListener(this);
    }

    /**
     * Needs no request, since titleItems is already filled in onViewCreated.
     */
    @Event(R.id.ll_title)
    private void onTitleClick(View v) {
        maskView.setVisibility(View.VISIBLE);
        titleText.setTextColor(ContextCompat.getColor(mContext, R.color.m10));
        Drawable moreDrawable = getResources().getDrawable(R.mipmap.icon_dropdown_green);
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, moreDrawable, null);
        BasicDataPickerDialog dialog = new BasicDataPickerDialog(mContext, new BasicDataPickerDialog.OnDataSelectedListener() {
            @Override
            public void onDataSelected(BasicDataItem item) {
                selectedTitle = item;
                titleText.setText(selectedTitle.dic_name + "  ");
                applyFilter();
            }
        }, titleItems);
        dialog.selectItem(selectedTitle);
        dialog.show();
        dialog.setOnDismissListener(this);
    }

    /**
     * Resets every label, whichever dialog closed, so no highlight is left behind.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        maskView.setVisibility(View.GONE);
        hospitalText.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
        departmentText.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
        titleText.setTextColor(ContextCompat.getColor(mContext, R.color.t10));
        // One drawable instance with one set of bounds is shared by all three labels.
        Drawable moreDrawable = getResources().getDrawable(R.mipmap.icon_dropdown_gray);
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
        hospitalText.setCompoundDrawables(null, null, moreDrawable, null);
        departmentText.setCompoundDrawables(null, null, moreDrawable, null);
        titleText.setCompoundDrawables(null, null, moreDrawable, null);
    }

    /**
     * type selects the dialog to open after loading: 1 hospital, 2 department; any other value
     * only fills the cache.
     */
    private void loadOrgsAndDepts(final int type) {
        RallefenParams params = new RallefenParams(ApiUrls.Endpoints.queryFDOrgsAndBusdeptsUrl, new RallefenParamsBuilder(mContext));
        params.addStr("docId", HmApplication.getUserInfo().getDocId());
        RequestUtils.sendPost(mContext, params, new MRequestListener<OrgsAndDeptsBean>(mContext) {
            @Override
            public void onStart() {
                showLoadingIfHidden();
            }

            @Override
            public void onSuccessed(OrgsAndDeptsBean result) {
                if (result.isStatus()) {
                    OrgsBean allOrg = new OrgsBean();
                    allOrg.setOrgId("-1");
                    allOrg.setOrgName("");

                    RecsBean allDept = new RecsBean();
                    allDept.setBusdeptId("-1");
                    allDept.setBusdeptName("");

                    orgsAndDepts = result;
                    // Inserted at index 0 so the "all" entries head both pickers.
                    orgsAndDepts.getOrgs().add(0, allOrg);
                    orgsAndDepts.getBusdepts().add(0, allDept);
                    if (type==1) {
                        showHospitalDialog();
                    } else if (type==2) {
                        showDepartmentDialog();
                    }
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
     * Example: org placeholder "-1", no department chosen, title dic_id "5" becomes search(null,
     * null, "5").
     */
    private void applyFilter() {
        String orgId = null == selectedOrg ? null : selectedOrg.getOrgId();
        String deptId = null == selectedDept ? null : selectedDept.getBusdeptId();
        String titleId =  null == selectedTitle ? null : selectedTitle.dic_id;
        // A null result means no filter on that field, both for the placeholder and for a field
        // never chosen.
        if ("-1".equals(titleId)) {
            titleId = null;
        }
        if ("-1".equals(deptId)) {
            deptId = null;
        }
        if ("-1".equals(orgId)) {
            orgId = null;
        }
        listFragment.search(orgId, deptId, titleId);
    }
}
