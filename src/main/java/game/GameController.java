/*
 * Applies text messages, already split into fields with the command word at index 0, to the board
 * inherited from GameEngine. It also advances the dice and movement animations by one tick per
 * takeTurn call. Handlers that take indices check them with inRange and drop the message when one
 * is out of range; a field that is not a number makes Integer.parseInt throw. The state field ties
 * these together: startTurn sets 2, startRoll sets 3, a finished roll leaves 1 or 0,
 * setMovableTokens sets 1, and case 4 ends in 6.
 */
package game;

import core.GameContext;
import ui.Touch;
import util.Dice;

public class GameController extends GameEngine {

    /**
     * Final face from startRoll, shown only when the roll animation in takeTurn case 3 runs out.
     */
    private int rollValue;
    /**
     * Set true by applyMove and returnToken, and cleared by advanceTurn and when a roll finishes.
     */
    public boolean pendingMove;
    /**
     * Index given to setupGame; startTurn compares against it to set isLocalTurn.
     */
    private int localPlayer;
    public boolean isLocalTurn;

    /**
     * Half-open bounds check, from 0 inclusive to length exclusive, used before indexing arrays
     * with values taken from a message.
     */
    private static boolean inRange(int index, int length) {
        return index >= 0 && index < length;
    }

    public void setRanking(String[] parts) {
        // Copies fields 1 onward into finishOrder and stops at whichever runs out first. For
        // example, five parts into a four-entry array fill entries 0 to 3, while two parts fill
        // only entry 0 and leave the rest as they were.
        for (int i = 1, j = 0; i < parts.length && j < finishOrder.length; i++, j++) {
            finishOrder[j] = Integer.parseInt(parts[i]);
        }
        // Applause plays only when the first-placed index names an existing player who is local.
        if (inRange(finishOrder[0], players.length) && !players[finishOrder[0]].isRemote) {
            context.getSoundPlayer().playSound("sound/applause.ogg");
        }
        state = 8;
    }

    public void setToken(String[] parts) {
        if (parts.length < 5) {
            return;
        }
        int player = Integer.parseInt(parts[1]);
        int tokenIndex = Integer.parseInt(parts[2]);
        int stage = Integer.parseInt(parts[3]);
        int pos = Integer.parseInt(parts[4]);
        if (!inRange(player, players.length) || !inRange(tokenIndex, players[player].tokens.length)) {
            return;
        }
        // Stage 1 positions are checked against the track and stage 2 positions against the
        // player's home lane; any other stage passes its position through unchecked.
        if (stage == 1 && !inRange(pos, track.length)) {
            return;
        }
        if (stage == 2 && (!inRange(player, homeLanes.length) || !inRange(pos, homeLanes[player].length))) {
            return;
        }
        // setTokenState also updates phase and, for a token reaching home position 5, tokensLeft.
        players[player].setTokenState(tokenIndex, stage, pos);
    }

    public void startTurn(int player) {
        if (!inRange(player, players.length)) {
            return;
        }
        // State 2 does not touch rollsLeft, so a roll that follows startTurn starts from these 12
        // rolls.
        state = 2;
        context.getSoundPlayer().playSound("sound/447918__breviceps__shuffle-cards.ogg");
        currentPlayer = player;
        isLocalTurn = player == localPlayer;
        rollsLeft = 12;
        delayTicks = 4;
    }

    public void advanceTurn() {
        pendingMove = false;
        state = 0;
    }

    public void blockSquare(String[] parts) {
        if (parts.length < 4) {
            return;
        }
        int area = Integer.parseInt(parts[1]);
        int owner = Integer.parseInt(parts[2]);
        int pos = Integer.parseInt(parts[3]);
        // Area 1 marks a track square and area 2 a square in the owner's home lane; owner is read
        // only for area 2, and other areas are ignored.
        if (area == 1) {
            if (inRange(pos, track.length)) {
                track[pos].blocked = true;
            }
        } else if (area == 2) {
            if (inRange(owner, homeLanes.length) && inRange(pos, homeLanes[owner].length)) {
                homeLanes[owner][pos].blocked = true;
            }
        }
    }

    public void startRoll(String[] parts) {
        if (parts.length < 6) {
            return;
        }
        // A negative count is raised to 0, so the first roll tick in takeTurn decrements it to -1
        // and reveals rollValue at once.
        if (rollsLeft < 0) {
            rollsLeft = 0;
        }
        rollValue = Integer.parseInt(parts[1]);
        // currentPlayer is not range-checked here; tokens always has four entries from the Player2
        // constructor, so indices 0 to 3 exist.
        players[currentPlayer].tokens[0].canMove = Integer.parseInt(parts[2]) == 1;
        players[currentPlayer].tokens[1].canMove = Integer.parseInt(parts[3]) == 1;
        players[currentPlayer].tokens[2].canMove = Integer.parseInt(parts[4]) == 1;
        players[currentPlayer].tokens[3].canMove = Integer.parseInt(parts[5]) == 1;
        diceValue = 1;
        state = 3;
    }

