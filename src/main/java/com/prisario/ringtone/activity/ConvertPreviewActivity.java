/*
 * Lists the audios produced by the latest conversion. Each row can be played, expanded to show
 * actions, renamed, opened with another app, shared, or set as a ringtone, alarm or notification
 * sound. initView reads the batch size from the intent, sizes the per-row expand flags to it,
 * installs the adapter, starts the query and registers the activity once as a listener on the
 * shared AudioPlayerController singleton. onQueryAudios builds the list and onAudiosCallback
 * installs it, or finishes the screen on null. Player callbacks then redraw only the affected rows
 * through ItemUpdatePayload partial updates.
 */
package com.prisario.ringtone.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.lb.library.AndroidUtil;

import app.mix.AppConstants;
import app.ringtone.event.ItemUpdatePayload;
import app.audio.dialog.RenameDialog;
import app.audio.data.AudioDao;
import app.audio.data.AudioDaoFactory;
import app.audio.clip.AudioPlayerController;
import app.audio.ringtone.RingtoneSetter;
import app.ringtone.dialog.AudioPlaybackListener;
import privacy.ViewUtils;
import app.platform.Logger;
import app.platform.StatusBarUtils;
import app.platform.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

import mix.music.djing.remix.song.R;

public class ConvertPreviewActivity extends BaseActivity implements AudioPlaybackListener {

