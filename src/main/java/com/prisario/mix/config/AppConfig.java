/*
 * Holds app-wide constants and a few routing helpers: output folder names, preset and fade value
 * tables, library tab indexes, and methods that pick activity classes, open the audio library or
 * the store page, and build the library pager. The TAB_ indexes line up with the order in which
 * createLibraryFragments adds its six pages. viewRecord and getRecordSetTitle both key off the
 * same two folder constants, so renaming a folder changes both the library that opens and the
 * title it gets.
 */
package com.prisario.mix.config;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;

import com.prisario.mix.activity.ActivityAudioLibrary;
import com.prisario.mix.activity.BeatMusicActivity;
import com.prisario.mix.activity.HomeActivity;
import com.prisario.mix.activity.MainActivity;
import com.prisario.mix.activity.model.LibraryOptions;
import com.prisario.mix.base.BaseActivity;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.audio.fragment.BaseMusicFragment;
import app.util.AppUtils;
import common.ValuePair;
import app.fragment.audioset.AudioListFragment;
import app.fragment.audioset.AudioSetFragment;
import mix.music.djing.remix.song.R;
import app.audio.player.PlayerController;
import utils.StoreHelper;

@Keep
public class AppConfig {
    public static final boolean FREE = true;

    public static final String PROJECT_ROOT_DIR = "DJMusicGrid";
    // 录音和导出文件放置目录
    public static final String RECORDING_OUTPUT_FOLDER = "Output";
    public static final String BEAT_MUSIC_OUTPUT_FOLDER = "Beat";
    /**
     * Output comes first and Beat second; viewRecord opens the first from MainActivity and the
     * second from BeatMusicActivity.
     */
    public static final String[] RECORDING_OUTPUT_FOLDERS = new String[]{RECORDING_OUTPUT_FOLDER, BEAT_MUSIC_OUTPUT_FOLDER};

    // 铃声制作文件存储目录
    public static final String RINGTONE_MIX_DIR = "Mix";
    public static final String RINGTONE_CLIP_DIR = "Cut";
    public static final String RINGTONE_MERGE_DIR = "Merge";

    public static final boolean SHOW_GIFT_WALL = false;

    // 兼容旧版本文件转移
    public static final Map<String, String> COMPAT_OLD_FOLDER_MAP = new HashMap<>();

    public static void initCompatOldFolderMap() {
    }

    public static void doChargeOperation(BaseActivity baseActivity) {
        // Builds a store link from the package name held in the charge_package_name string
        // resource, then opens that link.
        StoreHelper.openStore(baseActivity, StoreHelper.buildStoreLink(baseActivity.getString(R.string.charge_package_name)));
    }

    public static Class<? extends Activity> getHomeActivityClass() {
        return HomeActivity.class;
    }

    /**
     * Only the beat player (PlayerController) maps to BeatMusicActivity; any other player, including null, gets
     * MainActivity.
     */
    public static Class<? extends Activity> getContentActivityClass(Object musicPlayer) {
        return musicPlayer instanceof PlayerController ? BeatMusicActivity.class : MainActivity.class;
    }

    /**
     * Returns six pages and six upper-cased titles as a pair, and index i of the title list labels
     * index i of the fragment list, so adding or moving a page means changing both lists together.
     * The first page shows the given folder and the second the tracks set, each titled with its
     * set's own name; the last four take their titles from string resources.
     */
    public static ValuePair<List<BaseMusicFragment>, List<String>> createLibraryFragments(Context context, String folderName) {
        List<BaseMusicFragment> list = new ArrayList<>();
        List<String> list2 = new ArrayList<>();
        AudioItemSet outputItemSet = AppUtils.createFolderSet(folderName);
        list.add(AudioListFragment.newInstance(outputItemSet, false));
        list2.add(outputItemSet.name.toUpperCase());
        AudioItemSet recordingItemSet = AppUtils.createTracksSet();
        list.add(AudioListFragment.newInstance(recordingItemSet, false));
        list2.add(recordingItemSet.name.toUpperCase());
        list.add(AudioSetFragment.newInstance(-3));
        list2.add(context.getString(R.string.artists).toUpperCase());
        list.add(AudioSetFragment.newInstance(-2));
        list2.add(context.getString(R.string.albums).toUpperCase());
        list.add(AudioSetFragment.newInstance(-4));
        list2.add(context.getString(R.string.folders).toUpperCase());
        list.add(AudioSetFragment.newInstance(-6));
        list2.add(context.getString(R.string.playlists).toUpperCase());
        return new ValuePair<>(list, list2);
    }

