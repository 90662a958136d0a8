/*
 * Offers three icons that each open HealthCheckCollectionObjectActivity. The only difference
 * between them is the integer "flag" extra: 1 for iv_blood_sugar, 2 for iv_blood_press and 3 for
 * iv_blood_spo. The activity registers itself as the click listener for all four views, and
 * onClick picks the branch by view id. Launches go through CommonUtils.startActivity followed by
 * the back transition. Leaving finishes the activity with the forward transition.
 */
package com.rallefen.hmdoctor.healthcheck.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rallefen.hmdoctor.PermissionBaseActivity
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.utils.DateUtils2
import com.rallefen.xutils.otherutils.CommonUtils
import kotlinx.android.synthetic.main.activity_healthmonitoring_select.*

class HealthMonitoringSelectActivity: PermissionBaseActivity(),View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_healthmonitoring_select)
        // The !! throws if the layout lacks one of these views. Registering this activity sends
        // every tap to onClick.
        iv_blood_sugar!!.setOnClickListener(this)
        iv_blood_press!!.setOnClickListener(this)
        iv_blood_spo!!.setOnClickListener(this)

        imgbtn_titlebar_back!!.setOnClickListener(this)
        tv_titlebar_title!!.text = "健康检测"
    }

    override fun onClick(v: View?) {
                // Any id not listed here falls through the when and does nothing.
                when (v?.id) {
                    R.id.iv_blood_sugar -> {
                        val intent = Intent(this@HealthMonitoringSelectActivity, HealthCheckCollectionObjectActivity::class.java)
                        // The receiving screen has to tell the three kinds apart by this value,
                        // because the three intents are otherwise identical.
                        intent.putExtra("flag", 1)
                        // The launch goes through CommonUtils rather than startActivity directly,
                        // and playBackTransition runs right after it.
                        CommonUtils.startActivity(this@HealthMonitoringSelectActivity, intent)
                        DateUtils2.playBackTransition(this@HealthMonitoringSelectActivity)
                    }
                    R.id.iv_blood_press -> {
                        val intent = Intent(this@HealthMonitoringSelectActivity, HealthCheckCollectionObjectActivity::class.java)
                        intent.putExtra("flag", 2)
                        CommonUtils.startActivity(this@HealthMonitoringSelectActivity, intent)
                        DateUtils2.playBackTransition(this@HealthMonitoringSelectActivity)
                    }
                    R.id.iv_blood_spo -> {
                        val intent = Intent(this@HealthMonitoringSelectActivity, HealthCheckCollectionObjectActivity::class.java)
                        intent.putExtra("flag", 3)
                        CommonUtils.startActivity(this@HealthMonitoringSelectActivity, intent)
                        DateUtils2.playBackTransition(this@HealthMonitoringSelectActivity)
                    }
                    R.id.imgbtn_titlebar_back -> {
                        finish()
                        DateUtils2.playForwardTransition(this@HealthMonitoringSelectActivity)
                    }
                }
    }

    // Back skips the base handling and finishes directly, the same as the title-bar branch in
    // onClick.
    override fun onBackPressed() {
        finish()
        DateUtils2.playForwardTransition(this)
    }
}
