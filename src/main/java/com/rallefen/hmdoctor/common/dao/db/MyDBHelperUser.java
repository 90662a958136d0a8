/*
 * Sets up a second database the same script-driven way as MyDBHelper, from user_doctorN.sql assets
 * counted by DBConstant.USER_DB_VERSION. Unlike MyDBHelper, an I/O or SQL error is not swallowed:
 * it ends as a RuntimeException thrown out of onCreate or onUpgrade.
 */
package com.rallefen.hmdoctor.common.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyDBHelperUser extends SQLiteOpenHelper {
    private static final String TAG = "MyDBHelperUser";
    private static final String SCHEMA_NAME = "user_doctor1.sql";
    private Context mContext;

    public MyDBHelperUser(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Unlike MyDBHelper, the cursor factory argument is passed on to SQLiteOpenHelper.
        super(context, name, factory, version);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate");
        // With USER_DB_VERSION at 1 this runs only user_doctor1.sql.
        int size = DBConstant.USER_DB_VERSION;
        for(int i=0;i<size;i++){
            executeSql(db, "user_doctor"+(i+1)+".sql");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade");
        if(newVersion>oldVersion){
            // For example, oldVersion 1 and newVersion 2 run user_doctor2.sql alone.
            for(int i=oldVersion;i<newVersion;i++){
                executeSql(db, "user_doctor"+(i+1)+".sql");
            }
        }
    }

    /**
     * One transaction per script. An exception rolls back that script and is rethrown, so no later
     * script runs.
     */
    private void executeSql(SQLiteDatabase db, String fillename) {
        try {
            db.beginTransaction();
            executeAssetsSQL(db, fillename);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i(TAG, "onCreate:" + ex.getMessage());
            // Wrapping keeps the original exception as the cause, so its stack trace is preserved.
            throw new RuntimeException(ex);
        } finally {
            // Runs whether or not the script failed, so the transaction is closed before any
            // exception leaves this method.
            db.endTransaction();
        }
    }

    /**
     * Read errors are logged here and rethrown, so executeSql does not mark the transaction
     * successful.
     */
    private void executeAssetsSQL(SQLiteDatabase db, String schemaName) {
        BufferedReader reader = null;
        InputStreamReader input = null;
        try {
            input = new InputStreamReader(mContext.getAssets().open("sql/" + schemaName));
            reader = new BufferedReader(input);
            String line;
            String buffer = "";
            // statements may span several lines and end with ';'
            while ((line = reader.readLine()) != null) {
                // Joined with no separator, so a multi-line statement needs spaces where the lines
                // meet.
                buffer += line;
                if (line.trim().endsWith(";")) {
                    // All ';' characters in the collected text are stripped before the statement
                    // is run.
                    db.execSQL(buffer.replace(";", ""));
                    buffer = "";
                }
            }

        } catch (IOException ex) {
            Log.e("db-error", ex.toString());
            throw new RuntimeException(ex);
        } finally {
            try {
                if (null != input) {
                    input.close();
                }
                if (null != reader) {
                    reader.close();

                }
            } catch (IOException e) {
                // A failure while closing is only logged, so statements already executed still
                // count as a successful script.
                Log.e("db-error", e.toString());
            }
        }
    }
}
