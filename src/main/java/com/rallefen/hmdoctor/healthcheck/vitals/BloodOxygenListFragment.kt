/*
 * Shows one patient's blood oxygen readings as a paged list for the signed-in doctor. The base
 * fragment calls request to post a page query. The listener returns the response through
 * super.onSuccess, parseItems takes the row list out of the bean, and createAdapter binds the rows
 * to MRecyclerView. pid should be set, normally by newInstance, before the first request.
 */
package com.rallefen.hmdoctor.healthcheck.vitals

import com.rallefen.hmdoctor.HmApplication
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter
import com.rallefen.hmdoctor.common.fragment.BaseRecyclerFragment
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder
import com.rallefen.hmdoctor.common.utils.ApiUrls
import com.rallefen.hmdoctor.common.views.MRecyclerView
import com.rallefen.hmdoctor.healthcheck.adapter.BloodOxygenListAdapter
import com.rallefen.hmdoctor.healthcheck.bean.QueryBloodOxygenListBean
import com.rallefen.xutils.mycustom.RequestUtils
import com.rallefen.xutils.mycustom.RallefenParams

class BloodOxygenListFragment : BaseRecyclerFragment<QueryBloodOxygenListBean?>() {

  var pid: String? = null

  override fun createAdapter(view: MRecyclerView, list: List<Any?>): BaseRecyclerAdapter<*> {
    // The cast requires the list to be an ArrayList at runtime; because of erasure it does not
    // check the element type.
    return BloodOxygenListAdapter(view, list as ArrayList<QueryBloodOxygenListBean.BloodOxygenListBean>, this)
  }

  override fun request() {
    val params = RallefenParams(ApiUrls.Endpoints.queryBloodOxygenListUrl, RallefenParamsBuilder(context))
    val info = HmApplication.getUserInfo()
    params.addStr("doctorId", info.docId)
    // start carries the page counter itself, not an item offset, and limit caps each page at 15
    // rows.
    params.addStr("start", page.toString())
    params.addStr("limit", 15.toString())
    params.addStr("pid", pid)
    RequestUtils.sendPost(activity, params, BloodOxygenRequestListener())
  }

  override fun parseItems(bean: QueryBloodOxygenListBean?): List<QueryBloodOxygenListBean.BloodOxygenListBean>? {
    // A null response gives null, not an empty list.
    return bean?.bloodOxygenList
  }

  private inner class BloodOxygenRequestListener : RecyclerRequestListener<QueryBloodOxygenListBean>() {
    override fun onSuccess(t: QueryBloodOxygenListBean) {
      super.onSuccess(t)
    }
  }

  companion object {
    fun newInstance(pid: String?): BloodOxygenListFragment {
      val fragment = BloodOxygenListFragment()
      fragment.pid = pid
      return fragment
    }
  }
}
