/*
 * Lets the user browse the file system from a starting directory, given as the intent's data URI,
 * and returns the chosen files as the activity result. getData lists the current directory into
 * mData and MyAdapter renders it. A folder tap or a back press rebuilds mData and sets a fresh
 * adapter. With chice 0, a file tap returns that single path. With chice 1, checkboxes add and
 * remove paths in mList, the bottom bar shows their total size, and the button returns the list.
 * Navigation never goes above the starting directory, and backing out of it ends the activity with
 * result code 9.
 */
package com.rallefen.filemanager.fileselect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rallefen.filemanager.R;

import java.io.File;
import java.text.CollationKey;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExActivity extends Activity {
	private EditText et_dir;
	private List<MyExplorer> mData;
	private ListView mListview;
	private Button mButton;
	private ImageButton imgbtn_titlebar_back;
	private Button btn_titlebar_right;
	private TextView tv_titlebar_title;
	private TextView tv_totle_size;
	/**
	 * Selection mode read from the intent: 0 returns one file on tap, 1 enables checkboxes and the
	 * bottom bar.
	 */
	private int chice;
	private RelativeLayout rl_bottom;
	private RuleBasedCollator collator = null;
	/**
	 * Directory currently listed; it changes as the user navigates.
	 */
	private String mDir = "/";
	/**
	 * Absolute paths of the checked files, returned as the paths extra in multi-select mode;
	 * checkPath keeps duplicates out.
	 */
	public ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Starting directory, the upper limit for back navigation.
	 */
	private String path = "/";
	protected ImageLoader imageLoader = ImageLoader.getInstance();  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the orientation to landscape when extra.islandscape is true, otherwise to
		// portrait.
		boolean isLandScape = getIntent().getBooleanExtra("extra.islandscape", false);
		if (isLandScape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sfm_dialog_ex);
		// Locale.CHINA collator used in getData to order names within folders and within files.
		collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
		// The loader must be initialised before displayImage is called for picture thumbnails in
		// getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imgbtn_titlebar_back = (ImageButton) findViewById(R.id.imgbtn_titlebar_back);
		imgbtn_titlebar_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backOrFinish();
			}
		});
		btn_titlebar_right = (Button) findViewById(R.id.btn_titlebar_right);
		btn_titlebar_right.setVisibility(View.VISIBLE);
		btn_titlebar_right.setText("取消");
		btn_titlebar_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_titlebar_title = (TextView) findViewById(R.id.tv_titlebar_title);
		tv_titlebar_title.setText("选择文件");
		chice = getIntent().getIntExtra("chice", 0);

		mListview = (ListView) findViewById(R.id.listview);
		mButton = (Button) findViewById(R.id.btn);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_totle_size = (TextView) findViewById(R.id.tv_totle_size);
		et_dir = (EditText) findViewById(R.id.et_dir);
		// The size total and confirm button only make sense in multi-select mode.
		if (chice != 1) {
			rl_bottom.setVisibility(View.GONE);
		}
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithResult();
			}
		});

		Intent intent = getIntent();
		intent.getExtras().getString("explorer_title");
		// The intent must carry a data URI; its path becomes both the starting directory and the
		// current one.
		Uri uri = intent.getData();
		mDir = uri.getPath();
		path = mDir;
		et_dir.setText(mDir);
		mData = getData();
		MyAdapter adapter = new MyAdapter(this);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new onListItemClick());
	}

	@Override
	public void onBackPressed() {
		backOrFinish();
	}

	/**
	 * Goes one level up until the starting directory is reached. For example, starting at /sdcard
	 * and viewing /sdcard/DCIM/Camera, presses go to /sdcard/DCIM, then /sdcard, then finish with
	 * code 9 and no data.
	 */
	private void backOrFinish() {
		if (!mDir.equals(path)) {
			// 返回上一级目录
			File file = new File(mDir);
			mDir = file.getParent();
			et_dir.setText(mDir);
			et_dir.setSelection(et_dir.getText().length());
			mData = getData();
			MyAdapter adapter = new MyAdapter(this);
			mListview.setAdapter(adapter);
		} else {
			setResult(9);
			finish();
		}
	}

	/**
	 * Builds the entries for mDir. If listFiles returns null, as for an unreadable directory, the
	 * list holds at most the back entry.
	 */
	private List<MyExplorer> getData() {
		List<MyExplorer> list = new ArrayList<MyExplorer>();
		MyExplorer explorer;
		File f = new File(mDir);
		File[] files = f.listFiles();
		// The back entry carries the folder icon and the parent path, so tapping it goes through
		// the folder branch of onItemClick and opens the parent.
		if (!mDir.equals(path)) {
			explorer = new MyExplorer();
			explorer.title = "返回../";
			explorer.back = 1;
			explorer.info = f.getParent();
			explorer.img = R.drawable.sfm_file_icon_folder;
			list.add(explorer);
		}
		if (files != null)
			for (int i = 0; i < files.length; i++) {
				explorer = new MyExplorer();
				explorer.title = files[i].getName();
				explorer.info = files[i].getPath();
				if (files[i].isDirectory()) {
					explorer.img = R.drawable.sfm_file_icon_folder;
				} else {
					// Only files get a size, a name-based icon and a last-modified time formatted
					// as yyyy-MM-dd HH:mm:ss.
					explorer.size = FileUtil.formatFileSize(new File(explorer.info).length());
					explorer.img = FileUtil.setImage(this, new File(explorer.info).getName());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					explorer.createtime = sdf.format(new Date(new File(explorer.info).lastModified()));
				}
				list.add(explorer);
			}
		// 文件夹在前，同类按名称排序
		Collections.sort(list, new Comparator<MyExplorer>() {
			@Override
			public int compare(MyExplorer lhs, MyExplorer rhs) {
				// Any comparison involving the back entry returns 0, so the folder and name rules
				// are applied only between real entries.
				if (lhs.back == 1 || rhs.back == 1)
					return 0;
				if (lhs.img == R.drawable.sfm_file_icon_folder && rhs.img != R.drawable.sfm_file_icon_folder) {
					return -1;
				} else if (rhs.img == R.drawable.sfm_file_icon_folder && lhs.img != R.drawable.sfm_file_icon_folder) {
					return 1;
				} else {
					CollationKey c1 = collator.getCollationKey(lhs.title);
					CollationKey c2 = collator.getCollationKey(rhs.title);
					return collator.compare(c1.getSourceString(), c2.getSourceString());
				}
			}
		});
		return list;
	}

	/**
	 * Reads the activity's mData directly, which is why a new adapter is set each time mData is
	 * rebuilt.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * An item counts as a folder only by its folder icon. Two view types keep folder rows and
		 * file rows from being recycled into each other's layout, because a folder holder has no
		 * checkbox, size, info or time views.
		 */
		@Override
		public int getItemViewType(int position) {
			if (mData.get(position).img == R.drawable.sfm_file_icon_folder)
				return 0;
			else
				return 1;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final MyExplorer myExplorer = mData.get(position);
			if (convertView == null) {
				if (myExplorer.img == R.drawable.sfm_file_icon_folder) {
					convertView = mInflater.inflate(R.layout.sfm_item_folder, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.title = (TextView) convertView.findViewById(R.id.title);
				} else {
					convertView = mInflater.inflate(R.layout.sfm_item, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.img);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.size = (TextView) convertView.findViewById(R.id.tv_size);
					holder.info = (TextView) convertView.findViewById(R.id.info);
					holder.createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
					holder.size.setVisibility(View.VISIBLE);
					holder.createtime.setVisibility(View.VISIBLE);
					// A newly inflated file row takes its checked state from mList and records it
					// in the entry's type.
					if (chice != 1)
						holder.checkBox.setVisibility(View.GONE);
					else if (checkPath(myExplorer.info)) {
						holder.checkBox.setChecked(true);
						myExplorer.type = 1;
					} else {
						holder.checkBox.setChecked(false);
						myExplorer.type = 0;
					}
				}
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			if (mData.get(position).img == R.drawable.sfm_file_icon_folder) {
				holder.img.setBackgroundResource(Integer.valueOf(myExplorer.img));
				holder.title.setText(myExplorer.title);
			} else {
				// This listener is attached before the state below is restored. A change of state
				// therefore runs it, updating mList for this item and refreshing the total.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							myExplorer.type = 1;
							if (!checkPath(myExplorer.info))
								mList.add(myExplorer.info);
						} else {
							myExplorer.type = 0;
							removePath(myExplorer.info);
						}
						resetSize();
					}
				});
				// A recycled row shows the state stored in this entry's type.
				if (chice == 1) {
					if (myExplorer.type == 1)
						holder.checkBox.setChecked(true);
					else
						holder.checkBox.setChecked(false);
				}
				if (Integer.valueOf(myExplorer.img) == R.drawable.sfm_file_icon_picture){
					imageLoader.displayImage("file://" + myExplorer.info, holder.img);
				}
				else
					holder.img.setBackgroundResource(Integer.valueOf(myExplorer.img));
				holder.title.setText(myExplorer.title);
				holder.size.setText(myExplorer.size);
				holder.info.setText(myExplorer.info);
				holder.createtime.setText(myExplorer.createtime);
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView createtime;
		public TextView size;
		public CheckBox checkBox;
	}

	/**
	 * A folder tap, which includes the back entry, opens that folder. In mode 0 a file tap returns
	 * the file. Otherwise the tap toggles the row's checkbox, and its listener updates mList.
	 */
	class onListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Log.d("MyListView4-click", mData.get(position).info);
			if (Integer.valueOf(mData.get(position).img) == R.drawable.sfm_file_icon_folder) {
				mDir = mData.get(position).info;
				et_dir.setText(mDir);
				et_dir.setSelection(et_dir.getText().length());
				mData = getData();
				MyAdapter adapter = new MyAdapter(ExActivity.this);
				mListview.setAdapter(adapter);
			} else if (chice == 0) {
				finishWithResult(mData.get(position).info);
			} else {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				if (checkBox.isChecked()) {
					mData.get(position).type = 0;
					checkBox.setChecked(false);
				} else {
					mData.get(position).type = 1;
					checkBox.setChecked(true);
				}
				resetSize();
			}
		}
	}

	/**
	 * Sums the lengths of the selected paths that are still regular files. For example, files of
	 * 1024 and 2048 bytes give 3072, which FileUtil.formatFileSize turns into the label.
	 */
	private void resetSize() {
		long dir_size = 0;
		File file;
		for (String item : mList) {
			file = new File(item);
			if (file.isFile())
				dir_size += file.length();
		}
		tv_totle_size.setText("已选" + FileUtil.formatFileSize(dir_size));
	}

	/**
	 * Single-pick result: chice 0 and one path extra.
	 */
	private void finishWithResult(String path) {
		Intent intent = new Intent();
		intent.putExtra("chice", 0);
		intent.putExtra("path", path);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Linear scan with exact string equality.
	 */
	public boolean checkPath(String path) {
		for (String item : mList) {
			if (path.equals(item))
				return true;
		}
		return false;
	}

	/**
	 * Stops right after the first removal, because continuing the for-each loop over a modified
	 * ArrayList would throw ConcurrentModificationException.
	 */
	public void removePath(String path) {
		for (String item : mList) {
			if (path.equals(item)) {
				mList.remove(item);
				break;
			}
		}
	}

	/**
	 * Multi-select result: chice 1 and every path in mList.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("chice", 1);
		intent.putStringArrayListExtra("paths", mList);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.sfm_in_form_left, R.anim.sfm_out_of_right);
	}
}
