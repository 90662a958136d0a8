/*
 * Loads one patient's blood pressure readings page by page for the signed-in doctor. request
 * builds the query from the doctor id, the base class's page counter and pid, then posts it with a
 * listener that passes the response straight to the base class. parseItems and createAdapter turn
 * each response into rows for the recycler view. The patient is fixed through newInstance before
 * the fragment runs.
 */
package com.rallefen.hmdoctor.healthcheck.vitals

import com.rallefen.hmdoctor.HmApplication
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder
import com.rallefen.hmdoctor.common.utils.ApiUrls
import com.rallefen.hmdoctor.common.views.MRecyclerView
import com.rallefen.hmdoctor.healthcheck.adapter.BloodPressureListAdapter
import com.rallefen.hmdoctor.healthcheck.bean.QueryBloodPressureListBean
import com.rallefen.xutils.mycustom.RequestUtils
import com.rallefen.xutils.mycustom.RallefenParams

class BloodPressureListFragment : BaseRecyclerFragment<QueryBloodPressureListBean?>() {

  /**
   * Sent unchanged as the pid parameter of every page request.
   */
  var pid: String? = null

  override fun createAdapter(view: MRecyclerView, list: List<Any?>): BaseRecyclerAdapter<*> {
    // The runtime list must be an ArrayList, or this cast throws.
    return BloodPressureListAdapter(view, list as ArrayList<QueryBloodPressureListBean.BloodPressureListBean>, this)
  }

  override fun request() {
    val params = RallefenParams(ApiUrls.Endpoints.queryBloodPressureListUrl, RallefenParamsBuilder(context))
    val info = HmApplication.getUserInfo()
    params.addStr("doctorId", info.docId)
    params.addStr("start", page.toString())
    // Page size is fixed at 15 here, independent of the base class.
    params.addStr("limit", 15.toString())
    params.addStr("pid", pid)
    RequestUtils.sendPost(activity, params, BloodPressureRequestListener())
  }

  override fun parseItems(bean: QueryBloodPressureListBean?): List<QueryBloodPressureListBean.BloodPressureListBean>? {
    // The bean may be null, and then no rows are returned.
    return bean?.bloodPressureList
  }

  private inner class BloodPressureRequestListener : RecyclerRequestListener<QueryBloodPressureListBean>() {
    override fun onSuccess(t: QueryBloodPressureListBean) {
      super.onSuccess(t)
    }
  }

  companion object {
    fun newInstance(pid: String?): BloodPressureListFragment {
      val fragment = BloodPressureListFragment()
      fragment.pid = pid
      return fragment
    }
  }
}
