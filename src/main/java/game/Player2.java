/*
 * Holds one player's four tokens and chooses or applies their moves on the shared GameEngine
 * board. playTurn asks the board to roll in state 0 and calls chooseMove in state 1. handleTap and
 * findTokenAt serve touch input, while moveToken and setTokenState apply moves that come from
 * elsewhere. Every move goes through applyStep, which frees the square being left, starts the
 * token's animation and passes the token and step count to board.selectPiece. launchToken first
 * puts a jailed token on startPosition.
 */
package game;

import collision.Hit;
import ui.Touch;
import util.Dice;

public class Player2 {
    public int startPosition;
    public boolean missesTurn;
    public boolean isRemote;
    public boolean isActive;
    public String playerName;
    public int[] tokenX;
    public int[] tokenY;
    public int selectedToken;
    public int tokensLeft;
    public GameEngine board;
    public Token[] tokens;
    public int rank;
    public int tokensInJail;

    public Player2(GameEngine game, int owner) {
        board = game;
        tokenX = new int[4];
        tokenY = new int[4];
        tokens = new Token[4];
        for (int i = 0; i < 4; i++) {
            tokens[i] = new Token(game, owner);
        }
    }

    /**
     * Walks the given number of squares round the 52-square track, and reaching a square coloured
     * owner + 1 ends the walk with false. Otherwise it reports whether an opponent token on the
     * track stands on the landing square. For example, position 50 with 3 steps checks 50, 51 and
     * 0 and lands on 1. Players 0 to 3 are read, so board.players needs four entries.
     */
    private boolean wouldCapture(Token token, int steps) {
        int pos = token.position;
        for (int i = 0; i < steps; i++) {
            if (board.track[pos].colour == token.owner + 1) {
                return false;
            }
            if (++pos == 52) {
                pos = 0;
            }
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < board.tokensPerPlayer; j++) {
                Token opp = board.players[i].tokens[j];
                if (opp.owner != token.owner && opp.position == pos && opp.stage == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void chooseMove(int diceValue) {
        Token selected = null;
        // With startRequiresSix, a jailed movable token is launched before anything else as long
        // as selectedToken is -1. launchFirstToken takes the first jailed token, movable or not,
        // and moves it 1.
        if (board.startRequiresSix) {
            boolean hasStartToken = false;
            for (int i = 0; i < board.tokensPerPlayer; i++) {
                Token t = tokens[i];
                if (t.canMove && t.phase == 0) {
                    hasStartToken = true;
                }
            }
            if (hasStartToken && selectedToken == -1 && launchFirstToken(1)) {
                return;
            }
            for (int i = 0; i < board.tokensPerPlayer; i++) {
                Token t = tokens[i];
                // The order of preference from here is a capture, taken only when Dice.next(3)
                // returns 0, then the only movable token, then one landing exactly on home
                // position 5 or on a square coloured 7 or 6, then the first movable token.
                if (t.canMove && wouldCapture(t, diceValue) && (Dice.next(3) == 0)) {
                    selected = tokens[i];
                    break;
                }
            }
            if (selected == null) {
                int movableCount = 0;
                for (int i = 0; i < board.tokensPerPlayer; i++) {
                    if (tokens[i].canMove) {
                        movableCount++;
                    }
                }
                if (movableCount == 1) {
                    for (int i = 0; i < board.tokensPerPlayer; i++) {
                        if (tokens[i].canMove) {
                            selected = tokens[i];
                            break;
                        }
                    }
                }
                if (selected == null) {
                    for (int i = 0; i < board.tokensPerPlayer; i++) {
                        Token t = tokens[i];
                        if (t.canMove) {
                            if (t.stage == 2 && t.position + diceValue == 5) {
                                selected = tokens[i];
                                break;
                            }
                            Square dest = board.computeDestination(t);
                            if (dest != null && (dest.colour == 7 || dest.colour == 6)) {
                                selected = tokens[i];
                                break;
                            }
                        }
                    }
                }
                if (selected == null) {
                    for (int i = 0; i < board.tokensPerPlayer; i++) {
                        if (tokens[i].canMove) {
                            selected = tokens[i];
                            break;
                        }
                    }
                }
            }
            applyStep(selected, diceValue);
        } else {
            // Without startRequiresSix, only tokens already in phase 1 are tried for a capture.
            for (int i = 0; i < board.tokensPerPlayer; i++) {
                Token t = tokens[i];
                if (t.phase == 1 && t.canMove && wouldCapture(t, diceValue) && Dice.next(3) == 0) {
                    selected = tokens[i];
                    break;
                }
            }
            if (selected == null) {
                int idx;
                Token t;
                // Pick random tokens until a movable one comes up
                do {
                    idx = Dice.next(board.tokensPerPlayer);
                    t = tokens[idx];
                    // A movable jailed token drawn this way is launched with the full dice value
                    // instead of being stepped.
                    if (t.canMove && t.phase == 0) {
                        launchToken(t, diceValue);
                        return;
                    }
                } while (!t.canMove);
                selected = t;
            }
            applyStep(selected, diceValue);
        }
    }

    private void launchToken(Token token, int dice) {
        // tokensInJail drops by one and the token's target becomes the start square, so the first
        // leg of its animation goes there; applyStep then turns stage 0 into stage 1.
        tokensInJail--;
        token.position = startPosition;
        Square start = board.getSquare(token.position, -1);
        token.targetX = start.xPos;
        token.targetY = start.yPos;
        applyStep(token, dice);
    }

    private void applyStep(Token token, int steps) {
        // A token leaving stage 0 moves the given count and any other token gets one more; for
        // example, dice 4 passes 4 for a fresh launch and 5 for a token already out.
        if (token.stage == 0) {
            token.stage = 1;
        } else {
            steps++;
        }
        // The square the token stands on is unblocked: a track square at stage 1, or a square in
        // the owner's home lane at stage 2.
        if (token.stage == 1) {
            board.track[token.position].blocked = false;
        } else if (token.stage == 2) {
            board.homeLanes[token.owner][token.position].blocked = false;
        }
        token.startMoving();
        board.selectPiece(token, steps);
    }

    public void playTurn() {
        if (board.state == 0) {
            board.startRolling();
        } else if (board.state == 1) {
            chooseMove(board.diceValue);
        }
    }

    public boolean launchFirstToken(int dice) {
        boolean moved = false;
        // Only phase is checked, not canMove; the first jailed token in index order is launched,
        // and false means no token was jailed.
        for (int i = 0; i < board.tokensPerPlayer; i++) {
            Token t = tokens[i];
            if (t.phase == 0) {
                launchToken(t, dice);
                moved = true;
                break;
            }
        }
        return moved;
    }

    public int findTokenAt(Touch touch) {
        for (int i = 0; i < board.tokensPerPlayer; i++) {
            Token t = tokens[i];
            // Only movable tokens are tested, using a 16 by 28 box at the token's current drawn
            // position against a 5 by 5 box at the touch; the first hit in index order wins.
            if (t.canMove && Hit.overlaps((int) t.currentX, (int) t.currentY, 16, 28, touch.x, touch.y, 5, 5)) {
                return i;
            }
        }
        return -1;
    }

    public void moveToken(int tokenIndex, int dice) {
        Token t = tokens[tokenIndex];
        // A jailed token is placed on the start square and given one extra step. When its stage is
        // also 0, applyStep adds none, so dice 3 passes 4.
        if (t.phase == 0) {
            tokensInJail--;
            t.position = startPosition;
            dice++;
            Square start = board.getSquare(t.position, -1);
            t.targetX = start.xPos;
            t.targetY = start.yPos;
        }
        applyStep(tokens[tokenIndex], dice);
    }

    public void handleTap(Touch touch) {
        for (int i = 0; i < board.tokensPerPlayer; i++) {
            Token t = tokens[i];
            if (t.canMove && Hit.overlaps((int) t.currentX, (int) t.currentY, 16, 28, touch.x, touch.y, 5, 5)) {
                if (t.phase == 0) {
                    // With startRequiresSix a tapped jailed token moves 1 off the start; otherwise
                    // it moves the dice value, like chooseMove's random launch.
                    launchToken(t, board.startRequiresSix ? 1 : board.diceValue);
                } else {
                    applyStep(t, board.diceValue);
                }
                return;
            }
        }
    }

    /**
     * Writes stage and position without checks, so the caller must validate the indices. Stage 0
     * resets phase to 0, and stage 2 at position 5 sets phase 3 and lowers tokensLeft once per
     * call, so a repeated message lowers it again. Stage 1 leaves phase as it was.
     */
    public void setTokenState(int tokenIndex, int stage, int position) {
        Token t = tokens[tokenIndex];
        t.stage = stage;
        t.position = position;
        if (t.stage == 0) {
            t.phase = 0;
        } else if (t.stage == 2 && t.position == 5) {
            t.phase = 3;
            tokensLeft--;
        }
    }
}
