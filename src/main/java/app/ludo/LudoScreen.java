/*
 * Runs a sixteen-page illustrated help sequence for the ludo game, one page per value of step. The
 * constructor loads every texture and button and localizes and wraps each help string once into
 * wrappedLines, which draw then reads by fixed index for each page. Each tap in update moves step
 * forward, and draw's switch on step builds that page from board or background art, token and dice
 * images and text. Input is handled only while the base screen's animator is finished. enter
 * starts a fade-in at phase 0, advancePhase turns that into phase 1, and a back press or a tap
 * past the last page sets phase 2 and fades out, after which advancePhase calls
 * viewState.setScreen(1).
 */
package app.ludo;

import javax.microedition.khronos.opengles.GL10;
import view.Frame;
import view.Viewport;
import graphics.Drawing;
import graphics.Graphics;
import graphics.Input;
import graphics.Texture;
import core.GameContext;
import ui.Button;
import ui.Touch;

public class LudoScreen extends BaseScreen {
    
    /**
     * The order of these strings is the index draw uses. Page 0 reads entries 0 and 1, page 9
     * reads 10 to 15, page 10 reads 16 and 17, page 13 reads 20 and 21, and every other page reads
     * one entry, 24 in all. Inserting or removing an entry shifts the text on every later page.
     * Each string is the raw source text that the constructor hands to effects.localize.
     */
    private static final String[] HELP_TEXTS = {
            // screen 0
            "THE OBJECTIVE OF THE GAME IS TO MOVE ALL OF YOUR TOKENS FROM THEIR JAIL TO THE END TILE IN THE MIDDLE OF THE BOARD.",
            "TAP TO CONTINUE",
            // screen 1
            "PLAYERS TAKE TURNS THROWING THE DICE AND MOVING A TOKEN THE NUMBER OF SPACES SHOWN.",
            // screen 2
            "THE DICE IS THROWN AUTOMATICALLY.",
            // screen 3
            "WHEN IT IS YOUR TURN, ANY TOKENS THAT CAN MOVE WILL FLASH. TAP ON THE TOKEN TO MOVE IT.",
            // screen 4
            "IF YOU THROW A 6, THEN YOU GET AN EXTRA TURN. THROWING 3 SIXES IN A ROW IMMEDIATELY ENDS YOUR TURN.",
            // screen 5
            "IF YOUR TOKEN FINISHES MOVING ON A TILE OCCUPIED BY AN OPPONENT'S TOKEN, THEN IT IS SENT BACK TO ITS JAIL.",
            // screen 6
            "IF YOUR TOKEN FINISHES MOVING ON A TILE OCCUPIED BY ONE OF YOUR OWN TOKENS, THEN THAT TILE IS BLOCKED AND NO TOKENS CAN MOVE PAST IT.",
            // screen 7
            "ONCE YOUR TOKEN HAS COMPLETED A LAP OF THE BOARD, IT CAN THEN MOVE TO THE HOME TILES, INDICATED BY YOUR TOKEN'S COLOUR.",
            // screen 8
            "TOKENS ON THE HOME TILES CANNOT MOVE MORE THAN THE REMAINING SPACES TO THE END TILE.",
            // screen 9
            "WHEN PLAYING OFFLINE AND IN PRIVATE GAMES, YOU CAN CHOOSE THE NUMBER OF OPPONENTS, TOKENS, BONUS TILES AND WHETHER OR NOT YOU NEED A SIX TO START.",
            "THERE ARE 4 BONUS TILES:",
            "EXTRA TURN",
            "LOSE A TURN",
            "REMOVE A TOKEN FROM JAIL",
            "SEND THE TOKEN TO JAIL",
            // screen 10
            "YOU CAN EITHER PLAY THE GAME AGAINST THE CPU, OR AGAINST OTHER PLAYERS ONLINE.",
            "WHEN PLAYING ONLINE, YOU CAN EITHER PLAY A PUBLIC GAME, OR CREATE A PRIVATE GAME FOR YOUR FRIENDS.",
            // screen 11
            "TO PLAY A PUBLIC GAME, TAP PLAY ONLINE, AND THEN TAP ON JOIN PUBLIC GAME.",
            // screen 12
            "TO PLAY A PRIVATE GAME, YOU CAN EITHER JOIN A FRIEND'S GAME, OR SET UP A GAME FOR THEM TO JOIN.",
            // screen 13
            "TO CREATE A PRIVATE GAME, TAP ON PLAY ONLINE, AND THEN TAP ON CREATE PRIVATE GAME. SET THE VARIOUS OPTIONS AND ENTER A NAME FOR YOUR GAME.",
            "YOUR FRIENDS WILL NEED TO KNOW THIS NAME TO JOIN YOUR GAME.",
            // screen 14
            "TO JOIN A PRIVATE GAME, TAP ON PLAY ONLINE, THEN TAP ON JOIN PRIVATE GAME, AND THEN ENTER THE NAME OF THE GAME YOU WISH TO JOIN.",
            // screen 15
            "TO CHANGE YOUR NAME IN ONLINE MODE, TAP ON OPTIONS, THEN TAP THE BOX AT THE TOP OF THE SCREEN.", };
    /**
     * Current page index, set to 0 by enter and raised by one per accepted tap in update. The
     * clamp there keeps it between 0 and 15, so draw's default branch serves page 15.
     */
    private int step;
    /**
     * Six dice images. Slot n comes from file dice0n.png, so diceFaces[2] is dice02.png. Draw
     * reads only slots 2, 3 and 5.
     */
    private final Texture[] diceFaces;
    private final Texture goToJailImage;
    private final Texture leaveJailImage;
    private final Texture missTurnImage;
    private final Texture extraTurnImage;
    /**
     * joinPublicButton and joinPrivateButton are both placed at 135,149. They are drawn on
     * different pages (11 and 14), so they never overlap. createPrivateButton sits 20 lower, at
     * 135,169, on page 13.
     */
    private final Button joinPublicButton;
    private final Button createPrivateButton;
    private final Button joinPrivateButton;
    /**
     * Parallel to HELP_TEXTS: entry n holds the localized, wrapped form of HELP_TEXTS[n]. It is
     * filled once in the constructor and only read by draw.
     */
    private final String[] wrappedLines;
    /**
     * Drawn only on the last page, behind the sample player name.
     */
    private final Texture playerNameBox;
    
