// Stand-in for the phone's contacts provider (ContactsContract): keeps raw contacts with their names and numbers in memory, takes an app's RawContacts and Data inserts and answers the phone-rows query.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.icu.text.AlphabeticIndex;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceContacts extends ContentProvider {
    private static final String[] PHONE_COLUMNS = {Data._ID, Data.RAW_CONTACT_ID, Phone.CONTACT_ID,
            Phone.DISPLAY_NAME, Phone.NUMBER, Data.MIMETYPE, "phonebook_label", "sort_key"};

    /** Raw contact id to its name; null until a StructuredName row gives one. */
    private final Map<Long, String> names = new HashMap<>();
    /** Phone data rows: {data id, raw contact id} and the number, in insertion order. */
    private final List<long[]> phoneIds = new ArrayList<>();
    private final List<String> numbers = new ArrayList<>();
    private long nextRawId = 1;
    private long nextDataId = 1;
    /** Section labels as a phone set to simplified Chinese gives them: pinyin initials for Han names, A-Z for Latin ones. */
    private final AlphabeticIndex.ImmutableIndex index = new AlphabeticIndex(Locale.SIMPLIFIED_CHINESE)
            .addLabels(Locale.ENGLISH).buildImmutableIndex();

    /** Registers a fresh provider for ContactsContract.AUTHORITY in the running Robolectric environment. */
    public static DeviceContacts install() {
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(RawContacts.CONTENT_URI)) {
            long id = nextRawId++;
            names.put(id, null);
            return ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
        }
        if (!uri.equals(Data.CONTENT_URI)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        Long rawId = values.getAsLong(Data.RAW_CONTACT_ID);
        if (rawId == null || !names.containsKey(rawId)) {
            throw new IllegalArgumentException("No raw contact " + rawId);
        }
        String mimeType = values.getAsString(Data.MIMETYPE);
        long id = nextDataId++;
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
            names.put(rawId, nameOf(values));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            phoneIds.add(new long[]{id, rawId});
            numbers.add(values.getAsString(Phone.NUMBER));
        } else {
            // Data kinds other than names and phone numbers throw here, while the real contacts
            // provider also stores emails and other kinds.
            throw new IllegalArgumentException("Unsupported data kind: " + mimeType);
        }
        return ContentUris.withAppendedId(Data.CONTENT_URI, id);
    }

    /** The display name, or else the given and family names joined as the platform does (no space for Chinese). */
    private static String nameOf(ContentValues values) {
        String display = values.getAsString(StructuredName.DISPLAY_NAME);
        if (!TextUtils.isEmpty(display)) {
            return display;
        }
        String given = TextUtils.isEmpty(values.getAsString(StructuredName.GIVEN_NAME)) ? "" : values.getAsString(StructuredName.GIVEN_NAME);
        String family = TextUtils.isEmpty(values.getAsString(StructuredName.FAMILY_NAME)) ? "" : values.getAsString(StructuredName.FAMILY_NAME);
        String name = (given + family).matches(".*[\\u4e00-\\u9fff].*") ? family + given : (given + " " + family).trim();
        return name.isEmpty() ? null : name;
    }

    /** Answers Phone.CONTENT_URI: one row per number, all rows (no selection), sorted by one column if asked. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(Phone.CONTENT_URI)) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Only Phone.CONTENT_URI is answered, and any selection throws; the real provider serves
        // many URIs and filters rows by selection.
        if (selection != null) {
            throw new UnsupportedOperationException("Selections are not supported: " + selection);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < phoneIds.size(); i++) {
            long rawId = phoneIds.get(i)[1];
            String name = names.get(rawId) == null ? numbers.get(i) : names.get(rawId);
            Map<String, Object> row = new HashMap<>();
            row.put(Data._ID, phoneIds.get(i)[0]);
            row.put(Data.RAW_CONTACT_ID, rawId);
            // CONTACT_ID is the raw contact id in this stub, whereas the real provider aggregates
            // raw contacts into contacts with their own ids, which can differ.
            row.put(Phone.CONTACT_ID, rawId);
            row.put(Phone.DISPLAY_NAME, name);
            row.put(Phone.NUMBER, numbers.get(i));
            row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            row.put("phonebook_label", label(name));
            row.put("sort_key", name);
            rows.add(row);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            // Only a single column with an optional ASC or DESC is understood, unlike the real
            // provider, which accepts any SQL ORDER BY.
            sort(rows, sortOrder.trim().split("\\s+"));
        }
        String[] columns = projection == null ? PHONE_COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                if (!row.containsKey(columns[c])) {
                    throw new IllegalArgumentException("Unknown column: " + columns[c]);
                }
                values[c] = row.get(columns[c]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /** A-Z for names starting with a letter or a Han character, "#" for the rest. */
    private String label(String name) {
        String label = name == null ? "" : index.getBucket(index.getBucketIndex(name)).getLabel();
        return label.length() == 1 && label.charAt(0) >= 'A' && label.charAt(0) <= 'Z' ? label : "#";
    }

    /** Sorts by "column [ASC|DESC]"; "#" labels and null values go last, as the platform puts them. */
    private static void sort(List<Map<String, Object>> rows, String[] order) {
        final String column = order[0];
        final boolean descending = order.length > 1 && order[1].equalsIgnoreCase("DESC");
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                Object x = a.get(column);
                Object y = b.get(column);
                boolean xLast = x == null || "#".equals(x);
                boolean yLast = y == null || "#".equals(y);
                if (xLast || yLast) {
                    return Boolean.compare(xLast, yLast);
                }
                int result = x instanceof Long ? ((Long) x).compareTo((Long) y) : ((String) x).compareTo((String) y);
                return descending ? -result : result;
            }
        });
    }

    @Override
    public String getType(Uri uri) {
        // Always null, while the real provider returns the MIME type for the URIs it serves.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update throw in this stub; the real provider supports both.
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
