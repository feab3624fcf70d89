/*
 * Options scene: a checkable list of three play modes whose check mark follows the level stored in
 * scene 2. Choosing a mode either stores it as that scene's level or, when the game reports ready,
 * keeps only the first mode checked and shows a mode 7 message. Back returns to scene 0.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OptionsScreen extends BaseScreen implements CommandListener {
   private MenuCanvas menu;

   public final Displayable getDisplayable() {
      return this.menu;
   }

   public final void onStart() {
      // The checked entry is the one whose position equals the current level, so level 1 checks
      // the second mode.
      int level = ((ScreenStateC)Unit.game.getScene((byte)2)).getLevel();
      String[] options = new String[]{LanguageStrings.classicModeLabel, LanguageStrings.actionModeLabel, LanguageStrings.speedModeLabel};
      boolean[] checked = new boolean[options.length];

      for(byte option = 0; option < options.length; ++option) {
         checked[option] = option == level;
      }

      this.menu = new MenuCanvas(this, 3, LanguageStrings.optionsTitle);
      this.menu.setOptions(options, checked);
      this.menu.setSelectionListener(this);
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command.getCommandType() == Command.BACK) {
         Unit.game.switchScene((byte)0);
      }

   }

   public final void onItemEvent(byte event, int index) {
      if (event == 1) {
         if (Unit.game.isReady()) {
            // only the first option is available in this state
            for(int option = 0; option < 3; ++option) {
               this.menu.setChecked(option, option == 0);
            }

            LinkActionHandler demoScreen = new LinkActionHandler(this);
            String message = LanguageStrings.demoMessage;
            MenuCanvas.pendingOffset = 12;
            BaseScreen.helpMenu.showDialog(demoScreen, (byte)7, "     BEJEWELED DEMO", message);
         } else {
            for(int option = 0; option < 3; ++option) {
               // Only the chosen entry stays checked, like a radio group, and its position becomes
               // the level.
               this.menu.setChecked(option, option == index);
            }

            ((ScreenStateC)Unit.game.getScene((byte)2)).setLevel(index);
         }
      } else if (event == 0) {
         this.menu.setChecked(index, true);
      }

   }
}