    /**
     * Does all asset loading and text preparation up front, so draw only places images and
     * prepared strings.
     */
    public LudoScreen(GameContext game, Graphics graphics, float scaleX, float scaleY) {
        super(game, graphics, scaleX, scaleY, true);
        diceFaces = new Texture[6];
        // The loop count of 6 matches the array length set just above, so every slot is filled
        // before draw runs.
        for (int index = 0; index < 6; index++) {
            diceFaces[index] = textureLoader.load("gfx/ludo_screen/dice0" + index + ".png", true);
        }
        goToJailImage = textureLoader.load("gfx/ludo_screen/go_to_jail.png", true);
        leaveJailImage = textureLoader.load("gfx/ludo_screen/leave_jail.png", true);
        missTurnImage = textureLoader.load("gfx/ludo_screen/miss_a_turn.png", true);
        extraTurnImage = textureLoader.load("gfx/ludo_screen/extra_turn.png", true);
        playerNameBox = textureLoader.load("gfx/options_screen/player_name_box.png", true);
        joinPublicButton = new Button("gfx/title_screen/join_public_game_button.png", textureLoader);
        joinPublicButton.x = 135;
        joinPublicButton.y = 149;
        createPrivateButton = new Button("gfx/title_screen/create_private_game_button.png", textureLoader);
        createPrivateButton.x = 135;
        createPrivateButton.y = 169;
        joinPrivateButton = new Button("gfx/title_screen/join_private_game_button.png", textureLoader);
        joinPrivateButton.x = 135;
        joinPrivateButton.y = 149;
        // Sized from HELP_TEXTS.length, so any index that is valid in one array is valid in the
        // other.
        wrappedLines = new String[HELP_TEXTS.length];
        // The clip is set before the loop because textRenderer.wrapText takes it. Its 440 width at x 20
        // matches the width draw uses for the help text.
        clip.x = 20;
        clip.y = 25;
        // The height of 160 here only matters to wrapText. Every draw case sets x, y, width and
        // height again before its first drawText, so none of this state reaches the screen.
        clip.width = 440;
        clip.height = 160;
        // Runs in array order, so entry n of wrappedLines always pairs with HELP_TEXTS[n].
        for (int index = 0; index < HELP_TEXTS.length; index++) {
            // Each entry goes through effects.localize and textRenderer.wrapText once here, and only element 0
            // of the result is kept. Draw never repeats this work per frame.
            String caption = effects.localize(HELP_TEXTS[index]);
            wrappedLines[index] = textRenderer.wrapText(0, caption, 20, clip)[0];
        }
    }
    
