/*
 * Offers a choice between taking a photo and picking one from the album, passing each choice to
 * its abstract callback. init, run by the constructor, casts the context to Activity to read the
 * display width and sizes the window to that width minus 136 pixels. Each button closes the dialog
 * itself right after its callback returns.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.rallefen.hmdoctor.R;

/**
 * 选择拍照或相册图片弹出的浮层
 */
public abstract class TakePhotoDialog extends Dialog {
    private Button takePhotoButton, selectPhotoButton;

    public TakePhotoDialog(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_takephoto);

        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        // A 1080-pixel display gives a 944-pixel-wide window.
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);


        takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
        selectPhotoButton = (Button) findViewById(R.id.btn_select_photo);
        // The callback runs before dismiss, so it sees the dialog still showing; an exception
        // thrown there skips the dismiss.
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTakePhotoClicked();
                dismiss();
            }
        });
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectPhotoClicked();
                dismiss();
            }
        });
    }

    public abstract void onTakePhotoClicked();
    public abstract void onSelectPhotoClicked();
}
