/*
 * Runs merge, mix or conversion jobs and shows their progress. The type extra picks the mode: 1
 * merges the sources into one file in the ringtone folder, 2 mixes them into one file in the mix
 * folder, and any other value transcodes each source into its own file under the app's Convert
 * folder, with only type 3 showing a list with one row per file. On first creation, initView
 * builds an output Audio for each result, wraps it in a MergeTask, MixTask or TranscodeTask and
 * queues it with the ConvertManager singleton under its lock; a recreated screen only restores the
 * saved rows and progress. ConvertManager callbacks drive the progress views, and the last result
 * opens AudioPreviewActivity for one file or ConvertPreviewActivity with the result count for a
 * batch. Back asks before discarding queued jobs and cancelling the running one, while the
 * background button leaves the jobs running.
 */
package com.prisario.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.audio.AudioMerger;
import com.prisario.audio.AudioMixer;
import com.prisario.audio.AudioProcessor;
import com.prisario.audio.AudioTranscoder;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.ringtone.activity.base.BaseActivity;
import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import com.prisario.ringtone.service.RenderService;
import com.prisario.ringtone.view.AudioMergerSeekBar;
import com.lb.library.AndroidUtil;

import app.platform.StatusBarUtils;
import app.platform.ToastUtils;
import app.platform.dialog.AlertDialogUtil;
import app.platform.dialog.DialogManager;
import app.util.AppUtils;
import app.mix.AppConstants;
import app.audio.ringtone.operation.FileOperations;
import app.core.ringtone.media.player.render.ConvertJob;
import app.core.ringtone.media.player.render.ConvertManager;
import app.core.ringtone.media.player.render.MergeTask;
import app.core.ringtone.media.player.render.MixTask;
import app.core.ringtone.media.player.render.TranscodeTask;
import privacy.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mix.music.djing.remix.song.R;

/**
 * 合并 混音 转换的进度界面
 */
public class AudioRenderActivity extends BaseActivity implements View.OnClickListener, ConvertManager.Listener {

    public RecyclerView recyclerView;
    public AudioRenderAdapter adapter;
    public TextView waitTips;

    /**
     * The input files, read from "audioSourceList"; this is the only extra whose absence makes
     * parseIntentExtras return early.
     */
    public ArrayList<AudioSource> audioSources;
    /**
     * Defaults to 1 (merge) when the extra is missing.
     */
    public int type = 1;
    public String fileName;
    public float fadeIn = 0;
    public float fadeOut = 0;
    /**
     * For merge and mix this multiplies each source's own volume; transcoding uses the volumes
     * array instead.
     */
    public float volume = 1.0f;

    /** 合并时的衔接方式 */
    public int playMode = 0;
    /**
     * Used only when merging: it goes to setCrossSecond when playMode is 2 and to
     * setIntervalSecond when playMode is 1, and any other playMode uses neither.
     */
    public float intervalTime = 0;
    /**
     * One output name per source, read by the same index as audioSources and volumes when
     * transcoding.
     */
    public ArrayList<String> fileNames;

    /**
     * 转换时 音量 音频格式 码率 采样率 等
     */
    public float[] volumes;
    public int formatType;
    public int bitrate;
    public int sampleRate;
    /**
     * One percentage per list row, kept index-aligned with adapter.items; the two must shift
     * together whenever a row is removed.
     */
    public int[] progresses;

