package net;

public class Connection {
  public Connection(String host, int port) {
    // TODO skeleton
  }

  public void open() {}

  public boolean isConnected() {
    return false;
  }

  public void close() {}

  public int createGame(String deviceId, String gameName, int players, int tokens, int sixToStart, int bonusTiles) {
    return -1;
  }

  public int joinGame(String deviceId, String gameName) {
    return -1;
  }

  public int joinPublicGame(String deviceId, String playerName) {
    return -1;
  }

  public String readLine() {
    return null;
  }

  public void sendTurnStart() {}

  public void sendMove(int tokenIndex) {}

  public void sendTurnEnd() {}
}
