/*
 * Holds a single AudioItemSet in a final field set at construction.
 */
package app.model;

import com.prisario.mix.data.AudioItemSet;

public class AudioSetHolder {
  public final AudioItemSet set;

  public AudioSetHolder(AudioItemSet set) {
    this.set = set;
  }
}
