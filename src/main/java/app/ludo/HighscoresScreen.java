/*
 * Shows a scrollable list of highscore entries over the dimmed demo board, loaded on a background
 * thread each time the screen is entered. enter starts the fade-in and calls fetchHighscores,
 * which sets loading and loaded before its worker runs. The worker fills entries and playerRank,
 * clears loaded only on failure, and clears loading when it ends. update and draw both branch on
 * these two flags: a cycling throbber while loading, a failure message when loaded is false, and
 * otherwise the list with drag scrolling and per-entry label movement. Back sets phase 2 and fades
 * out, and advancePhase then switches to screen 1.
 */
package app.ludo;

import game.Oscillator;
import game.Token;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import graphics.Rect;
import graphics.Texture;
import collision.Hit;
import view.Frame;
import view.Viewport;
import core.GameContext;
import scores.HighscoreRepository;
import ui.Button;
import ui.Touch;

import javax.microedition.khronos.opengles.GL10;

public class HighscoresScreen extends BaseScreen
{
	private final Texture titleImage;
	private final Texture throbbers[];
	private final Button backButton;
	private final Rect listRect;
	private final Rect nameRect;
	/**
	 * Volatile because the worker thread writes it while the update and draw thread reads it.
	 */
	private volatile boolean loading;
	private boolean loaded;
	private Oscillator entries[];
	private String playerRank;
	/**
	 * Kept between -1520 and 0. At -1520 the first row sits at 160 - 1520 = -1360, so row 49 lands
	 * at -1360 + 49 * 40 = 600, the last slot drawn before 640.
	 */
	private float scrollY;
	/**
	 * Touch y from the previous update, or -500 while no finger is down.
	 */
	private int lastDragY;
	private float scrollVelocity;
	private int throbberFrame;
	/**
	 * Counts down updates until throbberFrame advances.
	 */
	private int throbberTimer;
	
	public HighscoresScreen(GameContext context, Graphics graphics, float scaleX, float scaleY)
	{
		super(context, graphics, scaleX, scaleY, true);
		
		titleImage = textureLoader.load("gfx/highscores_screen/best_50.png", true);
		
		throbbers = new Texture[8];
		for (int i=0;i<throbbers.length;i++)
		{
			throbbers[i] = textureLoader.load("gfx/title_screen/large_progress_throbber0" + i + ".png", true);
		}
		
		backButton = new Button("gfx/title_screen/back_button.png", context.getTextureLoader());
		backButton.x = 135;
		backButton.y = 730;
		
		listRect = new Rect();
		listRect.x = 0;
		// Scaled clip rectangles: listRect bounds the place and score text, and nameRect keeps
		// names inside a 275-wide column starting at x 100.
		listRect.y = (int)(160 * scaleY);
		listRect.width = (int)(480 * scaleX);
		listRect.height = (int)(480 * scaleY);
		
		nameRect = new Rect();
		nameRect.x = (int)(100 * scaleX);
		nameRect.y = (int)(160 * scaleY);
		nameRect.width = (int)(275 * scaleX);
		nameRect.height = (int)(480 * scaleY);
	}
	
	/**
	 * When the fade ends, phase 0 becomes 1; after back was chosen (phase 2), it leaves for screen 1.
	 */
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
	
