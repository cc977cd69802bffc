/*
 * Keeps the table audiotbl in ringtone.db, filled from the MediaStore's external audio and from
 * rows the app inserts. Each method opens the database through DbProvider and closes it in a
 * finally block. Exceptions are logged under "BaseDao", so callers see an empty list, null or an
 * unchanged table instead. queryAllAudios first runs syncMediaStore, which closes the database
 * itself, then reopens it and turns each ready row into an Audio through readAudio. Rows are keyed
 * by path: the MediaStore sync ignores paths already present, while insertAudios replaces them.
 */
package app.audio.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import com.prisario.ringtone.entity.Audio;

import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.database.DbProvider;
import privacy.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone maker's audio table audiotbl: the device's audio copied from the MediaStore and
 * the app's outputs. _id is the MediaStore id, data the path (one row per file), folder its
 * directory, date when it was added (ms), state 0 ready / 1 rendering, viewed 0/1, output_type
 * the kind of output (0 a device audio), ringtone_type what it was saved as.
 * Each getDatabase is paired with a close.
 */
public class AudioDao {
    /**
     * Each method here calls openDatabase and then closeDatabase in its own finally block.
     */
    public final DbProvider provider;
    public final Context context;

    public AudioDao(Context context) {
        this.context = context;
        this.provider = new DbProvider(new AudioOpenHelper(context));
    }

    public SQLiteDatabase getDatabase() {
        return provider.openDatabase();
    }

    public void close() {
        provider.closeDatabase();
    }

    public void closeDatabase() {
        close();
    }

    /**
     * Maps the cursor's current row. getColumnIndexOrThrow throws IllegalArgumentException when a
     * column is absent, so the cursor must select every listed column, as "select *" does. name
     * and extension are derived from the path instead of stored, and sortName starts out as the
     * title.
     */
    public Audio readAudio(Cursor cursor) {
        Audio audio = new Audio();
        audio.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        audio.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        audio.path = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        audio.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
        audio.album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
        audio.duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        audio.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        audio.dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        audio.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
        audio.parentPath = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
        audio.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
        audio.type = cursor.getInt(cursor.getColumnIndexOrThrow("output_type"));
        audio.ringtoneType = cursor.getInt(cursor.getColumnIndexOrThrow("ringtone_type"));
        audio.name = FileUtils.getTitle(audio.path);
        audio.extension = FileUtils.getExtension(audio.path, false);
        audio.sortName = audio.title;
        return audio;
    }

