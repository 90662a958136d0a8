/*
 * Binds blood-pressure records from the adapter's data list into recycled RecyclerView rows. The
 * flow matches the other vitals adapters: onCreateViewHolder inflates the row and sends row taps
 * to the adapter, and onBindViewHolder fills in each field. Here the status arrow also shows a
 * direction, and the reading is built from two values joined by a slash. A nonzero resultStatus
 * makes the status area open a hint dialog with the record's expNotice.
 */
package com.rallefen.hmdoctor.healthcheck.adapter

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallefen.hmdoctor.R
import com.rallefen.hmdoctor.common.adapter.BaseRecyclerAdapter
import com.rallefen.hmdoctor.common.dialog.HintDialog
import com.rallefen.hmdoctor.common.utils.DateUtils2
import com.rallefen.hmdoctor.healthcheck.bean.QueryBloodPressureListBean.BloodPressureListBean
import com.rallefen.hmdoctor.healthcheck.vitals.BloodPressureListFragment
import org.xutils.common.util.LogUtil
import java.util.ArrayList

class BloodPressureListAdapter(view: RecyclerView?, list: ArrayList<*>?, private val context: BloodPressureListFragment) : BaseRecyclerAdapter<Any>(view, list as ArrayList<Any>?) {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_bloodpressure_listdata_item, parent, false)
        view.setOnClickListener(this)
        return BloodPressureViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BloodPressureViewHolder
        // An element of any other type fails this cast before the try, so the exception is not
        // caught here.
        val item = data[position] as BloodPressureListBean
        try {
            // 检测时间
            holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_time)?.text = DateUtils2.shortDateTime(item.measureTime)
            // 文案提示
            holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn)?.text = item!!.resultStatusName
            // Every branch resets the arrow, the color and the listener, because a recycled row
            // may still hold another record's state.
            if (item.resultStatus == 0) {
                holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn_jt)?.visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn)?.setTextColor(context.mActivity.resources.getColor(R.color.m10))
                // Clickability is cleared after removing the listener, because
                // setOnClickListener(null) still leaves the view clickable.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_blood_pressure_warn)?.apply { setOnClickListener(null); isClickable = false }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn_jt)?.visibility = View.VISIBLE
                // Status 1 shows a down arrow, and any other nonzero status shows an up arrow. For
                // example, status 2 gives "↑".
                if (item.resultStatus == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn_jt)?.text = "↓"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn_jt)?.text = "↑"
                }
                holder.itemView.findViewById<TextView>(R.id.tv_blood_pressure_warn)?.setTextColor(context.mActivity.resources.getColor(R.color.t30))
                // The dialog message comes from the item captured at bind time, and the OK button
                // only dismisses the dialog.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_blood_pressure_warn)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        object : HintDialog(context.mContext) {
                            override fun onOkClicked() {
                                this.dismiss()
                            }
                        }.apply {
                            setMessage(item!!.expNotice)
                            setMessageGravity(Gravity.LEFT)
                            setOkText("知道了")
                            show()
                        }
                    }
                })
            }
            /*血压值*/
            var dp = item!!.dpValue
            // Null or blank parts become empty strings so the text never shows "null". For
            // example, spValue "120" with dpValue null displays "120/", and both present as "120"
            // and "80" display "120/80".
            if (dp.isNullOrBlank()) {
                dp = ""
            }
            var sp = item.spValue
            if (sp.isNullOrBlank()) {
                sp = ""
            }
            holder.itemView.findViewById<TextView>(R.id.tv_num_left)?.text = "$sp/$dp"
            /*脉搏*/
            holder.itemView.findViewById<TextView>(R.id.tv_num_right)?.text = item.hrValue
        } catch (e: Exception) {
            // Exceptions are only logged, so a row that fails partway can show a mix of new and
            // stale fields.
            LogUtil.i("Exception${e.message}")
        }
    }

    inner class BloodPressureViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)
}
