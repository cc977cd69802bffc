/*
 * Lists the folders that hold audio and, outside the picker, lets the user step through them one
 * level at a time. loadFolder sets the FileBrowser's current file and notes the first visible row
 * when going down. It then starts a background load that carries the browser's generation along.
 * loadData builds the rows: folder entries from a grouped query at the top level, or the
 * directory's sub-folders followed by its audio files. onDataLoaded drops any result whose
 * generation has changed and restores the saved scroll row when going back. Player events redraw
 * every row, so the play icons follow the shared controller.
 */
package app.ringtone.selector;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.ringtone.activity.AudioSelectActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.audio.clip.AudioPlayerController;
import app.audio.data.AudioDao;
import app.audio.data.AudioDaoHolder;
import app.audio.ringtone.media.FileBrowser;
import app.platform.FileUtils;
import app.platform.Logger;
import app.ringtone.dialog.AudioPlaybackListener;
import app.ringtone.dialog.BaseEventDialog;
import app.ringtone.holder.AudioViewHolder;
import privacy.ViewUtils;

import mix.music.djing.remix.song.R;

/**
 * The folders that hold audio, from the audio table. In the picker a folder opens the library
 * list of that folder; elsewhere (argument "currentType", the picker type its audios act with)
 * it is browsed: sub-folders and audio files, one level at a time.
 */