	/**
	 * loaded is set true up front so that once loading drops, draw shows the list unless the
	 * worker's catch cleared it; playerRank reads "0" until the lookup finishes.
	 */
	private void fetchHighscores()
	{
		loading = true;
		loaded = true;
		playerRank = "0";
		
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					HighscoreRepository repository = game.getRepository();
					entries = repository.loadEntries();
					if (profile.getPlayerId() != null)
					{
						playerRank = String.valueOf(repository.getRank(profile.getPlayerId()));
					}
					else
					{
						// Integer.MAX_VALUE prints as 10 characters, so draw's under-8 check hides
						// the position line.
						playerRank = String.valueOf(Integer.MAX_VALUE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					loaded = false;
				}
				finally
				{
					// Runs on success and on failure, so the throbber stops whenever the worker
					// ends.
					loading = false;
				}
			}
		}.start();
	}

	@Override
	public void update()
	{
		Frame frame = game.getFrame();
		Viewport viewport = frame.getViewport();
		Touch touch = new Touch(viewport.x, viewport.y, viewport.touchRadius, frame.getScale());
		
		// The demo game behind the menu keeps stepping on every update, fades included.
		gameEngine.stepDemo();
		
		if (!viewState.getAnimator().isFinished())
		{
			advancePhase();
			// Returning here skips scrolling and the back check until the fade has finished.
			return;
		}
		else
		{
			if (loading)
			{
				// The frame advances once every 5 updates as the timer runs from 4 down past 0,
				// wrapping after the eighth frame.
				throbberTimer--;
				if (throbberTimer < 0)
				{
					throbberFrame++;
					if (throbberFrame >= throbbers.length) throbberFrame = 0;
					throbberTimer = 4;
				}
			}
			else if (loaded)
			{
				// Velocity decays by 5% per update, e.g. 10 → 9.5 → 9.025, and snaps to zero below
				// 0.05.
				scrollVelocity *= 0.95;
				if (Math.abs(scrollVelocity) < 0.05)
				{
					scrollVelocity = 0;
				}
				
				scrollY += scrollVelocity;
				
				if (scrollY < -1520)
				{
					scrollY = -1520;
					scrollVelocity = 0;
				}
				else if (scrollY > 0)
				{
					scrollY = 0;
					scrollVelocity = 0;
				}
				
				// -500 means no finger is on the screen
				if (viewport.touchY != -500)
				{
					// A held finger drives the list directly: velocity becomes the drag delta,
					// e.g. touchY 300 then 280 gives -20, applied on the next update; after
					// release the last delta keeps going and decays.
					scrollVelocity = 0;

					// On the first touched update the delta starts at zero instead of jumping from
					// -500.
					if (lastDragY == -500) lastDragY = viewport.touchY;
					
					if (Math.abs(lastDragY - viewport.touchY) != 0)
					{
						scrollVelocity = viewport.touchY - lastDragY;
					}
					
					lastDragY = viewport.touchY;
				}
				else
				{
					lastDragY = -500;
				}
				
				for (Oscillator entry : entries)
				{
					// Entries with textWidth 0 are reset from the label width measured at size 30.
					// The rest tick every update.
					if (entry.textWidth == 0)
					{
						int width = textRenderer.measureWidth(0, entry.label, 30);
						
						// Passes the same 100 and 275 that nameRect uses for the name column's x
						// and width; draw then places the name at entry.value.
						entry.reset(100, width, 275);
					}
					else
					{
						entry.tick();
					}
				}
			}
		}
		
		// Checked even while loading or after a failure, so the screen can be left as soon as the
		// fade is over.
		if (viewState.consumeBackPressed() || Hit.tapped(backButton, touch))
		{
			phase = 2;
			viewState.fadeOut();
		}
	}

	@Override
	public void draw(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Scales the 480x800 base layout to the screen.
		gl.glScalef(scaleX, scaleY, 0);
		
		canvas.begin();
		canvas.translate(0, 0);
		
		drawBoard();
		
		for (int i=0;i<gameEngine.playerCount;i++)
		{
			for (Token token : gameEngine.players[i].tokens)
			{
				canvas.drawImage(tokens[token.owner], (int)token.currentX, (int)token.currentY);
			}
		}
		
		// A 60% black rectangle dims the board and tokens under the text.
		Drawing.fillRect(0, 0, 480, 800, 0, 0, 0, 0.6f, canvas);
		
		if (loading)
		{
			clip.x = 0;
			clip.y = 160;
			clip.width = 480;
			clip.height = 240;
			
			textRenderer.drawText(0, 1, "RETRIEVING\nHIGHSCORES...", 30, clip, 1, 1, 0, null);
			
			// (480 - 70) / 2 = 205 centres a 70-wide frame.
			canvas.drawImage(throbbers[throbberFrame], (480 - 70) / 2 , 365);
		}
		else if (!loaded)
		{
			clip.x = 0;
			clip.y = 160;
			clip.width = 480;
			clip.height = 240;
			
			textRenderer.drawText(0, 1, "FAILED TO\nRETRIEVE HIGHSCORES", 30, clip, 1, 1, 0, null);
			
			drawButton(backButton, 0);
		}
		else
		{
			// (480 - 296) / 2 = 92 centres the title.
			canvas.drawImage(titleImage, (480 - 296) / 2, 50);
			
			// Rows start at y 160 shifted by scrollY and are 40 tall each.
			clip.y = 160 + (int)scrollY;
			clip.width = 90;
			clip.height = 40;
			
			// equal scores share the same place
			int place = 1;
			for (int i=0;i<50;i++)
			{
				// The place advances only when the score text differs from the row above, e.g.
				// 900, 900, 850 give places 1, 1, 3.
				if (i > 0 && !entries[i].text.equals(entries[i-1].text))
				{
					place = i + 1;
				}
				
				// Only rows whose top lies in 120..639 are drawn; the rest still move clip.y on.
				if (clip.y >= 120 && clip.y < 640)
				{
					clip.x = 10;
					textRenderer.drawText(0, 1, place + ".", 30, clip, 0, 1, 0, listRect);
					
					clip.x = entries[i].value;
					textRenderer.drawText(0, 1, entries[i].label, 30, clip, 0, 1, 0, nameRect);
					
					// The score goes into a 90-wide column at x 390.
					clip.x = 480 - 90;
					textRenderer.drawText(0, 1, entries[i].text, 30, clip, 2, 1, 0, listRect);
				}
				
				clip.y += clip.height;
			}
			
			// The position is shown only when signed in and the rank text is under 8 characters.
			if (profile.getPlayerId() != null && playerRank.length() < 8)
			{
				clip.x = 0;
				clip.y = 640;
				clip.width = 480;
				clip.height = 90;
				
				textRenderer.drawText(0, 1, effects.localize("CURRENT POSITION") + ": " + playerRank, 20, clip, 1, 1, 0, null);
			}
			
			drawButton(backButton, 3);
		}
	}

	/**
	 * Each visit resets phase and scroll and starts a new fetch.
	 */
	@Override
	public void enter()
	{
		viewState.fadeIn();
		gameEngine.markDemo();
		phase = 0;
		scrollY = 0;
		fetchHighscores();
	}
}
