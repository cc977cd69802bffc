package app.core.mix.data;

import java.util.ArrayList;
import java.util.List;

import app.mix.resources.SampleResources;
import app.player.BeatSound;

/**
 * The beat pads of a page: the sixteen sampler sounds of the assets, eight a page, two pages.
 */
public final class BeatSoundLoader {
    public static final int PAGE_SIZE = 8;
    static final int[] SOUNDS = {18, 2, 3, 4, 13, 14, 15, 16, 1, 19, 20, 27, 7, 5, 6, 24};

    private BeatSoundLoader() {
    }

    public static List<BeatSound> load(boolean nextPage) {
        List<BeatSound> sounds = new ArrayList<>(PAGE_SIZE);
        int[] resIds = SampleResources.ids;
        int first = nextPage ? PAGE_SIZE : 0;
        for (int i = first; i < first + PAGE_SIZE; i++) {
            sounds.add(new BeatSound(resIds[i % resIds.length], "sampler/audio_" + SOUNDS[i] + ".mp3", null));
        }
        return sounds;
    }
}
