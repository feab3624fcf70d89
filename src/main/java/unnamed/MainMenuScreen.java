/*
 * Runs the game scene's play states and the main menu list laid over it, and routes menu choices,
 * commands and keys to play, options, help or a quit confirmation shown by the shared help dialog.
 * The menu canvas and showingMenu are static and shared, and the canvas is built only in onStart,
 * so onStart must run before returnToMenu, pause or any menu command. When called with starting
 * set, tick reads the saved sound and vibration flags and startRound moves to the playing state 4.
 * endRound moves to state 7, which onTime leaves after three seconds for state 8 and scene 2.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import shell.core.AppHost;
import shell.core.Main;

class MainMenuScreen extends BaseScreen implements CommandListener {
   private int itemHeight;
   private long idleStartTime;
   private long resumeTime;
   private Command startCommand;
   private Command cancelCommand;
   private Command helpCommand;
   private Command aboutCommand;
   private Command menuCommand;
   private Command selectCommand;
   private static MenuCanvas menuScreen;
   private static String[] menuItems;
   /**
    * Decides whether getDisplayable returns the menu list or the game canvas.
    */
   static boolean showingMenu;

   protected final boolean isPlaying() {
      return this.getState() == 4;
   }

   /**
    * States 5, 6 and 7 count as ending.
    */
   protected final boolean isEndingState() {
      byte state = this.getState();
      return state > 4 && state < 8;
   }

   /**
    * The game is paused before the menu appears, and the selection resets to the first entry,
    * Play.
    */
   public static void returnToMenu() {
      Unit.game.pause();
      showingMenu = true;
      menuScreen.setSelectedIndex(0);
      AppHost.getDisplay().setCurrent(menuScreen);
   }

   private void showQuitConfirm() {
      Unit.game.pause();
      // Mode 2 dialog; the user's answer comes back to onKey as a result code.
      helpMenu.showDialog(this, (byte)2, LanguageStrings.quitLabel, LanguageStrings.quitMessage);
   }

   private void showHelp() {
      Unit.game.pause();
      helpMenu.showScreen(this);
   }

   public static void exitApp() {
      showingMenu = false;
      MainMenu.exitConfirmed = true;
      Main.startCanvas();
   }

   public final Displayable getDisplayable() {
      if (showingMenu) {
         return menuScreen;
      }

      return Unit.game;
   }

   /**
    * Menu entries are stored as the LanguageStrings references themselves, which commandAction
    * later compares by identity.
    */
   public void onStart() {
      this.itemHeight = this.width / 5;
      this.startCommand = new Command(" ", Command.OK, 0);
      this.cancelCommand = new Command(LanguageStrings.cancelText, Command.CANCEL, 1);
      this.menuCommand = new Command(LanguageStrings.menuText, Command.SCREEN, 1);
      this.selectCommand = new Command(LanguageStrings.selectText, Command.OK, 0);
      menuScreen = new MenuCanvas(2, LanguageStrings.menuTitle);
      menuItems = new String[]{LanguageStrings.playLabel, LanguageStrings.optionsLabel, LanguageStrings.helpLabel, LanguageStrings.quitLabel};
      menuScreen.setOptions(menuItems, null);
      menuScreen.setCommandListener(this);
      this.helpCommand = new Command(LanguageStrings.helpText, Command.OK, 1);
      this.aboutCommand = new Command(LanguageStrings.aboutText, Command.EXIT, 1);
      Unit.game.setCommandListener(this);
   }

   /**
    * With starting set, startRound calls tick again with starting false, so the body runs once
    * more without recursing further. Each call stamps resumeTime, which onTime uses to schedule
    * one redraw.
    */
   public void tick(boolean starting, long time) {
      if (starting) {
         Unit.game.soundEnabled = Unit.game.getMenuScene().isFlagOn(SaveData.soundIndex);
         Unit.game.vibrationEnabled = Unit.game.getMenuScene().isFlagOn(SaveData.vibrationIndex);
         Unit.game.getMenuScene().isFlagOn(SaveData.hintIndex);
         this.setState((byte)1);
         Unit.game.removeCommand(this.menuCommand);
         showingMenu = false;
         // Starts every round in state 4 with the idle clock reset.
         this.startRound((byte)0);
      }

      this.resumeTime = System.currentTimeMillis();
      super.tick(starting, time);
   }

   public void pause(long time) {
      super.pause(time);
      // Only a pause in play state 4 brings up the menu list.
      if (this.isPlaying()) {
         showingMenu = true;
         menuScreen.setSelectedIndex(0);
         AppHost.getDisplay().setCurrent(menuScreen);
      }

   }

   public void startRound(byte reason) {
      this.setState((byte)4);
      Unit.game.removeCommand(this.startCommand);
      Unit.game.removeCommand(this.cancelCommand);
      // Starts the clock that onTime measures from; tick(false) then stamps resumeTime.
      this.idleStartTime = System.currentTimeMillis();
      this.tick(false, this.idleStartTime);
   }

   public void endRound(byte reason, boolean flag) {
      // Restarting the clock here begins the three-second wait that onTime checks in state 7.
      this.idleStartTime = System.currentTimeMillis();
      this.setState((byte)7);
      Unit.game.removeCommand(this.menuCommand);
   }

   public void paint(Graphics graphics) {
      // The screen is only cleared to the background color while it is marked dirty; nothing else
      // is drawn here.
      if (this.dirty) {
         int height = this.getHeight();
         graphics.setClip(0, 0, this.width, height);
         graphics.setColor(backgroundColor);
         graphics.fillRect(0, 0, this.width, height);
      }
   }

   public void onTime(long now) {
      switch(this.getState()) {
      case 7:
         // leave the end state after three seconds
         if ((int)(System.currentTimeMillis() - this.idleStartTime) > 3000) {
            // Control then continues into the default branch, so the redraw check runs in state 7
            // as well.
            this.setState((byte)8);
            this.idleStartTime = now;
            Unit.game.jumpToScene((byte)2);
         }
      default:
         // A resumeTime of zero means no redraw is pending. Otherwise one markDirty fires once 500
         // ms have passed since the last tick; for example, a tick at 1000 and onTime at 1600
         // redraw and clear it.
         if (this.resumeTime > 0L && now - this.resumeTime > 500L) {
            this.markDirty();
            this.resumeTime = 0L;
         }

      }
   }

   /**
    * Result codes from the help dialog: 2 is Yes, which leaves for scene 0; 3 is No or Back,
    * including Back from the topic list, which shows the menu again.
    */
   public final void onKey(byte key) {
      switch(key) {
      case 2:
         MainMenu.exitConfirmed = false;
         Unit.game.switchScene((byte)0);
         break;
      case 3:
         returnToMenu();
      }

   }

   public void onKeyPressed(int keyCode) {
      // Soft key -6 selects in the menu or opens it during play; key 0 asks to quit.
      if (keyCode == -6) {
         if (showingMenu) {
            // Handled like the list's own select, so the highlighted entry is acted on.
            this.commandAction(List.SELECT_COMMAND, (Displayable)null);
         } else {
            returnToMenu();
         }
      } else if (keyCode == Canvas.KEY_NUM0) {
         this.showQuitConfirm();
      } else {
         super.onKeyPressed(keyCode);
      }

   }

   public void commandAction(Command command, Displayable displayable) {
      if (command == this.menuCommand) {
         returnToMenu();
      }

      // Entries are matched by reference against the fields stored in onStart; the bounds check
      // covers a missing or out-of-range selection.
      if (command == this.selectCommand || command == List.SELECT_COMMAND) {
         int index = menuScreen.getSelectedIndex();
         if (menuItems != null && index >= 0 && index < menuItems.length) {
            String item = menuItems[index];
            if (item == LanguageStrings.playLabel) {
               showingMenu = false;
               Unit.game.jumpToScene((byte)2);
            } else if (item == LanguageStrings.optionsLabel) {
               Unit.game.switchScene((byte)1);
            } else if (item == LanguageStrings.helpLabel) {
               this.showHelp();
            } else if (item == LanguageStrings.aboutLabel) {
               MenuEventHandler aboutScreen = new MenuEventHandler(this);
               helpMenu.showDialog(aboutScreen, (byte)5, "BEJEWELED DEMO", LanguageStrings.aboutLine1 + "|" + LanguageStrings.aboutLine2);
            } else if (item == LanguageStrings.quitLabel) {
               this.showQuitConfirm();
            }
         }
      }

      // Back on the menu list resumes the game by jumping to scene 2.
      if (displayable == menuScreen && command.getCommandType() == Command.BACK) {
         showingMenu = false;
         Unit.game.jumpToScene((byte)2);
      }

      if (command == this.helpCommand) {
         this.showHelp();
      }

      if (command == this.aboutCommand) {
         this.showQuitConfirm();
      }

   }
}
