/*
 * Saves and reads cached profiles in the UserInfo table of the current user's database, keyed by
 * the identify column. saveUserInfo takes a TIMUserProfile, checks whether a row already exists,
 * then updates or inserts identify, userName and faceId inside one transaction. queryUserInfo maps
 * a matching row back to a MsgUserInfoItem. Both open the shared database and close it again, so
 * each call keeps the reference count from DaoHelperUser balanced.
 */
package com.rallefen.hmdoctor.common.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rallefen.hmdoctor.common.dao.db.DaoHelperUser;
import com.rallefen.hmdoctor.main.bean.MsgUserInfoItem;
import com.tencent.imsdk.TIMUserProfile;

import org.xutils.common.util.LogUtil;

public class UserInfoData extends DaoHelperUser {

    /**
     * Static, so saves are serialized across every instance, not just within one.
     */
    private static Object mLock = new Object();

    public UserInfoData(Context mContext) {
        super(mContext);
    }

    public int saveUserInfo(TIMUserProfile userProfile) {
        // Returns the number of updated rows for an existing user, or the new row id for an insert
        // (-1 if the insert fails). It returns 0 when an exception occurs before id is set.
        synchronized (mLock) {
            int id = 0;
            try {
                openDatabase();
                database.beginTransaction();
                // Must run after openDatabase and inside the transaction, because isExist uses the
                // shared database without opening it.
                if (isExist(userProfile.getIdentifier())) {
                    ContentValues values = new ContentValues();
                    values.put("identify", userProfile.getIdentifier());
                    values.put("userName", userProfile.getNickName());
                    values.put("faceId", userProfile.getFaceUrl());

                    String[] selwhere = new String[]{String.valueOf(userProfile.getIdentifier())};
                    id = database.update("UserInfo", values, "identify=?", selwhere);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("identify", userProfile.getIdentifier());
                    values.put("userName", userProfile.getNickName());
                    values.put("faceId", userProfile.getFaceUrl());

                    id = (int) database.insert("UserInfo", null, values);
                }
                // Without this call, endTransaction rolls back; an exception thrown earlier skips
                // it and discards the write.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            } finally {
                try {
                    database.endTransaction();
                    closeDatabase();
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
            return id;
        }
    }

    /**
     * Any matching row makes this true. A query error is logged and treated as not found, which
     * sends saveUserInfo down the insert path.
     */
    private boolean isExist(String id) {
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = database.rawQuery("select * from UserInfo where identify=?", new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                isExist = true;
            }
        } catch (Exception e) {
            LogUtil.i(e.getMessage());
            isExist = false;
        } finally {
            try {
                closeCursor(cursor);
            } catch (Exception e) {
                LogUtil.i(e.getMessage());
                isExist = false;
            }
        }
        return isExist;
    }

    /**
     * Returns null when no row matches or the query fails. If several rows share the identifier,
     * the last row read wins. This method does not take mLock.
     */
    public MsgUserInfoItem queryUserInfo(String user_id) {
        MsgUserInfoItem userInfoItem = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.rawQuery("select * from UserInfo where identify=?", new String[]{String.valueOf(user_id)});
            while (cursor.moveToNext()) {
                userInfoItem = new MsgUserInfoItem();
                userInfoItem.setIdentify(cursor.getString(cursor.getColumnIndex("identify")));
                userInfoItem.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                userInfoItem.setFaceId(cursor.getString(cursor.getColumnIndex("faceId")));
            }
        } catch (Exception e) {
            LogUtil.i(e.getMessage());
        } finally {
            try {
                closeCursor(cursor);
                closeDatabase();
            } catch (Exception e) {
                LogUtil.i(e.getMessage());
            }
        }
        return userInfoItem;
    }

}
