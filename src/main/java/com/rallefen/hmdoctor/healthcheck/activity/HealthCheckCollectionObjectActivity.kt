/*
 * Collects the identity of a person for a health check and posts it to the server, either to
 * register the person being measured or to add a patient. The details are phone, name, sex, age,
 * birth date and address. The "pageFlag" extra picks the title, the button text and the endpoint,
 * and the "flag" extra picks which measurement screen opens after a successful save. Picking a
 * phone goes through SelectPhoneActivity with request code 1010, and onActivityResult fills the
 * fields and locks them for a known member. Age, age unit and birth date stay in step: a typed age
 * or a new unit derives the birth date, a picked birth date derives age and unit, and ageFromBirth
 * stops the two from feeding back into each other.
 */
package com.rallefen.hmdoctor.healthcheck.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.rallefen.hmdoctor.HmApplication
import com.rallefen.hmdoctor.PermissionBaseActivity
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.bean.ReturnBase
import com.rallefen.hmdoctor.common.dao.BasicDataDao
import com.rallefen.hmdoctor.common.dialog.BasicDataChoiceDialog
import com.rallefen.hmdoctor.common.dialog.YmdPickerDialog
import com.rallefen.hmdoctor.common.request.MRequestListener
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder
import com.rallefen.hmdoctor.common.utils.ApiUrls
import com.rallefen.hmdoctor.common.utils.ButtonStyleUtils
import com.rallefen.hmdoctor.common.utils.DateUtils2
import com.rallefen.hmdoctor.consultation.activity.SelectPhoneActivity
import com.rallefen.hmdoctor.consultation.bean.SelectPhoneBean
import com.rallefen.hmdoctor.healthcheck.bean.DistrictBean
import com.rallefen.hmdoctor.healthcheck.bean.SavePatientBean
import com.rallefen.hmdoctor.healthcheck.dialog.ChoiceAddressDialog
import com.rallefen.xutils.mycustom.RequestUtils
import com.rallefen.xutils.mycustom.RallefenParams
import com.rallefen.xutils.otherutils.CommonUtils
import com.rallefen.xutils.otherutils.ToastUtils

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_healthcheck_collection_object.*
import org.xutils.common.util.LogUtil

/**
 * Handles every click itself through onClick, dispatching on the view id, and reads its views
 * through the synthetic layout import, so onCreate must set the content view before any of them is
 * touched.
 */
class HealthCheckCollectionObjectActivity : PermissionBaseActivity(), View.OnClickListener {

