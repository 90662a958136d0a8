package com.rallefen.hmdoctor.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallefen.hmdoctor.common.dao.beans.AmSearchRecItem;
import com.rallefen.hmdoctor.common.dao.db.DaoHelperUser;
import com.rallefen.xutils.otherutils.MyTextUtils;

import java.util.ArrayList;

public class UserDataDao extends DaoHelperUser {
    private static final String TAG = "UserDataDao";

    public UserDataDao(Context context) {
        super(context);
    }

    /**
     * 保存搜索记录
     *
     * @param searchTime    搜索时间
     * @param searchContent 搜索内容
     * @param title         标题
     * @param modelId       模块ID,用于区分搜索标记
     * @return true/false
     */
    public boolean saveSearchRec(long searchTime, String searchContent, String title, int modelId) {
        if (MyTextUtils.isEmpty(searchTime + "")
                || MyTextUtils.isEmpty(searchContent) || MyTextUtils.isEmpty(modelId + "")) {
            return false;
        }
        int id = 0;
        try {
            openDatabase();
            // The delete and the insert commit together, so a failure leaves the old record in
            // place.
            database.beginTransaction();
            // 删除同一个分类下的历史搜索记录
            if (!MyTextUtils.isEmpty(searchContent) && !MyTextUtils.isEmpty(modelId + "")) {
                String sql = "delete from T_AD_SEARCH_REC where SEARCH_CONTENT=? and MODEL_ID=" + modelId;
                database.execSQL(sql, new Object[]{searchContent});
            }
            ContentValues values = new ContentValues();
            values.put("SEARCH_TIME", searchTime);
            values.put("SEARCH_CONTENT", searchContent);
            values.put("MODEL_ID", modelId);

            // insert returns -1 on failure, and id stays 0 after an exception; either way the
            // method returns false.
            id = (int) database.insert("T_AD_SEARCH_REC", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            database.endTransaction();
            closeDatabase();
        }
        Log.i(TAG, "insertSearchRec.id:" + id);
        return id > 0;
    }

    /**
     * 获取搜索记录列表
     *
     * @param modelId 模块ID,用于区分搜索标记
     * @return 集合
     */
    public ArrayList<AmSearchRecItem> getSearchRecList(int modelId) {
        ArrayList<AmSearchRecItem> itemList = new ArrayList<>();
        Cursor cs = null;
        try {
            openDatabase();
            // Only the 10 newest records per module are returned; older rows stay in the table.
            String sql = "select * from T_AD_SEARCH_REC where MODEL_ID=" + modelId + "  order by SEARCH_TIME desc limit 10 offset 0";
            cs = database.rawQuery(sql, null);
            while (cs.moveToNext()) {
                AmSearchRecItem mo = new AmSearchRecItem();
                mo.search_rec_id = cs.getInt(cs.getColumnIndex("SERACH_REC_ID"));
                mo.search_time = cs.getLong(cs.getColumnIndex("SEARCH_TIME"));
                mo.search_content = cs.getString(cs.getColumnIndex("SEARCH_CONTENT"));
                mo.idx_id = cs.getString(cs.getColumnIndex("IDX_ID"));
                itemList.add(mo);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return itemList;
    }

    /**
     * 清空搜索记录
     *
     * @param modelId 模块ID
     * @return true/false
     */
    public boolean clearSearchRec(int modelId) {
        if (MyTextUtils.isEmpty(modelId + "")) {
            return false;
        }
        int rows = 0;
        try {
            openDatabase();
            database.beginTransaction();
            // Returns false both on failure and when the module had no records to delete.
            rows = deleteByColumn("T_AD_SEARCH_REC", "MODEL_ID", modelId + "");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            database.endTransaction();
            closeDatabase();
        }
        Log.i(TAG, "clearSearchRec.rows:" + rows);
        return rows > 0;
    }

}
