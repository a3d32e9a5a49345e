/*
 * Runs the title menus of a board game over a darkened demo board, including offline setup and the
 * online join and create flows. update() reads one touch per call and, once the fade animator has
 * finished, dispatches on currentState to change menus or start work. Otherwise it advances the
 * fade through advancePendingAction, which switches to another screen when the fade ends. The
 * three network methods set a waiting state, then start a worker thread that opens the connection,
 * sends one request and reads lines until a settings line arrives. The worker writes the result
 * into viewState and currentState, and draw() renders the panel that matches currentState. enter()
 * must run first on each visit: it starts the fade-in and the demo board and resets the state.
 */
package app.ludo;

import android.os.Message;

import activity.Handler2;
import core.GameContext;
import view.Frame;
import view.Viewport;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import graphics.Texture;
import game.Token;
import net.Connection;
import ui.Button;
import ui.Touch;
import collision.Hit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Uses inherited members such as textureLoader, game, viewState, profile, gameEngine, canvas,
 * clip, textRenderer, tokens and the drawButton helpers. Only the menu state, throbber state and
 * button layout are declared in this class.
 */
public class TitleScreen extends BaseScreen {
	/**
	 * States are plain ints compared with == and switch. The numbering skips 6 and 9, and
	 * advancePendingAction also compares currentState with the bare values 21, 22 and 23.
	 */
	private final static int STATE_INITIAL = 0;
	private final static int STATE_MAIN     = 1;
	private final static int STATE_PLAY_MENU   = 2;
	private final static int STATE_OFFLINE_SETUP   = 3;
	private final static int STATE_ONLINE_MENU = 4;
	private final static int STATE_START_GAME = 5;
	private final static int STATE_ENTERING_PRIVATE_NAME = 7;
	private final static int STATE_CREATE_PRIVATE_MENU = 8;
	private final static int STATE_CONNECTING_TO_PUBLIC = 10;
	private final static int STATE_CREATING_PRIVATE = 11;
	private final static int STATE_JOINING_PRIVATE = 12;
	private final static int STATE_JOIN_PRIVATE_GAME_ERROR_NO_GAME = 13;
	private final static int STATE_WAITING_FOR_PLAYERS = 14;
	private final static int STATE_WAITING_FOR_FRIENDS = 15;
	private final static int STATE_CREATING_PRIVATE_ERROR_NAME_IN_USE = 16;
	private final static int STATE_CONNECTION_ERROR = 17;
	private final static int STATE_SERVER_FULL_ERROR = 18;
	private final static int STATE_OPTIONS_MENU = 19;
	private final static int STATE_HIGHSCORES = 20;
	
	/**
	 * Written by the worker threads started in createPrivateGame, joinPrivateGame and
	 * joinPublicGame, and read by update() and draw(). volatile makes each write visible to the
	 * next read on the other thread.
	 */
	private volatile int currentState = STATE_INITIAL;
	
	/**
	 * Index into throbberFrames, kept in 0..7 by the wrap in update(). It is never reset, so the
	 * animation carries on across the waiting states, for example from creating a private game to
	 * waiting for friends.
	 */
	private int currentFrame = 0;
	/**
	 * Starts at 0, so the first waiting update drops it to -1 and advances the frame at once.
	 * After that it is reloaded with TICKS_PER_FRAME.
	 */
	private int updatesLeftToThisFrame = 0;	
	/**
	 * A throbber frame stays for TICKS_PER_FRAME + 1 updates, because the counter has to drop below
	 * zero before the frame advances.
	 */
	private final static int TICKS_PER_FRAME = 4;
	
	
	
	/**
	 * Field initializers run after the BaseScreen constructor returns, so textureLoader must
	 * already be set by super(...) for these loads to work.
	 */
	private final Texture logoImage                         = textureLoader.load("gfx/title_screen/logo.png",true);
	private final Texture playersImage                      = textureLoader.load("gfx/title_screen/players.png",true);
	private final Texture tokensImage                       = textureLoader.load("gfx/title_screen/tokens.png",true);
	private final Texture sixToStartImage                   = textureLoader.load("gfx/title_screen/six_to_start.png",true);
	private final Texture bonusTilesImage                   = textureLoader.load("gfx/title_screen/bonus_tiles.png",true);
	private final Texture gameNameImage                     = textureLoader.load("gfx/title_screen/game_name.png",true);
	private final Texture connectingImage                   = textureLoader.load("gfx/title_screen/connecting.png",true);
	private final Texture joiningPrivateImage               = textureLoader.load("gfx/title_screen/joining_private_game.png",true);
	private final Texture chooseAnotherNameImage            = textureLoader.load("gfx/title_screen/choose_another_name.png",true);
	private final Texture noSuchPrivateGameImage            = textureLoader.load("gfx/title_screen/no_such_private_game.png",true);
	private final Texture creatingPrivateImage              = textureLoader.load("gfx/title_screen/creating_private_game.png",true);
	private final Texture failedImage                       = textureLoader.load("gfx/title_screen/failed.png",true);
	private final Texture serverFullImage                   = textureLoader.load("gfx/title_screen/server_full.png",true);
	private final Texture waitingForPlayersImage            = textureLoader.load("gfx/title_screen/waiting_for_other_players.png",true);
	private final Texture waitingForFriendsImage            = textureLoader.load("gfx/title_screen/waiting_for_friends.png",true);
	/**
	 * The array length of 8 sets where currentFrame wraps. The constructor fills every slot before
	 * any draw() can index it.
	 */
	private final Texture[] throbberFrames = new Texture [8];
	
	/**
	 * Positions are in the 480 by 800 layout that draw() darkens with fillRect. Buttons from
	 * different panels share spots, for example play, offline and join-public at (135, 250). This
	 * does no harm because update() tests only the buttons of the current state.
	 */
	private final Button playButton;
	private final Button optionsButton;
	private final Button highscoresButton;
	private final Button exitButton;

