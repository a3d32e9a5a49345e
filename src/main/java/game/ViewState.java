/*
 * Holds screen and menu state as plain fields with getters and setters: the current screen and
 * mode, match settings, banner and interstitial flags, sign-in flags and a pending Back press.
 * Only consumeBackPressed, isSigningIn and the two fade methods do more than store or return a
 * value; the fade methods pass their arguments to the shared animator.
 */
package game;

import graphics.Input;

public class ViewState {
    /**
     * Created once together with the view and returned by getAnimator, so fades started here and
     * any caller of getAnimator act on the same object.
     */
    private final Input animator = new Input();
    /**
     * playerCount, tokenCount, bonusTiles and sixToStart are stored exactly as given, and no range
     * is checked here.
     */
    private int playerCount;
    private int screen;
    private int tokenCount;
    /**
     * Set to true by setBackPressed and cleared when consumeBackPressed reads it.
     */
    private boolean backPressed;
    private boolean signingIn;
    private boolean locked;
    private boolean bonusTiles;
    private boolean sixToStart;
    private boolean bannerShowing;
    private boolean interstitialShowing;
    private int mode;
    private int textEntry;
    /**
     * interstitialReady and interstitialShowing are separate flags, and setting one leaves the
     * other unchanged.
     */
    private boolean interstitialReady;
    /**
     * loginPending is kept apart from signingIn and locked, and isSigningIn does not read it.
     */
    private boolean loginPending;

    /**
     * This returns the flag and clears it, so only the first caller sees a pending Back press.
     */
    public boolean consumeBackPressed() {
        boolean pressed = backPressed;
        backPressed = false;
        return pressed;
    }

    public void setSixToStart(boolean sixToStart) {
        this.sixToStart = sixToStart;
    }

    public void setInterstitialShowing(boolean interstitialShowing) {
        this.interstitialShowing = interstitialShowing;
    }

    public void setInterstitialReady(boolean interstitialReady) {
        this.interstitialReady = interstitialReady;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void fadeIn() {
        // fadeIn and fadeOut pass identical values and differ only in the final flag.
        animator.animate(0.0F, 0.0F, 0.0F, 15.0F, true);
    }

    public void fadeOut() {
        animator.animate(0.0F, 0.0F, 0.0F, 15.0F, false);
    }

    public int getTokenCount() {
        return tokenCount;
    }

    public Input getAnimator() {
        return animator;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public int getMode() {
        return mode;
    }

    public int getTextEntry() {
        return textEntry;
    }

    public int getScreen() {
        return screen;
    }

    public boolean isSigningIn() {
        // locked overrides signingIn, so a locked view always reports false here.
        return !locked && signingIn;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isBonusTiles() {
        return bonusTiles;
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public boolean isBannerShowing() {
        return bannerShowing;
    }

    public boolean isSixToStart() {
        return sixToStart;
    }

    public boolean isInterstitialShowing() {
        return interstitialShowing;
    }

    public boolean isInterstitialReady() {
        return interstitialReady;
    }

    public void setSigningIn(boolean signingIn) {
        this.signingIn = signingIn;
    }

    public void setBackPressed(boolean backPressed) {
        this.backPressed = backPressed;
    }

    public void setBonusTiles(boolean bonusTiles) {
        this.bonusTiles = bonusTiles;
    }

    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }

    public void setTokenCount(int tokenCount) {
        this.tokenCount = tokenCount;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void setBannerShowing(boolean bannerShowing) {
        this.bannerShowing = bannerShowing;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTextEntry(int textEntry) {
        this.textEntry = textEntry;
    }
}
