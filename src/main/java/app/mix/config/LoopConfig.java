package app.mix.config;

import app.dj.model.SpeedLevel;

/**
 * The loop lengths of the loop panel, in its order 1/8 to 16; a loop lasts 500 ms times the ratio.
 */
public final class LoopConfig {
    public static final SpeedLevel[] speedLevels = {
            new SpeedLevel("1/8", 0.125f), new SpeedLevel("1/4", 0.25f), new SpeedLevel("1/2", 0.5f),
            new SpeedLevel("1", 1f), new SpeedLevel("2", 2f), new SpeedLevel("4", 4f),
            new SpeedLevel("8", 8f), new SpeedLevel("16", 16f)};

    private LoopConfig() {
    }
}
