package adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.base.BaseDJMusicActivity;
import com.prisario.mix.samples.SamplerGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.platform.FileUtils;
import app.platform.ToastUtils;
import privacy.ViewUtils;
import store.SamplerStoreController;

import mix.music.djing.remix.song.R;

/**
 * The store's sample packs, one cell each: a tap downloads the pack into the app's sampler folder,
 * and the cell shows the download's progress.
 */
public class SamplerStoreAdapter extends RecyclerView.Adapter<SamplerStoreAdapter.PackHolder> {
    public final BaseDJMusicActivity activity;
    public final int playerIndex;
    public final SamplerStoreController controller;
    public final List<SamplerGroup> groups = new ArrayList<>();
    public final Map<String, Integer> progress = new HashMap<>();

    public SamplerStoreAdapter(BaseDJMusicActivity activity, int playerIndex, SamplerStoreController controller) {
        this.activity = activity;
        this.playerIndex = playerIndex;
        this.controller = controller;
    }

    @Override
    public PackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(activity);
        int padding = ViewUtils.dpToPx(activity, 16f);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.button_bg_selector);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new PackHolder(view);
    }

    @Override
    public void onBindViewHolder(PackHolder holder, int position) {
        SamplerGroup group = groups.get(position);
        Integer percent = progress.get(group.id);
        holder.textView.setText(group.name + (percent != null ? "\n" + percent + "%" : "\n" + group.items.size()));
        holder.textView.setOnClickListener(v -> download(group));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public final void download(SamplerGroup group) {
        if (progress.containsKey(group.id)) {
            return;
        }
        progress.put(group.id, 0);
        notifyDataSetChanged();
        File dir = new File(FileUtils.getRootPath() + "sampler/" + group.id);
        controller.download(group, dir, (key, percent) -> {
            progress.put(key, percent);
            notifyDataSetChanged();
        }, (key, success) -> {
            progress.remove(key);
            notifyDataSetChanged();
            ToastUtils.showToast(activity, success ? R.string.succeed : R.string.failed);
        });
    }

    public static class PackHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public PackHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
