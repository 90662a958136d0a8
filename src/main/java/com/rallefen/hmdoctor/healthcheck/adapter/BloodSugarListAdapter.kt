/*
 * Binds blood-sugar records from the adapter's data list into recycled RecyclerView rows.
 * onCreateViewHolder inflates the row and sends whole-row taps to the adapter. onBindViewHolder
 * sets a top divider only on the first row, then fills in the measuring period, the result, the
 * status and the time. Records with a nonzero resultStatus get a direction arrow, a highlight
 * color and a tappable area that opens a hint dialog with expNotice.
 */
package com.rallefen.hmdoctor.healthcheck.adapter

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
import com.rallefen.hmdoctor.healthcheck.bean.QueryBloodSugarListBean.BloodSugarListBean
import com.rallefen.hmdoctor.healthcheck.vitals.BloodSugarListFragment
import org.xutils.common.util.LogUtil
import java.util.ArrayList

class BloodSugarListAdapter(view: RecyclerView?, list: ArrayList<*>?, private val context: BloodSugarListFragment) : BaseRecyclerAdapter<Any>(view, list as ArrayList<Any>?) {
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_bloodsugar_listdata, parent, false)
        // Row taps are handled by the click logic that BaseRecyclerAdapter gives the adapter,
        // which is separate from the status-area listener set during bind.
        view.setOnClickListener(this)
        return BloodSugarViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BloodSugarViewHolder
        // This cast runs before the try, so a wrong element type is not caught by the logging
        // below.
        val item = data[position] as BloodSugarListBean
        try {
            // Only position 0 shows line_top. Because the view is recycled, every other position
            // must hide it explicitly. The !! means a layout without line_top throws, and the
            // catch below only logs it, which skips the rest of this bind.
            if (position == 0) {
                holder.itemView.findViewById<View>(R.id.line_top)!!.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<View>(R.id.line_top)!!.visibility = View.GONE
            }
            // 测量时段
            holder.itemView.findViewById<TextView>(R.id.tv_food_time)?.setText(item.tiName)
            // 结果
            holder.itemView.findViewById<TextView>(R.id.tv_result_num)?.setText(item.resultNum)
            // 文案提示
            holder.itemView.findViewById<TextView>(R.id.tv_warn_text)?.setText(item!!.resultStatusName)
            // A status of 0 uses color t10. Every other value uses t30 and turns on the arrow and
            // the dialog.
            if (item.resultStatus == 0) {
                holder.itemView.findViewById<TextView>(R.id.tv_blood_warn_jt)?.visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_warn_text)?.setTextColor(context.mActivity.resources.getColor(R.color.t10))
                // Clearing the listener stops a recycled row from opening an earlier record's
                // dialog, though the view stays clickable.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_blood_warn)?.setOnClickListener(null)
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_blood_warn_jt)?.visibility = View.VISIBLE
                // Status 1 shows "↓" and any other nonzero status shows "↑"; for example, status 3
                // gives "↑".
                if (item.resultStatus == 1) {
                    holder.itemView.findViewById<TextView>(R.id.tv_blood_warn_jt)?.text = "↓"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tv_blood_warn_jt)?.text = "↑"
                }
                holder.itemView.findViewById<TextView>(R.id.tv_warn_text)?.setTextColor(context.mActivity.resources.getColor(R.color.t30))
                // The listener captures this bind's item, so the dialog shows the expNotice of the
                // record currently on the row.
                holder.itemView.findViewById<LinearLayout>(R.id.ll_blood_warn)?.setOnClickListener(object : View.OnClickListener {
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
//          检测时间
            holder.itemView.findViewById<TextView>(R.id.tv_create_date)?.setText(DateUtils2.shortDateTime(item.measureTime))
        } catch (e: Exception) {
            // The failure is logged and the row may keep fields from a previous bind.
            LogUtil.i("Exception${e.message}")
        }

    }

    inner class BloodSugarViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)
}
