package app.ludo;

import java.text.NumberFormat;

import javax.microedition.khronos.opengles.GL10;

import core.GameContext;
import game.GameEngine;
import game.Settings;
import game.ViewState;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import graphics.Rect;
import graphics.Texture;
import graphics.TextRenderer;
import graphics.TextureLoader;
import ui.Button;
import ui.TextInput;
import util.Effects;

/**
 * This common baseclass implements the common tasks for the variable screens, so the actual view classes can concentrate on the actual view.
 */
public abstract class BaseScreen {
  /**
   * Where the screen is between its fade-in and fade-out: 0 until the fade-in ends. Each screen
   * numbers its later phases itself.
   */
  protected int phase;

  /**
   * The horizontal scale of the view.
   */
  protected final float scaleX;

  /**
   * The vertical scale of the view.
   */
  protected final float scaleY;

  /**
   * The clipping rectangle for rendering.
   */
  protected Rect clip;

  /**
   * The currently displayed fps.
   */
  public long fps;

  /**
   * The canvas.
   */
  protected Graphics canvas;

  /**
   * The texture loader.
   */
  protected TextureLoader textureLoader;

  /**
   * The background image for the board.
   */
  private Texture background;

  /**
   * The board image.
   */
  private Texture boardImage;

  /**
   * Various buttons.
   */
  private Button buttons[], smallButtons[], tinyButtons[];

  /**
   * The disabled buttons.
   */
  private Button disabledButton, disabledSmallButton, disabledTinyButton;

  /**
   * The player tokens and mini tokens.
   */
  protected Texture tokens[], miniTokens[];

  /**
   * The text rendering class.
   */
  protected TextRenderer textRenderer;

  /**
   * A helper for formatting numbers.
   */
  protected NumberFormat numberFormat;

  /**
   * The shared view state: the screen to show, the fade animator and the flags the Activity sets.
   */
  protected ViewState viewState;

  /**
   * Effect drawing.
   */
  protected Effects effects;

  /**
   * The message overlay that covers the screen while signing in or out.
   */
  protected TextInput overlay;

  /**
   * The game logic.
   */
  protected GameContext game;

  /**
   * The game engine that plays offline games and the board behind the menus.
   */
  protected GameEngine gameEngine;

  /**
   * The settings of the player.
   */
  protected Settings profile;

  /**
   * Initialises the class.
   *
   * @param game The game logic
   * @param canvas The canvas object
   * @param w The horizontal scale of the view
   * @param h The vertical scale of the view
   * @param firstScreen Whether the shared textures and helpers are loaded
   */
  public BaseScreen(GameContext game, Graphics canvas, float w, float h, boolean firstScreen) {
    // Store the games class and canvas instance
    this.game = game;
    viewState = game.getViewState();
    profile = game.getSettings();

    this.canvas = canvas;

    // Store the screen scale
    scaleX = w;
    scaleY = h;

    // A rectangle used for clipping text
    clip = new Rect();

    // Load the shared textures and helpers
    if (firstScreen) {
      textureLoader = game.getTextureLoader();
      background = textureLoader.load("gfx/ludo_screen/background.png", true);

      boardImage = textureLoader.load("gfx/ludo_screen/board.png", true);

      // Five backgrounds per button size, indexed by the icon argument of the draw helpers. Valid
      // icons are 0 to 4 or -1.
      buttons = new Button[5];
      smallButtons = new Button[5];
      tinyButtons = new Button[5];

      for (int i = 0; i < 5; i++) {
        buttons[i] = new Button("gfx/buttons/button_" + i + ".png", textureLoader);
        smallButtons[i] = new Button("gfx/buttons/button_small_" + i + ".png", textureLoader);
        tinyButtons[i] = new Button("gfx/buttons/button_tiny_" + i + ".png", textureLoader);

      }

      // The disabled button
      disabledButton = new Button("gfx/buttons/button_disabled.png", textureLoader);
      disabledSmallButton = new Button("gfx/buttons/button_small_disabled.png", textureLoader);
      disabledTinyButton = new Button("gfx/buttons/button_tiny_disabled.png", textureLoader);

      // Indexed by player number: 0 red, 1 yellow, 2 green, 3 blue. Token owners must stay within
      // 0 to 3.
      tokens = new Texture[4];
      miniTokens = new Texture[4];

      tokens[0] = textureLoader.load("gfx/ludo_screen/token_red.png", true);
      tokens[1] = textureLoader.load("gfx/ludo_screen/token_yellow.png", true);
      tokens[2] = textureLoader.load("gfx/ludo_screen/token_green.png", true);
      tokens[3] = textureLoader.load("gfx/ludo_screen/token_blue.png", true);

      miniTokens[0] = textureLoader.load("gfx/ludo_screen/mini_token_red.png", true);
      miniTokens[1] = textureLoader.load("gfx/ludo_screen/mini_token_yellow.png", true);
      miniTokens[2] = textureLoader.load("gfx/ludo_screen/mini_token_green.png", true);
      miniTokens[3] = textureLoader.load("gfx/ludo_screen/mini_token_blue.png", true);

      // Initialise the various elements
      textRenderer = game.getTextRenderer();

      // The number formatter
      numberFormat = NumberFormat.getInstance();
      // Keeps at most one fraction digit. For example, 12.345 formats as 12.3 in an English
      // locale.
      numberFormat.setMaximumFractionDigits(1);

      effects = game.getEffects();

      // The message overlay
      overlay = game.getTextInput();

      // Store the game engine
      gameEngine = game.getGameEngine();
    }
  }

