/*
 * Singleton that shows modal text dialogs and a list of help topics, and reports the command the
 * user chose to a KeyHandler as a small result code. showDialog picks or rebuilds the screen for
 * the mode and puts it on the Display, which setDisplay must have supplied first. commandAction
 * later turns the pressed command into a code and calls the caller's onKey. Picking a help topic
 * starts a LoaderThread that reads the topic text and shows it through showDialog with this object
 * as the target, so dismissing the text lands in onKey and reopens the topic list for the saved
 * returnTo.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

final class HelpMenu implements KeyHandler, CommandListener {
   private GameCanvas2 resources = GameCanvas2.getInstance();
   private static HelpMenu instance;
   /**
    * Set true at the end of showDialog; cleared at its start, when a command result is sent, and
    * by deactivate.
    */
   private boolean running;
   /**
    * Chosen by showDialog: 3 is the help topic list, 4 leaves the current screen as it is, and any
    * other value shows the text dialog.
    */
   public byte mode;
   private KeyHandler caller;
   /**
    * Handler the topic list finally reports to; it survives topic texts because showScreen passes
    * it back in as the caller.
    */
   private KeyHandler returnTo;
   private Display display;
   private MenuCanvas dialogScreen = new MenuCanvas(this, 0, null);
   private MenuCanvas helpScreen;
   private String[] helpTitles;
   private Thread loaderThread;
   private String title;
   private String path;
   private int helpIndex;
   public Command selectCommand = new Command(" ", Command.OK, 0);
   public Command yesCommand = new Command(" ", Command.OK, 0);
   public Command noCommand = new Command(LanguageStrings.okText, Command.CANCEL, 0);
   public Command cancelCommand = new Command(LanguageStrings.cancelText, Command.CANCEL, 0);
   public Command backCommand;
   public static boolean quitRequested = false;

   /**
    * Reached when a topic text shown by LoaderThread is dismissed, whatever the code; it reopens
    * the topic list for the original handler.
    */
   public final void onKey(byte key) {
      this.showScreen(this.returnTo);
   }

   /**
    * The fields are set before start, so the new thread, which reads them through the static
    * accessors, sees this topic's values.
    */
   public final void loadHelpAsync(KeyHandler target, String title, String path, int index) {
      this.title = title;
      this.path = path;
      this.helpIndex = index;
      this.loaderThread = new LoaderThread(this, target);
      this.loaderThread.start();
   }

   private HelpMenu() {
      this.dialogScreen.setCommandListener(this);
      // The position of a title here is the index passed to loadHelpAsync and then to readText.
      this.helpTitles = new String[]{LanguageStrings.getString("HELP_TITLE_GOAL"), LanguageStrings.getString("HELP_TITLE_MODE"), LanguageStrings.getString("HELP_TITLE_CONTROL"), LanguageStrings.getString("HELP_TITLE_SCORE")};
      this.helpScreen = new MenuCanvas(this, 2, LanguageStrings.helpTitle);
      this.helpScreen.setOptions(this.helpTitles, null);
      this.backCommand = new Command(LanguageStrings.backText, Command.BACK, 0);
   }

   public static HelpMenu getInstance() {
      if (instance == null) {
         instance = new HelpMenu();
      }

      return instance;
   }

   public final Displayable getDisplayable() {
      switch(this.mode) {
      case 3:
         return this.helpScreen;
      default:
         return this.dialogScreen;
      }
   }

   public final boolean isActive() {
      return this.running;
   }

   // Breaks the text into lines no wider than maxWidth, splitting at spaces and newlines.
   public static String wrapText(String text, Font font, int maxWidth) {
      // Scans word by word: wordEnd moves to the next space or newline, and lineEnd remembers the
      // last end that still fit. When a word overflows or a newline is reached, the text up to
      // lineEnd is emitted with a trailing newline and the rest is scanned afresh. Example with
      // one unit per character and maxWidth 5: "ab" fits, then "ab cd" fits, but "ab cd ef" does
      // not, so "ab cd\n" is emitted, followed by "ef\n". Empty text gives an empty string.
      StringBuffer result = new StringBuffer();
      int lineEnd = 0;
      int wordEnd = 0;

      while(text.length() > 0) {
         char separator = '\n';
         int length = text.length();
         // Once wordEnd reaches the end, the search is skipped and the end of the text acts as a
         // newline.
         if (wordEnd != length) {
            int spaceIndex = text.indexOf(' ', wordEnd);
            int newlineIndex = text.indexOf('\n', wordEnd);
            wordEnd = Math.min(spaceIndex < 0 ? length : spaceIndex, newlineIndex < 0 ? length : newlineIndex);
         }

         if (wordEnd != length) {
            separator = text.charAt(wordEnd);
         }

         boolean forcedBreak = false;
         // A newline closes the line; the word before it joins only if it still fits.
         if (separator == '\n') {
            forcedBreak = true;
            if (font.substringWidth(text, 0, wordEnd) <= maxWidth) {
               lineEnd = wordEnd;
            }
         }

         if (font.substringWidth(text, 0, wordEnd) <= maxWidth && !forcedBreak) {
            // The post-increment steps past the separator, so the next search starts after it.
            lineEnd = wordEnd++;
         } else {
            // A word wider than the whole line is kept whole on a line of its own.
            if (lineEnd == 0) {
               lineEnd = wordEnd;
            }
            result.append(text.substring(0, lineEnd));
            result.append('\n');
            // The separator at lineEnd is dropped; at the end of the text nothing remains.
            text = lineEnd != length ? text.substring(lineEnd + 1) : "";
            lineEnd = 0;
            wordEnd = 0;
         }
      }

      return result.toString();
   }

   public final void showDialog(KeyHandler target, byte mode, String title, String message) {
      try {
         // Cleared first so isActive reads false while the screen is replaced; if any step throws,
         // the exception is swallowed and the flag stays false.
         this.running = false;
         this.caller = target;
         this.mode = mode;
         String text = null;
         // A null message leaves the dialog text null; otherwise the text gets a leading newline
         // as a blank first line.
         if (message != null) {
            // '|' marks a line break and '_' a space in message text
            text = "\n" + message;
            if (text.indexOf('|') >= 0) {
               text = text.replace('|', '\n');
            }

            if (text.indexOf('_') >= 0) {
               text = text.replace('_', ' ');
            }
         }

         if (this.mode == 3) {
            // Saving the caller lets later showScreen calls, which pass returnTo back in, keep the
            // same final handler.
            this.returnTo = this.caller;
            this.display.setCurrent(this.helpScreen);
         } else if (this.mode != 4) {
            this.dialogScreen = new MenuCanvas(this, 0, null);
            this.dialogScreen.setCommandListener(this);
            this.dialogScreen.setHeading(" " + title);
            this.dialogScreen.setMainText(text);
            this.display.setCurrent(this.dialogScreen);
         }

         this.running = true;
      } catch (Exception e) {
      }
   }

   public final void showMessage(KeyHandler target, String message) {
      this.showDialog(target, (byte)0, LanguageStrings.infoTitle, message);
   }

   public final void showScreen(KeyHandler target) {
      this.showDialog(target, (byte)3, null, null);
   }

   public final void deactivate() {
      this.running = false;
   }

   final void setDisplay(Display display) {
      this.display = display;
   }

   /**
    * On the topic list the select command opens the selected topic; everywhere else the command
    * is mapped to a result code for the caller.
    */
   public final void commandAction(Command command, Displayable displayable) {
      // Codes sent to the caller: 1 for select, 2 for yes, 3 for no or back, 4 for cancel, and 0
      // for any other command.
      byte result = 0;
      if (displayable == this.helpScreen && command == this.selectCommand) {
         int index = this.helpScreen.getSelectedIndex();
         // The topic text is shown later with this object as its target, which brings the user
         // back here through onKey.
         this.loadHelpAsync(this, this.helpTitles[index], "help.txt", index);
      } else {
         if (command == this.selectCommand) {
            result = 1;
         } else if (command == this.yesCommand) {
            quitRequested = false;
            result = 2;
         } else if (command == this.noCommand) {
            quitRequested = false;
            result = 3;
         } else if (command == this.cancelCommand) {
            result = 4;
         } else if (command == this.backCommand) {
            // Back gives the same result code as No.
            result = 3;
         }

         // Cleared before the callback, so the caller sees the dialog as finished and may open
         // another.
         this.running = false;
         this.caller.onKey(result);
      }
   }

   /**
    * These static accessors let LoaderThread read the pending topic request.
    */
   static String getPath(HelpMenu menu) {
      return menu.path;
   }

   static int getIndex(HelpMenu menu) {
      return menu.helpIndex;
   }

   static GameCanvas2 getResources(HelpMenu menu) {
      return menu.resources;
   }

   static String getTitle(HelpMenu menu) {
      return menu.title;
   }
}