    public int takeTurn(Touch touch) {
        int selection = -1;
        // Returns the tapped token index in state 1 and -1 otherwise; states without a case, such
        // as -1 from initialize and 6 after a move, do nothing.
        switch (state) {
            case 1:
                // The blink flag flips every 30 ticks while waiting for a tap.
                blinkTicks--;
                if (blinkTicks <= 0) {
                    blink = !blink;
                    blinkTicks = 30;
                }
                selection = players[currentPlayer].findTokenAt(touch);
                if (selection != -1) {
                    state = 0;
                }
                break;
            case 2:
                delayTicks--;
                if (delayTicks <= 0) {
                    diceValue = Dice.range(0, 5);
                    delayTicks = 4;
                }
                break;
            case 3:
                delayTicks--;
                // Every fourth tick shows a random face and spends one roll. With 12 rolls left
                // that makes 12 faces, the last replaced by rollValue, about 48 ticks in all.
                if (delayTicks <= 0) {
                    diceValue = Dice.range(1, 6);
                    rollsLeft--;
                    if (rollsLeft <= 0) {
                        diceValue = rollValue;
                        // Only a local player with at least one movable token goes to state 1 to
                        // wait for input; a remote player, or one with nothing to move, goes to 0.
                        state = 0;
                        Player2 p = players[currentPlayer];
                        if (!p.isRemote) {
                            for (Token t : p.tokens) {
                                if (t.canMove) {
                                    state = 1;
                                    break;
                                }
                            }
                        }
                        pendingMove = false;
                    }
                    delayTicks = 4;
                }
                break;
            case 4:
                delayTicks--;
                // Once delayTicks reaches zero it stays there while the token slides, so
                // stepTowardTarget runs every tick; only the move to a new square resets the pause
                // to 5 ticks.
                if (delayTicks <= 0) {
                    selectedPiece.stepTowardTarget();
                    // Phase 1 means the token has just reached its current target square, which is
                    // also when stepsLeft has just dropped.
                    if (selectedPiece.phase == 1) {
                        if (selectedPiece.stepsLeft <= 0) {
                            // A token at stage 0 goes back to phase 0, and one reaching home-lane
                            // position 5 gets phase 3; either way the animation ends in state 6.
                            if (selectedPiece.stage == 0) {
                                selectedPiece.phase = 0;
                            } else if (selectedPiece.stage == 2 && selectedPiece.position == 5) {
                                context.getSoundPlayer().playSound("sound/gmae.ogg");
                                selectedPiece.phase = 3;
                            }
                            state = 6;
                        } else {
                            context.getSoundPlayer().playSound("sound/413742__paul-sinnett__knock.ogg");
                            selectedPiece.advance();
                            delayTicks = 5;
                        }
                    }
                }
                break;
        }
        return selection;
    }

    public void initialize(int nPlayers, int nTokens) {
        // State -1 matches no takeTurn case, so nothing animates until a handler sets another
        // state.
        super.startGame(nPlayers, nTokens, false, false, 0);
        pendingMove = false;
        state = -1;
    }

    public void applyMove(String[] parts) {
        if (parts.length < 4) {
            return;
        }
        int player = Integer.parseInt(parts[1]);
        int tokenIndex = Integer.parseInt(parts[2]);
        int steps = Integer.parseInt(parts[3]);
        if (!inRange(player, players.length) || !inRange(tokenIndex, players[player].tokens.length)) {
            return;
        }
        // moveToken adds a step for a token still in phase 0 before applyStep starts the move
        // animation.
        players[player].moveToken(tokenIndex, steps);
        pendingMove = true;
    }

    public void setMovableTokens(String[] parts) {
        if (parts.length < 5) {
            return;
        }
        players[currentPlayer].tokens[0].canMove = Integer.parseInt(parts[1]) == 1;
        players[currentPlayer].tokens[1].canMove = Integer.parseInt(parts[2]) == 1;
        players[currentPlayer].tokens[2].canMove = Integer.parseInt(parts[3]) == 1;
        players[currentPlayer].tokens[3].canMove = Integer.parseInt(parts[4]) == 1;
        // State 1 makes takeTurn wait for a tap on one of the flagged tokens.
        state = 1;
    }

    public void returnToken(String[] parts) {
        if (parts.length < 3) {
            return;
        }
        int player = Integer.parseInt(parts[1]);
        int tokenIndex = Integer.parseInt(parts[2]);
        if (!inRange(player, players.length) || !inRange(tokenIndex, players[player].tokens.length)) {
            return;
        }
        Token captured = players[player].tokens[tokenIndex];
        // pendingMove is set here as in applyMove, and advanceTurn clears it again.
        resetPiece(captured);
        pendingMove = true;
    }

    public void setupGame(int[] tileColours, String[] names, int localIndex) {
        localPlayer = localIndex;
        int idx = 0;
        // Squares whose colour is -1 take the next entry of tileColours in track order, so
        // tileColours needs at least as many entries as there are such squares; other squares keep
        // their colour.
        for (int i = 0; i < 52; i++) {
            if (track[i].colour == -1) {
                track[i].colour = tileColours[idx];
                idx++;
            }
        }
        // Every player except localIndex is marked remote, so only the local one can reach state 1
        // after a roll; names needs playerCount entries.
        for (int i = 0; i < playerCount; i++) {
            players[i].isRemote = localIndex != i;
            players[i].playerName = names[i];
        }
        state = 0;
    }

    public GameController(GameContext context) {
        super(context);
    }

    public void setPlayerRank(String[] parts) {
        if (parts.length < 3) {
            return;
        }
        int player = Integer.parseInt(parts[1]);
        int rank = Integer.parseInt(parts[2]);
        if (!inRange(player, players.length)) {
            return;
        }
        // rank is stored as sent, without a range check.
        players[player].rank = rank;
    }
}