	private final Button offlineButton;
	private final Button onlineButton;
	private final Button backButton;


	private final Button joinPublicGameButton;
	private final Button joinPrivateGameButton;
	private final Button createPrivateGameButton;
	
	private final Button gameNameBox;
	/**
	 * In both setup panels, the top row of player buttons sets the player count and the bottom row
	 * sets the token count. The top yes/no pair sets six-to-start, and the bottom pair sets bonus
	 * tiles.
	 */
	private final Button twoPlayersButtonTop;
	private final Button threePlayersButtonTop;
	private final Button fourPlayersButtonTop;
	private final Button twoPlayersButtonBottom;
	private final Button threePlayersButtonBottom;
	private final Button fourPlayersButtonBottom;
	private final Button noButtonTop;
	private final Button yesButtonTop;
	private final Button noButtonBottom;
	private final Button yesButtonBottom;

	private final Button backSmallButton;
	private final Button playSmallButton;

	/**
	 * Sits on the same spot as playSmallButton (291, 686). The create-private panel shows and
	 * tests createButton, and the offline panel uses playSmallButton.
	 */
	private final Button createButton;
	private final Button cancelButton;
	private final Button okButton;
	
	/**
	 * Each button gets a fixed x and y here. draw() later takes gameNameBox's width and height
	 * from the Button itself to clip the typed name.
	 */
	public TitleScreen(final GameContext gameIn,final Graphics canvasIn,final float scaleXIn,final float scaleYIn) {
		super(gameIn,canvasIn,scaleXIn,scaleYIn,true);
		
		for(int i = 0;i<throbberFrames.length;i++) {
			// The index is appended straight to the name, so i = 3 loads
			// ".../large_progress_throbber03.png". A frame count above 10 would change the file
			// name pattern.
			throbberFrames [i] = textureLoader.load("gfx/title_screen/large_progress_throbber0"+i+".png",true);
		}
		this.playButton = new Button("gfx/title_screen/play_button.png",textureLoader);
		this.playButton.x = 135;
		this.playButton.y = 250;
		
		this.optionsButton = new Button("gfx/title_screen/options_button.png",textureLoader);
		this.optionsButton.x = 135;
		this.optionsButton.y = 350;
		
		this.highscoresButton = new Button("gfx/title_screen/highscores_button.png",textureLoader);
		this.highscoresButton.x = 135;
		this.highscoresButton.y = 450;

		this.exitButton = new Button("gfx/title_screen/exit_button.png",textureLoader);
		this.exitButton.x = 135;
		this.exitButton.y = 550;
		
		this.offlineButton = new Button("gfx/title_screen/offline_button.png",textureLoader);
		this.offlineButton.x = 135;
		this.offlineButton.y = 250;
		
		this.onlineButton = new Button("gfx/title_screen/online_button.png",textureLoader);
		this.onlineButton.x = 135;
		this.onlineButton.y = 350;
		
		this.backButton = new Button("gfx/title_screen/back_button.png",textureLoader);
		this.backButton.x = 135;
		this.backButton.y = 550;
		
		this.joinPublicGameButton = new Button("gfx/title_screen/join_public_game_button.png",textureLoader);
		this.joinPublicGameButton.x = 135;
		this.joinPublicGameButton.y = 250;
		
		this.joinPrivateGameButton = new Button("gfx/title_screen/join_private_game_button.png",textureLoader);
		this.joinPrivateGameButton.x = 135;
		this.joinPrivateGameButton.y = 350;
		
		this.createPrivateGameButton = new Button("gfx/title_screen/create_private_game_button.png",textureLoader);
		this.createPrivateGameButton.x = 135;
		this.createPrivateGameButton.y = 450;
		
		// Made a Button so that Hit.tapped can detect a tap on the name field, and so that draw()
		// can use its bounds as the text clip.
		this.gameNameBox = new Button("gfx/title_screen/game_name_box.png",textureLoader);
		this.gameNameBox.x = 250;
		this.gameNameBox.y = 546;
		
		this.twoPlayersButtonTop = new Button("gfx/title_screen/2_players_button.png",textureLoader);
		this.twoPlayersButtonTop.x = 249;
		this.twoPlayersButtonTop.y = 174;
		
		this.threePlayersButtonTop = new Button("gfx/title_screen/3_players_button.png",textureLoader);
		this.threePlayersButtonTop.x = 326;
		this.threePlayersButtonTop.y = 174;
		
		this.fourPlayersButtonTop = new Button("gfx/title_screen/4_players_button.png",textureLoader);
		this.fourPlayersButtonTop.x = 403;
		this.fourPlayersButtonTop.y = 174;
		
		// A separate Button object even though it uses the same image as the top row, because each
		// needs its own position and its own enabled flag.
		this.twoPlayersButtonBottom = new Button("gfx/title_screen/2_players_button.png",textureLoader);
		this.twoPlayersButtonBottom.x = 249;
		this.twoPlayersButtonBottom.y = 270;
		
		this.threePlayersButtonBottom = new Button("gfx/title_screen/3_players_button.png",textureLoader);
		this.threePlayersButtonBottom.x = 326;
		this.threePlayersButtonBottom.y = 270;
		
		this.fourPlayersButtonBottom = new Button("gfx/title_screen/4_players_button.png",textureLoader);
		this.fourPlayersButtonBottom.x = 403;
		this.fourPlayersButtonBottom.y = 270;
		
		this.noButtonTop = new Button("gfx/title_screen/no_button.png",textureLoader);
		this.noButtonTop.x = 265;
		this.noButtonTop.y = 366;
		
		this.yesButtonTop = new Button("gfx/title_screen/yes_button.png",textureLoader);
		this.yesButtonTop.x = 386;
		this.yesButtonTop.y = 366;
		
		this.noButtonBottom = new Button("gfx/title_screen/no_button.png",textureLoader);
		this.noButtonBottom.x = 265;
		this.noButtonBottom.y = 462;
		
		this.yesButtonBottom = new Button("gfx/title_screen/yes_button.png",textureLoader);
		this.yesButtonBottom.x = 386;
		this.yesButtonBottom.y = 462;
		
		this.backSmallButton = new Button("gfx/title_screen/back_button_small.png",textureLoader);
		this.backSmallButton.x = 51;
		this.backSmallButton.y = 686;

		this.playSmallButton = new Button("gfx/title_screen/play_button_small.png",textureLoader);
		this.playSmallButton.x = 291;
		this.playSmallButton.y = 686;
		
		this.createButton = new Button("gfx/title_screen/create_button.png",textureLoader);
		this.createButton.x = 291;
		this.createButton.y = 686;
		
		this.cancelButton = new Button("gfx/title_screen/cancel_button.png",textureLoader);
		this.cancelButton.x = 135;
		this.cancelButton.y = 520;
		
		this.okButton = new Button("gfx/title_screen/ok_button.png",textureLoader);
		this.okButton.x = 135;
		this.okButton.y = 480;
		
	}
	
