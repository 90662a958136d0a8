/*
 * Hosts the "my patients" page: it styles the status bar and adds one child PatientListFragment
 * into fl_patient. It also wires the search and add-patient buttons. Adding a patient opens the
 * collection screen with pageFlag 1 under request code 100, and an OK result makes the child list
 * reload.
 */
package com.rallefen.hmdoctor.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.rallefen.hmdoctor.PermissionFragment;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.utils.StatusBarUtils;
import com.rallefen.hmdoctor.healthcheck.activity.HealthCheckCollectionObjectActivity;
import com.rallefen.hmdoctor.healthcheck.activity.PatientSearchActivity;
import com.rallefen.xutils.otherutils.CommonUtils;

import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 我的患者页
 */

public class PatientFragment extends PermissionFragment {

    /**
     * Set only on the first onViewCreated; onActivityResult calls refresh on it.
     */
    PatientListFragment patientListFragment;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so injection runs once and the child container persists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_patient, null);
            x.view().inject(this, rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtils.setStatusBarColor(getActivity(), ContextCompat.getColor(getContext(), R.color.b10));
        StatusBarUtils.fitTitleBar(getActivity(), rootView.findViewById(R.id.rl_title));
        if (isDarkMode()) {
            StatusBarUtils.applyDarkMode(getActivity());
        } else {
            StatusBarUtils.applyLightMode(getActivity());
        }

        // Adds the child list only once, so returning to this page does not stack another list
        // fragment in fl_patient.
        if (!initialized) {
            patientListFragment = PatientListFragment.newInstance();
            getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_patient, patientListFragment)
                .commit();
        }
        initialized = true;
    }

    @Event(R.id.iv_patient_search)
    private void search(View view) {
        Intent intent = new Intent(getActivity(), PatientSearchActivity.class);
        CommonUtils.startActivity(getActivity(), intent);
        DateUtils2.playBackTransition(getActivity());
    }

    @Event(R.id.tv_add_patient)
    private void addPatient(View view) {
        Intent intent = new Intent(getActivity(), HealthCheckCollectionObjectActivity.class);
        intent.putExtra("pageFlag", 1);
        // Started from the fragment, so the result comes to onActivityResult below; the request
        // code 100 must match the check there.
        startActivityForResult(intent, 100);
        DateUtils2.playBackTransition(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 100 reloads the child list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            patientListFragment.refresh();
        }
    }
}
