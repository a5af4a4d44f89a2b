/*
 * Reads and writes range progress rows in the downloadInfo table through one writable connection
 * opened at construction. Every method is synchronized on the store, so range threads that share
 * it run their statements one at a time.
 */
package com.brisato.network.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 下载管理数据库操作类
 *
 */
public final class DownloadStore {
    /**
     * 数据库接口
     */
    private DownloadDbHelper helper;
    /**
     * 数据库对象
     */
    private SQLiteDatabase database;

    /**
     * 构造函数
     *
     * @param context
     */
    public DownloadStore(Context context) {
        helper = new DownloadDbHelper(context);
        // Opening here creates the database on first use and may block, so construction belongs
        // off the main thread.
        database = helper.getWritableDatabase();
    }

    /**
     * 根据路径和ID查找想要下载的文件对象
     *
     * @param path
     * @param id
     * @return 下载的文件对象
     */
    public synchronized DownloadRecord findRecord(String path, int id) {
        Cursor cursor = database
                .rawQuery("SELECT path,id,competeSize FROM downloadInfo WHERE path=? AND id=?",
                        new String[]{path, String.valueOf(id)});
        DownloadRecord downloadRecord = null;
        // The key is path plus id, so at most one row matches; when none matches, the method
        // returns null.
        if (cursor.moveToNext()) {
            downloadRecord = new DownloadRecord(
                    cursor.getString(0),
                    cursor.getInt(1),
                    cursor.getInt(2)
            );
        }
        cursor.close();
        return downloadRecord;
    }

    /**
     * 插入想要下载的文件记录
     *
     * @param record
     */
    public synchronized void insertRecord(DownloadRecord record) {
        // A second insert with the same path and id violates the primary key and throws.
        database.execSQL(
                "INSERT INTO downloadInfo(path,id,competeSize) VALUES(?, ?, ?)",
                new Object[]{record.getPath(), record.getId(), record.getSize()}
        );
    }

    /**
     * 删除已下载完成的记录
     *
     * @param uri
     * @param totalSize
     */
    public synchronized void deleteCompleted(String uri, long totalSize) {
        Cursor cursor = database.rawQuery("SELECT SUM(competeSize)FROM downloadInfo WHERE path=?",
                new String[]{uri});
        if (cursor.moveToNext()) {
            // The URL's rows are deleted only when their stored sizes add up exactly to totalSize.
            // For example, ranges storing 500 and 500 against 1000 remove both rows, while 500 and
            // 499 keep them.
            if (cursor.getLong(0) == totalSize) {
                database.execSQL(
                        "DELETE FROM downloadInfo WHERE path=? ",
                        new Object[]{uri}
                );
            }
        }
        cursor.close();
    }

    /**
     * 更新想要下载的文件记录
     *
     * @param record
     */
    public synchronized void updateRecord(DownloadRecord record) {
        // Changes nothing when the row is missing, for example after deleteCompleted has removed
        // it.
        database.execSQL(
                "UPDATE downloadInfo SET competeSize=? WHERE path=? AND id=?",
                new Object[]{record.getSize(), record.getPath(), record.getId()}
        );
    }

    /**
     * 根据路径删除记录
     *
     * @param path
     */
    public synchronized void deleteByPath(String path) {
        database.execSQL(
                "DELETE FROM downloadInfo WHERE path=? ",
                new Object[]{path}
        );
    }
}
