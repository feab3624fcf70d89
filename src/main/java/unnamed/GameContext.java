/*
 * Runs one game on its own thread. The constructor builds the board, the piece queue, the score
 * and the five state objects, advancing the progress bar after each. run fills the piece bag and
 * the preview queue and starts the clock. It then loops: update the mode timer, check for the end,
 * repaint and step the current state. Input methods change activePiece or switch state under the
 * busy flag, and call wakeUp so a pending waitFor returns early with false. Pauses nest through
 * acquire and release, and waitFor blocks while pauseCount is above zero.
 */
package unnamed;

/**
 * Game thread. Each pass of run steps the current Transition, and setState switches between them.
 */
final class GameContext extends Thread {
   public boolean running;
   private boolean stopped;
   /**
    * Nesting depth of pause requests. The game is paused while it is above zero.
    */
   int pauseCount;
   /**
    * Set by wakeUp and consumed by waitFor, so a woken wait returns false exactly once.
    */
   private boolean notified;
   boolean fastDrop;
   boolean started;
   public ActivePiece activePiece = null;
   public Grid board;
   public PieceQueue pieceQueue;
   public ScoreCounter stats;
   private Transition currentState;
   SplashState spawnState;
   DropSpeedController fallingState;
   PlayTimeoutHandler lockingState;
   LineClearer clearingState;
   GameOverState gameOverState;
   /**
    * holdPiece works only while this is set and clears it, so one swap is allowed until it is set
    * again.
    */
   boolean holdAllowed;
   ActivePiece heldPiece;
   private boolean holdDirty;
   static boolean leftHeld;
   static boolean rightHeld;
   static boolean leftHeldLast;
   /**
    * Set while an input method is changing the active piece. Any other input arriving meanwhile is
    * dropped.
    */
   boolean busy;
   /**
    * waitFor measures from here, so the time spent working since the last wait is taken off the
    * next timeout.
    */
   private long lastWaitTime;
   /**
    * When set before run reaches the pause check, the paused screen is pushed as soon as the game
    * starts.
    */
   public static boolean pausedRequest = false;
   int level;

   GameContext() {
      AppController.stepProgress();
      this.board = new Grid();
      AppController.stepProgress();
      this.pieceQueue = new PieceQueue();
      AppController.stepProgress();
      this.stats = new ScoreCounter();
      AppController.stepProgress();
      this.currentState = null;
      this.spawnState = new SplashState(this);
      AppController.stepProgress();
      this.fallingState = new DropSpeedController(this);
      AppController.stepProgress();
      this.lockingState = new PlayTimeoutHandler(this);
      AppController.stepProgress();
      this.clearingState = new LineClearer(this);
      AppController.stepProgress();
      this.gameOverState = new GameOverState(this);
      AppController.stepProgress();
      this.running = true;
      this.pauseCount = 0;
      leftHeld = false;
      rightHeld = false;
      this.busy = false;
      this.holdDirty = true;
   }

   public final void requestStop() {
      this.stopped = true;
      this.running = false;
      this.wakeUp();
   }

