/*
 * Runs the app lifecycle. The first update shows a splash canvas with three images and starts a
 * thread that runs run(). That initialises the GameCanvas2 engine, loads saved records, resetting
 * them if the record store fails, keeps the splash up for six seconds or more and then activates
 * the engine. The static running and splashShown flags gate update: while loading it only re-shows
 * the splash, and afterwards it does nothing. Any failure replaces the display with an error form
 * whose OK command destroys the engine scenes and calls Main.startCanvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStoreException;

import shell.core.AppHost;
import shell.core.Main;

class GameScene extends AppHost implements Runnable, CommandListener {
   protected GameCanvas2 engine;
   private String title;
   private Form errorForm;
   private StringItem errorItem;
   private Command okCommand;
   private Thread loaderThread;
   private SplashCanvas splash;
   private long startTime;
   /**
    * True from construction until loading ends or fails.
    */
   private static boolean running;
   private static boolean splashShown;

   public GameScene() {
      running = true;
      splashShown = false;
   }

   protected void initHook() {
   }

   public final void update() {
      try {
         if (!running) {
            return;
         }

         if (splashShown) {
            // The splash is re-shown only once its logo has loaded.
            if (this.splash != null && this.splash.logo != null) {
               getDisplay().setCurrent(this.splash);
            }

            return;
         }

         splashShown = true;
         this.splash = new SplashCanvas();
         this.splash.initCanvas();
         this.splash.logo = Image.createImage(LanguageStrings.imagePath + "title.png");
         this.splash.banner = Image.createImage(LanguageStrings.imagePath + "logo.png");
         this.splash.splash = Image.createImage(Launcher.logoImagePath);
         getDisplay().setCurrent(this.splash);
         this.startTime = System.currentTimeMillis();
         this.splash.startAnimation();
         this.loaderThread = new Thread(this);
         this.loaderThread.start();
      } catch (Exception e) {
         this.showError(e);
      }
   }

   public final void pause() {
      try {
         // Exceptions are ignored, including the one thrown when engine is still null before the
         // loader assigns it.
         this.engine.pause();
      } catch (Exception e) {
      }
   }

   /**
    * Scenes are cleared only for an unconditional destroy.
    */
   public final void destroy(boolean unconditional) {
      if (unconditional) {
         try {
            System.out.println("Destroying Bejeweled");
            this.engine.clearScenes();
         } catch (Exception e) {
            System.out.println("Exception: " + e);
         }
      }
   }

   private void showError(Exception error) {
      // title is null if the failure comes before run sets it.
      String message = LanguageStrings.errorPrefix + "'" + this.title + "'... " + error;
      this.errorForm = new Form(LanguageStrings.errorTitle);
      this.errorItem = new StringItem(null, message);
      this.okCommand = new Command(LanguageStrings.okLabel, Command.EXIT, 0);
      this.errorForm.append(this.errorItem);
      this.errorForm.addCommand(this.okCommand);
      this.errorForm.setCommandListener(this);
      getDisplay().setCurrent(this.errorForm);
      error.printStackTrace();
   }

   public void commandAction(Command command, Displayable displayable) {
      // Only the error form's OK command is handled.
      if (command == this.okCommand) {
         try {
            this.destroy(true);
            System.out.println("notifyDestroyed from commandAction");
            Main.startCanvas();
         } catch (Exception e) {
         }
      }
   }

   @Override
   public void run() {
      try {
         this.title = "BEJEWELED DEMO";
         this.engine = GameCanvas2.getInstance();
         this.engine.init(this);
         Thread.yield();
         this.initHook();
         boolean restored = false;

         try {
            this.engine.getMenuScene().loadRecords();
         } catch (RecordStoreException e) {
            // Restoring happens only when loadRecords throws RecordStoreException. Its result decides
            // whether the exit message is shown.
            restored = this.engine.getMenuScene().resetData(true);
         }

         // keep the splash screen up for at least six seconds
         long shownFor = System.currentTimeMillis() - this.startTime;
         long minimumSplash = 6000L;
         if (shownFor < minimumSplash) {
            Thread.sleep(minimumSplash - shownFor);
         }

         this.onStart();
         this.splash.stopAnimation();
         // Cleared before the engine activates, so later update calls no longer put the splash
         // back on the display.
         running = false;
         this.engine.setActive(true, true);
         if (restored) {
            HelpMenu.getInstance().showMessage(new OptionHandler((MainMenu) this.engine.getScene((byte)0)), LanguageStrings.dataResetMessage);
         }
      } catch (Exception e) {
         // Later update() calls leave the error form in place.
         running = false;
         this.splash.stopAnimation();
         this.showError(e);
      }
   }

   protected void onStart() {
   }
}
