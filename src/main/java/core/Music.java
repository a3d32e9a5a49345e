/*
 * Keeps one lazily built MediaPlayer for the current track. play(track, loop) switches tracks,
 * play(loop) builds the player or resumes it, and stop frees the player but remembers the track,
 * so a later play(loop) starts that track again from the beginning.
 */
package core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import game.Settings;

/**
 * Plays one music track from the assets at a time, unless sound is off in the settings.
 */
public class Music {
  private final Context context;
  private final Settings settings;
  private MediaPlayer player;
  private String track;

  public Music(Context context, Settings settings) {
    this.context = context;
    this.settings = settings;
  }

  public synchronized void play(String track, boolean loop) {
    // A new track name stops and frees the old player first; the same name leaves playback
    // running.
    if (!track.equals(this.track)) {
      stop();
      this.track = track;
    }
    play(loop);
  }

  /**
   * Starts the current track, or goes on with it if it is already playing.
   */
  public synchronized void play(boolean loop) {
    // With sound off, this returns without stopping a player that is already running.
    if (track == null || !settings.isSoundEnabled()) {
      return;
    }
    if (player == null) {
      player = new MediaPlayer();
      try (AssetFileDescriptor fd = context.getAssets().openFd(track)) {
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        player.prepare();
      } catch (IOException e) {
        player.release();
        player = null;
        // The half-built player is released before the error is thrown, so the next call tries
        // again from scratch.
        throw new IllegalStateException("Missing music " + track, e);
      }
    }
    player.setLooping(loop);
    // Starting only when idle keeps repeated calls, such as one on each onResume, from restarting
    // the track.
    if (!player.isPlaying()) {
      player.start();
    }
  }

  public synchronized void stop() {
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }
}