    /**
     * Called only when update found getAnimator().isFinished() false. update() runs before isFinished() is checked
     * again. Phase 0 becomes 1, phase 2 calls viewState.setScreen(1), and phase 1 leaves everything unchanged.
     */
    private void advancePhase() {
        Input animator = viewState.getAnimator();
        animator.update();
        if (animator.isFinished()) {
            if (phase == 0) {
                phase = 1;
            } else if (phase == 2) {
                // Within this class phase becomes 2 only in update, right before a fadeOut call,
                // so this screen change follows a fade-out.
                viewState.setScreen(1);
            }
        }
    }

    @Override
    public void update() {
        // A Touch is built each frame from the viewport position, its touch radius and the frame
        // scale, even on frames where the animator branch runs and the touch goes unused.
        Frame frame = game.getFrame();
        Viewport viewport = frame.getViewport();
        Touch touch = new Touch(viewport.x, viewport.y, viewport.touchRadius, frame.getScale());
        // The animator is checked first. While it runs, consumeBackPressed is not called and taps
        // are not counted, so a page cannot change during a fade.
        if (!viewState.getAnimator().isFinished()) {
            advancePhase();
        } else if (viewState.consumeBackPressed()) {
            phase = 2;
            viewState.fadeOut();
        } else if (!touch.consumed && touch.x != -500 && touch.y != -500) {
            step++;
            // Tapping past the last page holds step at 15 rather than letting it reach 16, sets
            // phase to 2 and calls viewState.fadeOut(). For example, a tap on page 15 makes step 16, which is
            // then reset to 15.
            if (step > 15) {
                step = 15;
                phase = 2;
                viewState.fadeOut();
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Each frame clears colour and depth and resets the matrix before scaling. The scale by
        // scaleX and scaleY maps the fixed layout coordinates, whose full area is the 480 by 800
        // rectangle used by the dim fill below, onto the real surface.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        gl.glScalef(scaleX, scaleY, 0);
        canvas.begin();
        canvas.translate(0, 0);
        // step chooses the page. Since update never lets it pass 15, the default branch is page
        // 15.
        switch (step) {
        // tap to continue
        case 0:
            // Pages 0 to 8 share one pattern. First come the board and four groups of tokens[0] to
            // tokens[3]. Then a translucent black fill covers the whole area, and anything drawn
            // after it stays undimmed to stand out. Last, the header text goes in a 440 by 107 box
            // at 20,25.
            drawBoard();
            canvas.drawImage(tokens[0], 200, 322);
            canvas.drawImage(tokens[0], 136, 354);
            canvas.drawImage(tokens[0], 360, 354);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 199, 450);
            canvas.drawImage(tokens[1], 264, 482);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 200, 290);
            canvas.drawImage(tokens[2], 360, 386);
            canvas.drawImage(tokens[2], 408, 498);
            canvas.drawImage(tokens[2], 8, 354);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 200, 162);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 264, 610);
            // Black at alpha 0.3 over 0,0,480,800 dims everything drawn so far. On this page only
            // text follows, so no token is highlighted.
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[0], 20, clip, 1, 1, 0, null);
            // Only y changes, so the continue prompt at y 680 reuses the header's x, width and
            // height.
            clip.y = 680;
            textRenderer.drawText(0, 1, wrappedLines[1], 20, clip, 1, 1, 0, null);
            break;
        // dice roll
        case 1:
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 120, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 136, 418);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            // Face 5 is drawn under the dim. Face 2 is then drawn at the same 193,673 after the
            // fill, so the undimmed face 2 covers it.
            canvas.drawImage(diceFaces[5], 193, 673);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            canvas.drawImage(diceFaces[2], 193, 673);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[2], 20, clip, 1, 1, 0, null);
            break;
        // automatically
        case 2:
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 120, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 136, 418);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            // Unlike page 1, no dice face goes under the fill. Only the undimmed face 2 is drawn.
            canvas.drawImage(diceFaces[2], 193, 673);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[3], 20, clip, 1, 1, 0, null);
            break;
        // flashing tokens
        case 3:
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 136, 418);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            canvas.drawImage(diceFaces[3], 193, 673);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            // tokens[0] at 200,482 is drawn after the fill, so it appears undimmed. The tokens[0]
            // at 120,498 from pages 1 and 2 is left out, so four tokens[0] images are still shown
            // in total.
            canvas.drawImage(tokens[0], 200, 482);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[4], 20, clip, 1, 1, 0, null);
            break;
        // 3 sixes
        case 4:
            // Draws exactly what page 3 draws. Only the text index, 5 instead of 4, differs.
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 136, 418);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            canvas.drawImage(diceFaces[3], 193, 673);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            canvas.drawImage(tokens[0], 200, 482);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[5], 20, clip, 1, 1, 0, null);
            break;
        // sending an opponent to jail
        case 5:
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            // tokens[2] returns to 408,498 instead of 136,418, which frees that tile for the
            // undimmed tokens[0] drawn after the fill.
            canvas.drawImage(tokens[2], 408, 498);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            canvas.drawImage(diceFaces[2], 193, 673);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            // Placed on 136,418, the tile tokens[2] held on pages 1 to 4, drawn after the fill so
            // it is the only bright token.
            canvas.drawImage(tokens[0], 136, 418);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[6], 20, clip, 1, 1, 0, null);
            break;
        // block
        case 6:
            drawBoard();
            // Only two tokens[0] images stay under the fill here. The two mini tokens drawn after
            // it bring the count back to four.
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 408, 498);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            canvas.drawImage(diceFaces[3], 193, 673);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            // Two small tokens 15 units apart on the same row (197 and 212 at y 489), drawn after
            // the fill so both stand out on one tile.
            canvas.drawImage(miniTokens[0], 197, 489);
            canvas.drawImage(miniTokens[0], 212, 489);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[7], 20, clip, 1, 1, 0, null);
            break;
        // home tiles
        case 7:
            // Pages 7 and 8 draw the same images. Only the text index, 8 or 9, differs.
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 408, 498);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            // The one undimmed token at 232,546 is the token being described. No dice face is
            // drawn on these two pages.
            canvas.drawImage(tokens[0], 232, 546);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[8], 20, clip, 1, 1, 0, null);
            break;
        // remaining spaces on home tiles
        case 8:
            drawBoard();
            canvas.drawImage(tokens[0], 56, 498);
            canvas.drawImage(tokens[0], 56, 562);
            canvas.drawImage(tokens[0], 120, 562);
            canvas.drawImage(tokens[1], 344, 210);
            canvas.drawImage(tokens[1], 408, 210);
            canvas.drawImage(tokens[1], 344, 274);
            canvas.drawImage(tokens[1], 408, 274);
            canvas.drawImage(tokens[2], 344, 498);
            canvas.drawImage(tokens[2], 408, 498);
            canvas.drawImage(tokens[2], 344, 562);
            canvas.drawImage(tokens[2], 408, 562);
            canvas.drawImage(tokens[3], 56, 210);
            canvas.drawImage(tokens[3], 120, 210);
            canvas.drawImage(tokens[3], 56, 274);
            canvas.drawImage(tokens[3], 120, 274);
            Drawing.fillRect(0, 0, 480, 800, 0f, 0f, 0f, 0.3f, canvas);
            canvas.drawImage(tokens[0], 232, 546);
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[9], 20, clip, 1, 1, 0, null);
            break;
        // offline settings 1
        case 9:
            // Pages 9 to 15 use drawBackground instead of the board and add no dim fill.
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[10], 20, clip, 1, 1, 0, null);
            // The bonus list starts at y 150. Each of the next four lines adds 120, giving 270,
            // 390, 510 and 630. Each icon sits 20 above its line, at 250, 370, 490 and 610.
            clip.y = 150;
            textRenderer.drawText(0, 1, wrappedLines[11], 20, clip, 1, 1, 0, null);
            clip.y += 120;
            textRenderer.drawText(0, 1, wrappedLines[12], 20, clip, 1, 1, 0, null);
            // A 30 by 30 fill at alpha 1 is drawn at the icon's own position, before the icon, so
            // each icon sits on its own square.
            Drawing.fillRect(225, 250, 30, 30, 255, 255, 255, 1, canvas);
            canvas.drawImage(extraTurnImage, 225, 250);
            clip.y += 120;
            textRenderer.drawText(0, 1, wrappedLines[13], 20, clip, 1, 1, 0, null);
            Drawing.fillRect(225, 370, 30, 30, 255, 255, 255, 1, canvas);
            canvas.drawImage(missTurnImage, 225, 370);
            clip.y += 120;
            textRenderer.drawText(0, 1, wrappedLines[14], 20, clip, 1, 1, 0, null);
            Drawing.fillRect(225, 490, 30, 30, 255, 255, 255, 1, canvas);
            canvas.drawImage(leaveJailImage, 225, 490);
            clip.y += 120;
            textRenderer.drawText(0, 1, wrappedLines[15], 20, clip, 1, 1, 0, null);
            Drawing.fillRect(225, 610, 30, 30, 255, 255, 255, 1, canvas);
            canvas.drawImage(goToJailImage, 225, 610);
            break;
        // online menu
        case 10:
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[16], 20, clip, 1, 1, 0, null);
            // All four clip fields are set again here, though only y differs from the header box
            // just drawn.
            clip.x = 20;
            clip.y = 150;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[17], 20, clip, 1, 1, 0, null);
            break;
        // join public game
        case 11:
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[18], 20, clip, 1, 1, 0, null);
            // The button keeps the 135,149 position set in the constructor. drawButton is called
            // with a different second argument on each of the three pages that show a button.
            drawButton(joinPublicButton, 0);
            break;
        // private games
        case 12:
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[19], 20, clip, 1, 1, 0, null);
            break;
        // create private game
        case 13:
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[20], 20, clip, 1, 1, 0, null);
            drawButton(createPrivateButton, 2);
            // Only y moves. The note about sharing the game name keeps the header's x, width and
            // height and is drawn below the button at 135,169.
            clip.y = 250;
            textRenderer.drawText(0, 1, wrappedLines[21], 20, clip, 1, 1, 0, null);
            break;
        // join private game
        case 14:
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[22], 20, clip, 1, 1, 0, null);
            // joinPrivateButton uses the same 135,149 spot as joinPublicButton on page 11.
            drawButton(joinPrivateButton, 1);
            break;
        // player name
        default:
            drawBackground();
            clip.x = 20;
            clip.y = 25;
            clip.width = 440;
            clip.height = 107;
            textRenderer.drawText(0, 1, wrappedLines[23], 20, clip, 1, 1, 0, null);
            // The box is drawn at 40,149, and the clip below starts at that same point with a 400
            // by 68 size, so the sample name lands inside the box.
            canvas.drawImage(playerNameBox, 40, 149);
            clip.x = 40;
            clip.y = 149;
            clip.width = 400;
            clip.height = 68;
            // This string is a literal that goes through neither effects.localize nor wrapText. It
            // is drawn with 30 where the help lines use 20.
            textRenderer.drawText(0, 1, "JORDAN", 30, clip, 1, 1, 0, null);
            break;
        }
    }

    @Override
    public void enter() {
        // Resets phase and step so every visit starts again on page 0.
        viewState.fadeIn();
        // With phase 0, advancePhase switches to phase 1 once the fade-in started above finishes.
        // Until then update counts no taps.
        phase = 0;
        step = 0;
    }
}
