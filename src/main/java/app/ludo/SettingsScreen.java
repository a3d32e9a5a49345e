/*
 * Runs the Ludo board screen, both for a local game driven by gameEngine and for an online game
 * driven by onlineGame, chosen each frame by viewState.getMode(). The field phase steps from
 * fading in (0) to playing (1) and then either to a lost-connection panel (2) or to leaving (3).
 * In online mode a background thread reads the join message, fills the seat fields under the
 * playerNames lock and then queues every later line in messages. update() drains that queue one
 * command per frame into onlineGame, and draw() renders whichever engine is active.
 */
package app.ludo;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import game.GameController;
import game.GameEngine;
import game.Oscillator;
import game.Player2;
import game.Square;
import game.Token;
import activity.Handler2;
import view.Frame;
import view.Viewport;
import collision.Hit;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import graphics.Rect;
import graphics.Texture;
import core.GameContext;
import net.Connection;
import ui.Button;
import ui.Touch;
import text.Messages;

public class SettingsScreen extends BaseScreen {
	private final Texture logoImage;
	private final Texture gameOverImage;
	private final Texture connectionLostImage;
	private final Texture goToJailImage;
	private final Texture leaveJailImage;
	private final Texture missTurnImage;
	private final Texture extraTurnImage;
	private final Texture quitImage;
	private final Texture[] cupImages;
	private final Texture[] diceImages;
	private final Texture[] spinImages;
	private final Button noButton;
	private final Button yesButton;
	private final Button okButton;
	/**
	 * Built once in the constructor and reused across visits; enter() calls initialize on it again
	 * for each online game.
	 */
	private final GameController onlineGame;
	/**
	 * Written by the listener thread and read by the game loop, so every access is synchronized on
	 * this list.
	 */
	private final List<String> messages;
	/**
	 * Its monitor also guards tileColours and localSeat, which the listener thread fills together
	 * with the names.
	 */
	private final String[] playerNames;
	private final int[] tileColours;
	/**
	 * When true, the quit panel is drawn and taps go to the yes and no buttons.
	 */
	private boolean exitPrompt;
	private final Oscillator[] nameLabels;
	/**
	 * Stays -1 until the join message is parsed, and the online setup waits for that.
	 */
	private int localSeat;
	/**
	 * Absolute wall-clock time at which the current online turn runs out; updateTimer counts down
	 * to it.
	 */
	private long turnDeadlineMillis;
	private String timerText;
	/**
	 * Whole seconds left, read by draw to show the countdown only in the last ten seconds.
	 */
	private long secondsLeft;
	/**
	 * Last value shown, so timerText is rebuilt only when the whole-second count changes.
	 */
	private long lastSeconds;
	
	/**
	 * Loads every texture and button once; board geometry for onlineGame is loaded here and not in
	 * enter().
	 */
	public SettingsScreen(GameContext game, Graphics canvas, float scaleX, float scaleY) {
		super(game, canvas, scaleX, scaleY, true);
		logoImage = textureLoader.load("gfx/ludo_screen/logo.png", true);
				gameOverImage = textureLoader.load("gfx/ludo_screen/game_over.png", true);
				connectionLostImage = textureLoader.load("gfx/ludo_screen/connection_lost.png", true);
				goToJailImage = textureLoader.load("gfx/ludo_screen/go_to_jail.png", true);
				leaveJailImage = textureLoader.load("gfx/ludo_screen/leave_jail.png", true);
				missTurnImage = textureLoader.load("gfx/ludo_screen/miss_a_turn.png", true);
				extraTurnImage = textureLoader.load("gfx/ludo_screen/extra_turn.png", true);
				quitImage = textureLoader.load("gfx/ludo_screen/quit.png", true);
				cupImages = new Texture[3];
				cupImages[0] = textureLoader.load("gfx/ludo_screen/gold_cup.png", true);
				cupImages[1] = textureLoader.load("gfx/ludo_screen/silver_cup.png", true);
				cupImages[2] = textureLoader.load("gfx/ludo_screen/bronze_cup.png", true);
				diceImages = new Texture[6];
				for (int i = 0; i < 6; i++) {
					// The file names use indices 0 to 5, so a dice value of 1 to 6 must be shifted
					// down before indexing.
					diceImages[i] = textureLoader.load("gfx/ludo_screen/dice0" + i + ".png", true);
				}
				spinImages = new Texture[8];
				for (int i = 0; i < 8; i++) {
					spinImages[i] = textureLoader.load("gfx/ludo_screen/spin0" + i + ".png", true);
				}
				noButton = new Button("gfx/ludo_screen/no_button.png", textureLoader);
				noButton.x = 291;
				noButton.y = 366;
				yesButton = new Button("gfx/ludo_screen/yes_button.png", textureLoader);
				yesButton.x = 51;
				yesButton.y = 366;
				okButton = new Button("gfx/title_screen/ok_button.png", textureLoader);
				okButton.x = 135;
				okButton.y = 580;
				onlineGame = new GameController(game);
				onlineGame.loadBoard();
				messages = new ArrayList<String>();
				playerNames = new String[4];
				tileColours = new int[4];
				nameLabels = new Oscillator[4];
				for (int i = 0; i < 4; i++) {
					// Labels start empty; setPlayerName fills in the text and the scroll bounds
					// later.
					nameLabels[i] = new Oscillator("", "0");
				}
	}
	
