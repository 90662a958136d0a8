/*
 * Binds blood-oxygen records from the adapter's data list into recycled RecyclerView rows.
 * onCreateViewHolder inflates a row and sends whole-row taps to the adapter's own listener.
 * onBindViewHolder then fills in the time, status text, oxygen value and pulse. A record with a
 * nonzero resultStatus gets a highlighted status area, and tapping it opens a hint dialog showing
 * that record's expNotice.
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
import com.rallefen.hmdoctor.healthcheck.bean.QueryBloodOxygenListBean.BloodOxygenListBean
import com.rallefen.hmdoctor.healthcheck.vitals.BloodOxygenListFragment
import org.xutils.common.util.LogUtil
import java.util.ArrayList

class BloodOxygenListAdapter(view: RecyclerView?, list: ArrayList<*>?, private val context: BloodOxygenListFragment) : BaseRecyclerAdapter<Any>(view, list as ArrayList<Any>?) {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_bloodspo_listdata_item, parent, false)
        view.setOnClickListener(this)
        return BloodOxygenViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BloodOxygenViewHolder
        // This cast sits outside the try, so an element that is not a BloodOxygenListBean throws
        // out of onBindViewHolder instead of being logged.
        val item = data[position] as BloodOxygenListBean
        try {
            // 检测时间
            holder.itemView.findViewById<TextView>(R.id.tv_blood_spo_time)?.text = DateUtils2.shortDateTime(item.measureTime)
            // 文案提示
            holder.itemView.findViewById<TextView>(R.id.tv_blood_spo_warn)?.text = item!!.resultStatusName
            // Rows are recycled, so both branches set the arrow visibility, the text color and the
            // click handling. If one branch skipped any of these, a row could keep the previous
            // record's color or dialog. Only 0 counts as the plain case.
            if (item.resultStatus == 0) {
                holder.itemView.findViewById<TextView>(R.id.tv_blood_spo_warn_jt)?.visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_blood_spo_warn)?.setTextColor(context.mActivity.resources.getColor(R.color.m10))
                // View.setOnClickListener marks a view clickable even when given null, so
                // clickability is turned off afterwards.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_blood_spo_warn)?.apply { setOnClickListener(null); isClickable = false }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_blood_spo_warn_jt)?.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_blood_spo_warn)?.setTextColor(context.mActivity.resources.getColor(R.color.t30))
                // The listener captures this bind's item, so the dialog shows that record's
                // expNotice; binding the row again replaces the listener.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_blood_spo_warn)?.setOnClickListener(object : View.OnClickListener {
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
            /*血氧值*/
            holder.itemView.findViewById<TextView>(R.id.tv_num_left)?.text = item.boValue
            /*脉搏*/
            holder.itemView.findViewById<TextView>(R.id.tv_num_right)?.text = item.pulserateValue
        } catch (e: Exception) {
            // A failure here is only logged, and the row keeps whatever fields were already set,
            // possibly from an earlier record.
            LogUtil.i("Exception${e.message}")
        }
    }

    inner class BloodOxygenViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)
}
