/*
 * Shows a centered, untitled single-choice list of BasicDataItem entries and passes the tapped
 * entry's dic_code, dic_name and dic_id to a listener before dismissing itself. The constructor
 * builds the whole window through init, so selectById can pre-check a row right after
 * construction. The inner adapter reads the ListView's checked state while drawing each row, which
 * is how a pre-selected or tapped row gets its highlighted background.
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
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 数据字典选择对话框
 */

public class BasicDataChoiceDialog extends Dialog {

  private Context mContext;
  /**
   * The dialog and the adapter hold this same list object, so click positions and drawn rows refer
   * to the same entries.
   */
  private ArrayList<BasicDataItem> mList;
  /**
   * Called on each row tap, just before the dialog dismisses.
   */
  private OnItemChosenListener listener;
  private ListView listView;
  private BasicDataAdapter adapter;

  public BasicDataChoiceDialog(Context context,
                              OnItemChosenListener listener,
                              ArrayList<BasicDataItem> list) {
    super(context);
    this.listener = listener;
    mContext = context;
    mList = list;
    init(context);
  }

  /**
   * Linear scan for the first item whose dic_id equals id. An empty id or no match leaves the
   * checked row unchanged. Example: with ids a, b, c and id b, the scan stops at 1 and row 1 is
   * checked.
   */
  public void selectById(String id) {
    if(!MyTextUtils.isEmpty(id)) {
      int index = -1;
      for (int i = 0; i < mList.size(); i++) {
        if (mList.get(i).dic_id.equals(id)) {
          index = i;
          break;
        }
      }
      if (index >= 0) {
        // In single-choice mode this unchecks any earlier row, and getView then paints this row
        // with the b21 color.
        listView.setItemChecked(index, true);
      }
    }
  }



  /**
   * requestWindowFeature must come before setContentView, and the list view can only be found
   * after the layout is set, so the order here matters.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void init(Context context) {
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.view_choice_dialog);

    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    // The window spans the screen width, while its height follows the list content.
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.getWindow().setAttributes(params);
    this.getWindow().setGravity(Gravity.CENTER);

    listView = (ListView) findViewById(R.id.mlistview_choicedialog);
    adapter = new BasicDataAdapter(mContext, mList, listView);
    // Single-choice mode keeps at most one checked row, which is what isItemChecked in getView
    // relies on.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes mList directly, because the adapter maps each position one-to-one onto the
        // list.
        listener.onItemChosen(mList.get(i).dic_code, mList.get(i).dic_name, mList.get(i).dic_id);
        BasicDataChoiceDialog.this.dismiss();
      }
    });
  }


  public interface OnItemChosenListener {
    public void onItemChosen(String code, String nameTitle, String id);
  }

  class BasicDataAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<BasicDataItem> mList;
    private ListView listView;

    public BasicDataAdapter(Context context,
                              ArrayList<BasicDataItem> list,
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
      // A new row is inflated only when there is no recycled view; recycled views keep their
      // injected holder in the tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).
            inflate(R.layout.view_choice_dialog_item, null);
        holder = new ViewHolder();
        x.view().inject(holder, convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // Every row sets its background here, so a recycled view never keeps the highlight from a
      // row it showed before.
      if(listView.isItemChecked(i)){
        holder.itemText.setBackgroundResource(R.color.b21);
      }else{
        holder.itemText.setBackgroundResource(R.drawable.item_bg_selector);
      }

      holder.itemText.setText(mList.get(i).dic_name);
      return convertView;
    }

    class ViewHolder {
      @ViewInject(R.id.text_choice_dialog_item)
      TextView itemText;
    }
  }
}
