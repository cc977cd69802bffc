/*
 * Pairs an AudioItemSet with a name in fields that stay writable after construction.
 */
package app.model;

import com.prisario.mix.data.AudioItemSet;

/**
 * AudioItemSet with a name.
 */
public class NamedAudioSet {
  public AudioItemSet set;
  public String name;

  public NamedAudioSet(AudioItemSet set, String name) {
    this.set = set;
    this.name = name;
  }
}
