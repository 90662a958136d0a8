/*
 * Adapts BasicDataChoiceDialog's chosen-item callback to the ChoiceDialogListener shape, passing
 * code, name and id through unchanged.
 */
package com.rallefen.hmdoctor.common.dialog;

import android.content.Context;

import com.rallefen.hmdoctor.common.dao.beans.BasicDataItem;

import java.util.ArrayList;

/**
 * 字典项单选（BasicDataChoiceDialog），选中后回调 code、name、id
 */
public class ChoiceDialog extends BasicDataChoiceDialog {

    public interface ChoiceDialogListener {
        void back(String code, String name, String id);
    }

    public ChoiceDialog(Context context, final ChoiceDialogListener listener, ArrayList<BasicDataItem> list) {
        super(context, new OnItemChosenListener() {
            @Override
            public void onItemChosen(String code, String nameTitle, String id) {
                // The argument order matches the base callback: code, then name, then id.
                listener.back(code, nameTitle, id);
            }
        }, list);
    }

    public void setSelectItemById(String id) {
        // Only forwards to selectById in the base class.
        selectById(id);
    }
}
