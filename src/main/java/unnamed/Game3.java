/*
 * Runs the game as one state machine on its own thread. Each pass of run() sleeps, measures the
 * frame, dispatches on state, then repaints the view and records key history. Startup reads packed
 * tables from a resource, shows splash screens, the title menu and character creation. The play
 * state then advances game minutes, drains needs, runs object actions in phases, moves visiting
 * sims between numbered slots, and handles work hours, daily events and a goal ladder. Menus are
 * Popup objects kept in widgets and read back through Popup.current, states change through
 * setState, and saveGame and loadGame share one field order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import shell.core.AppHost;
import shell.core.Main;

public final class Game3 extends AppHost implements Runnable {
    /**
     * Recomputed on every frame from the view size. It is true while the canvas is wider than it
     * is tall. landscapeSeen stays true once that has happened.
     */
    public static boolean isLandscape = false;
    public static String[][] landscapeText = {{"Please slide the screen", "to view this application."},
            {"Schieben Sie den Bildschirm,", "um diese Anwendung anzuzeigen"},
            {"Pro zobrazen\u00ed t\u00e9to", "aplikace otocte obrazovku"}};
    /**
     * Row to preselect the next time the title menu is built, or -1 for none. It is set to 2 after
     * a sound toggle so the cursor returns to the sound row, and showScreenFor clears it after
     * use.
     */
    private int pendingSelection = -1;
    public static boolean landscapeSeen = false;
    /**
     * Two rows of 11 sprite ids. The row is chosen by saveFlags bit 1 and the column by cityIndex
     * modulo the row length, both in createPlayer.
     */
    private static final int[][] playerSpriteIds = {{800385, 800387, 800390, 800392, 800394, 800396, 800398, 800400, 800402,
            800404, 800406}, {800408, 800410, 800412, 800414, 800416, 800419, 800421, 800423, 800425, 800427, 800429}};
    /**
     * Set by the constructor and cleared by endGame; static code and other classes reach the
     * running game through it.
     */
    public static Game3 instance;
    /**
     * Image drawn behind the current screen. Every menu and splash replaces it, and state 14 parks
     * the play-time value in previousBackground until the player returns.
     */
    public static Image background;
    private static Image previousBackground;
    /**
     * Thought bubble image, loaded lazily by updateThought from thoughtType and set to null
     * whenever a new thought should be shown.
     */
    public static Image thoughtBubble;
    public static Image[] statusIcons;
    public static Image[] moodIcons;
    /**
     * Current bubble position. updateThought places it 8 px inside the right edge of a 240 px wide
     * area and then raises bubbleY one pixel per frame from bubbleBaseY.
     */
    public static int bubbleX;
    public static int bubbleY;
    private static int bubbleBaseY;
    /**
     * Per-sim [x, y] of the left icon (statusIcons) and the right icon (moodIcons). They are
     * filled by updateRelationIcons and by the arrow code of character creation, which uses slot
     * 0.
     */
    public static int[][] iconPositions;
    public static int[][] iconRightPositions;
    public int[] objectTemplates;
    private int[] simSpriteIds;
    /**
     * Tenths of progress toward the next skill level (0..9), written by changeNeed. It is -1 when
     * nothing is shown, and endAction(true, ...) resets it to that.
     */
    public byte levelProgress;
    /**
     * State driving run(). 0 and 1 load and show splashes, 2 to 7 run the title, intro and
     * character creation, and 8 loads the house. 9 is play, 10 an object's option menu, 11 the
     * game menu, 12 the social menu, 13 an event dialog and 14 the resume splash.
     */
    public int state;
    /**
     * Cycles 0, 1, 2 every 30 ms while flag 0x10000 is set (see updateBlink) and is held at 0
     * otherwise.
     */
    public int blinkCount;
    /**
     * Frames left in the money flash. addMoney sets it to 40 on each balance change, and
     * toggleBlink counts it down.
     */
    private int blinkTimer;
    public Villager player;
    /**
     * Actor whose option menu is open in state 10. It becomes currentTarget only once an option is
     * confirmed.
     */
    private Actor pendingTarget;
    /**
     * Actor of the running object action or social exchange, or null. endAction clears it.
     */
    public Actor currentTarget;
    /**
     * Nineteen fixed display slots, all nulled by clearWidgets. Slot 12 holds the clock, 13 the
     * weekday or a title, and 14 and 15 the soft keys. 0 to 2 and 5 to 7 are general labels, and
     * the career screen fills as many low slots as it needs.
     */
    public Popup[] widgets;
    /**
     * Indexed by object guid minus 7, then by option. Entry 0 is a duration in ms, where 0 means
     * the action runs until its first need fills. After it come pairs of need index and amount per
     * second.
     */
    private short[][][] actionTable;
    /**
     * Price of item n at costs[n - 7] for items 7 and up. Items 0 to 6 use baseCosts[n] instead.
     */
    private short[] costs;
    private short[] baseCosts;
    /**
     * Per sim, bit n is set when that sim likes interaction n (0..13). rollInteraction reads it to
     * choose between the two outcome columns.
     */
    private short[] likeMask;
    private byte[][] slotPositions;
    /**
     * Per object row (guid minus 7): [0] is the text id of its first option and [1] the option
     * count. [2 + option] is how many need pairs that option's actionTable entry holds.
     */
    private byte[][] actionCounts;
    /**
     * Per job: [0] is pay divided by 10 and [1] and [2] the start and end hours. [3] is the number
     * of friends required, [4] the sim who offers the job, and [5..9] the skill levels required
     * for skills 6 to 10.
     */
    private byte[][] schedule;
    /**
     * Per sim, weekday hours [0] to [1] during which a call to that sim reports it busy. A
     * roommate leaves at hour [0] on weekdays and comes back from hour [1].
     */
    private byte[][] timeRanges;
    /**
     * Per weekday: [0] is a sim who may arrive and [1] the hour at which checkEvents starts that
     * arrival.
     */
    private byte[][] dateTable;
    /**
     * Rows of two relationship changes in shown points: [0] when the sim liked the act or the roll
     * succeeded, [1] otherwise. They are shifted left by 8 before being added to a score.
     */
    private byte[][] outcomeTable;
    /**
     * Per sim, the shown relationship points needed for [0] the roommate option and [1] the
     * marriage option.
     */
    private byte[][] relationThresholds;
    /**
     * run() keeps looping only while this field equals the running thread. Nulling it in endGame,
     * or replacing it in setPaused, makes the old loop return.
     */
    private Thread gameThread;
    /**
     * Set once the player has been sent to object 38. When the walk ends, the play state resolves
     * either the work trip or the event.
     */
    private boolean confirmPending;
    private int previousState;
    /**
     * State to return to when the resume splash (state 14) is dismissed. setState writes here
     * instead of to state while state is 14.
     */
    private int pendingState;
    /**
     * Runtime bits, not saved. 0x1 marks skipped hours, 0x2 a playing loop sound, 0x4 the blink
     * bit and 0x10 a passed minute. 0x20 means busy and 0x40 sleep speed, while 0x80 ends the
     * game. 0x100, 0x200 and 0x400 are event bits, 0x800 a trip to object 38, 0x1000 work due and
     * 0x2000 an empty menu. 0x1000000 means the action was already ended, 0x2000000 an action
     * running, 0x4000000 at work and 0x8000000 a need reaction.
     */
    public int flags;
    /**
     * Guid of the object or sim in use, or -1. It chooses the runAction case, and targetId - 7 is
     * its row in actionTable and actionCounts.
     */
    private int targetId;
    /**
     * Option chosen from the object's menu. It indexes actionTable[row] and picks among the
     * behaviours in several runAction cases.
     */
    private int subState;
    private int phase;
    /**
     * 12 means no reaction. 0 to 5 name a need under 1024, while 6 to 11 are the reactions set by
     * checkNeeds. The 0x8000000 branch of the play state returns it to 12.
     */
    private int mood;
    private int selectedCategory;
    /**
     * Game menu page: 7 is the top list, 0 to 6 are the pages opened from it, and 8 is handled by
     * state 22. submenu is the step within a page, and setState resets it to 0.
     */
    public int menuIndex;
    public int submenu;
    /**
     * Item offset awaiting confirmation in the buy dialog. Upgrades pass it straight to buyItem,
     * while other items add 7 first.
     */
    private int targetOffset;
    /**
     * 0 shows the plus bubble and 1 the minus bubble. Any other value, 2 after a repeated
     * interaction, shows the dots bubble.
     */
    private int thoughtType;
    /**
     * Sim index 0 to 5, equal to the sim's guid minus 56.
     */
    private int currentSim;
    /**
     * Social menu page in state 12: 0 is the top list, 1 chat, 2 gossip, 3 friendly, 4 romance, 5
     * relationship and 6 a result message. It is -1 outside the social menu.
     */
    private int menuMode;
    private int savedPlayerFacing;
    private int savedTargetFacing;
    private int lastMenuChoice;
    /**
     * Hour at which the scheduled daily event fires, or 0 for none. tryDailyEvent sets it to an
     * hour from 8 to 20.
     */
    private int cooldown;
    /**
     * Minute at which an event that has fired lapses: the firing minute plus 30, which stays at or
     * below 59.
     */
    private int actionTimer;
    /**
     * Sim to invite when the event at object 38 completes, or -1 for none.
     */
    private int pendingPartner;
    /**
     * Countdown in ms for runAction phases 6 and 7. At -1 those phases wait for the player's
     * animation to end instead.
     */
    private int actionCountdown;
    private int remainingTime;
    private int elapsedTime;
    /**
     * Passed minutes until the next checkNeeds. It restarts at 15 and must go below 0, so needs
     * are checked every 16 game minutes.
     */
    private int wakeTimer;
    /**
     * Ms a need reaction must last before it can end. It counts down by frameDelta in the play
     * state.
     */
    private int sleepTimer;
    /**
     * Ms left until the next game minute.
     */
    private int minuteTimer;
    /**
     * Tutorial delay in ms. It drops by twice frameDelta, so a value of 15000 runs out after 7.5 s
     * of play.
     */
    private int moodTimer;
    /**
     * Counts the consecutive bought upgrades from unlockBits bit 3 upward, capped at 4. It offsets
     * the map resources loaded by loadHouse.
     */
    private int musicVariant;
    /**
     * Sim index and target slot of the visit being spawned, taken from the first queued
     * pendingActions entry.
     */
    private int targetX;
    private int targetY;
    /**
     * -1 when idle, otherwise the type of the queued action being worked on; type 0 is a visit.
     */
    private int pendingSubAction;
    /**
     * Sims currently on the map. spawnSim raises it and removeSim lowers it. Together with
     * pendingActions it caps visits at 3.
     */
    private int activeSimCount;
    /**
     * Guests who accepted in the party list since it was opened. It counts toward the limit of 3
     * busy sims.
     */
    private int interactionCount;
    /**
     * Play time in ms. It advances only in states 9 and 12 and drives stay limits (cooldownUntil)
     * and thought bubble expiry.
     */
    private long clock;
    /**
     * In state 1 it holds the time the splash ends. In state 9 it holds the timestamp of the
     * previous play frame, from which frameDelta is taken.
     */
    private long stateStartTime;
    private long frameDelta;
    /**
     * Clock time at which the thought bubble is dropped, or 0 when there is none. Setting it to
     * clock - 1 removes the bubble on the next updateThought.
     */
    private long thoughtUntil;
    private long nextBlinkAt;
    private long lastFrameTime;
    /**
     * FIFO of Vectors whose first element is an action type. Type 0 is a visit laid out as [0,
     * sim, slot] by queueVisit.
     */
    private Vector pendingActions;
    /**
     * Object linked to the target in use: object 8 or 12 for 9, 17 for 16 and 34 for 25. Some
     * runAction cases act on it instead of currentTarget.
     */
    private Actor pendingTargetSprite;
    private Villager[] simSprites;
    /**
     * Slot each sim stands in: 0 means absent and 55 just arrived. Values 39 to 54 index
     * slotPositions after subtracting 39.
     */
    private short[] simSlots;
    /**
     * Invitation state per sim: 0 none, 1 called over, 2 accepted a party, 3 partner or roommate
     * visit, 4 declined a party.
     */
    private short[] simStatus;
    /**
     * Per-sim ms until the next idle check in updateSims, reset to 4000 after each one.
     */
    private int[] cooldowns;
    /**
     * Idle checks a sim waits before walking to a new slot.
     */
    private int[] spawnTimers;
    private int menuCount;
    private int selectedIndex;
    private int selectedRow;
    /**
     * Text ids of the rows currently listed, so a selected row maps back to a sim (239 + sim), the
     * done row (215) or an item (116 + item).
     */
    private short[] menuTargets;
    /**
     * Bit i is set once sim i has been introduced by startEvent in the tutorial. Introduced sims
     * appear in the sim lists, and the first one also enables the relationships page.
     */
    private int unlockFlags;
    /**
     * Saved bit set. Bit 1 picks the playerSpriteIds row and the name block. Bit 2 is the alarm. Bits 4
     * and 8 mark objects 8 and 12. Bit 0x10 means the warning loop is playing. Bit 0x40 records
     * one missed workday. Bit 0x100 means the one-time 200 grant has been used. Bit 0x200 means a
     * party was held today. Bits 0x400 and 0x800 choose between paired loop sounds. Bit 0x4000
     * means the current goal is met. Bit 0x8000 means sound is on.
     */
    private int saveFlags;
    /**
     * Game time: weekday 0 to 6 with 0 to 4 working days, hour 0 to 23 and minute 0 to 59,
     * normalised by advanceTime.
     */
    private int weekday;
    private int hour;
    private int minute;
    public int money;
    /**
     * Goal ladder position, raised by announceGoal(true). Below 15 it chooses goal text 86 +
     * goalLevel, and checkJobOffer maps some levels to job offers.
     */
    private int goalLevel;
    /**
     * Current job, or -1 for none. It indexes schedule.
     */
    private int jobIndex;
    /**
     * Job offered but not yet taken, or the job just lost, or -1. While set, talking to the
     * offering sim checks the job's requirements.
     */
    private int offeredJob;
    /**
     * Weekday on which the current work period became due, used to tell an overnight shift from a
     * same-day one.
     */
    private int workDay;
    /**
     * Text id of the player's name, from 269 to 280 or 281 to 292 depending on saveFlags bit 1.
     */
    private int nameId;
    private int signId;
    private int cityIndex;
    /**
     * Sim index or -1. A spouse can only be divorced, and the roommate is never sent home by the
     * daily reset or expired stays.
     */
    private int spouseIndex;
    private int roommateIndex;
    /**
     * Need checks in a row with need 0 empty, and with the warning loop playing. Ten of either
     * ends the game through flag 0x80.
     */
    private int sadCounter;
    private int happyCounter;
    /**
     * Step in the tutorial and goal ladder. Steps 0 to 33 are driven by the play state, and game
     * time does not pass until the step is above 1.
     */
    private int tutorialStep;
    /**
     * Bit n set means object n is hidden or not yet bought. For a sim's guid (sim + 56) it means
     * the sim is away, and for slots 39 to 55 it means the slot is free.
     */
    private long unlockBits;
    /**
     * Uses per interaction (0 to 13) and sim, capped at 3 and cleared at the 2:00 reset.
     */
    private byte[][] interactionUses;
    /**
     * Three wish text ids in the range 293 to 316, or -1 for an empty wish.
     */
    private short[] wishList;
    private short[] needs;
    /**
     * Per sim, 0 to 25600. Shown points are the score shifted right by 8, so the thresholds 3840,
     * 11520 and 17920 are 15, 45 and 70 points.
     */
    private short[] relationshipScores;
    /**
     * Clock time after which checkEvents sends the sim home, or 0 when no stay limit applies.
     */
    private long[] cooldownUntil;
    /**
     * Item ids as Integers. Values below 7 are house upgrades and the rest buyable objects; they
     * fill the two buy lists.
     */
    private Vector inventory;
    /**
     * When true, endGame always tears down instead of restarting and sets gameOver. It also keeps
     * the upgrade list and the third option row disabled, and the clock throws when the shown hour
     * is 0.
     */
    private boolean debugMode = true;
    /**
     * Switches the soft key labels to texts 338 and 190.
     */
    private boolean gameOver;
    private boolean tutorialShown;

    /**
     * Only creates and shows the view. The game thread is started by setPaused(false) when
     * update() runs.
     */
    public Game3() {
        instance = this;
        GameView.instance = new GameView();
        previousState = -1;
        state = 0;
        getDisplay().setCurrent(GameView.instance);
    }

    /**
     * Frame loop. Each frame sleeps 50 ms, so with the 35 ms floor measured after the sleep, a
     * frame takes at least 85 ms. Any exception escaping a frame, including one from loading, is
     * caught at the end and ends the game through endGame(true).
     */
    public final void run()
    {
        try
        {
            // Returns as soon as gameThread no longer refers to this thread, so a second loop
            // started by setPaused replaces this one.
            while( gameThread == Thread.currentThread() )
            {
                Thread.sleep( 50L );
                if( GameView.instance.getWidth() > GameView.instance.getHeight() )
                {
                    isLandscape = true;
                    landscapeSeen = true;
                    GameView.instance.repaint();
                    GameView.instance.serviceRepaints();
                }
                else
                {
                    isLandscape = false;
                }
                long currentTimeMillis;
                // Real ms since the previous frame. It is passed to sprite updates, while game
                // logic in state 9 uses frameDelta instead.
                int elapsed = (int)((currentTimeMillis = System.currentTimeMillis()) - lastFrameTime);
                lastFrameTime = currentTimeMillis;
                switch( state )
                {
                    // Loading state. The thirteen tables are read in resource order, so any change
                    // to the resource layout must be mirrored here. An exception partway leaves
                    // the remaining tables null.
                    case 0:
                    {
                        System.out.println( "Before Load Tables" );
                        background = null;
                        try
                        {
                            DataInputStream stream = new DataInputStream( getClass().getResourceAsStream( "/sims2/t" ) );
                            objectTemplates = readIntArray( stream );
                            simSpriteIds = readIntArray( stream );
                            actionTable = readShortArray3( stream );
                            costs = readShortArray( stream );
                            baseCosts = readShortArray( stream );
                            likeMask = readShortArray( stream );
                            slotPositions = readByteArray2( stream );
                            actionCounts = readByteArray2( stream );
                            schedule = readByteArray2( stream );
                            timeRanges = readByteArray2( stream );
                            dateTable = readByteArray2( stream );
                            outcomeTable = readByteArray2( stream );
                            relationThresholds = readByteArray2( stream );
                            stream.close();
                        }
                        catch( Exception e ) {}

                        GameView.instance.loadTexts();
                        GameUtils.loadSounds();
                        Popup.initSprites();
                        byte[] record;
                        // Only the first int of the save, saveFlags, is read here. resetState
                        // keeps just its sound bit, 0x8000, and discards the rest.
                        if( (record = loadRecord( "SimSaveGame" )) != null && record[0] == 4 )
                        {
                            try
                            {
                                DataInputStream stream = new DataInputStream( new ByteArrayInputStream( record, 1, record.length - 1 ) );
                                saveFlags = stream.readInt();
                                stream.close();
                            }
                            catch( Exception e ) {}
                        }

                        // resetState must run before widgets[0] is written, because it allocates
                        // the widgets array.
                        resetState();
                        background = GameUtils.loadPng( "splashscreens/ea", false );
                        widgets[0] = new Popup( GameView.instance.getText( 44 ), false, 0, 268, 0, 17 );
                        // The first splash stays up for 3000 ms.
                        stateStartTime = System.currentTimeMillis() + 3000L;
                        setState( 1 );
                        GameView.instance.running = true;
                        break;
                    }
                    case 1:
                        if( stateStartTime >= System.currentTimeMillis() )
                            break;

                        // previousState 0 means the first splash has just ended. The setState(1)
                        // below records previousState as 1, so the next timeout goes on to state
                        // 2.
                        if( previousState == 0 )
                        {
                            background = GameUtils.loadPng( "splashscreens/maxis", false );
                            widgets[0] = null;
                            widgets[0] = new Popup( GameView.instance.getText( 45 ), false, 0, 268, 0, 17 );
                            stateStartTime = System.currentTimeMillis() + 3000L;
                            setState( 1 );
                            ImageCache.clearCache();
                            break;
                        }

                        widgets[0] = null;
                        setState( 2 );
                        break;
                    // States 2, 3 and 4 each build their screen once and then switch to the
                    // matching input state: 5, 6 and 7.
                    case 2:
                        showScreenFor( state );
                        setState( 5 );
                        break;
                    case 3:
                        showScreenFor( state );
                        setState( 6 );
                        break;
                    case 4:
                        showScreenFor( state );
                        setState( 7 );
                        break;
                    // Falls through on purpose: character creation animates the player preview and
                    // then shares menu handling with states 5 and 6.
                    case 7:
                        player.update( elapsed );
                    case 5:
                    case 6:
                        Popup.updateCurrent();
                        selectedIndex = Popup.current.getResult();
                        handleMenuInput();
                        break;
                    case 8:
                        System.gc();
                        // Sets bits 39 to 54, so every map slot starts free before the scene is
                        // built.
                        unlockBits |= 0x7fff8000000000L;
                        Villager.loadImages();
                        GameView.instance.loadImages();
                        setupScene();
                        setState( 9 );
                        widgets[0] = null;
                        break;
                    case 9:
                        // While a popup is open the simulation is frozen. Only the popup and the
                        // player's animation update.
                        if( Popup.active )
                        {
                            Popup.updateCurrent();
                            player.update( elapsed );
                            if( !Popup.active )
                            {
                                // Restarting the timestamp when the popup closes keeps the time it
                                // was open out of the next frameDelta.
                                stateStartTime = System.currentTimeMillis();
                                if( (flags & 0x10000) != 0 )
                                {
                                    flags &= ~0x10000;
                                }
                            }
                        }
                        else
                        {
                            // Real ms since the previous play frame. Game minutes, mood timers and
                            // action timers all count down by it.
                            frameDelta = System.currentTimeMillis() - stateStartTime;
                            stateStartTime = System.currentTimeMillis();
                            if( moodTimer >= 0 )
                            {
                                moodTimer = (int)(moodTimer - 2L * frameDelta);
                            }
                            if( minuteTimer >= 0 )
                            {
                                minuteTimer = (int)(minuteTimer - frameDelta);
                            }
                            if( sleepTimer >= 0 )
                            {
                                sleepTimer = (int)(sleepTimer - frameDelta);
                            }
                            updateSimFlag();
                            switch( pendingSubAction )
                            {
                                case -1:
                                {
                                    int actionId = -1;
                                    // Takes the oldest queued entry. Its first element is the
                                    // action type, and for type 0 the next two values are the sim
                                    // and the slot.
                                    if( !pendingActions.isEmpty() )
                                    {
                                        Enumeration enumeration = ((Vector)pendingActions.elementAt( 0 )).elements();
                                        pendingActions.removeElementAt( 0 );
                                        switch( actionId = ((Integer)enumeration.nextElement()).intValue() )
                                        {
                                            case 0:
                                                targetX = ((Integer)enumeration.nextElement()).intValue();
                                                targetY = ((Integer)enumeration.nextElement()).intValue();
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    pendingSubAction = actionId;
                                    break;
                                }
                                case 0:
                                    // Waits until the entry tile (18,7) is free, because spawnSim
                                    // places the new sim there.
                                    if( !MapScreen.instance.isBlocked( 18, 7 ) )
                                    {
                                        spawnSim( targetX, targetY );
                                        pendingSubAction = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Each check in this block may leave the step early while a message is
                            // on screen. While asleep (0x40) or at work (0x4000000), most of those
                            // exits are skipped so time keeps running.
                            gameStep:
                            {
                                // Flag 0x80 is set by checkNeeds after ten counted checks.
                                if( (flags & 0x80) != 0 )
                                {
                                    endGame( true );
                                    break gameStep;
                                }
                                // Flag 0x800 comes from choosing an object 38 option in state 10.
                                // The player is sent there, and confirmPending holds the decision
                                // until the walk ends.
                                if( (flags & 0x800) != 0 )
                                {
                                    flags &= ~0x800;
                                    player.queueTarget( MapScreen.instance.getSpriteById( 38 ) );
                                    confirmPending = true;
                                }
                                if( confirmPending && !player.hasPendingActions() )
                                {
                                    confirmPending = false;
                                    // The first option with work due starts the work shift, but
                                    // only if the needs check passes. A refused check leaves the
                                    // work bit set, so the missed-work rule later applies.
                                    if( subState == 0 && (flags & 0x1000) != 0 )
                                    {
                                        if( canAfford( false ) )
                                        {
                                            player.detachLayer( MapScreen.instance );
                                            flags |= 0x4000000;
                                            flags &= ~0x1000;
                                            saveFlags &= ~0x40;
                                        }
                                    }
                                    else if( (flags & 0x100) != 0 )
                                    {
                                        flags &= ~0x100;
                                        cooldown = 0;
                                        // 0x200 means the scheduled event fired and the player
                                        // answered it. 0x400, chosen in tryDailyEvent, decides
                                        // between gain and loss.
                                        if( (flags & 0x200) != 0 )
                                        {
                                            flags &= ~0x200;
                                            int absRoll = Math.abs( GameUtils.random.nextInt() );
                                            String s;
                                            if( (flags & 0x400) != 0 )
                                            {
                                                // Gain of 25 to 999: absRoll % 975 is 0 to 974. For
                                                // example, absRoll 1000 gives 25 + 25 = 50.
                                                int amount = absRoll % 975;
                                                amount += 25;
                                                addMoney( amount, true, false );
                                                s = GameUtils.formatMessage( new String[] {GameView.instance.getText( 20 ),
                                                        new StringBuffer().append( "" ).append( amount ).toString()} );
                                            }
                                            else
                                            {
                                                // Loss of 5 to 99. For example, absRoll 200 gives
                                                // 200 % 95 = 10, so 15 is taken. The message is one
                                                // of texts 21 to 23.
                                                int amount = absRoll % 95;
                                                amount += 5;
                                                addMoney( -amount, true, false );
                                                int messageIndex = Math.abs( GameUtils.random.nextInt() ) % 3;
                                                s = GameUtils.formatMessage( new String[] {GameView.instance.getText( messageIndex + 21 ),
                                                        new StringBuffer().append( "" ).append( amount ).toString()} );
                                            }
                                            Popup.createMenu( s, 1);
                                            // The result popup stops the step, except while asleep
                                            // or at work, where the rest still runs in the same
                                            // frame.
                                            if( (flags & 0x40) == 0 && (flags & 0x4000000) == 0 )
                                                break gameStep;
                                        }
                                        // At goal level 1, reaching object 38 counts as meeting
                                        // the goal.
                                        if( goalLevel == 1 )
                                        {
                                            saveFlags |= 0x4000;
                                        }
                                        // A sim introduced by startEvent is invited here, walking
                                        // in to slot 39 with status 3.
                                        if( pendingPartner != -1 )
                                        {
                                            queueVisit( pendingPartner, 39, (short)3 );
                                            pendingPartner = -1;
                                        }
                                        endAction( true, false );
                                    }
                                }
                                boolean eventShown = false;
                                // A game minute passes each time minuteTimer runs out: every 1000 ms
                                // normally, 62 ms asleep and 3 ms at work. At 1000 ms, one game
                                // hour takes 60 s.
                                if( widgets[12] == null || minuteTimer < 0 )
                                {
                                    int timerValue = 1000;
                                    if( (flags & 0x40) != 0 )
                                    {
                                        timerValue = 62;
                                    }
                                    else if( (flags & 0x4000000) != 0 )
                                    {
                                        timerValue = 3;
                                    }
                                    minuteTimer = timerValue;
                                    // Game time stands still through the first two tutorial steps.
                                    if( tutorialStep > 1 )
                                    {
                                        advanceTime( 0, 0, 1 );
                                    }
                                    // Tells the need decay below that a minute has passed. It is
                                    // cleared there.
                                    flags |= 0x10;
                                    String s = GameView.instance.getText( weekday + 154 );
                                    // The weekday label (text 154 + weekday) is rebuilt only when
                                    // its text changes.
                                    if( widgets[13] == null || !s.equals( (String)widgets[13].items.firstElement() ) )
                                    {
                                        widgets[13] = null;
                                        widgets[13] = new Popup( s, false, 236, 10, 16510213, 24 );
                                    }
                                    String s1 = GameView.instance.getText( 161 );
                                    int displayHour;
                                    // Converts to 12-hour form. For example, hour 15 becomes 3
                                    // with suffix text 162, while hours under 12 keep text 161.
                                    if( (displayHour = hour) - 12 >= 0 )
                                    {
                                        s1 = GameView.instance.getText( 162 );
                                        displayHour -= 12;
                                        if( debugMode )
                                        {
                                            displayHour = 0;
                                        }
                                    }
                                    // the limited build stops at noon
                                    if( debugMode && displayHour == 0 )
                                        throw new RuntimeException( "diaf plz kthxbai" );
                                    // A zero hour is shown as 12.
                                    if( displayHour == 0 )
                                    {
                                        displayHour = 12;
                                    }
                                    String s2 = "";
                                    // Pads minutes below 10, so 7:05 is not shown as 7:5.
                                    if( minute < 10 )
                                    {
                                        s2 = "0";
                                    }
                                    String s3 = new StringBuffer().append( displayHour ).append( ":" ).append( s2 ).append( minute ).append( s1 ).toString();
                                    widgets[12] = null;
                                    widgets[12] = new Popup( s3, false, 4, 10, 16510213, 20 );
                                    // The 2:00 reset runs first. Visits and roommate moves in
                                    // checkEvents are handled only on minutes when the reset shows
                                    // nothing.
                                    if( !(eventShown = tryDailyEvent()) )
                                    {
                                        eventShown = checkEvents();
                                    }
                                }
                                if( eventShown && (flags & 0x40) == 0 && (flags & 0x4000000) == 0 )
                                    break gameStep;

                                // Starts the warning loop when either object state bit (4 or 8) is
                                // set, and stops it when both are clear. Stopping it also clears
                                // happyCounter.
                                if( (saveFlags & 0x10) == 0 )
                                {
                                    if( (saveFlags & 0xc) != 0 )
                                    {
                                        playSound( 31, 0 );
                                        saveFlags |= 0x10;
                                    }
                                }
                                else if( (saveFlags & 0xc) == 0 )
                                {
                                    GameUtils.resume();
                                    saveFlags &= ~0x10;
                                    happyCounter = 0;
                                }
                                boolean needsHandled;
                                // Per-minute need decay. Asleep divides by 2, so -12 becomes -6;
                                // at work it divides by 4, so -10 becomes -2 after integer
                                // division toward zero.
                                if( (flags & 0x10) != 0 )
                                {
                                    int divisor = 1;
                                    if( (flags & 0x40) != 0 )
                                    {
                                        divisor = 2;
                                    }
                                    else if( (flags & 0x4000000) != 0 )
                                    {
                                        divisor = 4;
                                    }
                                    changeNeed( 0, -12 / divisor );
                                    changeNeed( 3, -10 / divisor );
                                    changeNeed( 2, -12 / divisor );
                                    changeNeed( 5, -10 / divisor );
                                    changeNeed( 4, -10 / divisor );
                                    // Sleep leaves need 1 alone. It is refilled in the mood 7
                                    // branch instead.
                                    if( (flags & 0x40) == 0 )
                                    {
                                        changeNeed( 1, -6 / divisor );
                                    }
                                    flags &= ~0x10;
                                    // Counts down every minute, even while a check is blocked, so
                                    // the check runs on the first minute it is allowed again.
                                    wakeTimer--;
                                    if( (flags & 0x8000000) == 0 && (flags & 0x2000000) == 0 )
                                    {
                                        needsHandled = checkNeeds();
                                    }
                                    else
                                    {
                                        needsHandled = false;
                                    }
                                }
                                else
                                {
                                    needsHandled = false;
                                }
                                if( needsHandled && (flags & 0x40) == 0 && (flags & 0x4000000) == 0 )
                                    break gameStep;

                                // Work and event scheduling run only while neither asleep nor at
                                // work.
                                if( (flags & 0x40) == 0 && (flags & 0x4000000) == 0 )
                                {
                                    boolean workHandled = false;
                                    if( jobIndex != -1 && (flags & 0x4000000) == 0 )
                                    {
                                        if( (flags & 0x1000) == 0 )
                                        {
                                            // For a 9:00 start, the warning fires during 8:00 to
                                            // 8:59 on weekdays 0 to 4.
                                            if( hour >= schedule[jobIndex][1] - 1 && hour < schedule[jobIndex][1] && weekday < 5 )
                                            {
                                                flags |= 0x1000;
                                                menuMode = -1;
                                                playSound( 32, 2 );
                                                workHandled = true;
                                                Popup.createMenu( GameView.instance.getText( 13 ), 1);
                                            }
                                            else if( weekday < 5 && (flags & 1) != 0 && hour >= schedule[jobIndex][1] - 1
                                                    && hour < schedule[jobIndex][1] - 1 + 3 )
                                            {
                                                flags |= 0x1000;
                                            }
                                            // Records the day while work is not yet due, so the
                                            // day of the work period is known later.
                                            workDay = weekday;
                                        }
                                        else if( (flags & 0x1000) != 0
                                                && (weekday > workDay || hour >= schedule[jobIndex][1] && minute > 0) )
                                        {
                                            flags &= ~0x1000;
                                            String s;
                                            // A first miss sets 0x40 and shows text 11. A second
                                            // miss shows text 12 and turns the job back into an
                                            // offer.
                                            if( (saveFlags & 0x40) != 0 )
                                            {
                                                saveFlags &= ~0x40;
                                                s = GameView.instance.getText( 12 );
                                                offeredJob = jobIndex;
                                                jobIndex = -1;
                                            }
                                            else
                                            {
                                                saveFlags |= 0x40;
                                                s = GameView.instance.getText( 11 );
                                            }
                                            Popup.createMenu( s, 1);
                                            flags |= 0x10000;
                                            workHandled = true;
                                        }
                                    }
                                    if( workHandled )
                                        break gameStep;

                                    boolean eventStarted = false;
                                    if( cooldown != 0 )
                                    {
                                        // The event fires only in the first half hour of the
                                        // scheduled hour, only in play state 9, and only when no
                                        // event is already pending.
                                        if( hour == cooldown && minute >= 0 && minute < 30 && (flags & 0x100) == 0
                                                && (flags & 0x200) == 0 )
                                        {
                                            if( state == 9 )
                                            {
                                                playSound( 33, 1 );
                                                eventStarted = true;
                                                Popup.createMenu( GameView.instance.getText( 19 ), 1);
                                                flags |= 0x300;
                                                // For example, an event firing at 14:05 lapses at
                                                // 14:35 unless object 38 is used first.
                                                actionTimer = minute + 30;
                                            }
                                        }
                                        else if( (flags & 0x200) != 0 && minute == actionTimer )
                                        {
                                            flags &= ~0x300;
                                            cooldown = 0;
                                        }
                                    }
                                    if( eventStarted )
                                        break gameStep;
                                }
                                if( (flags & 0x4000000) != 0 )
                                {
                                    // A same-day shift ends once the end hour is reached. An
                                    // overnight shift (end at or before start) also needs a later
                                    // weekday; for example, 22 to 6 ends at 6:00 the next day.
                                    if( hour >= schedule[jobIndex][2]
                                            && (schedule[jobIndex][2] > schedule[jobIndex][1] || weekday > workDay) )
                                    {
                                        flags &= 0xfbffffff;
                                        // Pays schedule[job][0] * 10, then rejoins the player to
                                        // the map layer.
                                        addMoney( schedule[jobIndex][0] * 10, true, false );
                                        endAction( false, false );
                                        player.attachLayer( MapScreen.instance );
                                    }
                                }
                                else if( (flags & 0x8000000) != 0 )
                                {
                                    if( mood >= 6 )
                                    {
                                        boolean recovered = false;
                                        int animation = 6;
                                        if( mood == 8 )
                                        {
                                            // Mood 8 moves 128 per frame from need 3 into need 2.
                                            // It ends once need 3 is empty and need 2 is full.
                                            changeNeed( 2, 128 );
                                            changeNeed( 3, -128 );
                                            if( needs[3] <= 0 && needs[2] >= 5120 )
                                            {
                                                recovered = true;
                                                animation = 1;
                                            }
                                        }
                                        else if( mood == 7 )
                                        {
                                            // Sleep refills need 1 by 4 per frame. After
                                            // sleepTimer runs out, either need 1 above 2560 or key
                                            // 256 or 512 wakes the player and clears sleep speed.
                                            changeNeed( 1, 4 );
                                            if( sleepTimer < 0 && (needs[1] > 2560 || GameView.instance.isKeyPressed( 256 )
                                                    || GameView.instance.isKeyPressed( 512 )) )
                                            {
                                                recovered = true;
                                                animation = 10;
                                                flags &= ~0x40;
                                            }
                                        }
                                        else if( sleepTimer < 0 )
                                        {
                                            recovered = true;
                                        }
                                        if( recovered )
                                        {
                                            flags &= 0xf7ffffff;
                                            mood = 12;
                                            player.setAnimation( animation, true, -1 );
                                        }
                                    }
                                    else if( sleepTimer < 0 )
                                    {
                                        flags &= 0xf7ffffff;
                                        mood = 12;
                                        player.setAnimation( 6, true, -1 );
                                    }
                                }
                                else if( (flags & 0x2000000) != 0 )
                                {
                                    boolean actionDone = false;
                                    switch( targetId )
                                    {
                                        case 7:
                                            // A negative cost is paid on arrival through addMoney,
                                            // so -5 deducts 5.
                                            actionDone = runAction( currentTarget, -5, true, -1, -1, 6, 3, -1, -1, -1 );
                                            flags |= 0x8000;
                                            break;
                                        case 8:
                                            actionDone = runAction( currentTarget, -15, true, -1, -1, 6, 3, -1, -1, -1 );
                                            break;
                                        case 9:
                                            actionDone = runAction( pendingTargetSprite, 0, true, -1, -1, 6, 5, -1, -1, -1 );
                                            // The target is detached once per action. endAction
                                            // re-attaches it when flag 0x100000 is set.
                                            if( (flags & 0x100000) == 0 )
                                            {
                                                flags |= 0x100000;
                                                currentTarget.detachLayer( MapScreen.instance );
                                            }
                                            break;
                                        case 10:
                                            actionDone = runAction( currentTarget, -1, true, -1, -1, 6, 3, -1, -1, -1 );
                                            break;
                                        case 12:
                                            actionDone = runAction( currentTarget, -10, true, -1, -1, 6, 3, -1, -1, -1 );
                                            break;
                                        case 14:
                                        case 37:
                                            actionDone = runAction( currentTarget, 0, false, 0, 1, -1, 0, -1, -1, -1 );
                                            break;
                                        case 15:
                                            // If the needs check fails, the action is cancelled
                                            // once. 0x800000 stops the cancel from repeating,
                                            // while the next frame still runs the action in its
                                            // cancelled phase.
                                            if( (flags & 0x800000) == 0 && !canAfford( false ) )
                                            {
                                                cancelAction();
                                                flags |= 0x800000;
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 7, 0, -1, -1, -1 );
                                            break;
                                        case 16:
                                            actionDone = runAction( pendingTargetSprite, 0, false, 9, 10, -1, 0, -1, -1, -1 );
                                            // Once the start phase begins, the player steps one
                                            // tile left. endAction moves it back while 0x400000 is
                                            // set.
                                            if( phase == 9 && (flags & 0x400000) == 0 )
                                            {
                                                player.setPosX( player.posX - 1 );
                                                flags |= 0x400000;
                                            }
                                            break;
                                        case 17:
                                            actionDone = runAction( currentTarget, 0, false, 9, 10, -1, 0, -1, -1, -1 );
                                            if( phase == 9 && (flags & 0x200000) == 0 )
                                            {
                                                player.setPosX( player.posX - 1 );
                                                flags |= 0x200000;
                                            }
                                            // Sleep speed applies only while the loop animation
                                            // phase (1) runs.
                                            if( phase == 1 )
                                            {
                                                flags |= 0x40;
                                            }
                                            else
                                            {
                                                flags &= ~0x40;
                                            }
                                            // The alarm (saveFlags bit 2) fires on the hour.
                                            // Without a job that is 10:00, otherwise one hour
                                            // before work starts, and it then ends the sleep.
                                            if( (saveFlags & 2) != 0 && minute == 0 )
                                            {
                                                boolean wakeUp = false;
                                                if( jobIndex == -1 )
                                                {
                                                    if( hour == 10 )
                                                        wakeUp = true;
                                                }
                                                else if( hour == schedule[jobIndex][1] - 1 )
                                                {
                                                    wakeUp = true;
                                                }
                                                if( wakeUp )
                                                {
                                                    actionCountdown = -1;
                                                    saveFlags &= ~2;
                                                    playSound( 31, 5 );
                                                    cancelAction();
                                                }
                                            }
                                            break;
                                        case 18:
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 2, 0, -1, -1, 39 );
                                            break;
                                        case 19:
                                            actionDone = runAction( currentTarget, 0, false, 0, 1, -1, 1, -1, -1, -1 );
                                            break;
                                        case 20:
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 2, 0, -1, -1, -1 );
                                            break;
                                        case 21:
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 6, 2, -1, -1, -1 );
                                            break;
                                        case 22:
                                        case 35:
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 6, 2, -1, -1, -1 );
                                            break;
                                        case 23:
                                            if( subState == 0 )
                                            {
                                                actionDone = runAction( currentTarget, 0, true, -1, -1, 2, 0, -1, -1, 39 );
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, false, -1, -1, 4, 0, -1, -1, -1 );
                                            break;
                                        case 24:
                                            if( subState == 0 )
                                            {
                                                actionDone = runAction( currentTarget, 0, false, 0, 1, -1, 0, -1, -1, -1 );
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, false, 9, 10, -1, 0, -1, -1, -1 );
                                            if( phase == 1 )
                                            {
                                                flags |= 0x40;
                                                break;
                                            }
                                            flags &= ~0x40;
                                            break;
                                        case 25:
                                            actionDone = runAction( pendingTargetSprite, 0, false, 0, 1, -1, 0, -1, -1, -1 );
                                            break;
                                        case 26:
                                            if( subState == 0 )
                                            {
                                                if( (flags & 0x800000) == 0 && !canAfford( false ) )
                                                {
                                                    cancelAction();
                                                    flags |= 0x800000;
                                                    break;
                                                }
                                                actionDone = runAction( currentTarget, 0, true, 2, 2, 6, 7, -1, -1, -1 );
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, true, 2, 2, 7, 0, -1, -1, -1 );
                                            break;
                                        case 27:
                                            if( (flags & 0x800000) == 0 && !canAfford( false ) )
                                            {
                                                cancelAction();
                                                flags |= 0x800000;
                                            }
                                            else
                                            {
                                                actionDone = runAction( currentTarget, 0, true, -1, -1, 6, 4, -1, -1, -1 );
                                            }
                                            // The target is detached once the player has stopped
                                            // moving, and endAction re-attaches it.
                                            if( (flags & 0x80000) == 0 && !player.hasPendingActions() )
                                            {
                                                flags |= 0x80000;
                                                currentTarget.detachLayer( MapScreen.instance );
                                            }
                                            break;
                                        case 28:
                                            if( (flags & 0x800000) == 0 && !canAfford( false ) )
                                            {
                                                cancelAction();
                                                flags |= 0x800000;
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 6, 6, -1, -1, -1 );
                                            break;
                                        case 29:
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 6, 8, -1, -1, -1 );
                                            break;
                                        case 30:
                                            if( (flags & 0x800000) == 0 && !canAfford( false ) )
                                            {
                                                cancelAction();
                                                flags |= 0x800000;
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, true, 0, 1, -1, 7, -1, -1, -1 );
                                            break;
                                        case 31:
                                            actionDone = runAction( currentTarget, 0, false, -1, -1, 4, 0, -1, -1, -1 );
                                            break;
                                        case 32:
                                            if( subState == 0 )
                                            {
                                                actionDone = runAction( currentTarget, 0, true, -1, -1, 6, 4, -1, -1, -1 );
                                                break;
                                            }
                                            actionDone = runAction( currentTarget, 0, true, -1, -1, 2, 0, -1, -1, 39 );
                                            break;
                                        case 33:
                                            actionDone = runAction( currentTarget, -2, true, -1, -1, 6, 3, -1, -1, -1 );
                                            break;
                                        case 34:
                                            if( subState == 0 )
                                            {
                                                actionDone = runAction( currentTarget, 0, false, 0, 1, -1, 0, -1, -1, -1 );
                                            }
                                            break;
                                        case 36:
                                            actionDone = runAction( currentTarget, -10, true, -1, -1, 6, 3, -1, -1, -1 );
                                            break;
                                        case 38:
                                            // Object 38 never finishes here. It is resolved by the
                                            // confirmPending code above.
                                            actionDone = false;
                                            break;
                                        // An unknown guid counts as finished at once, which ends
                                        // the action.
                                        default:
                                            actionDone = true;
                                            break;
                                    }
                                    // Phase 8 lasts one frame per action, so each action sound is
                                    // started or toggled once.
                                    if( phase == 8 )
                                    {
                                        updateActionSound( false );
                                    }
                                    if( actionDone )
                                    {
                                        switch( targetId )
                                        {
                                            case 8:
                                                // Object 8 may switch to its alternate state (bit
                                                // 4), which shows object 9 instead. The chance falls
                                                // as skill 6 rises.
                                                if( rollChance( 3 ) )
                                                {
                                                    saveFlags |= 4;
                                                    currentTarget.rotateTo( 1 );
                                                }
                                                break;
                                            case 9:
                                                // Using object 9 clears bit 4 if set, otherwise bit
                                                // 8, which restores the object it replaced.
                                                if( (saveFlags & 4) != 0 )
                                                {
                                                    saveFlags &= ~4;
                                                }
                                                else if( (saveFlags & 8) != 0 )
                                                {
                                                    saveFlags &= ~8;
                                                }
                                                pendingTargetSprite.rotateTo( 0 );
                                                break;
                                            case 12:
                                                if( rollChance( 1 ) )
                                                {
                                                    saveFlags |= 8;
                                                    currentTarget.rotateTo( 1 );
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        endAction( true, false );
                                    }
                                }
                                else
                                {
                                    // With no action, reaction or work in progress, this frame
                                    // runs the tutorial ladder.
                                    boolean stepAdvanced = false;
                                    boolean goalCompleted = false;
                                    if( tutorialStep < 34 )
                                    {
                                        int resultCode = -1;
                                        // A break out of stepDone skips the shared ending. A break
                                        // out of checkGoal goes to the goal-met test. Falling out
                                        // of the switch announces the goal.
                                        stepDone:
                                        {
                                            checkGoal:
                                            {
                                                switch( tutorialStep )
                                                {
                                                    case 0:
                                                        resultCode = 35;
                                                        break stepDone;
                                                    case 1:
                                                        resultCode = 0;
                                                        moodTimer = 15000;
                                                        break stepDone;
                                                    case 2:
                                                        // When the goal is already met, step 2 adds one here
                                                        // and one more below, landing on step 4.
                                                        if( (saveFlags & 0x4000) == 0 )
                                                        {
                                                            if( moodTimer < 0 )
                                                                resultCode = 1;
                                                            break stepDone;
                                                        }
                                                        tutorialStep++;
                                                        break checkGoal;
                                                    case 3:
                                                        break checkGoal;
                                                    case 5:
                                                        if( moodTimer < 0 )
                                                        {
                                                            resultCode = startEvent( 0 );
                                                            unlockFlags |= 1;
                                                        }
                                                        break stepDone;
                                                    case 6:
                                                        resultCode = 3;
                                                        break stepDone;
                                                    case 7:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                            resultCode = 4;
                                                        break stepDone;
                                                    case 8:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            resultCode = 5;
                                                            inventory.addElement( new Integer( 8 ) );
                                                            inventory.addElement( new Integer( 10 ) );
                                                            inventory.addElement( new Integer( 18 ) );
                                                            inventory.addElement( new Integer( 22 ) );
                                                        }
                                                        break stepDone;
                                                    case 9:
                                                        announceGoal( true );
                                                        goalCompleted = true;
                                                        break stepDone;
                                                    case 10:
                                                        resultCode = 24;
                                                        playSound( 38, 1 );
                                                        flags |= 0x10000;
                                                        break stepDone;
                                                    case 11:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            announceGoal( true );
                                                            goalCompleted = true;
                                                            startEvent( 1 );
                                                            unlockFlags |= 2;
                                                        }
                                                        break stepDone;
                                                    case 12:
                                                        resultCode = 19;
                                                        break stepDone;
                                                    case 13:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            announceGoal( true );
                                                            goalCompleted = true;
                                                            inventory.addElement( new Integer( 3 ) );
                                                        }
                                                        break stepDone;
                                                    case 14:
                                                        resultCode = 26;
                                                        playSound( 38, 1 );
                                                        flags |= 0x10000;
                                                        break stepDone;
                                                    case 15:
                                                    case 19:
                                                    case 26:
                                                    case 32:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            resultCode = 24;
                                                            playSound( 38, 1 );
                                                            flags |= 0x10000;
                                                        }
                                                        break stepDone;
                                                    case 17:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            announceGoal( true );
                                                            goalCompleted = true;
                                                            inventory.addElement( new Integer( 4 ) );
                                                        }
                                                        break stepDone;
                                                    case 18:
                                                        resultCode = startEvent( 2 );
                                                        unlockFlags |= 4;
                                                        break stepDone;
                                                    case 21:
                                                        resultCode = startEvent( 3 );
                                                        unlockFlags |= 8;
                                                        break stepDone;
                                                    // Step 22 announces the goal only once it is met,
                                                    // falling out of the switch to do so.
                                                    case 22:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            break;
                                                        }
                                                        break stepDone;
                                                    case 23:
                                                        if( countFriends() >= 4 )
                                                        {
                                                            resultCode = startEvent( 4 );
                                                            unlockFlags |= 0x10;
                                                        }
                                                        break stepDone;
                                                    case 25:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            announceGoal( true );
                                                            goalCompleted = true;
                                                            inventory.addElement( new Integer( 5 ) );
                                                        }
                                                        break stepDone;
                                                    case 28:
                                                        // Step 28 completes once both objects 32 and 33 have
                                                        // been bought, since buying clears their bits.
                                                        if( (unlockBits & 0x100000000L) == 0L && (unlockBits & 0x200000000L) == 0L )
                                                        {
                                                            break;
                                                        }
                                                        break stepDone;
                                                    case 29:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            resultCode = startEvent( 5 );
                                                            unlockFlags |= 0x20;
                                                        }
                                                        break stepDone;
                                                    case 31:
                                                        if( (saveFlags & 0x4000) != 0 )
                                                        {
                                                            announceGoal( true );
                                                            goalCompleted = true;
                                                            inventory.addElement( new Integer( 6 ) );
                                                        }
                                                        break stepDone;
                                                    // Steps without a case, such as 4, 16 and 20,
                                                    // announce a goal and advance at once.
                                                    default:
                                                        break;
                                                }
                                                announceGoal( true );
                                                goalCompleted = true;
                                                break stepDone;
                                            }
                                            if( (saveFlags & 0x4000) != 0 )
                                            {
                                                resultCode = 2;
                                                moodTimer = 15000;
                                            }
                                        }
                                        // A step advances when it produced a message or announced
                                        // a goal. The goal-met bit is cleared so the next step
                                        // starts fresh.
                                        if( resultCode >= 0 || goalCompleted )
                                        {
                                            if( resultCode >= 0 )
                                                Popup.createMenu( GameView.instance.getText( resultCode ), 1);
                                            saveFlags &= ~0x4000;
                                            stepAdvanced = true;
                                            tutorialStep++;
                                        }
                                    }
                                    // Empty wishes are refilled only on frames where the tutorial
                                    // did not advance, so their announcement does not stack with a
                                    // step message.
                                    if( !stepAdvanced )
                                        refillWishes();
                                }
                                updateSimFlag();
                            }
                            if( GameView.instance.isKeyPressed( 2048 ) )
                                GameView.instance.toggleNeedsFirst();
                            if( GameView.instance.isKeyPressed( 1024 ) )
                                openMainMenu();
                            updateSims( elapsed );
                            // Flag 1 lasts until the end of the next play frame.
                            flags &= ~1;
                        }
                        toggleBlink();
                        updateBlink();
                        break;
                    case 10:
                        Popup.updateCurrent();
                        if( !Popup.active )
                        {
                            int choice;
                            // The last row (text 213) and a dismissed menu both fall to the else
                            // branch.
                            if( (choice = Popup.current.getResult()) < menuCount - 1 && choice >= 0 )
                            {
                                // Choosing the same option for the running action changes nothing
                                // unless that action was cancelled.
                                if( pendingTarget != currentTarget || subState != choice || (flags & 0x800000) != 0 )
                                {
                                    if( currentTarget != null )
                                        endAction( true, true );
                                    currentTarget = pendingTarget;
                                    MapScreen mapScreen = MapScreen.instance;
                                    int targetType = pendingTarget.guid;
                                    int spriteId;
                                    switch( targetType )
                                    {
                                        // Object 9 links to object 8 or 12, whichever its state
                                        // bit names. With neither set, it falls through to no
                                        // linked object.
                                        case 9:
                                            if( (saveFlags & 4) != 0 )
                                            {
                                                spriteId = 8;
                                                break;
                                            }
                                            if( (saveFlags & 8) != 0 )
                                            {
                                                spriteId = 12;
                                                break;
                                            }
                                        default:
                                            spriteId = -1;
                                            break;
                                        case 16:
                                            spriteId = 17;
                                            break;
                                        case 25:
                                            spriteId = 34;
                                            break;
                                    }
                                    pendingTargetSprite = mapScreen.getSpriteById( spriteId );
                                    targetId = pendingTarget.guid;
                                    if( targetId == 38 )
                                        flags |= 0x800;
                                    subState = choice;
                                    flags |= 0x2000000;
                                    flags &= ~0x800000;
                                    // Clearing 0x1000000 lets endAction clean up this new action
                                    // once.
                                    flags &= 0xfeffffff;
                                }
                            }
                            else if( pendingTarget == currentTarget )
                            {
                                cancelAction();
                                flags |= 0x800000;
                            }
                            setState( 9 );
                        }
                        toggleBlink();
                        updateBlink();
                        break;
                    case 11:
                        Popup.updateCurrent();
                        handleFrameInput();
                        updateThought( 240, 48 );
                        break;
                    case 12:
                        Popup.updateCurrent();
                        // Key 1024 is handled in the else branch even when the popup has closed.
                        if( !Popup.active && !GameView.instance.isKeyPressed( 1024 ) )
                        {
                            selectedIndex = Popup.current.getResult();
                            socialMenu:
                            switch( menuMode )
                            {
                                case 0:
                                    switch( selectedIndex )
                                    {
                                        case 0:
                                            showChatMenu( true );
                                            break;
                                        case 1:
                                            showGossipMenu( true );
                                            break;
                                        case 2:
                                            showFriendlyMenu( true );
                                            break;
                                        case 3:
                                            showRomanceMenu( true );
                                            break;
                                        case 4:
                                            showRelationshipMenu();
                                            break;
                                        case 5:
                                            closeSocialMenu();
                                            sendSimHome( currentSim );
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    // Chat rows use interactions 0 to 5 and outcome row 0. A liked
                                    // interaction plays the success sound.
                                    playReactionSound( 24, 16, 23, 15, rollInteraction( selectedIndex, 0 ) );
                                    // The thought bubble lasts at most 1000 ms of clock time.
                                    // Clock advances in state 12, so it does run out here.
                                    thoughtUntil = clock + 1000L;
                                    changeNeed( 4, 1024 );
                                    if( state != 13 && !checkJobOffer() )
                                        showChatMenu( false );
                                    break;
                                case 2:
                                    // Gossip rows use interactions 8 to 13 and outcome row 3.
                                    playReactionSound( 26, 18, 25, 17, rollInteraction( 8 + selectedIndex, 3 ) );
                                    thoughtUntil = clock + 1000L;
                                    changeNeed( 4, 1024 );
                                    clearWish( 312 );
                                    if( state != 13 && !checkJobOffer() )
                                    {
                                        // Below 3840 (15 points) the gossip page is disabled, so
                                        // control returns to the top list instead.
                                        if( relationshipScores[currentSim] < 3840 )
                                        {
                                            openSocialMenu( false );
                                            break;
                                        }
                                        showGossipMenu( false );
                                    }
                                    break;
                                case 3:
                                {
                                    // One roll per selection, with comfort (need 3) added to the
                                    // relationship score.
                                    boolean rolled = rollSuccess( currentSim, true );
                                    switch( selectedIndex )
                                    {
                                        case 0:
                                        {
                                            clearWish( 314 );
                                            int idx = rolled ? 0 : 1;
                                            // For example, a table value of 5 adds 1280, which is
                                            // 5 shown points.
                                            changeRelationship( currentSim, outcomeTable[1][idx] << 8 );
                                            thoughtType = idx;
                                            thoughtBubble = null;
                                            break;
                                        }
                                        case 1:
                                        {
                                            clearWish( 315 );
                                            int idx = rolled ? 0 : 1;
                                            changeRelationship( currentSim, outcomeTable[2][idx] << 8 );
                                            thoughtType = idx;
                                            thoughtBubble = null;
                                            break;
                                        }
                                        case 2:
                                            clearWish( 311 );
                                            // Rows 2 and 3 use interactions 6 and 7 with outcome
                                            // row 4.
                                            rollInteraction( selectedIndex == 2 ? 6 : 7, 4 );
                                            break;
                                        case 3:
                                            clearWish( 310 );
                                            rollInteraction( selectedIndex == 2 ? 6 : 7, 4 );
                                            break;
                                        default:
                                            break socialMenu;
                                    }
                                    playReactionSound( 28, 20, 27, 19, rolled );
                                    thoughtUntil = clock + 1000L;
                                    changeNeed( 4, 1024 );
                                    if( state != 13 && !checkJobOffer() )
                                    {
                                        if( relationshipScores[currentSim] < 11520 )
                                        {
                                            openSocialMenu( false );
                                            break;
                                        }
                                        showFriendlyMenu( false );
                                    }
                                    break;
                                }
                                case 4:
                                {
                                    boolean rolled = rollSuccess( currentSim, true );
                                    int idx = rolled ? 0 : 1;
                                    switch( selectedIndex )
                                    {
                                        case 0:
                                            clearWish( 313 );
                                            changeRelationship( currentSim, outcomeTable[5][idx] << 8 );
                                            break;
                                        case 1:
                                            clearWish( 314 );
                                            changeRelationship( currentSim, outcomeTable[6][idx] << 8 );
                                            break;
                                        case 2:
                                            clearWish( 315 );
                                            changeRelationship( currentSim, outcomeTable[7][idx] << 8 );
                                            break;
                                        case 3:
                                            changeRelationship( currentSim, outcomeTable[10][idx] << 8 );
                                            break;
                                        default:
                                            break socialMenu;
                                    }
                                    playReactionSound( 30, 22, 29, 21, rolled );
                                    thoughtType = idx;
                                    thoughtUntil = clock + 1000L;
                                    thoughtBubble = null;
                                    // A successful row 3 passes three hours and trades needs 0 to
                                    // 3 for needs 4 and 5.
                                    if( rolled && selectedIndex == 3 )
                                    {
                                        showEvent( 320 );
                                        // The hour may pass 23. For example, 22 becomes 25, and
                                        // the next minute's advanceTime wraps it to 1 on the next
                                        // weekday.
                                        hour += 3;
                                        // Flag 1 lets the work check and the 2:00 reset catch
                                        // hours that were skipped.
                                        flags |= 1;
                                        changeNeed( 0, -768 );
                                        changeNeed( 1, -768 );
                                        changeNeed( 2, -512 );
                                        changeNeed( 3, -512 );
                                        changeNeed( 4, 768 );
                                        changeNeed( 5, 768 );
                                    }
                                    changeNeed( 4, 1024 );
                                    if( state != 13 && !checkJobOffer() )
                                    {
                                        if( relationshipScores[currentSim] < 17920 )
                                        {
                                            openSocialMenu( false );
                                            break;
                                        }
                                        showRomanceMenu( false );
                                    }
                                    break;
                                }
                                case 5:
                                {
                                    String s = "";
                                    boolean rolled = rollSuccess( currentSim, true );
                                    int idx = -1;
                                    switch( selectedIndex )
                                    {
                                        case 0:
                                            idx = rolled ? 0 : 1;
                                            changeRelationship( currentSim, outcomeTable[8][idx] << 8 );
                                            if( rolled )
                                            {
                                                s = GameUtils.formatMessage( new String[] {GameView.instance.getText( 323 ),
                                                        GameView.instance.getText( 239 + currentSim )} );
                                                break;
                                            }
                                            s = GameUtils.formatMessage( new String[] {GameView.instance.getText( 322 ),
                                                    GameView.instance.getText( 239 + currentSim )} );
                                            break;
                                        // Row 1 ends the roommate link, with outcome row 9's
                                        // negative column and no roll.
                                        case 1:
                                            idx = 1;
                                            changeRelationship( currentSim, outcomeTable[9][1] << 8 );
                                            roommateIndex = -1;
                                            rolled = false;
                                            break;
                                        case 2:
                                            // A successful proposal sets the spouse, pays 750 and
                                            // shows event text 319.
                                            idx = rolled ? 0 : 1;
                                            changeRelationship( currentSim, outcomeTable[11][idx] << 8 );
                                            if( rolled )
                                            {
                                                spouseIndex = currentSim;
                                                addMoney( 750, true, false );
                                                showEvent( 319 );
                                                clearWish( 309 );
                                                break;
                                            }
                                            s = GameUtils.formatMessage( new String[] {GameView.instance.getText( 322 ),
                                                    GameView.instance.getText( 239 + currentSim )} );
                                            break;
                                        case 3:
                                            // Row 3 costs 800. If that cannot be paid, nothing
                                            // changes and text 18 is shown.
                                            if( addMoney( -800, true, false ) )
                                            {
                                                idx = 1;
                                                changeRelationship( currentSim, outcomeTable[12][1] << 8 );
                                                spouseIndex = -1;
                                                roommateIndex = -1;
                                                showEvent( 321 );
                                                clearWish( 316 );
                                            }
                                            else
                                            {
                                                s = GameView.instance.getText( 18 );
                                            }
                                            rolled = false;
                                            break;
                                        default:
                                            break socialMenu;
                                    }
                                    if( idx >= 0 )
                                    {
                                        thoughtType = idx;
                                        thoughtUntil = clock + 1000L;
                                        thoughtBubble = null;
                                        changeNeed( 4, 1024 );
                                    }
                                    if( state != 13 && !checkJobOffer() )
                                    {
                                        // The roommate is set only here, after checkJobOffer, so a
                                        // job offer popup takes priority over moving in.
                                        if( rolled )
                                        {
                                            roommateIndex = currentSim;
                                            playSound( 7, 1 );
                                        }
                                        else
                                        {
                                            playSound( 6, 1 );
                                        }
                                        // A result message switches to menuMode 6, whose
                                        // confirmation returns to the top list.
                                        if( !s.equals( "" ) )
                                        {
                                            menuMode = 6;
                                            Popup.createMenu( s, 1);
                                            setSoftKeys( false, true );
                                            break;
                                        }
                                        openSocialMenu( false );
                                    }
                                    break;
                                }
                                case 6:
                                    openSocialMenu( false );
                                    break;
                                default:
                                    break;
                            }
                        }
                        else if( GameView.instance.isKeyPressed( 1024 ) )
                        {
                            // Backing out from the top list leaves the social menu, while from a
                            // subpage it returns to the top list.
                            if( menuMode == 0 )
                            {
                                Popup.active = false;
                                closeSocialMenu();
                            }
                            else
                            {
                                Popup.active = false;
                                openSocialMenu( false );
                            }
                        }
                        updateThought( 240, 48 );
                        break;
                    case 13:
                        Popup.updateCurrent();
                        closeEvent();
                        updateThought( 240, 48 );
                        break;
                    // Resume splash. Key 1024 returns to the state saved in pendingState, with its
                    // background and a fresh frame timestamp.
                    case 14:
                        if( GameView.instance.isKeyPressed( 1024 ) )
                        {
                            widgets[17] = null;
                            widgets[18] = null;
                            state = pendingState;
                            stateStartTime = System.currentTimeMillis();
                            background = previousBackground;
                        }
                        break;
                    case 16:
                        showScreenFor( state );
                        setState( 17 );
                        break;
                    case 17:
                        Popup.updateCurrent();
                        selectedIndex = Popup.current.getResult();
                        handleMenuInput();
                        break;
                    case 18:
                        showInfoScreen( state );
                        setState( 19 );
                        break;
                    case 19:
                        Popup.updateCurrent();
                        selectedIndex = Popup.current.getResult();
                        handleMenuInput();
                        break;
                    case 20:
                        showInfoScreen( state );
                        setState( 21 );
                        break;
                    case 21:
                        Popup.updateCurrent();
                        selectedIndex = Popup.current.getResult();
                        handleMenuInput();
                        break;
                    case 22:
                    {
                        Popup.updateCurrent();
                        // Reads the live cursor as well as the result, so moving the cursor is
                        // seen before anything is chosen.
                        selectedIndex = Popup.current.selected;
                        selectedRow = Popup.current.previousSelected;
                        boolean hasSelection = Popup.current.getResult() >= 0;
                        switch( menuIndex )
                        {
                            case 8:
                                selectedCategory = selectedIndex;
                                if( GameView.instance.isKeyPressed( 1024 ) )
                                {
                                    setState( 9 );
                                    clearWidgets();
                                    thoughtUntil = clock - 1L;
                                    break;
                                }
                                if( hasSelection )
                                {
                                    System.out.println( new StringBuffer().append( "Selected option:" ).append( selectedIndex ).toString() );
                                    switch( selectedIndex )
                                    {
                                        case 0:
                                            setState( 9 );
                                            clearWidgets();
                                            thoughtUntil = clock - 1L;
                                            break;
                                        case 1:
                                            openMainMenu();
                                            break;
                                        case 2:
                                            // Row 2 resets all game state and opens the info
                                            // screen, state 18.
                                            resetState();
                                            setState( 18 );
                                            break;
                                        case 3:
                                            tutorialShown = true;
                                            setState( 20 );
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if( lastMenuChoice != selectedIndex )
                                {
                                    lastMenuChoice = selectedIndex;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 23:
                        Popup.updateCurrent();
                        handleMenuInput();
                        break;
                    case 24:
                        showAbout();
                        handleMenuInput();
                        break;
                    default:
                        break;
                }
                // Painting finishes before the key history is rolled, so this frame's presses stay
                // visible to this frame's logic.
                GameView.instance.repaint();
                GameView.instance.serviceRepaints();
                GameView.instance.updateKeyHistory( false );
                // Holds the frame to at least 35 ms after the post-sleep timestamp, giving at
                // least 85 ms per frame.
                while( System.currentTimeMillis() - currentTimeMillis < 35L )
                    Thread.yield();
                // Clock advances only in play (9) and social (12) states. The amount is the time
                // since the post-sleep timestamp, at least 35 ms, so clock runs slower than real
                // time.
                if( state != 9 && state != 12 )
                    continue;
                clock += System.currentTimeMillis() - currentTimeMillis;
            }
        }
        catch( Exception exception )
        {
            System.gc();
            endGame( true );
            return;
        }
    }

    /**
     * Rebuilds the player sprite from the body bit and look, at tile (19,9). The old sprite is
     * dropped and collected first to keep memory low.
     */
    private void createPlayer() {
        if (player != null) {
            player = null;
            System.gc();
        }
        int gender = (saveFlags & 1) != 0 ? 1 : 0;
        // With 11 sprites per row, cityIndex 11 wraps to column 0.
        int look = cityIndex % playerSpriteIds[gender].length;
        int spriteId = playerSpriteIds[gender][look];
        player = new Villager(0, spriteId, true, nameId);
        player.setOrientation(0);
        player.setPosX(19);
        player.setPosY(9);
    }

    /**
     * Returns the level 0 to 5 of skills 6 to 10 and -1 for any other index. For example, 0x2140
     * gives level 2.
     */
    public final int getSkillLevel(int index) {
        if (index >= 6 && index <= 10) {
            return needs[index] >> 12;
        }
        return -1;
    }

    /**
     * Returns need 0 to 5 in the range 0 to 5120, or -1 for other indices.
     */
    public final int getNeed(int index) {
        if (index >= 0 && index <= 5) {
            return needs[index];
        }
        return -1;
    }

    /**
     * Takes the sim off the map and clears its stay limit. If it held a slot, the slot bit is set
     * again so the slot counts as free.
     */
    public final void removeSim(int sim) {
        MapScreen.instance.removeSprite(simSprites[sim]);
        simSprites[sim] = null;
        cooldownUntil[sim] = 0L;
        activeSimCount--;
        if (simSlots[sim] != 0) {
            unlockBits |= 1L << simSlots[sim];
            simSlots[sim] = 0;
        }
    }

    /**
     * Pauses, then hands control to Main.startCanvas.
     */
    public final void destroy(boolean unconditional) {
        setPaused(true);
        Main.startCanvas();
    }

    /**
     * State 15 is not paused.
     */
    public final void pause() {
        if (state != 15) {
            setPaused(true);
        }
    }

    /**
     * Resume entry point, forwarding to the synchronized doResume on the shared instance.
     */
    public final void update() {
        instance.doResume();
    }

    /**
     * Shows the view and restarts the loop. Resuming from play puts the logo splash (state 14) in
     * front, so play continues only after key 1024.
     */
    private synchronized void doResume() {
        getDisplay().setCurrent(GameView.instance);
        setPaused(false);
        if (state == 9) {
            previousBackground = background;
            background = GameUtils.loadPng("splashscreens/Sims2Logo", true);
            pendingState = state;
            state = 14;
        }
        System.gc();
        GameView.instance.repaint();
        GameView.instance.serviceRepaints();
    }

    /**
     * Pausing clears 0x10, so the play state restarts the warning loop after resume. Resuming
     * starts the game thread unless it is still running.
     */
    public final void setPaused(boolean paused) {
        if (paused) {
            if ((saveFlags & 0x10) != 0) {
                saveFlags &= ~0x10;
            }
            GameUtils.restart();
            return;
        }
        if (gameThread == null || !gameThread.isAlive()) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Plays only while saveFlags bit 0x8000 (sound on) is set.
     */
    private void playSound(int sound, int loops) {
        if ((saveFlags & 0x8000) != 0) {
            GameUtils.playTrack(sound, loops);
        }
    }

    /**
     * Returns the first record of the named store, or null when the store is missing, empty or
     * fails to open.
     */
    private static byte[] loadRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                byte[] data = records.nextRecord();
                store.closeRecordStore();
                return data;
            }
            store.closeRecordStore();
        } catch (Exception e) {}
        return null;
    }

    /**
     * Any failure, such as a missing store, is ignored.
     */
    private static void deleteRecord(String name) {
        try {
            RecordStore.deleteRecordStore(name);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reads fields in the same order saveGame writes them, after a version byte of 4. The arrays
     * and inventory must already exist, since resetState creates them. Returns false on a missing
     * record, a wrong version or a short read.
     */
    private boolean loadGame() {
        byte[] record;
        if ((record = loadRecord("SimSaveGame")) != null && record[0] == 4) {
            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record, 1, record.length - 1));
                saveFlags = stream.readInt();
                unlockFlags = stream.readInt();
                weekday = stream.readInt();
                hour = stream.readInt();
                minute = stream.readInt();
                money = stream.readInt();
                goalLevel = stream.readInt();
                jobIndex = stream.readInt();
                offeredJob = stream.readInt();
                workDay = stream.readInt();
                nameId = stream.readInt();
                signId = stream.readInt();
                cityIndex = stream.readInt();
                spouseIndex = stream.readInt();
                roommateIndex = stream.readInt();
                sadCounter = stream.readInt();
                happyCounter = stream.readInt();
                tutorialStep = stream.readInt();
                unlockBits = stream.readLong();
                for (int i = 0; i < 14; i++) {
                    for (int j = 0; j < 6; j++) {
                        interactionUses[i][j] = stream.readByte();
                    }
                }
                for (int i = 0; i < 3; i++) {
                    wishList[i] = stream.readShort();
                }
                for (int i = 0; i < 11; i++) {
                    needs[i] = stream.readShort();
                }
                for (int i = 0; i < 6; i++) {
                    relationshipScores[i] = stream.readShort();
                }
                for (int i = 0; i < 6; i++) {
                    cooldownUntil[i] = stream.readLong();
                }
                // The item count and each item are single bytes, so values from 0 to 255
                // round-trip.
                int count = stream.read();
                inventory.removeAllElements();
                for (int i = 0; i < count; i++) {
                    inventory.addElement(new Integer(stream.read()));
                }
                stream.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Layout: version byte 4, eighteen ints, one long, 84 use bytes, shorts for wishes (3), needs
     * (11) and scores (6), six longs, then a count byte and one byte per item. That makes 254
     * bytes plus the items.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(4);
            out.writeInt(saveFlags);
            out.writeInt(unlockFlags);
            out.writeInt(weekday);
            out.writeInt(hour);
            out.writeInt(minute);
            out.writeInt(money);
            out.writeInt(goalLevel);
            out.writeInt(jobIndex);
            out.writeInt(offeredJob);
            out.writeInt(workDay);
            out.writeInt(nameId);
            out.writeInt(signId);
            out.writeInt(cityIndex);
            out.writeInt(spouseIndex);
            out.writeInt(roommateIndex);
            out.writeInt(sadCounter);
            out.writeInt(happyCounter);
            out.writeInt(tutorialStep);
            out.writeLong(unlockBits);
            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 6; j++) {
                    out.write(interactionUses[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                out.writeShort(wishList[i]);
            }
            for (int i = 0; i < 11; i++) {
                out.writeShort(needs[i]);
            }
            for (int i = 0; i < 6; i++) {
                out.writeShort(relationshipScores[i]);
            }
            for (int i = 0; i < 6; i++) {
                out.writeLong(cooldownUntil[i]);
            }
            out.write(inventory.size());
            Enumeration enumeration = inventory.elements();
            while (enumeration.hasMoreElements()) {
                out.write(((Integer) enumeration.nextElement()).intValue());
            }
            byte[] data = bytes.toByteArray();
            String name = "SimSaveGame";
            // The old store is deleted before the new one is written, so the store holds a single
            // record. A failure after the delete leaves no save behind.
            deleteRecord("SimSaveGame");
            if (data != null) {
                try {
                    RecordStore store = RecordStore.openRecordStore(name, true);
                    store.addRecord(data, 0, data.length);
                    store.closeRecordStore();
                } catch (Exception e) {}
            }
            out.close();
            bytes.close();
            return;
        } catch (IOException e) {
            return;
        }
    }

    /**
     * Reads an int count followed by that many ints.
     */
    private static int[] readIntArray(DataInputStream stream) throws IOException {
        int[] values = new int[stream.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = stream.readInt();
        }
        return values;
    }

    /**
     * Reads a short count followed by that many shorts.
     */
    private static short[] readShortArray(DataInputStream stream) throws IOException {
        short[] values = new short[stream.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = stream.readShort();
        }
        return values;
    }

    /**
     * Reads a short count of blocks, each made of a short row count and rows in readShortArray
     * form.
     */
    private static short[][][] readShortArray3(DataInputStream stream) throws IOException {
        short[][][] values = new short[stream.readShort()][][];
        for (int i = 0; i < values.length; i++) {
            short[][] rows = new short[stream.readShort()][];
            for (int j = 0; j < rows.length; j++) {
                rows[j] = readShortArray(stream);
            }
            values[i] = rows;
        }
        return values;
    }

    /**
     * Reads a byte count of rows, each a byte length and that many bytes. Lengths are signed
     * bytes, so they must be 0 to 127.
     */
    private static byte[][] readByteArray2(DataInputStream stream) throws IOException {
        byte[][] values = new byte[stream.readByte()][];
        for (int i = 0; i < values.length; i++) {
            byte[] row = new byte[stream.readByte()];
            for (int j = 0; j < row.length; j++) {
                row[j] = stream.readByte();
            }
            values[i] = row;
        }
        return values;
    }

    // steps through a block of 12 consecutive options, wrapping at either end
    private static int cycleOption(int value, int first, int count, boolean wrap) {
        // Key 4 steps back and any other call steps forward. For example, with first 257, stepping
        // back from 257 gives 268 and stepping forward from 268 gives 257.
        int next = value;
        if (GameView.instance.isKeyPressed(4)) {
            if (--next < first) {
                next = first + 12 - 1;
            }
        } else {
            next++;
            if (next > first + 12 - 1) {
                next = first;
            }
        }
        return next;
    }

    /**
     * musicVariant counts the consecutive clear bits from bit 3 upward, capped at 4. For example,
     * bits 3 and 4 clear with bit 5 set gives 2. The house is built before the player is added to
     * it.
     */
    private void setupScene() {
        long bits = unlockBits >> 3;
        musicVariant = 0;
        for (; musicVariant < 4 && (bits & 1L) != 1L; bits >>= 1) {
            musicVariant++;
        }
        loadHouse();
        createPlayer();
        MapScreen.instance.addSprite(player);
    }

    private void loadHouse() {
        // The tile data and both map resources are chosen by musicVariant, so each upgrade level
        // has its own map.
        SpriteData tiles = new SpriteData(34558);
        MapScreen.create(34560 + musicVariant, 0, 34565 + musicVariant, tiles);
    }

    /**
     * Advances the player, each present sim and the map. An idle sim with no queued moves plays
     * animation 7 every 4000 ms. When its spawnTimers count runs out, it walks to a new slot.
     */
    private void updateSims(int elapsed) {
        player.update(elapsed);
        for (int i = 0; i < 6; i++) {
            if (simSprites[i] != null) {
                cooldowns[i] -= elapsed;
                if (cooldowns[i] < 0 && !simSprites[i].hasPendingActions()) {
                    spawnTimers[i]--;
                    if (spawnTimers[i] < 0) {
                        spawnTimers[i] = 20 + GameUtils.randomSlot(30);
                        int level = 0;
                        long bits = unlockBits;
                        // level is the number of low clear bits in unlockBits, capped at 7. Levels
                        // 4 to 7 widen the slot range; for example, level 5 gives maxSlot 46.
                        for (; (bits & 1L) == 0L && level < 7; level++, bits >>= 1) {}
                        int maxSlot;
                        switch (level) {
                            case 4:
                                maxSlot = 44;
                                break;
                            case 5:
                                maxSlot = 46;
                                break;
                            case 6:
                                maxSlot = 52;
                                break;
                            case 7:
                                maxSlot = 54;
                                break;
                            default:
                                maxSlot = 42;
                                break;
                        }
                        int slot;
                        do {
                            // The slot range is 39 to maxSlot - 1: maxSlot 42 allows 39..41 and 54
                            // allows 39..53. The pick retries until no other sim holds the slot;
                            // its own slot keeps the sim where it is.
                            slot = Math.abs(GameUtils.random.nextInt()) % (maxSlot - 39);
                            slot += 39;
                        } while (findSlot(slot) != -1 && findSlot(slot) != i);
                        moveSimToSlot(i, slot);
                    } else {
                        cooldowns[i] = 4000;
                        simSprites[i].setAnimation(7, true, 0);
                    }
                }
                simSprites[i].update(elapsed);
            }
        }
        MapScreen.instance.update(elapsed);
    }

    /**
     * With restart true and debugMode off, the game resets to the title menu. Otherwise statics,
     * music and cached images are released and destroy is called. Nulling gameThread makes run()
     * return.
     */
    private void endGame(boolean restart) {
        if (debugMode) {
            gameOver = true;
            restart = false;
        }
        clearWidgets();
        if (restart) {
            resetState();
            setState(2);
            System.gc();
            return;
        }
        System.out.println(new StringBuffer().append("Free memory (before): ").append(Runtime.getRuntime().freeMemory())
                .toString());
        statusIcons = null;
        moodIcons = null;
        iconPositions = null;
        iconRightPositions = null;
        relationshipScores = null;
        simSlots = null;
        simSprites = null;
        background = null;
        previousBackground = null;
        instance = null;
        thoughtBubble = null;
        gameThread = null;
        MusicPlayer2.stop();
        MusicPlayer2.unloadTracks();
        ImageCache.clearCache();
        System.gc();
        System.out.println(new StringBuffer().append("Free memory (after): ").append(Runtime.getRuntime().freeMemory())
                .toString());
        destroy(true);
    }

    /**
     * Sets up a new game and keeps only the sound bit of saveFlags. Each sim starts with a 4000 ms
     * idle timer. The game begins on weekday 0 at 6:00 with 700 money, skills at 0 and needs
     * partly full. saveFlags starts as 0xC00, so both loop-sound bits are set.
     */
    private void resetState() {
        pendingSubAction = -1;
        menuIndex = 7;
        pendingActions = new Vector<>();
        cooldowns = new int[6];
        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = 4000;
        }
        spawnTimers = new int[6];
        for (int i = 0; i < spawnTimers.length; i++) {
            spawnTimers[i] = 20 + GameUtils.randomSlot(30);
        }
        menuMode = -1;
        lastMenuChoice = 0;
        boolean soundOn = (saveFlags & 0x8000) != 0;
        flags = 0;
        saveFlags = 3072;
        unlockFlags = 0;
        unlockBits = 4539628472880072056L;
        if (soundOn) {
            saveFlags |= 0x8000;
        }
        interactionUses = new byte[14][6];
        spouseIndex = -1;
        roommateIndex = -1;
        pendingPartner = -1;
        relationshipScores = new short[6];
        simSlots = new short[6];
        simSprites = new Villager[6];
        simStatus = new short[6];
        needs = new short[11];
        cooldownUntil = new long[6];
        needs[0] = 3840;
        needs[3] = 5120;
        needs[2] = 2560;
        needs[5] = 5120;
        needs[4] = 5120;
        needs[1] = 5120;
        wakeTimer = 15;
        sleepTimer = 0;
        sadCounter = 0;
        happyCounter = 0;
        targetId = -1;
        subState = 0;
        phase = 5;
        menuTargets = new short[12];
        widgets = new Popup[19];
        weekday = 0;
        hour = 6;
        minute = 0;
        money = 700;
        goalLevel = 0;
        jobIndex = -1;
        offeredJob = -1;
        mood = 12;
        inventory = new Vector<>();
        tutorialStep = 0;
        cooldown = 0;
        clock = 0L;
        wishList = new short[3];
        for (int i = 0; i < 3; i++) {
            wishList[i] = -1;
        }
        statusIcons = new Image[6];
        moodIcons = new Image[6];
        iconPositions = new int[6][2];
        iconRightPositions = new int[6][2];
        levelProgress = -1;
    }

    /**
     * Adds one minute, then carries over. For example, weekday 6 at 23:59 becomes weekday 0 at
     * 0:00.
     */
    private void advanceTime(int days, int hours, int minutes) {
        minute++;
        hour = hour;
        weekday = weekday;
        while (minute - 60 >= 0) {
            minute -= 60;
            hour++;
        }
        while (hour - 24 >= 0) {
            hour -= 24;
            weekday++;
        }
        while (weekday - 7 >= 0) {
            weekday -= 7;
        }
    }

    /**
     * Sets flag 0x20 while the player is at work, in a need reaction or in an object action. The
     * game menu disables its first row while the flag is set.
     */
    private void updateSimFlag() {
        if ((flags & 0x4000000) == 0 && (flags & 0x8000000) == 0 && (flags & 0x2000000) == 0) {
            flags &= ~0x20;
            return;
        }
        flags |= 0x20;
    }

    /**
     * Schedules an arrival: the sim walks in when object 38 is next used. It returns text id 19
     * for the caller to show.
     */
    private int startEvent(int sim) {
        flags |= 0x100;
        flags &= ~0x200;
        cooldown = 0;
        pendingPartner = sim;
        playSound(33, 1);
        return 19;
    }

    /**
     * Fills empty wish slots. Returns true and announces without advancing the goal when any slot
     * changed.
     */
    private boolean refillWishes() {
        boolean changed = false;
        for (int i = 0; i < 3; i++) {
            if (wishList[i] == -1) {
                changed = true;
                wishList[i] = pickWish();
            }
        }
        if (changed) {
            announceGoal(false);
        }
        return changed;
    }

    /**
     * Collects the allowed wishes, then draws until it finds one not already held. Rows 310 to 315
     * are always candidates, and exactly one of 309 and 316 is, so there are at least 7 candidates
     * against 3 held wishes and the draw ends.
     */
    private short pickWish() {
        Vector candidates = new Vector<>();
        for (int i = 0; i < 5; i++) {
            // A skill wish (293 + skill) is offered only while that skill is below level 5, which
            // is 20480.
            if (needs[i + 6] < 20480) {
                candidates.addElement(new Integer(i + 293));
            }
        }
        if ((unlockBits & 0x100L) != 0L) {
            candidates.addElement(new Integer(298));
        }
        if ((unlockBits & 0x400L) != 0L) {
            candidates.addElement(new Integer(299));
        }
        if ((unlockBits & 0x40000L) != 0L) {
            candidates.addElement(new Integer(300));
        }
        if ((unlockBits & 0x400000L) != 0L) {
            candidates.addElement(new Integer(301));
        }
        // Wishes 302 to 307 need their upgrade bought (bit 3, 4, 5 or 6 clear) and the matching
        // object still unbought.
        if ((unlockBits & 8L) == 0L && (unlockBits & 0x2000000L) != 0L) {
            candidates.addElement(new Integer(302));
        }
        if ((unlockBits & 0x10L) == 0L) {
            if ((unlockBits & 0x8000000L) != 0L) {
                candidates.addElement(new Integer(303));
            }
            if ((unlockBits & 0x40000000L) != 0L) {
                candidates.addElement(new Integer(304));
            }
        }
        if ((unlockBits & 0x20L) == 0L) {
            if ((unlockBits & 0x100000000L) != 0L) {
                candidates.addElement(new Integer(305));
            }
            if ((unlockBits & 0x200000000L) != 0L) {
                candidates.addElement(new Integer(306));
            }
        }
        if ((unlockBits & 0x40L) == 0L && (unlockBits & 0x800000000L) != 0L) {
            candidates.addElement(new Integer(307));
        }
        int friends = countFriends();
        for (int i = 0; i < 9; i++) {
            if ((i != 0 || friends < 6) && (i != 1 || spouseIndex == -1) && (i != 8 || spouseIndex != -1)) {
                candidates.addElement(new Integer(i + 308));
            }
        }
        boolean unique;
        short wish;
        do {
            unique = true;
            int roll = Math.abs(GameUtils.random.nextInt());
            wish = (short) ((Integer) candidates.elementAt(roll % candidates.size())).intValue();
            for (int i = 0; i < 3; i++) {
                if (wish == wishList[i]) {
                    unique = false;
                    break;
                }
            }
        } while (!unique);
        return wish;
    }

    /**
     * Clears only the first slot holding that wish.
     */
    private void clearWish(int wish) {
        for (int i = 0; i < 3; i++) {
            if (wishList[i] == wish) {
                wishList[i] = -1;
                return;
            }
        }
    }

    /**
     * Loads the bubble on the first call after it was set to null, then raises it 24 px over 24
     * calls before expiring it. Clock stands still in states 11 and 13, so there only the float-up
     * ends the bubble.
     */
    private void updateThought(int x, int y) {
        if (thoughtUntil != 0L) {
            if (clock > thoughtUntil) {
                thoughtUntil = 0L;
                thoughtBubble = null;
                return;
            }
            if (thoughtBubble == null) {
                if (thoughtType == 1) {
                    thoughtBubble = GameUtils.loadPng("thoughts/DoubleMinus", true);
                } else if (thoughtType == 0) {
                    thoughtBubble = GameUtils.loadPng("thoughts/DoublePlus", true);
                } else {
                    thoughtBubble = GameUtils.loadPng("thoughts/dotdotdot", true);
                }
                bubbleX = 240 - thoughtBubble.getWidth() - 8;
                bubbleY = 48;
                bubbleBaseY = 48;
                return;
            }
            if (bubbleY > bubbleBaseY - 24) {
                bubbleY--;
                return;
            }
            thoughtUntil = clock - 1L;
        }
    }

    /**
     * After addMoney sets 40, bit 4 flips when the count reaches 39, 36 and so on down to 0, which
     * is 14 flips. Afterwards the bit is held set.
     */
    private void toggleBlink() {
        if (blinkTimer-- > 0) {
            if (blinkTimer % 3 == 0) {
                flags ^= 4;
                return;
            }
        } else {
            flags |= 4;
        }
    }

    private void showLoadingScreen() {
        background = GameUtils.loadPng("splashscreens/Sims2Logo", true);
        widgets[0] = new Popup(GameView.instance.getText(332), false, 0, 210, 16510213, 17);
    }

    /**
     * Input for the title, intro, creation, info, help and about states.
     */
    private void handleMenuInput() {
        switch (state) {
            case 5:
                if (!Popup.active) {
                    if (submenu == 0) {
                        clearWidgets();
                        int choice = selectedIndex;
                        // Rows are shifted by one, so a dismissed menu (result -1) becomes 0 and
                        // exits.
                        switch (++choice) {
                            case 0:
                                BuyMenuScreen.reloadPending = true;
                                endGame(false);
                                break;
                            // The first row starts a new game. If a save exists, a two-option
                            // prompt asks first, and result 1 there continues to the intro.
                            case 1: {
                                String[] stores = RecordStore.listRecordStores();
                                boolean saved = false;
                                // listRecordStores returns null when no stores exist.
                                for (int i = 0; stores != null && i < stores.length; i++) {
                                    saved |= stores[i].equals("SimSaveGame");
                                }
                                if (saved) {
                                    background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                                    Popup.createMenu(GameView.instance.getText(194), 2);
                                    setSoftKeys(true, true);
                                    submenu = 1;
                                    break;
                                }
                                setState(3);
                                break;
                            }
                            case 2:
                                // A save that cannot be read is deleted and text 195 is shown.
                                if (loadGame()) {
                                    setState(8);
                                    showLoadingScreen();
                                    break;
                                }
                                deleteRecord("SimSaveGame");
                                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                                Popup.createMenu(GameView.instance.getText(195), 2);
                                setSoftKeys(false, true);
                                submenu = 2;
                                break;
                            case 3:
                                toggleSound();
                                setState(2);
                                pendingSelection = 2;
                                break;
                            case 4:
                                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                                submenu = 0;
                                setTitle(169);
                                showHelpMenu();
                                setState(23);
                                break;
                            case 5:
                                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                                setState(24);
                                showAbout();
                                submenu = 4;
                                break;
                            case 6:
                                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                                Popup.createMenu(GameView.instance.getText(196), 2);
                                setSoftKeys(true, true);
                                submenu = 3;
                                break;
                            default:
                                setState(2);
                                return;
                        }
                        break;
                    }
                    // Answers to the submenu prompts: result 1 on the overwrite prompt starts the
                    // intro, and result 1 on the exit prompt ends the game. Any other answer
                    // returns to the title.
                    if (submenu == 1 && selectedIndex == 1) {
                        setState(3);
                    } else if (submenu == 3 && selectedIndex == 1) {
                        endGame(false);
                    } else {
                        setState(2);
                    }
                    submenu = 0;
                    return;
                }
                break;
            case 6:
                if (GameView.instance.isKeyPressed(1024)) {
                    setState(2);
                    return;
                }
                if (!GameView.instance.isKeyPressed(512) && !GameView.instance.isKeyPressed(256)) {
                    break;
                }
                showLoadingScreen();
                setSoftKeys(false, false);
                setState(4);
                return;
            case 7: {
                boolean changed = false;
                int row = Popup.current.selected;
                if (!Popup.active) {
                    statusIcons[0] = null;
                    moodIcons[0] = null;
                    // A confirmed character gets its wishes filled before the house loads in state
                    // 8.
                    if (selectedIndex >= 0) {
                        for (int i = 0; i < 3; i++) {
                            if (wishList[i] == -1) {
                                wishList[i] = pickWish();
                            }
                        }
                        setState(8);
                        clearWidgets();
                        showLoadingScreen();
                        break;
                    }
                    // Backing out of creation returns to the title and resets the body bit and
                    // cityIndex.
                    setState(2);
                    saveFlags &= ~1;
                    cityIndex = 0;
                } else if (GameView.instance.isKeyPressed(4) || GameView.instance.isKeyPressed(8)) {
                    // Row 0 flips the body bit and moves nameId by 12 into the other name block.
                    // For example, 281 becomes 269 when the bit is set.
                    if (row == 0) {
                        if ((saveFlags & 1) != 0) {
                            saveFlags &= ~1;
                            nameId += 12;
                            Popup.current.items.setElementAt(GameView.instance.getText(224), 0);
                        } else {
                            saveFlags |= 1;
                            nameId -= 12;
                            Popup.current.items.setElementAt(GameView.instance.getText(223), 0);
                        }
                        Popup.current.items.setElementAt(GameView.instance.getText(nameId), 3);
                        changed = true;
                    } else if (row == 1) {
                        cityIndex = cycleOption(cityIndex, 0, 12, true);
                        changed = true;
                    } else if (row == 2) {
                        signId = cycleOption(signId, 257, 12, true);
                        Popup.current.items.setElementAt(GameView.instance.getText(signId), 2);
                    } else {
                        int firstName = 269;
                        if ((saveFlags & 1) == 0) {
                            firstName += 12;
                        }
                        nameId = cycleOption(nameId, firstName, 12, true);
                        Popup.current.items.setElementAt(GameView.instance.getText(nameId), 3);
                    }
                }
                // The arrow icons follow the cursor, at 15 px outside the popup on the selected
                // row.
                if (Popup.active && row != Popup.current.previousSelected) {
                    int top = Popup.current.y + 2;
                    int rowY = top + row * (Popup.current.font.getHeight() + Popup.current.itemSpacing);
                    iconPositions[0][0] = Popup.current.x - statusIcons[0].getWidth() - 15;
                    iconPositions[0][1] = rowY;
                    iconRightPositions[0][0] = Popup.current.x + Popup.current.width + 15;
                    iconRightPositions[0][1] = rowY;
                }
                // Body and look changes rebuild the preview sprite.
                if (changed) {
                    createPlayer();
                    player.setAnimation(4, true, 0);
                    System.gc();
                }
                return;
            }
            case 17:
                if (!Popup.active) {
                    if (selectedIndex < 0) {
                        endGame(false);
                        return;
                    }
                    BuyMenuScreen.reloadPending = true;
                    endGame(false);
                    return;
                }
                break;
            case 19:
                if (GameView.instance.isKeyPressed(1024)) {
                    endGame(false);
                    return;
                }
                if (!GameView.instance.isKeyPressed(512) && !GameView.instance.isKeyPressed(256)) {
                    break;
                }
                setState(3);
                break;
            case 21:
                if (GameView.instance.isKeyPressed(1024)) {
                    endGame(false);
                    return;
                }
                if (!GameView.instance.isKeyPressed(512) && !GameView.instance.isKeyPressed(256)) {
                    break;
                }
                BuyMenuScreen.reloadPending = true;
                endGame(false);
                return;
            case 23:
                selectedIndex = Popup.current.selected;
                if (submenu == 0) {
                    if (GameView.instance.isKeyPressed(1024)) {
                        setState(2);
                        return;
                    }
                    if (!GameView.instance.isKeyPressed(512) && !GameView.instance.isKeyPressed(256)) {
                        break;
                    }
                    submenu = 1;
                    clearWidgets();
                    setTitle(206 + selectedIndex);
                    Popup.createDialog(GameView.instance.getText(29 + selectedIndex), 0, 0, true, true);
                    setSoftKeys(false, true);
                    return;
                }
                if (GameView.instance.isKeyPressed(1024)) {
                    submenu = 0;
                    setState(23);
                    setTitle(169);
                    showHelpMenu();
                    return;
                }
                if (!Popup.active) {
                    submenu = 0;
                    clearWidgets();
                    setTitle(169);
                    showHelpMenu();
                    return;
                }
                break;
            case 24:
                if (GameView.instance.isKeyPressed(1024)) {
                    setState(2);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Input for the game menu pages in state 11. menuIndex picks the page and submenu the step
     * within it. closeMenu rebuilds the top list.
     */
    private void handleFrameInput() {
        boolean selected = false;
        boolean closeMenu = false;
        selectedIndex = Popup.current.selected;
        selectedRow = Popup.current.previousSelected;
        // Pages 1 and 2, and the about step of page 5, have nothing to choose.
        if (menuIndex != 2 && menuIndex != 1 && (menuIndex != 5 || submenu != 4)) {
            selected = Popup.current.getResult() >= 0;
        }
        switch (menuIndex) {
            case 0: {
                boolean backToMenu = false;
                boolean backToList = false;
                switch (submenu) {
                    case 0:
                    case 1: {
                        if (GameView.instance.isKeyPressed(1024)) {
                            backToList = true;
                        } else if ((flags & 0x2000) != 0) {
                            if (GameView.instance.isKeyPressed(256) || GameView.instance.isKeyPressed(512)) {
                                backToList = true;
                            }
                        } else if (selected) {
                            boolean liked = false;
                            boolean busy = false;
                            int sim = menuTargets[selectedIndex] - 239;
                            playSound(38, 1);
                            String s;
                            // On weekdays a sim inside its busy hours does not answer, and neither
                            // the relationship nor the thought changes.
                            if (weekday != 5 && weekday != 6 && hour >= timeRanges[sim][0] && hour < timeRanges[sim][1]) {
                                busy = true;
                                s = GameUtils.formatMessage(new String[]{GameView.instance.getText(324),
                                        GameView.instance.getText(sim + 239)});
                            } else {
                                boolean success = rollSuccess(sim, false);
                                // Late at night (after 22 or before 6) the roll is made twice, and
                                // both must succeed.
                                if (hour > 22 || hour < 6) {
                                    success = success && rollSuccess(sim, false);
                                }
                                if (submenu == 0) {
                                    changeNeed(4, 1024);
                                } else if (submenu == 1) {
                                    // Invites fail from 2 to 5, but sim 0 and any invite before
                                    // tutorial step 14 always succeed.
                                    if (hour >= 2 && hour < 6) {
                                        success = false;
                                    }
                                    if (sim == 0 || tutorialStep < 14) {
                                        success = true;
                                    }
                                }
                                liked = success;
                                if (success) {
                                    changeRelationship(sim, 256);
                                    if (submenu == 1) {
                                        // An accepted invite brings the sim in to slot 39 with
                                        // status 1.
                                        queueVisit(sim, 39, (short) 1);
                                    }
                                    s = GameUtils.formatMessage(new String[]{GameView.instance.getText(323),
                                            GameView.instance.getText(sim + 239)});
                                } else {
                                    changeRelationship(sim, -256);
                                    s = GameUtils.formatMessage(new String[]{GameView.instance.getText(322),
                                            GameView.instance.getText(sim + 239)});
                                }
                            }
                            if (!s.equals("")) {
                                clearWidgets();
                                setTitle(170 + submenu);
                                Popup.createMenu(s, 1);
                                if (!busy) {
                                    if (!liked) {
                                        thoughtType = 1;
                                    } else {
                                        thoughtType = 0;
                                    }
                                    thoughtUntil = clock + 1000L;
                                    thoughtBubble = null;
                                }
                                submenu = 8;
                                setSoftKeys(false, true);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (GameView.instance.isKeyPressed(1024)) {
                            for (int i = 0; i < 6; i++) {
                                if (simStatus[i] == 2 || simStatus[i] == 4) {
                                    simStatus[i] = 0;
                                }
                            }
                            backToList = true;
                            widgets[0] = null;
                            interactionCount = 0;
                        } else if ((flags & 0x2000) != 0) {
                            if (GameView.instance.isKeyPressed(256) || GameView.instance.isKeyPressed(512)) {
                                backToList = true;
                            }
                        } else if (selected) {
                            // Every row but the last asks one guest. The last row (text 215) sends
                            // the invitations.
                            if (selectedIndex < menuCount - 1) {
                                int sim = menuTargets[selectedIndex] - 239;
                                boolean success = rollSuccess(sim, false);
                                String[] parts = new String[2];
                                if (success) {
                                    simStatus[sim] = 2;
                                    interactionCount++;
                                } else {
                                    simStatus[sim] = 4;
                                }
                                showSimList(submenu);
                                if (success) {
                                    parts[0] = GameView.instance.getText(323);
                                } else {
                                    parts[0] = GameView.instance.getText(322);
                                }
                                parts[1] = GameView.instance.getText(sim + 239);
                                widgets[0] = null;
                                widgets[0] = new Popup(GameUtils.formatMessage(parts), false, 0, 180, 16711680, 17);
                            } else {
                                int accepted = 0;
                                for (int i = 0; i < 6; i++) {
                                    if (simStatus[i] == 2) {
                                        accepted++;
                                    }
                                }
                                if (accepted > 0) {
                                    // Each accepted guest costs 10. For example, three guests cost
                                    // 30 and arrive at slots 47, 48 and 49.
                                    if (addMoney(accepted * -10, true, false)) {
                                        backToList = true;
                                        int guests = 0;
                                        for (int i = 0; i < menuCount - 1; i++) {
                                            int sim = Math.abs(menuTargets[i]) - 239;
                                            if (simStatus[sim] == 2) {
                                                queueVisit(sim, 47 + guests++, (short) 2);
                                            } else if (simStatus[sim] == 4) {
                                                simStatus[sim] = 0;
                                            }
                                        }
                                        playSound(38, 1);
                                        // At goal level 12, two or more guests meet the goal. Bit
                                        // 0x200 marks a party today and disables the party row
                                        // until the 2:00 reset.
                                        if (goalLevel == 12 && guests >= 2) {
                                            saveFlags |= 0x4000;
                                        }
                                        saveFlags |= 0x200;
                                    } else {
                                        widgets[0] = null;
                                        widgets[0] = new Popup(GameView.instance.getText(18), false, 0, 180, 16711680, 17);
                                        for (int i = 0; i < 6; i++) {
                                            if (simStatus[i] == 2 || simStatus[i] == 4) {
                                                simStatus[i] = 0;
                                            }
                                        }
                                    }
                                } else {
                                    widgets[0] = null;
                                    widgets[0] = new Popup(GameView.instance.getText(325), false, 0, 180, 16711680, 17);
                                }
                                interactionCount = 0;
                            }
                        }
                        break;
                    }
                    case 3:
                    case 4: {
                        if (menuCount == 0) {
                            if (GameView.instance.isKeyPressed(1024) || GameView.instance.isKeyPressed(512)
                                    || GameView.instance.isKeyPressed(256)) {
                                backToList = true;
                            }
                        } else if (GameView.instance.isKeyPressed(1024)) {
                            backToList = true;
                        } else if (selected) {
                            clearWidgets();
                            setTitle(170 + submenu);
                            int base;
                            // The buy list rows hold text ids 116 + item, so subtracting 116 gives
                            // an upgrade's item number and subtracting 123 gives a later item's
                            // offset from 7.
                            if (submenu == 3) {
                                base = 116;
                                submenu = 6;
                            } else {
                                base = 123;
                                submenu = 7;
                                flags |= 0x40000;
                            }
                            targetOffset = menuTargets[selectedIndex] - base;
                            Popup.createMenu(GameView.instance.getText(176), 2);
                            setSoftKeys(true, true);
                        } else if (selectedRow != selectedIndex) {
                            String[] parts = new String[2];
                            parts[0] = GameView.instance.getText(175);
                            if (submenu == 3) {
                                parts[1] = new StringBuffer().append("").append(baseCosts[menuTargets[selectedIndex] - 116])
                                        .toString();
                            } else {
                                parts[1] = new StringBuffer().append("").append(costs[menuTargets[selectedIndex] - 123])
                                        .toString();
                            }
                            widgets[0] = null;
                            widgets[0] = new Popup(GameUtils.formatMessage(parts), false, 0, 38, 17);
                        }
                        break;
                    }
                    case 5:
                        if (GameView.instance.isKeyPressed(1024)) {
                            backToMenu = true;
                            break;
                        }
                        if ((flags & 0x2000) != 0) {
                            if (!GameView.instance.isKeyPressed(256) && !GameView.instance.isKeyPressed(512)) {
                                break;
                            }
                            backToMenu = true;
                            break;
                        }
                        if (selected) {
                            clearWidgets();
                            setTitle(170 + selectedIndex);
                            submenu = selectedIndex;
                            switch (selectedIndex) {
                                case 0:
                                    showSimList(selectedIndex);
                                    break;
                                case 1:
                                    showSimList(selectedIndex);
                                    break;
                                case 2:
                                    showSimList(selectedIndex);
                                    break;
                                case 3:
                                case 4:
                                    showItemList();
                                    playSound(38, 1);
                                    setSoftKeys(menuCount != 0, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 6:
                    case 7: {
                        String s = "";
                        // Result 1 confirms the purchase. A failed payment shows text 28.
                        if (selected && Popup.current.getResult() == 1) {
                            boolean failed = false;
                            if (submenu == 6) {
                                if (buyItem(targetOffset)) {
                                    s = GameView.instance.getText(10);
                                    playSound(37, 1);
                                } else {
                                    failed = true;
                                }
                            } else if (buyItem(targetOffset + 7)) {
                                s = GameView.instance.getText(9);
                                playSound(40, 1);
                            } else {
                                failed = true;
                            }
                            if (failed) {
                                s = GameView.instance.getText(28);
                            }
                        } else if (selected) {
                            if (submenu == 6) {
                                s = GameView.instance.getText(27);
                            } else {
                                s = GameView.instance.getText(25);
                            }
                        } else if (GameView.instance.isKeyPressed(1024)) {
                            backToList = true;
                        }
                        if (!s.equals("")) {
                            clearWidgets();
                            if ((flags & 0x40000) != 0) {
                                setTitle(174);
                            } else {
                                setTitle(173);
                            }
                            Popup.createMenu(s, 1);
                            submenu = 8;
                            setSoftKeys(false, true);
                            flags &= ~0x40000;
                        }
                        break;
                    }
                    default:
                        if (!selected && !GameView.instance.isKeyPressed(1024)) {
                            break;
                        }
                        backToList = true;
                        thoughtUntil = clock - 1L;
                        break;
                }
                // Leaving a page clears the empty-menu flag 0x2000 so it does not carry into the
                // next list.
                if (backToMenu || backToList) {
                    flags &= ~0x2000;
                }
                if (backToList) {
                    submenu = 5;
                    clearWidgets();
                    setTitle(163 + menuIndex);
                    showInteractMenu();
                }
                closeMenu = backToMenu;
                break;
            }
            case 1:
            case 2:
                if (GameView.instance.isKeyPressed(1024)) {
                    closeMenu = true;
                }
                break;
            case 3:
                // The relationships page closes when its popup closes, and its per-sim icons are
                // dropped.
                if (!Popup.active) {
                    closeMenu = true;
                    for (int i = 0; i < 6; i++) {
                        statusIcons[i] = null;
                        moodIcons[i] = null;
                    }
                    break;
                }
                // The hint label follows the cursor: texts 38 to 43 here and 183 onward on the
                // skills page.
                if (selectedRow != selectedIndex) {
                    widgets[0].updateText(GameView.instance.getText(38 + selectedIndex));
                }
                break;
            case 4:
                if (!Popup.active) {
                    closeMenu = true;
                    break;
                }
                if (selectedRow != selectedIndex) {
                    widgets[0].updateText(GameView.instance.getText(183 + selectedIndex));
                }
                break;
            case 5:
                closeMenu = handleOptionsInput(selected);
                break;
            case 6:
                if (submenu == 0) {
                    if (GameView.instance.isKeyPressed(1024)) {
                        closeMenu = true;
                        break;
                    }
                    if (selected) {
                        submenu = 1;
                        clearWidgets();
                        setTitle(206 + selectedIndex);
                        Popup.createDialog(GameView.instance.getText(29 + selectedIndex), 0, 0, true, true);
                        setSoftKeys(false, true);
                    }
                    break;
                }
                if (!Popup.active) {
                    submenu = 0;
                    clearWidgets();
                    setTitle(163 + menuIndex);
                    showHelpMenu();
                }
                break;
            case 7:
                // The top list keeps its cursor in selectedCategory so it reopens on the same row.
                selectedCategory = selectedIndex;
                if (GameView.instance.isKeyPressed(1024)) {
                    setState(9);
                    clearWidgets();
                    thoughtUntil = clock - 1L;
                    break;
                }
                if (selected) {
                    clearWidgets();
                    menuIndex = selectedIndex;
                    submenu = 0;
                    setTitle(163 + menuIndex);
                    switch (selectedIndex) {
                        case 0:
                            showInteractMenu();
                            break;
                        case 1:
                            showGoals();
                            break;
                        case 2:
                            showCareer();
                            break;
                        case 3:
                            showRelationships();
                            break;
                        case 4:
                            showSkills();
                            break;
                        case 5:
                            showOptions();
                            break;
                        case 6:
                            showHelpMenu();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (lastMenuChoice != selectedIndex) {
                    lastMenuChoice = selectedIndex;
                }
                break;
            default:
                break;
        }
        if (closeMenu) {
            clearWidgets();
            showGameMenu();
            menuIndex = 7;
            interactionCount = 0;
        }
    }

    /**
     * Opens the game menu over the play screen. Entering state 11 also stops the warning loop
     * through setState.
     */
    private void openMainMenu() {
        menuIndex = 7;
        clearWidgets();
        background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
        setState(11);
        showGameMenu();
    }

    /**
     * Shows an event dialog in state 13 with its own background and sound. closeEvent returns to
     * play when the dialog closes.
     */
    private void showEvent(int message) {
        updateSocialBackground(currentSim, false);
        updateRelationLabel();
        setState(13);
        menuMode = -1;
        Popup.createDialog(GameView.instance.getText(message), 0, 0, true, true);
        Popup.current.setPosition(Popup.current.x, 20);
        setSoftKeys(false, true);
        int sound = -1;
        switch (message) {
            case 317:
                sound = 12;
                break;
            case 318:
                sound = 13;
                break;
            case 319:
                sound = 14;
                break;
            case 320:
                background = GameUtils.loadPng("in_game_menus/Soc_Stay", true);
                sound = 8;
                break;
            case 321:
                background = GameUtils.loadPng("in_game_menus/Soc_Divorce", true);
                sound = 30;
                break;
            default:
                break;
        }
        if (sound >= 0) {
            playSound(sound, 1);
        }
    }

    /**
     * Builds info screens 18 and 20 with two soft key labels. Screen 20 shows a dialog and uses
     * the alternate left label, text 339.
     */
    private void showInfoScreen(int screen) {
        boolean withSelect = true;
        clearWidgets();
        switch (screen) {
            case 18: {
                background = GameUtils.loadVodaImage();
                String title = GameView.instance.getText(328).toUpperCase();
                widgets[5] = new Popup(title, false, 0, 135, 16510213, 17);
                widgets[6] = new Popup(GameView.trialText, false, 0, 150, 16510213, 17);
                String hint = GameView.instance.getText(342).toUpperCase();
                widgets[7] = new Popup(hint, false, 0, 180, 16777215, 17);
                break;
            }
            case 20: {
                background = GameUtils.loadVodaImage();
                if (!tutorialShown) {
                    String title = GameView.instance.getText(340).toUpperCase();
                    widgets[5] = new Popup(title, false, 0, 120, 16510213, 17);
                }
                Popup.createDialog(GameView.instance.getText(341), 0, 0, true, true);
                withSelect = false;
                break;
            }
            default:
                break;
        }
        widgets[14] = null;
        widgets[15] = null;
        if (withSelect) {
            widgets[14] = new Popup(GameView.instance.getText(343), false, 4, Layout.softKeyY, 16510213, 20);
            widgets[14].font = Popup.smallFont;
            widgets[14].wrapText();
        } else {
            widgets[14] = new Popup(GameView.instance.getText(339), false, 4, Layout.softKeyY, 16510213, 20);
            widgets[14].font = Popup.smallFont;
            widgets[14].wrapText();
        }
        widgets[15] = new Popup(GameView.instance.getText(344), false, 236, Layout.softKeyY, 16510213, 24);
        widgets[15].font = Popup.smallFont;
        widgets[15].wrapText();
    }

    /**
     * Builds the title menu (2), intro (3), character creation (4), the prompt (16) and the info
     * dialog (20).
     */
    private void showScreenFor(int screen) {
        boolean withSelect = true;
        Vector vector = new Vector<>();
        clearWidgets();
        switch (screen) {
            case 2: {
                background = GameUtils.loadPng("splashscreens/Sims2Logo", true);
                Vector disabled = new Vector<>();
                vector.addElement(GameView.instance.getText(335));
                vector.addElement(GameView.instance.getText(219));
                // The continue row (1) is disabled when the save store cannot be opened.
                try {
                    RecordStore store = RecordStore.openRecordStore("SimSaveGame", false);
                    store.closeRecordStore();
                } catch (Exception e) {
                    disabled.addElement(new Integer(1));
                }
                saveFlags |= 0x8000;
                // Sound is on unless the sound preference store exists. toggleSound creates that
                // store to turn sound off.
                try {
                    RecordStore store = RecordStore.openRecordStore("SimsSoundPref", false);
                    store.closeRecordStore();
                    if (store != null) {
                        saveFlags &= ~0x8000;
                    }
                } catch (Exception e) {}
                if ((saveFlags & 0x8000) != 0) {
                    vector.addElement(GameView.instance.getText(222));
                } else {
                    vector.addElement(GameView.instance.getText(220));
                }
                vector.addElement(GameView.instance.getText(169));
                vector.addElement(GameView.instance.getText(191));
                vector.addElement(GameView.instance.getText(221));
                menuCount = 6;
                withSelect = false;
                Popup.show(new Popup(vector, disabled, 0, 17, 0, false, true), -1);
                Popup.current.setPosition(Popup.current.x, 160);
                widgets[0] = new Popup("\u00a9 2008 Example Studio", false, 0, 276, 16777215, 17);
                if (pendingSelection != -1) {
                    Popup.current.setSelected(pendingSelection);
                    pendingSelection = -1;
                }
                break;
            }
            case 3:
                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                Popup.createDialog(GameView.instance.getText(34), 0, 1, true, true);
                break;
            case 4: {
                createPlayer();
                player.setAnimation(4, true, 0);
                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                nameId = 281;
                signId = 257;
                Vector disabled = new Vector<>();
                vector.addElement(GameView.instance.getText(224));
                vector.addElement(GameView.instance.getText(226));
                vector.addElement(GameView.instance.getText(signId));
                vector.addElement(GameView.instance.getText(nameId));
                // Rows 1 to 3 are passed in the disabled list. The left and right keys still
                // change them in handleMenuInput.
                disabled.addElement(new Integer(1));
                disabled.addElement(new Integer(2));
                disabled.addElement(new Integer(3));
                Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
                Popup.current.setPosition(Popup.current.x, 120);
                widgets[0] = null;
                widgets[0] = new Popup(GameView.instance.getText(225), false, 0, 28, 16510213, 17);
                statusIcons[0] = GameUtils.loadPng("in_game_menus/tiny_arrow_left", true);
                iconPositions[0][0] = Popup.current.x - statusIcons[0].getWidth() - 15;
                iconPositions[0][1] = Popup.current.y + 2;
                moodIcons[0] = GameUtils.loadPng("in_game_menus/tiny_arrow_right", true);
                iconRightPositions[0][0] = Popup.current.x + Popup.current.width + 15;
                iconRightPositions[0][1] = Popup.current.y + 2;
                break;
            }
            case 16:
                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
                Popup.createMenu(GameView.instance.getText(337), 2);
                break;
            case 20:
                background = GameUtils.loadVodaImage();
                setTitle(340);
                Popup.createDialog(GameView.instance.getText(341), 0, 0, true, true);
                break;
            default:
                break;
        }
        // The intro uses fixed soft key texts 343 and 212 instead of setSoftKeys.
        if (screen == 3) {
            widgets[14] = new Popup(GameView.instance.getText(343), false, 4, Layout.softKeyY, 16510213, 20);
            widgets[14].font = Popup.smallFont;
            widgets[14].wrapText();
            widgets[15] = new Popup(GameView.instance.getText(212), false, 236, Layout.softKeyY, 16510213, 24);
            widgets[15].font = Popup.smallFont;
            widgets[15].wrapText();
            return;
        }
        setSoftKeys(true, withSelect);
    }

    /**
     * Rebuilds soft key slots 14 and 15. Each side is shown only when asked for, and gameOver
     * switches its text.
     */
    private void setSoftKeys(boolean left, boolean right) {
        widgets[14] = null;
        widgets[15] = null;
        if (left) {
            if (gameOver) {
                widgets[14] = new Popup(GameView.instance.getText(338), false, 4, Layout.softKeyY, 16510213, 20);
            } else {
                widgets[14] = new Popup(GameView.instance.getText(211), false, 4, Layout.softKeyY, 16510213, 20);
            }
            widgets[14].font = Popup.smallFont;
            widgets[14].wrapText();
        }
        if (right) {
            if (gameOver) {
                widgets[15] = new Popup(GameView.instance.getText(190), false, 236, Layout.softKeyY, 16510213, 24);
            } else {
                widgets[15] = new Popup(GameView.instance.getText(212), false, 236, Layout.softKeyY, 16510213, 24);
            }
            widgets[15].font = Popup.smallFont;
            widgets[15].wrapText();
        }
    }

    private void showGameMenu() {
        Vector vector = new Vector<>();
        Vector disabled = new Vector<>();
        setTitle(227);
        for (int i = 0; i < 7; i++) {
            vector.addElement(GameView.instance.getText(i + 163));
        }
        // The first row is disabled while an action, reaction or work is in progress, and row 3
        // until a sim has been introduced.
        if ((flags & 0x20) != 0) {
            disabled.addElement(new Integer(0));
        }
        if (unlockFlags == 0) {
            disabled.addElement(new Integer(3));
        }
        menuCount = 7;
        Popup.show(new Popup(vector, disabled, 0, 17, selectedCategory, true, true), -1);
        setSoftKeys(true, true);
    }

    /**
     * Lists the five interaction groups and disables those that cannot be used. With none
     * available, flag 0x2000 makes a confirm key go back instead.
     */
    private void showInteractMenu() {
        int available = 5;
        Vector vector = new Vector<>();
        Vector disabled = new Vector<>();
        submenu = 5;
        for (int i = 0; i < 5; i++) {
            vector.addElement(GameView.instance.getText(i + 170));
        }
        if (unlockFlags == 0) {
            disabled.addElement(new Integer(0));
            disabled.addElement(new Integer(1));
            disabled.addElement(new Integer(2));
            available -= 3;
        } else if (pendingActions.size() + activeSimCount >= 3) {
            disabled.addElement(new Integer(1));
            disabled.addElement(new Integer(2));
            available -= 2;
        } else if ((unlockBits & 0x20L) != 0L || (saveFlags & 0x200) != 0) {
            disabled.addElement(new Integer(2));
            available--;
        }
        boolean hasUpgrade = false;
        boolean hasItem = false;
        Enumeration enumeration = inventory.elements();
        while (enumeration.hasMoreElements()) {
            int value = ((Integer) enumeration.nextElement()).intValue();
            // Items 3 to 6 fill the upgrade list and items 7 and up the object list.
            if (!hasUpgrade && value >= 3 && value < 7) {
                hasUpgrade = true;
            }
            if (!hasItem && value >= 7) {
                hasItem = true;
            }
            if (hasUpgrade && hasItem) {
                break;
            }
        }
        if (debugMode) {
            hasUpgrade = false;
        }
        if (!hasUpgrade) {
            disabled.addElement(new Integer(3));
            available--;
        }
        if (!hasItem) {
            disabled.addElement(new Integer(4));
            available--;
        }
        menuCount = 5;
        Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
        if (available == 0) {
            flags |= 0x2000;
        }
        setSoftKeys(available > 0, true);
    }

    /**
     * Lists introduced sims for calling (0 and 1) or the party (2). For the party, a done row is
     * appended and sims that answered, are present or exceed the busy limit of 3 are disabled.
     */
    private void showSimList(int mode) {
        Vector vector = new Vector<>();
        Vector disabled = new Vector<>();
        int enabled = 6;
        int count = 0;
        int busy = interactionCount + pendingActions.size() + activeSimCount;
        submenu = mode;
        for (int i = 0; i < 6; i++) {
            if ((unlockFlags & 1 << i) != 0) {
                menuTargets[count] = (short) (i + 239);
                vector.addElement(GameView.instance.getText(i + 239));
                if (mode == 2) {
                    if (simStatus[i] == 2 || simStatus[i] == 4 || simSlots[i] != 0 || busy >= 3) {
                        disabled.addElement(new Integer(count));
                    }
                } else if (simStatus[i] != 0 || simSlots[i] != 0 || mode == 2 && busy >= 3) {
                    disabled.addElement(new Integer(count));
                    enabled--;
                }
                count++;
            } else {
                enabled--;
            }
        }
        // If no sim can be chosen, flag 0x2000 lets the confirm keys go back and the left soft key
        // is hidden.
        if (enabled > 0) {
            if (mode == 2) {
                menuTargets[count++] = 215;
                vector.addElement(GameView.instance.getText(215));
            }
            setSoftKeys(true, true);
        } else {
            flags |= 0x2000;
            setSoftKeys(false, true);
        }
        menuCount = count;
        Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
    }

    /**
     * Lists upgrades (submenu 3) or objects (submenu 4) from the inventory, at most 6 objects. The
     * price label starts on the first row.
     */
    private void showItemList() {
        Vector vector = new Vector<>();
        int count = 0;
        Enumeration enumeration = inventory.elements();
        while (enumeration.hasMoreElements()) {
            int value = ((Integer) enumeration.nextElement()).intValue();
            if (submenu == 3) {
                if (value < 7) {
                    menuTargets[count++] = (short) (value + 116);
                    vector.addElement(GameView.instance.getText(value + 116));
                }
                continue;
            }
            if (value >= 7) {
                menuTargets[count++] = (short) (value + 116);
                vector.addElement(GameView.instance.getText(value + 116));
            }
            if (count >= 6) {
                break;
            }
        }
        menuCount = count;
        String[] parts = new String[2];
        parts[0] = GameView.instance.getText(175);
        if (submenu == 3) {
            parts[1] = new StringBuffer().append("").append(baseCosts[menuTargets[0] - 116]).toString();
        } else {
            parts[1] = new StringBuffer().append("").append(costs[menuTargets[0] - 123]).toString();
        }
        Popup.show(new Popup(vector, 0, 17, 0, true, true), -1);
        widgets[0] = new Popup(GameUtils.formatMessage(parts), false, 0, 38, 17);
    }

    /**
     * Shows each skill as level.percent out of 5, where percent is progress * 100 / 320. For
     * example, progress 160 at level 1 reads 1.50/5. A progress below 10 percent is padded, so 16
     * reads 1.05.
     */
    private void showSkills() {
        Vector vector = new Vector<>();
        for (int i = 0; i < 5; i++) {
            String s = GameView.instance.getText(i + 178);
            StringBuffer buffer = new StringBuffer().append(s).append(" - ");
            int skill = i + 6;
            int level = needs[skill] >> 12;
            int progress = needs[skill] & 0xfff;
            String s1 = "";
            int percent = progress * 100 / 320;
            if (percent >= 100) {
                level++;
                percent -= 100;
            }
            String s2 = new StringBuffer().append(s1).append(level).append(".").toString();
            String s3;
            if (percent < 10) {
                s3 = new StringBuffer().append(s2).append("0").append(percent).toString();
            } else {
                s3 = new StringBuffer().append(s2).append(percent).toString();
            }
            String s4 = buffer.append(s3).toString();
            vector.addElement(new StringBuffer().append(s4).append("/5").toString());
        }
        menuCount = 5;
        Popup.show(new Popup(vector, 0, 20, 0, true, true), -1);
        Popup.current.setPosition(Popup.current.x, 38);
        widgets[0] = new Popup(GameView.instance.getText(183), false, 0, Popup.current.y + Popup.current.height + 8, 17);
        setSoftKeys(false, true);
    }

    /**
     * Shows each sim's points out of 100 with its icons. Sims not yet introduced are disabled, and
     * the hint appears only when one has been.
     */
    private void showRelationships() {
        Vector vector = new Vector<>();
        Vector disabled = new Vector<>();
        boolean anyMet = false;
        for (int i = 0; i < 6; i++) {
            String s = GameView.instance.getText(i + 239);
            vector.addElement(new StringBuffer().append(s).append(" - ")
                    .append(String.valueOf(relationshipScores[i] >> 8)).append("/").append(String.valueOf(100))
                    .toString());
            if ((unlockFlags & 1 << i) == 0) {
                disabled.addElement(new Integer(i));
            } else {
                anyMet = true;
            }
        }
        menuCount = 6;
        Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
        Popup.current.setPosition(Popup.current.x, 38);
        int hintY = Popup.current.y + Popup.current.height + 8;
        if (anyMet) {
            widgets[0] = new Popup(GameView.instance.getText(38), false, 0, hintY, 17);
        }
        int rowY = Popup.current.y;
        for (int i = 0; i < 6; i++) {
            updateRelationIcons(i, 224, rowY);
            rowY += Popup.current.font.getHeight() + Popup.current.itemSpacing;
        }
        setSoftKeys(false, true);
    }

    /**
     * The first row shows the current sound state. Row 2 is disabled at work or in debugMode.
     */
    private void showOptions() {
        Vector vector = new Vector<>();
        Vector disabled = new Vector<>();
        if ((saveFlags & 0x8000) != 0) {
            vector.addElement(GameView.instance.getText(222));
        } else {
            vector.addElement(GameView.instance.getText(220));
        }
        for (int i = 0; i < 4; i++) {
            vector.addElement(GameView.instance.getText(i + 188));
        }
        if (debugMode || (flags & 0x4000000) != 0) {
            disabled.addElement(new Integer(2));
        }
        menuCount = 5;
        Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
        setSoftKeys(true, true);
    }

    /**
     * Stacks the current goal, while goalLevel is under 15, and each held wish. Text 214 is shown
     * when there is nothing.
     */
    private void showGoals() {
        int count = 0;
        int top = 40;
        if (goalLevel < 15) {
            String s = GameView.instance.getText(86 + goalLevel);
            widgets[0] = new Popup(s, false, 0, 40, 16777215, 17);
            count++;
            top = 40 + widgets[0].height;
        }
        for (int i = 0; i < 3; i++) {
            if (wishList[i] != -1) {
                String s = GameView.instance.getText(wishList[i]);
                widgets[count] = new Popup(s, false, 0, top, 16777215, 17);
                top += widgets[count++].height;
            }
        }
        if (count == 0) {
            String s = GameView.instance.getText(214);
            widgets[count] = new Popup(s, false, 0, top, 16777215, 17);
        }
        setSoftKeys(false, true);
    }

    /**
     * Stacks the current job and then the offered job with its requirements in two columns. Text
     * 214 stands in for a missing job.
     */
    private void showCareer() {
        int index = 0;
        widgets[0] = new Popup(GameView.instance.getText(198), false, 0, 38, 16510213, 17);
        index++;
        int top = 38 + widgets[0].height;
        if (jobIndex != -1) {
            index = addJobInfo(top, jobIndex, 1);
        } else {
            widgets[1] = new Popup(GameView.instance.getText(214), false, 0, top, 16777215, 17);
            widgets[1].font = Popup.smallFont;
            widgets[1].wrapText();
        }
        int next = widgets[index].y + widgets[index].height;
        index++;
        widgets[index] = new Popup(GameView.instance.getText(199), false, 0, next, 16510213, 17);
        int offerTop = next + widgets[index++].height;
        if (offeredJob != -1) {
            int last = addJobInfo(offerTop, offeredJob, index);
            int requirementsTop = widgets[last].y + widgets[last].height;
            last++;
            widgets[last] = new Popup(GameView.instance.getText(200), false, 0, requirementsTop, 16510213, 17);
            int rowY = requirementsTop + widgets[last++].height;
            int column = 0;
            for (int i = 0; i < 5; i++) {
                if (schedule[offeredJob][i + 5] > 0) {
                    String s = new StringBuffer().append(GameView.instance.getText(i + 178)).append(" ")
                            .append(schedule[offeredJob][i + 5]).toString();
                    widgets[last] = new Popup(s, false, column % 2 == 0 ? 0 : 240, rowY, 16777215,
                            column % 2 == 0 ? 20 : 24);
                    widgets[last].font = Popup.smallFont;
                    widgets[last].wrapText();
                    if (++column == 2) {
                        rowY += widgets[last].height;
                    }
                    last++;
                }
            }
            if (schedule[offeredJob][3] > 0) {
                String s = new StringBuffer().append(GameView.instance.getText(166)).append(" ")
                        .append(schedule[offeredJob][3]).toString();
                widgets[last] = new Popup(s, false, column % 2 == 0 ? 0 : 240, rowY, 16777215, column % 2 == 0 ? 20 : 24);
                widgets[last].font = Popup.smallFont;
                widgets[last].wrapText();
            }
        } else {
            widgets[index] = new Popup(GameView.instance.getText(214), false, 0, offerTop, 16777215, 17);
            widgets[index].font = Popup.smallFont;
            widgets[index].wrapText();
        }
        setSoftKeys(false, true);
    }

    /**
     * Adds the job name, its hours and its pay into consecutive widget slots from index. Returns
     * the last slot used. For example, hours 9 and 17 read 9 with text 161, a dash, then 5 with
     * text 162.
     */
    private int addJobInfo(int top, int job, int index) {
        String s = GameView.instance.getText(job + 201);
        int rowY = top;
        int slot = index;
        widgets[slot] = new Popup(s, false, 0, rowY, 16777215, 17);
        widgets[slot].font = Popup.smallFont;
        widgets[slot].wrapText();
        rowY += widgets[slot++].height;
        String s1 = "";
        String s2;
        if (schedule[job][1] - 12 >= 0) {
            String s3 = new StringBuffer().append(s1).append(schedule[job][1] - 12).toString();
            s2 = new StringBuffer().append(s3).append(GameView.instance.getText(162)).toString();
        } else {
            String s3 = new StringBuffer().append(s1).append(schedule[job][1]).toString();
            s2 = new StringBuffer().append(s3).append(GameView.instance.getText(161)).toString();
        }
        String s3 = new StringBuffer().append(s2).append("-").toString();
        String s4;
        if (schedule[job][2] - 12 >= 0) {
            String s5 = new StringBuffer().append(s3).append(schedule[job][2] - 12).toString();
            s4 = new StringBuffer().append(s5).append(GameView.instance.getText(162)).toString();
        } else {
            String s5 = new StringBuffer().append(s3).append(schedule[job][2]).toString();
            s4 = new StringBuffer().append(s5).append(GameView.instance.getText(161)).toString();
        }
        widgets[slot] = new Popup(s4, false, 0, rowY, 16777215, 17);
        widgets[slot].font = Popup.smallFont;
        widgets[slot].wrapText();
        rowY += widgets[slot++].height;
        String s5 = new StringBuffer().append(GameView.instance.getText(333)).append(schedule[job][0] * 10).toString();
        widgets[slot] = new Popup(s5, false, 0, rowY, 16777215, 17);
        widgets[slot].font = Popup.smallFont;
        widgets[slot].wrapText();
        return slot;
    }

    /**
     * Lists the five help topics. Popup.active is forced on so the list waits for input.
     */
    private void showHelpMenu() {
        Vector vector = new Vector<>();
        for (int i = 0; i < 5; i++) {
            vector.addElement(GameView.instance.getText(i + 206));
        }
        menuCount = 5;
        Popup.show(new Popup(vector, 0, 17, 0, true, true), -1);
        Popup.active = true;
        setSoftKeys(true, true);
    }

    /**
     * While the resume splash (14) is up, the new state is parked in pendingState and the splash
     * stays. Entering play stamps the frame clock and hides the soft keys. Entering the game menu
     * stops the warning loop.
     */
    private void setState(int newState) {
        if (newState == 11 && (saveFlags & 0x10) != 0) {
            GameUtils.resume();
            saveFlags &= ~0x10;
        }
        if (newState == 9) {
            stateStartTime = System.currentTimeMillis();
            setSoftKeys(false, false);
        }
        if (state == 14) {
            previousState = pendingState;
            pendingState = newState;
            previousBackground = background;
            background = GameUtils.loadPng("splashscreens/Sims2Logo", true);
        } else {
            previousState = state;
            state = newState;
            System.gc();
        }
        submenu = 0;
    }

    /**
     * Left icon for spouse or roommate at x 208, right icon for love (17920 and up) or friendship
     * (11520 and up) at x 224, both on row y.
     */
    private void updateRelationIcons(int sim, int x, int y) {
        if (sim == spouseIndex) {
            statusIcons[sim] = GameUtils.loadPng("in_game_menus/Relationships_Joined", true);
        } else if (sim == roommateIndex) {
            statusIcons[sim] = GameUtils.loadPng("in_game_menus/Roommates", true);
        } else {
            statusIcons[sim] = null;
        }
        if (relationshipScores[sim] >= 17920) {
            moodIcons[sim] = GameUtils.loadPng("in_game_menus/Relationships_Love", true);
        } else if (relationshipScores[sim] >= 11520) {
            moodIcons[sim] = GameUtils.loadPng("in_game_menus/Relationships_Friends", true);
        } else {
            moodIcons[sim] = null;
        }
        if (statusIcons[sim] != null) {
            iconPositions[sim][0] = 208;
            iconPositions[sim][1] = y;
        }
        if (moodIcons[sim] != null) {
            iconRightPositions[sim][0] = 224;
            iconRightPositions[sim][1] = y;
        }
    }

    /**
     * About screen: title, version line (text 46), text 331 and the MIDlet-Version property. The
     * third line is placed using the first line's height.
     */
    private void showAbout() {
        clearWidgets();
        setTitle(191);
        String s = new String();
        String s1 = new StringBuffer().append(s).append("The Sims 2 Demo").toString();
        String s2 = new StringBuffer().append(s1).append(" ").toString();
        String s3 = new StringBuffer().append(s2).append(GameView.instance.getText(46)).toString();
        widgets[0] = new Popup(s3, false, 0, 40, 17);
        int top = 40 + (widgets[0].height + 20);
        widgets[1] = new Popup(GameView.instance.getText(331), false, 0, top, 17);
        int top2 = top + (widgets[0].height + 20);
        String s4 = new StringBuffer().append(GameView.instance.getText(330)).append(getAppProperty("MIDlet-Version"))
                .toString();
        widgets[2] = new Popup(s4, false, 0, top2, 17);
        setSoftKeys(false, true);
    }

    /**
     * Options page input. Returns true when the page should close back to the top list.
     */
    private boolean handleOptionsInput(boolean selected) {
        boolean close = false;
        if (GameView.instance.isKeyPressed(1024)) {
            close = true;
        }
        if (selected) {
            if (submenu == 0) {
                switch (selectedIndex) {
                    case 0:
                        toggleSound();
                        showOptions();
                        break;
                    case 1:
                        clearWidgets();
                        setTitle(188);
                        submenu = selectedIndex;
                        Popup.createDialog(GameView.instance.getText(326), 0, 0, true, false);
                        setSoftKeys(false, true);
                        break;
                    case 2:
                    case 3: {
                        String s = GameView.instance.getText(196);
                        clearWidgets();
                        setTitle(188 + selectedIndex - 1);
                        submenu = selectedIndex;
                        if (selectedIndex == 2) {
                            s = GameView.instance.getText(192);
                        }
                        Popup.createMenu(s, 2);
                        setSoftKeys(true, true);
                        break;
                    }
                    case 4: {
                        clearWidgets();
                        setTitle(191);
                        submenu = selectedIndex;
                        String s = new String();
                        String s1 = new StringBuffer().append(s).append("The Sims 2 Demo").toString();
                        String s2 = new StringBuffer().append(s1).append(" ").toString();
                        String s3 = new StringBuffer().append(s2).append(GameView.instance.getText(46)).toString();
                        widgets[0] = new Popup(s3, false, 0, 40, 17);
                        int top = 40 + (widgets[0].height + 20);
                        widgets[1] = new Popup(GameView.instance.getText(331), false, 0, top, 17);
                        int top2 = top + (widgets[0].height + 20);
                        String s4 = new StringBuffer().append(GameView.instance.getText(330))
                                .append(getAppProperty("MIDlet-Version")).toString();
                        widgets[2] = new Popup(s4, false, 0, top2, 17);
                        setSoftKeys(false, true);
                        break;
                    }
                    default:
                        break;
                }
            } else {
                switch (submenu) {
                    case 1:
                    case 4:
                        close = true;
                        break;
                    case 2: {
                        boolean done = true;
                        // Result 1 on the save prompt writes the save and keeps the page open to
                        // show text 193.
                        if (selected && Popup.current.getResult() == 1) {
                            clearWidgets();
                            setTitle(189);
                            Popup.createMenu(GameView.instance.getText(193), 1);
                            setSoftKeys(false, true);
                            saveGame();
                            submenu = 1;
                            done = false;
                        }
                        close = done;
                        break;
                    }
                    case 3:
                        // Result 1 on the quit prompt removes every present sim and ends the game.
                        if (Popup.current.getResult() == 1) {
                            for (int i = 0; i < 6; i++) {
                                if (simSprites[i] != null) {
                                    removeSim(i);
                                }
                            }
                            endGame(true);
                            break;
                        }
                        close = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return close;
    }

    /**
     * Flips the sound bit. Sound on deletes the preference store, and sound off stops playback and
     * creates it, so the title menu can read the setting from the store alone.
     */
    private void toggleSound() {
        saveFlags ^= 0x8000;
        if ((saveFlags & 0x8000) != 0) {
            playSound(39, 1);
            try {
                RecordStore.deleteRecordStore("SimsSoundPref");
                return;
            } catch (Exception e) {
                return;
            }
        }
        GameUtils.restart();
        try {
            RecordStore store = RecordStore.openRecordStore("SimsSoundPref", true);
            store.closeRecordStore();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Once the event dialog closes, drops its widgets, bubble and icons and returns to play.
     */
    private void closeEvent() {
        if (!Popup.active) {
            clearWidgets();
            thoughtUntil = clock - 1L;
            thoughtBubble = null;
            for (int i = 0; i < 6; i++) {
                statusIcons[i] = null;
                moodIcons[i] = null;
            }
            setState(9);
        }
    }

    /**
     * Called when an actor is tapped. A sim is walked to, while an object opens its option menu
     * (state 10) with a final row, text 213.
     */
    public final void onActorSelected(Actor target) {
        int type = target.guid;
        if (target instanceof Villager) {
            // Tapping the sim already being approached does nothing while the player is still
            // moving.
            if (target != currentTarget || !player.hasPendingActions()) {
                endAction(true, true);
                currentTarget = target;
                currentSim = type - 56;
                targetId = type;
                player.queueTarget(target);
                player.queueTargetWithFlag(target, true);
                // When the sim's guid bit is clear, as spawnSim leaves it, the player also gets
                // command 4 after the walk.
                if ((unlockBits & 1L << target.guid) == 0L) {
                    player.queueCommand(4);
                    return;
                }
            }
        } else {
            Vector vector = new Vector<>();
            int count = 0;
            boolean allowed = true;
            // Object 38 offers the work trip while work is due, and the event while one is
            // pending. An event that has fired needs more than 100 money.
            if (type == 38) {
                if (jobIndex != -1 && (flags & 0x1000) != 0) {
                    count++;
                    vector.addElement(GameView.instance.getText(82));
                }
                if ((flags & 0x100) != 0 && ((flags & 0x200) == 0 || money > 100)) {
                    count++;
                    vector.addElement(GameView.instance.getText(83));
                }
            } else {
                // These objects check needs before their menu opens, and a failing check opens
                // nothing.
                if (type == 15 || type == 26 || type == 27 || type == 28 || type == 30) {
                    allowed = canAfford(false);
                }
                if (allowed) {
                    int row = type - 7;
                    count = actionCounts[row][1];
                    for (int i = 0; i < count; i++) {
                        vector.addElement(GameView.instance.getText(actionCounts[row][0] + i));
                    }
                }
            }
            if (allowed) {
                vector.addElement(GameView.instance.getText(213));
                count++;
                pendingTarget = target;
                menuCount = count;
                Popup.show(new Popup(vector, 1, 17, 0, true, true), -1);
                setState(10);
            }
        }
    }

    private void setTitle(int text) {
        String title = GameView.instance.getText(text).toUpperCase();
        widgets[13] = new Popup(title, false, 0, 10, 16510213, 17);
    }

    /**
     * Leaves the social menu for the state it was opened from and restores both actors' facings.
     * openSocialMenu saves those facings.
     */
    private void closeSocialMenu() {
        menuMode = -1;
        clearWidgets();
        setState(previousState);
        thoughtUntil = clock - 1L;
        thoughtBubble = null;
        player.setOrientation(savedPlayerFacing);
        currentTarget.setOrientation(savedTargetFacing);
        statusIcons[currentSim] = null;
        moodIcons[currentSim] = null;
    }

    /**
     * Counts a use of interaction n with the current sim, up to 3 per day. The outcome comes from
     * the sim's likeMask bit and outcome row. Once the limit is reached, only the dots thought is
     * shown. Returns whether the sim liked it.
     */
    private boolean rollInteraction(int interaction, int outcomeRow) {
        boolean liked = false;
        if (interactionUses[interaction][currentSim] < 3) {
            interactionUses[interaction][currentSim]++;
            int outcome = (liked = (likeMask[currentSim] & 1 << interaction) != 0) ? 0 : 1;
            changeRelationship(currentSim, outcomeTable[outcomeRow][outcome] << 8);
            thoughtType = outcome;
        } else {
            thoughtType = 2;
        }
        thoughtBubble = null;
        return liked;
    }

    /**
     * Sims 0, 2 and 5 use the second sound of each pair.
     */
    private void playReactionSound(int failSound, int altFailSound, int successSound, int altSuccessSound,
            boolean success) {
        boolean altVoice = currentSim == 0 || currentSim == 2 || currentSim == 5;
        int sound = failSound;
        if (success) {
            if (altVoice) {
                sound = altSuccessSound;
            } else {
                sound = successSound;
            }
        } else if (altVoice) {
            sound = altFailSound;
        }
        playSound(sound, 1);
    }

    /**
     * Completes relationship goals 1 and 2, and makes or fulfils job offers when talking to the
     * sim named in schedule[job][4] at 15 points or more. Returns true when a popup replaced the
     * social menu.
     */
    private boolean checkJobOffer() {
        boolean done = false;
        int job = -1;
        // Goal levels 3, 5, 7, 9 and 13 offer jobs 0 to 4.
        switch (goalLevel) {
            case 1:
                if (currentSim == 0 && relationshipScores[0] >= 256) {
                    saveFlags |= 0x4000;
                    done = true;
                }
                break;
            case 2:
                if (currentSim == 0 && tutorialStep == 11 && relationshipScores[0] >= 3840) {
                    saveFlags |= 0x4000;
                    done = true;
                }
                break;
            case 3:
                job = 0;
                break;
            case 5:
                job = 1;
                break;
            case 7:
                job = 2;
                break;
            case 9:
                job = 3;
                break;
            case 13:
                job = 4;
                break;
            default:
                break;
        }
        if (job >= 0 || offeredJob != -1) {
            int jobName = job + 201;
            int jobId = job;
            // An offer still pending takes priority over the goal's job.
            if (job != offeredJob && offeredJob >= 0) {
                jobName = 201 + offeredJob;
                jobId = offeredJob;
            }
            if (currentSim == schedule[jobId][4] && relationshipScores[schedule[jobId][4]] >= 3840) {
                if (offeredJob == -1) {
                    closeSocialMenu();
                    String s = GameView.instance.getText(36);
                    String s1 = GameView.instance.getText(jobName);
                    Popup.createMenu(GameUtils.formatMessage(new String[]{s, s1}), 1);
                    offeredJob = jobId;
                    return true;
                }
                boolean qualified = true;
                for (int i = 0; i < 5; i++) {
                    // Hiring requires every skill level in schedule[job][5..9] and at least
                    // schedule[job][3] friends.
                    if (needs[i + 6] >> 12 < schedule[jobId][i + 5]) {
                        qualified = false;
                        break;
                    }
                }
                if (qualified && countFriends() < schedule[jobId][3]) {
                    qualified = false;
                }
                if (qualified) {
                    closeSocialMenu();
                    if (job == offeredJob) {
                        saveFlags |= 0x4000;
                    }
                    jobIndex = jobId;
                    offeredJob = -1;
                    String s = GameView.instance.getText(37);
                    String s1 = GameView.instance.getText(jobName);
                    Popup.createMenu(GameUtils.formatMessage(new String[]{s, s1}), 1);
                    saveFlags &= ~0x40;
                    return true;
                }
            }
        }
        if (done) {
            closeSocialMenu();
        }
        return done;
    }

    /**
     * Opens the top social list for currentSim, provided the needs check passes with need 4
     * ignored. With fresh set, it also sets the name labels, enters state 12 and saves both
     * facings.
     */
    public final void openSocialMenu(boolean fresh) {
        if (canAfford(true)) {
            currentTarget = simSprites[currentSim];
            ((Villager) currentTarget).reset();
            int sim = currentSim;
            if (fresh) {
                clearWidgets();
                String s = GameView.instance.getText(nameId);
                widgets[0] = new Popup(s, false, 10, 8, 16510213, 20);
                String s1 = GameView.instance.getText(sim + 239);
                widgets[1] = new Popup(s1, false, 237, 8, 16510213, 24);
            }
            updateSocialBackground(sim, fresh);
            updateRelationLabel();
            setSoftKeys(true, true);
            if (fresh) {
                setState(12);
                savedPlayerFacing = player.getOrientation();
                savedTargetFacing = currentTarget.getOrientation();
            }
            menuMode = 0;
            menuCount = 6;
            Vector vector = new Vector<>();
            Vector disabled = new Vector<>();
            vector.addElement(GameView.instance.getText(228));
            vector.addElement(GameView.instance.getText(229));
            vector.addElement(GameView.instance.getText(230));
            vector.addElement(GameView.instance.getText(231));
            short score;
            // Gossip needs 15 points, friendly 45 and romance 70.
            if ((score = relationshipScores[currentSim]) < 3840) {
                disabled.addElement(new Integer(1));
            }
            if (score < 11520) {
                disabled.addElement(new Integer(2));
            }
            if (score < 17920) {
                disabled.addElement(new Integer(3));
            }
            int level = score >> 8;
            boolean canChange = false;
            // The relationship row is enabled when any of its four actions would be allowed, as in
            // showRelationshipMenu.
            if (roommateIndex == -1 && relationThresholds[currentSim][0] <= level) {
                canChange = true;
            }
            if (roommateIndex == currentSim && spouseIndex != currentSim) {
                canChange = true;
            }
            if (spouseIndex == -1 && relationThresholds[currentSim][1] <= level) {
                canChange = true;
            }
            if (spouseIndex == currentSim) {
                canChange = true;
            }
            vector.addElement(GameView.instance.getText(232));
            if (!canChange) {
                disabled.addElement(new Integer(4));
            }
            vector.addElement(GameView.instance.getText(85));
            if (spouseIndex == currentSim) {
                disabled.addElement(new Integer(5));
            }
            Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
            player.setOrientation(0);
            player.setAnimation(7, true, 0);
            currentTarget.setOrientation(3);
            currentTarget.setAnimation(7, true, 0);
        }
    }

    /**
     * Picks the background by link: marriage, love (17920 and up), friends (11520 and up) or
     * default. Icons are redrawn when forced or when the background changed.
     */
    private void updateSocialBackground(int sim, boolean force) {
        Image oldBackground = background;
        if (sim == spouseIndex) {
            background = GameUtils.loadPng("in_game_menus/Soc_Marraige", true);
        } else if (relationshipScores[sim] >= 17920) {
            background = GameUtils.loadPng("in_game_menus/Soc_Love", true);
        } else if (relationshipScores[sim] >= 11520) {
            background = GameUtils.loadPng("in_game_menus/Soc_Friend", true);
        } else {
            background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
        }
        if (force || background != oldBackground) {
            updateRelationIcons(sim, 224, 24);
        }
    }

    /**
     * Builds the chat list. After an action (fresh false) the cursor stays on the row just used.
     */
    private void showChatMenu(boolean fresh) {
        updateSocialBackground(currentSim, false);
        updateRelationLabel();
        menuMode = 1;
        menuCount = 6;
        Vector vector = new Vector<>();
        for (int i = 0; i < menuCount; i++) {
            vector.addElement(GameView.instance.getText(i + 233));
        }
        int cursor = 0;
        if (!fresh) {
            cursor = Popup.current.selected;
        }
        Popup.show(new Popup(vector, 0, 17, cursor, true, true), -1);
    }

    private void showGossipMenu(boolean fresh) {
        updateSocialBackground(currentSim, false);
        updateRelationLabel();
        menuMode = 2;
        menuCount = 6;
        Vector vector = new Vector<>();
        for (int i = 0; i < menuCount; i++) {
            vector.addElement(GameView.instance.getText(i + 239));
        }
        int cursor = 0;
        if (!fresh) {
            cursor = Popup.current.selected;
        }
        Popup.show(new Popup(vector, 0, 17, cursor, true, true), -1);
    }

    private void showFriendlyMenu(boolean fresh) {
        updateSocialBackground(currentSim, false);
        updateRelationLabel();
        menuMode = 3;
        menuCount = 4;
        Vector vector = new Vector<>();
        for (int i = 0; i < menuCount; i++) {
            vector.addElement(GameView.instance.getText(i + 245));
        }
        int cursor = 0;
        if (!fresh) {
            cursor = Popup.current.selected;
        }
        Popup.show(new Popup(vector, 0, 17, cursor, true, true), -1);
    }

    private void showRomanceMenu(boolean fresh) {
        updateRelationLabel();
        menuMode = 4;
        menuCount = 4;
        Vector vector = new Vector<>();
        for (int i = 0; i < menuCount; i++) {
            vector.addElement(GameView.instance.getText(i + 249));
        }
        int cursor = 0;
        if (!fresh) {
            cursor = Popup.current.selected;
        }
        Popup.show(new Popup(vector, 0, 17, cursor, true, true), -1);
    }

    /**
     * Rows: move in needs no roommate and enough points, move out needs this sim as roommate and
     * not spouse, propose needs no spouse and enough points, and divorce needs this sim as spouse.
     */
    private void showRelationshipMenu() {
        updateRelationLabel();
        menuMode = 5;
        menuCount = 4;
        Vector vector = new Vector<>();
        Vector disabled = new Vector<>();
        int level = relationshipScores[currentSim] >> 8;
        for (int i = 0; i < menuCount; i++) {
            vector.addElement(GameView.instance.getText(i + 253));
        }
        if (roommateIndex != -1 || relationThresholds[currentSim][0] > level) {
            disabled.addElement(new Integer(0));
        }
        if (roommateIndex != currentSim || spouseIndex == currentSim) {
            disabled.addElement(new Integer(1));
        }
        if (spouseIndex != -1 || relationThresholds[currentSim][1] > level) {
            disabled.addElement(new Integer(2));
        }
        if (spouseIndex != currentSim) {
            disabled.addElement(new Integer(3));
        }
        Popup.show(new Popup(vector, disabled, 0, 17, 0, true, true), -1);
    }

    /**
     * Centres the points label at x 120 unless it would come within 6 px of the player's name. For
     * example, a name 100 px wide ends at 110. A 30 px label would start at 105, so it is moved 11
     * px to 116.
     */
    private void updateRelationLabel() {
        widgets[2] = null;
        String s = new StringBuffer().append("").append(String.valueOf(relationshipScores[currentSim] >> 8)).append("/")
                .append(String.valueOf(100)).toString();
        int right = 10 + Popup.defaultFont.stringWidth(GameView.instance.getText(nameId));
        int left = 120 - Popup.defaultFont.stringWidth(s) / 2;
        int xOff = 0;
        if (left - right < 6) {
            xOff = right - left + 6;
        }
        System.out.println(new StringBuffer().append("xOff ").append(xOff).append("  r ").append(right).append("  l ")
                .append(left).toString());
        if (xOff > 0) {
            widgets[2] = new Popup(s, false, left + xOff, 8, 16510213, 20);
            return;
        }
        widgets[2] = new Popup(s, false, xOff + 8, 8, 16510213, 17);
    }

    /**
     * While flag 0x10000 is set, blinkCount steps every 30 ms and wraps from 3 back to 0.
     */
    private void updateBlink() {
        if ((flags & 0x10000) != 0) {
            long currentTimeMillis = System.currentTimeMillis();
            if (nextBlinkAt >= currentTimeMillis) {
                return;
            }
            nextBlinkAt = currentTimeMillis + 30L;
            blinkCount++;
            if (blinkCount < 3) {
                return;
            }
        }
        blinkCount = 0;
    }

    /**
     * Shows the goal popup. advance moves to the next goal.
     */
    private void announceGoal(boolean advance) {
        if (advance) {
            goalLevel++;
        }
        Popup.createMenu(GameView.instance.getText(217), 1);
    }

    private void clearWidgets() {
        for (int i = 0; i < 19; i++) {
            widgets[i] = null;
        }
    }

    /**
     * Every 16 game minutes, reacts to the first problem found. Checked in order: the warning
     * loop, need 0, 2, 3, 5 and 4 empty, any need under 1024, and finally need 1 empty, which
     * means sleep. A reaction sets 0x8000000 and returns true.
     */
    private boolean checkNeeds() {
        if (wakeTimer < 0) {
            int animation = -1;
            int animationParam = -1;
            int message = -1;
            int sound = -1;
            int need = -1;
            wakeTimer = 15;
            if ((saveFlags & 0x10) != 0) {
                happyCounter++;
                mood = 6;
                sleepTimer = 1000;
                // The tenth check in a row ends the game through flag 0x80.
                if (happyCounter >= 10) {
                    animation = 9;
                    message = 115;
                    sound = 6;
                    flags |= 0x80;
                } else {
                    animation = 3;
                    message = 102;
                    sound = 11;
                }
            } else if (needs[0] <= 0) {
                sadCounter++;
                mood = 6;
                sleepTimer = 1000;
                if (sadCounter >= 10) {
                    animation = 9;
                    message = 114;
                    sound = 6;
                    flags |= 0x80;
                } else {
                    animation = 3;
                    message = 101;
                    sound = 11;
                }
                need = 0;
            } else if (needs[2] <= 0) {
                mood = 8;
                animation = 0;
                animationParam = 1;
                message = 104;
                sound = 11;
                need = 2;
            } else if (needs[3] <= 0) {
                mood = 9;
                sleepTimer = 0;
                animation = 3;
                message = 105;
                sound = 11;
                need = 3;
            } else if (needs[5] <= 0) {
                mood = 11;
                sleepTimer = 0;
                animation = 3;
                message = 107;
                sound = 11;
                need = 5;
            } else if (needs[4] <= 0) {
                mood = 10;
                sleepTimer = 0;
                animation = 3;
                message = 106;
                sound = 11;
                need = 4;
            } else if (needs[1] > 0) {
                for (int i = 0; i < 6; i++) {
                    if (needs[i] < 1024) {
                        mood = i;
                        sleepTimer = 0;
                        animation = 3;
                        message = i + 108;
                        sound = 11;
                        break;
                    }
                }
            } else {
                mood = 7;
                sleepTimer = 1000;
                animation = 9;
                message = 103;
                sound = 11;
                need = 1;
                flags |= 0x40;
            }
            if (mood < 12) {
                flags |= 0x8000000;
                if (sound != -1) {
                    playSound(sound, 1);
                }
                if (animation != -1) {
                    player.reset();
                    player.setAnimation(animation, true, animationParam);
                }
                if (message != -1) {
                    Popup.createMenu(GameView.instance.getText(message), 1);
                }
                if (need != -1) {
                    player.showMinusBubble(needToIcon(need));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the change only if the balance stays at 0 or more, and returns that result. With
     * showError, the first failure grants 200 once (saveFlags 0x100). A zero amount changes
     * nothing.
     */
    private boolean addMoney(int amount, boolean notify, boolean showError) {
        boolean affordable = money + amount >= 0;
        if (amount != 0) {
            if (affordable) {
                money += amount;
                blinkTimer = 40;
            }
            if (showError && !affordable) {
                String s = GameView.instance.getText(18);
                if ((saveFlags & 0x100) == 0) {
                    saveFlags |= 0x100;
                    addMoney(200, true, false);
                    s = GameView.instance.getText(17);
                }
                Popup.createMenu(s, 1);
            }
        }
        return affordable;
    }

    /**
     * Clamps scores to 0..25600. In the social state, crossing 70 points shows event 318 and
     * crossing 45 shows event 317. A jump over both shows only 318.
     */
    private void changeRelationship(int sim, int delta) {
        short oldScore = relationshipScores[sim];
        relationshipScores[sim] += delta;
        relationshipScores[sim] = (short) Math.max(0, relationshipScores[sim]);
        relationshipScores[sim] = (short) Math.min(25600, relationshipScores[sim]);
        if (state == 12) {
            if (oldScore < 17920 && relationshipScores[sim] >= 17920) {
                showEvent(318);
                return;
            }
            if (oldScore < 11520 && relationshipScores[sim] >= 11520) {
                showEvent(317);
                clearWish(308);
            }
        }
    }

    // needs 0-5 are moods, 6-10 are skills stored as level << 12 plus progress
    private boolean changeNeed(int need, int delta) {
        // A social gain with the current sim extends that sim's stay to 200000 ms of clock.
        if (need == 4 && delta > 0) {
            cooldownUntil[currentSim] = clock + 200000L;
        }
        boolean full = false;
        if (need < 6) {
            needs[need] += delta;
            if (needs[need] < 0) {
                needs[need] = 0;
            }
            if (needs[need] > 5120) {
                needs[need] = 5120;
                full = true;
            }
            if (need == 0 && delta > 0) {
                sadCounter = 0;
                if (goalLevel == 0) {
                    saveFlags |= 0x4000;
                }
            }
        } else if (needs[need] < 20480) {
            // Skill gains shrink with level: a delta of 64 adds 64 at level 0 and 16 at level 2.
            needs[need] += delta >> (needs[need] >> 12);
            if (needs[need] < 0) {
                needs[need] = 0;
            }
            if ((needs[need] & 0xfff) >= 320) {
                // Progress of 320 or more moves up one level with no carry. For example, 0x2130
                // plus 16 gives 0x2140, which becomes 0x3000.
                needs[need] = (short) ((needs[need] >> 12) + 1 << 12);
                full = true;
                Popup.createMenu(GameView.instance.getText(8), 1);
                if (needs[need] == 20480) {
                    playSound(10, 1);
                } else {
                    playSound(9, 1);
                }
                clearWish(need - 6 + 293);
            } else {
                // levelProgress is tenths of the way to the next level, 0..9.
                levelProgress = (byte) ((needs[need] & 0xfff) * 10 / 320);
                if (levelProgress >= 10) {
                    levelProgress = 9;
                }
            }
            // Level 5 (20480) is the cap, so skill growth stops there.
            if (needs[need] > 20480) {
                needs[need] = 20480;
                full = true;
            }
        }
        return full;
    }

    /**
     * Maps a need or skill to its bubble icon. Skills 6 to 10 use icons 0 to 4 and needs 3 to 5
     * use icons 4 to 6.
     */
    private static int needToIcon(int need) {
        switch (need) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 0;
            case 7:
                return 1;
            case 8:
                return 2;
            case 9:
                return 3;
            case 10:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * A needs check: fails if any of needs 0 to 5 is under 1024 (need 4 is skipped with
     * ignoreSocial) or the average is under 1024. A failure shows text 16. For example, five needs
     * at 3000 and need 4 at 900 average 2650 and pass when ignoring need 4.
     */
    private boolean canAfford(boolean ignoreSocial) {
        boolean satisfied = true;
        int total = 0;
        for (int i = 0; i < 6; i++) {
            if (needs[i] < 1024 && (i != 4 || !ignoreSocial)) {
                satisfied = false;
                break;
            }
            total += needs[i];
        }
        if (satisfied && total / 6 < 1024) {
            satisfied = false;
        }
        if (!satisfied) {
            Popup.createMenu(GameView.instance.getText(16), 1);
        }
        return satisfied;
    }

    /**
     * Friends are sims at 11520 (45 points) or more.
     */
    private int countFriends() {
        int count = 0;
        for (int i = 0; i < 6; i++) {
            if (relationshipScores[i] >= 11520) {
                count++;
            }
        }
        return count;
    }

    /**
     * Queues a walk-in for an absent sim and records why it came. A sim already present is not
     * queued again.
     */
    private void queueVisit(int sim, int slot, short status) {
        if (simSlots[sim] == 0) {
            simStatus[sim] = status;
            Vector action = new Vector<>();
            action.addElement(new Integer(0));
            action.addElement(new Integer(sim));
            action.addElement(new Integer(slot));
            pendingActions.addElement(action);
        }
    }

    /**
     * Creates an absent sim at the entry tile and marks it with slot 55 so moveSimToSlot accepts
     * it. It then takes the first free slot from the one asked for, wrapping from 54 to 39. With
     * 16 slots and 6 sims, a free slot exists.
     */
    private void spawnSim(int sim, int slot) {
        if (simSlots[sim] == 0) {
            Villager villager = new Villager(sim + 56, simSpriteIds[sim], false, sim + 239);
            simSprites[sim] = villager;
            unlockBits &= ~(1L << villager.guid);
            cooldownUntil[sim] = clock + 200000L;
            villager.setOrientation(3);
            villager.setPosX(18);
            villager.setPosY(7);
            MapScreen.instance.addSprite(villager);
            villager.updateScreenPosition();
            simSlots[sim] = 55;
            activeSimCount++;
        }
        int freeSlot = slot;
        while (findSlot(freeSlot) != -1) {
            if (++freeSlot > 54) {
                freeSlot = 39;
            }
        }
        moveSimToSlot(sim, freeSlot);
        simStatus[sim] = 0;
    }

    /**
     * Success chance is 20 + 10 * tier percent, so tier -1 gives 10 and tier 8 gives 100. For
     * example, 45 points with comfort 5120 add 20 - 20 = 0, giving tier 4 and 60 percent.
     */
    private boolean rollSuccess(int sim, boolean useComfort) {
        int roll = Math.abs(GameUtils.random.nextInt()) % 100;
        int score = relationshipScores[sim] >> 8;
        if (useComfort) {
            int bonus = needs[3] >> 8;
            bonus -= 20;
            score += bonus;
        }
        int tier;
        if (score < -15) {
            tier = -1;
        } else if (score < 0) {
            tier = 0;
        } else if (score < 10) {
            tier = 1;
        } else if (score < 20) {
            tier = 2;
        } else if (score < 40) {
            tier = 3;
        } else if (score < 60) {
            tier = 4;
        } else if (score < 80) {
            tier = 5;
        } else if (score < 90) {
            tier = 6;
        } else if (score < 95) {
            tier = 7;
        } else {
            tier = 8;
        }
        if (roll < 20 + 10 * tier) {
            return true;
        }
        return false;
    }

    /**
     * Returns the sim standing in the slot, or -1.
     */
    private int findSlot(int slot) {
        for (int i = 0; i < simSlots.length; i++) {
            if (simSlots[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves a present sim to a free slot and updates both slot bits. Returns false if the sim is
     * absent or the slot is taken.
     */
    private boolean moveSimToSlot(int sim, int slot) {
        if (simSlots[sim] != 0 && findSlot(slot) == -1) {
            unlockBits |= 1L << simSlots[sim];
            simSlots[sim] = (short) slot;
            unlockBits &= ~(1L << slot);
            Villager villager = simSprites[sim];
            // slotPositions[slot - 39] holds x, y and facing.
            villager.queueMove(slotPositions[slot - 39][0], slotPositions[slot - 39][1]);
            villager.queueTurn(slotPositions[slot - 39][2]);
            return true;
        }
        return false;
    }

    /**
     * Walks a present sim back to the entry tile and sets its guid bit at once, so it counts as
     * away while leaving.
     */
    private boolean sendSimHome(int sim) {
        if (simSlots[sim] != 0) {
            simSprites[sim].queueMove(18, 7);
            simSprites[sim].queueCommand(5);
            unlockBits |= 1L << simSprites[sim].guid;
            return true;
        }
        return false;
    }

    /**
     * At 2:00, or on a minute with skipped hours between 2:00 and 4:59, clears daily uses, removes
     * one point from every score and reopens parties. From step 15 on it may schedule an event: 20
     * percent gain, or 15 percent loss when money is over 100, for an hour from 8 to 20. Everyone
     * but the roommate is sent home.
     */
    private boolean tryDailyEvent() {
        boolean changed = false;
        if (minute == 0 && hour == 2 || (flags & 1) != 0 && hour >= 2 && hour < 5) {
            for (int i = 0; i < interactionUses.length; i++) {
                for (int j = 0; j < interactionUses[i].length; j++) {
                    interactionUses[i][j] = 0;
                }
            }
            for (int i = 0; i < 6; i++) {
                changeRelationship(i, -256);
            }
            saveFlags &= ~0x200;
            if (tutorialStep > 14) {
                boolean scheduled = false;
                int roll;
                if ((roll = Math.abs(GameUtils.random.nextInt()) % 100) < 20) {
                    flags |= 0x400;
                    scheduled = true;
                } else if (money > 100 && roll < 35) {
                    flags &= ~0x400;
                    scheduled = true;
                }
                if (scheduled) {
                    cooldown = Math.abs(GameUtils.random.nextInt()) % 13 + 8;
                }
            }
            boolean sentHome = false;
            for (int i = 0; i < 6; i++) {
                if (i != roommateIndex) {
                    sentHome = sendSimHome(i) || sentHome;
                }
            }
            if (sentHome) {
                Popup.createMenu(GameView.instance.getText(14), 1);
            }
            changed = sentHome;
        }
        return changed;
    }

    /**
     * Sends home sims whose stay ended, except the roommate. Starts the weekday's scheduled
     * arrival and moves the roommate in and out. Returns true when a popup was shown.
     */
    private boolean checkEvents() {
        boolean started = false;
        for (int i = 0; i < 6; i++) {
            if (cooldownUntil[i] != 0L && cooldownUntil[i] < clock && i != roommateIndex) {
                sendSimHome(i);
            }
        }
        byte visitor;
        // The arrival waits for its exact hour and minute 0. Sim 0 is never chosen, since the
        // visitor must be above 0.
        if (dateTable[weekday][1] == hour && minute == 0 && (visitor = dateTable[weekday][0]) > 0 && visitor < 6
                && (unlockFlags & 1 << visitor) != 0 && simSlots[visitor] == 0
                && pendingActions.size() + activeSimCount < 3 && pendingPartner == -1) {
            Popup.createMenu(GameView.instance.getText(startEvent(visitor)), 1);
            started = true;
        }
        if (roommateIndex != -1) {
            if (hour >= timeRanges[roommateIndex][1] && pendingActions.size() + activeSimCount < 3) {
                queueVisit(roommateIndex, 39, (short) 3);
            }
            if (hour == timeRanges[roommateIndex][0] && minute == 0 && weekday != 5 && weekday != 6) {
                sendSimHome(roommateIndex);
            }
        }
        return started;
    }

    /**
     * Pays for an item and unhides it. An upgrade also rebuilds the house one level higher, adds
     * its new objects to the inventory and meets the goal. Other objects clear their wish.
     */
    private boolean buyItem(int item) {
        boolean isUpgrade = item < 7;
        short price;
        if (isUpgrade) {
            price = baseCosts[item];
        } else {
            price = costs[item - 7];
        }
        boolean bought;
        if (bought = addMoney(-price, true, false)) {
            unlockBits &= ~(1L << item);
            MapScreen.instance.loadSprites();
            if (item == 10 || item == 18) {
                MapScreen.instance.getSpriteById(item).rotateTo(1);
            }
            inventory.removeElement(new Integer(item));
            if (isUpgrade) {
                showLoadingScreen();
                setSoftKeys(false, false);
                GameView.instance.repaint();
                for (int i = 0; i < 6; i++) {
                    if (simSprites[i] != null) {
                        removeSim(i);
                    }
                }
                musicVariant++;
                loadHouse();
                createPlayer();
                MapScreen.instance.addSprite(player);
                saveFlags |= 0x4000;
                switch (item) {
                    case 3:
                        inventory.addElement(new Integer(25));
                        break;
                    case 4:
                        inventory.addElement(new Integer(27));
                        inventory.addElement(new Integer(30));
                        break;
                    case 5:
                        inventory.addElement(new Integer(32));
                        inventory.addElement(new Integer(33));
                        break;
                    case 6:
                        inventory.addElement(new Integer(35));
                        break;
                    default:
                        break;
                }
                background = GameUtils.loadPng("in_game_menus/Soc_Default", true);
            } else {
                switch (item) {
                    case 8:
                        clearWish(298);
                        break;
                    case 10:
                        clearWish(299);
                        break;
                    case 18:
                        clearWish(300);
                        break;
                    case 22:
                        clearWish(301);
                        break;
                    case 25:
                        clearWish(302);
                        break;
                    case 27:
                        clearWish(303);
                        break;
                    case 30:
                        clearWish(304);
                        break;
                    case 32:
                        clearWish(305);
                        break;
                    case 33:
                        clearWish(306);
                        break;
                    case 35:
                        clearWish(307);
                        break;
                    default:
                        break;
                }
            }
        }
        return bought;
    }

    /**
     * One full level of shortfall below level << 12 in skill 6 gives about a 10 percent chance.
     * For example, level 3 with skill 0 gives 12288 * 409 >> 12 = 1227 out of 4096, about 30
     * percent.
     */
    private boolean rollChance(int level) {
        int threshold = level << 12;
        int deficit = Math.max(0, threshold - needs[6]);
        if (deficit * 409 >> 12 > (GameUtils.random.nextInt() & 0xfff)) {
            return true;
        }
        return false;
    }

    /**
     * With stop false, at phase 8, sets the alarm, flips a loop-sound choice or starts a loop
     * sound. With stop true, from endAction, stops the loop.
     */
    private void updateActionSound(boolean stop) {
        switch (targetId) {
            case 18:
                if (!stop) {
                    saveFlags |= 2;
                }
                break;
            case 23:
                if (subState == 0) {
                    if (!stop) {
                        saveFlags ^= 0x400;
                        return;
                    }
                    break;
                }
                toggleLoopSound(36, 35, (saveFlags & 0x400) != 0, stop);
                return;
            case 27:
                toggleLoopSound(34, 0, true, stop);
                return;
            case 31:
                toggleLoopSound(41, 42, (saveFlags & 0x800) != 0, stop);
                return;
            case 32:
                if (subState == 0) {
                    toggleLoopSound(41, 42, (saveFlags & 0x800) != 0, stop);
                    return;
                }
                if (!stop) {
                    saveFlags ^= 0x800;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes the side effects of the action in use and clears the target. Flag 0x1000000 makes
     * this happen once per action. With stopPlayer the player's queued actions are reset, and
     * resetProgress hides the skill bar.
     */
    public final void endAction(boolean resetProgress, boolean stopPlayer) {
        if (resetProgress) {
            levelProgress = -1;
        }
        if (stopPlayer) {
            player.reset();
        }
        if ((flags & 0x1000000) == 0) {
            updateActionSound(true);
            switch (targetId) {
                case 7:
                    flags &= ~0x8000;
                    break;
                case 9:
                    if ((flags & 0x100000) != 0) {
                        flags &= ~0x100000;
                        currentTarget.attachLayer(MapScreen.instance);
                    }
                    break;
                case 16:
                    if ((flags & 0x400000) != 0) {
                        player.setPosX(player.posX + 1);
                        flags &= ~0x400000;
                    }
                    break;
                case 17:
                    if ((flags & 0x200000) != 0) {
                        player.setPosX(player.posX + 1);
                        flags &= ~0x200000;
                    }
                    break;
                case 27:
                    if ((flags & 0x80000) != 0) {
                        flags &= ~0x80000;
                        currentTarget.attachLayer(MapScreen.instance);
                    }
                    break;
                default:
                    break;
            }
            if (targetId == 38) {
                flags &= ~0x800;
                confirmPending = false;
            }
            currentTarget = null;
            pendingTargetSprite = null;
            targetId = -1;
            subState = 0;
            phase = 5;
            // Clears both 0x2000000 (action running) and 0x40 (sleep speed).
            flags &= 0xfdffffbf;
        }
        flags |= 0x1000000;
    }

    /**
     * Phase 5 becomes 4, which runAction treats as finished. A walk (0) ends at once, active
     * phases go to the end animation (10), and phases 7 and 10 continue.
     */
    private void cancelAction() {
        if (targetId == 38) {
            endAction(true, true);
            return;
        }
        if (phase == 5) {
            phase = 4;
            return;
        }
        if (phase == 0) {
            endAction(true, true);
            return;
        }
        if (phase == 9 || phase == 6 || phase == 8 || phase == 1) {
            phase = 10;
        }
    }

    /**
     * Flag 2 keeps the loop from restarting while it plays. Stopping clears the flag so the next
     * action can start one.
     */
    private void toggleLoopSound(int onSound, int offSound, boolean useOn, boolean stop) {
        int sound = onSound;
        if (!useOn) {
            sound = offSound;
        }
        if (stop) {
            GameUtils.resume();
            flags &= ~2;
            return;
        }
        if ((flags & 2) == 0) {
            playSound(sound, -1);
            flags |= 2;
        }
    }

    /**
     * Hidden means unbought or locked (its bit set), or an alternate object out of use. Object 9
     * shows only in an alternate state and objects 8 and 12 hide in theirs. 11 and 13 are hidden
     * whenever unlocked.
     */
    public final boolean isObjectHidden(int object) {
        boolean hidden = false;
        if (object > 0 && !(hidden = (unlockBits & 1L << object) != 0L)) {
            if (object == 9) {
                hidden = (saveFlags & 0xc) == 0;
            } else if (object == 12) {
                hidden = (saveFlags & 8) != 0;
            } else if (object == 8) {
                hidden = (saveFlags & 4) != 0;
            } else if (object == 11) {
                hidden = true;
            } else if (object == 13) {
                hidden = true;
            }
        }
        return hidden;
    }

    // phases: 5 approach, 0 walking, 9 start animation, 6/7 waiting, 8 begin loop, 1 looping, 10 finish
    private boolean runAction(Actor target, int cost, boolean walk, int startAnimation, int endAnimation,
            int loopAnimation, int animationParam, int unusedA, int unusedB, int sound) {
        boolean finished = false;
        step: {
            switch (phase) {
                case 0:
                    if (!player.hasPendingActions()) {
                        // Use starts only if the player holds a slot on the target and the cost can be
                        // paid. Otherwise it finishes at once.
                        if (player.flags[9] != -1 && addMoney(cost, true, true)) {
                            phase = 9;
                        } else {
                            finished = true;
                        }
                    }
                    break step;
                case 1:
                    break;
                case 5:
                    player.queueTarget(target);
                    phase = 0;
                    if (target.guid != 17 && target.guid != 16) {
                        player.queueTargetWithFlag(target, walk);
                        break step;
                    }
                    player.queueTurn(3);
                    break step;
                case 6:
                    if (actionCountdown >= 0) {
                        actionCountdown = (int) (actionCountdown - frameDelta);
                        if (actionCountdown < 0) {
                            phase = 8;
                        }
                        break step;
                    }
                    if (!player.isAnimationPlaying()) {
                        phase = 8;
                    }
                    break step;
                case 7:
                    if (actionCountdown >= 0) {
                        actionCountdown = (int) (actionCountdown - frameDelta);
                        if (actionCountdown < 0) {
                            finished = true;
                        }
                        break step;
                    }
                    if (!player.isAnimationPlaying()) {
                        finished = true;
                    }
                    break step;
                case 8:
                    if (sound != -1) {
                        playSound(sound, 1);
                    }
                    if (loopAnimation != -1) {
                        player.setAnimation(loopAnimation, true, animationParam);
                    }
                    // Duration comes from the table, and elapsed time restarts for per-second need
                    // changes.
                    remainingTime = actionTable[targetId - 7][subState][0];
                    elapsedTime = 0;
                    phase = 1;
                    break;
                case 9:
                    if (startAnimation != -1) {
                        player.setAnimation(startAnimation, true, animationParam);
                        actionCountdown = -1;
                        phase = 6;
                        break step;
                    }
                    phase = 8;
                    break step;
                case 10:
                    if (endAnimation != -1) {
                        player.setAnimation(endAnimation, true, -1);
                        actionCountdown = -1;
                        phase = 7;
                        break step;
                    }
                    player.setAnimation(6, true, -1);
                    finished = true;
                    break step;
                default:
                    finished = true;
                    break step;
            }
            boolean complete = false;
            boolean tick = false;
            short shownNeed = -1;
            elapsedTime = (int) (elapsedTime + frameDelta);
            remainingTime = (int) (remainingTime - frameDelta);
            int row = targetId - 7;
            // A timed action completes when its time runs out. An untimed one completes when its
            // first listed need becomes full.
            if (actionTable[row][subState][0] != 0 && remainingTime < 0) {
                complete = true;
                tick = true;
            } else if (elapsedTime > 1000) {
                tick = true;
            }
            if (tick) {
                // Whole seconds only. For example, 1050 ms applies one second's worth and the
                // remaining 50 ms are dropped.
                int seconds = elapsedTime / 1000;
                elapsedTime = 0;
                short shownAmount = 0;
                for (int i = 0; i < actionCounts[row][2 + subState]; i++) {
                    short need;
                    if ((need = actionTable[row][subState][1 + (i << 1)]) < 6 || need >= 6) {
                        short amount = actionTable[row][subState][2 + (i << 1)];
                        boolean full = changeNeed(need, amount * seconds);
                        if (i == 0 && full) {
                            complete = true;
                        }
                        if (complete) {
                            // The bubble shows the first mood need changed, or a skill if one
                            // follows it.
                            if (need < 6 && shownNeed == -1) {
                                shownNeed = need;
                                shownAmount = amount;
                            } else if (shownNeed < 6 && need >= 6) {
                                shownNeed = need;
                                shownAmount = amount;
                            }
                        }
                    }
                }
                if (complete && shownNeed >= 0) {
                    if (shownNeed < 6) {
                        if (shownAmount > 0) {
                            player.showPlusBubble(needToIcon(shownNeed));
                        } else if (shownAmount < 0) {
                            player.showMinusBubble(needToIcon(shownNeed));
                        }
                        playSound(shownNeed, 1);
                    } else {
                        player.showSkillBubble(needToIcon(shownNeed));
                    }
                }
            }
            // Loop animation 4 ends at once, while others wait for the current animation to end.
            if (complete && (loopAnimation == 4 || !player.isAnimationPlaying())) {
                phase = 10;
            }
        }
        // A finished action leaves the player on a still frame of its last animation.
        if (finished) {
            if (endAnimation != -1) {
                player.setAnimation(endAnimation, false, -1);
            } else if (loopAnimation != -1) {
                player.setAnimation(loopAnimation, false, -1);
            } else if (startAnimation != -1) {
                player.setAnimation(startAnimation, false, -1);
            }
        }
        return finished;
    }

    /**
     * Object 38 is always usable; any other object is usable once bought, when its bit is clear.
     */
    public final boolean isObjectUsable(int object) {
        if (object == 38) {
            return true;
        }
        if ((unlockBits & 1L << object) == 0L) {
            return true;
        }
        return false;
    }
}
