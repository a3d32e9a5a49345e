/*
 * Connects the Android lifecycle to the game. onCreate reads settings.xml from app storage, builds
 * a GameContext around a GLSurfaceView, registers the main-thread handler and turns touches into
 * layout units for the shared Frame. onResume and onPause start and stop the view and the music,
 * and onPause writes the settings back, so changes made during play last to the next launch.
 * Screens ask for UI-side work (dialogs, ads, sign-in, finishing) by posting message codes, which
 * handleMessage runs on the main thread.
 */
package activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import app.ludo.GameRenderer;
import app.verify.VerifierFactory;
import core.Display;
import core.GameContext;
import game.Settings;
import game.ViewState;
import standin.Ads;
import standin.SignIn;
import util.XmlUtil;
import view.Frame;

/**
 * The app's start: loads the settings, builds the game and its GL view, feeds it touches and the
 * Back key, and carries out the messages that the screens send through Handler2.
 */
public class LudoActivity extends Activity {
  private Settings settings;
  private GameContext game;
  private GLSurfaceView view;
  private final SignIn signIn = new SignIn();
  private Ads ads;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the check returns true, onCreate returns before anything is built, so settings, game
    // and view stay null; onKeyDown, onResume and onPause test for null and do nothing in that
    // case.
    if (VerifierFactory.create(this).check()) {
      return;
    }
    settings = new Settings();
    File file = settingsFile();
    // A missing or unreadable file leaves the values that new Settings() starts with; a read
    // failure is only logged.
    if (file.exists()) {
      try (InputStream in = new FileInputStream(file)) {
        settings.loadFromXml(XmlUtil.parse(in));
      } catch (Exception e) {
        Log.w("Ludo", "Settings not read, defaults kept", e);
      }
    }
    // The lobby name is always replaced with the package name, whatever the file held.
    settings.setLobbyName(getPackageName());

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // The layout is 480 by 800, and each axis gets its own scale: a 1080 by 1920 screen gives 2.25
    // and 2.4, and the Frame takes the smaller, 2.25.
    float scaleX = metrics.widthPixels / 480f, scaleY = metrics.heightPixels / 800f;
    view = new GLSurfaceView(this);
    // Where the device allows it, the GL context and its textures are kept across pauses, so they
    // need not be rebuilt on each resume.
    view.setPreserveEGLContextOnPause(true);
    Frame frame = new Frame(Math.min(scaleX, scaleY));
    try {
      game = new GameContext(this, settings, frame, new Display(view));
    } catch (Exception e) {
      // The checked exception (for example, a missing server.txt) is wrapped because onCreate
      // cannot throw it, so the launch fails.
      throw new IllegalStateException(e);
    }
    ads = new Ads(this);
    if (settings.getPlayerId() != null) {
      game.getViewState().setLoginPending(true);
    }
    // The handler runs on the main looper, so messages posted from another thread, such as the GL
    // thread, get their dialogs, ads and finish() on the UI thread; it is set before setRenderer
    // starts the GL thread.
    Handler2.handler = new Handler(Looper.getMainLooper(), this::handleMessage);

    view.setRenderer(new GameRenderer(game, scaleX, scaleY));
    view.setOnTouchListener((v, event) -> {
      // Each axis is divided by its own scale, so x 540 on a 2.25 scale becomes 240.
      int x = (int) (event.getX() / scaleX), y = (int) (event.getY() / scaleY);
      if (event.getActionMasked() == MotionEvent.ACTION_UP) {
        frame.release(x, y);
      } else {
        // Every action other than UP (down, move, cancel) reports a press with the layout y and
        // half the touch's major axis, which is still in device pixels.
        frame.press(y, (int) (event.getTouchMajor() / 2));
      }
      // Returning true claims the gesture, so move and up events keep arriving.
      return true;
    });
    setContentView(view);
  }

  public GameContext getGame() {
    return game;
  }

  private File settingsFile() {
    return new File(getFilesDir(), "settings.xml");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back only sets a flag and consumes the key; the Activity is not finished here.
    if (keyCode == KeyEvent.KEYCODE_BACK && game != null) {
      game.getViewState().setBackPressed(true);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (view != null) {
      view.onResume();
      // Music resumes looping; Music.play does nothing when no track is set or sound is off.
      game.getMusic().play(true);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (view == null) {
      return;
    }
    view.onPause();
    game.getMusic().stop();
    // Settings are saved on every pause, replacing settings.xml with UTF-8 XML; a write failure is
    // only logged.
    try (OutputStream out = new FileOutputStream(settingsFile())) {
      out.write(settings.toXml().getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      Log.w("Ludo", "Settings not saved", e);
    }
  }

  private boolean handleMessage(Message msg) {
    ViewState state = game.getViewState();
    // A code with no case still returns true, so it is dropped quietly.
    switch (msg.what) {
      case -1:
        finish();
        break;
      case 2:
        ads.showInterstitial(() -> {
          state.setInterstitialReady(ads.interstitialReady());
          state.setInterstitialShowing(false);
        });
        break;
      case 3:
        state.setBannerShowing(ads.showBanner());
        state.setInterstitialReady(ads.interstitialReady());
        break;
      case 4:
        ads.hideBanner();
        state.setBannerShowing(false);
        break;
      case 8:
        askText((String) msg.obj);
        break;
      case 9:
        // msg.obj is the package id, appended to a store link.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + msg.obj)));
        break;
      case 10:
        // Code 10 signs in again with the saved id and then clears the signing-in flag; 11 resets
        // the login state and signs in with no saved id; 12 signs out, forgets the id and resets
        // the state.
        signIn(settings.getPlayerId());
        state.setSigningIn(false);
        break;
      case 11:
        settings.setLoginState(0);
        signIn(null);
        break;
      case 12:
        signIn.signOut();
        settings.setPlayerId(null);
        settings.setLoginState(0);
        break;
    }
    return true;
  }

  private void signIn(String savedId) {
    // A null id means the attempt failed, giving login state 2 with SignIn's error code; otherwise
    // the new id is saved, replacing any earlier one, with state 1.
    String id = signIn.signIn(savedId);
    if (id == null) {
      settings.setLoginState(2, signIn.errorCode());
    } else {
      settings.setPlayerId(id);
      settings.setLoginState(1);
    }
  }

  /**
   * Asks for the player's name ("0"), or the name of a private game to create ("1") or join
   * ("2"), and stores it in the settings. The text-entry state goes back to 0 when the dialog
   * closes.
   */
  private void askText(String kind) {
    EditText edit = new EditText(this);
    edit.setId(android.R.id.edit);
    edit.setSingleLine();
    edit.setText(kind.equals("0") ? settings.getPlayerName() : kind.equals("1") ? settings.getPrivateGameName() : "");
    // For "2", the field starts empty and the stored private game name is cleared before the
    // dialog shows, so Cancel leaves it empty.
    if (kind.equals("2")) {
      settings.setPrivateGameName("");
    }
    new AlertDialog.Builder(this).setTitle(kind.equals("0") ? "Your name" : "Name of the game").setView(edit)
        .setPositiveButton("OK", (dialog, button) -> {
          // The text is trimmed. An empty player name becomes "PLAYER", while an empty game name
          // is stored as it is; Cancel changes nothing.
          String text = edit.getText().toString().trim();
          if (kind.equals("0")) {
            settings.setPlayerName(text.isEmpty() ? "PLAYER" : text);
          } else {
            settings.setPrivateGameName(text);
          }
        })
        .setNegativeButton("Cancel", null)
        .setOnDismissListener(dialog -> game.getViewState().setTextEntry(0)).show();
  }
}