    /**
     * Read once from the "flag" extra in onCreate and only read afterwards. savePatient uses it to
     * choose the next screen, and a value outside 1 to 3 opens nothing after a successful save.
     */
    var flag = 0//1:血糖 2：血压 3：血氧饱和度
        private set
    /**
     * Empty means no sex chosen yet, which the submit check rejects. It is filled by the sex
     * dialog or copied from a known member.
     */
    var sexId = ""
    /**
     * Passed as an Int to DateUtils2.getDateBefore and used to preselect the unit dialog, so it
     * must always hold a numeric string.
     */
    var ageUnitId = "1"
    /**
     * Null until the phone picker returns. Both requests post its mid and pid, or empty strings
     * while it is null.
     */
    private var selectedPhone: SelectPhoneBean? = null
    // set when the age field is filled from the chosen birth date, so the watcher skips recomputing it
    var ageFromBirth = false
    /**
     * Created in onCreate and dereferenced with !! when the sex dialog opens, so it must exist
     * before any click.
     */
    private var basicDataDao: BasicDataDao? = null
    /**
     * Chooses the title and button text in onCreate, and which request the submit button sends.
     */
    private var pageFlag = 0//0 采集对象 1 添加患者
    /**
     * These four levels are set either from a known member's data or by the address dialog. Their
     * areaId values are posted, and they are handed back to the dialog as its starting selection.
     */
    var provinceArea: DistrictBean.Areas? = null
    var cityArea: DistrictBean.Areas? = null
    var countyArea: DistrictBean.Areas? = null
    var streetArea: DistrictBean.Areas? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_healthcheck_collection_object)
        val intent = intent
        // The launching intent must carry extras, or the !! throws. A missing "flag" falls back to
        // 0.
        flag = intent.extras!!.getInt("flag", 0)
        pageFlag = getIntent().getIntExtra("pageFlag", 0)
        // Any pageFlag other than 0 or 1 sets neither title nor button text, leaving whatever the
        // layout shows.
        if (pageFlag == 0) {
            tv_titlebar_title.text = "采集对象"
            ButtonStyleUtils.setThemeButton(this, btn_tl, "下一步")
        } else if (pageFlag == 1) {
            tv_titlebar_title.text = "添加患者"
            ButtonStyleUtils.setThemeButton(this, btn_tl, "确定")
        }
        basicDataDao = BasicDataDao(this)
        // The name length limit and the age watcher are installed before the click listeners, so
        // the first edit is already filtered and watched.
        setupNameFilter()
        setupAgeInput()
        imgbtn_titlebar_back.setOnClickListener(this)
        ll_phone_clinicreg.setOnClickListener(this)
        ll_sex_clinicreg.setOnClickListener(this)
        tv_ageunit_clinicreg.setOnClickListener(this)
        img_more_age_clinicreg.setOnClickListener(this)
        ll_birth_clinicreg.setOnClickListener(this)
        btn_tl.setOnClickListener(this)
        ll_address_clinicreg.setOnClickListener(this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1010 matches the request code used when opening SelectPhoneActivity. A cancelled result
        // leaves every field as it was.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            selectedPhone =
                data!!.getSerializableExtra("extra.member") as SelectPhoneBean
            LogUtil.i(selectedPhone.toString())
            val bean = selectedPhone ?: return
            tv_phone_clinicreg.text = bean.telNo
            // An empty mid means the phone has no existing member. The personal fields are
            // unlocked and marked as required so they can be typed in by hand.
            if (TextUtils.isEmpty(bean.mid)) {
                ll_name_clinicreg.isEnabled = true
                ll_sex_clinicreg.isEnabled = true
                ll_birth_clinicreg.isEnabled = true
                tv_age_clinicreg.isEnabled = true
                tv_name_clinicreg.isEnabled = true
                tv_ageunit_clinicreg.isEnabled = true
                img_more_sex_clinicreg.visibility = View.VISIBLE
                img_more_age_clinicreg.visibility = View.VISIBLE
                img_more_birth_clinicreg.visibility = View.VISIBLE
                tv_name_must.visibility = View.VISIBLE
                tv_sex_must.visibility = View.VISIBLE
                tv_age_must.visibility = View.VISIBLE
                tv_birth_must.visibility = View.VISIBLE
            } else {
                ll_name_clinicreg.isEnabled = false
                ll_sex_clinicreg.isEnabled = false
                tv_age_clinicreg.isEnabled = false
                tv_ageunit_clinicreg.isEnabled = false
                tv_name_clinicreg.isEnabled = false
                ll_birth_clinicreg.isEnabled = false
                img_more_sex_clinicreg.visibility = View.INVISIBLE
                img_more_age_clinicreg.visibility = View.INVISIBLE
                img_more_birth_clinicreg.visibility = View.INVISIBLE
                tv_name_clinicreg.setText(bean.memberName)
                tv_sex_clinicreg.text = bean.sex
                // Setting the age runs the age watcher, which derives a birth date from the age
                // using the ageUnitId still in place.
                tv_age_clinicreg.setText(bean.ageNum)
                tv_ageunit_clinicreg.text = bean.ageUnit
                // This comes after the age line so that the member's own birth date replaces the
                // one the watcher just derived.
                tv_birth_clinicreg.text = bean.birthDate
            sexId = bean.sexId
            ageUnitId = bean.ageUnitId
            tv_name_must.visibility = View.INVISIBLE
            tv_sex_must.visibility = View.INVISIBLE
            tv_age_must.visibility = View.INVISIBLE
            tv_birth_must.visibility = View.INVISIBLE
            val sb = StringBuffer()
            // Each level is written into a new area object. A level whose code is empty
            // is left unset. Only non-empty names go into the address
            // label.
            provinceArea = null
            // All four levels are cleared first, so a level this member lacks is not posted with
            // an area left from an earlier address choice.
            cityArea = null
            countyArea = null
            streetArea = null
            if (!TextUtils.isEmpty(bean.provinceCode)) {
                if (provinceArea == null) {
                    provinceArea = DistrictBean.Areas()
                }
                provinceArea!!.areaCode = bean.provinceCode
                // areaId takes the plain province field and areaCode the code. Only areaId is sent
                // by the requests.
                provinceArea!!.areaId = bean.province
                provinceArea!!.areaName = bean.provinceName
                if (!TextUtils.isEmpty(bean.provinceName))
                    sb.append(bean.provinceName)
            }
            if (!TextUtils.isEmpty(bean.cityCode)) {
                if (cityArea == null) {
                    cityArea = DistrictBean.Areas()
                }
                cityArea!!.areaCode = bean.cityCode
                cityArea!!.areaId = bean.city
                cityArea!!.areaName = bean.cityName
                if (!TextUtils.isEmpty(bean.cityName))
                    sb.append(bean.cityName)
            }
            if (!TextUtils.isEmpty(bean.countyCode)) {
                if (countyArea == null) {
                    countyArea = DistrictBean.Areas()
                }
                countyArea!!.areaCode = bean.countyCode
                countyArea!!.areaId = bean.county
                countyArea!!.areaName = bean.countyName
                if (!TextUtils.isEmpty(bean.countyName))
                    sb.append(bean.countyName)
            }
            if (!TextUtils.isEmpty(bean.streetCode)) {
                if (streetArea == null) {
                    streetArea = DistrictBean.Areas()
                }
                streetArea!!.areaCode = bean.streetCode
                streetArea!!.areaId = bean.street
                streetArea!!.areaName = bean.streetName
                if (!TextUtils.isEmpty(bean.streetName))
                    sb.append(bean.streetName)
            }
            // Names are joined without a separator, so the names "A", "B" and "C" give the label
            // "ABC".
            tv_address_clinicreg?.text = sb.toString()
            // The free-text detail address is filled separately from the area label, and the
            // submit check requires both.
            et_address_clinicreg?.setText(bean.addr)
            }
        }
    }

    private fun setupNameFilter() {
        // Limits the name to 20 characters as it is typed or pasted.
        tv_name_clinicreg.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
    }

    private fun setupAgeInput() {
        // Three characters allow at most 999 in whatever unit is selected.
        tv_age_clinicreg.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
        tv_age_clinicreg?.addTextChangedListener(
            object :
                TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    try {
                        // Clearing the age leaves the birth date as it is.
                        if (!TextUtils.isEmpty(s.toString())) {
                            // The flag works once: it is reset here, so only the change made by
                            // the birth picker is skipped and the next edit by the user derives a
                            // birth date again.
                            if (ageFromBirth) {
                                ageFromBirth = false
                            } else {
                                LogUtil.i(s.toString())
                                // For example, typing "30" with unit id "1" shows
                                // getDateBefore(30, 1) in the birth field. A non-numeric text
                                // throws in toInt, and the exception is only logged at the catch
                                // below, so the birth date stays as it was.
                                tv_birth_clinicreg?.text = DateUtils2.getDateBefore(s.toString().toInt(), ageUnitId.toInt())
                            }
                        }
                    } catch (e: Exception) {
                        // Parse failures are swallowed here, so typing never crashes the screen.
                        LogUtil.i(e.message)
                    }
                }
            })
    }

    /**
     * No result is set, so a caller that started this screen for a result receives
     * RESULT_CANCELED.
     */
    override fun onBackPressed() {
        finish()
        DateUtils2.playForwardTransition(this)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        val id=v?.id
        if (id==R.id.imgbtn_titlebar_back){
            finish()
            DateUtils2.playForwardTransition(this)
        }else if (id==R.id.ll_phone_clinicreg){
            // The current phone text is passed as the starting value. The chosen member comes back
            // through onActivityResult with request code 1010.
            val intent = Intent(this, SelectPhoneActivity::class.java)
            val phone = tv_phone_clinicreg.text.toString()
            intent.putExtra("extra.phone.num", phone)
            intent.putExtra("extra.flag", 1)
            startActivityForResult(intent, 1010)
        }else if (id==R.id.ll_sex_clinicreg){
                // The tap is ignored whenever CommonUtils.isFastDoubleClick reports a repeat, so a
                // quick double tap does not open two dialogs.
                if (!CommonUtils.isFastDoubleClick()) {
                    val listener = object : BasicDataChoiceDialog.OnItemChosenListener {
                        override fun onItemChosen(code: String, name: String, id: String) {
                            tv_sex_clinicreg.text = name
                            sexId = id
                        }
                    }
                    val sexList = basicDataDao!!.getSexList()
                    val choiceDialog = BasicDataChoiceDialog(this, listener, sexList)
                    // Preselects the current sex id. Before any choice this is empty.
                    choiceDialog.selectById(sexId)
                    choiceDialog.show()
                }
        }else if (id==R.id.tv_ageunit_clinicreg||id==R.id.img_more_age_clinicreg){
                if (!CommonUtils.isFastDoubleClick()) {
                    val listener = object : BasicDataChoiceDialog.OnItemChosenListener {
                        override fun onItemChosen(code: String, name: String, id: String) {
                            try {
                                tv_ageunit_clinicreg.text = name
                                ageUnitId = id
                                // Changing the unit recomputes the birth date from the age already
                                // entered, with the new unit id. Setting the unit label does not
                                // run the age watcher, so the birth date is set directly here.
                                if (!TextUtils.isEmpty(tv_age_clinicreg.text)) {
                                    tv_birth_clinicreg.text = DateUtils2.getDateBefore(tv_age_clinicreg.text.toString().toInt(), ageUnitId.toInt())
                                }
                            } catch (e: Exception) {
                                LogUtil.i(e.message)
                            }
                        }
                    }
                    // Age units come from DateUtils2.getAgeUnitItems, not from the dao.
                    val genderList = DateUtils2.getAgeUnitItems()
                    val choiceDialog = BasicDataChoiceDialog(this, listener, genderList)
                    choiceDialog.selectById(ageUnitId)
                    choiceDialog.show()
                }
        }else if (id==R.id.ll_birth_clinicreg){
                if (!CommonUtils.isFastDoubleClick()) {
                    // The birth text shown now is passed to the picker as its starting date. It
                    // may be empty.
                    val sdf = tv_birth_clinicreg.text.toString()
                    YmdPickerDialog(this, object : YmdPickerDialog.OnDateSetListener {
                        override fun onDateSet(choiceData: String, before: Int) {
                            // A before value of 1 marks a chosen date later than today. The birth
                            // field is cleared and the age is left unchanged.
                            if (before == 1) {
                                ToastUtils.toast(this@HealthCheckCollectionObjectActivity, "出生日期不可以大于当前时间，请重新选择")
                                tv_birth_clinicreg.text = ""
                            } else {
                                LogUtil.i(choiceData)
                                tv_birth_clinicreg.text = choiceData
                                try {
                                    // The picked text is parsed as yyyy-MM-dd. calculateAgeItem
                                    // returns the age number in dic_code, the unit id in dic_id
                                    // and the unit label in dic_name.
                                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                                    val age = DateUtils2.calculateAgeItem(sdf.parse(tv_birth_clinicreg.text.toString()))
                                    LogUtil.i("${age.dic_code},${age.dic_id},${age.dic_name}")
                                    // The unit id and ageFromBirth are set before the age text. If
                                    // setText ran first, the watcher would derive a birth date
                                    // from the new age and overwrite the date just picked.
                                    ageUnitId = age.dic_id
                                    ageFromBirth = true
                                    tv_age_clinicreg.setText(age.dic_code)
                                    tv_ageunit_clinicreg.text = age.dic_name
                                } catch (e: Exception) {
                                    // If parsing fails, the picked birth date stays shown while
                                    // age and unit keep their old values.
                                    LogUtil.e(e.message)
                                    e.printStackTrace()
                                }
                            }
                        }
                    }, sdf).show()
                }
        }else if (id==R.id.ll_address_clinicreg){
                if (!CommonUtils.isFastDoubleClick()) {
                    val listener = object : ChoiceAddressDialog.OnAreaSelectedListener {
                        override fun onAreaSelected(
                            province: DistrictBean.Areas?,
                            city: DistrictBean.Areas?,
                            county: DistrictBean.Areas?,
                            street: DistrictBean.Areas?
                        ) {
                            // Levels come back nullable and are stored as given, so a null level
                            // clears any earlier area at that depth.
                            provinceArea = province
                            cityArea = city
                            countyArea = county
                            streetArea = street
                            // The label is rebuilt from the non-null levels in order, with no
                            // separator.
                            val sb = StringBuffer()
                            if (provinceArea != null) {
                                sb.append(provinceArea!!.areaName)
                            }
                            if (cityArea != null) {
                                sb.append(cityArea!!.areaName)
                            }
                            if (countyArea != null) {
                                sb.append(countyArea!!.areaName)
                            }
                            if (streetArea != null) {
                                sb.append(streetArea!!.areaName)
                            }
                            tv_address_clinicreg?.text = sb.toString()
                        }
                    }
                    // The current four levels are handed in so the dialog can open on the previous
                    // choice.
                    ChoiceAddressDialog(this, provinceArea, cityArea, countyArea, streetArea, listener).show()
                }
        }else if (id==R.id.btn_tl){
            // The checks run in order: phone, name, sex, age, birth date, area label, detail
            // address. The first empty one shows its message and stops the submit.
            if (TextUtils.isEmpty(tv_phone_clinicreg?.text.toString())) {
                ToastUtils.toast(this, "请输入手机号码")
                return
            }
            if (TextUtils.isEmpty(tv_name_clinicreg?.text.toString())) {
                ToastUtils.toast(this, "请输入姓名")
                return
            }
            if (TextUtils.isEmpty(sexId)) {
                ToastUtils.toast(this, "请选择性别")
                return
            }
            if (TextUtils.isEmpty(tv_age_clinicreg?.text.toString())) {
                ToastUtils.toast(this, "请输入年龄")
                return
            }
            if (TextUtils.isEmpty(tv_birth_clinicreg?.text.toString())) {
                ToastUtils.toast(this, "请选择出生日期")
                return
            }
            if (TextUtils.isEmpty(tv_address_clinicreg?.text.toString())) {
                ToastUtils.toast(this, "请选择家庭住址")
                return
            }
            if (TextUtils.isEmpty(et_address_clinicreg?.text.toString())) {
                ToastUtils.toast(this, "请输入详细地址")
                return
            }
            // pageFlag 1 adds a patient. Any other value, 0 included, goes to the save-and-measure
            // request.
            if (pageFlag == 1) {
                addPatient()
            } else {
                savePatient()
            }
        }
    }

    /**
     * Posts the doctor id and the pat.* fields to savePatientUrl. Unset area levels are passed as
     * null ids, and mid and pid are empty strings when no member was picked. A loading indicator
     * is shown on start and dismissed in finished.
     */
    private fun savePatient() {
        val sp = RallefenParams(ApiUrls.Endpoints.savePatientUrl, RallefenParamsBuilder(this))
        sp.addStr("docId", HmApplication.getUserInfo().docId)
        sp.addStr("pat.addr", et_address_clinicreg?.text.toString())
        sp.addStr("pat.birthDate", tv_birth_clinicreg?.text.toString())
        sp.addStr("pat.city", cityArea?.areaId)
        sp.addStr("pat.county", countyArea?.areaId)
        sp.addStr("pat.memberName", tv_name_clinicreg?.text.toString())
        sp.addStr("pat.mid", if (selectedPhone == null) "" else selectedPhone!!.mid)
        sp.addStr("pat.pid", if (selectedPhone == null) "" else selectedPhone!!.pid)
        sp.addStr("pat.province", provinceArea?.areaId)
        sp.addStr("pat.sex", sexId)
        sp.addStr("pat.street", streetArea?.areaId)
        sp.addStr("pat.telNo", tv_phone_clinicreg?.text.toString())
        RequestUtils.sendPost(this, sp, object : MRequestListener<SavePatientBean>(this) {
            override fun onStart() {
                super.onStart()
                showLoadingIfHidden()
            }

            // The response and its status must not be null, or the !! throws. A false status only
            // shows errMsg and keeps the form open.
            public override fun onSuccessed(bean: SavePatientBean?) {
                if (bean!!.status!!) {
                    // Each measurement screen receives the saved patient's name and pid from
                    // patNew. This screen then finishes so back does not return to the form.
                    if (flag == 1) {//血糖
                        val intent =
                            Intent(this@HealthCheckCollectionObjectActivity, CheckBloodSugarActivity::class.java)
                        intent.putExtra("patName", bean.patNew.memberName)
                        intent.putExtra("pid", bean.patNew.pid)
                        CommonUtils.startActivity(this@HealthCheckCollectionObjectActivity, intent)
                        DateUtils2.playBackTransition(this@HealthCheckCollectionObjectActivity)
                        this@HealthCheckCollectionObjectActivity.finish()
                    } else if (flag == 2) {//血压
                        val intent = Intent(
                            this@HealthCheckCollectionObjectActivity,
                            CheckBloodPressureActivity::class.java
                        )
                        intent.putExtra("patName", bean.patNew.memberName)
                        intent.putExtra("pid", bean.patNew.pid)
                        CommonUtils.startActivity(this@HealthCheckCollectionObjectActivity, intent)
                        DateUtils2.playBackTransition(this@HealthCheckCollectionObjectActivity)
                        this@HealthCheckCollectionObjectActivity.finish()
                    } else if (flag == 3) {//血氧饱和度
                        val intent = Intent(this@HealthCheckCollectionObjectActivity, CheckBloodOxygenActivity::class.java)
                        intent.putExtra("patName", bean.patNew.memberName)
                        intent.putExtra("pid", bean.patNew.pid)
                        CommonUtils.startActivity(this@HealthCheckCollectionObjectActivity, intent)
                        DateUtils2.playBackTransition(this@HealthCheckCollectionObjectActivity)
                        this@HealthCheckCollectionObjectActivity.finish()
                    }
                } else {
                    // The form keeps its values so the user can correct and resubmit.
                    ToastUtils.toast(this@HealthCheckCollectionObjectActivity, bean.errMsg)
                }
            }

            // Called whether the request succeeds or fails, so the loading indicator always
            // closes.
            override fun finished() {
                dismissLoading()
            }
        })
    }

    /**
     * Sends the same fields as savePatient but to saveHtPatientUrl, and instead of opening a
     * measurement screen it reports success to the caller.
     */
    private fun addPatient() {
        val sp = RallefenParams(ApiUrls.Endpoints.saveHtPatientUrl, RallefenParamsBuilder(this))
        sp.addStr("docId", HmApplication.getUserInfo().docId)
        sp.addStr("pat.addr", et_address_clinicreg?.text.toString())
        sp.addStr("pat.birthDate", tv_birth_clinicreg?.text.toString())
        sp.addStr("pat.city", cityArea?.areaId)
        sp.addStr("pat.county", countyArea?.areaId)
        sp.addStr("pat.memberName", tv_name_clinicreg?.text.toString())
        sp.addStr("pat.mid", if (selectedPhone == null) "" else selectedPhone!!.mid)
        sp.addStr("pat.pid", if (selectedPhone == null) "" else selectedPhone!!.pid)
        sp.addStr("pat.province", provinceArea?.areaId)
        sp.addStr("pat.sex", sexId)
        sp.addStr("pat.street", streetArea?.areaId)
        sp.addStr("pat.telNo", tv_phone_clinicreg?.text.toString())
        // Only the status and error message of the response are used, so the plain ReturnBase type
        // is enough here.
        RequestUtils.sendPost(this, sp, object : MRequestListener<ReturnBase>(this) {
            override fun onStart() {
                super.onStart()
                showLoadingIfHidden()
            }

            public override fun onSuccessed(bean: ReturnBase?) {
                // The response and its status must not be null here either, or the !! throws.
                if (bean!!.status!!) {
                    // RESULT_OK is set before finish so the caller receives it. No data intent is
                    // attached.
                    setResult(Activity.RESULT_OK)
                    finish()
                    DateUtils2.playForwardTransition(this@HealthCheckCollectionObjectActivity)
                } else {
                    ToastUtils.toast(this@HealthCheckCollectionObjectActivity, bean.errMsg)
                }
            }

            override fun finished() {
                dismissLoading()
            }
        })
    }
}
