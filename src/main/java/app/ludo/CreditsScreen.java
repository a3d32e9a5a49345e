package app.ludo;

import javax.microedition.khronos.opengles.GL10;

import collision.Hit;
import core.GameContext;
import game.Token;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import graphics.Rect;
import view.Frame;
import view.Viewport;
import ui.Button;
import ui.Touch;

/**
 * This class displays the in-game credits screen with the scrolling text. It displays a back button and returns to the title screen if the
 * back button or the back key is used.
 */
public class CreditsScreen extends BaseScreen {
  /**
   * Each entry is one scrolling line and an empty string leaves a blank row. The restart test in
   * update depends on the number of entries.
   */
  private static final String credits[] =
      new String[] {"LUDO CHAMPIONS", "VERSION 1.09", "EXAMPLE STUDIO 2023", "", "SOUND EFFECTS FROM", "FREESOUNDS", "", "KNOCK.WAV",
          "BY JANE ROE", "CC BY 3.0", "", "SHUFFLE CARDS", "BY SOUNDMAKER", "CC0", "", "SOUND EFFECTS FROM", "OPENGAMEART.ORG", "",
          "COMPLETION SOUND.", "BY JOHN DOE", "CC0", "", "APPLAUSE", "BLENDER FOUNDATION", "CC BY 3.0", "", "MUSIC FROM", "OPENGAMEART.ORG",
          "PUZZLE TUNE 1", "BY TUNESMITH", "CC-BY 3.0", "", "CONTEMPLATION", "BY SAMPLE ARTIST", "CC-BY 3.0", "", "CONTEMPLATION II", "BY SAMPLE ARTIST", "CC-BY 3.0", "",
          "BUBBLES", "BY BEATMAKER", "CC-BY 3.0", "", "CRYSTAL CAVE (SONG18)", "BY SONGWRITER", "CC-BY 3.0", "", "CUDDLE PUZZLE (MUSIC)", "BY MELODYMAKER",
          "CC-BY-SA 3.0"};
  private int y;
  private int lineHeight;
  private final Button backButton;
  private final Rect clipRect;

  /**
   * Creates the credits screen.
   *
   * @param game The game logic
   * @param canvas The canvas of the system
   * @param scaleX The horizontal screen scale
   * @param scaleY The vertical screen scale
   */
  public CreditsScreen(GameContext game, Graphics canvas, float scaleX, float scaleY) {
    super(game, canvas, scaleX, scaleY, true);

    backButton = new Button("gfx/title_screen/back_button.png", game.getTextureLoader());
    backButton.x = 135;
    backButton.y = 686;

    clipRect = new Rect();
    clipRect.x = 0;
    // The band from 160 to 640 of the 480x800 layout, in device pixels. For example, scaleY = 1.5 gives
    // y 240 and height 720.
    clipRect.y = (int) (160 * scaleY);
    clipRect.width = (int) (480 * scaleX);
    clipRect.height = (int) (480 * scaleY);

  }

  /**
   * Advances the fade and switches the phase or screen once it has finished.
   */
  private void advancePhase() {
    Input animator = viewState.getAnimator();
    animator.update();

    if (animator.isFinished()) {
      if (phase == 0) {
        phase = 1;
      }
      else if (phase == 2) {
        viewState.setScreen(1);
      }
    }
  }

  @Override
  public void update() {
    Frame frame = game.getFrame();
    Viewport viewport = frame.getViewport();

    Touch touch = new Touch(viewport.x, viewport.y, viewport.touchRadius, frame.getScale());

    gameEngine.stepDemo();

    // While any fade runs, only the fade advances, so there is no scrolling or button input.
    if (!viewState.getAnimator().isFinished()) {
      advancePhase();
      return;
    }

    if (viewState.consumeBackPressed() || Hit.tapped(backButton, touch)) {

      // fadeOut restarts the animator, so the following frames return early above until
      // advancePhase changes the screen.
      phase = 2;
      viewState.fadeOut();
    }

    // Scroll the credits upwards and restart them from the bottom
    y -= 2;

    // Restarts from the bottom once the last line has passed the top. With 51 entries and a line
    // height of 30, y wraps below -1530.
    if (y < -credits.length * lineHeight) y = 800;
  }

  @Override
  public void draw(GL10 gl) {
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    gl.glLoadIdentity();
    gl.glScalef(scaleX, scaleY, 0);

    canvas.begin();
    canvas.translate(0, 0);

    drawBoard();

    for (int i = 0; i < gameEngine.playerCount; i++) {
      for (Token token : gameEngine.players[i].tokens) {
        canvas.drawImage(tokens[token.owner], (int) token.currentX, (int) token.currentY);
      }
    }

    // Darkens the board by 60% so the white text stays readable over it.
    Drawing.fillRect(0, 0, 480, 800, 0.0f, 0.0f, 0.0f, 0.6f, canvas);

    clip.x = 0;
    clip.y = y;
    clip.width = 480;
    clip.height = 100;

    for (String credit : credits) {
      // Only lines inside the visible band are drawn. Clip.y still advances for skipped lines, so
      // the spacing is kept.
      if (clip.y >= 100 && clip.y <= 640) {
        textRenderer.drawText(0, 1, credit, 20, clip, 1, 1, 0.0f, clipRect);
      }

      clip.y += lineHeight;
    }


    drawButton(backButton, 1);
  }


  @Override
  public void enter() {
    viewState.fadeIn();
    gameEngine.markDemo();

    // Starts at the bottom edge of the 800-pixel layout, so the credits scroll in from below.
    y = 800;
    // Measured on every enter. Update's wrap test relies on it, and it is zero until enter has
    // run.
    lineHeight = textRenderer.getLineHeight(0, 30);

    phase = 0;
  }
}