	/**
	 * Closes the connection that the worker thread also uses, then shows the online menu. The
	 * worker's error branches that compare currentState with the state they set will then leave
	 * the online menu in place.
	 */
	private void cancelJoin() {
		game.getConnection().close();
		currentState = STATE_ONLINE_MENU;		
	}
	
	/**
	 * The network exchange runs on its own thread so update() and draw() keep running and animate
	 * the throbber. The thread ends in STATE_START_GAME or in one of the error states, unless the
	 * user has cancelled.
	 */
	private void createPrivateGame(final String gameNameIn,final int numPlayersIn,final int numTokensIn,final boolean sixToStartIn,final boolean bonusTilesIn) {
		// The state is set before the thread starts, so the next update() already shows the
		// creating panel with the throbber and cancel button. The worker's guards compare against
		// this same value.
		currentState = STATE_CREATING_PRIVATE;
		
		new Thread ( ) {
			@Override
			public void run() {
				final Connection connection = game.getConnection();
				connection.open();
				if(!connection.isConnected()) {
					// The error is set only if the state is still the one this method set. A user
					// who has already cancelled stays on the online menu.
					if(currentState == STATE_CREATING_PRIVATE) {
						currentState = STATE_CONNECTION_ERROR;						
					}
				} else {
					// The two booleans go out as ints, so sixToStart true with bonusTiles false
					// sends 1 and 0. Connectivity is checked again before the response code is
					// read, because the request itself can drop the connection.
					final int response = connection.createGame(
					profile.getPlayerId(),
					gameNameIn,
					numPlayersIn,
					numTokensIn,
					(sixToStartIn)?1:0,
					(bonusTilesIn?1:0)
					);
					if(!connection.isConnected()) {
							if(currentState == STATE_CREATING_PRIVATE) {
								currentState = STATE_CONNECTION_ERROR;						
							}
					} else if(response == 22) {
						// game name already in use
						currentState = STATE_CREATING_PRIVATE_ERROR_NAME_IN_USE;						
						// No more is exchanged after a refused request, so the connection is
						// closed. The OK button on the error panel then returns to the online
						// menu.
						connection.close();
					} else if(response == 3) {
						// server full
						currentState = STATE_SERVER_FULL_ERROR;						
						connection.close();
					} else {
						// Any response other than 22 or 3 counts as accepted. The screen waits for
						// friends while the loop below reads lines until one carries the settings.
						currentState = STATE_WAITING_FOR_FRIENDS;
						String line;
						boolean gotSettings=false;
						while(!gotSettings&&connection.isConnected()) {
							line = connection.readLine();							
							// A closed stream ends the loop, and the check below shows the error.
							if(line == null) {
								break;
							}
							// Lines are colon-separated with the message type first. For example,
							// "4:2:4:1:0" sets 2 players and 4 tokens, turns six-to-start on and
							// turns bonus tiles off. Lines of other types are logged and skipped.
							final String [] fields = line.split(":");
							// If a field after the type is not a number, the setters that already
							// ran keep their values, gotSettings stays false and the next line is
							// read. A type 4 line needs at least four fields after the type, or
							// the index goes past the end of fields.
							try {
								int type = Integer.parseInt(fields[0]);
								game.getLogger().log("Got back "+line);
								// message type 4 carries the game settings
								if(type == 4) {
									viewState.setPlayerCount(Integer.parseInt(fields[1]));
									viewState.setTokenCount(Integer.parseInt(fields[2]));
									viewState.setSixToStart(Integer.parseInt(fields[3])==1);
									viewState.setBonusTiles(Integer.parseInt(fields[4])==1);
									gotSettings = true;
								}
							} catch(final NumberFormatException e){
								//do nothing
							}
						}
						if(!connection.isConnected()) {
								if(currentState == STATE_WAITING_FOR_FRIENDS) {
									currentState = STATE_CONNECTION_ERROR;						
								}
						} else {
							// Mode 1 is set here, where the offline path uses 0. The settings and
							// mode are written before currentState becomes STATE_START_GAME, so
							// the screen switch that follows the fade finds them in place.
							viewState.setMode(1);
							viewState.fadeOut();
							currentState = STATE_START_GAME;
						}
					}
				}
			}
		}.start();
		
	}
	
