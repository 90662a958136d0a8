/*
 * Shows a patient's name, sex and age taken from the launching intent and serves as a hub for that
 * patient. Tapping the data icon opens HealthCheckPatientDataActivity. Tapping a blood sugar,
 * blood pressure or blood oxygen row opens the matching check screen. Each of these launches
 * carries the patient id and name. The call icon requests phone permissions first and dials the
 * stored number only when the request succeeds. All five fields are filled in onCreate before any
 * listener can fire, and the listeners read them through the getters.
 */
package com.rallefen.hmdoctor.healthcheck.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.luck.picture.lib.permissions.RxPermissions
import com.rallefen.hmdoctor.PermissionBaseActivity
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.utils.DateUtils2
import com.rallefen.hmdoctor.common.utils.PhoneCallUtil
import com.rallefen.xutils.otherutils.ToastUtils
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_healthcheckdata.*
import org.xutils.common.util.LogUtil

class HealthCheckDataKActivity:PermissionBaseActivity(){
    /**
     * Each field stays null until onCreate reads the intent, and stays null afterwards if the
     * launcher did not put that extra.
     */
    private var pid:String?=null
    private var patName:String?=null
    private var patSex:String?=null
    private var patAge:String?=null
    private var telNo:String?=null

    /**
     * The click listeners below read these getters, so they see whatever onCreate copied from the
     * intent, null included.
     */
    fun getPid() = pid

    fun getPatName() = patName

    fun getTelNo() = telNo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_healthcheckdata)

        tv_titlebar_title.text = "健康检测"
        imgbtn_titlebar_back.setOnClickListener {
            finish()
            // The transition call comes after finish(), the same order used in onBackPressed.
            DateUtils2.playForwardTransition(this)
        }
        patName = intent.getStringExtra("patName")
        patSex = intent.getStringExtra("patSexStr")
        patAge = intent.getStringExtra("patAgeStr")
        pid = intent.getStringExtra("pid")
        telNo = intent.getStringExtra("telNo")

        // A missing extra is concatenated as the literal text "null". For example, with no age
        // extra the line reads "患者：name | sex | null".
        tv_patientinfo.text="患者："+patName+" | "+patSex+" | "+patAge

        iv_healthdata?.setOnClickListener {
            val intent = Intent(this, HealthCheckPatientDataActivity::class.java)
            // The extras go under the companion's keys so that they match what
            // HealthCheckPatientDataActivity reads from its bundle. The three check screens below
            // use the literal keys "patName" and "pid" instead.
            intent.putExtra(HealthCheckPatientDataActivity.getPidKey(), pid)
            intent.putExtra(HealthCheckPatientDataActivity.getPatientNameKey(), getPatName())
            startActivity(intent)
            DateUtils2.playBackTransition(this)
        }

        ll_blood_sugar?.setOnClickListener {
            val intent = Intent(this, CheckBloodSugarActivity::class.java)
            intent.putExtra("patName", getPatName())
            intent.putExtra("pid", pid)
            startActivity(intent)
            DateUtils2.playBackTransition(this)
        }

        ll_blood_pressure?.setOnClickListener {
            val intent = Intent(this, CheckBloodPressureActivity::class.java)
            intent.putExtra("patName", getPatName())
            intent.putExtra("pid", pid)
            startActivity(intent)
            DateUtils2.playBackTransition(this)
        }
        ll_blood_oxygen?.setOnClickListener {
            val intent = Intent(this, CheckBloodOxygenActivity::class.java)
            intent.putExtra("patName", getPatName())
            intent.putExtra("pid", pid)
            startActivity(intent)
            DateUtils2.playBackTransition(this)
        }

        iv_maketopat?.setOnClickListener {
            // RxPermissions asks for both permissions together, and the consumer gets true only
            // when both are granted.
            RxPermissions(this)
                    .request(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE)
                    .subscribe(Consumer { aBoolean ->
                        //未获取权限后,可以提示，不影响其他操作
                        if (aBoolean) {
                            LogUtil.i("telNo:"+getTelNo())
                            // The number is the "telNo" extra copied in onCreate, passed straight
                            // to dialPhone.
                            PhoneCallUtil.dialPhone(this@HealthCheckDataKActivity, getTelNo(), null)
                        } else {
                            ToastUtils.toast(this@HealthCheckDataKActivity, "请开启拨打电话权限")
                        }
                    })
        }
    }


    /**
     * The base back handling runs first, then this follows the same finish-then-transition order
     * as the title-bar back button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        DateUtils2.playForwardTransition(this)
    }

}