	/**
	 * Hands all input to gameEngine first, then checks whether the game has ended or the
	 * connection is lost.
	 */
	private void updateOfflineGame(Touch touch) {
		gameEngine.update(touch);
		if (gameEngine.state == 8) {
			exitPrompt = false;
			// Once the game-over panel is up, the OK button starts the fade-out, and advancePhase
			// then leaves the screen.
			if (Hit.tapped(okButton, touch)) {
				phase = 3;
				viewState.fadeOut();
			}
		} else if (phase == 2) {
			exitPrompt = false;
			if (Hit.tapped(okButton, touch)) {
				phase = 3;
				viewState.fadeOut();
			}
		}
	}
	
	/**
	 * Runs one frame of the online game: it applies at most one queued server command, then lets
	 * onlineGame take local input and reports the local player's actions back to the server.
	 */
	private void updateOnlineGame(Touch touch) {
		// Commands wait in the queue while a move is still animating or before setup (state -1),
		// so they are applied in order and never out of step.
		if (!onlineGame.pendingMove && onlineGame.state != -1) {
			synchronized (messages) {
				if (!messages.isEmpty()) {
					String msg = messages.remove(0);
					game.getLogger().log("Received message: " + msg);
					// Commands are colon-separated with a numeric code first; for example "6:2:30"
					// starts player 2's turn with a 30-second limit. A non-numeric code throws
					// NumberFormatException, and an unknown code throws a RuntimeException.
					String[] fields = msg.split(":");
					int cmd = Integer.parseInt(fields[0]);
					switch (cmd) {
					default:
						throw new RuntimeException("Command " + msg + " not understood");

					case 6:
						onlineGame.startTurn(Integer.parseInt(fields[1]));
						// Seconds from the server are turned into an absolute deadline: with 30,
						// the deadline is now + 30000 ms.
						turnDeadlineMillis = System.currentTimeMillis() + 1000L * Long.parseLong(fields[2]);
						timerText = "";
						if (onlineGame.isLocalTurn)
							game.getConnection().sendTurnStart();
						break;

					case 8:
						onlineGame.startRoll(fields);
						break;

					case 9:
						onlineGame.applyMove(fields);
						break;

					case 10:
						onlineGame.setToken(fields);
						break;

					case 11:
						onlineGame.blockSquare(fields);
						break;

					case 12:
						onlineGame.returnToken(fields);
						break;

					case 13:
						onlineGame.setMovableTokens(fields);
						// A movable-tokens command also restarts the countdown, using its sixth
						// field as the new limit in seconds.
						turnDeadlineMillis = System.currentTimeMillis() + 1000L * Long.parseLong(fields[5]);
						timerText = "";
						break;

					case 14:
						onlineGame.setPlayerRank(fields);
						break;

					case 17:
						onlineGame.setRanking(fields);
						break;
					}
				}
			}
		}
		// Returns the token the local player tapped, or -1 when no token was chosen this frame.
		int selectedToken = onlineGame.takeTurn(touch);
		updateTimer();
		if (onlineGame.isLocalTurn && selectedToken != -1)
			game.getConnection().sendMove(selectedToken);
		switch (onlineGame.state) {
		case 6:
			// The turn is advanced locally, and the local player's client alone tells the server
			// that the turn has ended.
			onlineGame.advanceTurn();
			if (onlineGame.isLocalTurn)
				game.getConnection().sendTurnEnd();
			break;

		case -1: 
			// Locked because the listener thread writes the names, colours and seat; once
			// localSeat is no longer -1 the join data is complete and setup can run.
			synchronized (playerNames) {
				if (localSeat != -1) {
					onlineGame.setupGame(tileColours, playerNames, localSeat);
					for (int j = 0; j < onlineGame.playerCount; j++) {
						// The local seat's label reads "YOU"; every other seat shows that player's
						// name.
						String displayName = (j != localSeat) ? onlineGame.players[j].playerName : "YOU";
						setPlayerName(displayName, j);
					}
				}
			}
			break;
		}
		if (onlineGame.state == 8) {
			exitPrompt = false;
			if (Hit.tapped(okButton, touch)) {
				phase = 3;
				viewState.fadeOut();
			}
		} else if (phase == 2) {
			exitPrompt = false;
			if (Hit.tapped(okButton, touch)) {
				phase = 3;
				viewState.fadeOut();
			}
		}
	}
	
