/*
 * Shows one category's file list from a database cursor in an expandable list, picking a
 * single-choice or multiple-choice adapter from the chice flag. A parent creates it through
 * newInstance. onAttach keeps the host activity, and onCreateView then builds the icon helper and
 * the adapter from the stored cursor and flag. chice is written to the saved-state bundle and read
 * back in onCreate, so it survives recreation.
 */
package com.rallefen.filemanager.filetypeselect;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.rallefen.filemanager.R;
import com.rallefen.filemanager.filetypeselect.adapter.FileListAdapter;
import com.rallefen.filemanager.filetypeselect.adapter.MultipleFileListAdapter;
import com.rallefen.filemanager.filetypeselect.utils.FileIconHelper;

public class FileListFragment extends Fragment {

    private static final String TAG = "TestFragment";
    private Cursor cursor;
    private ExpandableListView fileListView;
    private BaseExpandableListAdapter mAdapter;
    private FileIconHelper mFileIconHelper;
    /**
     * Set in onAttach, which the lifecycle runs before onCreateView, where it is passed to the
     * icon helper and to whichever adapter is built.
     */
    private Activity context;
    private int type;
    private int chice;// 单选还是多选的标识
    private static final String STATE_CHICE = "chice";

    public FileListFragment() {
    }

    /**
     * Cursor and chice go straight into fields, so they must be given here; onCreateView reads
     * both. chice is kept across recreation; a recreated fragment has no cursor and lists nothing.
     */
    public static FileListFragment newInstance(Cursor cursor, int chice) {
        FileListFragment newFragment = new FileListFragment();
        newFragment.cursor = cursor;
        newFragment.chice = chice;
        return newFragment;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast needs the host context to be an Activity; any other context throws
        // ClassCastException here.
        this.context = (Activity) context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CHICE, chice);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current field value is the fallback, so a bundle without the key leaves chice as
            // newInstance set it.
            chice = savedInstanceState.getInt(STATE_CHICE, chice);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TestFragment-----onCreateView");
        View view = inflater.inflate(R.layout.sfm_listview_file, container, false);
        mFileIconHelper = new FileIconHelper(context);
        fileListView = (ExpandableListView) view.findViewById(R.id.lv_category);

        // A value of 0 selects the single-choice FileListAdapter; any other value, such as 1,
        // selects MultipleFileListAdapter. Both adapters read the same cursor and icon helper.
        if (chice == 0) {
            mAdapter = new FileListAdapter(context, cursor, mFileIconHelper);
        } else {
            mAdapter = new MultipleFileListAdapter(context, cursor, mFileIconHelper);
        }
        fileListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TestFragment-----onDestroy");
    }

}
