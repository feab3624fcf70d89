/*
 * onEnter copies the figures to show into fields, taken from a ScoreEntry or from GameMidlet, and
 * picks the message line. drawBackground paints the whole layout into the shared back buffer.
 * render copies that buffer and, once finished is set, adds a press-any-key prompt at the bottom.
 * onUpdate starts the AppController timer and onStop stops it. handleKey does nothing until the
 * countdown has run out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Results screen shown after a game. With a ScoreEntry it shows that snapshot. With null it shows
 * the stored values of the current GameMidlet.gameMode.
 */
public final class ResultScreen extends Screen
{
    private boolean finished = false;
    private int countdown;
    private boolean hasSnapshot;
    private int score;
    private int level;
    private int lines;
    private int efficiency;
    private int power;
    /** Time in tenths of seconds */
    private int time;
    private String message;
    
    public final void onEnter(Object arg)
    {
        // Both flags are reset on every entry, so a second onEnter on the same object starts the
        // delay and hides the prompt again.
        this.finished = false;
        // Lowered once per tick call. Keys are ignored until it reaches zero.
        this.countdown = 8;
        super.loaded = true;
        // All figures are zeroed first because each mode fills only some of them. Timed mode sets
        // no efficiency or power, and forty-lines mode sets only score and time, so the rest show
        // 0 rather than a value from an earlier entry.
        this.score = 0;
        this.level = 0;
        this.lines = 0;
        this.efficiency = 0;
        this.power = 0;
        this.time = 0;
        if(arg != null)
        {
            ScoreEntry scoreEntry;
            hasSnapshot = true;
            scoreEntry = (ScoreEntry)arg;
            // The message is the localized new-record text or the fixed GAME OVER line;
            // drawBackground shows it under the mode title.
            if(scoreEntry.isNewRecord)
            {
                message = Strings.strings[Strings.newRecordMessage];
            }
            else
            {
                message = "GAME OVER";
            }
            this.score = scoreEntry.points;
            this.level = scoreEntry.level;
            this.lines = scoreEntry.lines;
            this.efficiency = scoreEntry.efficiency;
            this.power = scoreEntry.power;
            this.time = scoreEntry.tenths;
        }
        else
        {
            hasSnapshot = false;
            message = Strings.strings[Strings.recordsLabel];
            // A mode outside 0 to 2 leaves every figure at 0.
            switch(GameMidlet.gameMode)
            {
                case 0:
                    this.score = GameMidlet.classicScore;
                    this.level = GameMidlet.classicLevel;
                    this.lines = GameMidlet.classicLines;
                    this.efficiency = GameMidlet.classicEfficiency;
                    this.power = GameMidlet.classicPower;
                    break;
    
                case 1:
                    this.score = GameMidlet.timedScore;
                    this.level = GameMidlet.timedLevel;
                    this.lines = GameMidlet.timedLines;
                    break;
    
                case 2:
                    this.score = GameMidlet.fortyLinesScore;
                    this.time = GameMidlet.fortyLinesTime;
                    break;
            }
        }
    }

    public final void onUpdate()
    {
        AppController.startTimer();
    }
    
    public final void onStop()
    {
        AppController.stopTimer();
    }

    /**
     * Each call counts down. After eight calls it marks the screen finished and calls
     * AppController.repaintAll, and it keeps calling it on every later call. It always reports that
     * lower screens are covered.
     */
    public final boolean tick()
    {
        this.countdown--;
        // countdown keeps falling below zero on later calls. Every test against it uses <= 0, so
        // the screen stays finished.
        if(this.countdown <= 0)
        {
            this.finished = true;
            AppController.repaintAll();
        }
        return true;
    }