	/**
	 * Draws the finished tokens of one colour as mini tokens in the centre area. Counts 1 to 3 are
	 * laid out in a row or column, and any other count (in practice 4) adds a fourth token nudged
	 * toward the middle.
	 */
	private void drawPlayerPawns(int finishedTokens, int playerIndex) {
		switch (playerIndex) {
		case 0:
			switch (finishedTokens) {
			case 1:
				canvas.drawImage(miniTokens[0], 236, 430);
				break;

			case 2:
				canvas.drawImage(miniTokens[0], 220, 430);
				canvas.drawImage(miniTokens[0], 252, 430);
				break;

			case 3:
				canvas.drawImage(miniTokens[0], 220, 430);
				canvas.drawImage(miniTokens[0], 236, 430);
				canvas.drawImage(miniTokens[0], 252, 430);
				break;

			default:
				canvas.drawImage(miniTokens[0], 236, 411);
				canvas.drawImage(miniTokens[0], 220, 430);
				canvas.drawImage(miniTokens[0], 236, 430);
				canvas.drawImage(miniTokens[0], 252, 430);
				break;
			}
			break;

		case 1:
			switch (finishedTokens) {
			case 1:
				canvas.drawImage(miniTokens[1], 236, 356);
				break;

			case 2:
				canvas.drawImage(miniTokens[1], 220, 356);
				canvas.drawImage(miniTokens[1], 252, 356);
				break;

			case 3:
				canvas.drawImage(miniTokens[1], 220, 356);
				canvas.drawImage(miniTokens[1], 236, 356);
				canvas.drawImage(miniTokens[1], 252, 356);
				break;

			default:
				canvas.drawImage(miniTokens[1], 236, 375);
				canvas.drawImage(miniTokens[1], 220, 356);
				canvas.drawImage(miniTokens[1], 236, 356);
				canvas.drawImage(miniTokens[1], 252, 356);
				break;
			}
			break;

		case 2:
			switch (finishedTokens) {
			case 1:
				canvas.drawImage(miniTokens[2], 274, 393);
				break;

			case 2:
				canvas.drawImage(miniTokens[2], 274, 373);
				canvas.drawImage(miniTokens[2], 274, 413);
				break;

			case 3:
				canvas.drawImage(miniTokens[2], 274, 373);
				canvas.drawImage(miniTokens[2], 274, 393);
				canvas.drawImage(miniTokens[2], 274, 413);
				break;

			default:
				canvas.drawImage(miniTokens[2], 259, 393);
				canvas.drawImage(miniTokens[2], 274, 373);
				canvas.drawImage(miniTokens[2], 274, 393);
				canvas.drawImage(miniTokens[2], 274, 413);
				break;
			}
			break;

		default:
			switch (finishedTokens) {
			case 1:
				canvas.drawImage(miniTokens[3], 198, 393);
				break;

			case 2:
				canvas.drawImage(miniTokens[3], 198, 373);
				canvas.drawImage(miniTokens[3], 198, 413);
				break;

			case 3:
				canvas.drawImage(miniTokens[3], 198, 373);
				canvas.drawImage(miniTokens[3], 198, 393);
				canvas.drawImage(miniTokens[3], 198, 413);
				break;

			default:
				canvas.drawImage(miniTokens[3], 213, 393);
				canvas.drawImage(miniTokens[3], 198, 373);
				canvas.drawImage(miniTokens[3], 198, 393);
				canvas.drawImage(miniTokens[3], 198, 413);
				break;
			}
			break;
		}
	}
	
