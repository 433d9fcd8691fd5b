/*
 * Wraps one SQLite database named "OASSDK" at schema version 5 behind simple table operations. The
 * constructor stores the caller's create and upgrade SQL arrays, and the inner helper reads them
 * when the platform creates or upgrades the file. open() must run before insert, delete, query or
 * update, because until then database is null. close() releases the helper's connection.
 */
package com.mimebex.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseAdapter {
    /**
     * Set only by open(); because it is public, callers may also run statements on it directly.
     */
    public SQLiteDatabase database;

    private final Context context;
    private DatabaseOpenHelper helper;
    private String[] createStatements;
    private String[] upgradeStatements;

    // 构造函数，保存建表语句和升级语句
    public DatabaseAdapter(Context context, String[] createStatements, String[] upgradeStatements) {
        this.context = context;
        this.createStatements = createStatements;
        this.upgradeStatements = upgradeStatements;
        // Creating the helper neither opens nor creates the file; that waits for
        // getWritableDatabase in open().
        this.helper = new DatabaseOpenHelper(this.context);
    }

    // 打开数据库函数
    public DatabaseAdapter open() throws SQLException {
        this.database = this.helper.getWritableDatabase();
        return this;
    }

    // 关闭数据库函数
    public void close() {
        this.helper.close();
    }

    // 向数据表中插入数据
    public long insert(String tableName, ContentValues initialValues) {
        // Returns the new row id, or -1 when SQLite reports that the insert failed.
        return this.database.insert(tableName, null, initialValues);
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        // Returns how many rows were removed.
        return this.database.delete(tableName, whereClause, whereArgs);
    }

    // 查询数据
    public Cursor query(String tableName, String[] colums, String selection,
                        String[] selectionArgs) throws SQLException {
        // The leading true asks for DISTINCT rows; no grouping, having, ordering or limit is
        // applied.
        Cursor mCursor = this.database.query(true, tableName, colums, selection, selectionArgs, null,
                null, null, null);
        if (mCursor != null) {
            // The cursor is placed on the first row so callers can read it at once; on an empty
            // result moveToFirst returns false, so callers should check getCount before reading.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // 更新数据表中的数据
    public boolean update(String tableName, ContentValues values, String whereClause,
                          String[] whereArgs) {
        // True when at least one row changed; a where clause that matches nothing gives false.
        return this.database.update(tableName, values, whereClause, whereArgs) > 0;
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper {
        DatabaseOpenHelper(Context context) {
            // Raising this version number is what makes SQLiteOpenHelper call onUpgrade on a
            // device that already has the file.
            super(context, "OASSDK", null, 5);
        }

        // 创建数据库时执行所有非空的建表语句
        @Override
        public void onCreate(SQLiteDatabase database) {
            for (int i = 0, length = DatabaseAdapter.this.createStatements.length; i < length; ++i) {
                if (DatabaseAdapter.this.createStatements[i] != null
                        && DatabaseAdapter.this.createStatements[i].trim().length() > 0) {
                    database.execSQL(DatabaseAdapter.this.createStatements[i]);
                }
            }
        }

        // 只有当现在的数据库版本比当前内容存放版本更高的时候，这条函数才会执行，其主要作用是进行数据库结构与数据的更新
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            Log.w("DBHelper", "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            for (int i = 0, length = DatabaseAdapter.this.upgradeStatements.length; i < length; ++i) {
                // Upgrade entries are not filtered for null or blank the way create entries are,
                // so each must be runnable SQL; after them, onCreate rebuilds the schema from the
                // create statements.
                database.execSQL(DatabaseAdapter.this.upgradeStatements[i]);
            }
            onCreate(database);
        }
    }

}
