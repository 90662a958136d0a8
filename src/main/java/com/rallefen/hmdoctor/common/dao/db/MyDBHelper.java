/*
 * Builds and upgrades a SQLite database from numbered SQL scripts under the assets sql folder.
 * onCreate runs com_doctor1.sql up to com_doctorN.sql, N being DBConstant.COMMON_DB_VERSION, and
 * onUpgrade runs only the scripts numbered above the old version. Each script runs in its own
 * transaction through executeSql, while executeAssetsSQL splits it into statements. Failures are
 * logged and not rethrown, so later scripts still run.
 */
package com.rallefen.hmdoctor.common.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "MyDBHelper";
    private static final String SCHEMA_NAME = "com_doctor1.sql";
    private Context mContext;

    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        // Uses the constant rather than the version given to the constructor; with 3 it runs
        // com_doctor1.sql, com_doctor2.sql, com_doctor3.sql.
        int size = DBConstant.COMMON_DB_VERSION;
        for(int i=0;i<size;i++){
            executeSql(db, "com_doctor"+(i+1)+".sql");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade");
        if(newVersion>oldVersion){
            // For example, oldVersion 1 and newVersion 3 run com_doctor2.sql and then
            // com_doctor3.sql, in that order.
            for(int i=oldVersion;i<newVersion;i++){
                executeSql(db, "com_doctor"+(i+1)+".sql");
            }
        }
    }

    private void executeSql(SQLiteDatabase db, String fillename) {
        try {
            db.beginTransaction();
            executeAssetsSQL(db, fillename);
            // Reached only if nothing escaped executeAssetsSQL; after a SQL error it is skipped
            // and endTransaction rolls that script back.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Logged and swallowed, so onCreate or onUpgrade goes on to the next script.
            Log.i(TAG, "onCreate:" + ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) throws IOException {

        BufferedReader reader = null;
        InputStreamReader input = null;
        try {
            input = new InputStreamReader(mContext.getAssets().open("sql/" + schemaName));
            reader = new BufferedReader(input);
            String line;
            String buffer = "";
            // statements may span several lines and end with ';'
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so a statement split across lines needs a
                // space where the pieces meet.
                buffer += line;
                // A statement counts as complete only when a line ends in ';'; text after the last
                // such line in a file never runs.
                if (line.trim().endsWith(";")) {
                    // Every ';' in the collected text is removed, not only the last, before
                    // execSQL runs it as one statement.
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }

        } catch (IOException ex) {
            // A missing or unreadable asset is only logged here, so executeSql still commits any
            // statements that already ran.
            Log.e("db-error", ex.toString());
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
                if (null != reader) {
                    reader.close();

                }
            } catch (IOException e) {
                Log.e("db-error", e.toString());
            }
        }
    }
}
