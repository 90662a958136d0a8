/*
 * Shows the device's storage roots and opens ExActivity on the root the user taps, passing back to
 * this activity's caller whatever ExActivity returns with RESULT_OK; either an OK or a cancel
 * result closes this screen. The list is built in init: the root path, the inner SD card path,
 * then each external SD card path, and the adapter labels rows by that same position order. A
 * FileTypeFragment is also added with the choice mode. In multiple-choice mode the
 * IMultipleChoiceSelect callback keeps pathList and the total size of the selected regular files,
 * and the bottom button returns that list. Every exit goes through the overridden finish and its
 * slide animation.
 */
package com.rallefen.filemanager.fileselect;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallefen.filemanager.ImageLoaderUtil;
import com.rallefen.filemanager.R;
import com.rallefen.filemanager.filetypeselect.FileTypeFragment;
import com.rallefen.filemanager.filetypeselect.IMultipleChoiceSelect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件 <br>
 * 支持单选，多选 <br>
 */
public class FileSelectActivity extends FragmentActivity implements OnItemClickListener, IMultipleChoiceSelect{
	public static final String TAG = "FileSelectActivity";
	public static final String PATH = "path";
	public static final String PATHS = "paths";
	/**
	 * Extra key for the mode; it is read in onCreate, forwarded to ExActivity and put into the
	 * multiple-choice result, so callers must use this exact string.
	 */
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
	 * Index order matches the adapter's labels: 0 is the root path, 1 the inner SD card, and 2
	 * onward the external cards.
	 */
	private List<String> mList;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * SINGLE_CHOICE or MULTIPLE_CHOICE taken from the starting intent; it defaults to single.
	 */
	private int chice;
	private LinearLayout ll_title;
	private RelativeLayout rl_bottom;
	private  FileTypeFragment mFragment;
	private TextView tv_totle_size;
	/**
	 * add appends even a path already present and remove drops only the first match, so a path
	 * checked twice and unchecked once stays in the list.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private Button btn;
	private static final String FRAGMENTS_TAG = "android:support:fragments";
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Nulling this entry before super.onCreate keeps saved fragment state under that key from
		// being restored, so the fragment added at the end of onCreate is not joined by a
		// recreated copy.
		if (savedInstanceState != null) { 
	        savedInstanceState.putParcelable(FRAGMENTS_TAG, null);  
	    }  
		super.onCreate(savedInstanceState);
		// The same flag is forwarded in onItemClick, so ExActivity uses the same orientation as
		// this screen.
		boolean isLandScape = getIntent().getBooleanExtra(EXTRA_IS_LANDSCAPE, false);
		if(isLandScape){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.sfm_activity_filselect);
		// Must be read before init, which hides the bottom bar in single-choice mode.
		chice = getIntent().getIntExtra(CHOICE, SINGLE_CHOICE);
		// No runtime request is made here: without an existing WRITE_EXTERNAL_STORAGE grant the
		// user only sees a toast, and init is skipped.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "请检查存储权限", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Permission has already been granted
			init();
		}
		mFragment =  new FileTypeFragment(chice);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment, mFragment,"single_pane").commit();
	}

	private void init() {
		// The instance is not kept; it is built only for what its constructor does with this
		// context.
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
		if(chice==SINGLE_CHOICE){
			rl_bottom.setVisibility(View.GONE);
		}
		tv_totle_size = (TextView) findViewById(R.id.tv_totle_size);
		btn = (Button) findViewById(R.id.btn);
		// Returns every collected path under PATHS with CHOICE set to MULTIPLE_CHOICE; an empty
		// list is returned as well.
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(CHOICE, MULTIPLE_CHOICE);
				intent.putStringArrayListExtra(PATHS, pathList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ll_title.setVisibility(View.GONE);
		mList = new ArrayList<String>();
		// getExtSDCardPath may add zero or more entries, which sets how many external-card rows
		// appear.
		mList.add(StorageUtils.getRootPath());
		mList.add(StorageUtils.getInnerSDCardPath());
		mList.addAll(StorageUtils.getExtSDCardPath());
		mAdapter = new MyAdapter(this);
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

	public static final String EXTRA_IS_LANDSCAPE = "extra.islandscape";

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent();
		intent.setDataAndType(Uri.fromFile(new File(mList.get(i))), "*/*");
		intent.putExtra(CHOICE, chice);
		intent.setClass(this, ExActivity.class);
		intent.putExtra(EXTRA_IS_LANDSCAPE, getIntent().getBooleanExtra(EXTRA_IS_LANDSCAPE, false));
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

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	@Override
	public void multipleChoice(String path, boolean isChoice) {
		if(isChoice){
			pathList.add(path);
		}else{
			pathList.remove(path);
		}
		// The label is recomputed from the whole list on every check or uncheck.
		tv_totle_size.setText("已选：" + FileUtil.formatFileSize(resetSize()));
	}
	/**
	 * Calc file size(All)
	 */
	private long resetSize() {
		// Directories and missing paths add nothing because isFile is false for them; a 1,000-byte
		// file plus a folder totals 1000.
		File file = null;
		long size = 0;
		for (String s : pathList) {
			file = new File(s);
			if (file.isFile()) {
				size += file.length();
			}
		}
		return size;
	}
	@Override
	public void finish() {
		// Back presses and result paths all end here, so each exit plays the same slide
		// transition.
		super.finish();
		overridePendingTransition(R.anim.sfm_in_form_left,R.anim.sfm_out_of_right);
	}
}
