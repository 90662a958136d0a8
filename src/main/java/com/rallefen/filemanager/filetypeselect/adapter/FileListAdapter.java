/*
 * Single-choice variant: the checkbox is hidden, and tapping a file returns its path to whatever
 * started the host activity, which then closes.
 */
package com.rallefen.filemanager.filetypeselect.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

import com.rallefen.filemanager.filetypeselect.bean.FileInfo;
import com.rallefen.filemanager.filetypeselect.utils.FileIconHelper;

/**
 * 单选：点击文件即把路径返回给调用者（chice 0 和 path）
 */
public class FileListAdapter extends FileGroupAdapter {

    public FileListAdapter(Activity context, Cursor cursor, FileIconHelper fileIconHelper) {
        super(context, cursor, fileIconHelper);
    }

    @Override
    protected void bindChild(View convertView, CheckBox checkBox, final FileInfo info) {
        checkBox.setVisibility(View.GONE);
        // Set on every bind so a reused row reports its current file; the result is RESULT_OK with
        // the extras chice=0 and path.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("chice", 0);
                intent.putExtra("path", info.filePath);
                mContext.setResult(Activity.RESULT_OK, intent);
                mContext.finish();
            }
        });
    }
}
