// Stand-in for the sample-pack server's downloader: downloading a pack copies its sound files from the store folder
// (see store.SamplerStoreController) into a local folder on a background thread. Progress (percent of bytes) and the end
// are reported on the main thread to the listeners set for the pack's key at that moment.
package downloader;

import android.os.Handler;
import android.os.Looper;

import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.samples.SamplerItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultDownloader {
    private final Map<String, ProgressListener> progressListeners = new HashMap<>();
    private final Map<String, CompleteListener> completeListeners = new HashMap<>();
    private final Set<String> running = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setListeners(String key, ProgressListener progressListener, CompleteListener completeListener) {
        progressListeners.put(key, progressListener);
        completeListeners.put(key, completeListener);
    }

    public boolean isDownloading(String key) {
        return running.contains(key);
    }

    /**
     * Call on the main thread. Each item's path names its file in the store folder; it is copied into destDir under its
     * file name.
     */
    public void download(final String key, final SamplerGroup group, final File destDir) {
        if (!running.add(key)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = copyAll(key, group, destDir);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        running.remove(key);
                        CompleteListener listener = completeListeners.get(key);
                        if (listener != null) {
                            listener.onDownloadComplete(key, success);
                        }
                    }
                });
            }
        });
    }

    private boolean copyAll(String key, SamplerGroup group, File destDir) {
        long total = 0;
        for (Object item : group.items) {
            total += new File(((SamplerItem) item).path).length();
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            return false;
        }
        long done = 0;
        int lastPercent = -1;
        byte[] buffer = new byte[8192];
        for (Object item : group.items) {
            File source = new File(((SamplerItem) item).path);
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(new File(destDir, source.getName()))) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(key, percent);
                    }
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    private void postProgress(final String key, final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ProgressListener listener = progressListeners.get(key);
                if (listener != null) {
                    listener.onDownloadProgress(key, percent);
                }
            }
        });
    }

    public interface ProgressListener {
        void onDownloadProgress(String key, int percent);
    }

    public interface CompleteListener {
        void onDownloadComplete(String key, boolean success);
    }
}
