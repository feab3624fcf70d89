/*
 * Runs the game board screen. onStart sizes and places a BoardScreen and a CountdownBar from the
 * cell frame size and font heights, then forwards paint, onTime, tick, pause and key events to
 * them. Score, round statistics and a message shown either as up to four text lines or as a
 * FrameAnimation are kept here. Dirty flags limit repainting: the background and score are drawn
 * only when marked. In state 100 it draws a scoreboard instead. onStart must run before
 * startRound, showMessage, paint or onTime, since they use the fonts, line array, board and bar it
 * creates.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game board screen: board, countdown bar, score display, messages and the scoreboard.
 */
final class ScreenStateC extends MainMenuScreen
{
    static final int[] warningColors = { 0xffff00, 0xe4c700, 0xf39300, 0xf36a00, 0xff0000 };
    private static AlertType warningType = AlertType.WARNING;
    static final AlertType confirmType = AlertType.CONFIRMATION;
    static final AlertType errorType = AlertType.ERROR;
    static final AlertType confirmTypeTwo = AlertType.CONFIRMATION;
    static final AlertType confirmTypeThree = AlertType.CONFIRMATION;
    
    private BoardScreen board;
    private CountdownBar statusBar;
    /**
     * Holds the split message text; only the first messageLineCount entries belong to the current
     * message.
     */
    private String[] messageLines;
    /**
     * When non-null it replaces the text box, and onTime hides the message once it reports
     * finished rather than after the two-second timeout.
     */
    private FrameAnimation messageDialog;
    private boolean messageVisible;
    private int messageWidth;
    private int messageLineCount;
    private long messageStartTime;
    /**
     * Set by addScore and markDirty and cleared by paint, so the score area is repainted only
     * after it changes.
     */
    private boolean scoreDirty;
    private Image pauseImage;
    private int score;
    /**
     * Round statistics are zeroed in startRound; matches, cascades and bestCascade are shown on
     * the scoreboard.
     */
    int barPercent;
    int matches;
    int cascades;
    int bestCascade;
    int swaps;
    int failedSwaps;
    int longestRun;
    int noMoveBoards;
    /**
     * The layout fields below are computed once in onStart from the screen size, frame size and
     * font heights.
     */
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int barY;
    private int scoreWidth;
    private int scoreX;
    private int textY;
    private Font scoreFont;
    private Font messageFont;
    private int fontHeight;
    private int messageFontHeight;
    private int level;
    private Image softkeysImage;

