/*
 * Holds the mutable loop fields that LoopPlayback edits and hands to listeners; -1 in startTime or
 * endTime means unset, and toString prints every field for debug logging.
 */
package app.dj.model;

/**
 * Stores the current loop state for loop playback.
 *
 */
public class LoopState {
    public int startTime = -1;
    public int endTime = -1;
    public boolean looping;
    public int loopIndex;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LoopState{");
        sb.append("mLooping=");
        sb.append(this.looping);
        sb.append(", mLoopStartTime=");
        sb.append(this.startTime);
        sb.append(", mLoopEndTime=");
        sb.append(this.endTime);
        sb.append(", mLoopIndex=");
        sb.append(this.loopIndex);
        sb.append('}');
        return sb.toString();
    }
}