   public final void run() {
      AppController.stepProgress();
      PieceQueue queue = this.pieceQueue;
      PieceBag bag = queue.pieceBag;
      bag.allPieces[0] = new O_Piece();
      bag.allPieces[1] = new PieceShape();
      bag.allPieces[2] = new SkewPiece();
      bag.allPieces[3] = new PieceSkew();
      bag.allPieces[4] = new PieceRules();
      bag.allPieces[5] = new TPiece();
      bag.allPieces[6] = new Tetromino();

      // Four pieces drawn from the bag with random seeds fill the preview queue before the first
      // spawn.
      for(int i = 0; i < 4; ++i) {
         queue.nextPieces.addElement(bag.nextPiece(queue.random.nextInt()));
      }

      queue.dirty = true;
      queue.active = false;
      AppController.stepProgress();
      this.stats.advanceLevel(this);
      AppController.stepProgress();
      this.lastWaitTime = System.currentTimeMillis();
      AppController.stepProgress();
      this.stats.resume();
      this.level = 14;
      this.started = true;
      this.setState(this.spawnState);
      AppController.hideProgress();
      MusicPlayer.play("gamestart");
      AppController.repaintAll();
      ScoreCounter player = this.stats;
      // Resetting the resume point and the played time makes the game clock start from this
      // moment.
      player.resumeTime = System.currentTimeMillis();
      player.playTime = 0L;
      this.stats.resume();
      if (pausedRequest) {
         AppController.pushScreen("paused", null);
         pausedRequest = false;
      }

      while(this.running) {
         byte finished = 0;
         player = this.stats;
         if (!player.paused) {
            switch(GameMidlet.gameMode) {
            case 1:
               // Mode 1 counts down from 180 seconds of play. Mode 2 counts up and ends when goal
               // reaches 0. A repaint is flagged only when the whole second changes.
               player.clockSeconds = 180L - (System.currentTimeMillis() - player.resumeTime + player.playTime) / 1000L;
               if (player.clockSeconds != player.lastTick) {
                  player.lastTick = player.clockSeconds;
                  player.dirty = true;
               }

               if (player.clockSeconds <= 0L) {
                  finished = 1;
               }
               break;
            case 2:
               player.clockSeconds = (System.currentTimeMillis() - player.resumeTime + player.playTime) / 1000L;
               if (player.clockSeconds != player.lastTick) {
                  player.lastTick = player.clockSeconds;
                  player.dirty = true;
               }

               if (player.goal <= 0) {
                  finished = 1;
               }
            }
         }

         // Clearing currentState stops stepping. The game then pauses the score, plays the end
         // sound and waits up to 3 s, which ends early if woken. Finally it replaces the screen
         // with the records screen and ends the thread.
         if (finished != 0) {
            this.currentState = null;
            this.stats.pause();
            AppController.repaintAll();
            ScoreEntry summary = this.stats.createSummary();
            MusicPlayer.play("tetrisx2");
            this.waitFor(3000L);
            AppController.replaceScreen("records", summary);
            return;
         }

         AppController.repaintAll();
         if (this.currentState != null) {
            this.currentState.step(this);
         }
      }

   }

   /**
    * enter runs at once, on the thread that calls setState.
    */
   public final void setState(Transition state) {
      this.currentState = state;
      this.currentState.enter(this);
   }

   /**
    * Moves only in the falling or locking state. In the locking state, a successful move also
    * wakes the loop so the locking state's current wait ends early.
    */
   public final void moveLeft() {
      if (!this.busy) {
         if (this.currentState == this.fallingState) {
            this.busy = true;
            if (this.activePiece.moveLeft()) {
               AppController.repaintAll();
            }

            this.busy = false;
         } else {
            if (this.currentState == this.lockingState) {
               this.busy = true;
               if (this.activePiece.moveLeft()) {
                  this.wakeUp();
                  AppController.repaintAll();
               }

               this.busy = false;
               return;
            }

         }
      }
   }

   /**
    * Follows the same pattern as moveLeft, moving to the right.
    */
   public final void moveRight() {
      if (!this.busy) {
         if (this.currentState == this.fallingState) {
            this.busy = true;
            if (this.activePiece.moveRight()) {
               AppController.repaintAll();
            }

            this.busy = false;
         } else {
            if (this.currentState == this.lockingState) {
               this.busy = true;
               if (this.activePiece.moveRight()) {
                  this.wakeUp();
                  AppController.repaintAll();
               }

               this.busy = false;
               return;
            }

         }
      }
   }

   /**
    * Follows the same pattern as moveLeft, rotating clockwise through activePiece.rotateRight.
    */
   public final void rotateRight() {
      if (!this.busy) {
         if (this.currentState == this.fallingState) {
            this.busy = true;
            if (this.activePiece.rotateRight()) {
               AppController.repaintAll();
            }

            this.busy = false;
         } else {
            if (this.currentState == this.lockingState) {
               this.busy = true;
               if (this.activePiece.rotateRight()) {
                  this.wakeUp();
                  AppController.repaintAll();
               }

               this.busy = false;
               return;
            }

         }
      }
   }

   /**
    * Follows the same pattern as moveLeft, rotating through activePiece.rotateLeft.
    */
   public final void rotateLeft() {
      if (!this.busy) {
         if (this.currentState == this.fallingState) {
            this.busy = true;
            if (this.activePiece.rotateLeft()) {
               AppController.repaintAll();
            }

            this.busy = false;
         } else {
            if (this.currentState == this.lockingState) {
               this.busy = true;
               if (this.activePiece.rotateLeft()) {
                  this.wakeUp();
                  AppController.repaintAll();
               }

               this.busy = false;
               return;
            }

         }
      }
   }

