/*
 * Lists video meetings from a list shared with the hosting list fragment. Each row shows the
 * status name colored by status code, the start time with its weekday, an optional bracketed
 * frequency, the theme and the sponsor. Tapping a row opens VideoMeetDetailActivityNew with the
 * meeting id and an isMe value of 2. requestPost sends a request about one meeting for the
 * logged-in doctor and shows a blocking loading dialog while it runs. When the reply status is
 * true it asks the fragment to refresh its list.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dialog.HintDialog;
import com.rallefen.hmdoctor.common.dialog.LoadingDialog;
import com.rallefen.hmdoctor.common.fragment.DefaultMyListViewFragment;
import com.rallefen.hmdoctor.common.request.RallefenParamsBuilder;
import com.rallefen.hmdoctor.common.utils.ComUtils;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetDetailActivityNew;
import com.rallefen.hmdoctor.videomeeting.bean.MeetingBean;
import com.rallefen.hmdoctor.videomeeting.bean.NewMember;
import com.rallefen.xutils.mycustom.RequestUtils;
import com.rallefen.xutils.mycustom.RallefenParams;
import com.rallefen.xutils.otherutils.CommonUtils;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 视频会议列表适配器
 */
public class VideoMeetAdapter extends BaseAdapter {

    private Context mContext;
    private List<MeetingBean> mList;
    /**
     * Kept so that a successful request can call refresh(true) on the fragment that owns the list.
     */
    private DefaultMyListViewFragment mBaseFragment;

    public VideoMeetAdapter(Context context, DefaultMyListViewFragment baseFragment, List<MeetingBean> list) {
        mContext = context;
        mBaseFragment = baseFragment;
        // The list is held by reference, so the fragment's changes to it show on the next redraw.
        mList = list;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_video_meet_item, null);
            holder = new ViewHolder();
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MeetingBean item = mList.get(position);
        // Status 1 colors the text green and statuses 2 and 3 gray; any other code leaves the
        // color the view already had.
        if (item.getVconStatus() == 1) {
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.common_green));
        }
        if (item.getVconStatus() == 2) {
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.common_gray));
        }
        if (item.getVconStatus() == 3) {
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.common_gray));
        }

        holder.tvState.setText(item.getVconStatusName());
        // Example: a frequency name F is shown as "【F】" after the time, and an empty name adds
        // nothing.
        String vconFreqName = "";
        if (MyTextUtils.isEmpty(item.getVconFreqName())) {
            vconFreqName = "";
        } else {
            vconFreqName = "【" + item.getVconFreqName() + "】";
        }
        // A start time of "D T" is split at spaces and shown as D, the weekday name, then T, and
        // only the first two pieces are used. A value with no space is shown as-is.
        // getVconStartTime must be non-null because contains is called on it directly.
        if (item.getVconStartTime().contains(" ")) {
            String[] times = item.getVconStartTime().split(" ");
            holder.tvApplytime.setText("会议时间：" + MyTextUtils.disposeStr(times[0] + " " + MyTextUtils.disposeStr(item.getWeekName()) + " " + times[1]) + vconFreqName);
        } else {
            holder.tvApplytime.setText("会议时间：" + MyTextUtils.disposeStr(item.getVconStartTime()) + vconFreqName);
        }
        holder.tvName.setText("会议主题：" + ComUtils.disposeStr(item.getVconTheme()));
        holder.tvContime.setText("发起人：" + ComUtils.disposeStr(item.getVconSponsor()));

        // The listener is set on each bind so a recycled row opens its current meeting.
        // isFastDoubleClick returning true drops the tap, so quick repeated taps do not open the
        // detail screen twice.
        holder.layoutEvalute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, VideoMeetDetailActivityNew.class);
                // The meeting id is passed as a String extra, while isMe is passed as the int 2.
                intent.putExtra("VideoMeetDetailActivity.vconId", Integer.toString(item.getVconId()));
                intent.putExtra("VideoMeetDetailActivity.isMe", 2);
                CommonUtils.startActivity(mContext, intent);
                // The cast requires the adapter's context to be an Activity; any other Context
                // throws ClassCastException here.
                ComUtils.startTransition((Activity) mContext);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.tv_state_consultation)
        TextView tvState;
        @ViewInject(R.id.tv_contime_consultation)
        TextView tvContime;
        @ViewInject(R.id.tv_name_consultation)
        TextView tvName;
        @ViewInject(R.id.tv_applytime_consultation)
        TextView tvApplytime;
        @ViewInject(R.id.layout_doctor)
        LinearLayout mLayoutDoctor;
        @ViewInject(R.id.iv_more)
        ImageView mIvMore;
        @ViewInject(R.id.layout_evalute)
        RelativeLayout layoutEvalute;
    }

    /**
     * 发送请求
     */
    private void requestPost(final MeetingBean item, String urlAction) {

        final LoadingDialog dialog = new LoadingDialog(mContext) {
            @Override
            public void setMessage(String message) {
                super.setMessage(message);
            }
        };

        // urlAction selects the endpoint; the body carries typeId "4", the logged-in doctor's
        // docId and the meeting's vconId as a string.
        RallefenParams p = new RallefenParams(urlAction, new RallefenParamsBuilder(mContext));
        p.addStr("typeId", "4");
        p.addStr("docId", HmApplication.getUserInfo().getDocId());
        p.addStr("vconId", Integer.toString(item.getVconId()));
        RequestUtils.sendPost(mContext, p, new RequestUtils.RequestListener<NewMember>() {

            @Override
            public void onStart() {
                // The dialog cannot be cancelled by the user. It is dismissed in the no-network,
                // failure and success callbacks, but onLoading leaves it showing.
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onNoNetwork() {
                ToastUtils.toast(mContext, R.string.common_onnonetwork);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                ToastUtils.toast(mContext, R.string.common_onfailure);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
            }

            @Override
            public void onSuccess(NewMember info) {
                dialog.dismiss();
                // A true status reloads the list through the fragment. A false status shows the
                // server's errMsg in a HintDialog whose OK button only dismisses it; that local
                // dialog shadows the loading dialog above.
                if (info.status) {
                    //刷新页面
                    mBaseFragment.refresh(true);
                } else {
                    HintDialog dialog = new HintDialog(mContext) {

                        @Override
                        public void onOkClicked() {
                            dismiss();
                        }
                    };
                    dialog.setMessage(info.errMsg);
                    dialog.show();
                }
            }
        });
    }

}
