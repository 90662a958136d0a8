/*
 * Centered single-choice list of DicTreateRateItem entries that displays each entry's
 * treate_rate_name. A tap reports the entry's id, name and frequency to the listener and then
 * dismisses the dialog. The constructor builds the window through init, so selectById can
 * pre-check the matching entry right after construction. The inner adapter reads the ListView's
 * checked state while drawing, which is how the checked row gets the b21 background.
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
import com.rallefen.hmdoctor.common.dao.beans.DicTreateRateItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TreatRateChoiceDialog extends Dialog {

  private Context mContext;
  /**
   * The dialog and the adapter share this same list, so a tapped position and the drawn row point
   * at the same entry.
   */
  private ArrayList<DicTreateRateItem> mList;
  private OnRateSelectedListener listener;
  private ListView listView;
  private TreatRateAdapter adapter;

  public TreatRateChoiceDialog(Context context,
                              OnRateSelectedListener listener,
                              ArrayList<DicTreateRateItem> list) {
    super(context);
    this.listener = listener;
    mContext = context;
    mList = list;
    init(context);
  }

  /**
   * Finds the first entry whose treate_rate_id equals id. An empty id or no match leaves the check
   * state unchanged. Example: with ids x, y and id y, row 1 becomes checked.
   */
  public void selectById(String id) {
    if(!MyTextUtils.isEmpty(id)) {
      int index = -1;
      for (int i = 0; i < mList.size(); i++) {
        if (mList.get(i).treate_rate_id.equals(id)) {
          index = i;
          break;
        }
      }
      if (index >= 0) {
        // In single-choice mode this unchecks any earlier row, and getView then paints this one as
        // selected.
        listView.setItemChecked(index, true);
      }
    }
  }



  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private void init(Context context) {
    // requestWindowFeature has to come before setContentView, and findViewById below only works
    // after the layout is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.setContentView(R.layout.view_choice_dialog);

    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.getWindow().setAttributes(params);
    this.getWindow().setGravity(Gravity.CENTER);

    listView = (ListView) findViewById(R.id.mlistview_choicedialog);
    adapter = new TreatRateAdapter(mContext, mList, listView);
    // Single-choice mode limits the checked state to one row, the state getView tests.
    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // frequency is passed as an int, alongside the id and name strings of the same entry.
        listener.onRateSelected(mList.get(i).treate_rate_id, mList.get(i).treate_rate_name, mList.get(i).frequency);
        TreatRateChoiceDialog.this.dismiss();
      }
    });
  }


  public interface OnRateSelectedListener {
    public void onRateSelected(String id, String name, int frequency);
  }

  class TreatRateAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DicTreateRateItem> mList;
    private ListView listView;

    public TreatRateAdapter(Context context,
                            ArrayList<DicTreateRateItem> list,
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
      TreatRateAdapter.ViewHolder holder;
      // Inflates a row only when no recycled view is available, storing the injected holder in the
      // view's tag for reuse.
      if (convertView == null) {
        convertView = LayoutInflater.from(mContext).
            inflate(R.layout.view_choice_dialog_item, null);
        holder = new TreatRateAdapter.ViewHolder();
        x.view().inject(holder, convertView);
        convertView.setTag(holder);
      } else {
        holder = (TreatRateAdapter.ViewHolder) convertView.getTag();
      }

      // Setting the background on both branches keeps a recycled row from showing an earlier row's
      // highlight.
      if(listView.isItemChecked(i)){
        holder.itemText.setBackgroundResource(R.color.b21);
      }else{
        holder.itemText.setBackgroundResource(R.drawable.item_bg_selector);
      }

      // The row text comes from treate_rate_name, the same name value reported on tap.
      holder.itemText.setText(mList.get(i).treate_rate_name);
      return convertView;
    }

    class ViewHolder {
      @ViewInject(R.id.text_choice_dialog_item)
      TextView itemText;
    }
  }
}
