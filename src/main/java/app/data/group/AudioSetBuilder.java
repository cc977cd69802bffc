package app.data.group;

import com.prisario.mix.data.AudioItem;
import com.prisario.mix.data.AudioItemSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Groups the library's tracks into sets, one per key, counting the tracks of each. */
public abstract class AudioSetBuilder {

    public List<AudioItemSet> build(List<AudioItem> items) {
        Map<String, AudioItemSet> sets = new LinkedHashMap<>();
        synchronized (items) {
            for (AudioItem item : items) {
                String key = keyOf(item);
                if (key == null) continue;
                AudioItemSet set = sets.get(key);
                if (set == null) {
                    set = create(item);
                    sets.put(key, set);
                }
                set.count++;
            }
        }
        return new ArrayList<>(sets.values());
    }

    public abstract String keyOf(AudioItem item);

    /** The set of the first track with this key. */
    public abstract AudioItemSet create(AudioItem item);
}
