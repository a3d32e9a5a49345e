/*
 * Runs a board race for up to four seats on a 52-square loop, with a six-square home lane for each
 * seat. loadBoard must run first, because it fills square coordinates, colours, jail positions and
 * start squares, which startGame then copies and resets. After startGame, update is called once
 * per tick and drives an int state machine: rolling, choosing a token, animating its move,
 * resolving the landing in checkCaptures, then passing play on in advanceTurn. All of these steps
 * share state, delayTicks, currentPlayer, diceValue and selectedPiece, and each Player2 receives
 * the engine in its constructor.
 */
package game;

import assets.AssetException;

import core.GameContext;

import ui.Touch;

import util.Dice;

public class GameEngine {
    /**
     * Number of active seats; advanceTurn ends the game when nextRank reaches this value.
     */
    public int playerCount;
    public int tokensPerPlayer;
    public boolean startRequiresSix;
    public int nextRank;
    public int currentPlayer;
    /**
     * Result of the last roll, from 1 to 6. canLeaveJail overwrites it, and the rolling animation
     * stores interim faces here.
     */
    public int diceValue;
    public int state;
    /**
     * Countdown of update calls. States 2, 4, 6 and 7 act only when it reaches zero, and stepDemo
     * uses it as well.
     */
    public int delayTicks;
    public boolean demo;
    /**
     * Sixes rolled in a row this turn; the third one ends the turn with no extra roll.
     */
    public int sixStreak;
    /**
     * Set by a six or by a colour-7 square; advanceTurn then keeps the same player for another
     * roll.
     */
    public boolean sixRolled;
    public int rollsLeft;
    public int blinkTicks;
    public boolean blink;
    public Token selectedPiece;
    public Player2[] players;
    public Square[] track;
    /**
     * One six-square lane per seat; index 5 is the home square where a token finishes.
     */
    public Square[][] homeLanes;
    /**
     * Seat indexes ordered by rank, so finishOrder[0] is the first seat to finish.
     */
    public int[] finishOrder;

    protected final GameContext context;

    public GameEngine(GameContext context) {
        this.context = context;
        finishOrder = new int[4];
        players = new Player2[4];
        track = new Square[52];
        homeLanes = new Square[4][];
        for (int i = 0; i < 4; i++)
            players[i] = new Player2(this, i);
        for (int i = 0; i < 52; i++)
            track[i] = new Square();
        for (int i = 0; i < 4; i++) {
            homeLanes[i] = new Square[6];
            for (int j = 0; j < 6; j++)
                homeLanes[i][j] = new Square();
        }
    }

    // Shuffles the special colours 5..8 onto the track squares that have no colour yet.
    private void placeBonusTiles() {
        int[] colours = new int[4];
        for (int i = 0; i < 4; i++)
            colours[i] = i + 5;
        // Each slot i swaps with a slot chosen by Dice.next(4), which mixes the order of colours 5
        // to 8.
        for (int i = 0; i < 4; i++) {
            int j = Dice.next(4);
            int t = colours[j];
            colours[j] = colours[i];
            colours[i] = t;
        }
        int k = 0;
        // This expects exactly four uncoloured squares. A fifth would index colours[4] and throw.
        for (int i = 0; i < 52; i++) {
            Square sq = track[i];
            if (sq.colour == -1) {
                sq.colour = colours[k];
                k++;
            }
        }
    }

