/*
 * Lists sample packs in a RecyclerView, with one extra import cell at position 0 ahead of them, so
 * pack i sits at position i+1. Each pack cell shows its name plus either its item count or its
 * download percent, taken from the progress map. That map holds an entry only while a download
 * runs, and the entry also blocks a second download of the same pack. The controller's player and
 * playing flag, together with previewId, decide which pack's preview button is highlighted. Every
 * state change redraws all cells through notifyDataSetChanged.
 */
package adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.AudioPickerActivity;
import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.samples.SamplerGroup;
import com.prisario.mix.samples.SamplerItem;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.clip.AudioPlayer;
import app.platform.FileUtils;
import app.platform.ToastUtils;
import privacy.ViewUtils;
import store.SamplerStoreController;

import mix.music.djing.remix.song.R;

/**
 * The store's cells: first the import cell, which picks 16 audios (AudioPickerActivity, request
 * 11111), then one cell per sample pack, whose preview plays the pack's first sound and whose
 * download copies the pack into the app's sampler folder, showing its progress.
 */
public class SamplerStoreAdapter extends RecyclerView.Adapter<SamplerStoreAdapter.PackHolder> {
    /**
     * Used as the context for the cells, to launch the picker and to show toasts.
     */
    public final BaseDJMusicActivity activity;
    public final int playerIndex;
    /**
     * Owns the preview player, which preview creates on first use, and the playing flag read by
     * the cells; it also runs the downloads.
     */
    public final SamplerStoreController controller;
    /**
     * Cells follow this order after the import cell, so whoever changes the list must call
     * notifyDataSetChanged.
     */
    public final List<SamplerGroup> groups = new ArrayList<>();
    /**
     * Download percent per group id; a key is present only from download() until its finish
     * callback removes it.
     */
    public final Map<String, Integer> progress = new HashMap<>();
    /**
     * Id of the pack that preview last loaded; it is highlighted only while controller.playing is
     * also true.
     */
    public String previewId;

    public SamplerStoreAdapter(BaseDJMusicActivity activity, int playerIndex, SamplerStoreController controller) {
        this.activity = activity;
        this.playerIndex = playerIndex;
        this.controller = controller;
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is built in code, and PackHolder adds its three text views in order: label,
        // preview, download.
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        int padding = ViewUtils.dpToPx(activity, 16f);
        cell.setPadding(padding, padding, padding, padding);
        cell.setBackgroundResource(R.drawable.button_bg_selector);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PackHolder(cell);
    }

    @Override
    public void onBindViewHolder(PackHolder holder, int position) {
        // Visibility is set on every bind because holders are recycled between the import cell and
        // pack cells.
        holder.previewView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.downloadView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        if (position == 0) {
            holder.textView.setText(R.string.sampler_store_import);
            // The whole cell is the click target here; the picked audios come back through the
            // activity's onActivityResult.
            holder.itemView.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, AudioPickerActivity.class), 11111));
            return;
        }
        // Shifted by one for the import cell: position 3 reads groups.get(2).
        SamplerGroup group = groups.get(position - 1);
        Integer percent = progress.get(group.id);
        // While downloading, the second line is the percent, for example "Drums\n42%"; otherwise
        // it is the pack size, for example "Drums\n16".
        holder.textView.setText(group.name + (percent != null ? "\n" + percent + "%" : "\n" + group.items.size()));
        // Clears a listener that a recycled holder may still carry from the import cell.
        holder.itemView.setOnClickListener(null);
        holder.previewView.setSelected(controller.playing && group.id.equals(previewId));
        holder.previewView.setOnClickListener(v -> preview(group));
        holder.downloadView.setOnClickListener(v -> download(group));
    }

    @Override
    public int getItemCount() {
        return groups.size() + 1;
    }

    /** Plays the pack's first sound, or pauses it when it is the one playing. */
    public final void preview(SamplerGroup group) {
        // The player is created lazily on the first preview and kept on the controller for later
        // previews.
        if (controller.player == null) {
            controller.player = new AudioPlayer();
        }
        // Tapping the pack already playing pauses it; any other pack loads its first item with
        // play set, replacing what was playing.
        if (controller.playing && group.id.equals(previewId)) {
            controller.player.pause();
            controller.playing = false;
        } else {
            Audio audio = new Audio();
            audio.path = ((SamplerItem) group.items.get(0)).path;
            controller.player.load(audio, true, null);
            controller.playing = true;
            previewId = group.id;
        }
        // Redraws every cell so the previously previewed pack loses its highlight.
        notifyDataSetChanged();
    }

    public final void download(SamplerGroup group) {
        // A pack with a progress entry is already downloading, so repeated taps are ignored.
        if (progress.containsKey(group.id)) {
            return;
        }
        // Shows 0% at once, before the controller reports any progress.
        progress.put(group.id, 0);
        notifyDataSetChanged();
        // Each pack gets its own folder named by its id under the sampler folder.
        File dir = new File(FileUtils.getRootPath() + "sampler/" + group.id);
        controller.download(group, dir, (key, percent) -> {
            // Stores the percent under the key the controller reports, which is then shown by
            // onBindViewHolder.
            progress.put(key, percent);
            notifyDataSetChanged();
        }, (key, success) -> {
            // Removing the key restores the item count in the cell and allows the pack to be
            // downloaded again, after success or failure alike.
            progress.remove(key);
            notifyDataSetChanged();
            ToastUtils.showToast(activity, success ? R.string.succeed : R.string.failed);
        });
    }

    public static class PackHolder extends RecyclerView.ViewHolder {
        public final TextView textView, previewView, downloadView;

        /**
         * The order of the addText calls sets the vertical order of the three views.
         */
        public PackHolder(LinearLayout itemView) {
            super(itemView);
            textView = addText(itemView, null);
            previewView = addText(itemView, R.string.preview);
            downloadView = addText(itemView, R.string.sampler_store_download);
        }

        /**
         * With a null resId the view gets no padding and no text; onBindViewHolder fills it in
         * later.
         */
        private static TextView addText(LinearLayout cell, Integer resId) {
            TextView view = new TextView(cell.getContext());
            view.setGravity(Gravity.CENTER);
            if (resId != null) {
                int padding = ViewUtils.dpToPx(cell.getContext(), 8f);
                view.setPadding(padding, padding, padding, padding);
                view.setText(resId);
            }
            cell.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }
    }
}
