/*
 * Sets up shared resources in one constructor: the font fields in GradientPainter, two named popup
 * styles, the help texts, and then one screen object per string id in AppController.
 */
package unnamed;

public final class Bootstrap {
    public Bootstrap() {
        GradientPainter.smallFont = new BitmapFont("/a3.fnt");
        GradientPainter.textFont = new BitmapFont("/a5.fnt");
        GradientPainter.labelFont = new BitmapFont("/a5.fnt");
        GradientPainter.titleFont = new BitmapFont("/a5.fnt");
        GradientPainter.largeFont = new BitmapFont("/a8.fnt");
        GradientPainter.altLargeFont = new BitmapFont("/alpha8.fnt");

        // These calls read the font fields when they run, so the fonts must be assigned above
        // them; moved earlier, they would receive whatever the fields held before.
        PopupDialog.register(GradientPainter.textFont, GradientPainter.textFont, GradientPainter.smallFont, 4227327, 0, 16756800, "basic");
        PopupDialog.register(GradientPainter.textFont, GradientPainter.textFont, GradientPainter.smallFont, 4227327, 0, 0, "visit");
        Strings.loadHelpTexts();

        // The ids are the names later passed to AppController.replaceScreen, as LogoScreen does
        // with "ttclegal" and LegalScreen with "mainmenu"; renaming one means updating its
        // callers.
        AppController.registerScreen(new LogoScreen(), "EALogo");
        AppController.registerScreen(new SplashScreen(), "splash");
        AppController.registerScreen(new LegalScreen(), "ttclegal");
        AppController.registerScreen(new MainMenu2(), "mainmenu");
        AppController.registerScreen(new DemoSplashScreen(), "demosplash");
        AppController.registerScreen(new ResultScreen(), "records");
        AppController.registerScreen(new HelpScreen(), "help");
        AppController.registerScreen(new OptionsScreen2(), "options");
        AppController.registerScreen(new ResetScoresScreen(), "clearscores");
        AppController.registerScreen(new GameSelectScreen(), "gameselect");
        AppController.registerScreen(new GameMidlet(), "tetris");
        AppController.registerScreen(new MainMenuScreen2(), "paused");
        AppController.registerScreen(new CreditsScreen(), "website");
        AppController.registerScreen(new TitleScreen2(), "demoover");
        AppController.registerScreen(new TitleScreen(), "unavail");
        AppController.registerScreen(new ExitConfirmScreen(), "exitconfirm");
        // ExitConfirmScreen and TitleScreen2 each get two registrations, the second instance built
        // through a different constructor.
        AppController.registerScreen(new ExitConfirmScreen(ExitConfirmScreen.difficulty), "endgameconfirm");
        AppController.registerScreen(new TitleScreen2(0), "demooverpaused");
        AppController.registerScreen(new DemoOverEndScreen(), "demooverend");
        AppController.registerScreen(new MenuDemoScreen(), "menudemo");
        AppController.registerScreen(new AboutScreen(), "about");
    }
}
