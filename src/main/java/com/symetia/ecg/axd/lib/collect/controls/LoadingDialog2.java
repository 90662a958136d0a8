/*
 * Shows a dialog that plays the raw loading animation through a GifView and ignores outside
 * touches.
 */
package com.symetia.ecg.axd.lib.collect.controls;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.symetia.ecg.axd.lib.R;

/**
 * 加载动画dialog
 */
public class LoadingDialog2 extends Dialog{

	private GifView gifView;

	public LoadingDialog2(Context paramContext) {
		// The style is looked up by name in the host app's package. getIdentifier returns 0 when
		// that name is missing.
		super(paramContext,paramContext.getResources().getIdentifier("Wr_MyDialog", "style", paramContext.getPackageName()));
	}

	
	/**
	 * The layout is set here and not in the constructor, so the views exist only after the dialog
	 * is first shown.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		initViews();
	}
	
	private void initViews(){
		gifView = (GifView) findViewById(R.id.loading_gifview);
		gifView.setMovieResource(R.raw.ys_loading);//设置动画
	}
	
}
