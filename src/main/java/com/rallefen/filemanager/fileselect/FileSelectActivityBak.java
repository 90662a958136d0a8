/*
 * Plain Activity variant of the storage-root picker: it lists the root path, the inner SD card and
 * each external SD card, then starts ExActivity for result with the tapped root and the choice
 * mode. It passes an OK result on to its own caller and closes on OK or cancel. Unlike
 * FileSelectActivity, it has no permission check, orientation lock, fragment or multiple-choice
 * bottom bar.
 */
package com.rallefen.filemanager.fileselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallefen.filemanager.ImageLoaderUtil;
import com.rallefen.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件 <br>
 * 支持单选，多选 <br>
 */
public class FileSelectActivityBak extends Activity implements
		OnItemClickListener {
	public static final String TAG = "FileSelectActivity";
	public static final String PATH = "path";
	public static final String PATHS = "paths";
	public static final String CHOICE = "chice";
	/**
	 * 单选
	 */
	public static final int SINGLE_CHOICE = 0;
	/**
	 * 多选
	 */
	public static final int MULTIPLE_CHOICE = 1;

	/**
	 * Request code for ExActivity; onActivityResult ignores any other code.
	 */
	private static final int REQUEST_EX = 1;
	private ImageButton imgbtn_titlebar_back;
	private TextView tv_titlebar_title;
	/**
	 * Positions follow insertion order: root path, inner SD card, then the external cards,
	 * matching the labels in getView.
	 */
	private List<String> mList;
	private ListView mListView;
	private MyAdapter mAdapter;
	private int chice;
	private LinearLayout ll_title;
	private RelativeLayout rl_bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the sfm_dialog_ex layout, which must provide every view id looked up below.
		setContentView(R.layout.sfm_dialog_ex);
		new ImageLoaderUtil(this);
		imgbtn_titlebar_back = (ImageButton) findViewById(R.id.imgbtn_titlebar_back);
		imgbtn_titlebar_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_title.setText("选择文件");
		mListView = (ListView) findViewById(R.id.listview);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		// The bottom bar is hidden whatever the mode, so this screen offers no confirm button of
		// its own.
		rl_bottom.setVisibility(View.GONE);
		ll_title.setVisibility(View.GONE);
		mList = new ArrayList<String>();
		mList.add(StorageUtils.getRootPath());
		mList.add(StorageUtils.getInnerSDCardPath());
		// getExtSDCardPath may add zero or more entries, which sets how many external-card rows
		// appear.
		mList.addAll(StorageUtils.getExtSDCardPath());
		mAdapter = new MyAdapter(this);
		// Read before any click can arrive, so onItemClick always forwards the caller's mode, with
		// single choice as the default.
		chice = getIntent().getIntExtra(CHOICE, SINGLE_CHOICE);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes other than OK and CANCELED leave this screen open.
		if (requestCode == REQUEST_EX) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, data);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent();
		intent.setDataAndType(Uri.fromFile(new File(mList.get(i))), "*/*");
		intent.putExtra(CHOICE, chice);
		intent.setClass(this, ExActivity.class);
		startActivityForResult(intent, REQUEST_EX);
	}

	/**
	 * Row count comes from mList; the text and icon of each row depend only on its position.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; otherwise the holder saved in
			// the view's tag is reused.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.sfm_item_folder, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			if(position==0){
				holder.title.setText("手机内存");
				holder.img.setBackgroundResource(R.drawable.sfm_file_icon_memory);
			}
			else if(position==1){
				holder.title.setText("SD卡");
				holder.img.setBackgroundResource(R.drawable.sfm_file_icon_sdcard);
			}else if (position == 2) {
				holder.title.setText("外置存储卡");
				holder.img.setBackgroundResource(R.drawable.sfm_file_icon_sdcard);
			} else {
				// Extra external cards are numbered from 1: position 3 shows the label followed by
				// 1, and position 4 shows it followed by 2.
				holder.title.setText("外置存储卡" + (position - 2));
				holder.img.setBackgroundResource(R.drawable.sfm_file_icon_sdcard);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's icon and title views so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}
}
