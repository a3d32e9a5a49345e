/*
 * Options menu over the dimmed demo board: player name, sound toggle, sign in or out, token
 * colour, plus credits, help and back. During fades update only runs advancePhase; while the
 * overlay is visible it polls profile.getLoginState for the pending sign-in or sign-out;
 * otherwise, in phase 1, the else-if chain handles at most one tap per update. Name entry, sign-in
 * and sign-out are requested through messages to Handler2.handler, and their results are read back
 * from profile. Each token button is enabled unless its colour is the profile's current one,
 * recomputed in enter and after each phase-1 update.
 */
package app.ludo;

import android.os.Message;

import game.Token;
import activity.Handler2;
import collision.Hit;
import view.Frame;
import view.Viewport;
import graphics.Graphics;
import graphics.Drawing;
import graphics.Input;
import graphics.Texture;
import core.GameContext;
import ui.Button;
import ui.Touch;

import javax.microedition.khronos.opengles.GL10;

/**
 * Phases: 0 while fading in, 1 accepting input, 2 signing in, 3 signing out, 5 credits, 6
 * help, 7 back. Phases 5 to 7 leave when the fade-out ends.
 */
public class OptionsScreen extends BaseScreen
{
	private final Texture titleImage;
	private final Button nameBox;
	private final Button soundButton;
	/**
	 * Tapping these sets token colour 0 red, 1 yellow, 2 green, 3 blue.
	 */
	private final Button redToken, yellowToken, greenToken, blueToken;
	private final Button backButton;
	private final Button signInButton;
	private final Button creditsButton;
	private final Button helpButton;
	
