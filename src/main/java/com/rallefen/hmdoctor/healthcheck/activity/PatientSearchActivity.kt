/*
 * Drives a patient search screen: each non-empty edit of the query field posts a search for up to
 * 30 of the doctor's patients and shows the result in the recycler list. While the field is empty,
 * the saved search history is shown as tappable cells instead. A sequence counter shared by the
 * text watcher and searchPatients drops replies that arrive after a newer query or a clear.
 * Tapping a patient stores the current query in UserDataDao history and opens
 * HealthCheckDataKActivity. Deleting a patient posts a delete request and then re-runs the last
 * search.
 */
package com.rallefen.hmdoctor.healthcheck.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.rallefen.hmdoctor.HmApplication
import com.rallefen.hmdoctor.PermissionBaseActivity
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter
import com.rallefen.hmdoctor.common.bean.ReturnBase
import com.rallefen.hmdoctor.common.dao.UserDataDao
import com.rallefen.hmdoctor.common.dao.beans.AmSearchRecItem
import com.rallefen.hmdoctor.common.dialog.HintDialog2
import com.rallefen.hmdoctor.common.request.MRequestListener
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder
import com.rallefen.hmdoctor.common.utils.ApiUrls
import com.rallefen.hmdoctor.common.utils.DateUtils2
import com.rallefen.hmdoctor.common.views.MRecyclerView
import com.rallefen.hmdoctor.main.adapter.PatientAdapter
import com.rallefen.hmdoctor.main.bean.PatientChildBean
import com.rallefen.xutils.mycustom.RequestUtils
import com.rallefen.xutils.mycustom.RallefenParams
import com.rallefen.xutils.otherutils.CommonUtils
import com.rallefen.xutils.otherutils.ToastUtils