    public ScreenStateC()
    {
        MainMenuScreen.showingMenu = false;
        try
        {
            // If the image fails to load the exception is swallowed and softkeysImage stays null.
            softkeysImage = GameCanvas2.loadImage("softkeys.png", true);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Points are scaled by level + 1, so 10 points at level 2 add 30; the flag makes the next
     * paint redraw the number.
     */
    final void addScore(int amount) {
        score += amount * (level + 1);
        scoreDirty = true;
    }

    final void gameOver() {
        // This acts only while playing. The quit message, vibration and sound come only when the
        // game is not ready.
        if (isPlaying()) {
            if (!Unit.game.isReady()) {
                setMessage(LanguageStrings.quitMessage, null);
                Unit.game.vibrate(2000, false);
                Unit.game.playSound(1, false);
            }
            // The round ends with reason 2 and show false whether or not the quit message was set.
            endRound((byte)2, false);
        }
    }

    final void hideMessage() {
        // markDirty forces the full background redraw, which is what erases the old message box.
        messageVisible = false;
        markDirty();
    }

    final void showDialog(FrameAnimation dialog) {
        setMessage(null, dialog);
    }

    final void showMessage(String message) {
        setMessage(message, null);
    }

    private void setMessage(String message, FrameAnimation dialog) {
        int startIndex = 0, endIndex = 0, lineIndex = 0, lineWidth = 0;
        messageWidth = 0;
        messageLineCount = 0;
        messageDialog = null;
        if (dialog != null) {
            messageDialog = dialog;
            messageDialog.onStop();
        } else if (message.length() > 0) {
            // split into at most 4 lines
            do {
                messageLineCount++;
                if ((endIndex = message.indexOf('\n', startIndex)) > 0)
                    messageLines[lineIndex] = message.substring(startIndex, endIndex);
                else
                    messageLines[lineIndex] = message.substring(startIndex);
                if ((lineWidth = messageFont.stringWidth(messageLines[lineIndex])) > messageWidth)
                    messageWidth = lineWidth;
                startIndex = endIndex + 1;
            } while (endIndex > 0 && ++lineIndex < 4);
        }
        messageVisible = true;
        // The start time matters only for text messages, which onTime hides after two seconds.
        messageStartTime = System.currentTimeMillis();
    }

    public final void onStart() {
        int sidePadding;
        super.onStart();
        Unit.game.loadSounds();
        setBounds(0, 0, width, getHeight());
        messageLines = new String[4];
        scoreFont = GameCanvas2.plainFont;
        fontHeight = scoreFont.getHeight();
        scoreWidth = scoreFont.stringWidth("0000000");
        messageFont = GameCanvas2.boldFont;
        messageFontHeight = messageFont.getHeight();
        int frameSize = Cell.loadFrameSize();
        panelWidth = frameSize * 9;
        panelHeight = frameSize * 10;
        // Centers the board horizontally: a width of 240 and a panel width of 180 (frame size 20)
        // leave 30 on each side.
        sidePadding = (width - panelWidth) / 2;
        panelTop = 2;
        // Together with the next line this places the score 2 pixels in from the right edge.
        scoreX = width - scoreWidth - 5;
        scoreX += 2 + 1;
        int panelBottom = panelTop + panelHeight;
        int barHeight = 5;
        // The space under the panel is split evenly above and below a row tall enough for the font
        // or the bar plus 2. Example: height 320, panel bottom 202, font height 16 gives padding
        // 51, textY 253, and barY 202 + 51 + 5 = 258.
        int barPadding = (height - panelBottom - Math.max(fontHeight, barHeight + 2)) / 2;
        textY = panelBottom + barPadding + (Math.max(fontHeight, barHeight + 2) - fontHeight) / 2;
        barY = panelBottom + barPadding + (Math.max(fontHeight, barHeight + 2) - barHeight) / 2;
        statusBar = new CountdownBar(this);
        // The bar runs from x 2 to scoreX - 1, so it stops just left of the score text.
        statusBar.setBounds(2, barY, scoreX - 3, barHeight);
        statusBar.onStart();
        board = new BoardScreen(this, statusBar, frameSize);
        board.setBounds(sidePadding, panelTop, panelWidth, panelHeight);
        board.onStart();
        pauseImage = GameCanvas2.loadImage("pause.png", true);
        GameCanvas2.loadImage("exit.png", true);
    }

    public final void startRound(byte reason) {
        score = 0;
        matches = 0;
        barPercent = 0;
        cascades = 0;
        bestCascade = 0;
        swaps = 0;
        failedSwaps = 0;
        longestRun = 0;
        noMoveBoards = 0;
        // Statistics and score are cleared before the board and bar restart and before the start
        // message appears.
        board.startGame();
        statusBar.clearBar();
        setMessage(LanguageStrings.startMessage, null);
        super.startRound(reason);
    }

    public final void endRound(byte reason, boolean show) {
        super.endRound(reason, show);
    }

    public final void markDirty() {
        super.markDirty();
        // Only while playing or ending are the board, bar and score also flagged, so their next
        // paint redraws them fully.
        if (isPlaying() || isEndingState()) {
            scoreDirty = true;
            board.markDirty();
            statusBar.markDirty();
        }
    }

    /**
     * Layers are drawn back to front: background and pause image, score, board, bar, then the
     * message on top.
     */
    public final void paint(Graphics g) {
        if (dirty)
            super.paint(g);
        if (isPlaying() || isEndingState()) {
            if (dirty) {
                g.setColor(0);
                g.fillRect(0, 0, width, height);
                g.drawImage(pauseImage, 0, height, Graphics.BOTTOM | Graphics.LEFT);
                dirty = false;
            }
            if (scoreDirty) {
                g.setColor(0);
                g.fillRect(scoreX, textY, scoreWidth, fontHeight);
                g.setColor(0xffffff);
                TextUtil.drawText(scoreFont, g, Integer.toString(score), scoreX + scoreWidth, textY, Graphics.TOP | Graphics.RIGHT);
                scoreDirty = false;
            }
            board.paint(g);
            statusBar.paint(g);
            if (messageVisible) {
                if (messageDialog != null) {
                    messageDialog.paint(g);
                    return;
                }
                // text box centered over the board, with a drop shadow
                int boxWidth = messageWidth + 16;
                int centerX = width / 2;
                int dialogLeft = centerX - boxWidth / 2;
                int boxHeight = messageLineCount * messageFontHeight + 10;
                int dialogTop = panelTop + (panelHeight - boxHeight) / 2;
                g.setColor(0);
                g.fillRect(dialogLeft + 4, dialogTop + 4, boxWidth, boxHeight);
                g.setColor(0xc0c0c0);
                g.fillRect(dialogLeft, dialogTop, boxWidth, boxHeight);
                g.setColor(0x880088);
                g.drawRect(dialogLeft, dialogTop, boxWidth, boxHeight);
                g.setColor(0x88);
                // The text starts 6 pixels below the box top, and each line is one font height
                // lower.
                dialogTop += 6;
                for (int lineIdx = 0; lineIdx < messageLineCount; lineIdx++)
                    TextUtil.drawText(messageFont, g, messageLines[lineIdx], centerX, dialogTop + lineIdx * messageFontHeight, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (getState() == 100 && dirty) {
            // Clears the bottom 15-pixel strip, then draws a 70-pixel-wide window of the softkeys
            // image offset by -280 in the left corner and clears the right corner.
            g.setClip(0, Unit.game.height - 15, Unit.game.width, 15);
            g.setColor(0);
            g.fillRect(0, Unit.game.height - 15, Unit.game.width, 15);
            g.setClip(0, Unit.game.height - 15, 70, 15);
            g.drawImage(softkeysImage, -280, Unit.game.height - 15, Graphics.TOP | Graphics.LEFT);
            g.setClip(Unit.game.width - 70, Unit.game.height - 15, 70, 15);
            g.setColor(0);
            g.fillRect(Unit.game.width - 70, Unit.game.height - 15, 70, 15);
            g.setClip(0, 0, Unit.game.width, Unit.game.height);
            g.drawImage(MenuCanvas.getDialogImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            // The title is vertically centered in the space above the layout's top edge (bounds
            // index 1).
            TextUtil.drawText(GameCanvas2.largeBoldFont, g, LanguageStrings.scoreboardTitle, MenuCanvas.getLayoutBounds()[0] + 2, (MenuCanvas.getLayoutBounds()[1] - GameCanvas2.largeBoldFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            int labelX = MenuCanvas.getLayoutBounds()[0] + 2;
            // Values are right-aligned 3 pixels inside the layout's right edge (bounds index 0
            // plus index 2).
            int valueX = MenuCanvas.getLayoutBounds()[0] + MenuCanvas.getLayoutBounds()[2] - 3;
            int itemY = MenuCanvas.getLayoutBounds()[1] + 1;
            TextUtil.drawText(GameCanvas2.plainFont, g, LanguageStrings.scoreLabel, labelX, itemY, Graphics.TOP | Graphics.LEFT);
            TextUtil.drawText(GameCanvas2.plainFont, g, String.valueOf(score), valueX, itemY, Graphics.TOP | Graphics.RIGHT);
            itemY += GameCanvas2.plainFont.getHeight();
            TextUtil.drawText(GameCanvas2.plainFont, g, LanguageStrings.matchesLabel, labelX, itemY, Graphics.TOP | Graphics.LEFT);
            TextUtil.drawText(GameCanvas2.plainFont, g, String.valueOf(matches), valueX, itemY, Graphics.TOP | Graphics.RIGHT);
            itemY += GameCanvas2.plainFont.getHeight();
            TextUtil.drawText(GameCanvas2.plainFont, g, LanguageStrings.cascadesLabel, labelX, itemY, Graphics.TOP | Graphics.LEFT);
            TextUtil.drawText(GameCanvas2.plainFont, g, String.valueOf(cascades), valueX, itemY, Graphics.TOP | Graphics.RIGHT);
            itemY += GameCanvas2.plainFont.getHeight();
            TextUtil.drawText(GameCanvas2.plainFont, g, LanguageStrings.bestCascadeLabel, labelX, itemY, Graphics.TOP | Graphics.LEFT);
            TextUtil.drawText(GameCanvas2.plainFont, g, String.valueOf(bestCascade), valueX, itemY, Graphics.TOP | Graphics.RIGHT);
            itemY += GameCanvas2.plainFont.getHeight();
            dirty = false;
        }
    }

    public final void onTime(long currentTime) {
        super.onTime(currentTime);
        if (isPlaying()) {
            // A dialog is hidden when its animation finishes; a text message is hidden once more
            // than 2000 ms have passed since setMessage.
            if (messageVisible) {
                if (messageDialog != null) {
                    messageDialog.onTime(currentTime);
                    if (messageDialog.isFinished())
                        hideMessage();
                } else if (currentTime - messageStartTime > 2 * 1000)
                    hideMessage();
            }
            board.onTime(currentTime);
            statusBar.onTime(currentTime);
        } else if (Unit.game.isReady())
        {
            System.out.println("handlegameover - 1");
            MainMenuScreen.exitApp();
        }
    }

    public final void onKeyPressed(int keyCode) {
        // In state 100, codes -6 and -7 are ignored. Other keys skip the superclass and reach the
        // board only while playing.
        if (getState() == 100) {
            if (keyCode == -7) {
                return;
            }
            if (keyCode == -6) {
                return;
            }
        } else {
            super.onKeyPressed(keyCode);
        }
        if (isPlaying())
            board.onKeyPressed(keyCode);
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        // In state 100, any command exits the application after the superclass has handled it.
        super.commandAction(cmd, displayable);
        if (getState() == 100)
            MainMenuScreen.exitApp();
    }

    public final void tick(boolean restart, long now) {
        super.tick(restart, now);
        // The same restart flag and timestamp go to the board and bar so all three stay in step.
        board.tick(restart, now);
        statusBar.tick(restart, now);
    }

    public final void pause(long now) {
        System.out.println(new StringBuffer().append("GameBoard.pause(): ").append(now).toString());
        super.pause(now);
        // The board and bar are paused with the same timestamp after the superclass.
        board.pause(now);
        statusBar.pause(now);
    }

    public final int getLevel() {
        // The level sets the score multiplier used by addScore.
        return level;
    }

    public final void setLevel(int lvl) {
        level = lvl;
    }
}
