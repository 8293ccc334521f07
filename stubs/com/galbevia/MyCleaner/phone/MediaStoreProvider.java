package com.galbevia.MyCleaner.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store, which Robolectric lacks: the images and videos of the
 * folders it is given, with the columns the app reads (_id, _data). Deleting a row deletes its file,
 * as the media store does. Registered by the start command and by tests.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
    private static final List<String> IMAGE_TYPES = List.of("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic");
    private static final List<String> VIDEO_TYPES = List.of("mp4", "3gp", "mkv", "webm", "mov");

    private final List<Row> rows = new ArrayList<>();
    private long nextId = 1;

    private static final class Row {
        final long id;
        final boolean video;
        final File file;

        Row(long id, boolean video, File file) {
            this.id = id;
            this.video = video;
            this.file = file;
        }
    }

    /** Adds the images and videos found in the folder and its subfolders. */
    public void addFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (file.isDirectory()) {
                addFolder(file);
            } else if (IMAGE_TYPES.contains(type) || VIDEO_TYPES.contains(type)) {
                rows.add(new Row(nextId++, VIDEO_TYPES.contains(type), file.getAbsoluteFile()));
            }
        }
    }

    private static boolean isVideo(Uri uri) {
        return uri.getPathSegments().contains("video");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (Row row : rows) {
            // Only selectionArgs[0] is compared with each file path here, and the selection text
            // and sortOrder are ignored; the media store applies the selection as an SQL filter
            // and sorts by sortOrder.
            boolean selected = selection == null || row.file.getPath().equals(selectionArgs[0]);
            if (row.video == isVideo(uri) && selected) {
                MatrixCursor.RowBuilder values = cursor.newRow();
                values.add(MediaStore.MediaColumns._ID, row.id);
                values.add(MediaStore.MediaColumns.DATA, row.file.getPath());
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        for (Row row : rows) {
            if (row.id == id && row.video == isVideo(uri)) {
                rows.remove(row);
                row.file.delete();
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null here, whereas the media store returns the MIME type of the item or collection
        // URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws here, while the media store accepts new rows.
        throw new UnsupportedOperationException("the app adds no media");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app changes no media");
    }
}