public class FolderFragment extends BaseEventDialog implements FileBrowser.Listener, AudioPlaybackListener {
    public FileBrowser fileBrowser;
    public PathLayout pathLayout;
    public RecyclerView recyclerView;
    public FolderAdapter adapter;
    public int type = 1;
    /** First visible row of each level entered, to return to it. */
    public final LinkedList<Integer> scrollPositions = new LinkedList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_folder;
    }

    @Override
    public void initViews(View view, LayoutInflater inflater, Bundle bundle) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // "currentType" takes precedence, then "type", then the default 1.
            type = arguments.getInt("currentType", arguments.getInt("type", type));
        }
        pathLayout = view.findViewById(R.id.path_layout);
        // True at the top level; addPathView turns it false once a deeper level is entered.
        pathLayout.setBackState(true);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new FolderAdapter(inflater);
        recyclerView.setAdapter(adapter);
        // The browser outlives a recreated view, so its current folder is reloaded rather than
        // lost.
        if (fileBrowser == null) {
            fileBrowser = new FileBrowser();
            fileBrowser.listener = this;
        }
        // This counts as a back move, so nothing is pushed and no path view is added, whether this
        // is the first load or a reload of the kept folder.
        loadFolder(new Pair<>(fileBrowser.currentFile, Boolean.TRUE));
        AudioPlayerController controller = AudioPlayerController.getInstance();
        // Guarded because initViews can run again for the same fragment; onDestroyView takes the
        // listener off.
        if (!controller.listeners.contains(this)) {
            controller.listeners.add(this);
        }
    }

    @Override
    public void onDestroyView() {
        AudioPlayerController.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    /**
     * Lists the folder (null: the audio folders); second is true when going back up.
     */
    public void loadFolder(Pair<File, Boolean> target) {
        fileBrowser.reset();
        fileBrowser.backPressed = target.second;
        if (target.second) {
            fileBrowser.currentFile = target.first;
        } else {
            // The cast depends on the LinearLayoutManager set in initViews. Going down needs a
            // non-null folder, since its name labels the new path view.
            scrollPositions.push(((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            fileBrowser.currentFile = target.first;
            addPathView(target.first.getName());
        }
        // The generation read after reset goes with the request, so onDataLoaded can tell whether
        // the result is still the one wanted.
        loadDataAsync(new Pair<>(fileBrowser.generation, target.first));
    }

    public final void addPathView(String name) {
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.fragment_folder_path, pathLayout, false);
        view.setText(name);
        pathLayout.addView(view);
        pathLayout.setBackState(false);
    }

    @Override
    public Object loadData(Object data) {
        File dir = (File) ((Pair<?, ?>) data).second;
        List<Object> items = new ArrayList<>();
        AudioDao dao = AudioDaoHolder.getInstance();
        Cursor cursor = null;
        try {
            if (dir == null) {
                // Only rows with state 0 count. Each folder becomes one entry with its number of
                // audios, in folder order.
                cursor = dao.getDatabase().rawQuery("select folder, count(*) from audiotbl where state = 0 group by folder order by folder", null);
                while (cursor.moveToNext()) {
                    AudioFolder folder = new AudioFolder();
                    folder.path = cursor.getString(0);
                    folder.name = new File(folder.path).getName();
                    items.add(new Entry(folder, cursor.getInt(1)));
                }
            } else {
                // Rows already in the table are looked up by absolute path, so files known to the
                // table keep their stored details.
                Map<String, Audio> known = new HashMap<>();
                cursor = dao.getDatabase().rawQuery("select * from audiotbl where state = 0 and folder = ?", new String[]{dir.getAbsolutePath()});
                while (cursor.moveToNext()) {
                    Audio audio = dao.readAudio(cursor);
                    known.put(audio.path, audio);
                }
                File[] files = dir.listFiles();
                if (files != null) {
                    // Case is ignored, so "beats" and "Bass" sort as b-a before b-e.
                    Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                    List<Object> audios = new ArrayList<>();
                    for (File file : files) {
                        if (file.isHidden()) {
                            continue;
                        }
                        if (file.isDirectory()) {
                            AudioFolder folder = new AudioFolder();
                            folder.path = file.getAbsolutePath();
                            folder.name = file.getName();
                            // Sub-folders are added at once, but audio files wait in their own
                            // list, so every folder comes before every file, each group in name
                            // order.
                            items.add(new Entry(folder, -1));
                        } else if (ViewUtils.isAudioFormat(FileUtils.getExtension(file.getName(), false))) {
                            Audio audio = known.get(file.getAbsolutePath());
                            if (audio == null) {
                                // A file missing from the table still gets a row, made from its
                                // path, its title from the name, and its size.
                                audio = Audio.createEmpty();
                                audio.path = file.getAbsolutePath();
                                audio.title = FileUtils.getTitle(audio.path);
                                audio.size = file.length();
                            }
                            audios.add(audio);
                        }
                    }
                    items.addAll(audios);
                }
            }
        } catch (Exception e) {
            // After a failure the rows gathered so far are still returned.
            Logger.error("FolderFragment", e);
        } finally {
            // The cursor is closed before the DAO.
            ViewUtils.closeCursor(cursor);
            dao.close();
        }
        // Returns the request together with the rows, so the generation can be checked when they
        // arrive.
        return new Pair<>(data, items);
    }

    @Override
    public void onDataLoaded(Object arg, Object data) {
        Pair<?, ?> result = (Pair<?, ?>) data;
        // A result for an older generation, such as a folder left before its load finished, is
        // dropped unseen.
        if (!((Integer) ((Pair<?, ?>) result.first).first).equals(fileBrowser.generation)) {
            return;
        }
        adapter.items = (List<Object>) result.second;
        adapter.notifyDataSetChanged();
        if (fileBrowser.backPressed && !scrollPositions.isEmpty()) {
            // Posted so the scroll runs after the list has laid out the new rows. A saved value of
            // -1 becomes 0.
            recyclerView.post(new ScrollToPositionTask(this, Math.max(0, scrollPositions.pop())));
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public final void openFolder(AudioFolder folder) {
        // In the picker a folder opens the library list for it instead of being browsed here.
        if (activity instanceof AudioSelectActivity) {
            ((AudioSelectActivity) activity).showLibraryFragment(null, folder);
        } else {
            loadFolder(new Pair<>(new File(folder.path), Boolean.FALSE));
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        // Every row is redrawn so each icon matches the player's current audio and state; progress
        // ticks are ignored.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(int position, int duration) {
    }

    /**
     * A folder row: count is the number of its audios, -1 when not known.
     */
    public static class Entry {
        public final AudioFolder folder;
        public final int count;

        public Entry(AudioFolder folder, int count) {
            this.folder = folder;
            this.count = count;
        }
    }

    public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final LayoutInflater inflater;
        public List<Object> items = new ArrayList<>();

        public FolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is a folder Entry and 1 is an Audio.
            return items.get(position) instanceof Entry ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new FolderHolder(inflater.inflate(R.layout.fragment_folder_item, parent, false));
            }
            // Audio rows get the fragment's type, so a tap does what the picker of that type does.
            return new AudioViewHolder(inflater.inflate(R.layout.fragment_audio_ringtone_item, parent, false), activity, type);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (holder instanceof FolderHolder) {
                ((FolderHolder) holder).bind((Entry) item);
            } else {
                ((AudioViewHolder) holder).bind((Audio) item, null, 0);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleView;
        public final TextView infoView;
        public Entry entry;

        public FolderHolder(View itemView) {
            super(itemView);
            ImageView imageView = itemView.findViewById(R.id.image);
            imageView.setImageResource(R.drawable.vector_default_folder);
            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.info);
            itemView.setOnClickListener(this);
        }

        public void bind(Entry entry) {
            this.entry = entry;
            titleView.setText(entry.folder.name);
            // Top-level entries show their count, for example "12 songs"; browsed sub-folders have
            // -1 and show their path instead.
            infoView.setText(entry.count >= 0
                    ? entry.count + " " + getResources().getQuantityString(R.plurals.plurals_song, entry.count).toLowerCase(Locale.getDefault())
                    : entry.folder.path);
        }

        @Override
        public void onClick(View v) {
            openFolder(entry.folder);
        }
    }
}
