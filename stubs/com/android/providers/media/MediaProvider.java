// Stand-in for the device's media store provider (authority "media"): lists the images found on external storage, kept in SQLite.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int FILES = 3;
    private static final int FILE_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only these four paths are matched, so other media store uris, such as video, audio or
        // thumbnails, throw IllegalArgumentException from where().
        MATCHER.addURI("media", "external/images/media", IMAGES);
        MATCHER.addURI("media", "external/images/media/#", IMAGE_ID);
        MATCHER.addURI("media", "external/file", FILES);
        MATCHER.addURI("media", "external/file/#", FILE_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // A null name keeps the database in memory, so rows vanish with the process, unlike
            // the platform's media database, which is kept on disk.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                    + " _display_name TEXT, title TEXT, mime_type TEXT, orientation INTEGER DEFAULT 0,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, date_modified INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** The columns the media scanner fills in for an image file. */
    private static ContentValues describe(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("title", dot < 0 ? name : name.substring(0, dot));
        values.put("mime_type", "jpg".equals(extension) ? "image/jpeg" : "image/" + extension);
        values.put("bucket_id", file.getParent() == null ? 0 : file.getParent().toLowerCase(Locale.ROOT).hashCode());
        values.put("bucket_display_name", file.getParentFile() == null ? "" : file.getParentFile().getName());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("orientation", 0);
        try {
            int exif = new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            values.put("orientation", exif == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : exif == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : exif == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        } catch (Exception e) {
            // not readable as EXIF: orientation 0
        }
        return values;
    }

    private static boolean isImage(String name) {
        return name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }

    private void scan(SQLiteDatabase db, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(db, file);
            } else if (isImage(file.getName()) && !exists(db, file.getAbsolutePath())) {
                db.insertWithOnConflict("files", null, describe(file), SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
    }

    private static boolean exists(SQLiteDatabase db, String path) {
        Cursor cursor = db.query("files", new String[] {"_id"}, "_data=?", new String[] {path}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The selection, narrowed to the row's id for an item uri. */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        if (match == IMAGE_ID || match == FILE_ID) {
            return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
        }
        return selection;
    }

    /** The selection's arguments, led by the row's id for an item uri. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != IMAGE_ID && match != FILE_ID) {
            return selectionArgs;
        }
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each query walks all of external storage and adds image files not yet in the table,
        // whereas the platform's provider is filled by the media scanner.
        scan(db, Environment.getExternalStorageDirectory());
        return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == IMAGES || match == FILES) {
            return "vnd.android.cursor.dir/image";
        }
        return column(uri, "mime_type");
    }

    private String column(Uri uri, String column) {
        Cursor cursor = helper.getReadableDatabase().query("files", new String[] {column}, where(uri, null), args(uri, null),
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String path = values.getAsString("_data");
        ContentValues row = describe(new File(path));
        row.putAll(values);
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            Cursor cursor = db.query("files", new String[] {"_id"}, "_data=?", new String[] {path}, null, null, null);
            try {
                id = cursor.moveToFirst() ? cursor.getLong(0) : -1;
            } finally {
                cursor.close();
            }
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes the rows and, as the platform's media store does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(uri, selection);
        String[] args = args(uri, selectionArgs);
        Cursor cursor = db.query("files", new String[] {"_data"}, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        } finally {
            cursor.close();
        }
        return db.delete("files", where, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing here, in insert or in delete reports changes to content observers, unlike the
        // platform provider, which notifies them.
        return helper.getWritableDatabase().update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
