/*
 * Type built from a position and an AudioItem; it keeps neither, having no fields.
 */
package app.model;

import com.prisario.mix.data.AudioItem;

public class QueueEntry {
    public QueueEntry(int position, AudioItem item) {
    }
}