	/**
	 * Called by update() only while the animator is unfinished. It steps the fade, and on the
	 * update where the fade ends it acts on currentState once. STATE_INITIAL moves to the main
	 * menu after enter()'s fade-in, and the other listed states hand off to another screen through
	 * setScreen.
	 */
	private void advancePendingAction() {
		
		final Input animator = viewState.getAnimator();
		// The animator is updated first so that isFinished() reflects the latest update.
		animator.update();
		// The action runs in the same call in which the animator finishes. After that, update()
		// takes the menu branch instead, so each fade triggers this at most once.
		if(animator.isFinished()) {
			if(currentState == STATE_INITIAL) {
				currentState = STATE_MAIN;
			} else if(currentState == STATE_OPTIONS_MENU) {
				viewState.setScreen(2);
			} else if(currentState == STATE_START_GAME) {
				viewState.setScreen(3);
			} else if(currentState == 21) {
				viewState.setScreen(4);				
			} else if(currentState == 22) {
				viewState.setScreen(5);				
			} else if(currentState == 23) {
				viewState.setScreen(6);				
			} else if(currentState == STATE_HIGHSCORES) {
				viewState.setScreen(7);				
			}
		}		
	}
	/**
	 * Works the same way as createPrivateGame, but it joins by name. Response 23 means there is no
	 * such game.
	 */
	private void joinPrivateGame(final String gameName) {
		// Set before the thread starts, so the joining panel and throbber appear on the next
		// update(). The worker's connection-error guards compare against this value.
		currentState = STATE_JOINING_PRIVATE;
		
		new Thread ( ) {
			@Override
			public void run() {
				final Connection connection = game.getConnection();
				connection.open();
				if(!connection.isConnected()) {
					if(currentState == STATE_JOINING_PRIVATE) {
						currentState = STATE_CONNECTION_ERROR;						
					}
				} else {
					// Sends the player id and the typed name. As in createPrivateGame, a dropped
					// connection is checked before the response code.
					final int response = connection.joinGame(profile.getPlayerId(),gameName);
					if(!connection.isConnected()) {
							if(currentState == STATE_JOINING_PRIVATE) {
								currentState = STATE_CONNECTION_ERROR;						
							}
					} else if(response == 23) {
						// no such game
						currentState = STATE_JOIN_PRIVATE_GAME_ERROR_NO_GAME;						
						connection.close();
					} else if(response == 3) {
						// server full
						currentState = STATE_SERVER_FULL_ERROR;						
						connection.close();
					} else {
						// Any response other than 23 or 3 is taken as joined. The settings are
						// then awaited with the same line format and parsing as createPrivateGame.
						currentState = STATE_WAITING_FOR_FRIENDS;
						String line;
						boolean gotSettings=false;
						while(!gotSettings&&connection.isConnected()) {
							line = connection.readLine();							
							if(line == null) {
								break;
							}
							final String [] fields = line.split(":");
							try {
								int type = Integer.parseInt(fields[0]);
								game.getLogger().log("Got back "+line);
								// message type 4 carries the game settings
								if(type == 4) {
									viewState.setPlayerCount(Integer.parseInt(fields[1]));
									viewState.setTokenCount(Integer.parseInt(fields[2]));
									viewState.setSixToStart(Integer.parseInt(fields[3])==1);
									viewState.setBonusTiles(Integer.parseInt(fields[4])==1);
									gotSettings = true;
								}
							} catch(final NumberFormatException e){
								//do nothing
							}
						}
						// A dropped connection after the loop shows the error only if the screen
						// is still waiting for friends.
						if(!connection.isConnected()) {
								if(currentState == STATE_WAITING_FOR_FRIENDS) {
									currentState = STATE_CONNECTION_ERROR;						
								}
						} else {
							viewState.setMode(1);
							viewState.fadeOut();
							currentState = STATE_START_GAME;
						}
					}
				}
			}
		}.start();		
	}
	/**
	 * Like the private paths, the connection error is set only while the screen is still in the
	 * state this method set, so a cancel stays on the online menu.
	 */
	private void joinPublicGame() {
		// The public flow shows the connecting panel until the server answers, and then the
		// waiting-for-players panel.
		currentState = STATE_CONNECTING_TO_PUBLIC;
		
		new Thread ( ) {
			@Override
			public void run() {
				final Connection connection = game.getConnection();
				// Unlike the private paths, any connection still open is closed before a new one
				// is opened.
				connection.close();
				connection.open();
				if(!connection.isConnected()) {
					if(currentState == STATE_CONNECTING_TO_PUBLIC) {
						currentState = STATE_CONNECTION_ERROR;
					}
				} else {
					// Sends the player id and the display name. Only response 3 is treated as a
					// refusal, and any other value continues to the waiting loop.
					final int response = connection.joinPublicGame(profile.getPlayerId(), profile.getPlayerName());
					if(!connection.isConnected()) {
						if(currentState == STATE_CONNECTING_TO_PUBLIC) {
							currentState = STATE_CONNECTION_ERROR;
						}
					} else if(response == 3) {
						// server full
						currentState = STATE_SERVER_FULL_ERROR;						
						connection.close();
					} else {
						
						if(!connection.isConnected()) {
							if(currentState == STATE_CONNECTING_TO_PUBLIC) {
								currentState = STATE_CONNECTION_ERROR;
							}
						} else {
							// The public flow waits under its own state, so the guard after the
							// loop compares with STATE_WAITING_FOR_PLAYERS, not
							// STATE_WAITING_FOR_FRIENDS.
							currentState = STATE_WAITING_FOR_PLAYERS;
							String line;
							boolean gotSettings=false;
							while(!gotSettings&&connection.isConnected()) {
								line = connection.readLine();							
								if(line == null) {
									break;
								}
								final String [] fields = line.split(":");
								try {
									int type = Integer.parseInt(fields[0]);
									game.getLogger().log("Got back "+line);
									// message type 4 carries the game settings
									if(type == 4) {
										viewState.setPlayerCount(Integer.parseInt(fields[1]));
										viewState.setTokenCount(Integer.parseInt(fields[2]));
										viewState.setSixToStart(Integer.parseInt(fields[3])==1);
										viewState.setBonusTiles(Integer.parseInt(fields[4])==1);
										gotSettings = true;
									}
								} catch(final NumberFormatException e){
									//do nothing
								}
							}
							if(!connection.isConnected()) {
									if(currentState == STATE_WAITING_FOR_PLAYERS) {
										currentState = STATE_CONNECTION_ERROR;						
									}
							} else {
								// The same hand-off as the private paths: mode 1, fade out, then
								// STATE_START_GAME for advancePendingAction.
								viewState.setMode(1);
								viewState.fadeOut();
								currentState = STATE_START_GAME;
							}
						}
						
						
					}
				}
			}
		}.start();
	}
	

