/*
 * Builds and upgrades the shared common database from numbered SQL scripts bundled under
 * assets/sql. onCreate runs com_doctor1.sql through com_doctor9.sql in order. onUpgrade runs only
 * the scripts after the old version, so each version step maps to one script. Each script's text
 * is split into statements on lines that end in a semicolon, and the statements run one by one.
 */
package com.rallefen.hmdoctor.common.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DoctorDbHelper extends SQLiteOpenHelper {
    private Context mContext;

    public DoctorDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, null, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("MyDBHelper", "onCreate");
        // The count of 9 matches the version passed in DaoHelper; a new version needs a new script
        // and a higher count in both places.
        for (int i = 0; i < 9; i++) {
            String dbName = "com_doctor" + (i + 1) + ".sql";
            runScriptFile(db, dbName);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("MyDBHelper", "onUpgrade");
        if (newVersion > oldVersion) {
            // Example: moving from 7 to 9 runs com_doctor8.sql and then com_doctor9.sql.
            for (int i = oldVersion; i < newVersion; i++) {
                String dbName = "com_doctor" + (i + 1) + ".sql";
                runScriptFile(db, dbName);
            }
        }
    }

    /**
     * Each script runs in its own transaction. An SQL error is logged and rolls back only that
     * script, and later scripts still run. A missing or unreadable asset rolls back that script and
     * is rethrown, so the schema version is not changed.
     */
    private void runScriptFile(SQLiteDatabase db, String dbName) {
        //添加事务处理
        try {
            db.beginTransaction();
            executeSqlFile(db, dbName);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("MyDBHelper", "onCreate:" + e.getMessage());
            // executeSqlFile wraps read failures as RuntimeException with an IOException cause, so
            // this test tells asset problems apart from SQL errors.
            if (e instanceof RuntimeException && e.getCause() instanceof IOException) {
                throw (RuntimeException) e;
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Statements are built only from lines in the file. Text after the last semicolon never runs.
     */
    private void executeSqlFile(SQLiteDatabase db, String filename) {
        InputStreamReader isReader = null;
        BufferedReader bReader = null;

        try {
            isReader = new InputStreamReader(mContext.getAssets().open(
                    "sql/" + filename));
            bReader = new BufferedReader(isReader);

            String line;
            String sql = "";
            while ((line = bReader.readLine()) != null) {
                // Lines are joined with no separator, so a statement split across lines needs
                // whitespace at a line edge. For example, "CREATE TABLE t" and "(id INTEGER);"
                // become "CREATE TABLE t(id INTEGER)".
                sql += line;
                if (line.trim().endsWith(";")) {
                    // Every semicolon in the statement is removed, including any inside string
                    // literals.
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
