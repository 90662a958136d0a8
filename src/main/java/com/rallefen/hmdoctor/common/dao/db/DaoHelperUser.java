/*
 * Base class for DAOs that work on a per-user SQLite database named after the logged-in user's id.
 * Its constructor creates the shared UserDbHelper again whenever the current user's id no longer
 * matches the open file's name. All subclasses share one static database handle, counted by
 * openDatabase and closeDatabase, so each open needs exactly one matching close. deleteByColumn
 * uses that handle directly and expects the caller to have opened it.
 */
package com.rallefen.hmdoctor.common.dao.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.rallefen.hmdoctor.HmApplication;
import com.rallefen.xutils.otherutils.MyTextUtils;
import com.rallefen.xutils.otherutils.ToastUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.xutils.common.util.LogUtil;

public abstract class DaoHelperUser {
    /**
     * Static and replaced on an account change, so instances created before the switch also move
     * to the new user's file once it is replaced.
     */
    protected static UserDbHelper userDbHelper;
    private Context mContext;
    protected static SQLiteDatabase database;

    /**
     * Counts currently open users of the shared handle; the handle closes only when this count
     * drops back to zero.
     */
    private static AtomicInteger refCount = new AtomicInteger();

    /**
     * 避免切换账号时userDbHelper为空异常
     *
     * @param mContext
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public DaoHelperUser(Context mContext) {
        // Example: user id "1001" expects a helper for "1001.db". A helper for any other name, or
        // no helper at all, triggers a rebuild.
        if (userDbHelper == null || !(HmApplication.getUserInfo().getUserId() + ".db").equals(userDbHelper.getDatabaseName())) {
            // With an empty id, the method only shows a toast and keeps the old helper, which may
            // still be null.
            if (TextUtils.isEmpty(HmApplication.getUserInfo().getUserId())) {
                ToastUtils.toast(mContext, "userId为null，加载数据库失败，请重新启动应用程序");
            } else {
                this.mContext = mContext;
                userDbHelper = new UserDbHelper(this.mContext,
                        HmApplication.getUserInfo().getUserId() + ".db", null, 2);
                LogUtil.i("数据库名" + userDbHelper.getDatabaseName());
            }
        }
    }

    /**
     * 定义一个全局的SQLiteDatabase对象
     * 使用AtomicInteger整型原子类保证多线程安全
     *
     * @return
     */
    public SQLiteDatabase openDatabase() {
        // The static count is shared by all instances. Only the first open fetches the database,
        // and only the last close closes it; every DAO uses that one handle meanwhile. The count
        // and the handle change together, whatever thread calls.
        synchronized (DaoHelperUser.class) {
            if (refCount.incrementAndGet() == 1) {
                database = userDbHelper.getWritableDatabase();
            }
            return database;
        }
    }

    /**
     * 关闭所有数据库连接
     */
    public void closeDatabase() {
        synchronized (DaoHelperUser.class) {
            if (database != null) {
                if (refCount.decrementAndGet() == 0) {
                    database.close();
                }
            }
        }
    }

    /**
     * 关闭数据库游标
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Must be called while the database is open. An empty column or value removes every row of the
     * table, and the result is the number of rows deleted.
     */
    public int deleteByColumn(String tablename, String idcolumn, String value) {
        if (MyTextUtils.isEmpty(idcolumn) || MyTextUtils.isEmpty(value)) {
            return database.delete(tablename, null, null);
        } else {
            String[] selwhere = new String[]{String.valueOf(value)};
            return database.delete(tablename, idcolumn + "=?", selwhere);
        }
    }
}
