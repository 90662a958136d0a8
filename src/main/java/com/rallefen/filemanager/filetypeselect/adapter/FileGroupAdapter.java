/*
 * Base expandable-list adapter that reads a media query cursor once, at construction, into folders
 * of existing files, then shows folders as groups and their files as children. Rows are read by
 * column position in the order of FileCategoryHelper.COLUMNS, so the cursor must carry id, path,
 * size and modification time in that order. Group order and child order follow the cursor's sort
 * order. Subclasses set how a child's checkbox and clicks behave through bindChild, which runs on
 * every child bind.
 */
package com.rallefen.filemanager.filetypeselect.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallefen.filemanager.R;
import com.rallefen.filemanager.fileselect.FileUtil;
import com.rallefen.filemanager.filetypeselect.bean.FileInfo;
import com.rallefen.filemanager.filetypeselect.bean.Folder;
import com.rallefen.filemanager.filetypeselect.utils.FileIconHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 把查询到的文件按所在文件夹分组显示：组为文件夹，子项为文件
 */
public abstract class FileGroupAdapter extends BaseExpandableListAdapter {

    protected Activity mContext;
    protected LayoutInflater mInflater;
    protected FileIconHelper mFileIconHelper;
    /**
     * Filled only by readCursor in the constructor; nothing here refreshes it later, so a new
     * query needs a new adapter.
     */
    protected List<Folder> mFolders = new ArrayList<Folder>();
    /**
     * Formats each child's modification time in the default time zone, shared by every child row.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FileGroupAdapter(Activity context, Cursor cursor, FileIconHelper fileIconHelper) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mFileIconHelper = fileIconHelper;
        readCursor(cursor);
    }

    /**
     * 游标可能为null（类别查询失败），此时列表为空
     */
    private void readCursor(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        Map<String, Folder> folderMap = new LinkedHashMap<String, Folder>();
        // Rewinds before the loop so every row is read, even if the cursor was moved before it was
        // passed in.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String path = cursor.getString(1);
            if (path == null) {
                continue;
            }
            File file = new File(path);
            // Rows whose file is gone from disk, or is a directory, are dropped, so the list can
            // hold fewer files than the cursor has rows.
            if (!file.exists() || file.isDirectory()) {
                continue;
            }
            FileInfo info = new FileInfo();
            info.dbId = cursor.getLong(0);
            info.filePath = path;
            info.fileName = file.getName();
            info.fileSize = cursor.getLong(2);
            // The stored modification time is in seconds; multiplying by 1000 gives the
            // milliseconds that Date expects.
            info.ModifiedDate = cursor.getLong(3) * 1000;
            info.canRead = file.canRead();
            info.canWrite = file.canWrite();
            info.isHidden = file.isHidden();
            String parent = file.getParent();
            // LinkedHashMap keeps folders in order of first appearance: rows /a/x, /b/y, /a/z give
            // groups a[x, z] then b[y].
            Folder folder = folderMap.get(parent);
            if (folder == null) {
                folder = new Folder();
                folder.path = parent;
                folder.name = new File(parent).getName();
                folderMap.put(parent, folder);
            }
            folder.filesInfo.add(info);
        }
        mFolders.addAll(folderMap.values());
    }

    @Override
    public int getGroupCount() {
        return mFolders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFolders.get(groupPosition).filesInfo.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mFolders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mFolders.get(groupPosition).filesInfo.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the media database ids, while group ids are just positions; hasStableIds
        // stays false.
        return mFolders.get(groupPosition).filesInfo.get(childPosition).dbId;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sfm_item_folder, parent, false);
            holder = new GroupHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        Folder folder = mFolders.get(groupPosition);
        mFileIconHelper.setFolderIcon(holder.img);
        // The title shows the folder name with its file count, for example Download(3).
        holder.title.setText(folder.name + "(" + folder.filesInfo.size() + ")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.sfm_item, parent, false);
            holder = new ChildHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.info = (TextView) convertView.findViewById(R.id.info);
            holder.createtime = (TextView) convertView.findViewById(R.id.tv_createtime);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Every view field is reset from this row's data because convertView may still show a
        // different file.
        final FileInfo info = mFolders.get(groupPosition).filesInfo.get(childPosition);
        mFileIconHelper.setIcon(info.filePath, holder.img);
        holder.title.setText(info.fileName);
        holder.size.setText(FileUtil.formatFileSize(info.fileSize));
        holder.info.setText(info.filePath);
        holder.createtime.setText(sdf.format(new Date(info.ModifiedDate)));
        // Called last so the subclass can rebind the listeners on a reused row to this row's
        // FileInfo.
        bindChild(convertView, holder.checkBox, info);
        return convertView;
    }

    /**
     * 单选、多选各自处理子项的选择框和点击
     */
    protected abstract void bindChild(View convertView, CheckBox checkBox, FileInfo info);

    static class GroupHolder {
        ImageView img;
        TextView title;
    }

    /**
     * Caches the child row's views in the view tag so reused rows skip findViewById.
     */
    static class ChildHolder {
        ImageView img;
        TextView title;
        TextView size;
        TextView info;
        TextView createtime;
        CheckBox checkBox;
    }
}
