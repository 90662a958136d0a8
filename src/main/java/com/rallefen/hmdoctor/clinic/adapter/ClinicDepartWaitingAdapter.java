/*
 * Turns ClinicSectaWaitItem entries, patients waiting in a department queue, into rows of
 * view_clinicdepartwaiting_item. The adapter is owned by a ClinicDepartWaitingActivity. Each row
 * shows the applicant, the visit status, the current and own call numbers and a return-visit
 * marker. The row's button changes with visitStatus: status 1 opens the registration detail screen
 * for a result, and any other status asks the activity for a permission, then starts a video call.
 * The caller swaps or edits the list through setmList or getmList.
 */
package com.rallefen.hmdoctor.clinic.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.hmdoctor.BaseActivity;
import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.chat.util.VideoCallUtils;
import com.rallefen.hmdoctor.clinic.activity.ClinicDepartWaitingActivity;
import com.rallefen.hmdoctor.clinic.activity.ClinicRegDetailActivity;
import com.rallefen.hmdoctor.clinic.bean.ClinicSectaWaitItem;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClinicDepartWaitingAdapter extends BaseAdapter {
    private List<ClinicSectaWaitItem> mList;
    /**
     * Declared as the concrete activity rather than a Context, because the click handlers need its
     * startActivityForResult and checkPermission.
     */
    private ClinicDepartWaitingActivity mContext;

    public ClinicDepartWaitingAdapter(ClinicDepartWaitingActivity mContext) {
        super();
        this.mContext = mContext;
        // Starts empty, so getCount is 0 until data is set.
        mList = new ArrayList<>();
    }

    public List<ClinicSectaWaitItem> getmList() {
        return mList;
    }

    public void setmList(List<ClinicSectaWaitItem> mList) {
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and injected on first use; recycled rows reuse the holder stored
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_clinicdepartwaiting_item, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ClinicSectaWaitItem item = mList.get(position);

        holder.time.setText("申请时间：" + item.getRegDate());// 申请时间

        holder.name.setText(MyTextUtils.maxEms(item.getMemberName(), 4)); //姓名
        holder.age.setText(item.getAgeStr()); //年龄
        holder.sex.setText(item.getSex()); //性别
        // The icon is made visible first so that a row recycled from one with an unknown sex shows
        // it again. Values other than the two matched strings, null included, hide it with
        // INVISIBLE, which keeps its space.
        holder.iconSex.setVisibility(View.VISIBLE);
        if ("男".equals(item.getSex())) {
            holder.iconSex.setBackgroundResource(R.mipmap.icon_sexman);
        } else if ("女".equals(item.getSex())) {
            holder.iconSex.setBackgroundResource(R.mipmap.icon_sexwoman);
        } else {
            holder.iconSex.setVisibility(View.INVISIBLE);
        }
        holder.tvState.setText(item.getVisitStatusName()); //状态

        // Only status 1 is handled separately; 2 and every other value, for example 0 or 3, fall
        // to default and get green text and the video button. The click handler repeats the same
        // test, so the label and the action always agree.
        switch (item.getVisitStatus()) {
            case 1:
                holder.tvState.setTextColor(mContext.getResources().getColor(
                        R.color.common_gray));
                holder.btnDetail.setText("挂号详情");
                holder.btnDetail.setBackgroundResource(R.drawable.btn_green_selector);
                break;
            case 2:
            default:
                holder.tvState.setTextColor(mContext.getResources().getColor(
                        R.color.common_text_green));
                holder.btnDetail.setText("进入诊室");
                holder.btnDetail.setBackgroundResource(R.drawable.btn_expertred_selector);
                break;
        }

        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getVisitStatus() == 1) {
                    Intent mIntent = new Intent(mContext, ClinicRegDetailActivity.class);
                    mIntent.putExtra("extra.reg.id", item.getRegRecId());
                    // Request code 110 is the code the activity receives in onActivityResult when
                    // this detail screen closes.
                    mContext.startActivityForResult(mIntent, 110);
                } else {
                    // The call starts only from the PermGranted callback, which checkPermission
                    // calls under request code 1005.
                    mContext.checkPermission(new BaseActivity.PermGranted() {
                        @Override
                        public void granted() {
                            // The meeting number and password come from the row, while the meeting
                            // type is read from the application's user info at click time, not
                            // when the row was bound.
                            VideoCallUtils.startCallActivity(mContext,
                                    item.getMeetingNo(),
                                    item.getMeetingPw(), null, 1, false, false, false,
                                    HmApplication.getUserInfo().getMeetingType(), null);
                        }
                    }, 1005);
                }
            }
        });

        holder.applyDoc.setText(item.getApplyDocName()); //申请医生
        holder.numNow.setText(ComUtils.disposeStr(item.getCurrCallNo())); //当前号码

        /* 我的号码需要显示加上红色 */
        String mumeStr = "我的号码：<font color='#e2604e'>" + item.getRegRecNo() + "<font>";

        // Html.fromHtml turns the font tag into a coloured span, so only the number takes the
        // colour and the label stays plain.
        holder.numMe.setText(Html.fromHtml(mumeStr)); //我的号码

        // Only the exact string "1" shows the return-visit marker; null or any other value hides
        // it with GONE.
        if ("1".equals(item.getIsReturn())) {
            holder.again.setVisibility(View.VISIBLE);
        } else {
            holder.again.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * xUtils fills these fields from the ids in view_clinicdepartwaiting_item when a row is first
     * inflated.
     */
    class ViewHolder {

        @ViewInject(R.id.tv_time)
        private TextView time; //申请时间
        @ViewInject(R.id.tv_name)
        private TextView name; //姓名
        @ViewInject(R.id.tv_age)
        private TextView age; //年龄
        @ViewInject(R.id.icon_sex)
        private ImageView iconSex; //性别icon
        @ViewInject(R.id.tv_sex)
        private TextView sex; //性别
        @ViewInject(R.id.tv_state)
        private TextView tvState; //状态
        @ViewInject(R.id.tv_applydoc)
        private TextView applyDoc; //申请人
        @ViewInject(R.id.tv_numnow)
        private TextView numNow; //当前叫号
        @ViewInject(R.id.tv_numme)
        private TextView numMe; //我的号码

        @ViewInject(R.id.btn_detail_vedio)
        private Button btnDetail; //挂号详情&视频

        @ViewInject(R.id.tv_again)
        private TextView again; //复诊
    }
}
