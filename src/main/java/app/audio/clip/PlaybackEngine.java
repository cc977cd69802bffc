package app.audio.clip;

/**
 * The trim editor's player. It keeps playback to a part of the file around the selection
 * [clipStart, clipEnd]: playRange 1 plays up to the selection, 2 after it, 3 the selection and 4
 * everything but the selection (edit mode 2, delete). Each progress tick reads getPosition, which
 * enforces the range.
 */
public class PlaybackEngine extends AudioPlayer {
    public int clipStart;
    public int clipEnd;
    public int editMode = 1;
    public int playRange = 3;

    public boolean isPrepared() {
        return prepared;
    }

    public int rangeOf(int position) {
        if (editMode == 2) {
            return 4;
        }
        if (position < clipStart) {
            return 1;
        }
        return position >= clipEnd ? 2 : 3;
    }

    @Override
    public int getPosition() {
        int position = super.getPosition();
        if (isPlaying()) {
            if (playRange == 1 && position >= clipStart || playRange == 3 && position >= clipEnd) {
                pause();
            } else if (playRange == 4 && position >= clipStart && position < clipEnd) {
                // skip the selection that is to be deleted
                super.seekTo(clipEnd);
                position = clipEnd;
            }
        }
        return position;
    }

    @Override
    public void seekTo(int position) {
        super.seekTo(position);
        playRange = rangeOf(position);
    }

    @Override
    public void togglePlay() {
        if (isPlaying()) {
            pause();
            return;
        }
        int position = super.getPosition();
        if (playRange == 3 && position >= clipEnd || position >= duration) {
            seekTo(editMode == 2 ? 0 : clipStart);
        }
        play();
    }

    @Override
    public float fadeFactor(int position) {
        return editMode == 1 ? fadeFactor(position, clipStart, clipEnd) : 1f;
    }

    /**
     * Plays again from the start of the selection.
     */
    public void restart() {
        seekTo(clipStart);
        play();
    }

    public void seekBackward() {
        int position = super.getPosition();
        int target = position - 2000;
        if (playRange == 3) {
            target = Math.max(target, clipStart);
        } else if (playRange == 2) {
            target = Math.max(target, clipEnd);
        } else if (playRange == 4 && position >= clipEnd && target < clipEnd) {
            target -= clipEnd - clipStart;
        }
        seekTo(Math.max(0, target));
    }

    /**
     * After the selection changed: a paused player moves to its start, a playing one keeps going
     * in the range its position now falls in.
     */
    public void updatePosition() {
        if (!isPlaying() && editMode != 2) {
            seekTo(clipStart);
        } else {
            playRange = rangeOf(super.getPosition());
        }
    }

    public void handleCompletion() {
        seekTo(editMode == 2 ? 0 : clipStart);
    }
}