	/**
	 * Called once per game tick. It builds the touch, stops during an interstitial, steps the demo
	 * board, and then either handles menu input or advances the fade, never both in one call.
	 */
	@Override
	public void update() {
		
		Frame frame = game.getFrame();
		Viewport viewport = frame.getViewport();
		// Built from the viewport's current touch position, radius and frame scale. Every
		// Hit.tapped call below tests buttons against this same object, so one update sees one
		// touch.
		Touch touch = new Touch(viewport.x,viewport.y,viewport.touchRadius,
				frame.getScale());
		
		// While an interstitial ad shows, nothing is cleared or handled.
		if(viewState.isInterstitialShowing()) {
			return;
		}
		
		// Stepped before the animator check, so the demo board behind the menus keeps moving
		// during fades as well.
		gameEngine.stepDemo();
		
		// The menu switch below runs only when getAnimator().isFinished() is true. Otherwise the
		// pending action is advanced.
		if(viewState.getAnimator().isFinished()) {

			// isLoginPending() is called on every such update, whether or not a tap happened.
			if(viewState.isLoginPending()) {
				// The pending flag is cleared before the message is sent, so each login request
				// sends message 10 only once. signingIn then blocks the menu switch below.
				viewState.setLoginPending(false);
				viewState.setSigningIn(true);
				Handler2.handler.sendEmptyMessage(10);
			}

			// While signing in, no state case runs. Taps are ignored and the throbber does not
			// advance.
			if(!viewState.isSigningIn() ) {
				switch(currentState) {
					case(STATE_MAIN):{
						if(Hit.tapped(playButton, touch)) {
							currentState = STATE_PLAY_MENU;
						} else if(Hit.tapped(optionsButton, touch)) {
							// Options and high scores fade out first. The state stays put until
							// advancePendingAction sees the fade end and switches screens, while
							// the play menu changes at once without a fade.
							currentState = STATE_OPTIONS_MENU;
							viewState.fadeOut();
						} else if(Hit.tapped(highscoresButton, touch)) {
							currentState = STATE_HIGHSCORES;
							viewState.fadeOut();
						} else if(viewState.consumeBackPressed()||Hit.tapped(exitButton, touch)) {
							Handler2.handler.sendEmptyMessage(-1);
						}
						break;
					}
					
					case(STATE_PLAY_MENU):{
						if(Hit.tapped(offlineButton, touch)) {
							currentState = STATE_OFFLINE_SETUP;
						} else if(Hit.tapped(onlineButton, touch)) {
							currentState = STATE_ONLINE_MENU;
						} else if(Hit.tapped(backButton, touch)) {
							currentState = STATE_MAIN;
						}
						break;
					}
					case(STATE_ONLINE_MENU):{
						if(Hit.tapped(joinPublicGameButton, touch)) {
							joinPublicGame();
						} else if(Hit.tapped(joinPrivateGameButton, touch)) {
							// Text entry is set to 1 before the message is sent, so
							// STATE_ENTERING_PRIVATE_NAME waits until the entry returns to 0. The
							// join path sends "2", and the name box in the create panel sends "1".
							viewState.setTextEntry(1);
							Message msg = Message.obtain(Handler2.handler,8,"2");
							Handler2.handler.sendMessage(msg);
							currentState = STATE_ENTERING_PRIVATE_NAME;
						} else if(Hit.tapped(createPrivateGameButton, touch)) {
							currentState = STATE_CREATE_PRIVATE_MENU;
						} else if(Hit.tapped(backButton, touch)) {
							currentState = STATE_PLAY_MENU;
						}
						break;
					}
					case(STATE_ENTERING_PRIVATE_NAME):{						
						// The name is read only once getTextEntry() is 0. A null or empty name goes back
						// to the online menu instead of joining.
						if(viewState.getTextEntry()==0) {
							final String gameName = profile.getPrivateGameName();
							if(gameName==null||gameName.length()==0) {
								currentState = STATE_ONLINE_MENU;
							} else {
								joinPrivateGame(gameName);
							}
						}
						break;
					}
					case(STATE_CREATE_PRIVATE_MENU):{
						twoPlayersButtonTop.enabled = false;
						threePlayersButtonTop.enabled = false;
						fourPlayersButtonTop.enabled = false;
						twoPlayersButtonBottom.enabled = false;
						threePlayersButtonBottom.enabled = false;
						fourPlayersButtonBottom.enabled = false;
						yesButtonTop.enabled = false;
						noButtonTop.enabled = false;
						yesButtonBottom.enabled = false;
						noButtonBottom.enabled = false;

						// Create can be tapped only once a name has been typed.
						// getPrivateGameName() must not return null here, because isEmpty() is
						// called on it directly, while the join path checks for null.
						createButton.enabled = !profile.getPrivateGameName().isEmpty();
						if(Hit.tapped(twoPlayersButtonTop, touch)) {
							profile.setOnlinePlayers(2);
						} else if(Hit.tapped(threePlayersButtonTop, touch)) {
							profile.setOnlinePlayers(3);
						} else if(Hit.tapped(fourPlayersButtonTop, touch)) {
							profile.setOnlinePlayers(4);
						} else if(Hit.tapped(twoPlayersButtonBottom, touch)) {
							profile.setOnlineTokens(2);							
						} else if(Hit.tapped(threePlayersButtonBottom, touch)) {
							profile.setOnlineTokens(3);							
						} else if(Hit.tapped(fourPlayersButtonBottom, touch)) {
							profile.setOnlineTokens(4);							
						} else if(Hit.tapped(yesButtonTop, touch)) {
							profile.setOnlineSixToStart(true);
						} else if(Hit.tapped(noButtonTop, touch)) {
							profile.setOnlineSixToStart(false);
						} else if(Hit.tapped(yesButtonBottom, touch)) {
							profile.setOnlineBonusTiles(true);
						} else if(Hit.tapped(noButtonBottom, touch)) {
							profile.setOnlineBonusTiles(false);
						} else if(Hit.tapped(gameNameBox, touch)) {
							// Opens text entry but stays in the create panel. draw() reads the
							// name from the profile every frame, so the typed text shows as soon
							// as the profile holds it.
							viewState.setTextEntry(1);
							Message msg = Message.obtain(Handler2.handler,8,"1");
							Handler2.handler.sendMessage(msg);
						} else if(Hit.tapped(createButton, touch)) {
							// All settings are read from the profile at the moment of the tap.
							// createPrivateGame switches the state to creating before this update
							// returns, so later taps on this panel are no longer tested.
							createPrivateGame(profile.getPrivateGameName(),profile.getOnlinePlayers(),profile.getOnlineTokens(),profile.isOnlineSixToStart(),profile.isOnlineBonusTiles());		
						} else if(Hit.tapped(backSmallButton, touch)) {
							currentState = STATE_ONLINE_MENU;
						}
						// The button for the current choice is left disabled and the others are
						// enabled. For example, getOnlinePlayers() == 3 disables threePlayersButtonTop
						// and enables the two and four buttons. A yes/no pair works the same way:
						// the side already chosen is disabled.
						this.twoPlayersButtonTop.enabled = profile.getOnlinePlayers() != 2;
						threePlayersButtonTop.enabled = profile.getOnlinePlayers() != 3;
						fourPlayersButtonTop.enabled = profile.getOnlinePlayers() != 4;
						twoPlayersButtonBottom.enabled = profile.getOnlineTokens() != 2;
						threePlayersButtonBottom.enabled = profile.getOnlineTokens() != 3;
						fourPlayersButtonBottom.enabled = profile.getOnlineTokens() != 4;
						noButtonTop.enabled = profile.isOnlineSixToStart();
						yesButtonTop.enabled = !profile.isOnlineSixToStart();
						noButtonBottom.enabled = profile.isOnlineBonusTiles();
						yesButtonBottom.enabled = !profile.isOnlineBonusTiles();
						break;
					}
					case(STATE_OFFLINE_SETUP):{
						twoPlayersButtonTop.enabled = false;
						threePlayersButtonTop.enabled = false;
						fourPlayersButtonTop.enabled = false;
						twoPlayersButtonBottom.enabled = false;
						threePlayersButtonBottom.enabled = false;
						fourPlayersButtonBottom.enabled = false;
						yesButtonTop.enabled = false;
						noButtonTop.enabled = false;
						yesButtonBottom.enabled = false;
						noButtonBottom.enabled = false;
						
						if(Hit.tapped(twoPlayersButtonTop, touch)) {
							profile.setOfflinePlayers(2);
						} else if(Hit.tapped(threePlayersButtonTop, touch)) {
							profile.setOfflinePlayers(3);
						} else if(Hit.tapped(fourPlayersButtonTop, touch)) {
							profile.setOfflinePlayers(4);
						} else if(Hit.tapped(twoPlayersButtonBottom, touch)) {
							profile.setOfflineTokens(2);
						} else if(Hit.tapped(threePlayersButtonBottom, touch)) {
							profile.setOfflineTokens(3);
						} else if(Hit.tapped(fourPlayersButtonBottom, touch)) {
							profile.setOfflineTokens(4);
						} else if(Hit.tapped(yesButtonTop, touch)) {
							profile.setOfflineSixToStart(true);
						} else if(Hit.tapped(noButtonTop, touch)) {
							profile.setOfflineSixToStart(false);
						} else if(Hit.tapped(yesButtonBottom, touch)) {
							profile.setOfflineBonusTiles(true);
						} else if(Hit.tapped(noButtonBottom, touch)) {
							profile.setOfflineBonusTiles(false);
						} else if(Hit.tapped(playSmallButton, touch)) {
							// The offline settings are copied into viewState so the next screen
							// starts with them. Mode 0 marks the game as offline, where the online
							// paths use 1.
							viewState.setPlayerCount(profile.getOfflinePlayers());
							viewState.setTokenCount(profile.getOfflineTokens());
							viewState.setSixToStart(profile.isOfflineSixToStart());
							viewState.setBonusTiles(profile.isOfflineBonusTiles());
							
							viewState.setMode(0);
							// The screen switch waits for the fade: advancePendingAction calls
							// setScreen(3) once the animator reports it has finished.
							currentState = STATE_START_GAME;
							viewState.fadeOut();
						} else if(Hit.tapped(backSmallButton, touch)) {
							currentState = STATE_PLAY_MENU;
						}
						
						
						// The same rule as the online panel: the current choice is disabled and
						// the other buttons are enabled. For example, getOfflineTokens() == 2
						// leaves twoPlayersButtonBottom disabled.
						this.twoPlayersButtonTop.enabled = profile.getOfflinePlayers() != 2;
						threePlayersButtonTop.enabled = profile.getOfflinePlayers() != 3;
						fourPlayersButtonTop.enabled = profile.getOfflinePlayers() != 4;
						twoPlayersButtonBottom.enabled = profile.getOfflineTokens() != 2;
						threePlayersButtonBottom.enabled = profile.getOfflineTokens() != 3;
						fourPlayersButtonBottom.enabled = profile.getOfflineTokens() != 4;
						noButtonTop.enabled = profile.isOfflineSixToStart();
						yesButtonTop.enabled = !profile.isOfflineSixToStart();
						noButtonBottom.enabled = profile.isOfflineBonusTiles();
						yesButtonBottom.enabled = !profile.isOfflineBonusTiles();
						
						break;
					}
					case(STATE_CONNECTING_TO_PUBLIC):
					case(STATE_CREATING_PRIVATE):
					case(STATE_JOINING_PRIVATE):
					case(STATE_WAITING_FOR_PLAYERS):
					case(STATE_WAITING_FOR_FRIENDS):
					{
						// advance the throbber animation; taps are checked only on updates without a frame change
						updatesLeftToThisFrame--;
						// With TICKS_PER_FRAME = 4 the counter runs 4, 3, 2, 1, 0 and then -1, which
						// advances the frame. That is five updates per frame and 40 for all eight
						// frames. Cancel taps are read on four of every five updates.
						if(updatesLeftToThisFrame < 0) {
							
							currentFrame++;
							if(currentFrame >= throbberFrames.length) {
								currentFrame = 0;
							}
							updatesLeftToThisFrame = TICKS_PER_FRAME;
						} else if(Hit.tapped(cancelButton, touch)) {
							// cancelJoin runs on the loop thread while the worker may still be
							// blocked on the connection. The panel changes at once, without
							// waiting for the worker.
							cancelJoin();
						}
						break;
					}
					case(STATE_JOIN_PRIVATE_GAME_ERROR_NO_GAME):
					case(STATE_CREATING_PRIVATE_ERROR_NAME_IN_USE):
					case(STATE_CONNECTION_ERROR):
					case(STATE_SERVER_FULL_ERROR):
					{
						// All four error states share this OK tap, which returns to the online menu.
						if(Hit.tapped(okButton, touch)) {
							// The error states keep the connection closed, because each error
							// branch closes it or has lost it. A new attempt from the online menu
							// opens it again.
							currentState = STATE_ONLINE_MENU;
						}
						break;
					}
					
				}
			}
		} else {
			advancePendingAction();
		}
		
	}
	
