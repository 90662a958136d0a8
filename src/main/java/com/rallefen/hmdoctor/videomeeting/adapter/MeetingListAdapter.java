/*
 * Renders video meetings as list rows, each with a coloured status label, the start time with its
 * weekday and an optional bracketed frequency, the theme and the sponsor. Tapping a row opens
 * VideoMeetDetailActivityNew for that meeting. The adapter reads the caller's list directly and
 * recycles rows through a view holder injected by xUtils. The context must be an Activity because
 * the click handler casts it to play the transition.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.fragment.BaseListFragment;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetDetailActivityNew;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingBean;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MeetingListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<MeetingBean> mList;
    private BaseListFragment parentCallback;

    /**
     * Keeps the given list by reference, so the caller edits it and then notifies the adapter; a
     * null list makes getCount throw.
     */
    public MeetingListAdapter(Context context, BaseListFragment fragment,List<MeetingBean> list)
    {
        this.mContext = context;
        this.parentCallback = fragment;
        this.mList = list;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MeetingViewHolder holder;
        if (null == convertView)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_video_meet_item, null);
            holder = new MeetingViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (MeetingViewHolder) convertView.getTag();
        }

        final MeetingBean meeting = mList.get(position);

        // Status 1 gets colour m10, and statuses 2 and 3 share t20; the label text always comes
        // from the status name.
        if (meeting.getVconStatus() == 1)
        {
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.m10));
        }
        if (meeting.getVconStatus() == 2)
        {
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.t20));
        }
        if (meeting.getVconStatus() == 3)
        {
            holder.stateText.setTextColor(mContext.getResources().getColor(R.color.t20));
        }
        holder.stateText.setText(meeting.getVconStatusName());

        // An empty frequency name adds nothing; otherwise it is wrapped in full-width brackets, so
        // a name F becomes 【F】 at the end of the time line.
        String freqName = "";
        if (MyTextUtils.isEmpty(meeting.getVconFreqName()))
        {
            freqName = "";
        }
        else
        {
            freqName = "【" + meeting.getVconFreqName() + "】";
        }

        // A start time containing a space is treated as date then time: for "D T" with week name W
        // the line reads D W T followed by the frequency suffix, and any part after a second space
        // is dropped.
        if (meeting.getVconStartTime().contains(" "))
        {
            String time[] = meeting.getVconStartTime().split(" ");
            String applyTime = "会议时间：" + MyTextUtils.disposeStr(time[0] + " " + MyTextUtils.disposeStr(meeting.getWeekName()) + " " + time[1]) + freqName;
            holder.applyTimeText.setText(applyTime);
        }
        else
        {
            String applyTime = "会议时间：" + MyTextUtils.disposeStr(meeting.getVconStartTime()) + freqName;
            holder.applyTimeText.setText(applyTime);
        }
        // conTimeText shows the sponsor, not a time.
        holder.nameText.setText("会议主题：" + DateUtils2.disposeStr(meeting.getVconTheme()));
        holder.conTimeText.setText("发起人：" + DateUtils2.disposeStr(meeting.getVconSponsor()));

        // A new listener is set on every bind so a recycled row opens the meeting it now shows,
        // held in the final local.
        holder.evaluateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignores a tap that CommonUtils judges too quick after the previous one.
                if (CommonUtils.isFastDoubleClick())
                {
                    return;
                }
                Intent intent = new Intent(mContext, VideoMeetDetailActivityNew.class);

                // The id goes into the extra as a String, converted from the bean's int.
                intent.putExtra("VideoMeetDetailActivity.vconId", Integer.toString(meeting.getVconId()));
                intent.putExtra("VideoMeetDetailActivity.isMe", 2);
                CommonUtils.startActivity(mContext, intent);
                // Throws ClassCastException if the adapter was built with a context that is not an
                // Activity.
                DateUtils2.playBackTransition((Activity) mContext);
            }
        });
        return convertView;
    }

    static class MeetingViewHolder
    {
        @ViewInject(R.id.tv_state_consultation)
        TextView stateText;

        @ViewInject(R.id.tv_name_consultation)
        TextView nameText;

        @ViewInject(R.id.tv_applytime_consultation)
        TextView applyTimeText;

        @ViewInject(R.id.tv_contime_consultation)
        TextView conTimeText;

        @ViewInject(R.id.layout_evalute)
        RelativeLayout evaluateLayout;
    }
}
