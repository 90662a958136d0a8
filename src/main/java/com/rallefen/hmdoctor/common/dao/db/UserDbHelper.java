/*
 * Builds and upgrades a per-user database from the bundled scripts user_doctor1.sql and
 * user_doctor2.sql under assets/sql. onCreate runs both in order, and onUpgrade runs those after
 * the old version. Any failing script throws, which stops the rest of creation or upgrade.
 * Statements are split the same way as in the common database: a line ending in a semicolon closes
 * a statement, lines are joined without spaces, and all semicolons are removed before execution.
 */
package com.rallefen.hmdoctor.common.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserDbHelper extends SQLiteOpenHelper {

	private Context mContext;

	public UserDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("MyDBHelperUser", "onCreate");
		// The count of 2 matches the version DaoHelperUser passes, so both must change together.
		for (int i = 0; i < 2; i++) {
			String dbName = "user_doctor" + (i + 1) + ".sql";
			runScriptFile(db, dbName);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("MyDBHelperUser", "onUpgrade");
		if (newVersion > oldVersion) {
			// Example: going from 1 to 2 runs only user_doctor2.sql.
			for (int i = oldVersion; i < newVersion; i++) {
				String dbName = "user_doctor" + (i + 1) + ".sql";
				runScriptFile(db, dbName);
			}
		}
	}

	/**
	 * An SQL error or a read failure rolls back this script, is logged and is thrown on, so the
	 * version is not stamped.
	 */
	private void runScriptFile(SQLiteDatabase db, String dbName) {
		//添加事务处理
		try {
			db.beginTransaction();
			executeSqlFile(db, dbName);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.i("MyDBHelperUser", "onCreate:" + e.getMessage());
			// Rethrowing makes the open fail, so no later script runs after this one.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
	}

	private void executeSqlFile(SQLiteDatabase db, String filename) {
		InputStreamReader isReader = null;
		BufferedReader bReader = null;
		try {
			isReader = new InputStreamReader(mContext.getAssets().open("sql/" + filename));
			bReader = new BufferedReader(isReader);

			String line;
			String sql = "";
			while ((line = bReader.readLine()) != null) {
				sql += line;
				if (line.trim().endsWith(";")) {
					// The statement runs once its line ends in a semicolon. Lines were joined
					// without spaces, and every semicolon is stripped here.
					db.execSQL(sql.replace(";", ""));
					sql = "";
				}
			}
		} catch (IOException e) {
			Log.e("db-error", e.toString());
			throw new RuntimeException(e);
		} finally {
			try {
				if (isReader != null)
					isReader.close();
				if (bReader != null)
					bReader.close();
			} catch (IOException e) {
				Log.e("db-error", e.toString());
			}
		}
	}

}