    // 单个进度条的部分
    public View singleLayout, progressLayout;
    public TextView itemTitle, itemSubtitle, progressText;
    public AudioMergerSeekBar mergerSeekBar;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtils.applyStatusBarPadding(rootView.findViewById(R.id.status_bar_space));
        //设置顶部导航
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_search_clear);
        toolbar.setTitle(R.string.transform);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.doInBackground).setOnClickListener(this);
        itemTitle = rootView.findViewById(R.id.item_title);
        itemSubtitle = rootView.findViewById(R.id.item_subtitle);
        progressLayout = rootView.findViewById(R.id.progressLayout);
        mergerSeekBar = rootView.findViewById(R.id.progress);
        progressText = rootView.findViewById(R.id.progressText);
        waitTips = rootView.findViewById(R.id.waitTips);

        singleLayout = findViewById(R.id.single_layout);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setItemAnimator(null);
        if (type == 3) { // 批量转换
            singleLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // One slot per source; on recreation it is replaced by the saved array so it matches
            // the restored rows.
            progresses = new int[audioSources.size()];
            adapter = new AudioRenderAdapter();
            if (savedInstanceState != null) {
                // A recreated screen takes back the rows that its running jobs report to.
                adapter.items = savedInstanceState.getParcelableArrayList("items");
                progresses = savedInstanceState.getIntArray("progresses");
            }
            recyclerView.setAdapter(adapter);
        } else { // 合并 混音
            recyclerView.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            itemTitle.setText(fileName);
            // Integer division, so 192000 becomes "192KB/s".
            itemSubtitle.setText(bitrate / 1000 + "KB/s");
        }

        // 首次创建时提交转换任务
        if (savedInstanceState == null) {
            // Jobs are built only on first creation, so a recreated screen does not queue the same
            // work a second time.
            List<ConvertJob> jobs = new ArrayList<>();
            if (type == 1) { // 合并
                // 歌曲信息
                Audio audio = createOutputAudio(fileName, -1);
                MergeTask convertJob = new MergeTask(this, audio);
                for (AudioSource source : audioSources) {
                    ((AudioMerger) convertJob.processor).addAudioSource(source.path, source.startPos, source.duration, source.volume * volume);
                }
                convertJob.processor.setFadeIn(fadeIn);
                convertJob.processor.setFadeOut(fadeOut);
                if (playMode == 2) {
                    ((AudioMerger) convertJob.processor).setCrossSecond(intervalTime);
                }else if (playMode == 1) {
                    ((AudioMerger) convertJob.processor).setIntervalSecond(intervalTime);
                }
                jobs.add(convertJob);
            }else if (type == 2) { // 混音
                // 歌曲信息
                Audio audio = createOutputAudio(fileName, -1);
                MixTask convertJob = new MixTask(this, audio);
                for (AudioSource source : audioSources) {
                    ((AudioMixer) convertJob.processor).addAudioSource(source.path, source.startPos, source.duration, source.volume * volume);
                }
                convertJob.processor.setFadeIn(fadeIn);
                convertJob.processor.setFadeOut(fadeOut);
                jobs.add(convertJob);
            }else { // 转换
                ArrayList<Audio> audios = new ArrayList<>();
                for (int i = 0; i < audioSources.size(); i++) {
                    AudioSource source = audioSources.get(i);
                    // The index lets createOutputAudio take the duration from the matching source.
                    Audio audio = createOutputAudio(fileNames.get(i), i);
                    audios.add(audio);
                    TranscodeTask convertJob = new TranscodeTask(this, audio);
                    ((AudioTranscoder) convertJob.processor).setDataSource(source.path);
                    ((AudioTranscoder) convertJob.processor).setGain(volumes[i]);
                    ((AudioTranscoder) convertJob.processor).setStartPos(source.startPos);
                    ((AudioTranscoder) convertJob.processor).setDuration(source.duration);
                    convertJob.processor.setFadeIn(fadeIn);
                    convertJob.processor.setFadeOut(fadeOut);
                    convertJob.processor.setAudioFormat(formatType);
                    convertJob.processor.setBitrate(bitrate);
                    convertJob.processor.setSampleRate(sampleRate);
                    jobs.add(convertJob);
                }
                // The adapter exists only for type 3, so other transcoding types queue their jobs
                // without list rows.
                if (adapter != null) {
                    adapter.items = audios;
                    adapter.notifyDataSetChanged();
                }
            }
            // Each job that can start is put into pendingTasks under its output Audio and
            // startNext is called, both while holding manager.lock. A job that cannot start only
            // shows a toast and is not queued; the remaining jobs are still queued.
            for (ConvertJob job : jobs) {
                if (job.canStart()) {
                    ConvertManager manager = ConvertManager.getInstance();
                    synchronized (manager.lock) {
                        manager.pendingTasks.put(job.getAudio(), job);
                        manager.startNext();
                    }
                } else
                    ToastUtils.show(this, 0, getResources().getString(R.string.convert_fail));
            }
        }
        // Runs on every creation, including recreation, so a restored screen shows the pending
        // count at once.
        updateWaitTips(ConvertManager.getInstance().getCurrentAudio());
        ConvertManager manager = ConvertManager.getInstance();
        // Guards against adding this listener twice after a recreation.
        if (!manager.listeners.contains(this)) {
            manager.listeners.add(this);
        }

        RenderService.sendAction(AudioRenderActivity.this, "ACTION_COMPlETE_NOTIFICATION", null);
    }

    /**
     * 有任务进行中时 确认后取消全部任务并退出
     */
    @Override
    public void onBackPressed() {
        ConvertManager manager = ConvertManager.getInstance();
        boolean working;
        synchronized (manager.lock) {
            // The running task is read under the same lock that guards the queue.
            working = manager.currentTask != null;
        }
        if (working) {
            AlertDialogUtil.AlertDialogBuilder builder = ViewUtils.newAlertDialog(this);
            builder.title = getString(R.string.warn_text);
            builder.positiveText = getString(R.string.yes);
            builder.negativeText = getString(R.string.no);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogManager.dismiss(AudioRenderActivity.this, builder);
                    ConvertManager convertManager = ConvertManager.getInstance();
                    // 丢弃等待中的任务 并取消正在进行的任务
                    synchronized (convertManager.lock) {
                        // Each waiting job is discarded and then removed through the iterator,
                        // which keeps the iteration valid while the map shrinks.
                        Iterator<Map.Entry<Audio, ConvertJob>> iterator = convertManager.pendingTasks.entrySet().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().getValue().discard();
                            iterator.remove();
                        }
                        ConvertJob current = convertManager.currentTask;
                        if (current != null) {
                            // After the queue is emptied, the job already running is cancelled
                            // too, still under the lock.
                            current.cancel();
                        }
                    }
                    AndroidUtil.end(AudioRenderActivity.this);
                }
            };
            AlertDialogUtil.show(this, builder);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 转到后台继续转换
     */
    @Override
    public void onClick(View v) {
        // Leaves the queued and running jobs untouched; only this screen goes away.
        ToastUtils.show(this, 0, getResources().getString(R.string.background_tip));
        RenderService.background = true;
        String[] names = AppConstants.WHITELIST_DIRS;
        AndroidUtil.start(this, HomeActivity.class);
        // Unregisters before ending, so the closing screen stops getting progress callbacks while
        // the jobs carry on.
        ConvertManager.getInstance().listeners.remove(this);
        AndroidUtil.end(this);
    }

    @Override
    public void onConvertStart(Audio audio) {
    }

    @Override
    public void onConvertProgress(Audio audio, int precent) {
        // In batch mode the row is found with indexOf on adapter.items; its percentage is stored
        // and only that row is rebound.
        if (type == 3) { // 批量转换
            if (adapter != null) {
                List<Audio> items = adapter.items;
                if (items != null) {
                    int index = items.indexOf(audio);
                    if (index >= 0) {
                        progresses[index] = precent;
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        } else if (progressLayout.getVisibility() == View.VISIBLE) {
            mergerSeekBar.setRectData(precent);
            progressText.setText(precent + "%");
        }
    }

    /**
     * 转换失败
     */
    @Override
    public void onConvertFailed(Audio audio, int errorCode) {
        // A cancelled job produces no toast and no navigation here.
        if (errorCode == AudioProcessor.ERROR_CANCELLED) return;
        if (type == 3) {
            ToastUtils.show(this, 0, audio.title + " " + getString(R.string.convert_fail));
            if (adapter != null) {
                // The rows after the failed one move up, and their progress with them.
                int index = adapter.items.indexOf(audio);
                if (index >= 0) {
                    adapter.items.remove(index);
                    // Shifts the later percentages one slot left. For example, [10, 20, 30] with
                    // row 0 failed becomes [20, 30, 30], and the last slot lies beyond the
                    // shortened list.
                    System.arraycopy(progresses, index + 1, progresses, index, progresses.length - index - 1);
                }
                adapter.notifyDataSetChanged();
            }
            // Once nothing is pending, the number of rows left is passed on as "convertNumber".
            if (ConvertManager.getInstance().getPendingCount() == 0) {
                int resultCount = adapter.getItemCount();
                Intent intent = new Intent(this, ConvertPreviewActivity.class);
                intent.putExtra("convertNumber", resultCount);
                startActivity(intent);
            }
        } else {
            // A failed merge or mix ends the screen, because it has only one result.
            ToastUtils.show(this, 0, getResources().getString(R.string.convert_fail));
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onConvertFinished(Audio audio) {
        // Navigates only when nothing is pending; until then a finished batch job just leaves its
        // row in place.
        if (ConvertManager.getInstance().getPendingCount() == 0) {
            if (type == 3) {
                int resultCount = adapter.getItemCount();
                Intent intent = new Intent(this, ConvertPreviewActivity.class);
                intent.putExtra("convertNumber", resultCount);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, AudioPreviewActivity.class);
                // Hands the finished output Audio over as the "audio" extra that
                // AudioPreviewActivity reads.
                intent.putExtra("audio", audio);
                startActivity(intent);
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void updateWaitTips(Audio audio) {
        // For single-result modes, the progress bar is hidden while other jobs are pending and a
        // tip with their count is shown in its place; with none pending, the bar is shown again.
        // Batch mode changes neither view.
        int count = ConvertManager.getInstance().getPendingCount();
        if (type != 3) {
            if (count > 0) {
                progressLayout.setVisibility(View.GONE);
                waitTips.setVisibility(View.VISIBLE);
                waitTips.setText(getString(R.string.task_tip, String.valueOf(count)));
            }else {
                progressLayout.setVisibility(View.VISIBLE);
                waitTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in initView.
        if (adapter != null && adapter.items != null) {
            // Copied into an ArrayList because putParcelableArrayList takes that type while
            // adapter.items is a plain List.
            outState.putParcelableArrayList("items", new ArrayList<>(adapter.items));
            outState.putIntArray("progresses", progresses);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so ConvertManager no longer calls a destroyed screen.
        ConvertManager.getInstance().listeners.remove(this);
    }

    /**
     * 创建输出歌曲的信息
     */
    public final Audio createOutputAudio(String audioName, int index) {

        // 获取歌曲信息
        Audio audio = new Audio();
        String key;
        // In batch mode the extension follows formatType: 1 gives wav, 3 aac, 4 flac and 5 m4a,
        // while any other value, including the default 2, gives mp3. For example, name "song" with
        // formatType 3 becomes "<app dir>Convert/song.aac". The duration comes from the source at
        // the given index, so that index must be valid here.
        if (type == 3) { // 转化type=3
            key = AppUtils.getAppDirectory() + "Convert/";
            String[] formatNames = FileOperations.FORMAT_NAMES;
            String extension = "mp3";
            switch (formatType) {
                case 1:
                    extension = "wav";
                    break;
                case 3:
                    extension = "aac";
                    break;
                case 4:
                    extension = "flac";
                    break;
                case 5:
                    extension = "m4a";
                    break;
                default:
                    break;
            }
            audio.format = extension;
            audio.type = 6;
            audio.duration = audioSources.get(index).duration;

        } else { // 合并和混音
            // A merge goes to the ringtone folder with type 2 and a mix to the mix folder with
            // type 3; both are always mp3.
            if (type == 1) {
                key = ViewUtils.getRingtoneDir();
            }else {
                key = ViewUtils.getMixDir();
            }
            audio.format = "mp3";
            audio.type = type == 1 ? 2 : 3;
            // 歌曲时长
            if (type == 1) { // 合并
                // A merge lasts as long as all the sources together, so 3000 and 5000 give 8000.
                int duration = 0;
                for (AudioSource source : audioSources) {
                    duration += source.totalDuration;
                }
                audio.duration = duration;
            } else { // 混音
                // A mix lasts as long as its longest source, so 3000 and 5000 give 5000; the value
                // is kept in a long and cast to int at the end.
                long duration = 0;
                for (AudioSource source : audioSources) {
                    if (duration < source.totalDuration) {
                        duration = source.totalDuration;
                    }
                }
                audio.duration = (int) duration;
            }
        }

        // 歌曲路径
        key += (audioName + "." + audio.format);

        audio.id = -1;
        audio.title = audioName;
        audio.path = key;
        audio.blockSize = 1024;
        audio.mimeType = ViewUtils.mimeTypeOf(audioName + "." + audio.format);
        // The parent of the full path, which is the folder chosen above.
        audio.parentPath = new File(key).getParent();
        audio.artist = "RingtoneMaker";
        audio.album = "RingtoneMaker";

        audio.state = 1;
        audio.kind = 1;
        // Creation time as milliseconds since the epoch.
        audio.dateAdded = new Date().getTime();
        audio.flags = 0;

        return audio;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_audio_render;
    }

    @Override
    public boolean parseIntentExtras(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to type 1, volume 1.0, formatType 2, a bitrate of 192000
            // and a sample rate of 44100.
            type = intent.getIntExtra("type", 1);
            audioSources = intent.getParcelableArrayListExtra("audioSourceList");
            fileName = intent.getStringExtra("fileName");
            fadeIn = intent.getFloatExtra("fadeIn", 0);
            fadeOut = intent.getFloatExtra("fadeOut", 0);
            volume = intent.getFloatExtra("volume", 1.0f);
            playMode = intent.getIntExtra("playMode", 0);
            intervalTime = intent.getFloatExtra("intervalTime", 0);
            fileNames = intent.getStringArrayListExtra("filenames");
            volumes = intent.getFloatArrayExtra("volumes");
            formatType = intent.getIntExtra("formatType", 2);
            bitrate = intent.getIntExtra("bitrate", 192000);
            sampleRate = intent.getIntExtra("sampleRate", 44100);
        }
        // Only missing sources return early; fileNames and volumes may still be null and are read
        // only when transcoding.
        if (audioSources == null) {
            return true;
        }
        return super.parseIntentExtras(bundle);
    }

    /**
     * Builds the batch rows: the title comes from items, and the percentage comes from the outer
     * progresses array at the same position, so both must stay aligned and progresses must have at
     * least as many slots as items.
     */
    public class AudioRenderAdapter extends RecyclerView.Adapter {
        public List<Audio> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AudioRenderViewHolder(getLayoutInflater().inflate(R.layout.activity_audio_render_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AudioRenderViewHolder audioRenderViewHolder = (AudioRenderViewHolder) holder;
            Audio item = items.get(position);
            audioRenderViewHolder.titleView.setText(item.title);
            // The same percentage feeds both the bar and the text, for example 45 draws the bar
            // and shows "45%".
            audioRenderViewHolder.progressBar.setRectData(progresses[position]);
            audioRenderViewHolder.progressText.setText(progresses[position] + "%");
        }

        @Override
        public int getItemCount() {
            return ViewUtils.sizeOf(items);
        }
    }

    public class AudioRenderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public AudioMergerSeekBar progressBar;
        public TextView progressText;

        public AudioRenderViewHolder(View itemView) {
            super(itemView);
            ImageView itemImage = itemView.findViewById(R.id.item_image);
            titleView = itemView.findViewById(R.id.title_view);
            progressBar = itemView.findViewById(R.id.progress);
            progressText = itemView.findViewById(R.id.progress_tv);
        }
    }

}
