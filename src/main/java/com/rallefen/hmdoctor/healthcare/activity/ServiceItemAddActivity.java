/*
 * Search screen for picking a service fee item. A text box's trimmed content controls whether the
 * clear icon shows. The search button passes that trimmed name to a ServiceFeeListFragment in
 * fragment_container, adding the fragment the first time and otherwise only updating its fee name.
 * The intent extras "extra.type" and "recid" are kept and exposed through public getters.
 */
package com.rallefen.hmdoctor.healthcare.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DateUtils2;
import com.rallefen.hmdoctor.healthcare.service.ServiceFeeListFragment;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_serviceitemadd)
public class ServiceItemAddActivity extends PermissionBaseActivity {
	@ViewInject(R.id.ll_topbar_serviceitemadd)
	public LinearLayout topBar;

	@ViewInject(R.id.tv_titlebar_title)
	private TextView titleView;
	@ViewInject(R.id.iv_clear_serviceitemadd)
	private ImageView clearButton;
	@ViewInject(R.id.et_serviceitemadd)
	private EditText searchEdit;

	private ServiceFeeListFragment resultFragment;
	private String type;
	private String recId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText("增加项目");

		type = getIntent().getStringExtra("extra.type");
		recId = getIntent().getStringExtra("recid");
		// The fragment may already be declared in the layout. When it is not found, this stays
		// null and search creates it on first use.
		resultFragment = (ServiceFeeListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty, so the clear icon stays hidden for it.
				if (TextUtils.isEmpty(s.toString().trim())) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Event({ R.id.iv_clear_serviceitemadd })
	private void clear(View view) {
		// Setting empty text fires the watcher, which hides the clear icon again.
		searchEdit.setText("");
	}

	@Event(value = { R.id.tv_search_serviceitemadd })
	private void search(View view) {
		String feeName = searchEdit.getText().toString().trim();
		// Blank input only shows a prompt, and neither creates nor updates the fragment.
		if (TextUtils.isEmpty(feeName)) {
			ToastUtils.toast(this, "请输入添加项目");
		} else {
			// Creating and adding the fragment only once keeps later searches in one fragment.
			// Each later search replaces the fee name on that instance.
			if (resultFragment == null) {
				resultFragment = ServiceFeeListFragment.newInstance(feeName);
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, resultFragment).commit();
			} else {
				resultFragment.setFeeName(feeName);
			}
		}
	}

	@Event({ R.id.iv_titlebar_back })
	private void back(View view) {
		finish();
		DateUtils2.playForwardTransition(this);
	}

	@Override
	public void onBackPressed() {
		finish();
		DateUtils2.playForwardTransition(this);
	};

	/**
	 * Returns the "extra.type" extra. ServiceItemActivity sets it to "2"; it is null when the
	 * caller sent none.
	 */
	public String getType() {
		return type;
	}

	public String getRecId() {
		return recId;
	}
}