    /**
     * Opens the library on the output folder that belongs to the calling screen, and the boolean
     * differs between the two branches; any other activity type does nothing.
     */
    public static void viewRecord(BaseActivity baseActivity) {
        if (baseActivity instanceof MainActivity) {
            ActivityAudioLibrary.start(baseActivity, new LibraryOptions(0, RECORDING_OUTPUT_FOLDER), true);
        } else if (baseActivity instanceof BeatMusicActivity) {
            ActivityAudioLibrary.start(baseActivity, new LibraryOptions(123, BEAT_MUSIC_OUTPUT_FOLDER), false);
        }
    }

    /**
     * Output maps to the my_mixer title; every other value, Beat and null included, falls through
     * to my_recordings.
     */
    public static String getRecordSetTitle(Context context, String folderName) {
        if (RECORDING_OUTPUT_FOLDER.equals(folderName)) {
            return context.getString(R.string.my_mixer);
        }
        BEAT_MUSIC_OUTPUT_FOLDER.equals(folderName);
        return context.getString(R.string.my_recordings);
    }

    /**
     * Returns a string resource id rather than text, so the caller has to resolve it with
     * getString.
     */
    public static int getChargeDescription() {
        return R.string.unlock_all_samples_tip;
    }

    public static final float PITCH_SLIDER_RANGE_DEFAULT = 0.3f;

    public static final float PRESET_PERIOD_DEFAULT_VALUE = 2.5f;

    /**
     * Index in PRESET_PERIODS where PRESET_PERIOD_DEFAULT_VALUE sits: 0.5, 0.8, 1.0, 1.3, 1.5 and
     * 2.0 take indexes 0 to 5, so 2.5 lands at 6. Inserting or removing an earlier entry means
     * moving this index too.
     */
    public static final int PRESET_PERIOD_DEFAULT_INDEX = 6;

    public static final float[] PRESET_PERIODS = {0.5f, 0.8f, 1.0f, 1.3f, 1.5f, 2.0f, PRESET_PERIOD_DEFAULT_VALUE, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f};

    /**
     * Not final, so the array reference itself can be reassigned at runtime; it holds 25 values
     * rising from 0.2 to 30.
     */
    public static float[] AUTO_FADE_DURATIONS = new float[]{0.2f, 0.5f, 0.8f, 1.0f, 2.0f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f, 8.0f, 9.0f, 10.0f,
            11.0f, 12.0f, 13.0f, 14.0f, 15.0f, 16.0f, 17.0f, 18.0f, 19.0f, 20.0f, 25.0f, 30.0f};


    public static final int TAB_RECORD = 0;
    public static final int TAB_TRACK = 1;
    public static final int TAB_ARTIST = 2;
    public static final int TAB_ALBUM = 3;
    public static final int TAB_FOLDER = 4;
    public static final int TAB_PLAYLIST = 5;

    /**
     * The library opens on the tracks page, which is the second page createLibraryFragments adds.
     */
    public static final int TAB_DEFAULT = TAB_TRACK;

    /**
     * These are resource ids for the plural and singular song labels, not the strings themselves.
     */
    public static final int STRING_SONGS = R.string.songs;
    public static final int STRING_SONG = R.string.song;
}
