/*
 * Multi-choice variant: each file row shows a checkbox whose state lives in FileInfo.Selected, and
 * every change is reported to the host activity when it implements IMultipleChoiceSelect.
 */
package com.rallefen.filemanager.filetypeselect.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rallefen.filemanager.filetypeselect.IMultipleChoiceSelect;
import com.rallefen.filemanager.filetypeselect.bean.FileInfo;
import com.rallefen.filemanager.filetypeselect.utils.FileIconHelper;

/**
 * 多选：勾选或点击文件时通知宿主（IMultipleChoiceSelect）
 */
public class MultipleFileListAdapter extends FileGroupAdapter {

    public MultipleFileListAdapter(Activity context, Cursor cursor, FileIconHelper fileIconHelper) {
        super(context, cursor, fileIconHelper);
    }

    @Override
    protected void bindChild(View convertView, final CheckBox checkBox, final FileInfo info) {
        checkBox.setVisibility(View.VISIBLE);
        // 先清掉复用行上的监听，再按本行的状态设置
        checkBox.setOnCheckedChangeListener(null);
        // Without the null listener above, this call on a reused row would fire the previous row's
        // listener and flip that other file's selection.
        checkBox.setChecked(info.Selected);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.Selected = isChecked;
                // A host that doesn't implement the interface still gets Selected updated, but
                // receives no callback.
                if (mContext instanceof IMultipleChoiceSelect) {
                    ((IMultipleChoiceSelect) mContext).multipleChoice(info.filePath, isChecked);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap only toggles the box; the checked-change listener then records the
                // change and reports it.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
    }
}
