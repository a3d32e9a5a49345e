/*
 * Keeps the player's preferences and login status in memory and round-trips them through a flat
 * XML element. toXml writes one child per stored field. loadFromXml reads the same element names
 * through XmlUtil, then normalises the identity fields, counts one more startup and derives the
 * login state from whether an id is present. lobbyName, loginState and loginError are never
 * written, so they last only for the session. Only the login state and error methods are
 * synchronized, so those two fields are read and written under the object's lock while the rest
 * have no locking.
 */
package game;

import org.w3c.dom.Element;
import util.XmlUtil;

public class Settings {
    /**
     * Becomes 0 after a load without a player id and 1 after a load with one; either setLoginState
     * replaces it.
     */
    private int loginState;
    /**
     * These defaults apply until loadFromXml runs, which overwrites every persisted field.
     */
    private boolean firstRun = true;
    private String playerId;
    /**
     * Also the fallback loadFromXml uses for a missing or blank name.
     */
    private String playerName = "PLAYER";
    private boolean soundEnabled = true;
    private int tokenColour = 0;
    private int offlinePlayers = 3;
    private int offlineTokens = 2;
    private int onlinePlayers = 2;
    private int onlineTokens = 2;
    /**
     * Counts loads, since each loadFromXml adds one to the stored value.
     */
    private int startups = 1;
    private boolean onlineSixToStart = false;
    private boolean offlineSixToStart = false;
    private boolean offlineBonusTiles = true;
    private boolean onlineBonusTiles = true;
    private String privateGameName = "";
    private int loginError;
    private String lobbyName;

    /**
     * The one-argument form clears any earlier error, so a state set this way reports error 0.
     */
    public synchronized void setLoginState(int state) {
        this.loginState = state;
        this.loginError = 0;
    }

    public synchronized void setLoginState(int state, int error) {
        this.loginState = state;
        this.loginError = error;
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<settings>");
        sb.append("<first_run>");
        // Booleans are appended as true or false and ints as decimal digits.
        sb.append(firstRun);
        sb.append("</first_run>");
        sb.append("<startups>");
        sb.append(startups);
        sb.append("</startups>");
        // player_id and player_name are left out when null; every other field is always written,
        // with private_game_name escaped even when empty.
        if (playerId != null) {
            sb.append("<player_id>");
            sb.append(escape(playerId));
            sb.append("</player_id>");
        }
        if (playerName != null) {
            sb.append("<player_name>");
            sb.append(escape(playerName));
            sb.append("</player_name>");
        }
        sb.append("<token_colour>");
        sb.append(tokenColour);
        sb.append("</token_colour>");
        sb.append("<offline_number_of_players>");
        sb.append(offlinePlayers);
        sb.append("</offline_number_of_players>");
        sb.append("<offline_number_of_tokens>");
        sb.append(offlineTokens);
        sb.append("</offline_number_of_tokens>");
        sb.append("<offline_six_to_start>");
        sb.append(offlineSixToStart);
        sb.append("</offline_six_to_start>");
        sb.append("<offline_bonus_tiles>");
        sb.append(offlineBonusTiles);
        sb.append("</offline_bonus_tiles>");
        sb.append("<online_number_of_players>");
        sb.append(onlinePlayers);
        sb.append("</online_number_of_players>");
        sb.append("<online_number_of_tokens>");
        sb.append(onlineTokens);
        sb.append("</online_number_of_tokens>");
        sb.append("<online_six_to_start>");
        sb.append(onlineSixToStart);
        sb.append("</online_six_to_start>");
        sb.append("<online_bonus_tiles>");
        sb.append(onlineBonusTiles);
        sb.append("</online_bonus_tiles>");
        sb.append("<private_game_name>");
        sb.append(escape(privateGameName));
        sb.append("</private_game_name>");
        sb.append("<sound_enabled>");
        sb.append(soundEnabled);
        sb.append("</sound_enabled>");
        sb.append("</settings>");
        return sb.toString();
    }

