// Stand-in for the system's media provider (MediaStore, authority "media"), which Robolectric lacks. It lists the
// audio files found under the device's Music folder (title, artist, album and genre from an ID3v2 tag, duration from
// the MP3 frames or the WAV header, else the file name and 0), keeps them with the rows the app inserts in a SQLite
// table of its own, and answers the queries, inserts, updates, deletes and file opens the app makes on
// audio/media, file, audio/genres and audio/genres/<id>/members. Changing a row's display name renames its file.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * Every query first rescans the Music folder, so rows track the files on disk at query time
 * without any separate scan. Rows live in an in-memory SQLite database from
 * SQLiteDatabase.create(null), so nothing persists once the provider is gone.
 */
public class MediaStoreStub extends ContentProvider {
    static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "flac", "ogg", "amr", "wma"};
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text unique, _display_name text,"
                + " title text, artist text, album text, album_id integer, genre_id integer, duration integer default 0,"
                + " _size integer default 0, date_added integer, date_modified integer, date_expires integer,"
                + " mime_type text, relative_path text, media_type integer default 0, is_pending integer default 0,"
                + " is_music integer default 0, is_ringtone integer default 0, is_notification integer default 0,"
                + " is_alarm integer default 0)");
        db.execSQL("create table genres (_id integer primary key autoincrement, name text unique)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        scanMusicFolder();
        List<String> segments = uri.getPathSegments();
        String table;
        if (segments.contains("members")) {
            table = "(select _id as audio_id, * from files where genre_id = " + Long.parseLong(segments.get(3)) + ")";
        } else if (segments.contains("genres")) {
            table = "genres";
        } else {
            table = "(select * from files" + (segments.contains("audio") ? " where media_type = 2" : "") + ")";
        }
        String where = joinWhere(uri, selection);
        return db.query(table, projection, where, args, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = values.getAsString("_data");
        if (path == null) {
            String relative = values.containsKey("relative_path") ? values.getAsString("relative_path") : Environment.DIRECTORY_MUSIC + "/";
            path = new File(Environment.getExternalStorageDirectory(), relative + values.getAsString("_display_name")).getPath();
        }
        File file = new File(path);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (Exception e) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        row.put("_data", path);
        row.put("_display_name", file.getName());
        if (!row.containsKey("title")) row.put("title", titleOf(file));
        if (!row.containsKey("date_added")) row.put("date_added", now);
        row.put("date_modified", now);
        row.put("media_type", uri.getPathSegments().contains("audio") || isAudio(file) ? 2 : 0);
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange(uri);
        return id < 0 ? null : ContentUris.withAppendedId(contentUriOf(uri), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = new ContentValues(values);
        String where = joinWhere(uri, selection);
        String newName = values.getAsString("_display_name");
        if (newName != null && !values.containsKey("_data")) {
            try (Cursor cursor = db.query("files", new String[]{"_id", "_data"}, where, args, null, null, null)) {
                if (cursor.moveToFirst()) {
                    File from = new File(cursor.getString(1));
                    File to = new File(from.getParentFile(), newName);
                    if (!from.equals(to) && !from.renameTo(to)) return 0;
                    row.put("_data", to.getPath());
                }
            }
        }
        int count = db.update("files", row, where, args);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        String where = joinWhere(uri, selection);
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        int count = db.delete("files", where, args);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Album art uris always end in FileNotFoundException in this stub, while the system media
        // provider serves an image for them.
        if (!uri.getPathSegments().contains("albumart")) {
            try (Cursor cursor = db.query("files", new String[]{"_data"}, "_id = " + ContentUris.parseId(uri), null, null, null, null)) {
                if (cursor.moveToFirst()) {
                    return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri) {
        // This stub always returns null, unlike the system media provider, which returns a MIME
        // type for audio items and directories.
        return null;
    }

    /** Adds the audio files new under Music, re-reads the changed ones and drops the rows of files that are gone. */
    void scanMusicFolder() {
        List<File> found = new ArrayList<>();
        collectAudio(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), found);
        for (File file : found) {
            long size = -1;
            try (Cursor cursor = db.query("files", new String[]{"_size"}, "_data = ?", new String[]{file.getPath()}, null, null, null)) {
                if (cursor.moveToFirst()) size = cursor.getLong(0);
            }
            if (size == file.length()) continue;
            ContentValues row = readHeader(file);
            row.put("_size", file.length());
            row.put("date_modified", file.lastModified() / 1000);
            if (size < 0) {
                row.put("_data", file.getPath());
                row.put("_display_name", file.getName());
                row.put("date_added", file.lastModified() / 1000);
                row.put("media_type", 2);
                row.put("is_music", 1);
                db.insert("files", null, row);
            } else {
                db.update("files", row, "_data = ?", new String[]{file.getPath()});
            }
        }
        List<String> gone = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(0)).exists()) gone.add(cursor.getString(0));
            }
        }
        for (String path : gone) {
            db.delete("files", "_data = ?", new String[]{path});
        }
    }

    static void collectAudio(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collectAudio(file, found);
            else if (isAudio(file)) found.add(file);
        }
    }

    static boolean isAudio(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (name.endsWith("." + extension)) return true;
        }
        return false;
    }

    static String titleOf(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    ContentValues readHeader(File file) {
        ContentValues row = new ContentValues();
        String extension = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        row.put("title", titleOf(file));
        row.put("mime_type", "wav".equals(extension) ? "audio/x-wav" : "mp3".equals(extension) ? "audio/mpeg" : "audio/" + extension);
        try {
            if ("wav".equals(extension)) {
                row.put("duration", wavDuration(file));
            } else if ("mp3".equals(extension)) {
                readId3(file, row);
                try (InputStream in = new FileInputStream(file)) {
                    Header header = new Bitstream(in).readFrame();
                    if (header != null) row.put("duration", (int) header.total_ms((int) file.length()));
                }
            }
        } catch (Exception ignored) {
            // An unreadable header leaves the name and a duration of 0.
        }
        String album = row.getAsString("album");
        // In this stub, album_id is the album name's hash, masked to stay non-negative. It is not
        // the id of a row in an albums table, as it is in the system provider, and the stub has no
        // such table to join.
        row.put("album_id", album == null ? 0 : album.hashCode() & 0x7fffffff);
        return row;
    }

    /** The data chunk's length over the fmt chunk's byte rate. */
    static int wavDuration(File file) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(12);
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] id = new byte[4];
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                String chunk = new String(id, StandardCharsets.US_ASCII);
                if (chunk.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
                    in.seek(in.getFilePointer() + size - 12);
                } else if (chunk.equals("data")) {
                    return byteRate == 0 ? 0 : (int) (Math.min(size, in.length() - in.getFilePointer()) * 1000 / byteRate);
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
        }
        return 0;
    }

    /** The title, artist, album and genre text frames of an ID3v2.3 / 2.4 tag. */
    void readId3(File file, ContentValues row) throws Exception {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[10];
            in.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') return;
            int version = header[3];
            byte[] tag = new byte[(header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f)];
            in.readFully(tag);
            for (int pos = 0; pos + 10 <= tag.length && tag[pos] != 0; ) {
                String id = new String(tag, pos, 4, StandardCharsets.US_ASCII);
                int size = version >= 4
                        ? (tag[pos + 4] & 0x7f) << 21 | (tag[pos + 5] & 0x7f) << 14 | (tag[pos + 6] & 0x7f) << 7 | (tag[pos + 7] & 0x7f)
                        : (tag[pos + 4] & 0xff) << 24 | (tag[pos + 5] & 0xff) << 16 | (tag[pos + 6] & 0xff) << 8 | (tag[pos + 7] & 0xff);
                pos += 10;
                if (size <= 0 || pos + size > tag.length) break;
                String column = id.equals("TIT2") ? "title" : id.equals("TPE1") ? "artist" : id.equals("TALB") ? "album" : id.equals("TCON") ? "genre" : null;
                if (column != null) {
                    String text = decodeText(tag, pos, size);
                    if (!text.isEmpty() && column.equals("genre")) {
                        ContentValues genre = new ContentValues();
                        genre.put("name", text);
                        db.insertWithOnConflict("genres", null, genre, SQLiteDatabase.CONFLICT_IGNORE);
                        try (Cursor cursor = db.query("genres", new String[]{"_id"}, "name = ?", new String[]{text}, null, null, null)) {
                            if (cursor.moveToFirst()) row.put("genre_id", cursor.getLong(0));
                        }
                    } else if (!text.isEmpty()) {
                        row.put(column, text);
                    }
                }
                pos += size;
            }
        }
    }

    static String decodeText(byte[] data, int offset, int size) {
        int encoding = data[offset];
        String text = new String(data, offset + 1, size - 1, encoding == 1 ? StandardCharsets.UTF_16
                : encoding == 2 ? StandardCharsets.UTF_16BE : encoding == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        int end = text.indexOf('\0');
        return (end >= 0 ? text.substring(0, end) : text).trim();
    }

    /** An id in the uri selects that row, besides the caller's selection. */
    static String joinWhere(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+") || uri.getPathSegments().contains("members")) return selection;
        String byId = "_id = " + last;
        return selection == null || selection.isEmpty() ? byId : byId + " and (" + selection + ")";
    }

    static Uri contentUriOf(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            String path = uri.getPath();
            return uri.buildUpon().path(path.substring(0, path.lastIndexOf('/'))).build();
        }
        return uri;
    }

    void notifyChange(Uri uri) {
        if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
    }
}