class PatientSearchActivity : PermissionBaseActivity() {
    lateinit var mRv: MRecyclerView
    lateinit var adapter: PatientAdapter
    var searchHistory: ArrayList<AmSearchRecItem> = ArrayList()
    var mList: ArrayList<PatientChildBean.MemberlistBean> = ArrayList()
    /**
     * Set only when the field becomes non-empty. deletePatient re-searches with it, and that is
     * reached only from list rows that themselves came from such a search, so it is initialized by
     * then.
     */
    lateinit var searchText: String
    lateinit var userDataDao: UserDataDao
    /**
     * Bumped by every new search and by clearing the field; a reply is shown only if its captured
     * value still equals this. E.g. typing "a" then "ab" gives seqs 1 and 2, so a late reply for 1
     * is dropped; clearing then sets 3, dropping the reply for 2 as well.
     */
    var requestSeq = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patientsearch)
        userDataDao = UserDataDao(this@PatientSearchActivity)

        (findCachedView(R.id.tv_titlebar_title) as TextView).text = "我的患者"
        findCachedView(R.id.imgbtn_titlebar_back)?.setOnClickListener {
            finish()
            DateUtils2.playForwardTransition(this@PatientSearchActivity)
        }

        mRv = findViewById<MRecyclerView>(R.id.mrv_patientsearch)!!
        (findCachedView(R.id.et_patientsearch) as EditText?)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if(s!!.isEmpty()) {
                    // Invalidates any search still in flight so its reply cannot refill the list
                    // after the field was cleared.
                    requestSeq++
                    findCachedView(R.id.iv_clear_patientsearch)!!.visibility = View.GONE
                    // Null clears the list and shows the no-data view; history is then reloaded
                    // into the panel that the non-empty branch hides.
                    showPatients(null)
                    loadSearchHistory()
                }else{
                    findCachedView(R.id.iv_clear_patientsearch)!!.visibility = View.VISIBLE
                    findCachedView(R.id.ll_history)!!.visibility = View.GONE
                    searchText = s.toString()
                    // One request per text change; the order in which replies arrive is handled by
                    // requestSeq.
                    searchPatients(searchText)
                }
            }

        })

        findCachedView(R.id.iv_clear_patientsearch)?.setOnClickListener {
            (findCachedView(R.id.et_patientsearch) as EditText).setText(null)
        }

        findCachedView(R.id.tv_clear_history)?.setOnClickListener {
            val dialog = object : HintDialog2(this@PatientSearchActivity){

                override fun onOkClicked() {
                    this.dismiss()
                    // Only touches the store when history is loaded, then reloads so the now-empty
                    // panel hides itself.
                    if(searchHistory.isNotEmpty()) {
                        userDataDao.clearSearchRec(4)
                        loadSearchHistory()
                    }
                }

                override fun onCancelClicked() {
                    this.dismiss()
                }

            }
            dialog.setMessage("确定清除历史吗?")
            dialog.show()

        }

        val onDeleteListener = object : PatientAdapter.OnDeleteListener{
            override fun delete(pid: String?) {
                deletePatient(pid)
            }

        }
        adapter = PatientAdapter(this@PatientSearchActivity, mRv, mList, onDeleteListener)

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemClick(v: View?, position: Int) {
                // position indexes mList, the same instance handed to the adapter, because
                // showPatients refills it in place rather than reassigning it.
                val bean = mList[position]
                // Records the field text at the moment of the tap, which is the query that
                // produced this row.
                saveSearchHistory((findCachedView(R.id.et_patientsearch) as EditText).text.toString())
                val intent = Intent(this@PatientSearchActivity, HealthCheckDataKActivity::class.java)
                intent.putExtra("patName", bean.memberName)
                intent.putExtra("patSexStr", bean.memberSex)
                intent.putExtra("patAgeStr", bean.memberAge)
                intent.putExtra("pid", bean.pid)
                intent.putExtra("telNo", bean.memberTelNo)

                CommonUtils.startActivity(this@PatientSearchActivity, intent)
                DateUtils2.playBackTransition(this@PatientSearchActivity)

            }

        })
        mRv.adapter = adapter


        // The field starts empty, so the history panel is shown if anything is stored.
        loadSearchHistory()

    }

    fun loadSearchHistory(){
        if(searchHistory.isEmpty()) {
            searchHistory.clear()
        }
        // Reads records under the same value 4 used by saveSearchHistory and clearSearchRec.
        searchHistory = userDataDao.getSearchRecList(4)
        if(searchHistory.isEmpty()){
            findCachedView(R.id.ll_history)!!.visibility = View.GONE
        }else {
            findCachedView(R.id.ll_history)!!.visibility = View.VISIBLE
        }
        //显示历史，使用流式布局
        (findCachedView(R.id.fl_search_history) as FlexboxLayout).removeAllViews()
        // Cells are rebuilt from scratch after removeAllViews, so reloading never duplicates them.
        // Tapping a cell writes its text into the field, which fires afterTextChanged and thus a
        // search; the cursor is then moved to the end.
        for (item in searchHistory ){
            val view = LayoutInflater.from(this@PatientSearchActivity).inflate(R.layout.view_historycell_patient_item, null)
            view.findViewById<TextView>(R.id.tv_cell)?.setText(item.search_content)
            view.findViewById<TextView>(R.id.tv_cell)?.setOnClickListener(View.OnClickListener {
                (findCachedView(R.id.et_patientsearch) as EditText).setText(item.search_content)
                (findCachedView(R.id.et_patientsearch) as EditText).setSelection((findCachedView(R.id.et_patientsearch) as EditText).getText().toString().length)

            })
            (findCachedView(R.id.fl_search_history) as FlexboxLayout).addView(view)

        }
    }

    /**
     * 检索我的患者
     *
     * @param queryStr  检索词
     */
    fun searchPatients(queryStr: String ){
        //TODO:关闭软键盘



        var params = RallefenParams(ApiUrls.Endpoints.queryMyPatientsUrl, RallefenParamsBuilder(this@PatientSearchActivity))
        var userInfo = HmApplication.getUserInfo()
        params.addStr("doctorId", userInfo.getDocId())
        params.addStr("start", "1")
        params.addStr("limit", "30")
        params.addStr("queryStr", queryStr)
        // Captured per request so the callback can compare it against later bumps.
        val seq = ++requestSeq
        RequestUtils.sendPost(this@PatientSearchActivity, params, object : MRequestListener<PatientChildBean>(this) {
            public override fun onSuccessed(patientChildBean: PatientChildBean?) {
                if (seq != requestSeq) return
                // A false status shows the server's errMsg and leaves the previous list in place.
                if(patientChildBean?.status!!){
                    showPatients(patientChildBean)
                }else{
                    ToastUtils.toast(this@PatientSearchActivity, patientChildBean.errMsg)
                }

            }

            override fun onStart() {
                super.onStart()
                showLoadingIfHidden()
            }

            public override fun finished() {
                // Dismissal lives here, not in onSuccessed, so the early return for stale replies
                // does not skip it.
                dismissLoading()

            }
        })
    }

    /**
     * Empties and refills mList in place, since the adapter and the click handler hold this same
     * instance. The no-data view is shown for a null bean, a null member list or an empty one.
     */
    fun showPatients( patientChildBean: PatientChildBean?) {
        if(patientChildBean == null) {
            findCachedView(R.id.view_nodata)!!.visibility = View.VISIBLE
            mList.clear()
        }else {
            if (patientChildBean!!.getMemberlist() != null && patientChildBean!!.getMemberlist().size > 0) {
                findCachedView(R.id.view_nodata)!!.visibility = View.GONE
            } else {
                findCachedView(R.id.view_nodata)!!.visibility = View.VISIBLE
            }
            mList.clear()
            patientChildBean!!.getMemberlist()?.let { mList.addAll(it) }
        }
        adapter.notifyDataSetChanged()
    }


    fun saveSearchHistory(str: String?) {
        // Stores the query with the current time in milliseconds and an empty third argument,
        // under the value 4 that loadSearchHistory reads.
        userDataDao.saveSearchRec(System.currentTimeMillis(), str, "", 4)
    }



    /*****************************************************************************
     * Function:     onBackPressed
     */
    public override fun onBackPressed() {
        // Mirrors the title bar back button: finish, then the same DateUtils2 transition, without
        // calling super.
        finish()
        DateUtils2.playForwardTransition(this@PatientSearchActivity)

    }

    fun deletePatient(pid: String?) {
        val params = RallefenParams(ApiUrls.Endpoints.deleteMyPatientUrl, RallefenParamsBuilder(this@PatientSearchActivity))
        val userInfo = HmApplication.getUserInfo()
        params.addStr("doctorId", userInfo.getDocId())
        // The patient's pid is sent under the key htpId.
        params.addStr("htpId", pid)
        RequestUtils.sendPost(this@PatientSearchActivity, params, object : MRequestListener<ReturnBase>(this) {
            public override fun onSuccessed(s: ReturnBase?) {
                if (s!!.isStatus) {
                    ToastUtils.toast(this@PatientSearchActivity, "删除成功")
                    // Refreshes with the last query; searchPatients bumps requestSeq, so any older
                    // search reply is dropped.
                    searchPatients(searchText)
                } else {
                    ToastUtils.toast(this@PatientSearchActivity, s.errMsg)
                }
            }

            override fun onStart() {
                // Unlike the search listener, this onStart does not call super.onStart.
                showLoadingIfHidden()
            }

            public override fun finished() {
                dismissLoading()
            }
        })
    }


    private var viewCache: HashMap<Int,View?>? = null
    private fun findCachedView(id: Int): View? {
        val cachedViews = viewCache ?: HashMap<Int, View?>().apply { viewCache = this }
        // Kotlin's getOrPut treats a null value as absent, so ids not found in the layout are
        // looked up again on each call, while found views are stored once.
        return cachedViews.getOrPut(id) { findViewById(id) }
    }

}