	/**
	 * Steps the fade animation; nothing changes until it finishes, and then the phase moves on.
	 */
	private void advancePhase() {
		Input animator = viewState.getAnimator();
		animator.update();
		if (!animator.isFinished())
			return;
		if (phase == 0) {
			phase = 1;
			// The server connection opens only after the fade-in has finished, and it does so only
			// in online mode.
			if (viewState.getMode() == 1)
				startListener();
		} else if (phase == 3) {
			// After the fade-out the connection is closed, even in offline mode, before the screen
			// switches.
			game.getConnection().close();
			viewState.setScreen(1);
			Handler2.handler.sendEmptyMessage(4);
			// An interstitial is shown only when one is ready, and it is marked as showing before
			// the handler is told.
			if (viewState.isInterstitialReady()) {
				viewState.setInterstitialShowing(true);
				Handler2.handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * Opens the server connection on a new thread so the game loop never blocks on network reads.
	 * Any failure sets phase to 2, which draws the lost-connection panel.
	 */
	private void startListener() {
		(new Thread() {

			@Override
			public void run() {
				Connection connection = game.getConnection();
				connection.open();
				if (!connection.isConnected()) {
					phase = 2;
					return;
				}
				String msgJoinGame = connection.readLine();
				if (!connection.isConnected()) {
					phase = 2;
					return;
				}
				// The join message is colon-separated: fields 1 to 4 are tile colours, 5 is the
				// local seat, 6 is the player count, and the names follow from field 7. A count of
				// 2 therefore needs at least 9 fields.
				String[] fields = msgJoinGame.split(":");
				if (fields.length < 7) {
					connection.close();
					phase = 2;
					return;
				}
				int tile0, tile1, tile2, tile3, localPlayer, count;
				try {
					tile0 = Integer.parseInt(fields[1]);
					tile1 = Integer.parseInt(fields[2]);
					tile2 = Integer.parseInt(fields[3]);
					tile3 = Integer.parseInt(fields[4]);
					localPlayer = Integer.parseInt(fields[5]);
					count = Integer.parseInt(fields[6]);
				} catch (NumberFormatException e) {
					connection.close();
					phase = 2;
					return;
				}
				// Rejects counts over 4 (the size of playerNames) and seats outside 0 to count-1
				// before any shared array is written.
				if (count < 0 || count > playerNames.length || localPlayer < 0 || localPlayer >= count
						|| fields.length < 7 + count) {
					connection.close();
					phase = 2;
					return;
				}
				// All join data is written under this lock, so updateOnlineGame never sees a
				// partly filled seat table.
				synchronized (playerNames) {
					tileColours[0] = tile0;
					tileColours[1] = tile1;
					tileColours[2] = tile2;
					tileColours[3] = tile3;
					localSeat = localPlayer;
					viewState.setPlayerCount(count);
					int index = 7;
					for (int i = 0; i < viewState.getPlayerCount(); i++)
						playerNames[i] = fields[index++];
				}
				// Queue incoming messages until the connection drops
				while (true) {
					String message = connection.readLine();
					// A null line with the connection still up does not end the thread; the loop
					// simply reads again.
					if (message != null) {
						synchronized (messages) {
							messages.add(message);
						}
						continue;
					}
					if (!connection.isConnected()) {
						phase = 2;
						return;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Players 0 and 3 have their labels at x=1 and players 1 and 2 at x=289, each in a 190-pixel
	 * box. An empty name gets width 0 and is not measured.
	 */
	private void setPlayerName(String name, int player) {
		nameLabels[player].label = name.toUpperCase();
		int labelX = player != 3 && player != 0 ? 289 : 1;
		int labelWidth = name.length() != 0 ? textRenderer.measureWidth(0, nameLabels[player].label, 20) : 0;
		int boxWidth = 190;
		nameLabels[player].reset(labelX, labelWidth, boxWidth);
	}
	
	private void updateTimer() {
		// Integer division gives whole seconds, so 15900 ms left gives 15.
		long secondsRemaining = (turnDeadlineMillis - System.currentTimeMillis()) / 1000L;
		secondsLeft = secondsRemaining;
		if (lastSeconds != secondsRemaining) {
			lastSeconds = secondsRemaining;
			// Once the deadline has passed the display stays at "0" and never goes negative.
			timerText = (secondsRemaining < 0L) ? "0" : String.valueOf(secondsRemaining);
		}
	}
	
	@Override
	public void update() {
		Frame frame = game.getFrame();
		Viewport viewport = frame.getViewport();
		Touch touch = new Touch(viewport.x, viewport.y, viewport.touchRadius, frame.getScale());
		if (viewState.getMode() == 0)
			updateOfflineGame(touch);
		else
			updateOnlineGame(touch);
		for (int i = 0; i < nameLabels.length; i++)
			nameLabels[i].tick();

		Input animator = viewState.getAnimator();
		// While a fade is running, advancePhase takes over and the exit buttons are ignored.
		if (!animator.isFinished()) {
			advancePhase();
			return;
		}
		if (viewState.consumeBackPressed())
			exitPrompt = true;
		if (exitPrompt) {
			if (Hit.tapped(yesButton, touch)) {
				phase = 3;
				viewState.fadeOut();
			} else if (viewState.consumeBackPressed() || Hit.tapped(noButton, touch))
				exitPrompt = false;
		}
	}
	
	@Override
	public void draw (GL10 gl){
		Rect scissor = new Rect();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glScalef(scaleX, scaleY, 0.0F);
		canvas.begin();
		canvas.translate(0, 0);
		GameEngine engine;
		if (viewState.getMode() == 0)
			engine = gameEngine;
		else
			engine = onlineGame;
		drawBoard();
		if (!viewState.isBannerShowing()) {
			canvas.drawImage(logoImage, 42, 20);
		}
		// Nothing on the board is drawn until the online setup has left state -1.
		if (engine.state != -1) {
			// Each of the 52 track squares is checked; colours 5 to 8 get an icon drawn 7 px left
			// and 1 px up from the square.
			for (int j = 0; j < 52; j++) {
				Square square = engine.track[j];
				switch (square.colour) {
				case 5:
					canvas.drawImage(goToJailImage, square.xPos - 7, square.yPos - 1);
					break;

				case 6:
					canvas.drawImage(leaveJailImage, square.xPos - 7, square.yPos - 1);
					break;

				case 7:
					canvas.drawImage(extraTurnImage, square.xPos - 7, square.yPos - 1);
					break;

				case 8:
					canvas.drawImage(missTurnImage, square.xPos - 7, square.yPos - 1);
					break;
				}
			}

			// Each seat's text colour is mapped here: seat 0 uses colour 2, seat 1 colour 5, seat
			// 2 colour 3, and any other seat colour 4.
			int colour = engine.currentPlayer;
			int textColour;
			switch (colour) {
			case 0:
				textColour = 2;
				break;

			case 1:
				textColour = 5;
				break;

			case 2:
				textColour = 3;
				break;

			default:
				textColour = 4;
				break;
			}
			clip.x = 0;
			clip.y = 70;
			clip.width = 480;
			clip.height = 90;
			Player2 player = engine.players[colour];
			if (!player.isRemote) {
				textRenderer.drawText(0, textColour, "YOUR TURN", 30, clip, 1, 1, 0.0F, null);
				// The countdown appears only online, in the last ten seconds, and only while no
				// move is animating.
				if (viewState.getMode() == 1 && secondsLeft <= 10L && !onlineGame.pendingMove) {
					clip.x = 191;
					clip.y = 351;
					clip.width = 98;
					clip.height = 98;
					textRenderer.drawText(0, 1, timerText, 30, clip, 1, 1, 0.0F, null);
				}
			} else {
				int fontSize = 30;
				// Names wider than 400 pixels at size 30 fall back to size 20 so the banner still
				// fits.
				if (textRenderer.measureWidth(0, player.playerName, fontSize) > 400)
					fontSize = 20;
				textRenderer.drawText(0, textColour, nameLabels[engine.currentPlayer].label + "'S\nTURN",
						fontSize, clip, 1, 1, 0.0F, null);
			}
			for (int i = 0; i < 4; i++) {
				if (!engine.players[i].isActive)
					continue;
				switch (i) {
				case 0:
					// clip.x follows the oscillator, so long names scroll inside their box.
					clip.x = nameLabels[i].value;
					clip.y = 449;
					clip.width = 190;
					clip.height = 29;
					scissor.x = (int) scaleX;
					// The scissor box uses a y axis from the bottom of the 800-high screen: 800 -
					// 449 - 29 = 322, and for the top row 800 - 161 - 29 = 610.
					scissor.y = (int) (322 * scaleY);
					scissor.width = (int) (190 * scaleX);
					scissor.height = (int) (29 * scaleY);
					break;

				case 1:
					clip.x = nameLabels[i].value;
					clip.y = 161;
					clip.width = 190;
					clip.height = 29;
					scissor.x = (int) (289 * scaleX);
					scissor.y = (int) (610 * scaleY);
					scissor.width = (int) (190 * scaleX);
					scissor.height = (int) (29 * scaleY);
					break;

				case 2:
					clip.x = nameLabels[i].value;
					clip.y = 449;
					clip.width = 190;
					clip.height = 29;
					scissor.x = (int) (289 * scaleX);
					scissor.y = (int) (322 * scaleY);
					scissor.width = (int) (190 * scaleX);
					scissor.height = (int) (29 * scaleY);
					break;

				default:
					clip.x = nameLabels[i].value;
					clip.y = 161;
					clip.width = 190;
					clip.height = 29;
					scissor.x = (int) scaleX;
					scissor.y = (int) (610 * scaleY);
					scissor.width = (int) (190 * scaleX);
					scissor.height = (int) (29 * scaleY);
					break;
				}
				textRenderer.drawText(0, 1, nameLabels[i].label, 20, clip,
						nameLabels[i].running ? 0 : 1, 1, 0.0F, scissor);
				for (int j = 0; j < engine.tokensPerPlayer; j++) {
					Token token = engine.players[i].tokens[j];
					boolean visible = true;
					// While the local player is choosing (state 1), movable tokens are hidden on
					// frames where blink is off, so they flash.
					if (engine.state == 1 && token.canMove
							&& !engine.players[engine.currentPlayer].isRemote && !engine.blink)
						visible = false;
					switch (token.stage) {
					case 0:
						if (visible)
							canvas.drawImage(tokens[token.owner], (int) token.currentX,
									(int) token.currentY);
						break;

					case 1:
						if (token.phase != 3 && visible) {
							Square sq = engine.track[token.position];
							// A blocked square shows two mini tokens side by side, at -3 and +12
							// px, instead of one full token.
							if (sq.blocked) {
								canvas.drawImage(miniTokens[token.owner], (int) token.currentX - 3,
										(int) token.currentY + 7);
								canvas.drawImage(miniTokens[token.owner],
										(int) token.currentX + 12, (int) token.currentY + 7);
							} else {
								canvas.drawImage(tokens[token.owner], (int) token.currentX,
										(int) token.currentY);
							}
						}
						break;

					default:
						if (token.phase != 3 && visible) {
							Square homeSquare = engine.homeLanes[token.owner][token.position];
							if (homeSquare.blocked) {
								canvas.drawImage(miniTokens[token.owner], (int) token.currentX - 3,
										(int) token.currentY + 7);
								canvas.drawImage(miniTokens[token.owner],
										(int) token.currentX + 12, (int) token.currentY + 7);
							} else {
								canvas.drawImage(tokens[token.owner], (int) token.currentX,
										(int) token.currentY);
							}
						}
						break;
					}
				}

				Player2 seat = engine.players[i];
				if (seat.rank != 0) {
					clip.width = 50;
					clip.height = 34;
					// Rank text goes in the corner of the owner's colour, not the seat index, so
					// it matches the drawn pieces.
					switch (seat.tokens[0].owner) {
					case 0:
						clip.x = 71;
						clip.y = 527;
						break;

					case 1:
						clip.x = 359;
						clip.y = 239;
						break;

					case 2:
						clip.x = 359;
						clip.y = 527;
						break;

					default:
						clip.x = 71;
						clip.y = 239;
						break;
					}
					switch (seat.rank) {
					case 1:
						textRenderer.drawText(0, 1, "1ST", 30, clip, 1, 1, 0.0F, null);
						break;

					case 2:
						textRenderer.drawText(0, 1, "2ND", 30, clip, 1, 1, 0.0F, null);
						break;

					case 3:
						textRenderer.drawText(0, 1, "3RD", 30, clip, 1, 1, 0.0F, null);
						break;

					default:
						textRenderer.drawText(0, 1, "4TH", 30, clip, 1, 1, 0.0F, null);
						break;
					}
				}
				// Pawns are drawn only once at least one token has finished; with 4 tokens and 1
				// left, three pawns are shown.
				if (seat.tokensLeft != engine.tokensPerPlayer)
					drawPlayerPawns(engine.tokensPerPlayer - seat.tokensLeft,
							seat.tokens[0].owner);
			}

		}
		if (phase == 2) {
			textRenderer.flush();
			Drawing.fillRect(0, 0, 480, 800, 0.0F, 0.0F, 0.0F, 0.6F, canvas);
			canvas.drawImage(connectionLostImage, 8, 215);
			drawButton(okButton, 3);
		}
		if (engine.state == 8) {
			textRenderer.flush();
			Drawing.fillRect(0, 0, 480, 800, 0.0F, 0.0F, 0.0F, 0.6F, canvas);
			canvas.drawImage(gameOverImage, 17, 249);
			int nameY = 364;
			int maxWidth = 0;
			for (int c = 0; c < 4; c++)
				if (nameLabels[c].textWidth > maxWidth)
					maxWidth = nameLabels[c].textWidth;

			// Names are centred on their widest entry: a width of 200 gives x = (480 - 200) / 2 =
			// 140. If the cup would then fall off the left edge, the names move right to make
			// room.
			int nameX = (480 - maxWidth) / 2;
			if (nameX - cupImages[0].width - 20 < 0)
				nameX = cupImages[0].width + 20;
			for (int i = 0; i < engine.playerCount; i++) {
				clip.x = nameX;
				clip.y = nameY;
				clip.width = maxWidth;
				clip.height = 41;
				// Only the first three finishers get a cup, gold to bronze by index.
				if (i < 3)
					canvas.drawImage(cupImages[i], nameX - cupImages[i].width - 20, nameY);
				textRenderer.drawText(0, 1, engine.players[engine.finishOrder[i]].playerName, 20, clip, 0,
						1, 0.0F, null);
				nameY += 50;
			}

			drawButton(okButton, 3);
		} else if (engine.state == 2)
			canvas.drawImage(diceImages[engine.diceValue % 6], 193, 673);
		else
			canvas.drawImage(diceImages[engine.diceValue - 1], 193, 673);
		if (exitPrompt) {
			textRenderer.flush();
			Drawing.fillRect(0, 0, 480, 800, 0.0F, 0.0F, 0.0F, 0.6F, canvas);
			canvas.drawImage(quitImage, 132, 250);
			drawSmallButton(noButton, 0);
			drawSmallButton(yesButton, 3);
		}
	}
	
	@Override
	public void enter() {
		viewState.fadeIn();
		messages.clear();
		if (viewState.getMode() == 0) {
			gameEngine.startGame(viewState.getPlayerCount(), viewState.getTokenCount(), viewState.isSixToStart(),
					viewState.isBonusTiles(), profile.getTokenColour());
			for (int i = 0; i < 4; i++)
				setPlayerName(gameEngine.players[i].playerName, i);

		} else {
			onlineGame.initialize(viewState.getPlayerCount(), viewState.getTokenCount());
			for (int i = 0; i < 4; i++)
				setPlayerName("", i);

			timerText = "";
			// The deadline is pushed far ahead until the server sends the first turn.
			turnDeadlineMillis = Integer.MAX_VALUE;
		}
		Handler2.handler.sendEmptyMessage(3);
		game.getMusic().play(Messages.get(5), true);
		exitPrompt = false;
		phase = 0;
		// -1 marks the join message as not yet received, so the online setup in updateOnlineGame
		// waits for it.
		localSeat = -1;
	}
}
