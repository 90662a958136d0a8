/*
 * Full-width dialog at the bottom of the screen that lists a copy of the given bank cards as "bank
 * name(card no)" rows with a single-choice check icon. The ListView holds the checked state, and
 * the inner adapter reads it in getView to pick each row's icon. checkItemByBankInfoId marks a
 * card as chosen by its id, and tapping a row reports its position to OnBankCardSelectListener and
 * closes the dialog.
 */
package com.rallefen.hmdoctor.commission.bankcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.commission.bean.BankCardManagerItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BankCardSelectDialog extends Dialog {

	private Context context;
	private BankCardAdapter adapter;
	private ListView listView;
	private OnBankCardSelectListener listener;
	/**
	 * The dialog's own list: later changes to the caller's list don't reach it, and the positions
	 * reported to the listener index it in the caller's original order.
	 */
	private ArrayList<BankCardManagerItem> list = new ArrayList<BankCardManagerItem>();
	
	public BankCardSelectDialog(Context context,OnBankCardSelectListener listener,ArrayList<BankCardManagerItem> cardList) {
		super(context,R.style.HMDialogStyleBottom);
		this.context = context;
		list.addAll(cardList);
		this.listener = listener;
		initView();
	}
	
	/**
	 * Does nothing for a null or empty id or one with no match; otherwise it checks the first card
	 * whose id equals it, e.g. "b2" in [b1, b2, b3] checks position 1.
	 */
	public void checkItemByBankInfoId(String bankInfoId){
		if(TextUtils.isEmpty(bankInfoId)) return;
		int position = -1;
		for(int i=0;i<list.size();i++){
			if(list.get(i).getBankInfoId().equals(bankInfoId)){
				position = i;
				break;
			}
		}
		if(position>=0){
			listView.setItemChecked(position, true);
		}
	}
	
	private void initView(){
		setContentView(R.layout.dialog_select_bank_card);

		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // The context must be an Activity, because the cast reads its display width to size the
        // dialog.
        Display d = ((Activity)context).getWindowManager().getDefaultDisplay(); 
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = d.getWidth();
        window.setAttributes(params);
        
        listView = (ListView) findViewById(R.id.listview);
		adapter = new BankCardAdapter(context, list,listView);
		// Single-choice mode lets the ListView track the one checked row that getView reads.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reports only the position, which the caller maps back to its own list since the
				// order matches.
				listener.onBankCardSelected(position);
				dismiss();
			}

		});
	}
	
	class BankCardAdapter extends BaseAdapter{

		private Context mContext;
		private ArrayList<BankCardManagerItem> mList;
		private ListView listView;
		
		public BankCardAdapter(Context mContext,ArrayList<BankCardManagerItem> mList,ListView listView) {
			this.mContext = mContext;
			this.mList = mList;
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
			ViewHolder holder ;
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_bank_card_item, null);
				holder = new ViewHolder();
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is set on every bind, not only for new views, so a recycled row never keeps
			// another row's checked state.
			if(listView.isItemChecked(position))
				holder.checkIcon.setImageResource(R.mipmap.rbtn_checked);
			else
				holder.checkIcon.setImageResource(R.mipmap.rbtn_unchecked);
			holder.nameText.setText(mList.get(position).getBankName()+"("+mList.get(position).getCardNo()+")");
			
			return convertView;
		}
		
		/**
		 * Fields are filled by xUtils injection from the annotated ids when each row is inflated.
		 */
		class ViewHolder{
			@ViewInject(R.id.iv_check_droplist)
			ImageView checkIcon;
			@ViewInject(R.id.tv_name_dialog_item)
			TextView nameText;
		}
		
	}
	
	public interface OnBankCardSelectListener{
		void onBankCardSelected(int position);
	}
}
