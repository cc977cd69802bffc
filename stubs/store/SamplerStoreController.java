// Stand-in for the sampler store's remote part (the sample-pack server), beside the store screen's state that
// ActivitySamplerStore keeps here (adapter, preview player, download key). The server is a local folder named by the
// system property "sampler.store.dir": each sub-folder is a pack (id and name = folder name), its sound files are the
// pack's items and its first image is the thumbnail. With no such folder the store offers no packs.
package store;

import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.samples.SamplerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import adapter.SamplerStoreAdapter;
import download.DownloadProvider;
import downloader.DefaultDownloader;
import app.audio.clip.AudioPlayer;

public class SamplerStoreController {
    public static final String STORE_DIR_PROPERTY = "sampler.store.dir";

    public SamplerStoreAdapter adapter;
    public AudioPlayer player;
    public boolean playing;
    public String downloadKey;

    /**
     * Reads the store folder; call off the main thread.
     */
    public static ArrayList<SamplerGroup> loadGroups() {
        ArrayList<SamplerGroup> groups = new ArrayList<>();
        String root = System.getProperty(STORE_DIR_PROPERTY);
        File[] folders = root == null ? null : new File(root).listFiles(File::isDirectory);
        if (folders == null) {
            return groups;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            File[] files = folder.listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            SamplerGroup group = new SamplerGroup();
            group.id = folder.getName();
            group.name = folder.getName();
            group.path = folder.getAbsolutePath();
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (dot <= 0) {
                    continue;
                }
                String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
                if (ext.matches("mp3|wav|ogg|m4a|aac|flac")) {
                    SamplerItem item = new SamplerItem(name, file.getAbsolutePath());
                    item.title = name.substring(0, dot);
                    group.items.add(item);
                } else if (group.thumbnail == null && ext.matches("png|jpg|jpeg|webp")) {
                    group.thumbnail = file.getAbsolutePath();
                }
            }
            if (!group.items.isEmpty()) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Call on the main thread: copies the pack into destDir, reporting to the given listeners.
     */
    public void download(SamplerGroup group, File destDir, DefaultDownloader.ProgressListener progressListener,
                         DefaultDownloader.CompleteListener completeListener) {
        downloadKey = group.id;
        DefaultDownloader downloader = DownloadProvider.get();
        downloader.setListeners(group.id, progressListener, completeListener);
        downloader.download(group.id, group, destDir);
    }
}
