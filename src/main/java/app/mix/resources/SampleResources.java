package app.mix.resources;

import mix.music.djing.remix.song.R;

/**
 * The pad backgrounds of the sample pages, one colour per pad.
 */
public final class SampleResources {
    public static final int[] ids = {R.drawable.sample_pad_bg_1, R.drawable.sample_pad_bg_2,
            R.drawable.sample_pad_bg_3, R.drawable.sample_pad_bg_4, R.drawable.sample_pad_bg_5,
            R.drawable.sample_pad_bg_6, R.drawable.sample_pad_bg_7, R.drawable.sample_pad_bg_8};

    private SampleResources() {
    }
}
