/*
 * Opens the download-progress SQLite database and creates its single table, with one row per URL
 * and range id holding that range's saved byte count.
 */
package com.brisato.network.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载数据库管理类
 *
 */
public final class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        super(context, "network_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS downloadInfo");
        // The composite key allows exactly one row per range of a URL.
        db.execSQL("Create table  downloadInfo(path varchar(1024),id long,competeSize integer, primary key(path,id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Create table  downloadInfo(path varchar(1024),id long,competeSize integer, primary key(path,id))");
    }
}
