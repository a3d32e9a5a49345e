/*
 * Shows three game buttons from a fixed catalogue, starting at an index taken from the day of the
 * year, and sends the tapped game's package string to Handler2.handler. GAME_PACKAGES and
 * GAME_TITLES are parallel arrays, and button i loads image game_i. enter positions the three
 * buttons, update tests taps on them and draw renders them with titles. All three walk the same
 * wrapping index from firstGame, so they always agree on which games are shown. Back fades out,
 * and advancePhase then switches to screen 1.
 */
package app.ludo;

import android.os.Message;

import activity.Handler2;
import collision.Hit;
import view.Frame;
import view.Viewport;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import core.GameContext;
import ui.Button;
import ui.Touch;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class MoreGamesScreen extends BaseScreen
{
	/**
	 * Indexed alike with GAME_TITLES and gameButtons; the entry for a tapped game becomes the
	 * message payload.
	 */
	private final static String GAME_PACKAGES[] =
	{
		"com.parallelrealities.match3warriors",
		"com.parallelrealities.ddddd",
		"com.parallelrealities.ultradominoes",
		"com.parallelrealities.ultrarummy",
		"com.parallelrealities.summation2",
		"com.parallelrealities.wordtris",
		"com.parallelrealities.rockpaperscissorsbattleroyale",
		"com.parallelrealities.wargame",
		"com.parallelrealities.puzzlegame",
		"com.parallelrealities.stickortwist",
		"com.parallelrealities.mazegame",
		"com.parallelrealities.fiveaside"
	};
	
	private final static String GAME_TITLES[] =
	{
		"Match 3\nWarriors",
		"DDDDD",
		"Ultra Dominoes",
		"Ultra Rummy",
		"Number Bricks",
		"WordTris",
		"RPSBR",
		"War Game",
		"Untitled\nJigsaw Game",
		"Ultra\nBlackjack",
		"Maze Game",
		"Five a Side\nFootball"
	};
	
	private final Button backButton;
	private final Button gameButtons[];
	/**
	 * Fixed at construction; day 365 gives 365 % 12 = 5, showing games 5, 6 and 7, while day 11
	 * shows 11, 0 and 1 after wrapping.
	 */
	private final int firstGame;
	
	public MoreGamesScreen(GameContext context, Graphics graphics, float scaleX, float scaleY)
	{
		super(context, graphics, scaleX, scaleY, true);
		
		gameButtons = new Button[GAME_PACKAGES.length];
		for (int i=0;i<GAME_PACKAGES.length;i++)
		{
			gameButtons[i] = new Button("gfx/more_games/game_" + i + ".png", context.getTextureLoader());
		}
		
		backButton = new Button("gfx/title_screen/back_button.png", context.getTextureLoader());
		backButton.x = 295;
		backButton.y = 365;
		
		// the featured games change with the day of the year
		firstGame = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % GAME_PACKAGES.length;
	}
	
	private void advancePhase()
	{
		Input animator = viewState.getAnimator();
		animator.update();
		
		if (animator.isFinished())
		{
			if (phase == 0)
			{
				phase = 1;
			}
			else if (phase == 2)
			{
				viewState.setScreen(1);
			}
		}
	}

	@Override
	public void update()
	{
		Frame frame = game.getFrame();
		Viewport viewport = frame.getViewport();
		Touch touch = new Touch(viewport.x, viewport.y, viewport.touchRadius, frame.getScale());
		
		gameEngine.stepDemo();
		
		if (!viewState.getAnimator().isFinished())
		{
			advancePhase();
		}
		else
		{
			int gameIndex = firstGame;
			
			// Walks the same three indices as enter so taps are tested against the positioned
			// buttons; the break sends at most one message per update.
			for (int i=0;i<3;i++)
			{
				if (Hit.tapped(gameButtons[gameIndex], touch))
				{
					// Message what 9 with the package string as its object, delivered through
					// Handler2.handler.
					Message message = Message.obtain(Handler2.handler, 9, GAME_PACKAGES[gameIndex]);
					Handler2.handler.sendMessage(message);
					break;
				}
				
				gameIndex++;
				if (gameIndex >= GAME_PACKAGES.length) gameIndex = 0;
			}
			
			// Only reached after the fade has finished, so back cannot interrupt a fade.
			if (viewState.consumeBackPressed() || Hit.tapped(backButton, touch))
			{
				phase = 2;
				viewState.fadeOut();
			}
		}
	}

	@Override
	public void draw(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0);
		
		canvas.begin();
		canvas.translate(0, 0);
		
		drawBoard();
		
		// A lighter 30% dim than the other menus.
		Drawing.fillRect(0, 0, 480, 800, 0, 0, 0, 0.3f, canvas);
		
		clip.x = 0;
		clip.y = 225;
		// Each title clip is 266 wide and steps down 240, the same step enter uses for the button
		// y.
		clip.width = 266;
		clip.height = 55;
		
		int gameIndex = firstGame;
		
		for (int i=0;i<3;i++)
		{
			drawButton(gameButtons[gameIndex], -1);
			
			textRenderer.drawText(0, 1, GAME_TITLES[gameIndex], 30, clip, 1, 0, 0, null);
			
			// The titles land at y 225, 465 and 705, each 150 below its button.
			clip.y += 240;
			gameIndex++;
			if (gameIndex >= GAME_PACKAGES.length) gameIndex = 0;
		}
		
		drawButton(backButton, 2);
	}

	@Override
	public void enter()
	{
		viewState.fadeIn();
		gameEngine.markDemo();
		
		// lay out the three games shown, starting at today's pick
		int gameIndex = firstGame;
		// Buttons go at x 58 and y 75, 315 and 555.
		int y = 75;
		
		for (int i=0;i<3;i++)
		{
			gameButtons[gameIndex].x = 58;
			gameButtons[gameIndex].y = y;

			gameIndex++;
			if (gameIndex >= GAME_PACKAGES.length) gameIndex = 0;
			
			y += 240;
		}
		
		phase = 0;
	}
}