    /**
     * Escapes the characters that would end or break an element's text, so a typed name reads back
     * as typed.
     */
    private static String escape(String text) {
        // The ampersand is replaced first so that the ampersands added by the later replacements
        // are not escaped again; quotes are left unchanged, which element text allows.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public void loadFromXml(Element element) {
        // Every persisted field is overwritten from element; what a missing child yields depends
        // on XmlUtil.
        firstRun = XmlUtil.getBoolean("first_run", element);
        startups = XmlUtil.getInt("startups", element);
        playerId = XmlUtil.getString("player_id", element);
        playerName = XmlUtil.getString("player_name", element);
        tokenColour = XmlUtil.getInt("token_colour", element);
        offlinePlayers = XmlUtil.getInt("offline_number_of_players", element);
        onlinePlayers = XmlUtil.getInt("online_number_of_players", element);
        offlineTokens = XmlUtil.getInt("offline_number_of_tokens", element);
        onlineTokens = XmlUtil.getInt("online_number_of_tokens", element);
        offlineSixToStart = XmlUtil.getBoolean("offline_six_to_start", element);
        onlineSixToStart = XmlUtil.getBoolean("online_six_to_start", element);
        offlineBonusTiles = XmlUtil.getBoolean("offline_bonus_tiles", element);
        onlineBonusTiles = XmlUtil.getBoolean("online_bonus_tiles", element);
        privateGameName = XmlUtil.getString("private_game_name", element);
        soundEnabled = XmlUtil.getBoolean("sound_enabled", element);
        // An empty id becomes null, so toXml later omits player_id and the login state below
        // becomes 0.
        if (playerId != null && playerId.length() == 0) {
            playerId = null;
        }
        // A null, empty or whitespace-only name falls back to PLAYER; a name with surrounding
        // spaces is kept untrimmed.
        if (playerName == null || playerName.trim().length() == 0) {
            playerName = "PLAYER";
        }
        // A file saved with startups 3 reads back as 4, so the count includes the current run.
        startups += 1;
        // The login error is left as it was.
        loginState = playerId == null ? 0 : 1;
    }

    /**
     * Setters store values as given, with no range checks; toXml writes them on the next save.
     */
    public void setOnlinePlayers(int players) {
        onlinePlayers = players;
    }

    public void setOnlineTokens(int tokens) {
        onlineTokens = tokens;
    }

    public void setLobbyName(String name) {
        lobbyName = name;
    }

    public void setPlayerId(String id) {
        playerId = id;
    }

    public void setPlayerName(String name) {
        playerName = name;
    }

    public void setPrivateGameName(String name) {
        privateGameName = name;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public void setTokenColour(int colour) {
        tokenColour = colour;
    }

    public int getLoginError() {
        return loginError;
    }

    public int getOfflinePlayers() {
        return offlinePlayers;
    }

    public int getOfflineTokens() {
        return offlineTokens;
    }

    public int getOnlinePlayers() {
        return onlinePlayers;
    }

    public int getOnlineTokens() {
        return onlineTokens;
    }

    public String getLobbyName() {
        return lobbyName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPrivateGameName() {
        return privateGameName;
    }

    /**
     * Synchronized to pair with the two setLoginState methods.
     */
    public synchronized int getLoginState() {
        return loginState;
    }

    public int getStartups() {
        return startups;
    }

    public int getTokenColour() {
        return tokenColour;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public boolean isOfflineSixToStart() {
        return offlineSixToStart;
    }

    public boolean isOfflineBonusTiles() {
        return offlineBonusTiles;
    }

    public boolean isOnlineSixToStart() {
        return onlineSixToStart;
    }

    public boolean isOnlineBonusTiles() {
        return onlineBonusTiles;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setFirstRun(boolean firstTime) {
        firstRun = firstTime;
    }

    public void setOfflineSixToStart(boolean six) {
        offlineSixToStart = six;
    }

    public void setOfflineBonusTiles(boolean bonus) {
        offlineBonusTiles = bonus;
    }

    public void setOfflinePlayers(int players) {
        offlinePlayers = players;
    }

    public void setOfflineTokens(int tokens) {
        offlineTokens = tokens;
    }

    public void setOnlineSixToStart(boolean six) {
        onlineSixToStart = six;
    }

    public void setOnlineBonusTiles(boolean bonus) {
        onlineBonusTiles = bonus;
    }
}
