/*
 * Builds the video meeting search form from VideoMeetSearchBean groups. Position 1 is an
 * organization row, and every other position is a collapsible grid that shows four options until
 * it is expanded. A tap on a grid cell toggles that option's own select flag, so several options
 * in a group can be chosen at once. The organization row shows the chosen organizations as
 * removable cells in a FlexboxLayout. Its button starts SelectOrgActivity for a result, and the
 * adapter itself never adds the picked organizations.
 */
package com.rallefen.hmdoctor.videomeeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.common.views.MyGridView;
import com.rallefen.hmdoctor.videomeeting.activity.SelectOrgActivity;
import com.rallefen.hmdoctor.videomeeting.activity.VideoMeetSearchActivity;
import com.rallefen.hmdoctor.videomeeting.bean.VideoMeetSearchBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VideoMeetSearchAdapter extends BaseAdapter {
    private VideoMeetSearchActivity activity;
    private ArrayList<VideoMeetSearchBean> list;

    public VideoMeetSearchAdapter(Context ctx) {
        // The context is cast to VideoMeetSearchActivity, so constructing this adapter with any
        // other context throws ClassCastException. The activity reference is what
        // startActivityForResult is called on.
        this.activity = (VideoMeetSearchActivity) ctx;
        this.list = new ArrayList<>();
    }

    public ArrayList<VideoMeetSearchBean> getList() {
        return list;
    }

    public void setList(ArrayList<VideoMeetSearchBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only index 1 gets the organization layout, and the separate view types keep its holder
        // and the grid holder in different recycle pools.
        if (position == 1) {
            return 1;//选择机构的时候
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 0) {
            SearchViewHolder cid;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_videomeetsearch_item, null);
                cid = new SearchViewHolder(convertView);
                x.view().inject(cid, convertView);
                convertView.setTag(cid);
            } else {
                cid = (SearchViewHolder) convertView.getTag();
            }
            final VideoMeetSearchBean item = list.get(position);
            cid.titleView.setText(item.getTitle());

            cid.gridAdapter.setList(item.getList());
            // Example: a group of 7 options passes 4 to setCount when collapsed and shows the more
            // icon, and passes 7 when expanded. A group of 3 passes 3 either way and hides the
            // icon.
            if (item.isExpanded()) {
                cid.moreIcon.setBackgroundResource(R.mipmap.icon_more_up);
                cid.gridAdapter.setCount(item.getList().size());//如果*已经*展开，显示所有按钮
            } else {
                cid.moreIcon.setBackgroundResource(R.mipmap.icon_more_down);
                if (item.getList().size() > 4) {
                    cid.gridAdapter.setCount(4);//如果*没有*展开，显示4个按钮
                } else {
                    cid.gridAdapter.setCount(item.getList().size());
                }
            }
            if (item.getList().size() > 4) {
                cid.moreIcon.setVisibility(View.VISIBLE);//如果4个以上显示更多按钮
            } else {
                cid.moreIcon.setVisibility(View.GONE);
            }
            cid.gridAdapter.notifyDataSetChanged();

            cid.titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.get(position).setExpanded(!item.isExpanded());
                    VideoMeetSearchAdapter.this.notifyDataSetChanged();
                }
            });

            cid.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int index, long id) {
                    // Selection is stored on each option rather than on the group, so the grid
                    // always keeps its full list, and taps add options to or remove them from a
                    // multi-choice set.
                    if (list.get(position).getList().get(index).isSelect()) {
                        list.get(position).getList().get(index).setSelect(false);
                    } else {
                        list.get(position).getList().get(index).setSelect(true);
                    }
                    VideoMeetSearchAdapter.this.notifyDataSetChanged();
                }
            });
        } else {
            SearchOrgViewHolder cid;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_videomeetsearch_org_item, null);
                cid = new SearchOrgViewHolder(convertView);
                x.view().inject(cid, convertView);
                convertView.setTag(cid);
            } else {
                cid = (SearchOrgViewHolder) convertView.getTag();
            }
            final VideoMeetSearchBean item = list.get(position);
            cid.titleView.setText(item.getTitle());
            // An empty organization list hides the flex area entirely, leaving only the title and
            // the select button.
            if (item.getList().size() > 0) {
                cid.flexLayout.setVisibility(View.VISIBLE);

            } else {
                cid.flexLayout.setVisibility(View.GONE);
            }
            // Every cell is removed and rebuilt on each bind, because a recycled organization row
            // may still hold cells from an earlier bind.
            cid.flexLayout.removeAllViews();
            for (int i = 0; i < item.getList().size(); i++) {
                final SearchOrgViewHolder holder = cid;
                // finalI is the cell's index in the bean's list at bind time. holder and finalI
                // are final copies so the click listener can use them.
                final int finalI = i;
                final View cell = LayoutInflater.from(activity).inflate(R.layout.view_select_org_cell_item, null);
                TextView deleteItemView = (TextView) cell.findViewById(R.id.tv_name_searchgriditem);
                deleteItemView.setText(item.getList().get(i).getName());
                deleteItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.flexLayout.removeView(cell);
                        // Removing by index works because the notify that follows rebinds the row
                        // and rebuilds every cell with fresh indices. For example, removing cell 0
                        // from [A,B,C] leaves [B,C], and the rebind gives B index 0.
                        list.get(position).getList().remove(finalI);
                        VideoMeetSearchAdapter.this.notifyDataSetChanged();
                    }
                });
                cid.flexLayout.addView(cell);
            }


            cid.selectOrgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SelectOrgActivity.class);
                    // The result goes to the activity under request code 100. This adapter does
                    // not add the picked organizations itself.
                    activity.startActivityForResult(intent, 100);
                    DateUtils2.playBackTransition(activity);
                }
            });

        }

        return convertView;
    }


    class SearchOrgViewHolder {
        @ViewInject(R.id.tv_title_search_item)
        TextView titleView;

        @ViewInject(R.id.flex_layout)
        private FlexboxLayout flexLayout;

        @ViewInject(R.id.btn_org_select)
        private TextView selectOrgButton;

        /**
         * Only sets the tag; getView injects the holder afterwards and sets the same tag again.
         */
        public SearchOrgViewHolder(View view) {
            view.setTag(this);
        }
    }

    class SearchViewHolder {
        MyGridView gridView;
        VideoMeetSearchGridViewAdapter gridAdapter;

        @ViewInject(R.id.tv_title_search_item)
        TextView titleView;

        @ViewInject(R.id.iv_more_search_item)
        ImageView moreIcon;

        @ViewInject(R.id.ll_title_search_item)
        LinearLayout titleLayout;

        public SearchViewHolder(View view) {
            gridView = (MyGridView) view.findViewById(R.id.gridview_search_item);
            // One grid adapter per holder, created from the activity and reused whenever this row
            // view is recycled.
            gridAdapter = new VideoMeetSearchGridViewAdapter(activity);
            gridView.setAdapter(gridAdapter);
            view.setTag(this);
        }
    }
}