	public OptionsScreen(GameContext context, Graphics graphics, float scaleX, float scaleY)
	{
		super(context, graphics, scaleX, scaleY, true);
		
		titleImage = textureLoader.load("gfx/options_screen/options.png", true);
		
		nameBox = new Button("gfx/options_screen/player_name_box.png", textureLoader);
		nameBox.x = 40;
		nameBox.y = 150;
		
		redToken = new Button("gfx/options_screen/token_red_button.png", textureLoader);
		redToken.x = 89;
		redToken.y = 250;
		
		yellowToken = new Button("gfx/options_screen/token_yellow_button.png", textureLoader);
		yellowToken.x = 167;
		yellowToken.y = 250;
		
		greenToken = new Button("gfx/options_screen/token_green_button.png", textureLoader);
		greenToken.x = 245;
		greenToken.y = 250;
		
		blueToken = new Button("gfx/options_screen/token_blue_button.png", textureLoader);
		blueToken.x = 323;
		blueToken.y = 250;
		
		// draw shows texture while sound is on and altTexture while it is off.
		soundButton = new Button("gfx/options_screen/sound_on_button.png", "gfx/options_screen/sound_off_button.png", textureLoader);
		soundButton.x = 135;
		soundButton.y = 350;
		
		// texture while there is no player id, altTexture once signed in.
		signInButton = new Button("gfx/options_screen/sign_in_button.png", "gfx/options_screen/sign_out_button.png", textureLoader);
		signInButton.x = 135;
		signInButton.y = 450;
		
		backButton = new Button("gfx/title_screen/back_button.png", textureLoader);
		backButton.x = 135;
		backButton.y = 650;
		
		creditsButton = new Button("gfx/options_screen/credits_button.png", textureLoader);
		creditsButton.x = 5;
		creditsButton.y = 727;

		helpButton = new Button("gfx/options_screen/help_button.png", textureLoader);
		helpButton.x = 407;
		helpButton.y = 727;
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
			else if (phase == 7)
			{
				viewState.setScreen(1);
			}
			else if (phase == 6)
			{
				viewState.setScreen(4);
			}
			else if (phase == 5)
			{
				viewState.setScreen(5);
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
			// while the sign in/out overlay is up, wait for the result
			if (overlay.visible)
			{
				// The overlay takes the touch and the back key here, so back cannot also reach the
				// back button.
				overlay.update(touch, viewState.consumeBackPressed());
				
				if (phase == 2)
				{
					// State 2 is a failure: the overlay stays up showing the message, e.g. code 7
					// gives "FAILED TO SIGN IN.\nERROR CODE 7", and phase drops to 1 while later
					// updates keep feeding the overlay until it hides.
					if (profile.getLoginState() == 2)
					{
						int code = profile.getLoginError();
						String message = "FAILED TO SIGN IN." + (code != 0 ? ("\nERROR CODE " + code) : "");
						overlay.setMessage(message);
						phase = 1;
					}
					else if (profile.getLoginState() == 1)
					{
						overlay.visible = false;
						phase = 1;
					}
				}
				else if (phase == 3)
				{
					// Sign-out is finished once the state is back at 0.
					if (profile.getLoginState() == 0)
					{
						overlay.visible = false;
						phase = 1;
					}
				}
				
				// Nothing below runs while the overlay is visible.
				return ;
			}
		
			if (phase == 1)
			{
				redToken.enabled = false;
				yellowToken.enabled = false;
				greenToken.enabled = false;
				blueToken.enabled = false;
				
				if (Hit.tapped(nameBox, touch))
				{
					// Name entry goes through setTextEntry(1) and a what-8 message; draw reads the
					// resulting name from profile.getPlayerName.
					viewState.setTextEntry(1);
					Message message = Message.obtain(Handler2.handler, 8, "0");
					Handler2.handler.sendMessage(message);
				}
				else if (Hit.tapped(soundButton, touch))
				{
					// The saved flag and the playing music change together, so the toggle takes
					// effect at once.
					if (profile.isSoundEnabled())
					{
						profile.setSoundEnabled(false);
						game.getMusic().stop();
					}
					else
					{
						profile.setSoundEnabled(true);
						game.getMusic().play(true);
					}
				}
				else if (Hit.tapped(signInButton, touch))
				{
					// Whether a player id exists picks sign-in (what 11, phase 2) or sign-out
					// (what 12, phase 3); the overlay branch above then waits for the result.
					if (profile.getPlayerId() == null)
					{
						phase = 2;
						overlay.show(effects.localize("SIGNING IN..."));
						
						Handler2.handler.sendEmptyMessage(11);
					}
					else
					{
						phase = 3;
						overlay.show(effects.localize("SIGNING OUT..."));
						
						Handler2.handler.sendEmptyMessage(12);
					}
				}
				else if (Hit.tapped(redToken, touch))
				{
					profile.setTokenColour(0);
				}
				else if (Hit.tapped(yellowToken, touch))
				{
					profile.setTokenColour(1);
				}
				else if (Hit.tapped(greenToken, touch))
				{
					profile.setTokenColour(2);
				}
				else if (Hit.tapped(blueToken, touch))
				{
					profile.setTokenColour(3);
				}
				else if (viewState.consumeBackPressed() || Hit.tapped(backButton, touch))
				{
					phase = 7;
					viewState.fadeOut();
				}
				else if (Hit.tapped(creditsButton, touch))
				{
					phase = 5;
					viewState.fadeOut();
				}
				else if (Hit.tapped(helpButton, touch))
				{
					phase = 6;
					viewState.fadeOut();
				}
				
				// The current colour's button ends up disabled and the other three enabled.
				redToken.enabled = profile.getTokenColour() != 0;
				yellowToken.enabled = profile.getTokenColour() != 1;
				greenToken.enabled = profile.getTokenColour() != 2;
				blueToken.enabled = profile.getTokenColour() != 3;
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
		
		for (int i=0;i<gameEngine.playerCount;i++)
		{
			for (Token token : gameEngine.players[i].tokens)
			{
				canvas.drawImage(tokens[token.owner], (int)token.currentX, (int)token.currentY);
			}
		}
		
		Drawing.fillRect(0, 0, 480, 800, 0, 0, 0, 0.6f, canvas);
		
		// (480 - 314) / 2 = 83 centres the title.
		canvas.drawImage(titleImage, (480 - 314) / 2, 50);
		
		canvas.drawImage(nameBox.texture, nameBox.x, nameBox.y);
		
		clip.x = nameBox.x;
		clip.y = nameBox.y;
		clip.width = nameBox.width;
		clip.height = nameBox.height;
		// The name is drawn at size 20 inside the name box's own bounds.
		textRenderer.drawText(0, 1, profile.getPlayerName(), 20, clip, 1, 1, 0, null);
		
		drawButtonBackground(0, soundButton.x, soundButton.y);
		canvas.drawImage(profile.isSoundEnabled() ? soundButton.texture : soundButton.altTexture, soundButton.x, soundButton.y);
		
		drawButtonBackground(1, signInButton.x, signInButton.y);
		canvas.drawImage(profile.getPlayerId() == null ? signInButton.texture : signInButton.altTexture, signInButton.x, signInButton.y);
		
		drawTinyButton(redToken, 4);
		drawTinyButton(yellowToken, 4);
		drawTinyButton(greenToken, 4);
		drawTinyButton(blueToken, 4);
				
		drawTinyButton(helpButton, 0);

		drawTinyButton(creditsButton, 3);

		drawButton(backButton, 3);
	}

	@Override
	public void enter()
	{
		viewState.fadeIn();
		gameEngine.markDemo();
		phase = 0;
		
		// Same rule as at the end of update, so the first frame shows the right buttons before any
		// input.
		redToken.enabled = profile.getTokenColour() != 0;
		yellowToken.enabled = profile.getTokenColour() != 1;
		greenToken.enabled = profile.getTokenColour() != 2;
		blueToken.enabled = profile.getTokenColour() != 3;
	}
}
