// Stand-in for the phone's media store (MediaStore.Files): indexes the files a test registers and answers the media-type query the library's chooser makes.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceMedia extends ContentProvider {
    private static final String[] COLUMNS = {FileColumns.DATA, FileColumns.DISPLAY_NAME, FileColumns.DATE_ADDED,
            FileColumns.MEDIA_TYPE, FileColumns.SIZE, FileColumns._ID};

    /** One row per indexed file, values in COLUMNS order. */
    private final List<Object[]> rows = new ArrayList<>();

    /** Registers a fresh provider for MediaStore.AUTHORITY in the running Robolectric environment. */
    public static DeviceMedia install() {
        return Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** Indexes a file as the media scanner would: its path, name and size, its media type from the MIME type, and when it was added (seconds). */
    public synchronized void add(File file, String mimeType, long dateAddedSeconds) {
        // Only image/ and video/ MIME types get a media type here, and everything else, audio
        // included, gets MEDIA_TYPE_NONE, where the media scanner marks audio as MEDIA_TYPE_AUDIO;
        // the MIME type itself is not stored.
        int type = mimeType.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE
                : mimeType.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_NONE;
        rows.add(new Object[]{file.getAbsolutePath(), file.getName(), dateAddedSeconds, type, file.length(), (long) rows.size() + 1});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers MediaStore.Files rows, filtered by "media_type=N [OR media_type=M]" and sorted by one column [ASC|DESC]. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(MediaStore.Files.getContentUri("external"))) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        Set<Integer> types = null;
        if (!TextUtils.isEmpty(selection)) {
            types = new HashSet<>();
            for (String term : selection.split(" OR ")) {
                String[] pair = term.trim().split("=");
                // Any selection other than media_type equalities joined by OR throws, and
                // selectionArgs are never read, where the real provider accepts any SQL WHERE
                // clause with bound arguments.
                if (pair.length != 2 || !pair[0].trim().equals(FileColumns.MEDIA_TYPE)) {
                    throw new UnsupportedOperationException("Unsupported selection: " + selection);
                }
                types.add(Integer.parseInt(pair[1].trim()));
            }
        }
        List<Object[]> found = new ArrayList<>();
        for (Object[] row : rows) {
            if (types == null || types.contains((Integer) row[3])) {
                found.add(row);
            }
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            String[] order = sortOrder.trim().split("\\s+");
            final int column = index(order[0]);
            final int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
            Collections.sort(found, new Comparator<Object[]>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Object[] a, Object[] b) {
                    return sign * ((Comparable<Object>) a[column]).compareTo(b[column]);
                }
            });
        }
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : found) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                // A projected column outside COLUMNS throws here, unlike the real Files table,
                // which also has columns such as mime_type.
                values[c] = row[index(columns[c])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static int index(String column) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(column)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown column: " + column);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
