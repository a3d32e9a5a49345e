package game;

import graphics.Input;

public class ViewState {
    private final Input animator = new Input();
    private int position;
    private int boardSize;
    private int cardCount;
    private boolean redraw;
    private boolean enabled;
    private boolean locked;
    private boolean highlighted;
    private boolean selected;
    private boolean visible;
    private boolean animating;
    private int offsetX;
    private int offsetY;
    private boolean flipped;
    private boolean dirty;

    /**
     * This returns the flag and clears it, so only the first caller sees a pending redraw.
     */
    public boolean consumeRedraw() {
        boolean r = redraw;
        redraw = false;
        return r;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public void startBlink() {
        // startBlink and stopBlink pass identical values and differ only in the final flag.
        animator.animate(0.0F, 0.0F, 0.0F, 15.0F, true);
    }

    public void stopBlink() {
        animator.animate(0.0F, 0.0F, 0.0F, 15.0F, false);
    }

    public int getCardCount() {
        return cardCount;
    }

    public Input getAnimator() {
        // This returns the single animator held by this object, not a copy.
        return animator;
    }

    public int getPosition() {
        return position;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public boolean isEnabled() {
        // locked overrides enabled, so a locked view always reports false here.
        return !locked && enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRedraw(boolean redraw) {
        this.redraw = redraw;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