    /**
     * Called from update once the moving piece has used up its steps. It compares selectedPiece
     * with the tokens of every active seat to resolve captures and blocks, and then applies the
     * colour of the landing square.
     */
    private void checkCaptures() {
        for (int i = 0; i < 4; i++) {
            if (!players[i].isActive)
                continue;
            for (int j = 0; j < tokensPerPlayer; j++) {
                Player2 p = players[i];
                Token t = p.tokens[j];
                if (t == selectedPiece)
                    continue;
                if (t.stage == 1 && selectedPiece.stage == 1
                        && t.position == selectedPiece.position) {
                    // A capture sends the other owner's token to jail and gives that token's player
                    // one more token in jail. advanceTurn waits until the return move has ended.
                    if (t.owner != selectedPiece.owner) { p.tokensInJail++; resetPiece(t); return; }
                    // Two tokens of one owner on a square mark it blocked, and
                    // computeDestination lets no token land on or pass a blocked square.
                    track[t.position].blocked = true;
                } else if (t.owner == selectedPiece.owner && t.stage == 2 && selectedPiece.stage == 2) {
                    // Several tokens may share the home square at index 5, so that square is never
                    // blocked.
                    if (t.position == selectedPiece.position && t.position != 5)
                        homeLanes[t.owner][t.position].blocked = true;
                }
            }
        }
        // A token sent to jail brings checkCaptures back here when its return move ends. Its phase
        // returns to 0 so that it waits to re-enter, and advanceTurn below ends the turn.
        if (selectedPiece.stage == 0) selectedPiece.phase = 0;

        if (selectedPiece.stage == 1) {
            int colour = track[selectedPiece.position].colour;
            // Colour 5 sends the piece to jail, 8 makes this player sit out a later turn, 7 grants
            // another roll, and 6 lets a token in jail come out, if one can.
            if (colour == 5) { resetPiece(selectedPiece); return; }
            if (colour == 8) { players[currentPlayer].missesTurn = true; }
            else if (colour == 7) sixRolled = true;
            else if (colour == 6 && canLeaveJail()) { state = 1; return; }
        }
        // This line is reached after a colour-7 or colour-8 square, after a plain square, or after
        // a colour-6 square with no token able to leave jail. When a token can leave, canLeaveJail
        // has already marked it and forced diceValue, and state 1 lets the player choose without
        // the turn passing.
        advanceTurn();
    }

    private boolean canLeaveJail() {
        // diceValue is forced to 1 (6 when a six is needed to start), so only entries of waiting
        // (phase 0) tokens are tested.
        diceValue = startRequiresSix ? 6 : 1;
        Player2 p = players[currentPlayer];
        int n = 0;
        for (int i = 0; i < tokensPerPlayer; i++) {
            p.tokens[i].canMove = false;
            if (p.tokens[i].phase == 0 && canMove(p.tokens[i])) { p.tokens[i].canMove = true; n++; }
        }
        // Every waiting token's canMove flag is rewritten, so after a false result none of them
        // stays marked.
        return n != 0;
    }

    /**
     * Assumes the turn is over (state 5) and switches to choosing (state 1) only if some token in
     * phase 0 or 1 can use diceValue. When the seat has a selectedToken, only that token is
     * marked, and state becomes 1 without a canMove check.
     */
    private void updateMovablePieces() {
        Player2 p = players[currentPlayer];
        state = 5;
        for (int i = 0; i < tokensPerPlayer; i++) {
            p.tokens[i].canMove = false;
            if (p.selectedToken != -1) { p.tokens[i].canMove = (p.selectedToken == i); state = 1; }
            else if (p.tokens[i].phase == 1 || p.tokens[i].phase == 0)
                if (canMove(p.tokens[i])) { p.tokens[i].canMove = true; state = 1; }
        }
    }

    /**
     * Runs once the final face is known. For example, a third six in a row makes sixStreak 3, so
     * state 5 skips marking tokens, and advanceTurn passes the turn because sixStreak is not below
     * 3.
     */
    private void handleRoll() {
        state = 1;
        if (diceValue == 6) {
            sixRolled = true;
            sixStreak++;
            if (sixStreak >= 3) state = 5;
        }
        if (state == 1) updateMovablePieces();
    }

    private void advanceTurn() {
        // Clears every token's canMove flag so that no highlight carries into the next turn.
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < tokensPerPlayer; j++)
                players[i].tokens[j].canMove = false;

