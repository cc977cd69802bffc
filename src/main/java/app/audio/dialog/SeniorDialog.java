/*
 * Lets the user choose one of four ways to set an audio and applies the choice on OK. The audio's
 * ringtoneType maps to a list index: 8 to 0, 4 to 1, 2 to 2 and anything else to 3. The adapter
 * draws the four options with a check mark on selectedIndex, and tapping a row moves selectedIndex
 * and redraws the list. On OK the index is mapped back to 8, 4, 2 or 1 and passed with the audio
 * id to RingtoneSetter.setAs.
 */
package app.audio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.base.activity.BActivity;
import com.prisario.ringtone.entity.Audio;

import app.ringtone.dialog.ThemedDialogFragment;
import app.audio.ringtone.RingtoneSetter;
import privacy.ViewUtils;
import ui.skin.SkinApplier;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class SeniorDialog extends ThemedDialogFragment implements View.OnClickListener {
    public Audio audio;
    /**
     * Index into options; it stays -1 only until onCreateView maps the audio's type.
     */
    public int selectedIndex = -1;
    public List<Integer> options;
    public ItemAdapter adapter;

    @Override
    public void onClick(View v)
    {
        // Both buttons close the dialog; only OK goes on to apply the choice.
        this.dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            BActivity activity = this.activity;
            long id = audio.id;
            int selected = selectedIndex;
            // Index 0 gives 8, 1 gives 4, 2 gives 2 and any other gives 1, the reverse of the
            // mapping in onCreateView, except that an unknown stored type comes back as 1.
            RingtoneSetter.setAs(activity, id, selected == 0 ? 8 : selected == 1 ? 4 : selected == 2 ? 2 : 1, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null)
            audio = bundle.getParcelable("audio");
        if (audio == null)
            audio = Audio.createDefault();
        View view = inflater.inflate(R.layout.dialog_senior, container, false);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        ((TextView) view.findViewById(com.prisario.audio.R.id.title)).setText(audio.getTitle());
        int oldSelected = audio.ringtoneType;
        // Every type other than 8, 4 and 2 selects the last row.
        if (oldSelected == 8)
            selectedIndex = 0;
        else if (oldSelected == 4)
            selectedIndex = 1;
        else if (oldSelected == 2)
            selectedIndex = 2;
        else
            selectedIndex = 3;
        // The order must match the index-to-type mapping in both directions.
        options = new ArrayList<>();
        options.add(R.string.set_ringtone);
        options.add(R.string.set_notifaction);
        options.add(R.string.set_alarm);
        options.add(R.string.set_music);
        adapter = new ItemAdapter(inflater);
        // Ids are the positions, which stay stable because the option list is fixed once built.
        adapter.setHasStableIds(true);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return view;
    }

    public class ItemAdapter extends RecyclerView.Adapter {

        public LayoutInflater inflater;

        public ItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.dialog_senior_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            SkinApplier.getInstance().apply(itemHolder.itemView);
            Integer obj = options.get(position);
            // The position is stored on the holder so its click handler knows which row was
            // tapped.
            itemHolder.position = position;
            itemHolder.titleText.setText(obj);
            itemHolder.checkBox.setSelected(selectedIndex == position);
        }

        @Override
        public int getItemCount() {
            return ViewUtils.sizeOf(options);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public ImageView checkBox;
        public int position;

        public ItemHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(com.prisario.audio.R.id.title);
            checkBox = itemView.findViewById(com.prisario.audio.R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rebinds every row so the previous check mark clears.
            selectedIndex = position;
            adapter.notifyDataSetChanged();
        }
    }
}
