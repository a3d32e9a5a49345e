/*
 * Tracks where one token sits on the board and animates it square by square. startMoving derives a
 * per-tick step toward targetX and targetY and sets phase 2. stepTowardTarget applies that step
 * and, on arrival, snaps to the target, decrements stepsLeft and sets phase 1, after which advance
 * picks the next square and starts again.
 */
package game;

public class Token {
    private final GameEngine board;
    public int jailY;
    public int phase;
    public int owner;
    public int stage;
    public int position;
    public int targetX;
    public int targetY;
    public double stepX;
    public double stepY;
    public double currentX;
    public double currentY;
    public int stepsLeft;
    public boolean canMove;
    public int jailX;

    public Token(GameEngine game, int owner) {
        board = game;
        this.owner = owner;
    }

    private void computeStep() {
        double dx = targetX - currentX;
        double dy = targetY - currentY;
        // Uses Manhattan distance, so the absolute parts of the unit step sum to 1; for example,
        // dx 30 and dy -10 give 0.75 and -0.25, which startMoving scales to 4.5 and -1.5.
        double distance = Math.abs(dx) + Math.abs(dy);
        if (distance == 0.0) {
            stepX = 0.0;
            stepY = 0.0;
        } else {
            stepX = dx / distance;
            stepY = dy / distance;
        }
    }

    public void advance() {
        if (board.demo) {
            if (++position == 52) {
                position = 0;
            }
        } else if (stage == 1) {
            // A track token standing on the square coloured owner + 1 turns into its home lane at
            // 0; any other token moves on, wrapping from 51 to 0.
            int tileColor = board.track[position].colour;
            if (tileColor == 1 && owner == 0) {
                stage = 2;
                position = 0;
            } else if (tileColor == 2 && owner == 1) {
                stage = 2;
                position = 0;
            } else if (tileColor == 3 && owner == 2) {
                stage = 2;
                position = 0;
            } else if (tileColor == 4 && owner == 3) {
                stage = 2;
                position = 0;
            } else {
                position++;
                if (position == 52) {
                    position = 0;
                }
            }
        } else {
            position++;
        }

        if (stage == 2) {
            Square homeSquare = board.homeLanes[owner][position];
            targetX = homeSquare.xPos;
            targetY = homeSquare.yPos;
        } else {
            Square trackSquare = board.track[position];
            targetX = trackSquare.xPos;
            targetY = trackSquare.yPos;
        }
        startMoving();
    }

    public void stepTowardTarget() {
        currentX += stepX;
        currentY += stepY;
        // Arrival means being within one step on both axes, and a step that passes the target is
        // pulled back onto it.
        if (Math.abs(currentX - targetX) <= Math.abs(stepX) && Math.abs(currentY - targetY) <= Math.abs(stepY)) {
            currentX = targetX;
            currentY = targetY;
            stepsLeft--;
            phase = 1;
        }
    }

    public void startMoving() {
        computeStep();
        stepX *= 6.0;
        stepY *= 6.0;
        phase = 2;
    }
}
