/*
 * Shows the ECG devices stored as JSON under the "ECGEquipmentHistory" preference and lets the
 * user unbind them or open BluetoothListActivity to bind one. onResume reloads the preference each
 * time the screen returns and rebuilds macList in step with equipmentList. initViews then finds
 * the views, and bindListeners chooses between the empty layout and a fresh EquipmentAdapter.
 * Unbinding removes the same index from both lists and writes the remaining list back. The return
 * control hands macList to the caller as result 128.
 */
package com.symetia.ecg.axd.lib.binding.userInterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symetia.ecg.axd.lib.binding.util.PreferenceUtil;
import com.symetia.ecg.axd.lib.binding.bean.ECGEquipmentBean;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ECGEquipmentListActivity extends Activity {

    private RelativeLayout emptyLayout, returnLayout;
    private ListView historyListView;
    private Button bindButton;
    private TextView bindTextView;
    private EquipmentAdapter adapter;
    /**
     * Null until the first onResume; after that it holds the parsed history, or an empty list when
     * nothing is stored.
     */
    private ArrayList<ECGEquipmentBean> equipmentList = null;
    private SelfDialogs dialog;
    /**
     * MAC of each entry in equipmentList, at the same index; the two lists must grow and shrink
     * together.
     */
    private ArrayList<String> macList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("wr_activity_ecg_equipment", "layout", getPackageName()));
    }

    @Override
    protected void onResume() {

        // Reloaded on every resume so that a device bound in BluetoothListActivity appears when
        // the user comes back.
        if ("".equals(PreferenceUtil.getString(this, "ECGEquipmentHistory", ""))) {
            equipmentList = new ArrayList<>();
            if (macList != null) {
                macList.clear();
            }

        } else {
            equipmentList = new Gson().fromJson(PreferenceUtil.getString(this, "ECGEquipmentHistory", ""),
                    new TypeToken<List<ECGEquipmentBean>>() {
                    }.getType());

            macList.clear();
            for (int i = 0; i < equipmentList.size(); i++) {
                macList.add(equipmentList.get(i).getMac());
            }
        }
        // Views are looked up and listeners set again on each resume, after both lists have been
        // rebuilt.
        initViews();

        super.onResume();
    }

    private void initViews() {
        emptyLayout = (RelativeLayout) findViewById(getResources().getIdentifier("wr_rl_empty", "id", getPackageName()));
        returnLayout = (RelativeLayout) findViewById(getResources().getIdentifier("wr_activity_return", "id", getPackageName()));
        historyListView = (ListView) findViewById(getResources().getIdentifier("wr_lv_history", "id", getPackageName()));
        bindButton = (Button) findViewById(getResources().getIdentifier("wr_ecg_binding", "id", getPackageName()));
        bindTextView = (TextView) findViewById(getResources().getIdentifier("wr_ecg_binding_TextView", "id", getPackageName()));
        bindListeners();
    }

    private void bindListeners() {
        // With no devices the empty layout is shown and no adapter is set; otherwise a new adapter
        // reads the freshly loaded list.
        if (null == equipmentList || equipmentList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            adapter = new EquipmentAdapter();
            historyListView.setAdapter(adapter);
        }
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ECGEquipmentListActivity.this, BluetoothListActivity.class);
                startActivity(intent);
            }
        });
        bindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ECGEquipmentListActivity.this, BluetoothListActivity.class);
                startActivity(intent);
            }
        });
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives the MACs that are still bound under "bind_mac_list", with
                // result code 128.
                intent.putStringArrayListExtra("bind_mac_list", macList);
                setResult(128, intent);
                finish();
            }
        });
    }

    /**
     * Reads equipmentList directly, so changes to that list appear after notifyDataSetChanged.
     */
    class EquipmentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return equipmentList.size();
        }

        @Override
        public Object getItem(int position) {
            return equipmentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view and ViewHolder are built only when convertView is
            // null; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        getResources().getIdentifier("wr_item_ecg_equipment", "layout", getPackageName()), null);

                holder.infoText = (TextView) convertView.findViewById(getResources().getIdentifier("wr_search_info", "id", getPackageName()));
                holder.titleText = (TextView) convertView.findViewById(getResources().getIdentifier("wr_search_title", "id", getPackageName()));
                holder.idText = (TextView) convertView.findViewById(getResources().getIdentifier("wr_ecg_id", "id", getPackageName()));
                holder.dateText = (TextView) convertView.findViewById(getResources().getIdentifier("wr_ecg_date", "id", getPackageName()));
                holder.unbindButton = (Button) convertView.findViewById(getResources().getIdentifier("wr_ecg_Unbound", "id", getPackageName()));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Labels count from 1, so the first row ends in 1.
            holder.idText.setText("当前绑定设备" + (position + 1));
            holder.titleText.setText("品牌：" + equipmentList.get(position).getBrand());
            holder.infoText.setText("MAC值：" + equipmentList.get(position).getMac());
            holder.dateText.setText("设备绑定时间：" + equipmentList.get(position).getDate());
            // The listener is set again on every getView call so that it captures the row's
            // current position.
            holder.unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog  = new SelfDialogs(ECGEquipmentListActivity.this,true,"#6ece74");
                    dialog.setMessage("确定解除与12导联心电采集仪的绑定？");
                    dialog.setYesButton("确认", new SelfDialogs.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // Removing at position shifts later entries down by one;
                            // notifyDataSetChanged redraws the rows, so each unbind button then
                            // captures its new index. An empty list is saved as "[]" rather than
                            // "", so onResume parses it into an empty list.
                            equipmentList.remove(position);
                            macList.remove(position);
                            EquipmentAdapter.this.notifyDataSetChanged();
                            PreferenceUtil.putString(ECGEquipmentListActivity.this, "ECGEquipmentHistory", new Gson().toJson(equipmentList));
                            dialog.dismiss();
                        }
                    });
                    dialog.setNoButton("取消", new SelfDialogs.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView idText;
            TextView titleText;
            TextView infoText;
            TextView dateText;
            Button unbindButton;
        }
    }
}
