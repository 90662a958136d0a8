/*
 * Shows a patient's recorded blood sugar, blood pressure and blood oxygen data as three swipeable
 * tabs. Each tab is a fragment built with the patient id read from the launching bundle under the
 * companion's keys. The adapter takes its page count and titles from tabTitles and its pages from
 * fragments. Both lists must therefore keep the same length and order. Leaving by back or by the
 * title-bar button finishes the activity and plays the forward transition.
 */
package com.rallefen.hmdoctor.healthcheck.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.rallefen.hmdoctor.PermissionBaseActivity
import com.rallefen.hmdoctor.PermissionFragment
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.utils.DateUtils2
import com.rallefen.hmdoctor.healthcheck.vitals.BloodOxygenListFragment
import com.rallefen.hmdoctor.healthcheck.vitals.BloodPressureListFragment
import com.rallefen.hmdoctor.healthcheck.vitals.BloodSugarPatientDataFragment
import kotlinx.android.synthetic.main.activity_healthcheck_patientdata.*
import java.util.Arrays

class HealthCheckPatientDataActivity : PermissionBaseActivity(), View.OnClickListener {
    /**
     * Position i here labels fragments[i]. The list size also sets the page count and the
     * offscreen limit.
     */
    private var tabTitles :   List<String>? = Arrays.asList("血糖","血压","血氧")
    /**
     * Assigned in initViewPager before the adapter is attached. The adapter unwraps it with !!, so
     * it must be set first.
     */
    private var fragments: List<PermissionFragment?>? = null
    private var patientName: String?=""
    private var pid: String?=""

    companion object {
        /**
         * Callers must put their extras under these names; HealthCheckDataKActivity gets them
         * through the getters below.
         */
        private var PID_KEY = "pid";
        private var PATIENT_NAME_KEY = "patientName"

        fun getPidKey() = PID_KEY

        fun getPatientNameKey() = PATIENT_NAME_KEY
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_healthcheck_patientdata)
        imgbtn_titlebar_back.setOnClickListener(this)

        val intent = intent
        // With no extras the bundle is null, so patientName and pid both end up null.
        val bundle = intent.getExtras()
        patientName = bundle?.getString(PATIENT_NAME_KEY)
        pid = bundle?.getString(PID_KEY)
        // A name N gives the title "N健康数据", while a null or blank name gives just "健康数据".
        tv_titlebar_title?.text = if (patientName.isNullOrBlank()) "健康数据" else patientName + "健康数据"
        initViewPager()
    }

    private fun initViewPager(){
        // The order sugar, pressure, oxygen matches tabTitles. The pid is passed on as read,
        // possibly null.
        fragments = Arrays.asList(
                BloodSugarPatientDataFragment.newInstance(pid),
                BloodPressureListFragment.newInstance(pid),
                BloodOxygenListFragment.newInstance(pid))

        // This local adapter captures the activity's tabTitles and fragments. getItem unwraps with
        // !!, so a null entry would throw when its page is built.
        class myFragmentPaperAdapter(fragmentManager: androidx.fragment.app.FragmentManager) : androidx.fragment.app.FragmentPagerAdapter(fragmentManager) {
            override fun getCount() = tabTitles!!.size

            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                return fragments!![position]!!
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabTitles!![position]
            }

        }
        viewpager.adapter = myFragmentPaperAdapter(supportFragmentManager)
        // With three tabs a limit of 3 keeps every page alive while the user swipes between them.
        viewpager.offscreenPageLimit = tabTitles!!.size
        viewpager.currentItem=0
        // The tabs take their labels from getPageTitle. Passing true makes them rebuild if the
        // adapter's data changes.
        tablayout.setupWithViewPager(viewpager,true)
        tablayout.tabMode = TabLayout.MODE_FIXED
    }

    /**
     * Back skips the base handling and finishes directly, matching the title-bar button in
     * onClick.
     */
    override fun onBackPressed() {
        finish()
        DateUtils2.playForwardTransition(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgbtn_titlebar_back -> {
                finish()
                DateUtils2.playForwardTransition(this)
            }
        }
    }

}
