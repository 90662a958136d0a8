/*
 * Hosts a BloodSugarListFragment in fl_content and owns the header above it, which the list shows
 * or hides based on its first page.
 */
package com.rallefen.hmdoctor.healthcheck.vitals

import android.view.View
import android.widget.LinearLayout
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.fragment.LazyLoadFragment

class BloodSugarPatientDataFragment : LazyLoadFragment() {

  private var listFragment: BloodSugarListFragment? = null
  var pid: String? = null

  override fun getLayoutId(): Int {
    return R.layout.fragment_bloodsugar_patientdata
  }

  /**
   * The first call creates the child list and passes this fragment so the list can reach
   * setHeaderVisible. Later calls reuse the child and only refresh it.
   */
  override fun loadData() {
    if (listFragment != null) {
      listFragment!!.refresh()
    } else {
      listFragment = BloodSugarListFragment.newInstance(this, pid)
      childFragmentManager.beginTransaction().replace(R.id.fl_content, listFragment!!).commit()
    }
  }

  fun setHeaderVisible(isVisible: Boolean) {
    if (isVisible) {
      // view is null before the layout exists or after it is destroyed, so the call then does
      // nothing.
      val headerView = view?.findViewById<LinearLayout>(R.id.ll_bloodsugar_header)
      headerView?.visibility = View.VISIBLE
    } else {
      val headerView = view?.findViewById<LinearLayout>(R.id.ll_bloodsugar_header)
      headerView?.visibility = View.GONE
    }
  }

  companion object {
    fun newInstance(pid: String?): BloodSugarPatientDataFragment {
      val fragment = BloodSugarPatientDataFragment()
      fragment.pid = pid
      return fragment
    }
  }
}