   /**
    * Drops the piece row by row while canFall allows, scoring 2 points a row (5 rows give 10). It
    * then places the piece, clears activePiece and switches to the clearing state.
    */
   public final void hardDrop() {
      if (!this.busy) {
         if (this.currentState == this.fallingState || this.currentState == this.lockingState) {
            this.busy = true;
            ActivePiece current = this.activePiece;

            while(current.piece.canFall(current.board, current.x, current.y, current.rotation)) {
               ++current.y;
               this.stats.addPoints(2);
            }

            this.activePiece.place();
            this.activePiece = null;
            this.setState(this.clearingState);
            this.busy = false;
            this.wakeUp();
         }
      }
   }

   public final void startFastDrop() {
      this.fastDrop = true;
      // Only the falling state is woken, so its current wait ends early.
      if (this.currentState == this.fallingState) {
         this.wakeUp();
      }

   }

   public final void stopFastDrop() {
      this.fastDrop = false;
   }

   /**
    * Swaps the active piece with the held one, and stores the outgoing piece at rotation 0. On the
    * first hold the next queued piece comes in. Otherwise the held piece returns at x 4, y 10. If
    * the incoming piece fails canMove(0, 0, -1), the game goes to the game-over state.
    */
   public final void holdPiece() {
      if (this.currentState == this.fallingState || this.currentState == this.lockingState) {
         if (this.holdAllowed) {
            this.holdAllowed = false;
            ActivePiece held = this.heldPiece;
            this.heldPiece = this.activePiece;
            this.heldPiece.rotation = 0;
            if (held == null) {
               this.activePiece = this.pieceQueue.nextPiece(this.board);
            } else {
               this.activePiece = held;
               this.activePiece.x = 4;
               this.activePiece.y = 10;
            }

            this.activePiece.updateGhost();
            this.wakeUp();
            if (!this.activePiece.canMove(0, 0, -1)) {
               this.setState(this.gameOverState);
            } else {
               this.setState(this.fallingState);
               this.holdDirty = true;
            }
         }
      }
   }

   /**
    * Only the first of nested calls pauses the score, board and queue and clears the held keys and
    * fast drop.
    */
   public final void acquire() {
      ++this.pauseCount;
      if (this.pauseCount <= 1) {
         this.stats.pause();
         leftHeld = false;
         rightHeld = false;
         this.fastDrop = false;
         this.board.setPaused(true);
         this.pieceQueue.setPaused(true);
         this.holdDirty = true;
         AppController.repaintAll();
      }

   }

   /**
    * Resumes only when the count falls to zero. The count is then clamped at 0, so extra releases
    * cannot make it negative.
    */
   public final void release() {
      --this.pauseCount;
      if (this.pauseCount <= 0) {
         this.stats.resume();
         leftHeld = false;
         rightHeld = false;
         this.fastDrop = false;
         this.board.setPaused(false);
         this.pieceQueue.setPaused(false);
         this.holdDirty = true;
         this.pauseCount = 0;
         this.wakeUp();
      }

   }

   public final boolean isPaused() {
      if (this.pauseCount > 0) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isHoldDirty() {
      return this.holdDirty;
   }

   public final void markHoldDirty() {
      this.holdDirty = true;
   }

   public final void clearHoldDirty() {
      this.holdDirty = false;
   }

   /**
    * Returns true when the full timeout passed, and false when woken or stopped. For example,
    * timeout 500 with 120 ms since the last wait waits 380 ms. A result at or below zero becomes
    * 1, because wait(0) would block until notified. Timeout 0 waits until notified. If the game is
    * paused on return, it waits until woken, repaints, and retries with the reduced timeout.
    */
   final synchronized boolean waitFor(long timeout) {
      long now = System.currentTimeMillis();
      if (timeout > 0L) {
         timeout -= now - this.lastWaitTime;
         if (timeout <= 0L) {
            timeout = 1L;
         }
      }

      try {
         if (this.stopped) {
            return false;
         }

         this.wait(timeout);
         this.lastWaitTime = System.currentTimeMillis();
         if (this.pauseCount > 0) {
            this.waitFor(0L);
            AppController.repaintAll();
            return this.waitFor(timeout);
         }
      } catch (InterruptedException e) {
      }

      if (this.notified) {
         this.notified = false;
         return false;
      } else {
         return true;
      }
   }

   /**
    * notifyAll needs the monitor, which this synchronized method holds.
    */
   private synchronized void wakeUp() {
      try {
         this.notified = true;
         this.notifyAll();
      } catch (IllegalMonitorStateException e) {
      }

   }
}