  /**
   * Icon -1 draws only the button's own texture. Otherwise a background is drawn first (the
   * disabled one if the button is disabled) so the face lies on top.
   */
  protected void drawButton(Button button, int icon) {
    if (icon != -1) {
      if (!button.enabled) {
        canvas.drawImage(disabledButton.texture, button.x, button.y);
      }
      else {
        canvas.drawImage(buttons[icon].texture, button.x, button.y);
      }
    }

    canvas.drawImage(button.texture, button.x, button.y);
  }

  /**
   * Same as drawButton, using the tiny background set.
   */
  protected void drawTinyButton(Button button, int icon) {
    if (icon != -1) {
      if (!button.enabled) {
        canvas.drawImage(disabledTinyButton.texture, button.x, button.y);
      }
      else {
        canvas.drawImage(tinyButtons[icon].texture, button.x, button.y);
      }
    }

    canvas.drawImage(button.texture, button.x, button.y);
  }

  /**
   * Same as drawButton, using the small background set.
   */
  protected void drawSmallButton(Button button, int icon) {
    if (icon != -1) {
      if (!button.enabled) {
        canvas.drawImage(disabledSmallButton.texture, button.x, button.y);
      }
      else {
        canvas.drawImage(smallButtons[icon].texture, button.x, button.y);
      }
    }

    canvas.drawImage(button.texture, button.x, button.y);
  }

  protected void drawBackground() {
    // Tiles the background over the 480x800 layout. The texture width and height must be positive
    // or these loops never end.
    for (int y = 0; y < 800; y += background.height) {
      for (int x = 0; x < 480; x += background.width) {
        canvas.drawImage(background, x, y);
      }
    }
  }

  protected void drawBoard() {
    drawBackground();

    // The board occupies the band starting at y 160, below the top area.
    canvas.drawImage(boardImage, 0, 160);
  }

  protected void drawButtonBackground(int icon, int x, int y) {
    canvas.drawImage(buttons[icon].texture, x, y);
  }

  /**
   * Draws overlays common to all screens.
   */
  protected void drawOverlay(GL10 gl) {
    // Flushes pending text so the fills below cover it.
    textRenderer.flush();

    Input animator = viewState.getAnimator();

    // The fade colour is applied only while the animator is running.
    if (!animator.isFinished()) {
      Drawing.fillRect(0, 0, 480, 800, animator.red, animator.green, animator.blue, animator.alpha, canvas);
    }

    if (overlay.visible) {
      Drawing.fillRect(0, 0, 480, 800, 0.0f, 0.0f, 0.0f, 0.75f, canvas);

      overlay.draw(canvas);
    }


    // Flushes the overlay's own text before the canvas batch is ended.
    textRenderer.flush();

    // Ends the batch that the screen's draw began with canvas.begin.
    canvas.flush();
    canvas.end();

    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glDisable(GL10.GL_BLEND);
  }

  /**
   * Update members and check for pressed buttons.
   */
  public abstract void update();

  /**
   * Will be used for rendering the screen
   *
   * @param gl the openGLES instance used for rendering
   */
  public abstract void draw(GL10 gl);

  /**
   * Called each time the screen becomes current, before its next update.
   */
  public abstract void enter();
}
