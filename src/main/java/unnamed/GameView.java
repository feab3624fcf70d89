/*
 * Runs the game's full-screen canvas. It turns key events into bit-flag actions and keeps a
 * three-frame key history, loads text for the chosen language, and paints the screen for the state
 * that Game3.instance is in. keyPressed and keyReleased write keyHistory[2], heldKeys and
 * releasedKeys. updateKeyHistory shifts that history once per call, and getKeyState reads the two
 * older slots. loadImages must run before drawPanels. setLanguage must run before loadTexts or
 * getText, because both read the static language. On map states, paint calls drawPanels, which
 * slides the needs and skills panels by panelOffset.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
    /**
     * Localised trial label set by setLanguage; it stays null until one of the six handled codes
     * is given, and it keeps its last value for any other code.
     */
    public static String trialText;
    /**
     * Set by a press of key code -6 until getKeyState reports the tap; while it is set,
     * updateKeyHistory keeps heldKeys and releasedKeys instead of clearing them each frame.
     */
    private static boolean softKeyHeld;
    public static GameView instance;
    /**
     * Bar anchors inside the needs panel, measured from its top-left corner; x is the bar's left
     * edge and y its bottom edge, since drawNeedsPanel subtracts the 21-pixel bar height, so y 28
     * puts the bar top 7 pixels below the panel top.
     */
    private static final int[][] needsBarPositions;
    /**
     * Same layout for the five skill beads, whose height is 25, so y 28 puts the bead top 3 pixels
     * below the panel top.
     */
    private static final int[][] skillBarPositions;
    private static String language;
    private Image skillGaugeImage;
    private Image phoneImage;
    private Image softkeyPanelImage;
    private Image needsBarsImage;
    private Image skillBeadImage;
    private Image needsPanelImage;
    private Image skillsPanelImage;
    /**
     * Encoded strings read by loadTexts and indexed by text id; getText decodes them with the same
     * charset rule that loadTexts used to encode them.
     */
    private byte[][] texts;
    /**
     * Three frames of action bits: slot 2 is the live state written by keyPressed and keyReleased,
     * and slots 1 and 0 are the two previous snapshots made by updateKeyHistory.
     */
    private int[] keyHistory;
    /**
     * Sets the slide direction of panelOffset and which panel drawPanels paints first.
     */
    private boolean needsFirst;
    /**
     * Action bits of the latest press, assigned rather than ORed; with releasedKeys it catches a
     * press and release that both land between two updateKeyHistory calls.
     */
    private int heldKeys;
    private int releasedKeys;
    public boolean running;
    private int panelOffset; // slide position of the needs and skills panels
    
     static {
        trialText = null;
        softKeyHeld = false;
        needsBarPositions = new int[][] { { 22, 28 }, { 52, 28 }, { 78, 28 }, { 106, 28 }, { 137, 28 }, { 166, 28 } };
        skillBarPositions = new int[][] { { 25, 28 }, { 58, 28 }, { 95, 28 }, { 130, 28 }, { 164, 28 } };
    }

    public GameView() {
        // Passing false keeps key events flowing, so the keyPressed and keyReleased overrides
        // below are called.
        super(false);
        this.setFullScreenMode(true);
        this.keyHistory = new int[3];
    }

    public final void loadImages() {
        //needs top panel background
        this.needsPanelImage = GameUtils.loadPng("panels/NeedsPanel_BG", true);
        //skills top panel background
        this.skillsPanelImage = GameUtils.loadPng("panels/SkillsPanel_BG", true);
        //softkey panel
        this.softkeyPanelImage = GameUtils.loadPng("panels/softkey_panel", true);
        //needs bars
        this.needsBarsImage = GameUtils.loadPng("panels/Needs_bars_ALL", true);
        //skills bars
        this.skillBeadImage = GameUtils.loadPng("panels/Skills_Bead_all", true);
        //skill gauge strip
        this.skillGaugeImage = GameUtils.loadPng("panels/Skill_Gauge_strip", true);
        //phone
        this.phoneImage = GameUtils.loadPng("in_game_menus/phone", true);
        // Starting at the full panel height with needsFirst set puts the needs panel fully in view
        // and the skills panel fully below it, so the first drawPanels call does not slide.
        this.needsFirst = true;
        this.panelOffset = needsPanelImage.getHeight();
    }

    /**
     * Advances the history one frame: slot 1 moves to slot 0, and slot 2 is copied to slot 1 while
     * staying the live value, so a key held down stays set in all three slots. With reset, all
     * three slots are zeroed after the shift; hideNotify uses this so no key stays down across a
     * pause. heldKeys and releasedKeys are cleared unless softKeyHeld is set.
     */
    public final void updateKeyHistory(final boolean reset) {
        for (int i = 0; i < 2; ++i) {
            this.keyHistory[i] = this.keyHistory[i + 1];
        }
        if (reset) {
            this.keyHistory[2] = (this.keyHistory[1] = (this.keyHistory[0] = 0));
        }
        if (!GameView.softKeyHeld) {
            this.heldKeys = 0;
            this.releasedKeys = 0;
        }
    }

    /**
     * Returns 1 while up, 2 on the frame the key went down, 8 while held and 4 on the frame after
     * release, using slot 1 (latest snapshot) and slot 0 (the one before). Example: after a press,
     * slot 1 is set and slot 0 is clear, giving 2; the next frame both are set, giving 8. A press
     * and release between two snapshots never reaches slot 1, so the heldKeys and releasedKeys
     * test reports it as 2 instead and ends any softKeyHeld hold.
     */
    public final int getKeyState(final int mask) {
        if ((this.heldKeys & this.releasedKeys & mask) != 0x0) {
            if (GameView.softKeyHeld) {
                GameView.softKeyHeld = false;
            }
            return 2;
        }
        final boolean pressedBefore = (this.keyHistory[1] & mask) != 0x0;
        final boolean pressedEarlier = (this.keyHistory[0] & mask) != 0x0;
        int state;
        if (pressedEarlier) {
            if (pressedBefore) {
                state = 8;
            }
            else {
                state = 4;
            }
        }
        else if (pressedBefore) {
            state = 2;
        }
        else {
            state = 1;
        }
        return state;
    }

    /**
     * Maps a key code to a single action bit so callers can combine masks. Digits 2, 8, 4, 6 and
     * codes -1, -2, -3, -4 give 1, 2, 4, 8; digits 1, 3, 7, 9 give 16 to 128; 5 gives 256; -6 and
     * -7 give 512 and 1024; 0, pound and star give 2048, 4096 and 8192. The platform's game action
     * is consulted only when no code matches, and it maps to the same bits; anything else yields
     * 0.
     */
    @Override
    public final int getGameAction(final int keyCode) {
        int action = 0;
        switch (keyCode) {
        case Canvas.KEY_NUM1: {
            action = 16;
            break;
        }
        case Canvas.KEY_NUM3: {
            action = 32;
            break;
        }
        case Canvas.KEY_NUM7: {
            action = 64;
            break;
        }
        case Canvas.KEY_NUM9: {
            action = 128;
            break;
        }
        case Canvas.KEY_NUM5: {
            action = 256;
            break;
        }
        case Canvas.KEY_NUM6:
        case -4: {
            action = 8;
            break;
        }
        case Canvas.KEY_NUM4:
        case -3: {
            action = 4;
            break;
        }
        case Canvas.KEY_STAR: {
            action = 8192;
            break;
        }
        case Canvas.KEY_POUND: {
            action = 4096;
            break;
        }
        case Canvas.KEY_NUM0: {
            action = 2048;
            break;
        }
        case Canvas.KEY_NUM2:
        case -1: {
            action = 1;
            break;
        }
        case Canvas.KEY_NUM8:
        case -2: {
            action = 2;
            break;
        }
        case -6: {
            action = 512;
            break;
        }
        case -7: {
            action = 1024;
            break;
        }
        }
        if (action == 0) {
            switch (super.getGameAction(keyCode)) {
            case Canvas.UP: {
                action = 1;
                break;
            }
            case Canvas.LEFT: {
                action = 4;
                break;
            }
            case Canvas.RIGHT: {
                action = 8;
                break;
            }
            case Canvas.DOWN: {
                action = 2;
                break;
            }
            case Canvas.GAME_A: {
                action = 16;
                break;
            }
            case Canvas.GAME_B: {
                action = 32;
                break;
            }
            case Canvas.GAME_C: {
                action = 64;
                break;
            }
            case Canvas.GAME_D: {
                action = 128;
                break;
            }
            case Canvas.FIRE: {
                action = 256;
                break;
            }
            }
        }
        return action;
    }

    /**
     * True on the press frame and also for a press and release within one frame, since getKeyState
     * reports 2 for both.
     */
    public final boolean isKeyPressed(final int mask) {
        return this.getKeyState(mask) == 2;
    }

    /**
     * Reads a big-endian short count, then that many modified-UTF-8 strings, from a resource named
     * after the language. Czech entries are kept as UTF-8 bytes and the rest in the platform
     * default charset. Any failure, including a missing resource, is only printed, which leaves
     * texts unchanged or partly filled.
     */
    public final void loadTexts() {
        final String language = GameView.language;
        DataInputStream dataInputStream = null;
        try {
            final DataInputStream inputStream = new DataInputStream(this.getClass().getResourceAsStream("/sims2/" + language + "_s"));
            dataInputStream = inputStream;
            this.texts = new byte[dataInputStream.readShort()][];
            for (int i = 0; i < this.texts.length; ++i) {
                if (language.equals("cs")) {
                    this.texts[i] = dataInputStream.readUTF().getBytes("UTF-8");
                }
                else {
                    this.texts[i] = dataInputStream.readUTF().getBytes();
                }
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            System.out.println("Exception here :" + ex);
        }
    }

    /**
     * Stores the code that loadTexts, getText and paint read.
     */
    public static void setLanguage(final String language) {
        GameView.language = language;
        if ("en".equals(language)) {
            GameView.trialText = "FREE TRIAL";
        }
        else if ("fr".equals(language)) {
            GameView.trialText = "D\u00c9MO GRATUITE";
        }
        else if ("it".equals(language)) {
            GameView.trialText = "PROVA GRATUITA";
        }
        else if ("de".equals(language)) {
            GameView.trialText = "FREIE TESTVERSION";
        }
        else if ("es".equals(language)) {
            GameView.trialText = "DEMO GRATIS";
        }
        else if ("cs".equals(language)) {
            GameView.trialText = "BEZPLATN\u00c1 ZKU\u0160EBN\u00cd VERZE";
        }
    }

    /**
     * Decodes one entry with the same charset rule as loadTexts; an index outside texts throws.
     * language.equals runs outside the try, so setLanguage must come first. If decoding a Czech
     * entry fails, an empty string is returned.
     */
    public final String getText(final int index) {
        String str = "";
        if (GameView.language.equals("cs")) {
            try {
                str = new String(this.texts[index], "UTF-8");
            }
            catch (Exception ex) {}
        }
        else {
            str = new String(this.texts[index]);
        }
        // Two entries get a fixed substring substitution before they are returned.
        if (index == 46) {
            str = replaceAll(str, "2007", "2008");
        }
        else if (index == 331) {
            str = replaceAll(str, "www.publisher.example", "help@support.example");
        }
        return str;
    }

    /**
     * Searches again from the start after each substitution, so target must be non-empty and must
     * not occur inside replacement, or the loop keeps finding it.
     */
    private static String replaceAll(String text, final String target, final String replacement) {
        int firstIndex;
        while ((firstIndex = text.indexOf(target)) != -1) {
            text = text.substring(0, firstIndex) + replacement + text.substring(firstIndex + target.length());
        }
        return text;
    }

    @Override
    public final synchronized void paint(final Graphics g) {
        // Portrait drawing is limited to 240 by 320; landscape widens the clip to 320 by 320 and
        // shows only a notice.
        g.setClip(0, 0, 240, 320);
        if (Game3.isLandscape) {
            g.setColor(0);
            g.setClip(0, 0, 320, 320);
            g.fillRect(0, 0, 320, 320);
            g.setColor(16777215);
            // English, German and Czech pick text sets 0, 1 and 2; any other language stays on set
            // 0.
            int textSet = 0;
            if (GameView.language.equals("en")) {
                textSet = 0;
            }
            if (GameView.language.equals("de")) {
                textSet = 1;
            }
            if (GameView.language.equals("cs")) {
                textSet = 2;
            }
            for (int i = 0; i < Game3.landscapeText[textSet].length; ++i) {
                // Anchor 17 is HCENTER with TOP, so each line is centred on x 160, and lines are
                // spaced by the font height plus 3 pixels.
                g.drawString(Game3.landscapeText[textSet][i], 160, 100 + i * (Font.getDefaultFont().getHeight() + 3), 17);
            }
            // Makes the first landscape paint pause the game once through hideNotify, then clears
            // the flag so later paints only redraw the notice.
            if (Game3.landscapeSeen) {
                this.hideNotify();
                Game3.landscapeSeen = false;
            }
            // Returning here skips the translate reset at the end of the method.
            return;
        }
        else {
            try {
                if (this.running) {
                    // Anchor 20 is TOP with LEFT, so the shared background is drawn from the
                    // origin in every state except 0, 9 and 10.
                    if (Game3.background != null && Game3.instance.state != 9 && Game3.instance.state != 0 && Game3.instance.state != 10) {
                        g.drawImage(Game3.background, 0, 0, 20);
                    }
                    switch (Game3.instance.state) {
                    // State 7 has no break, so after drawing the player and the first status and
                    // mood icons it also paints the popup, like states 5, 6, 17, 19 and 21 to 23.
                    case 7: {
                        if (Game3.instance.player != null) {
                            Game3.instance.player.draw(g, 108, 60);
                        }
                        g.drawImage(Game3.statusIcons[0], Game3.iconPositions[0][0], Game3.iconPositions[0][1], 20);
                        g.drawImage(Game3.moodIcons[0], Game3.iconRightPositions[0][0], Game3.iconRightPositions[0][1], 20);
                    }
                    case 5:
                    case 6:
                    case 17:
                    case 19:
                    case 21:
                    case 22:
                    case 23: {
                        Popup.paintCurrent(g);
                        break;
                    }
                    case 11:
                    case 12:
                    case 13: {
                        if (Game3.thoughtBubble != null) {
                            g.drawImage(Game3.thoughtBubble, Game3.bubbleX, Game3.bubbleY, 20);
                        }
                        // Six icon slots on each side; null entries are skipped, so a state can
                        // show only some of them.
                        for (int j = 0; j < 6; ++j) {
                            if (Game3.statusIcons[j] != null) {
                                g.drawImage(Game3.statusIcons[j], Game3.iconPositions[j][0], Game3.iconPositions[j][1], 20);
                            }
                            if (Game3.moodIcons[j] != null) {
                                g.drawImage(Game3.moodIcons[j], Game3.iconRightPositions[j][0], Game3.iconRightPositions[j][1], 20);
                            }
                        }
                        // Only states 12 and 13 show two villagers; currentTarget must be
                        // non-null there or the catch below hides the failure.
                        if (Game3.instance.state == 12 || Game3.instance.state == 13) {
                            Game3.instance.player.draw(g, 20, 100);
                            Game3.instance.currentTarget.draw(g, 220, 100);
                        }
                        Popup.paintCurrent(g);
                        break;
                    }
                    case 9:
                    case 10: {
                        // Order sets layering: the map first, then the sliding panels, the focus
                        // label and the popup on top.
                        MapScreen.instance.paintMap(g);
                        instance.drawPanels(g);
                        MapScreen.instance.paintFocusLabel(g);
                        Popup.paintCurrent(g);
                        // Flag bit 0x4 adds the money box over everything else drawn in this
                        // state.
                        if ((Game3.instance.flags & 0x4) != 0x0) {
                            GameUtils.drawScoreBox(g, Game3.instance.money, 236, 262, 16510213, 40);
                            break;
                        }
                        break;
                    }
                    }
                    // State 14 paints only widgets 17 and 18; every other state paints all 19
                    // slots in index order, so higher slots draw over lower ones.
                    if (Game3.instance.state == 14) {
                        if (Game3.instance.widgets[17] != null) {
                            Game3.instance.widgets[17].paint(g);
                        }
                        if (Game3.instance.widgets[18] != null) {
                            Game3.instance.widgets[18].paint(g);
                        }
                    }
                    else {
                        for (int k = 0; k < 19; ++k) {
                            if (Game3.instance.widgets[k] != null) {
                                Game3.instance.widgets[k].paint(g);
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {}
        }
        // Puts the origin back at 0,0 in case a painter left the Graphics translated; any
        // exception above is swallowed before this line runs.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }
    
    /**
     * Needs loadImages to have run and Game3.instance.player to be non-null. Each call moves
     * panelOffset toward the full needs-panel height when needsFirst is set, or toward 0
     * otherwise, so the panels slide over successive frames.
     */
    final void drawPanels(Graphics g) {
    int dy;
        // slide the panels two pixels per frame
        if (needsFirst) {
            this.panelOffset ++;
            panelOffset++;
        } else {
            this.panelOffset--;
            panelOffset--;
        }
        // The clamp keeps panelOffset between 0 and the needs panel height, so a slide stops once
        // one panel is fully shown.
        if (this.panelOffset < 0) {
            this.panelOffset = 0;
        }
        if (this.panelOffset > this.needsPanelImage.getHeight()) {
            this.panelOffset = this.needsPanelImage.getHeight();
        }
        
        //draw skill gauge above the main villager
        int yShift = GameView.instance.getHeight() - 320;
        // yShift is how much taller than 320 rows the screen is, never negative, so the layout
        // keeps its place relative to the bottom edge.
        if (yShift < 0) {
            yShift = 0;
        }
        int progress = Game3.instance.levelProgress;
        Villager villager = Game3.instance.player; 
        // The player's tile is projected to screen space and moved by the map scroll; adding the
        // villager's own offset and lifting by 75 pixels places the gauge above it.
        int[] tilepos = GameUtils.isoProject(villager.getPosX(), villager.getPosY());
        tilepos[0] -= MapScreen.instance.offsetX;
        tilepos[1] -= MapScreen.instance.offsetY;
        int offset[] = villager.getOffset();
        int x = offset[0] + tilepos[0];
        int y = offset[1] + tilepos[1] - 75 + yShift;
        // Only progress 0 to 9 is drawn. The strip holds 4-pixel-wide frames, and a 4 by 11 clip
        // with the image shifted left by progress times 4 shows one frame; for example, progress 3
        // draws at x minus 12, exposing strip columns 12 to 15.
        if (progress >= 0 && progress >= 0 && progress < 10) {
            Image skillGaugeImage = this.skillGaugeImage;
            int[] clip = GameUtils.getClipBounds(g);
            g.setClip(x, y, 4, 11);
            g.drawImage(skillGaugeImage, x - (progress << 2), y, 20);
            // Restoring the saved clip keeps later panels from being cut to the gauge window.
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        } 
        
        //drawPanels
        if (needsFirst) {
            // The panel painted second overlaps the first: needs and then skills when needsFirst
            // is set, skills and then needs otherwise.
            this.drawNeedsPanel(g);
            this.drawSkillsPanel(g);
        } else {
            this.drawSkillsPanel(g);            
            this.drawNeedsPanel(g);
        }

    //draw softkey panel
    int ldy = GameView.instance.getHeight();
    dy = ldy - 320;
    if (dy < 0) {
        dy = 0;
    }
    // Anchor 36 is BOTTOM with LEFT, so the softkey panel's bottom edge sits at row 320 plus the
    // extra screen height.
    g.drawImage(this.softkeyPanelImage, 0, dy + 320, 36);
    int phoneIndex = Game3.instance.blinkCount;
    
    //phone indicator
    int phoneY = dy+310;
    Image phoneImage = this.phoneImage;
    int[] clip = GameUtils.getClipBounds(g);
    g.setClip(218, phoneY - 4, 18, 10);
    // blinkCount selects an 18-pixel-wide frame of the phone strip inside an 18 by 10 window at x
    // 218; a count of 2 draws the strip at x 182.
    g.drawImage(phoneImage, 218 - phoneIndex * 18, phoneY - 4, 20);
    g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }
        //draw need bars
        private void drawNeedsPanel(Graphics g) {
            int dy;
            int ldy = GameView.instance.getHeight();
            dy = ldy - 320;
            if (dy < 0) {
                dy = 0;
            }
            // yPos is the panel's bottom edge. With panelOffset at the full panel height, the
            // bottom rests on top of the softkey panel; each unit less lowers it one pixel, so at
            // 0 it sits a full panel height lower.
            int yPos = 320 + this.needsPanelImage.getHeight() - this.panelOffset - this.softkeyPanelImage.getHeight() + dy;
                

            g.drawImage(this.needsPanelImage, 0, yPos, 36);
            
            for (int i = 0; i <= 5; i++) {
                // Rounds up: frame equals ceil(need times 10 divided by 5120). Need 1 gives 1,
                // 2560 gives 5 and 5120 gives 10; 0 gives frame 0, which is not drawn, and frames
                // above 10 are skipped.
                int offset = ((Game3.instance.getNeed(i) * 10 + 5120) - 1) / 5120;
                if (offset > 0 && offset <= 10) {
                    int barWidth = 7;
                    int barX = 0 + needsBarPositions[i][0];
                    int barY = yPos - this.needsPanelImage.getHeight()  + needsBarPositions[i][1] - 21;
                    Image needBarImage = this.needsBarsImage;
                    int[] clip = GameUtils.getClipBounds(g);
                    g.setClip(barX, barY, barWidth, 21);
                    // Shifting the strip left by offset times 7 exposes frame offset through the 7
                    // by 21 clip.
                    g.drawImage(needBarImage, barX - offset * barWidth, barY, 20);
                    g.setClip(clip[0], clip[1], clip[2], clip[3]);
                }
            }
        }

    /**
     * Moves opposite to the needs panel: its bottom edge yPos rises as panelOffset falls, resting
     * on the softkey panel at 0 and sitting a full needs-panel height lower at the maximum.
     */
    private void drawSkillsPanel(Graphics g) {
        int dy;
        int ldy = GameView.instance.getHeight();
        dy = ldy - 320;
        if (dy < 0) {
            dy = 0;
        }  
        int yPos = 320 + this.panelOffset - this.softkeyPanelImage.getHeight() + dy; 
        g.drawImage(this.skillsPanelImage, 0, yPos, 36);
        for (int i = 6; i <= 10; i++) {
            // Skill ids 6 to 10 use positions 0 to 4. Levels 1 to 5 pick 9-pixel bead frames 0 to
            // 4; level 3, for example, draws at barX minus 18. Level 0 or any level above 5 draws
            // nothing.
            int offset = Game3.instance.getSkillLevel(i);
            --offset;
            if (offset >= 0 && offset < 5) {
                Image skillsBeadImage = this.skillBeadImage;
                int barWidth = 9;
                int barX = 0 + skillBarPositions[i - 6][0];
                int barY = yPos - this.skillsPanelImage.getHeight() + skillBarPositions[i - 6][1] - 25;
                int[] clip = GameUtils.getClipBounds(g);
                g.setClip(barX, barY, barWidth, 25);
                g.drawImage(skillsBeadImage, barX - offset * barWidth, barY, 20);
                g.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        }
    }



    @Override
    protected final void keyPressed(final int keyCode) {
        // Key code -10 is ignored on both press and release.
        if (keyCode == -10) {
            return;
        }
        if (keyCode == -6) {
            GameView.softKeyHeld = true;
        }
        // Overwrites heldKeys and the live history slot with this one action, so a key pressed
        // while another is down replaces it rather than adding to it.
        this.heldKeys = this.keyHistory[2] = this.getGameAction(keyCode);
    }

    @Override
    protected final void keyReleased(final int keyCode) {
        if (keyCode == -10) {
            return;
        }
        // A -6 release keeps softKeyHeld; getKeyState ends the hold once it reports the tap.
        final int gameAction = this.getGameAction(keyCode);
        // The released bit goes into releasedKeys for getKeyState's tap test and is cleared from
        // the live slot, leaving any other bits there.
        this.releasedKeys |= gameAction;
        this.keyHistory[2] &= ~gameAction;
    }

    @Override
    protected final void showNotify() {
    }

    /**
     * Clears the whole key history so nothing stays pressed when the view returns, then pauses the
     * game unless its state is 15.
     */
    @Override
    protected final void hideNotify() {
        this.updateKeyHistory(true);
        if (Game3.instance != null && Game3.instance.state != 15) {
            Game3.instance.pause();
        }
    }

    /**
     * Reverses both the slide direction and the panel paint order used by drawPanels.
     */
    public final void toggleNeedsFirst() {
        needsFirst = !needsFirst;
    }

}