        // The moving token has reached its home square at lane index 5, so it is marked finished
        // with phase 3.
        if (selectedPiece != null && selectedPiece.stage == 2 && selectedPiece.position == 5) {
            context.getSoundPlayer().playSound("sound/gmae.ogg");
            selectedPiece.phase = 3;
            Player2 p = players[currentPlayer];
            // tokensLeft is the number of tokens still to bring home, starting at nTokens. Zero
            // means the player is done.
            p.tokensLeft--;
            if (p.tokensLeft <= 0) {
                p.rank = nextRank++;
                // Ranks count up from 1 as players finish. For example, with 3 players, the second
                // finisher takes rank 2, nextRank becomes 3, and the one player left gets rank
                // 3.
                if (nextRank == playerCount) {
                    // Finds the one seat still playing: the next active seat that still has rank
                    // 0.
                    do { currentPlayer++; if (currentPlayer >= 4) currentPlayer = 0; }
                    while (!players[currentPlayer].isActive || players[currentPlayer].rank != 0);
                    players[currentPlayer].rank = nextRank;
                    // Ranks start at 1, so rank r goes to finishOrder[r - 1]. For example, seats 0
                    // and 2 with ranks 2 and 1 give finishOrder[0] = 2 and finishOrder[1] = 0.
                    for (int i = 0; i < 4; i++)
                        if (players[i].isActive) finishOrder[players[i].rank - 1] = i;
                    // Applause plays only when the winning seat is not remote.
                    if (!players[finishOrder[0]].isRemote)
                        context.getSoundPlayer().playSound("sound/applause.ogg");
                    delayTicks = 90;
                    state = 7;
                    return;
                }
            }
        }
        // Normal end of a move: state 6 pauses for 30 ticks, and then update returns to state 0.
        selectedPiece = null;
        state = 6;
        delayTicks = 30;
        // An extra roll keeps currentPlayer and the seat's selectedToken. Only sixRolled is
        // cleared, so sixStreak keeps counting.
        if (sixRolled && sixStreak < 3) { sixRolled = false; return; }
        players[currentPlayer].selectedToken = -1;
        sixRolled = false;
        sixStreak = 0;
        // Walks the seats in order, skipping inactive seats and seats with no tokens left. A
        // skipped seat's missesTurn flag is cleared, so that seat is taken on a later lap.
        while (true) {
            currentPlayer++;
            if (currentPlayer >= 4) currentPlayer = 0;
            Player2 next = players[currentPlayer];
            if (next.isActive && next.tokensLeft != 0) {
                // a player who landed on a miss-a-turn tile sits out this turn
                if (next.missesTurn) { next.missesTurn = false; continue; }
                return;
            }
        }
    }

    protected void resetPiece(Token token) {
        // jailX and jailY hold the token's jail coordinates, copied from tokenX and tokenY in
        // startGame. The doubled step makes the return move faster.
        token.stage = 0;
        token.position = -1;
        token.targetX = token.jailX;
        token.targetY = token.jailY;
        token.startMoving();
        token.stepX *= 2.0;
        token.stepY *= 2.0;
        // selectPiece makes the jailed token the selectedPiece and puts update in state 4, so the
        // return move animates before the turn can end.
        selectPiece(token, 1);
    }

    // States: 0 turn start, 1 choosing a piece, 2 rolling, 4 moving, 5 turn over, 6 pause, 7 game ending, 8 ended.
    public void update(Touch input) {
        switch (state) {
            // Rolling: every 4 ticks a face from Dice.range(0, 5) is shown. After 12 faces, the
            // real value comes from Dice.range(1, 6), and handleRoll chooses the next state.
            case 2:
                if (--delayTicks > 0) break;
                diceValue = Dice.range(0, 5);
                rollsLeft--;
                if (rollsLeft <= 0) { diceValue = Dice.range(1, 6); handleRoll(); }
                delayTicks = 4;
                break;
            // Choosing: a remote seat decides in playTurn. For the local seat, blink toggles every
            // 30 ticks while handleTap reads the touch.
            case 1:
                Player2 p = players[currentPlayer];
                if (p.isRemote) { blink = true; p.playTurn(); }
                else {
                    if (--blinkTicks <= 0) { blink = !blink; blinkTicks = 30; }
                    p.handleTap(input);
                }
                break;
            // Moving: after the delay, the token steps toward its target. Once it reports phase 1,
            // each remaining step plays a knock, calls advance and waits 5 ticks; with no steps
            // left, the landing is resolved.
            case 4:
                if (--delayTicks > 0) break;
                selectedPiece.stepTowardTarget();
                if (selectedPiece.phase == 1) {
                    if (selectedPiece.stepsLeft <= 0) checkCaptures();
                    else { context.getSoundPlayer().playSound("sound/413742__paul-sinnett__knock.ogg"); selectedPiece.advance(); delayTicks = 5; }
                }
                break;
            case 5:
                advanceTurn();
                break;
            case 6:
                if (--delayTicks > 0) break;
                state = 0;
                break;
            case 7:
                if (--delayTicks > 0) break;
                state = 8;
                break;
            // Turn start: a remote seat begins its turn in playTurn, while the local seat starts
            // the dice animation at once.
            case 0:
                Player2 p2 = players[currentPlayer];
                if (p2.isRemote) p2.playTurn(); else startRolling();
                break;
        }
    }

    /**
     * Drives the demo board outside the state machine. With no piece selected, a random seat is
     * asked to launch a token; a piece in phase 2 keeps animating; a piece in phase 1 moves one
     * square every 15 ticks.
     */
    public void stepDemo() {
        if (selectedPiece == null) {
            players[Dice.next(4)].launchFirstToken(1);
        } else if (selectedPiece.phase == 2) {
            selectedPiece.stepTowardTarget();
        } else if (selectedPiece.phase == 1) {
            if (--delayTicks <= 0) {
                selectedPiece.stepsLeft = 1;
                selectedPiece.advance();
                delayTicks = 15;
            }
        }
    }

    /**
     * Returns the square that the token would end on with diceValue, or null if the move is not
     * allowed. A token in phase 0 starts from the current seat's start square, and entering that
     * square uses one step, so a 1 lands on the start square itself. With startRequiresSix, only a
     * 6 lets the token out, straight onto the start square.
     */
    public Square computeDestination(Token token) {
        int p = token.position, s = token.stage, steps = diceValue;
        if (token.phase == 0) {
            p = players[currentPlayer].startPosition;
            if (track[p].blocked) return null;
            if (startRequiresSix) { if (steps == 6) return track[p]; return null; }
            s = 1; steps--;
        }
        // Moves one square at a time so that every square passed is checked. For example, from
        // track 50 with 3 steps the token visits 51, 0 and 1 and ends on track[1].
        for (int i = 0; i < steps; i++) {
            p++;
            if (s == 1) {
                if (p == 52) p = 0;
                // A blocked square stops tokens passing through it, not only landing on it.
                if (track[p].blocked) return null;
                // A square coloured owner + 1 turns the token into its home lane. For example, if
                // that square is reached on step 2 of 4, p becomes -1, then 0, then 1, ending on
                // homeLanes[owner][1]; if it is reached on the last step, p becomes 0.
                if (track[p].colour == token.owner + 1) {
                    if (i + 1 == steps) p = 0;
                    else p = -1;
                    s = 2;
                }
            } else {
                // Overshooting the lane is not allowed: from lane index 3, a roll of 3 reaches 6
                // and returns null.
                if (p >= 6) return null;
                if (homeLanes[token.owner][p].blocked) return null;
            }
        }
        return (s == 1) ? track[p] : homeLanes[token.owner][p];
    }

    /**
     * An s of -1 selects the shared track, which wraps, so p = 53 gives track[1]. Any other s is a
     * seat index that selects that seat's lane.
     */
    public Square getSquare(int p, int s) {
        return (s == -1) ? track[p % 52] : homeLanes[s][p];
    }

    /**
     * Seats are filled from humanSeat onward and wrap past 3. For example, humanSeat 2 with 3
     * players uses seats 2, 3 and 0, named YOU, CPU 1 and CPU 2.
     */
    public void startGame(int nPlayers, int nTokens, boolean reqSix, boolean bonusTiles, int humanSeat) {
        playerCount = nPlayers;
        tokensPerPlayer = nTokens;
        startRequiresSix = reqSix;
        nextRank = 1;
        for (int i = 0; i < 4; i++) { players[i].isActive = false; players[i].rank = 0; }
        int seat = humanSeat;
        int cpuNumber = 1;
        for (int i = 0; i < nPlayers; i++) {
            players[seat].isActive = true;
            players[seat].isRemote = (seat != humanSeat);
            players[seat].selectedToken = -1;
            // Both counters start at nTokens, because every token begins in jail and none has
            // reached home.
            players[seat].tokensLeft = nTokens;
            players[seat].tokensInJail = nTokens;
            if (seat == humanSeat) players[seat].playerName = "YOU";
            else { players[seat].playerName = "CPU " + cpuNumber; cpuNumber++; }
            for (int j = 0; j < nTokens; j++) {
                players[seat].tokens[j].owner = seat;
                players[seat].tokens[j].stage = 0;
                players[seat].tokens[j].phase = 0;
                // Jail coordinates come from the positions that loadBoard read, and the token is
                // drawn there at once.
                players[seat].tokens[j].jailX = players[seat].tokenX[j];
                players[seat].tokens[j].jailY = players[seat].tokenY[j];
                players[seat].tokens[j].currentX = players[seat].tokens[j].jailX;
                players[seat].tokens[j].currentY = players[seat].tokens[j].jailY;
            }
            seat++;
            if (seat >= 4) seat = 0;
        }
        for (int i = 0; i < 52; i++) {
            // Special colours from the last game are cleared. They are laid out again only when
            // bonusTiles is true.
            if (track[i].colour >= 5) track[i].colour = -1;
            track[i].blocked = false;
        }
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 6; j++)
                homeLanes[i][j].blocked = false;

        // Picks a random start seat, drawing again until the draw lands on an active seat.
        currentPlayer = Dice.next(4);
        while (!players[currentPlayer].isActive)
            currentPlayer = Dice.next(4);
        diceValue = 1;
        sixRolled = false;
        sixStreak = 0;
        state = 0;
        demo = false;
        selectedPiece = null;
        // Runs after the clearing above, so it sees the squares that board.dat left uncoloured,
        // with the last game's special colours already set back to -1.
        if (bonusTiles)
            placeBonusTiles();
    }

    /**
     * Fills the board geometry from text assets. board.dat has one "x y colour" line per track
     * square, filling track from index 0. Each seat file, in the order red, yellow, green, blue
     * for seats 0 to 3, has four token "x y" lines, one start-square line and six lane "x y"
     * lines. A failed asset read is rethrown unchecked.
     */
    public void loadBoard() {
        String[] seatFiles = { "data/red.dat", "data/yellow.dat", "data/green.dat", "data/blue.dat" };
        String content;
        try { content = context.assets().read("data/board.dat"); } catch (AssetException e) { throw new RuntimeException(e); }
        int idx = 0;
        for (String line : content.split("\n")) {
            String[] fields = line.split(" ");
            track[idx].xPos = Integer.parseInt(fields[0]);
            track[idx].yPos = Integer.parseInt(fields[1]);
            track[idx].colour = Integer.parseInt(fields[2]);
            idx++;
        }
        int seat = 0;
        for (String seatFile : seatFiles) {
            try { content = context.assets().read(seatFile); } catch (AssetException e) { throw new RuntimeException(e); }
            String[] lines = content.split("\n");
            int ln = 0;
            for (int t = 0; t < 4; t++, ln++) {
                String[] fields = lines[ln].split(" ");
                players[seat].tokenX[t] = Integer.parseInt(fields[0]);
                players[seat].tokenY[t] = Integer.parseInt(fields[1]);
            }
            players[seat].startPosition = Integer.parseInt(lines[ln]);
            ln++;
            for (int h = 0; h < 6; h++, ln++) {
                String[] fields = lines[ln].split(" ");
                homeLanes[seat][h].xPos = Integer.parseInt(fields[0]);
                homeLanes[seat][h].yPos = Integer.parseInt(fields[1]);
            }
            seat++;
        }
    }

    /**
     * Hands a token to the move animation: phase 2 while it heads for its target, stepsLeft
     * squares still to go, and state 4 so that update moves it on each tick.
     */
    public void selectPiece(Token token, int steps) {
        selectedPiece = token;
        token.phase = 2;
        token.stepsLeft = steps;
        state = 4;
    }

    public void markDemo() { demo = true; }

    /**
     * Starts the dice animation: state 2 shows 12 faces, one every 4 ticks, before the real roll.
     */
    public void startRolling() {
        context.getSoundPlayer().playSound("sound/447918__breviceps__shuffle-cards.ogg");
        state = 2;
        rollsLeft = 12;
        delayTicks = 4;
    }

    /**
     * A token can move exactly when computeDestination finds a square for the current diceValue.
     */
    private boolean canMove(Token token) { return computeDestination(token) != null; }

}
