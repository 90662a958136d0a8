/*
 * Shows a centered, untitled dialog listing phone numbers, one row per string in the supplied
 * list, and reports the position of the tapped row. The constructor stores the listener and the
 * list, then init builds the window and attaches an inner BaseAdapter over that same list to the
 * ListView. It also installs a click handler that calls the listener and dismisses the dialog.
 * Rows are built with a view holder whose TextViews xUtils injects from the row layout.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 打电话
 */
public class MakeCallDialog extends Dialog {

    private ListView listView;
    private CallCardAdapter adapter;
    private OnCallCardSelectedListener listener;
    private ArrayList<String> mList;
    private Context mContext;

    /**
     * The list must be non-null, because the adapter reads its size. The reference is stored as is
     * and handed to the adapter, so both share one list.
     */
    public MakeCallDialog(Context context, OnCallCardSelectedListener listener,
                          ArrayList<String> list) {
        super(context);
        this.listener = listener;
        this.mContext = context;
        this.mList = list;
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_makecall_dialog);

        // Stretches the window to full width, lets its height follow the list, then centers it.
        LayoutParams p = getWindow().getAttributes();
        p.width = LayoutParams.MATCH_PARENT;
        p.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        getWindow().setGravity(Gravity.CENTER);

        listView = (ListView) findViewById(R.id.mlistview_makecalldialog);
        adapter = new CallCardAdapter(mContext, mList ,listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);

        // The listener is called without a null check, so callers must pass one. The position it
        // receives is the row index, which is also the index into the number list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MakeCallDialog.this.listener.onCardSelected(position);
                MakeCallDialog.this.dismiss();
            }
        });
    }

    public interface OnCallCardSelectedListener {
        public void onCardSelected(int position);
    }

    /**
     * Adapter over the number strings: getItem returns the raw string at an index, and the item id
     * is simply the position.
     */
    class CallCardAdapter extends BaseAdapter {
        private ArrayList<String> mList;
        private ListView listView;
        private Context mContext;

        public CallCardAdapter(Context context, ArrayList<String> list, ListView listView) {
            this.mContext = context;
            this.mList = list;
            this.listView = listView;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            CallCardViewHolder holder;
            // Inflates a row only when no recycled view is offered. The holder is stored as the
            // view's tag, so a recycled row reuses its injected TextViews instead of looking them
            // up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_makecall_dialog_item, null);
                holder = new CallCardViewHolder();
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (CallCardViewHolder) convertView.getTag();
            }

            // Numbers the labels from 1, so position 0 shows 电话卡1 and position 2 shows 电话卡3. The
            // second text shows the number string itself.
            holder.callNameText.setText("电话卡" + (position + 1));
            holder.callNumText.setText(mList.get(position));
            return convertView;
        }

        /**
         * These fields are filled by x.view().inject from the ViewInject ids, so they stay null
         * until that call in getView runs.
         */
        class CallCardViewHolder {
            @ViewInject(R.id.text_makecallname_dialog_item)
            TextView callNameText;

            @ViewInject(R.id.text_makecallnum_dialog_item)
            TextView callNumText;
        }
    }
}