    /**
     * Draws into AppController.backBuffer, not into g. render then copies that buffer to the screen. The
     * layout depends on GameMidlet.gameMode, not on whether a snapshot was given.
     */
    public final void drawBackground(Graphics g, int width, int height)
    {
        // Each case paints the gradient into the buffer before drawing its text. A mode outside 0
        // to 2 draws nothing and leaves the buffer as it was.
        switch(GameMidlet.gameMode)
        {
            case 0:
                GradientPainter.drawNoisyGradient(AppController.backBuffer, 1);
                Graphics gg = AppController.backBuffer.getGraphics();
                    GradientPainter.largeFont.drawText(gg, Strings.strings[Strings.classicLabel], 120, 2, 1);
                    // In French the message uses altLargeFont; all other text keeps the usual
                    // fonts.
                    if(Strings.language.compareTo("fr") != 0)
                    {
                        GradientPainter.largeFont.drawText(gg, this.message, 120, 19, 1);
                    }
                    else
                    {
                        GradientPainter.altLargeFont.drawText(gg, this.message, 120, 19, 1);
                    }
        
                    // Classic layout: the score is centred on its own row, followed by rows for
                    // level and lines and for efficiency and power in columns at x 62 and 182.
                    // Each small caption sits 12 pixels above its large value.
                    GradientPainter.smallFont.drawText(gg, "SCORE", 120, 110, 1);
                    GradientPainter.largeFont.drawText(gg, Integer.toString(this.score), 120, 122, 1);
                    GradientPainter.smallFont.drawText(gg, "LEVEL", 62, 153, 1);
                    GradientPainter.smallFont.drawText(gg, "LINES", 182, 153, 1);
                    GradientPainter.largeFont.drawText(gg, Integer.toString(this.level), 62, 165, 1);
                    GradientPainter.largeFont.drawText(gg, Integer.toString(this.lines), 182, 165, 1);
                    GradientPainter.smallFont.drawText(gg, "EFFICIENCY", 62, 196, 1);
                    GradientPainter.smallFont.drawText(gg, "POWER", 182, 196, 1);
                    // Efficiency gets a percent sign, so 75 shows as 75%.
                    GradientPainter.largeFont.drawText(gg, (new StringBuffer()).append(Integer.toString(this.efficiency)).append("%").toString(), 62, 208, 1);
                    GradientPainter.largeFont.drawText(gg, Integer.toString(this.power), 182, 208, 1);
                break;

            case 1:
                GradientPainter.drawNoisyGradient(AppController.backBuffer, 1);
                Graphics gg1 = AppController.backBuffer.getGraphics();
                    GradientPainter.largeFont.drawText(gg1, Strings.strings[Strings.timedLabel], 120, 2, 1);
                    if(Strings.language.compareTo("fr") != 0)
                    {
                        GradientPainter.largeFont.drawText(gg1, this.message, 120, 19, 1);
                    }
                    else
                    {
                        GradientPainter.altLargeFont.drawText(gg1, this.message, 120, 19, 1);
                    }
        
                    // Same as classic but without the efficiency and power row. The columns sit at
                    // x 60 and 180, and everything is 6 pixels lower.
                    GradientPainter.smallFont.drawText(gg1, "SCORE", 120, 116, 1);
                    GradientPainter.largeFont.drawText(gg1, Integer.toString(this.score), 120, 128, 1);
                    GradientPainter.smallFont.drawText(gg1, "LEVEL", 60, 159, 1);
                    GradientPainter.smallFont.drawText(gg1, "LINES", 180, 159, 1);
                    GradientPainter.largeFont.drawText(gg1, Integer.toString(this.level), 60, 171, 1);
                    GradientPainter.largeFont.drawText(gg1, Integer.toString(this.lines), 180, 171, 1);
                break;

            case 2:
                GradientPainter.drawNoisyGradient(AppController.backBuffer, 1);
                Graphics gg2 = AppController.backBuffer.getGraphics();
                    GradientPainter.largeFont.drawText(gg2, Strings.strings[Strings.fortyLinesLabel], 120, 2, 1);
                    if(Strings.language.compareTo("fr") != 0)
                    {
                        GradientPainter.largeFont.drawText(gg2, this.message, 120, 19, 1);
                    }
                    else
                    {
                        GradientPainter.altLargeFont.drawText(gg2, this.message, 120, 19, 1);
                    }

                    GradientPainter.smallFont.drawText(gg2, "TIME", 120, 116, 1);
                    // Tenths become seconds with one decimal: 1234 gives 1234 / 10 = 123 and 1234
                    // % 10 = 4, so "123.4".
                    String seconds = (new StringBuffer()).append(Integer.toString(this.time / 10)).append(".").append(Integer.toString(this.time % 10)).toString();
                    GradientPainter.largeFont.drawText(gg2, seconds, 120, 128, 1);
                    GradientPainter.smallFont.drawText(gg2, "SCORE", 120, 159, 1);
                    GradientPainter.largeFont.drawText(gg2, Integer.toString(this.score), 120, 171, 1);
                break;
        }
    }
    
    public final void render(Graphics g, boolean full)
    {
        // The buffer is drawn at the top left on each render. The prompt is drawn straight onto g
        // and appears only after tick has set finished.
        g.drawImage(AppController.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        if(this.finished)
        {
            GradientPainter.labelFont.drawText(g, Strings.strings[Strings.pressAnyKeyLabel], 120, 309, 1);
        }
    }
    
    public final boolean handleKey(int keyCode)
    {
        // Returns true even while the countdown runs, so early key presses are used up with no
        // effect.
        if(this.countdown <= 0)
        {
            // With a snapshot the screen is replaced by the main menu; without one it pops back to
            // the screen below.
            if(hasSnapshot)
            {
                AppController.replaceScreen("mainmenu", null);
            }
            else
            {
                AppController.popScreen();
            }
        }
        return true;
    }
}
