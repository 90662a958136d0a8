/*
 * Lets the user delete a charge item or enter its quantity. Tapping edit makes the edit layout
 * visible and hides the select layout. The edit layout's confirm button checks the text and passes
 * a positive whole number as a string to onQuantityConfirmed. Delete goes straight to
 * onDeleteClicked. The constructor's init sizes the window from the display width, read by casting
 * the context to Activity, so the context must be an Activity.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallefen.hmdoctor.R;
import com.rallefen.hmdoctor.common.utils.DecimalInputFilter;
import com.rallefen.xutils.otherutils.ToastUtils;

import org.xutils.common.util.LogUtil;

/**
 * 收费项录入弹出的数量浮层
 */
public abstract class ReceiptDialog extends Dialog {
    private Button okButton;
    private TextView deleteLabel, editLabel;
    private EditText numberInput;
    private LinearLayout selectLayout, editLayout;

    public ReceiptDialog(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_receipt);

        //获取屏幕宽、高
        Display screenDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Point size = new Point();
        screenDisplay.getSize(size);
        int deviceWidth = size.x;
        int deviceHeight = size.y;
        lp.width = deviceWidth - 136;
        getWindow().setAttributes(lp);

        selectLayout = (LinearLayout) findViewById(R.id.ll_select_dialog_receipt);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit_dialog_receipt);

        editLabel = (TextView) findViewById(R.id.text_edit_dialog_receipt);
        deleteLabel = (TextView) findViewById(R.id.text_delete_dialog_receipt);

        numberInput = (EditText) findViewById(R.id.edit_num_dialog_receipt);

        okButton = (Button) findViewById(R.id.btn_ok_dialog_receipt);
        // Passes bounds 0 and 99.0 to DecimalInputFilter; the confirm handler still checks the
        // value itself.
        numberInput.setFilters(new InputFilter[]{new DecimalInputFilter(0, 99.0)});
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only text gives num_isnull. "12" is passed on as "12", "007"
                // is sent as "7" and "0" gives num_iszero. Text that parseInt rejects, such as
                // "1.5" or " 3" with a leading space, throws, is logged and is reported as
                // num_isnull.
                try {
                    if (TextUtils.isEmpty(numberInput.getText().toString().trim())) {
                        ToastUtils.toast(context, R.string.num_isnull);
                    } else {
                        // Negative values such as "-2" also reach the num_iszero toast.
                        if (Integer.parseInt(numberInput.getText().toString()) > 0) {
                            onQuantityConfirmed(Integer.parseInt(numberInput.getText().toString()) + "");
                        } else {
                            ToastUtils.toast(context, R.string.num_iszero);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                    ToastUtils.toast(context, R.string.num_isnull);
                }
            }
        });
        // Neither delete nor a confirmed quantity dismisses the dialog; the callbacks decide.
        deleteLabel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
        });
        editLabel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switch is one-way: no code here shows the select layout again.
                editLayout.setVisibility(View.VISIBLE);
                selectLayout.setVisibility(View.GONE);
            }
        });
    }

    public abstract void onQuantityConfirmed(String quantity);

    public abstract void onDeleteClicked();
}
