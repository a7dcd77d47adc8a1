// Stand-in for OkGo 3's download records (com.lzy.okgo.db.DownloadManager), kept in the platform's SQLiteDatabase.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String DB_NAME = "okgo.db";
    private static final String TABLE = "download";

    private static DownloadManager instance;
    private SQLiteDatabase db;

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Records not finished yet, oldest first.
     */
    public List<Progress> getDownloading() {
        return query("status<>?", new String[]{String.valueOf(Progress.FINISH)}, null);
    }

    /**
     * Finished records, oldest first.
     */
    public List<Progress> getFinished() {
        return query("status=?", new String[]{String.valueOf(Progress.FINISH)}, null);
    }

    /**
     * First record matching the selection (columns: tag, url, filePath, totalSize, currentSize,
     * fraction, status), or null.
     */
    public Progress queryOne(String selection, String[] selectionArgs) {
        List<Progress> list = query(selection, selectionArgs, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Inserts or replaces the record of progress.tag.
     */
    public void replace(Progress progress) {
        // Only these eight columns are written. OkGo's own Progress record also keeps fields such
        // as folder, fileName, priority and date, and none of them are stored here.
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("filePath", progress.filePath);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("fraction", progress.fraction);
        values.put("status", progress.status);
        values.put("extra1", toBytes(progress.extra1));
        getDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String tag) {
        getDb().delete(TABLE, "tag=?", new String[]{tag});
    }

    private List<Progress> query(String selection, String[] selectionArgs, String limit) {
        List<Progress> list = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE, null, selection, selectionArgs, null, null, "rowid", limit);
        try {
            while (cursor.moveToNext()) {
                Progress progress = new Progress();
                progress.tag = cursor.getString(cursor.getColumnIndex("tag"));
                progress.url = cursor.getString(cursor.getColumnIndex("url"));
                progress.filePath = cursor.getString(cursor.getColumnIndex("filePath"));
                progress.totalSize = cursor.getLong(cursor.getColumnIndex("totalSize"));
                progress.currentSize = cursor.getLong(cursor.getColumnIndex("currentSize"));
                progress.fraction = cursor.getFloat(cursor.getColumnIndex("fraction"));
                progress.status = cursor.getInt(cursor.getColumnIndex("status"));
                progress.extra1 = fromBytes(cursor.getBlob(cursor.getColumnIndex("extra1")));
                list.add(progress);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Opens the database under the application given to OkGo.init (again if it was closed or the
     * application's folder changed).
     */
    private synchronized SQLiteDatabase getDb() {
        File file = OkGo.getInstance().getContext().getDatabasePath(DB_NAME);
        if (db == null || !db.isOpen() || !file.getPath().equals(db.getPath())) {
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, filePath TEXT,"
                    + " totalSize INTEGER, currentSize INTEGER, fraction REAL, status INTEGER, extra1 BLOB)");
        }
        return db;
    }

    private static byte[] toBytes(Serializable object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.close();
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Serializable fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return (Serializable) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