	/**
	 * Draws the board and tokens left by gameEngine, darkens them, and then draws the panel for
	 * currentState on top.
	 */
	@Override
	public void draw(GL10 gl) {
		// Clears both buffers and resets the matrix each frame. glScalef maps the 480 by 800
		// layout to the surface, so a scaleX of 1.5 makes 480 units fill 720 pixels, and the z
		// scale of 0 flattens depth.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity ( ) ;
		gl.glScalef(scaleX,scaleY, 0f);
		
		canvas.begin ( ) ;
		
		
		
		canvas.translate(0, 0);
		
		drawBoard ( );
		
		// Draws every token of the first playerCount players from gameEngine. The image is picked
		// by token.owner, and the position is truncated to whole units.
		for(int i = 0;i<gameEngine.playerCount;i++) {
			for(final Token token:gameEngine.players [i].tokens) {
				canvas.drawImage(tokens [token.owner], (int)token.currentX, (int)token.currentY);
			}
			
		}
		
		// Black at 0.6 alpha over the whole 480 by 800 area darkens the demo board, so that the
		// panels drawn next stand out.
		Drawing.fillRect(0, 0, 480, 800, 0, 0, 0, 0.6f,canvas);
		
		
		
		
		// currentState is read once here, so a worker thread that changes it during the frame
		// cannot mix two panels in one draw.
		switch(currentState) {
		case(STATE_INITIAL):
		case(STATE_MAIN):
		// The initial and options states draw the main menu too, so it stays visible during the
		// fade-in from enter() and the fade-out to options.
		case(STATE_OPTIONS_MENU): {
				
			canvas.drawImage(logoImage, 22, 16);

			drawButton(playButton,0);
			drawButton(optionsButton,1);
			drawButton(highscoresButton,2);
			drawButton(exitButton,3);


			// clip is shared with the name box in the create panel, so it is set in full before
			// each drawText. Here it marks the bottom 160-unit band, from 640 to 800.
			clip.x=0;
			clip.y=640;
			clip.width=480;
			clip.height=160;
			textRenderer.drawText(0,1,"EXAMPLE STUDIO 2023",20,clip,1,1,0,null);

			break;
		}
		case(STATE_PLAY_MENU): {
				
			canvas.drawImage(logoImage, 22, 16);

			drawButton(offlineButton,0);
			drawButton(onlineButton,1);
								
			// Index 3 is passed for back, as for exit on the main menu, so slot 2 stays empty on
			// this panel.
			drawButton(backButton,3);
			break;
		}
		case(STATE_OFFLINE_SETUP):{
			canvas.drawImage(logoImage, 22, 16);
			
			canvas.drawImage(playersImage, 25, 191);
			canvas.drawImage(tokensImage, 25, 287);
			canvas.drawImage(sixToStartImage, 22, 365);
			canvas.drawImage(bonusTilesImage, 53, 461);
			
			// These ten buttons draw with the enabled flags that update() set last, which mark the
			// current settings.
			drawTinyButton(twoPlayersButtonTop,4);
			drawTinyButton(threePlayersButtonTop,4);
			drawTinyButton(fourPlayersButtonTop,4);
			drawTinyButton(twoPlayersButtonBottom,4);
			drawTinyButton(threePlayersButtonBottom,4);
			drawTinyButton(fourPlayersButtonBottom,4);
			drawTinyButton(noButtonTop,4);
			drawTinyButton(yesButtonTop,4);
			drawTinyButton(noButtonBottom,4);
			drawTinyButton(yesButtonBottom,4);
			
			drawSmallButton(backSmallButton,0);
			drawSmallButton(playSmallButton,3);
			
			break;
		}
		case(STATE_ONLINE_MENU): {
			canvas.drawImage(logoImage, 22, 16);

			drawButton(joinPublicGameButton,0);
			drawButton(joinPrivateGameButton,1);
			drawButton(createPrivateGameButton,2);
			drawButton(backButton,3);
			break;
		}
		// The name-entry state reuses the joining panel. The throbber frame does not advance here,
		// because update() advances it only in the five waiting states.
		case(STATE_ENTERING_PRIVATE_NAME):
		case(STATE_JOINING_PRIVATE):{
				
			canvas.drawImage(joiningPrivateImage, 79, 83);
			
			canvas.drawImage(throbberFrames [currentFrame], 205, 365);
			
			drawButton(cancelButton,1);
			break;
		}
		case(STATE_CREATE_PRIVATE_MENU):{
			
			canvas.drawImage(logoImage, 22, 16);
			
			canvas.drawImage(playersImage, 25, 191);
			canvas.drawImage(tokensImage, 25, 287);
			canvas.drawImage(sixToStartImage, 22, 365);
			canvas.drawImage(bonusTilesImage, 53, 461);
			canvas.drawImage(gameNameImage, 59, 557);
			
			drawTinyButton(twoPlayersButtonTop,4);
			drawTinyButton(threePlayersButtonTop,4);
			drawTinyButton(fourPlayersButtonTop,4);
			drawTinyButton(twoPlayersButtonBottom,4);
			drawTinyButton(threePlayersButtonBottom,4);
			drawTinyButton(fourPlayersButtonBottom,4);
			drawTinyButton(noButtonTop,4);
			drawTinyButton(yesButtonTop,4);
			drawTinyButton(noButtonBottom,4);
			drawTinyButton(yesButtonBottom,4);
			
			// Drawn straight from its texture, and its bounds are then reused as the clip. The
			// name is read from the profile on every frame.
			canvas.drawImage(gameNameBox.texture, gameNameBox.x, gameNameBox.y);
			clip.x = gameNameBox.x;
			clip.y = gameNameBox.y;
			clip.width = gameNameBox.width;
			clip.height = gameNameBox.height;
			textRenderer.drawText(0,1, profile.getPrivateGameName(),20,clip,1,1,0,null);
			
			drawSmallButton(backSmallButton,0);
			drawSmallButton(createButton,3);
			
			break;
		}
		case(STATE_CONNECTING_TO_PUBLIC):{
			
			canvas.drawImage(connectingImage, 92, 83);
			
			canvas.drawImage(throbberFrames [currentFrame], 205, 365);
			
			drawButton(cancelButton,1);
			break;
		}
		case(STATE_CREATING_PRIVATE):{
				
			canvas.drawImage(creatingPrivateImage, 54, 83);
			
			canvas.drawImage(throbberFrames [currentFrame], 205, 365);
			
			drawButton(cancelButton,1);
			break;
		}		
		case(STATE_JOIN_PRIVATE_GAME_ERROR_NO_GAME):{
				

			canvas.drawImage(noSuchPrivateGameImage, 97, 83);
									
			drawButton(okButton,0);
			break;
		}
		case(STATE_WAITING_FOR_PLAYERS):{
				
			canvas.drawImage(waitingForPlayersImage, 41, 83);
			
			canvas.drawImage(throbberFrames [currentFrame], 205, 365);
			
			drawButton(cancelButton,1);
			break;
		}		
		case(STATE_WAITING_FOR_FRIENDS):{
				
			canvas.drawImage(waitingForFriendsImage, 69, 83);
			
			canvas.drawImage(throbberFrames [currentFrame], 205, 365);
			
			drawButton(cancelButton,1);
			break;
		}	
		case(STATE_CREATING_PRIVATE_ERROR_NAME_IN_USE):{
				
			canvas.drawImage(chooseAnotherNameImage, 59, 83);
									
			drawButton(okButton,1);
			break;
		}
		case(STATE_CONNECTION_ERROR):{
			
			// Each error panel places its image and its OK button by its own coordinates and
			// index. All four are handled by the same OK tap in update().
			canvas.drawImage(failedImage, 8, 215);
									
			drawButton(okButton,3);
			break;
		}
		case(STATE_SERVER_FULL_ERROR):{
			
			canvas.drawImage(serverFullImage, 96, 215);
									
			drawButton(okButton,0);
			break;
		}
		// STATE_START_GAME and STATE_HIGHSCORES fall here, so only the darkened board shows while
		// their fade-out runs.
		default:
			break;
		}
				
				

	}
	
	/**
	 * Resets the game state and starts a board in gameEngine for draw() to show behind the menus.
	 * Each entry starts in STATE_INITIAL.
	 */
	@Override
	public void enter() {
		
			
    	// Starts the fade that advancePendingAction watches. Together with STATE_INITIAL set
    	// below, the end of this fade brings up the main menu.
    	viewState.fadeIn ( );
    	// The demo board uses 4 players with 4 tokens each and both options off. draw() iterates
    	// gameEngine.playerCount and players to show it.
    	gameEngine.startGame(4,4,
    			false,false,profile.getTokenColour());
    	gameEngine.markDemo ( );

        // The screen is kept on only while no interstitial ad shows.
        game.getDisplay().setKeepScreenOn(!viewState.isInterstitialShowing());

		// Each visit starts from STATE_INITIAL, so menu choices made before leaving the screen are
		// not kept.
		currentState = STATE_INITIAL;
	}

}