    /** Brings the MediaStore's audio into the table, then lists every ready audio. */
    public List<Audio> queryAllAudios() {
        // The sync opens and closes the database on its own, so the query below opens it again.
        syncMediaStore();
        List<Audio> audios = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The sort clause is appended straight after "state = 0", so the string from ViewUtils
            // must start with its own space.
            cursor = getDatabase().rawQuery("select * from audiotbl where state = 0" + ViewUtils.getSortOrder(), null);
            while (cursor.moveToNext()) {
                audios.add(readAudio(cursor));
            }
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            // The cursor is closed before the database, even when the query threw.
            ViewUtils.closeCursor(cursor);
            close();
        }
        return audios;
    }

    public List<Audio> getAllAudios() {
        return queryAllAudios();
    }

    /** Adds the audio files the MediaStore knows and drops the rows whose file is gone. */
    public void syncMediaStore() {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getDatabase();
            database.beginTransaction();
            // Only files with a positive size are taken. "_data" is the MediaStore column that
            // holds the file path.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "title", "_data", "artist", "album", "duration", "_size", "date_added", "mime_type"},
                    "_size > 0", null, null);
            // ContentResolver.query may return null, which this condition treats as no rows.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("_id", cursor.getLong(0));
                values.put("title", cursor.getString(1));
                values.put("data", cursor.getString(2));
                values.put("folder", FileUtils.getParentPath(cursor.getString(2)));
                values.put("artist", cursor.getString(3));
                values.put("album", cursor.getString(4));
                values.put("duration", cursor.getInt(5));
                values.put("size", cursor.getLong(6));
                // date_added is in seconds while the table keeps milliseconds; for example 12
                // becomes 12000.
                values.put("date", cursor.getLong(7) * 1000);
                values.put("mime_type", cursor.getString(8));
                // With data as the primary key, a path already in the table keeps its row
                // untouched, including its state, output_type and any renamed title. New rows take
                // the defaults: state 0, viewed 0, output_type 0 and ringtone_type 0.
                database.insertWithOnConflict("audiotbl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            }
            ViewUtils.closeCursor(cursor);
            // Only ready rows are checked, so rows in state 1 (still rendering) survive even while
            // their file does not exist yet.
            cursor = database.rawQuery("select data from audiotbl where state = 0", null);
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(0)).exists()) {
                    database.delete("audiotbl", "data = ?", new String[]{cursor.getString(0)});
                }
            }
            // The inserts and deletes are kept only when this line is reached. An exception
            // anywhere above skips it, so the transaction ends without success.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            ViewUtils.closeCursor(cursor);
            ViewUtils.endTransaction(database);
            close();
        }
    }

    /**
     * Returns null when no row has this path or when the query fails.
     */
    public Audio getAudioByPath(String path) {
        Audio audio = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("select * from audiotbl where data = ?", new String[]{path});
            if (cursor.moveToNext()) {
                audio = readAudio(cursor);
            }
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            ViewUtils.closeCursor(cursor);
            close();
        }
        return audio;
    }

    /**
     * All audios are written in one transaction, so an exception leaves none of them marked
     * successful.
     */
    public void insertAudios(List<Audio> audios) {
        SQLiteDatabase database = null;
        try {
            database = getDatabase();
            database.beginTransaction();
            for (Audio audio : audios) {
                ContentValues values = new ContentValues();
                values.put("_id", audio.id);
                values.put("title", audio.title);
                values.put("data", audio.path);
                // When parentPath is null, the folder falls back to the directory part of the
                // path.
                values.put("folder", audio.parentPath != null ? audio.parentPath : FileUtils.getParentPath(audio.path));
                values.put("artist", audio.artist);
                values.put("album", audio.album);
                values.put("duration", audio.duration);
                values.put("size", audio.size);
                values.put("date", audio.dateAdded);
                values.put("mime_type", audio.mimeType);
                values.put("state", audio.state);
                values.put("output_type", audio.type);
                values.put("ringtone_type", audio.ringtoneType);
                // CONFLICT_REPLACE deletes the old row for the same path and inserts a new one.
                // Columns not put here, such as viewed, return to their defaults.
                database.insertWithOnConflict("audiotbl", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            ViewUtils.endTransaction(database);
            close();
        }
    }

    /** Gives the row of the audio's MediaStore id its new title and path. */
    public void rename(Audio audio, String name, String path) {
        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("data", path);
        values.put("folder", FileUtils.getParentPath(path));
        // The condition "_id > 0" means that audios with id 0 or below, such as the -1 that
        // AudioSaveDialog gives its outputs, never match, and nothing is changed for them.
        update(values, "_id = ? and _id > 0", String.valueOf(audio.id));
    }

    public void updateDuration(Audio audio, int duration) {
        ContentValues values = new ContentValues();
        values.put("duration", duration);
        update(values, "data = ?", audio.path);
    }

    /**
     * No transaction is used here. Each path is deleted on its own, and if one delete throws, the
     * ones before it stay done.
     */
    public void delete(List<Audio> audios) {
        try {
            SQLiteDatabase database = getDatabase();
            for (Audio audio : audios) {
                database.delete("audiotbl", "data = ?", new String[]{audio.path});
            }
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            close();
        }
    }

    /**
     * The where clause must contain exactly one "?" to match the single argument.
     */
    public void update(ContentValues values, String where, String arg) {
        try {
            getDatabase().update("audiotbl", values, where, new String[]{arg});
        } catch (Exception e) {
            Logger.error("BaseDao", e);
        } finally {
            close();
        }
    }

    public static class AudioOpenHelper extends SQLiteOpenHelper {
        public AudioOpenHelper(Context context) {
            super(context, "ringtone.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only data is unique, so two paths may share an _id. state, viewed, output_type and
            // ringtone_type default to 0.
            db.execSQL("create table audiotbl (_id integer, title text, data text primary key, folder text, artist text,"
                    + " album text, duration integer, size integer, date integer, mime_type text, state integer default 0,"
                    + " viewed integer default 0, output_type integer default 0, ringtone_type integer default 0)");
        }

        /**
         * At version 1 the upgrade step does nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
