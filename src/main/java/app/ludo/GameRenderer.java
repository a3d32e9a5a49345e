package app.ludo;

import android.opengl.GLSurfaceView;
import android.util.Base64;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.json.JSONException;

import activity.Handler2;
import core.GameContext;
import core.SpriteBatcher;
import core.TextureReloader;
import game.GameEngine;
import game.Settings;
import game.ViewState;
import graphics.GlState;
import graphics.Graphics;
import graphics.TextRenderer;
import graphics.TextureLoader;
import ui.TextInput;
import util.RandomUtil;

/**
 * Renders the main game and the various screens, handles initialisation logic and animations.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
  /**
   * The game logic.
   */
  private final GameContext game;

  /**
   * The canvas.
   */
  private Graphics glCanvas;

  /**
   * The screens, and current, the one shown.
   */
  private BaseScreen gameScreen, helpScreen, titleScreen, optionsScreen, current, creditsScreen, moreGamesScreen, highscoresScreen;

  /**
   * Frame timing.
   */
  private long lastFrameTime, frameCount, fpsWindowStart, fpsValue;

  /**
   * If the resources are not initialised yet.
   */
  private boolean firstFrame;

  /**
   * Scale factors handed unchanged to every screen.
   */
  private final float scaleX, scaleY;

  /**
   * Initialises the class.
   *
   * @param game The game logic
   * @param scaleX The horizontal scale
   * @param scaleY The vertical scale
   */
  public GameRenderer(GameContext game, float scaleX, float scaleY) {
    // Store game
    this.game = game;
    this.scaleX = scaleX;
    this.scaleY = scaleY;
    firstFrame = true;
  }

  /**
   * Each helper is stored on game before the next one is built. The screens are created last
   * because BaseScreen reads the loader, text renderer, text input and game engine from game.
   */
  private void initResources(GL10 gl) throws IOException, JSONException {
    GlState glState = new GlState((GL11) gl);
    game.setGlState(glState);

    // Allocate the texture manager
    TextureReloader textureReloader = new TextureReloader(game.getContext(), (GL11) gl);
    game.setTextureReloader(textureReloader);

    TextureLoader textureLoader = new TextureLoader(game.getContext(), textureReloader, glState, game.getEffects());
    game.setTextureLoader(textureLoader);

    // Allocate the spritebatcher
    SpriteBatcher batcher = new SpriteBatcher(textureLoader);
    game.setSpriteBatcher(batcher);

    // Allocate the canvas
    glCanvas = new Graphics(1024, (GL11) gl);

    // Create the text rendering class and load the font table
    TextRenderer textRenderer = new TextRenderer(glCanvas);
    textRenderer.loadFont(glState, game.getContext());

    game.setTextRenderer(textRenderer);

    // Allocate the overlay manager and the game engine
    TextInput overlay = new TextInput(textureLoader, textRenderer);
    game.setTextInput(overlay);

    GameEngine gameEngine = new GameEngine(game);
    gameEngine.loadBoard();

    game.setGameEngine(gameEngine);

    // Create the various screens
    gameScreen = new SettingsScreen(game, glCanvas, scaleX, scaleY);

    helpScreen = new LudoScreen(game, glCanvas, scaleX, scaleY);

    titleScreen = new TitleScreen(game, glCanvas, scaleX, scaleY);
    optionsScreen = new OptionsScreen(game, glCanvas, scaleX, scaleY);
    creditsScreen = new CreditsScreen(game, glCanvas, scaleX, scaleY);
    moreGamesScreen = new MoreGamesScreen(game, glCanvas, scaleX, scaleY);
    highscoresScreen = new HighscoresScreen(game, glCanvas, scaleX, scaleY);


    Settings profile = game.getSettings();

    // Show the help pages on the first run, else the title screen
    if (profile.isFirstRun()) {
      current = helpScreen;

      profile.setFirstRun(false);
    }
    else {
      current = titleScreen;
    }

    current.enter();

    // Timing restarts after loading so the load time is not counted as a frame.
    frameCount = 0;
    fpsWindowStart = System.currentTimeMillis();
    lastFrameTime = System.currentTimeMillis();

    scheduleAdPrompt();
  }


  private void scheduleAdPrompt() {
    // Returns early when the lobby name equals a Base64-decoded constant.
    if (game.getSettings().getLobbyName().equals(new String(Base64.decode("Y29tLnBhcmFsbGVscmVhbGl0aWVzLmx1ZG8=", 0)))) {
      return;
    }

    // Only when the registry returns 1 does a background thread wait a random number of seconds
    // from RandomUtil.nextInt(8, 30) and then send message -1. An interrupt just cuts the wait
    // short.
    if (game.getRegistry().lookup(game.getSettings().getLobbyName()) == 1) {
      new Thread() {
        public void run() {
          int delay = 1000 * RandomUtil.nextInt(8, 30);

          try {
            Thread.sleep(delay);
          } catch (InterruptedException e) {}

          Handler2.handler.sendEmptyMessage(-1);
        }

      }.start();
    }
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // Control the framerate
    long timeElapsed = System.currentTimeMillis() - lastFrameTime;
    // Keeps frames at least 16 ms apart, which is about 60 per second. For example, 10 ms elapsed
    // means a 6 ms sleep.
    if (timeElapsed < 16) {
      try {
        Thread.sleep(16 - timeElapsed);
      } catch (InterruptedException e) {}
    }

    // Frames are skipped until onSurfaceChanged has built the resources, because current is still
    // null before then.
    if (firstFrame) {
      return;
    }

    // Remember when this frame started
    lastFrameTime = System.currentTimeMillis();

    ViewState state = game.getViewState();
    // Read before update so that a screen change requested during update is detected below.
    int screen = state.getScreen();

    // Update the active screen
    current.update();
    current.fps = fpsValue;

    // A screen that switched away during update is not drawn again. The overlay still runs.
    if (state.getScreen() == screen) {
      current.draw(gl);
    }

    current.drawOverlay(gl);

    frameCount++;

    // Frames are counted over windows of at least 1000 ms, so fps shows the previous window's
    // count.
    if (System.currentTimeMillis() - fpsWindowStart >= 1000) {
      fpsValue = frameCount;
      frameCount = 0;
      fpsWindowStart = System.currentTimeMillis();
    }

    // If the screen has changed, toggle to the new screen
    if (state.getScreen() != screen) {
      // Ids outside 1 to 7 keep the current screen, but enter is still called on it again.
      switch (state.getScreen()) {
        case 1:
          current = titleScreen;
          break;
        case 2:
          current = optionsScreen;
          break;
        case 3:
          current = gameScreen;
          break;
        case 4:
          current = helpScreen;
          break;
        case 5:
          current = creditsScreen;
          break;
        case 6:
          current = moreGamesScreen;
          break;
        case 7:
          current = highscoresScreen;
          break;
      }

      current.enter();
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int w, int h) {
    // Set the viewport
    gl.glViewport(0, 0, w, h);

    // Set the projection matrix
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Flips the y axis so the origin is the top-left pixel and y grows downward.
    gl.glOrthof(0.0f, w, h, 0.0f, 1.0f, -1.0f);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();

    // Synchronised the initialisation, so only the state of one can exist at a given time
    synchronized (game.getViewState()) {
      if (firstFrame) {
        try {
          initResources(gl);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }

        firstFrame = false;
      }
    }
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    // Set the clear color to grey
    gl.glClearColor(0.1f, 0.1f, 0.1f, 0.0f);

    // Set the rendering options
    gl.glShadeModel(GL10.GL_SMOOTH);
    gl.glClearDepthf(1.0f);
    // LEQUAL lets sprites at equal depth drawn later pass the test, so drawing order decides what
    // ends up on top.
    gl.glEnable(GL10.GL_DEPTH_TEST);
    gl.glDepthFunc(GL10.GL_LEQUAL);
    gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
  }
}
