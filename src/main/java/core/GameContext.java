/*
 * One object, created in LudoActivity.onCreate and passed around. The constructor builds the
 * audio, asset, package and network services at once, while the GL-side helpers stay null until
 * the renderer calls their setters, so their getters return null before the surface exists.
 * Settings, Frame and Display are the same instances the Activity holds, so a change made from
 * either side is seen by both.
 */
package core;

import android.content.Context;

import assets.AssetException;

import game.GameEngine;
import game.Settings;
import game.ViewState;
import graphics.GlState;
import graphics.TextRenderer;
import graphics.TextureLoader;
import net.Connection;
import scores.HighscoreRepository;
import ui.TextInput;
import util.Effects;
import view.Frame;

/**
 * Holds the game's state and the services that the screens and engines use. The Activity builds
 * it; the renderer adds the GL helpers once the surface exists.
 */
public class GameContext {
  private final Context context;
  private final Settings settings;
  /**
   * Created here rather than passed in, so every holder of this context sees the same ViewState
   * that the Activity writes to.
   */
  private final ViewState viewState = new ViewState();
  private final Frame frame;
  private final Display display;
  private final Effects effects = new Effects();
  private final Logger logger = new Logger();
  private final Registry registry;
  private final Assets assets;
  private final SoundPlayer soundPlayer;
  private final Music music;
  private final Connection connection;
  private final HighscoreRepository repository;
  /**
   * glState, textureReloader and spriteBatcher have no getter here; this object only holds them.
   */
  private GlState glState;
  private TextureReloader textureReloader;
  private TextureLoader textureLoader;
  private SpriteBatcher spriteBatcher;
  private TextRenderer textRenderer;
  private TextInput textInput;
  private GameEngine gameEngine;

  /**
   * The game server, host:port, is the system property ludo.server, or else assets/server.txt.
   */
  public GameContext(Context context, Settings settings, Frame frame, Display display) throws AssetException {
    this.context = context;
    this.settings = settings;
    this.frame = frame;
    this.display = display;
    registry = new Registry(context.getPackageManager());
    assets = new Assets(context.getAssets());
    soundPlayer = new SoundPlayer(context, settings);
    music = new Music(context, settings);
    // server.txt is read even when the property is set, because the default argument is evaluated
    // first; so the asset must exist, or AssetException is thrown.
    String server = System.getProperty("ludo.server", assets.read("server.txt").trim());
    // Splitting at the last colon lets the host contain colons, so "a:b:7000" gives host "a:b" and
    // port 7000. With no colon, lastIndexOf is -1 and substring throws
    // StringIndexOutOfBoundsException; a port that is not a number throws NumberFormatException.
    String host = server.substring(0, server.lastIndexOf(':'));
    int port = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1).trim());
    // The connection and the highscore repository share one host and port.
    connection = new Connection(host, port);
    repository = new HighscoreRepository(host, port);
  }

  public Context getContext() {
    return context;
  }

  public ViewState getViewState() {
    return viewState;
  }

  public Settings getSettings() {
    return settings;
  }

  public Frame getFrame() {
    return frame;
  }

  public Display getDisplay() {
    return display;
  }

  public Effects getEffects() {
    return effects;
  }

  public Logger getLogger() {
    return logger;
  }

  public Registry getRegistry() {
    return registry;
  }

  public Assets assets() {
    return assets;
  }

  public SoundPlayer getSoundPlayer() {
    return soundPlayer;
  }

  public Music getMusic() {
    return music;
  }

  public Connection getConnection() {
    return connection;
  }

  public HighscoreRepository getRepository() {
    return repository;
  }

  public void setGlState(GlState glState) {
    this.glState = glState;
  }

  public void setTextureReloader(TextureReloader textureReloader) {
    this.textureReloader = textureReloader;
  }

  public TextureLoader getTextureLoader() {
    return textureLoader;
  }

  public void setTextureLoader(TextureLoader textureLoader) {
    this.textureLoader = textureLoader;
  }

  public void setSpriteBatcher(SpriteBatcher spriteBatcher) {
    this.spriteBatcher = spriteBatcher;
  }

  public TextRenderer getTextRenderer() {
    return textRenderer;
  }

  public void setTextRenderer(TextRenderer textRenderer) {
    this.textRenderer = textRenderer;
  }

  public TextInput getTextInput() {
    return textInput;
  }

  public void setTextInput(TextInput textInput) {
    this.textInput = textInput;
  }

  public GameEngine getGameEngine() {
    return gameEngine;
  }

  public void setGameEngine(GameEngine gameEngine) {
    this.gameEngine = gameEngine;
  }
}
