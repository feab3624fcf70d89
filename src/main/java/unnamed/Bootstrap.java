package unnamed;

public final class Bootstrap {
    public Bootstrap() {
        // The fonts must exist before the dialog styles and screens below are registered, because
        // those use them.
        GradientPainter.colorC = new BitmapFont("/a3.fnt");
        GradientPainter.colorA = new BitmapFont("/a5.fnt");
        GradientPainter.colorB = new BitmapFont("/a5.fnt");
        GradientPainter.colorD = new BitmapFont("/a5.fnt");
        GradientPainter.colorE = new BitmapFont("/a8.fnt");
        GradientPainter.colorF = new BitmapFont("/alpha8.fnt");

        PopupDialog.register(GradientPainter.colorA, GradientPainter.colorA, GradientPainter.colorC, 4227327, 0, 16756800, "basic");
        PopupDialog.register(GradientPainter.colorA, GradientPainter.colorA, GradientPainter.colorC, 4227327, 0, 0, "visit");
        Strings.loadHelpTexts();

        // Screens are looked up later by these names, as in showScreen("ttclegal").
        Game2.register(new LogoScreen(), "EALogo");
        Game2.register(new SplashScreen(), "splash");
        Game2.register(new LegalScreen(), "ttclegal");
        Game2.register(new MainMenu2(), "mainmenu");
        Game2.register(new DemoSplashScreen(), "demosplash");
        Game2.register(new ResultScreen(), "records");
        Game2.register(new HelpScreen(), "help");
        Game2.register(new OptionsScreen2(), "options");
        Game2.register(new ResetScoresScreen(), "clearscores");
        Game2.register(new GameSelectScreen(), "gameselect");
        Game2.register(new GameMidlet(), "tetris");
        Game2.register(new MainMenuScreen2(), "paused");
        Game2.register(new CreditsScreen(), "website");
        Game2.register(new TitleScreen2(), "demoover");
        Game2.register(new TitleScreen(), "unavail");
        Game2.register(new ExitConfirmScreen(), "exitconfirm");
        Game2.register(new ExitConfirmScreen(ExitConfirmScreen.endGame), "endgameconfirm");
        Game2.register(new TitleScreen2(0), "demooverpaused");
        Game2.register(new DemoOverEndScreen(), "demooverend");
        Game2.register(new MenuDemoScreen(), "menudemo");
        Game2.register(new AboutScreen(), "about");
    }
}
