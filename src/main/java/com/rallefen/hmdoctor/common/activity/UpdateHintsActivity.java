/*
 * Shows an update notice passed as the "upnotice" extra, with two titles and scrollable content;
 * only the close button leaves the screen.
 */
package com.rallefen.hmdoctor.common.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.rallefen.hmdoctor.PermissionBaseActivity;
import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.bean.ReturnBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 更新提示界面
 */
@ContentView(R.layout.activity_updatehints)
public class UpdateHintsActivity extends PermissionBaseActivity {
	@ViewInject(R.id.tv_title1_updatehints)
	private TextView title1View;
	@ViewInject(R.id.tv_title2_updatehints)
	private TextView title2View;
	@ViewInject(R.id.tv_content_updatehints)
	private TextView contentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the content TextView scroll its own text, so long notice text can be read within
		// the view.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		ReturnBase.UpNotice extra = (ReturnBase.UpNotice) getIntent().getSerializableExtra("upnotice");
		// Without the extra, the views keep the text from the layout.
		if(extra!=null) {
			title1View.setText(extra.getMainTitle());
			title2View.setText(extra.getSubTitle());
			contentView.setText(extra.getNoticeContent());
		}
	}
	@Event(R.id.ibtn_close_updatehints)
	private void close(View view) {
		finish();
	}

	/**
	 * Empty and without super, so the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
