/*
 * Keeps one SoundPool for game sounds and a map from path to pool id, so each asset file is loaded
 * into the pool once and later calls only play its id. The methods synchronize on the player, so
 * the map is never updated by two threads at once.
 */
package core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import game.Settings;

/**
 * Plays the sound effects from the assets, unless sound is off in the settings. Each sound is
 * loaded on its first use.
 */
public class SoundPlayer {
  private final Context context;
  private final Settings settings;
  /**
   * At most four sounds play at once.
   */
  private final SoundPool pool = new SoundPool.Builder().setMaxStreams(4)
      .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
  private final Map<String, Integer> sounds = new HashMap<>();

  public SoundPlayer(Context context, Settings settings) {
    this.context = context;
    this.settings = settings;
  }

  public synchronized void playSound(String path) {
    if (!settings.isSoundEnabled()) {
      return;
    }
    Integer id = sounds.get(path);
    if (id == null) {
      try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
        id = pool.load(fd, 1);
      } catch (IOException e) {
        throw new IllegalStateException("Missing sound " + path, e);
      }
      sounds.put(path, id);
    }
    // Full volume on both channels, priority 1, no looping, normal rate.
    pool.play(id, 1, 1, 1, 0, 1);
  }
}
