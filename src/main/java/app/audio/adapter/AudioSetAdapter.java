/*
 * Shows AudioItemSet entries as rows with a cover, a name, an optional second line and a track
 * count, and passes taps to itemClickListener. The cover path and fallback drawable are chosen
 * from the set's sourceType, and the count text picks the singular or plural string from the host
 * activity's resources.
 */
package app.audio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.platform.ItemClickListener;
import app.platform.ToastUtils;
import app.util.AppUtils;
import privacy.ViewUtils;

import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItemSet;

import java.util.List;

import mix.music.djing.remix.song.R;

public class AudioSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<AudioItemSet> audioSets;
    public final LayoutInflater inflater;
    /**
     * Used only for the string lookups in onBindViewHolder.
     */
    public BaseActivity activity;
    public ItemClickListener<AudioItemSet> itemClickListener;

    public AudioSetAdapter(BaseActivity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public int getItemCount() {
        return ViewUtils.sizeOf(audioSets);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioSetHolder(inflater.inflate(R.layout.fragment_audio_set_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AudioSetHolder setHolder = (AudioSetHolder) holder;
        AudioItemSet set = audioSets.get(position);
        setHolder.set = set;
        // Default fallback picture; sourceType -2, -3, -4 and -6 each choose another drawable, and
        // any other value keeps this one.
        int coverResId = R.drawable.vector_default_music;
        if (set.sourceType == -2) coverResId = R.drawable.vector_default_album;
        else if (set.sourceType == -3) coverResId = R.drawable.vector_default_artist;
        else if (set.sourceType == -4) coverResId = R.drawable.vector_default_folder;
        else if (set.sourceType == -6) coverResId = R.drawable.vector_default_list;
        String coverPath = "";
        // Only sourceType -2 and -3 get a content path, built by appending set.size, so size 42
        // gives ".../albumart/42"; every other type passes an empty path along with its fallback
        // resource.
        if (set.sourceType == -2 || set.sourceType == -3) {
            coverPath = "content://media/external/audio/albumart/" + set.size;
        }
        AppUtils.loadImageInto(setHolder.albumView, coverPath, coverResId);
        // The main line shows set.name. The second line shows set.title and is removed from layout
        // when it is null.
        setHolder.titleView.setText(set.name);
        if (set.title != null) {
            setHolder.artistView.setVisibility(View.VISIBLE);
            setHolder.artistView.setText(set.title);
        } else {
            setHolder.artistView.setVisibility(View.GONE);
        }
        int trackCount = set.count;
        // Example: count 1 gives "1 " plus the track string, while 0 or 5 use the tracks string.
        setHolder.countView.setText(trackCount + " " + activity.getString(trackCount == 1 ? R.string.track : R.string.tracks));
        // Hidden on every bind, whatever state a recycled row had.
        ToastUtils.setHidden(setHolder.menuView, true);
    }

    public final class AudioSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView albumView;
        public final ImageView menuView;
        public final TextView titleView;
        public final TextView artistView;
        public final TextView countView;
        public AudioItemSet set;

        public AudioSetHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            countView = itemView.findViewById(R.id.music_item_count);
            // The menu button and the row both pass the tapped view to the listener, so it can
            // tell the two apart by that view.
            menuView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(set, view, getAdapterPosition());
            }
        }
    }
}
