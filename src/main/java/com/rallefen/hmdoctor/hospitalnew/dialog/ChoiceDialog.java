/*
 * Shows a single-choice list of BasicDataItem entries in a full-width dialog with no title, and
 * reports the chosen entry's code, name and id to an OnChoiceSelectedListener. The constructor
 * builds the whole view through init, so selectItemById can be called right after construction to
 * pre-check an entry. The dialog and its ChoiceAdapter share one list. The adapter reads each
 * row's checked state back from the ListView, so a check made through the ListView appears as a
 * checked radio button when rows are drawn. Tapping a row or its radio button reports the entry
 * and then dismisses the dialog.
 */
package com.rallefen.hmdoctor.hospitalnew.dialog;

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
import android.widget.RadioButton;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChoiceDialog extends Dialog {
	private OnChoiceSelectedListener listener;
	private ArrayList<BasicDataItem> mList;
	private ListView listView;
	private ChoiceAdapter adapter;
	private Context mContext;

	public ChoiceDialog(Context context, OnChoiceSelectedListener listener,
			ArrayList<BasicDataItem> list) {
		super(context);
		this.listener = listener;
		this.mContext = context;
		this.mList = list;
		this.init(context);
	}
	
	/**
	 * Searches the list for the first entry whose dic_id equals item_id and marks that row
	 * checked. An empty item_id, or one with no match, leaves the current check unchanged. For
	 * example, with ids a, b and c, an item_id of b checks row 1.
	 */
	public void selectItemById(String item_id){
		if(!MyTextUtils.isEmpty(item_id)){
			int position = -1;
			for(int index = 0; index < mList.size(); index++){
				if(mList.get(index).dic_id.equals(item_id)){
					position = index;
					break;
				}
			}
			if(position >= 0){
				listView.setItemChecked(position, true);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void init(Context mContext) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_choice_dialog);

		LayoutParams lp = getWindow().getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.CENTER);

		listView = (ListView) findViewById(R.id.mlistview_choicedialog);
		adapter = new ChoiceAdapter(mContext, mList,listView);
		// Single-choice mode makes setItemChecked clear any earlier check, so at most one row
		// reads as checked in getView.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Arguments go in the order code, name, id, the same order the radio-button
				// handler in getView uses.
				listener.onItemSelected(mList.get(position).dic_code,
						mList.get(position).dic_name,
						mList.get(position).dic_id);
				ChoiceDialog.this.dismiss();
			}
		});
	}

	public interface OnChoiceSelectedListener {

		public void onItemSelected(String id, String reason,String sep_id);
	}

	class ChoiceAdapter extends BaseAdapter {
		private ArrayList<BasicDataItem> mList;
		private Context mContext;
		private ListView listView;

		public ChoiceAdapter(Context context, ArrayList<BasicDataItem> list, ListView listView) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ChoiceItemHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.view_remind_dialog_item, null);
				holder = new ChoiceItemHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChoiceItemHolder) convertView.getTag();
			}
			// Checked state is set explicitly in both branches from the ListView, so a row
			// recycled through convertView never keeps the check of the row it showed before.
			if(listView.isItemChecked(position)){
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}

			holder.radioButton.setText(mList.get(position).dic_name);
			// A new listener is attached on every bind, so a recycled row reports its current
			// position and not the one it was first inflated for.
			holder.radioButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemSelected(mList.get(position).dic_code,
							mList.get(position).dic_name, mList.get(position).dic_id);
					ChoiceDialog.this.dismiss();
				}
			});

			return convertView;
		}

		class ChoiceItemHolder {
			@ViewInject(R.id.text_choice_dialog_item)
			RadioButton radioButton;
		}
	}

}
