/*
 * Centered single-choice list whose rows are string maps, each row showing the value stored under
 * displayKey. A tap returns the whole map and its position to the listener, then dismisses the
 * dialog. The constructor builds everything, so selectPosition can pre-check a row right away. The
 * adapter reads the ListView's checked state to paint the checked row with the common_bg_gray
 * color.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;

import java.util.ArrayList;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 自定义对话框以及列表选中状态
 */

public class MapChoiceDialog extends Dialog {

  private Context mContext;
  /**
   * Shared by reference with the adapter, so click positions and drawn rows index the same maps.
   */
  private ArrayList<Map<String, String>> mList;
  /**
   * Key looked up in each map to get that row's text.
   */
  private String displayKey;
  private OnMapItemSelectedListener listener;
  private ListView listView;
  private MapAdapter adapter;

  public MapChoiceDialog(Context context,
                               OnMapItemSelectedListener listener,
                               ArrayList<Map<String, String>> list,
                               String key) {
    super(context);
    this.listener = listener;
    mContext = context;
    mList = list;
    displayKey = key;
    init(context);
  }

  /**
   * A negative position, such as -1 for nothing chosen yet, leaves the checked row unchanged.
   */
  public void selectPosition(int position) {
    if(position >= 0) {
      listView.setItemChecked(position, true);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void init(Context context) {
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.view_choice_dialog);

    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.getWindow().setAttributes(params);
    // The window spans the screen width, wraps its content height and sits in the screen center.
    this.getWindow().setGravity(Gravity.CENTER);

    listView = (ListView) findViewById(R.id.mlistview_choicedialog);
    adapter = new MapAdapter(mContext, mList, listView);
    // Single-choice mode keeps at most one row checked, which getView relies on for the highlight.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Hands back the map itself, so the caller can read any of its keys, not just displayKey.
        listener.onItemSelected(mList.get(i), i);
        MapChoiceDialog.this.dismiss();
      }
    });
  }


  public interface OnMapItemSelectedListener {
    public void onItemSelected(Map<String, String> item, int pos);
  }

  class MapAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Map<String, String>> mList;
    private ListView listView;

    public MapAdapter(Context context,
                            ArrayList<Map<String, String>> list,
                            ListView lv) {
      this.mContext = context;
      this.mList = list;
      this.listView = lv;
    }

    @Override
    public int getCount() {
      return mList.size();
    }

    @Override
    public Object getItem(int i) {
      return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
      ViewHolder holder;
      // Inflates only when there is no recycled view; recycled views carry their holder in the
      // tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).
            inflate(R.layout.view_choice_dialog_item, null);
        holder = new ViewHolder();
        x.view().inject(holder, convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // The background is set on both branches, so a recycled row never keeps a stale highlight.
      if(listView.isItemChecked(i)){
        holder.itemText.setBackgroundResource(R.color.common_bg_gray);
      }else{
        holder.itemText.setBackgroundResource(R.drawable.item_bg_selector);
      }
      holder.itemText.setText(mList.get(i).get(displayKey));
      return convertView;
    }

    class ViewHolder {
      @ViewInject(R.id.text_choice_dialog_item)
      TextView itemText;
    }
  }
}
