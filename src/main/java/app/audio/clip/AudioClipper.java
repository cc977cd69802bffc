/*
 * Turns a ClipSource and its start, end and length bounds into a new audio file on a background
 * thread, then reports the result on the main thread. submit takes one task at a time through the
 * busy flag, tells listeners a clip started, and dispatches by task type to saveClip, mixClip,
 * previewClip or recordClip. The first three build a segment list and write it to a temp file
 * through exportClip and writeSegments. recordClip instead writes to an OutputTarget that
 * registers a MediaStore record. Each path ends by posting an AudioPositionNotifier to the main
 * handler with its own mode: 1 save, 2 mix, 3 record, 4 preview.
 */
package app.audio.clip;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import com.prisario.ringtone.entity.Audio;

import app.platform.FileUtils;
import app.platform.Logger;
import app.platform.MainHandler;
import app.platform.thread.BackgroundExecutor;
import lib.core.app.audio.edit.ClipSegment;
import lib.core.app.audio.edit.ClipSource;
import app.audio.output.FileOutput;
import app.audio.output.MediaStoreOutput;
import app.audio.output.OutputTarget;
import privacy.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioClipper {
    /**
     * Created lazily by getInstance. It is volatile so the double-checked lock sees a fully built
     * object.
     */
    public static volatile AudioClipper instance;

    public MainHandler mainThread;
    /**
     * Set by submit while a task runs, so a submit made during that time is dropped rather than
     * queued.
     */
    public AtomicBoolean busy;

    /**
     * A plain ArrayList that notifyListenersOnMain reads only on the main thread.
     */
    public List<ClipListener> listeners;

    /**
     * previewClip reads start, length and segments from this task, but not end.
     */
    public static class PreviewTask extends ClipTask {
        public List<ClipSegment> segments;
        public String title;
    }

    /**
     * onClipStart is called on the main thread by notifyListenersOnMain before the task starts.
     */
    public interface ClipListener {
        void onClipStart();
        void onError(int error);
        void onClipReady(Audio resultAudio, int mode);
    }

    public static class SaveTask extends ClipTask {
        public String title;
    }

    /**
     * mixClip needs segments to hold at least one element, because get(0) supplies the second path
     * for uniqueTempPath.
     */
    public static class MixTask extends ClipTask {
        public String title;
        public int gain;
        public List<ClipSegment> segments;
    }

    /**
     * mode chooses how recordClip builds the segments, and quality is stored as the result's
     * ringtone type.
     */
    public static class RecordTask extends ClipTask {
        public String title;
        public int quality;
        public int mode;
        public List<ClipSegment> segments;
    }

    /**
     * Registers a new audio record named after the task title, writes the built segments into it,
     * then fills in its duration. Unlike the other paths, a failure here is rethrown as
     * IllegalStateException, which submit catches and reports.
     */
    public static void recordClip(AudioClipper clipper, Context context, RecordTask task) {
        final ClipSource src = task.source;
        // name split
        String rawName = src.getPath();
        String extension = FileUtils.getExtension(rawName, true);
        // out name
        String outPath = ViewUtils.getOutputDir() + task.title + extension;

        Audio audio = new Audio();
        audio.id = -1;
        audio.title = task.title;
        audio.path = outPath;
        audio.mimeType = ViewUtils.getMimeType(outPath);
        audio.extension = FileUtils.getExtension(outPath, false);
        audio.parentPath = new File(outPath).getParent();
        audio.artist = "RingtoneMaker";
        audio.album = "RingtoneMaker";
        audio.ringtoneType = task.quality;
        audio.recordType = 1;
        audio.alarm = 0;
        audio.dateAdded = new Date().getTime();

        // Stays 0 if writing fails, and that is the value the finally block records.
        int duration = 0;

        List<ClipSegment> buffer = null;
        // Modes 1 and 2 differ only in the last flag passed to buildSegments. Any mode other than
        // 1 and 3 falls to the same call as 2, and mode 3 splices the task's segments in at start.
        switch (task.mode) {
            case 1:
                buffer = ViewUtils.buildSegments(task.source, task.start, task.end, task.length, true);
                break;
            case 2:
            default:
                buffer = ViewUtils.buildSegments(task.source, task.start, task.end, task.length, false);
                break;
            case 3:
                buffer = ViewUtils.insertSegments(task.source, task.start, task.length, task.segments);
                break;
        }

        OutputTarget target;
        // From API level R on, output goes through a MediaStore content stream. On older versions
        // a FileOutputStream is opened on audio.path after the record is inserted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            target = new MediaStoreOutput(audio);
        } else {
            target = new FileOutput(audio);
        }

        boolean success = true;
        try {
            // openStream inserts the MediaStore record and sets audio.id before any byte is
            // written.
            duration = clipper.writeSegments(src, buffer, target.openStream(context), outPath);
        } catch (Exception e) {
            Logger.error("AudioClipper", e);
            success = false;
            // The finally block still runs first, so the target removes the record before this
            // exception reaches submit.
            throw new IllegalStateException("Failed to create Record entity.");
        } finally {
            // finish runs on both outcomes. It closes the stream, then either updates the record
            // with duration and size or deletes it.
            ContentValues musicValues = new ContentValues();
            musicValues.put("duration", success ? duration : 0);
            target.finish(context, musicValues, success);
        }

        // Reached only on success, where the duration is the sum of segment lengths from
        // writeSegments.
        audio.duration = duration;

        clipper.mainThread.handler.post(new AudioPositionNotifier(clipper, audio, 3));
    }

    /**
     * Holds the bounds shared by every task kind. submit picks the method by concrete subclass, so
     * an instance of any other subclass is accepted but does nothing.
     */
    public abstract static class ClipTask {
        public ClipSource source;
        public int start;
        public int end;
        public int length;

    }

    public static void previewClip(AudioClipper clipper, PreviewTask task) throws IOException {
        final ClipSource src = task.source;
        // name split
        String rawName = src.getPath();
        String extension = FileUtils.getExtension(rawName, true);

        // The name is fixed, so each preview overwrites the last one. clearCache removes the file
        // because its name starts with "temp_".
        String outPath = ViewUtils.getTempDir() + "temp_preview" + extension;

        List<ClipSegment> buffer = ViewUtils.insertSegments(task.source, task.start, task.length, task.segments);
        Audio result = clipper.exportClip(src, task.title, buffer, outPath);

        clipper.mainThread.handler.post(new AudioPositionNotifier(clipper, result, 4));
    }

    public static void mixClip(AudioClipper clipper, MixTask task) throws IOException {
        final ClipSource src = task.source;
        // name split
        String rawName = src.getPath();
        String extension = FileUtils.getExtension(rawName, true);

        // Passing both the source and the first pasted segment's source lets uniqueTempPath pick a
        // path that differs from the files being read.
        String outPath = clipper.uniqueTempPath(task.source.getPath(), task.segments.get(0).source.getPath(), extension);

        List<ClipSegment> buffer = ViewUtils.insertSegments(task.source, task.start, task.length, task.segments);
        Audio result = clipper.exportClip(src, task.title, buffer, outPath);

        clipper.mainThread.handler.post(new AudioPositionNotifier(clipper, result, 2));
    }

    public static void saveClip(AudioClipper clipper, SaveTask task) throws IOException {
        final ClipSource src = task.source;
        // name split
        String rawName = src.getPath();
        String extension = FileUtils.getExtension(rawName, true);

        // Built with the flag false, the same call as record mode 2.
        List<ClipSegment> buffer = ViewUtils.buildSegments(task.source, task.start, task.end, task.length, false);
        // The source path is given twice because only one input file is involved.
        String outPath = clipper.uniqueTempPath(task.source.getPath(), task.source.getPath(), extension);

        Audio result = clipper.exportClip(src, task.title, buffer, outPath);

        clipper.mainThread.handler.post(new AudioPositionNotifier(clipper, result, 1));
    }

    /**
     * 导出音频片段到临时文件
     */
    public final Audio exportClip(ClipSource source, String title, List<ClipSegment> buffer, String outPath) throws IOException {
        // The result has id -1 because it is not registered in MediaStore, and " - clip" is
        // appended to its title.
        Audio audio = new Audio();
        audio.id = -1;
        audio.title = title + " - clip";
        audio.path = outPath;
        audio.extension = FileUtils.getExtension(outPath, false);
        int duration;


        FileOutputStream outputStream = null;
        try {
            FileUtils.createFile(outPath, true);
            // If writing throws, the stream is still closed and the exception goes on to submit,
            // so no Audio is returned.
            outputStream = new FileOutputStream(outPath);
            duration = writeSegments(source, buffer, outputStream, outPath);
        } finally {
            ViewUtils.closeQuietly(outputStream);
        }
        audio.duration = duration;
        // Read after the finally block has closed the stream, so the length counts every written
        // byte.
        audio.size = new File(outPath).length();

        return audio;
    }

    /**
     * Calls onClipStart on every listener, always on the main thread. Off the main thread it
     * reposts itself through the main handler, where the check then passes.
     */
    public final void notifyListenersOnMain() {
        if (BackgroundExecutor.isMainThread()) {
            for (ClipListener listener : listeners) {
                listener.onClipStart();
            }
        } else {
            mainThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyListenersOnMain();
                }
            });
        }
    }

    /**
     * 获取单例
     */
    public static AudioClipper getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (AudioClipper.class) {
                if (instance == null) {
                    instance = new AudioClipper();
                }
            }
        }
        return instance;
    }



    public AudioClipper() {
        this.listeners = new ArrayList<>();
        this.busy = new AtomicBoolean(false);
        this.mainThread = MainHandler.getInstance();
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        // Any exception is logged here, so a failed delete never reaches the caller.
        try {
            File base = new File(ViewUtils.getTempDir());
            File[] list = base.listFiles();
            // listFiles returns null when the directory is missing or cannot be read.
            if (list != null) {
                for (File file : list) {
                    // Only files with the "temp_" prefix are deleted, which covers temp_preview
                    // and the temp_cut names from uniqueTempPath.
                    if (file.getName().startsWith("temp_")) {
                        FileUtils.delete(file);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("clearCache", e);
        }
    }

    /**
     * 写入音频段到指定的输出流
     */
    public final int writeSegments(ClipSource source, List<ClipSegment> buffer, OutputStream out, String output) throws IOException {
        // The source writes the audio first. The returned duration is summed from the list, not
        // measured from the output: lengths 3000 and 1500 give 4500.
        source.write(out, output, buffer);
        int duration = 0;
        for (ClipSegment clip : buffer) {
            duration += clip.length;
        }
        return duration;
    }

    /**
     * Picks a temp path that avoids src and then clipboard. Example with temp dir T and extension
     * ".mp3": if src is T+"temp_cut.mp3", A becomes T+"temp_cut_2.mp3". If clipboard also equals
     * that, T+"temp_cut_3.mp3" is returned; otherwise A is returned.
     */
    public final String uniqueTempPath(String src, String clipboard, String extension) {
        String A = ViewUtils.getTempDir() + "temp_cut" + extension;
        String B = ViewUtils.getTempDir() + "temp_cut_2" + extension;
        if (A.equals(src)) {
            A = B;
        }

        return A.equals(clipboard) ? ViewUtils.getTempDir() + "temp_cut_3" + extension : A;
    }

    public void submit(Context context, ClipTask task) {
        // getAndSet checks and claims the flag in one atomic step, so two callers cannot both
        // start a task.
        if (!busy.getAndSet(true)) {
            // 异步处理
            notifyListenersOnMain();
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (task instanceof SaveTask) {
                            saveClip(AudioClipper.this, (SaveTask) task);
                        } else if (task instanceof MixTask) {
                            mixClip(AudioClipper.this, (MixTask) task);
                        } else if (task instanceof RecordTask) {
                            recordClip(AudioClipper.this, context.getApplicationContext(), (RecordTask) task);
                        } else if (task instanceof PreviewTask) {
                            previewClip(AudioClipper.this, (PreviewTask) task);
                        }
                    } catch (Exception e) {
                        Logger.error(AudioClipper.class.getSimpleName(), e);
                        // progress -1 for error
                        mainThread.handler.post(new ProgressNotifier2(AudioClipper.this, -1));
                    }

                    // Cleared after either outcome so the next submit is accepted.
                    busy.set(false);
                }
            });
        }

    }
}