    public AudioAdapter adapter;
    /**
     * Number of audios in the batch, read from the "convertNumber" extra. It caps the query and
     * sets the length of expandFlag.
     */
    public int convertCount;
    /**
     * Expand state for each adapter position. It lives in the activity so that recycled view
     * holders get their state back on bind. The query's limit keeps the list no longer than this
     * array.
     */
    public boolean[] expandFlag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_convert_preview;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // With the extra missing, the count stays 0, so onQueryAudios returns null and
            // onAudiosCallback finishes the activity.
            convertCount = intent.getIntExtra("convertNumber", 0);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatusBarUtils.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.audio_save);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Clearing the menu first means inflating never adds items on top of ones already there.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_activity_ringtone_save_later);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_home) {
                String[] constants = AppConstants.WHITELIST_DIRS;
                AndroidUtil.start(this, HomeActivity.class);
                AndroidUtil.end(ConvertPreviewActivity.this);
            } else if (item.getItemId() == R.id.menu_output) {
                // Pauses before opening the output screen so this preview does not keep playing
                // behind it.
                AudioPlayerController.getInstance().pause();
                AndroidUtil.start(this, AudioOutputActivity.class);
            }
            return false;
        });

        expandFlag = new boolean[convertCount];
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the frequent notifyItemChanged calls for play state redraw rows
        // without running change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter = new AudioAdapter());
        queryAudios();

        AudioPlayerController controller = AudioPlayerController.getInstance();
        // The contains check keeps the activity from being registered twice, which would deliver
        // each callback twice.
        if (!controller.listeners.contains(this)) {
            controller.listeners.add(this);
        }
    }

    // Loads the most recently converted audios, newest first.
    @Override
    public Object onQueryAudios(Object param) {
        AudioDao dao = AudioDaoFactory.getAudioDao();
        int count = convertCount;
        Cursor cursor = null;
        Object result = null;
        // A count of zero or less skips the query and returns null rather than an empty list.
        if (count > 0) {
            List<Audio> list = new ArrayList<>();
            try {
                // Takes the newest rows with output_type 6, capped at count. For example,
                // convertCount 3 yields at most the three latest rows.
                cursor = dao.getDatabase()
                        .rawQuery("select * from audiotbl where (output_type = 6) order by date desc limit " + count, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        list.add(dao.readAudio(cursor));
                    }
                }
            } catch (Exception e) {
                // On an error, the rows read before the failure are still returned.
                Logger.error("BaseDao", e);
            } finally {
                // The cursor and the database are closed whether the query succeeded or failed.
                ViewUtils.closeQuietly(cursor);
                dao.closeDatabase();
            }
            result = list;
        }
        return result;
    }

    @Override
    public void onAudiosCallback(Object param, Object result) {
        // Null comes only from a non-positive count. A query that matches nothing still delivers
        // an empty list, and the screen stays open.
        if (result == null) {
            finish();
        } else {
            adapter.audioList = (List<Audio>) result;
            adapter.notifyDataSetChanged();
            // After each reload, the row of the audio the controller currently holds is
            // highlighted again.
            adapter.setSelectedAudio(AudioPlayerController.getInstance().getCurrentAudio());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioPlayerController.getInstance().stop();
        // Unregistering keeps the singleton from calling back into a destroyed activity.
        AudioPlayerController.getInstance().listeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared controller's player every time this screen leaves the foreground.
        AudioPlayerController.getInstance().player.release();
    }

    @Override
    public void onRefresh() {
        queryAudios();
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        AudioPlayerController controller = AudioPlayerController.getInstance();
        Audio audio = controller.getCurrentAudio();
        boolean paused = controller.player.paused;
        if (adapter.getItemCount() > 0) {
            // The lookup relies on Audio.equals. It gives -1 when the current audio is not in this
            // list, and then no row is touched.
            int index = adapter.audioList.indexOf(audio);
            if (index != -1) {
                // The payload makes the adapter update only the play icon instead of rebinding the
                // whole row.
                adapter.notifyItemChanged(index, new ItemUpdatePayload(true, paused, playing));
            }
        }
    }

    @Override
    public void onAudioChanged(Audio audio) {
        adapter.setSelectedAudio(audio);
    }


    /**
     * Playback progress is not shown on this screen.
     */
    @Override
    public void onProgressChanged(int progress, int duration) {

    }

    public void reloadAudios() {
        queryAudios();
    }

    public class AudioAdapter extends RecyclerView.Adapter<AudioViewHolder> {

        public List<Audio> audioList;
        /**
         * Row that was last highlighted; -1 means none.
         */
        public int selectedPosition = -1;

        @Override
        public int getItemCount() {
            return ViewUtils.count(audioList);
        }

        @NonNull
        @Override
        public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AudioViewHolder(getLayoutInflater().inflate(R.layout.activity_convert_preview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AudioViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Empty payloads mean a full bind. Otherwise each ItemUpdatePayload refreshes only the
            // icon, and its fields are passed in the order selected, streamMusic, playing.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object obj : payloads) {
                    if (obj instanceof ItemUpdatePayload) {
                        ItemUpdatePayload payload = (ItemUpdatePayload) obj;
                        holder.updatePlayState(payload.selected, payload.streamMusic, payload.playing);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
            Audio audio = audioList.get(position);
            holder.audio = audio;
            holder.titleView.setText(holder.audio.getTitle());
            // Builds text such as the formatted duration, then " | ", then the formatted size.
            CharSequence sb = TimeFormatter.format(holder.audio.duration) +
                    " | " +
                    ViewUtils.formatInfo(ConvertPreviewActivity.this, holder.audio.size);
            holder.infoView.setText(sb);
            // Restores the row's expand state from expandFlag, since the holder may last have
            // shown another position.
            holder.functionLayout.setVisibility(expandFlag[position] ? View.VISIBLE : View.GONE);

            AudioPlayerController controller = AudioPlayerController.getInstance();
            holder.updatePlayState(audio.equals(controller.getCurrentAudio()), controller.player.paused, controller.isPlaying());
        }

        public void setSelectedAudio(Audio audio) {
            Log.d("TAG", "setSelection: " + selectedPosition);
            // Resets the previous row with a payload that is not selected and not playing, which
            // shows its plain play icon.
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition, new ItemUpdatePayload(false, true, false));
            }
            if (getItemCount() > 0) {
                // indexOf gives -1 when the audio is not in the list, so no new row is
                // highlighted.
                selectedPosition = audioList.indexOf(audio);
            }
            if (selectedPosition != -1) {
                AudioPlayerController controller = AudioPlayerController.getInstance();
                notifyItemChanged(selectedPosition, new ItemUpdatePayload(true, controller.player.paused, controller.isPlaying()));
            }
        }
    }

    /**
     * Holds one row's views. Every clickable child routes to the single onClick below, which acts
     * on the bound audio.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView infoView;
        public ImageView playIcon;
        public ImageView moreButton;
        public final View functionLayout;
        /**
         * Set on each full bind; every click action uses it.
         */
        public Audio audio;


        public AudioViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(com.prisario.audio.R.id.image);
            titleView = itemView.findViewById(com.prisario.audio.R.id.title);
            infoView = itemView.findViewById(com.prisario.audio.R.id.info);
            moreButton = itemView.findViewById(R.id.more_view);
            playIcon.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            functionLayout = itemView.findViewById(R.id.function_layout);
            itemView.findViewById(R.id.rename_image).setOnClickListener(this);
            itemView.findViewById(R.id.open_with_image).setOnClickListener(this);
            itemView.findViewById(R.id.set_call).setOnClickListener(this);
            itemView.findViewById(R.id.set_alarm).setOnClickListener(this);
            itemView.findViewById(R.id.set_notification).setOnClickListener(this);
            itemView.findViewById(R.id.set_share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case com.prisario.audio.R.id.image:
                    // A tap on a different audio loads it into the controller; a tap on the audio
                    // already loaded toggles play and pause.
                    if (!audio.equals(AudioPlayerController.getInstance().getCurrentAudio())) {
                        AudioPlayerController controller = AudioPlayerController.getInstance();
                        controller.loadAudio(audio);
                    } else {
                        AudioPlayerController.getInstance().togglePlay();
                    }
                    break;
                case R.id.more_view:
                    // Flips the flag stored for this position and applies it right away, so the
                    // state survives recycling.
                    int position = getAdapterPosition();
                    expandFlag[position] = !expandFlag[position];
                    functionLayout.setVisibility(expandFlag[position] ? View.VISIBLE : View.GONE);
                    break;
                case R.id.rename_image:
                    RenameDialog dialog = new RenameDialog();
                    Bundle bundle = new Bundle();
                    // The dialog reads the audio from its arguments under the key "audio".
                    bundle.putParcelable("audio", audio);
                    dialog.setArguments(bundle);
                    dialog.show(ConvertPreviewActivity.this.getSupportFragmentManager(), null);
                    break;
                case R.id.open_with_image:
                    ViewUtils.openWith(ConvertPreviewActivity.this, audio);
                    break;
                case R.id.set_call:
                    // Each set_ button passes audio.id together with its own type code to
                    // RingtoneSetter.setAs.
                    RingtoneSetter.setAs(ConvertPreviewActivity.this, audio.id, 8, true);
                    break;
                case R.id.set_alarm:
                    RingtoneSetter.setAs(ConvertPreviewActivity.this, audio.id, 2, true);
                    break;
                case R.id.set_notification:
                    RingtoneSetter.setAs(ConvertPreviewActivity.this, audio.id, 4, true);
                    break;
                case R.id.set_share:
                    ViewUtils.share(ConvertPreviewActivity.this, audio);
                    break;
                default:
                    break;
            }
        }

        public void updatePlayState(boolean isCurrentAudio, boolean paused, boolean isAudioPlaying) {
            // The pause icon appears only when this is the current audio, it is not paused and the
            // controller reports playing. Otherwise the audio's own play icon from ViewUtils is
            // shown.
            playIcon.setImageResource(isCurrentAudio && !paused && isAudioPlaying ? R.drawable.vector_main_pause : ViewUtils.getPlayIconResource(audio));
        }
    }

}
