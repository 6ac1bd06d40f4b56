/*
 * Stand-in for the phone's own telephony and contacts stores (the SMS/MMS provider and the
 * contacts provider), which Robolectric does not have. A SQLite-backed ContentProvider for the
 * authorities sms, mms, mms-sms and com.android.contacts, serving just what the app and
 * android-smsmms ask of them. install() registers it in Robolectric (the host's part).
 */
package com.quavotro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class PhoneStoreProvider extends ContentProvider {

    private static final String[] AUTHORITIES = {"sms", "mms", "mms-sms", "com.android.contacts"};
    private static final int SMS_INBOX = 1, SMS_SENT = 2, MMS_BOX_OUTBOX = 4;

    private SQLiteDatabase db;

    public static PhoneStoreProvider install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = String.join(";", AUTHORITIES);
        PhoneStoreProvider provider = Robolectric.buildContentProvider(PhoneStoreProvider.class).create(info).get();
        for (String authority : AUTHORITIES) ShadowContentResolver.registerProviderInternal(authority, provider);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER, read TEXT)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, msg_box INTEGER)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT, _data TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY, recipients TEXT UNIQUE)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT)");
        return true;
    }

    /** Where a URI points: its table, and the row filter (a column and its value) the path sets. */
    private static final class Target {
        String table, column, value;

        Target(String table, String column, Object value) {
            this.table = table;
            this.column = column;
            this.value = value == null ? null : String.valueOf(value);
        }

        String where(String selection) {
            if (column == null) return selection;
            return column + "=?" + (selection == null ? "" : " AND (" + selection + ")");
        }

        String[] args(String[] selectionArgs) {
            if (column == null) return selectionArgs;
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = value;
            if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            return args;
        }
    }

    private Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        String first = path.isEmpty() ? "" : path.get(0);
        switch (uri.getAuthority()) {
            case "sms":
                // Only inbox and sent are box paths here; any other first segment, such as outbox
                // or draft, which the real SMS provider treats as boxes, becomes an _id filter.
                if (first.equals("inbox")) return new Target("sms", "type", SMS_INBOX);
                if (first.equals("sent")) return new Target("sms", "type", SMS_SENT);
                return path.isEmpty() ? new Target("sms", null, null) : new Target("sms", "_id", first);
            case "mms":
                if (first.equals("part"))
                    return path.size() > 1 ? new Target("part", "_id", path.get(1)) : new Target("part", null, null);
                if (path.size() > 1 && path.get(1).equals("part")) return new Target("part", "mid", first);
                if (path.size() > 1 && path.get(1).equals("addr")) return new Target("addr", "msg_id", first);
                if (first.matches("\\d+")) return new Target("pdu", "_id", first);
                // The real MMS provider resets the part file's permissions for this path; here
                // update just returns 0.
                if (first.equals("resetFilePerm")) return null;
                return new Target("pdu", null, null);
            case "com.android.contacts":
                // Every contacts URI reads the one phones table, while the real contacts provider
                // serves different data for each path.
                return new Target("phones", null, null);
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority())) return threadId(uri.getQueryParameters("recipient"));
        Target t = target(uri);
        return db.query(t.table, projection, t.where(selection), t.args(selectionArgs), null, null, sortOrder);
    }

    /** Telephony.Threads.getOrCreateThreadId: the thread of these recipients, made when new. */
    private Cursor threadId(List<String> recipients) {
        // Recipients must match as exact text in the given order, unlike the real provider, which
        // compares canonical addresses, so the same numbers reordered or reformatted give another
        // thread here.
        String key = String.join(" ", recipients);
        ContentValues values = new ContentValues();
        values.put("recipients", key);
        db.insertWithOnConflict("threads", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return db.query("threads", new String[]{"_id"}, "recipients=?", new String[]{key}, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        ContentValues row = new ContentValues(values);
        if (t.column != null && !"_id".equals(t.column)) row.put(t.column, t.value);
        if ("sms".equals(t.table) && !row.containsKey("date")) row.put("date", System.currentTimeMillis());
        if ("pdu".equals(t.table) && !row.containsKey("msg_box")) row.put("msg_box", MMS_BOX_OUTBOX);
        addColumns(t.table, row);
        long id = db.insert(t.table, null, row);
        if ("part".equals(t.table)) {
            ContentValues data = new ContentValues();
            data.put("_data", new File(getContext().getFilesDir(), "part_" + id).getPath());
            db.update("part", data, "_id=?", new String[]{String.valueOf(id)});
            return Uri.parse("content://mms/part/" + id);
        }
        if ("pdu".equals(t.table)) return Uri.parse("content://mms/" + id);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (t == null) return 0;
        addColumns(t.table, values);
        return db.update(t.table, values, t.where(selection), t.args(selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        return t == null ? 0 : db.delete(t.table, t.where(selection), t.args(selectionArgs));
    }

    /** The stores take whatever columns their callers write, as the real ones do. */
    private void addColumns(String table, ContentValues values) {
        java.util.Set<String> columns = new java.util.HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) columns.add(c.getString(1));
        }
        for (String key : values.keySet())
            if (!columns.contains(key)) db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key.replace("\"", "") + "\"");
    }

    /** A part's data, in the file that its _data names. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (c == null || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // No URI has a type here, whereas the real stores report a MIME type for the URIs they
        // serve.
        return null;
    }
}
