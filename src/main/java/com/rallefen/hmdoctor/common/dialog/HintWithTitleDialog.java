/*
 * Sets the title to "提示" in the constructor, so a later setGreenTitle call replaces it.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.content.Context;

/**
 * 带标题的确定/取消提示框（HintDialog2），按钮回调 btnOkClick / btnCancelClick，由回调关闭对话框
 */
public abstract class HintWithTitleDialog extends HintDialog2 {

    public HintWithTitleDialog(Context context) {
        super(context);
        setGreenTitle("提示");
    }

    @Override
    public void onOkClicked() {
        // super.onOkClicked is not called, so only the subclass's handler runs on OK; the same
        // holds for cancel.
        btnOkClick();
    }

    @Override
    public void onCancelClicked() {
        btnCancelClick();
    }

    public abstract void btnOkClick();

    public abstract void btnCancelClick();
}
