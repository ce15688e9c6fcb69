/*
 * Keeps a SQLite record of cached files: a cache table keyed by file name with its type, and a
 * resource table linking each downloaded resource to the page that uses it. One shared helper
 * opens both tables. getCacheFolder turns a location code into the directory that holds the files.
 * insertCache and insertToResourceTable write rows only, while clearCachedResource removes both a
 * file and its row for one page.
 */
package com.galbebex.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.galbebex.android.http.GalbeBexNetworkManager;

import java.io.File;

/**
 * Cache database: the cached files, and the resources each cached page links to.
 */
public class GalbeBexCacheHandler extends SQLiteOpenHelper {

    private static GalbeBexCacheHandler instance;

    /**
     * Synchronized so that two first callers can't each build a helper. It keeps the application
     * context, so the static field never holds an activity.
     */
    public static synchronized GalbeBexCacheHandler getInstance(Context context) {
        if (instance == null)
            instance = new GalbeBexCacheHandler(context.getApplicationContext());
        return instance;
    }

    private GalbeBexCacheHandler(Context context) {
        // Version 1 with an empty onUpgrade, so raising the version alone leaves existing tables
        // as they are.
        super(context, "galbebex_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so a second insertCache for the same name fails. The resource
        // table has no key, so the same resource and page pair can be stored twice.
        db.execSQL("CREATE TABLE cache (name TEXT PRIMARY KEY, type TEXT)");
        db.execSQL("CREATE TABLE resource (resource TEXT, page TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A cacheLocation of 0 or 2 selects the app cache directory; any other value selects external
     * storage.
     */
    public static File getCacheFolder(Context context, int cacheLocation) {
        // The folder isn't created here; FileDownloader makes it with mkdirs before writing.
        File root = cacheLocation == 0 || cacheLocation == 2 ? context.getCacheDir()
                : Environment.getExternalStorageDirectory();
        return new File(root, GalbeBexNetworkManager.GalbeBex_CACHE_FOLDER);
    }

    /**
     * Throws when the row can't be written.
     */
    public void insertCache(String name, String type) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", type);
        // insertOrThrow raises SQLException on a duplicate name, whereas the plain insert used for
        // resources returns -1 instead.
        getWritableDatabase().insertOrThrow("cache", null, values);
    }

    public void deleteFileFromCacheTable(String name) {
        // Removes only the row; the file stays on disk.
        getWritableDatabase().delete("cache", "name = ?", new String[] { name });
    }

    public void insertToResourceTable(String resource, String page) {
        ContentValues values = new ContentValues();
        values.put("resource", resource);
        values.put("page", page);
        getWritableDatabase().insert("resource", null, values);
    }

    /**
     * The resources recorded against the page, or null when there are none.
     */
    public String[] getRelatedResources(String page) {
        Cursor cursor = getReadableDatabase().query("resource", new String[] { "resource" }, "page = ?",
                new String[] { page }, null, null, null);
        try {
            if (cursor.getCount() == 0)
                return null;
            String[] resources = new String[cursor.getCount()];
            // Row order isn't specified. After each moveToNext, the 0-based cursor position picks
            // the slot, so three rows fill slots 0, 1 and 2.
            while (cursor.moveToNext())
                resources[cursor.getPosition()] = cursor.getString(0);
            return resources;
        } finally {
            // In finally, so the cursor is also closed on the early null return.
            cursor.close();
        }
    }

    /**
     * Deletes the resource's file from the location's cache folder and its record for the page.
     */
    public void clearCachedResource(String resource, Context context, int cacheLocation, String page) {
        // The path comes from the same location code used when downloading, so a different
        // cacheLocation looks in another folder.
        new File(getCacheFolder(context, cacheLocation), resource).delete();
        // Only this page's row is removed; rows linking the same resource to other pages remain.
        getWritableDatabase().delete("resource", "resource = ? AND page = ?", new String[] { resource, page });
    }
}
