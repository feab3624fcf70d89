/*
 * Hosts the running falling-block game. onStart registers the game's MIDI tunes with MusicPlayer
 * and builds the GameContext and a 240x320 GameRenderer, or calls game.release when a game already
 * exists. onUpdate starts the game and the app timer while the context is not alive, and release
 * stops the game, the repeat timer and the renderer cache. handleKey maps key codes to moves,
 * rotations, drops and hold, and onKeyReleased clears fast drop and the held-direction flags.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * Screen that hosts the running game. countdown holds input back until tick has been called
 * twice after onEnter.
 */
public final class GameMidlet extends Screen {
    /**
     * Null until onStart and again after release.
     */
    GameContext game;
    private GameRenderer renderer;
    static boolean running;
    static byte gameMode;
    static int classicEfficiency;
    static int classicScore;
    static int classicLevel;
    static int classicLines;
    static int classicPower;
    static int timedScore;
    static int timedLevel;
    static int timedLines;
    static int fortyLinesScore;
    static int fortyLinesTime;
    static boolean ghostOn;
    static byte startLevel;
    static Timer timer;
    private static int countdown;

    public final void onEnter(Object param) {
        loaded = true;
        running = false;
        countdown = 2;
    }

    public final void release() {
        running = false;
        // The repeat timer is cancelled before the game is stopped, so no further repeat task runs
        // afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (game != null) {
            game.requestStop();
            game = null;
        }
        if (renderer != null) {
            // clearCache is called only when a renderer was built.
            GameRenderer.clearCache();
            renderer = null;
        }
    }

    public final void onStart() {
        if (game == null) {
            // stepProgress is called before and after each registration, nine times in all; an
            // exception from any registration skips the later ones, but the game and renderer are
            // still built.
            AppController.stepProgress();
            try {
                AppController.stepProgress();
                MusicPlayer.register("resource:go.mid", "gamestart");
                AppController.stepProgress();
                MusicPlayer.register("resource:over.mid", "gameover");
                AppController.stepProgress();
                MusicPlayer.register("resource:clr.mid", "clear");
                AppController.stepProgress();
                MusicPlayer.register("resource:t.mid", "tetris");
                AppController.stepProgress();
                MusicPlayer.register("resource:tx2.mid", "tetrisx2");
                AppController.stepProgress();
                MusicPlayer.register("resource:lvl.mid", "levelup");
                AppController.stepProgress();
                MusicPlayer.register("resource:lck.mid", "lock");
                AppController.stepProgress();
            } catch (Exception e) {
            }

            game = new GameContext();
            renderer = new GameRenderer();
            renderer.build(240, 320);
        } else {
            game.release();
        }
    }

    public final void onUpdate() {
        // Starting only while isAlive is false keeps repeated onUpdate calls from restarting a
        // live game.
        if (!game.isAlive()) {
            game.start();
            AppController.startTimer();
            running = true;
        }
    }

    public final void onStop() {
        if (game != null && running) {
            // acquire runs only for a game that onUpdate has started.
            game.acquire();
        }
    }

    /**
     * While the progress display is up, the pause is requested through GameContext.pausedRequest instead
     * of pushing the paused screen.
     */
    public final void onHide() {
        if (running && !AppController.progressVisible) {
            AppController.pushScreen("paused", null);
        }
        if (AppController.progressVisible) {
            GameContext.pausedRequest = true;
        }
    }

    public final void render(Graphics g, boolean dirty) {
        if (game != null) {
            renderer.render(g, game);
            // The menu label is drawn only while game.pauseCount is 0.
            if (game.pauseCount == 0) {
                String text = Strings.strings[Strings.menuLabel];
                GradientPainter.labelFont.drawText(g, text, 2, 308,  0);
            }
        }
    }

    public final boolean handleKey(int keyCode) {
        // Only here is a key left unhandled; during the countdown or before game.started keys are
        // consumed and ignored.
        if (AppController.progressVisible) {
            return false;
        }
        if (countdown <= 0 && game.started) {
            switch (keyCode) {
                case 1:
                case 12:
                    game.hardDrop();
                    break;
                case 2:
                case 18:
                    game.startFastDrop();
                    break;
                case 3:
                case 14:
                    game.moveLeft();
                    // leftHeldLast records which direction was pressed last, and startTimer
                    // restarts the repeat for each press.
                    GameContext.leftHeld = true;
                    GameContext.leftHeldLast = true;
                    startTimer();
                    break;
                case 4:
                case 16:
                    game.moveRight();
                    GameContext.rightHeld = true;
                    GameContext.leftHeldLast = false;
                    startTimer();
                    break;
                case 5:
                case 13:
                case 15:
                case 17:
                case 21:
                    game.rotateRight();
                    break;
                case 10:
                    game.holdPiece();
                    break;
                case 11:
                case 19:
                case 20:
                    game.rotateLeft();
                    break;
                case 24:
                    // Key code 24 pauses the same way as hiding the screen.
                    onHide();
                    break;
                default:
                    break;
            }
            return true;
        }
        return true;
    }

    public final boolean onKeyReleased(int keyCode) {
        switch (keyCode) {
            case 2:
            case 18:
                // Releases are handled regardless of the countdown, so a held key can be released
                // while input is still held back.
                game.stopFastDrop();
                break;
            case 3:
            case 14:
                GameContext.leftHeld = false;
                break;
            case 4:
            case 16:
                GameContext.rightHeld = false;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public final boolean tick() {
        // countdown reaches 0 on the second tick and keeps falling after, so the check in
        // handleKey stays true.
        if (--countdown == 0) {
            AppController.stopTimer();
        }
        return true;
    }

    // Restarts the key-repeat timer for held sideways movement
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The repeat runs first after 200 ms and then every 50 ms until the next startTimer or
        // release cancels it.
        timer.schedule(new PauseTask(this), 200L, 50L);
    }
}
