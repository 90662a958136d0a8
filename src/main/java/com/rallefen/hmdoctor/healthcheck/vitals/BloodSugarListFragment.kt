/*
 * Pages through one patient's blood sugar readings and, on the first page, tells the enclosing
 * BloodSugarPatientDataFragment whether to show its header. request posts the doctor id, page, a
 * page size of 15 and pid. The listener checks the response before it hands it to the base class,
 * and parseItems extracts the rows. newInstance sets both pid and the parent reference, and the
 * parent calls it from its loadData.
 */
package com.rallefen.hmdoctor.healthcheck.vitals

import com.rallefen.hmdoctor.HmApplication
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder
import com.rallefen.hmdoctor.common.utils.ApiUrls
import com.rallefen.hmdoctor.common.views.MRecyclerView
import com.rallefen.hmdoctor.healthcheck.adapter.BloodSugarListAdapter
import com.rallefen.hmdoctor.healthcheck.bean.QueryBloodSugarListBean
import com.rallefen.xutils.mycustom.RequestUtils
import com.rallefen.xutils.mycustom.RallefenParams

class BloodSugarListFragment : BaseRecyclerFragment<QueryBloodSugarListBean?>() {

  /**
   * Reference back to the parent; if it is null, rows still load but no header is toggled.
   */
  var patientDataFragment: BloodSugarPatientDataFragment? = null
  var pid: String? = null

  override fun createAdapter(view: MRecyclerView, list: List<Any?>): BaseRecyclerAdapter<*> {
    return BloodSugarListAdapter(view, list as ArrayList<QueryBloodSugarListBean.BloodSugarListBean>, this)
  }

  override fun request() {
    val params = RallefenParams(ApiUrls.Endpoints.queryBloodSugarListUrl, RallefenParamsBuilder(context))
    val info = HmApplication.getUserInfo()
    params.addStr("doctorId", info.docId)
    params.addStr("start", page.toString())
    params.addStr("limit", 15.toString())
    params.addStr("pid", pid)
    RequestUtils.sendPost(activity, params, BloodSugarRequestListener())
  }

  override fun parseItems(bean: QueryBloodSugarListBean?): List<QueryBloodSugarListBean.BloodSugarListBean>? {
    return bean?.bloodSugarList
  }

  private inner class BloodSugarRequestListener : RecyclerRequestListener<QueryBloodSugarListBean?>() {
    override fun onSuccess(t: QueryBloodSugarListBean?) {
      // The first page decides whether the parent shows its list header
      if (page == 1 && t != null) {
        // A non-null first page with rows shows the header and an empty one hides it. Later pages
        // leave the header as page 1 set it, and a null response changes nothing.
        if (!t.bloodSugarList.isEmpty()) {
          if (patientDataFragment != null) {
            patientDataFragment!!.setHeaderVisible(true)
          }
        } else {
          if (patientDataFragment != null) {
            patientDataFragment!!.setHeaderVisible(false)
          }
        }
      }
      // The header state is settled before the base class handles the rows.
      super.onSuccess(t)
    }
  }

  companion object {
    fun newInstance(
      bloodSugarPatientDataFragment: BloodSugarPatientDataFragment,
      pid: String?
    ): BloodSugarListFragment {
      val fragment = BloodSugarListFragment()
      fragment.pid = pid
      fragment.patientDataFragment = bloodSugarPatientDataFragment
      return fragment
    }
  }
}
