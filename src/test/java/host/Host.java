/*
 * Drives LudoActivity under Robolectric for tests. The constructor ends leftover GameRenderer
 * threads, builds the Activity, reaches its renderer by reflection and gives it a 480x800 surface.
 * Time moves only through frames, which alternates onDrawFrame with 16 ms of main-looper time, so
 * whatever the app posts runs between frames. Taps, Back, dialog text and token choices feed
 * input, and screenId reads the renderer's private current screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import activity.LudoActivity;
import app.ludo.BaseScreen;
import core.GameContext;
import game.Player2;
import game.Token;
import standin.GlStandIn;

/**
 * Plays the host's part for the app under Robolectric: starts the Activity, calls the renderer
 * as the GL thread would (with the stand-in GL), feeds taps, the Back key and dialog text, and runs
 * the messages posted to the main looper between frames.
 */
public class Host {
  /**
   * The order gives screenId: TitleScreen is 1 and HighscoresScreen is 7, and a screen class not
   * listed gives 0.
   */
  private static final List<String> SCREENS = Arrays.asList("TitleScreen", "OptionsScreen", "SettingsScreen",
      "LudoScreen", "CreditsScreen", "MoreGamesScreen", "HighscoresScreen");
  public final ActivityController<LudoActivity> controller;
  public final LudoActivity activity;
  public final GLSurfaceView view;
  public final GLSurfaceView.Renderer renderer;
  private final GL11 gl = GlStandIn.create();

  public Host() throws Exception {
    // The lobby-name checks of apps started before this one end now, closing those apps rather
    // than this one later.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Threads are matched by class name, so only GameRenderer's nested and anonymous thread
      // classes are stopped; join waits until each one has ended.
      if (thread.getClass().getName().startsWith("app.ludo.GameRenderer$")) {
        thread.interrupt();
        thread.join();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    // Every media source is reported as Integer.MAX_VALUE ms long with no preparation delay, so no
    // playback reaches its end during a test.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
    controller = Robolectric.buildActivity(LudoActivity.class).setup();
    activity = controller.get();
    view = (GLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    // The renderer given to setRenderer is read back from GLSurfaceView's private mRenderer field.
    Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
    field.setAccessible(true);
    renderer = (GLSurfaceView.Renderer) field.get(view);
    renderer.onSurfaceCreated(gl, null);
    renderer.onSurfaceChanged(gl, 480, 800);
  }

  /**
   * Starts the app as a later run finds it: on the title, with these settings tags saved.
   */
  public static Host start(String settings) throws Exception {
    // first_run is fixed to false, and the given tags are pasted in as they are, with no escaping.
    String xml = "<settings><first_run>false</first_run>" + settings + "</settings>";
    Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.xml").toPath(),
        xml.getBytes(StandardCharsets.UTF_8));
    Host host = new Host();
    // 20 frames give the title 320 ms of looper time to settle.
    host.frames(20);
    return host;
  }

  public GameContext game() {
    return activity.getGame();
  }

  /** Draws n frames, running the main looper's due messages after each. */
  public void frames(int n) {
    for (int i = 0; i < n; i++) {
      renderer.onDrawFrame(gl);
      // idleFor moves the looper clock 16 ms and runs the messages due by then, so go's 35 frames
      // cover 560 ms.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
  }

  /** A tap, then time for a screen's fade out and the next one's fade in. */
  public void go(int x, int y) {
    tap(x, y);
    frames(35);
  }

  /** A private field of an object of the app, as a test sees it. */
  @SuppressWarnings("unchecked")
  public static <T> T field(Object object, String name) throws Exception {
    // Searches the object's class and then each superclass, and rethrows the last
    // NoSuchFieldException once Object also lacks the name. The cast is unchecked, so a wrong T
    // fails at the caller.
    for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
      try {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
      } catch (NoSuchFieldException e) {
        if (type.getSuperclass() == null) {
          throw e;
        }
      }
    }
  }

  /** Taps a token of the player that may move, through the Activity's pointer input. */
  public void tapMovableToken(Player2 player) {
    for (Token token : player.tokens) {
      if (token.canMove) {
        // Calls release on the game's frame directly at the token's current position plus (8, 14),
        // with no MotionEvent and no scaling; when no token can move, nothing is tapped.
        game().getFrame().release((int) token.currentX + 8, (int) token.currentY + 14);
        return;
      }
    }
  }

  /** A tap at (x, y) in the 480x800 layout. */
  public void tap(int x, int y) {
    // Scales layout coordinates to the view's size: on a 960x1600 view, tap(240, 400) lands at
    // (480, 800).
    float fx = x * view.getWidth() / 480f, fy = y * view.getHeight() / 800f;
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fx, fy, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, fx, fy, 0));
  }

  public void back() {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
  }

  /** Answers the open text dialog with OK. */
  public boolean text(String words) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only the most recent dialog is checked; returns false when it is not an AlertDialog or is no
    // longer showing.
    if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
      return false;
    }
    EditText edit = dialog.findViewById(android.R.id.edit);
    // A dialog with no android.R.id.edit view still gets its OK click, and the words are dropped.
    if (edit != null) {
      edit.setText(words);
    }
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return true;
  }

  public BaseScreen screen() throws Exception {
    return field(renderer, "current");
  }

  /** The id of the screen shown, 1 to 7. */
  public int screenId() throws Exception {
    // For example, LudoScreen is at index 3, so its id is 4.
    return SCREENS.indexOf(screen().getClass().getSimpleName()) + 1;
  }
}
