// Stands in for the sign-in service of the platform's game services, which is not rebuilt here.
package standin;

import java.util.UUID;

/**
 * Stand-in for the sign-in service of the platform's game services, which is not rebuilt here.
 * The system property ludo.signin decides the outcome: unset or "ok" signs in, a number fails
 * with that number as the error code.
 */
public class SignIn {
  private int errorCode;

  /**
   * @param savedId the id of the player signed in before, or null
   * @return the player's id, or null when sign-in fails
   */
  public String signIn(String savedId) {
    String setting = System.getProperty("ludo.signin", "ok");
    if (!setting.equals("ok")) {
      errorCode = Integer.parseInt(setting);
      return null;
    }
    return savedId != null ? savedId : "player-" + UUID.randomUUID().toString().substring(0, 8);
  }

  public int errorCode() {
    return errorCode;
  }

  public void signOut() {}
}
