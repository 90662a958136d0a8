package com.rallefen.hmdoctor.common.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base DAO for the shared doctorcommon.db, opened at schema version 9.
 */
public abstract class DaoHelper {

	protected DoctorDbHelper commonDbHelper;
	private Context mContext;
	protected static SQLiteDatabase database;
	private static AtomicInteger refCount = new AtomicInteger();

	public DaoHelper(Context mContext) {
		// commonDbHelper is an instance field, so this check always passes and each DAO builds its
		// own helper.
		if (commonDbHelper == null) {
			this.mContext = mContext;
			commonDbHelper = new DoctorDbHelper(this.mContext,
					"doctorcommon.db", null, 9);
		}
	}

	/**
	 * 定义一个全局的SQLiteDatabase对象
	 * 使用AtomicInteger整型原子类保证多线程安全
	 * 
	 * @return
	 */
	public SQLiteDatabase openDatabase() {
		// Only the call that raises the static count from 0 to 1 opens the shared database; every
		// DAO then uses it until the last closeDatabase. Each open must be paired with exactly one
		// closeDatabase. The count and the handle change together, whatever thread calls.
		synchronized (DaoHelper.class) {
			if (refCount.incrementAndGet() == 1) {
				database = commonDbHelper.getWritableDatabase();
			}
			return database;
		}
	}

	/**
	 * 关闭所有数据库连接
	 */
	public void closeDatabase() {
		synchronized (DaoHelper.class) {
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

}
