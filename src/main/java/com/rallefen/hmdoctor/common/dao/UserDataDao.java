/*
 * Stores per-user data: search history for each module, chat records and stranger contacts, using
 * the inherited connection. Each method opens the database, does one read or write, and closes it
 * in finally, logging exceptions and reporting failure through false, -1 or null. Search saving
 * deletes and inserts inside one transaction so the history holds each search once per module;
 * chat records are inserted first and later updated by MSG_ID with upload status and server id.
 */
package com.rallefen.hmdoctor.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.rallefen.hmdoctor.common.bean.ContactorContactor;
import com.rallefen.hmdoctor.common.dao.beans.AmChatRecItem;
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
        // Inputs that MyTextUtils treats as empty return false before the database is opened.
        if (MyTextUtils.isEmpty(searchTime + "")
                || MyTextUtils.isEmpty(searchContent) || MyTextUtils.isEmpty(modelId + "")) {
            return false;
        }
        int id = 0;
        try {
            openDatabase();
            // Delete and insert share one transaction, so an earlier entry is removed only if the
            // new one is saved too.
            database.beginTransaction();
            // 删除同一个分类下的历史搜索记录
            if (!MyTextUtils.isEmpty(searchContent) && !MyTextUtils.isEmpty(modelId + "")) {
                // Removing the same text under the same module first keeps each search once per
                // module, with only its newest time; modelId is an int, so it is concatenated
                // while the text is bound.
                String sql = "delete from T_AD_SEARCH_REC where SEARCH_CONTENT=? and MODEL_ID=" + modelId;
                database.execSQL(sql, new Object[]{searchContent});
            }
            ContentValues values = new ContentValues();
            values.put("SEARCH_TIME", searchTime);
            values.put("SEARCH_CONTENT", searchContent);
            values.put("MODEL_ID", modelId);

            // insert returns the new row id, or -1 if the row could not be written; id stays 0 if
            // an exception was thrown.
            id = (int) database.insert("T_AD_SEARCH_REC", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            database.endTransaction();
            closeDatabase();
        }
        Log.i(TAG, "insertSearchRec.id:" + id);
        // True only for a positive row id, so both an insert failure and an exception give false.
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
            // Returns at most the 10 newest searches for the module, newest first.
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
            // deleteByColumn's return value is treated as the number of rows removed for this
            // module.
            rows = deleteByColumn("T_AD_SEARCH_REC", "MODEL_ID", modelId + "");
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        } finally {
            database.endTransaction();
            closeDatabase();
        }
        Log.i(TAG, "clearSearchRec.rows:" + rows);
        // False also when the module had no history to delete.
        return rows > 0;
    }


    /**
     * 保存一条聊天记录
     *
     * @return 记录id（MSG_ID），失败返回-1
     */
    public int insertChatRec(AmChatRecItem item) {
        // Stays -1 unless the insert succeeds; the insert runs without a transaction.
        int id = -1;
        try {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("LOCAL_ID", item.local_id);
            values.put("SERVER_ID", item.server_id);
            values.put("LOGIN_ROLE_ID", item.login_role_id);
            values.put("TALKER", item.talker);
            values.put("CHAT_TIME", item.chat_time);
            values.put("CONTENT", item.content);
            values.put("MES_TYPE", item.mes_type);
            values.put("READ_STATUS", item.read_status);
            values.put("UPLOAD_STATUS", item.upload_status);
            values.put("IS_SUCCESS", item.is_success);
            values.put("STATUS", item.status);
            values.put("PLAY_STATUS", item.play_status);
            // The generated row id is returned to the caller, which passes it back as msgId to
            // updateChatUpload.
            id = (int) database.insert("T_AM_CHAT_REC", null, values);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeDatabase();
        }
        Log.i(TAG, "insertChatRec.id:" + id);
        return id;
    }

    /**
     * 服务器消息id（stanzaId）对应的聊天记录是否已保存
     */
    public boolean chatRecIsExist(String serverId) {
        // An empty server id returns false without querying.
        if (MyTextUtils.isEmpty(serverId)) {
            return false;
        }
        boolean exist = false;
        Cursor cs = null;
        try {
            openDatabase();
            cs = database.rawQuery("select MSG_ID from T_AM_CHAT_REC where SERVER_ID = ?", new String[]{serverId});
            // Any row with this SERVER_ID counts as already saved.
            exist = cs.moveToNext();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return exist;
    }

    /**
     * 更新聊天记录的上传/下载状态和本地文件；serverId不为空时一并更新
     */
    public boolean updateChatUpload(int msgId, int uploadStatus, String serverId, String localId) {
        int rows = 0;
        try {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("UPLOAD_STATUS", uploadStatus);
            // LOCAL_ID is always overwritten, even with null, while SERVER_ID below is written
            // only when given, so an existing server id is kept.
            values.put("LOCAL_ID", localId);
            if (!MyTextUtils.isEmpty(serverId)) {
                values.put("SERVER_ID", serverId);
            }
            // Matches a single record by MSG_ID; true means at least one row changed.
            rows = database.update("T_AM_CHAT_REC", values, "MSG_ID = ?", new String[]{String.valueOf(msgId)});
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeDatabase();
        }
        return rows > 0;
    }

    /**
     * 按IM账号查询联系人，没有时返回null
     */
    public ContactorContactor selectContactByImId(String imId) {
        ContactorContactor contactor = null;
        Cursor cs = null;
        try {
            openDatabase();
            cs = database.rawQuery("select * from T_AM_CONTACT_STRANGER where IM_ID = ?", new String[]{imId});
            // Only the first row for the IM id is mapped; null is returned when there is none or
            // on error.
            if (cs.moveToNext()) {
                contactor = new ContactorContactor();
                contactor.imId = cs.getString(cs.getColumnIndex("IM_ID"));
                contactor.name = cs.getString(cs.getColumnIndex("NAME"));
                contactor.imageId = cs.getString(cs.getColumnIndex("IMAGE_ID"));
                contactor.loginRoleName = cs.getString(cs.getColumnIndex("LOGIN_ROLE_NAME"));
                contactor.userStatus = cs.getInt(cs.getColumnIndex("USER_STATUS"));
                contactor.loginRoleId = cs.getInt(cs.getColumnIndex("LOGIN_ROLE_ID"));
                contactor.realId = cs.getInt(cs.getColumnIndex("REAL_ID"));
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeCursor(cs);
            closeDatabase();
        }
        return contactor;
    }

    /**
     * 保存（或替换）一个陌生联系人
     *
     * @return 行id，失败返回-1
     */
    public int insertContactStranger(ContactorContactor contactor) {
        int id = -1;
        try {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("IM_ID", contactor.imId);
            values.put("NAME", contactor.name);
            values.put("IMAGE_ID", contactor.imageId);
            values.put("LOGIN_ROLE_NAME", contactor.loginRoleName);
            values.put("USER_STATUS", contactor.userStatus);
            values.put("LOGIN_ROLE_ID", contactor.loginRoleId);
            values.put("REAL_ID", contactor.realId);
            // replace inserts the row, or removes any row that conflicts with it on a unique
            // constraint and inserts the new one, so saving a contact again acts as an update.
            id = (int) database.replace("T_AM_CONTACT_STRANGER", null, values);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            closeDatabase();
        }
        Log.i(TAG, "insertContactStranger.id:" + id);
        return id;
    }
}
