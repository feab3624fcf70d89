package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Language, paths and texts of the gem board game; the shell calls setLanguage before the game
 * starts. Every language gets the English labels. MainMenuScreen tells its menu entries apart by
 * reference, so playLabel, optionsLabel, helpLabel, quitLabel and aboutLabel must differ.
 */
public final class LanguageStrings {
    /**
     * Shell language codes; a code's position here is languageIndex, the row of the slide hints.
     */
    private static final String[] languages = new String[] { "en", "de", "cs" };
    /**
     * setLanguage overwrites this, and getLanguageFolder builds the language folder from it.
     */
    static String languageCode = "en";
    static int languageIndex = 0;
    static String imagePath = Launcher.bejeweledFolderPath;
    static String resourcePath = Launcher.bejeweledFolderPath;

    /**
     * keys and values are parallel: values[i] is the text for keys[i], so both arrays must grow
     * together and values must be at least as long as keys.
     */
    private static final String[] keys = new String[] { "HELP_TITLE_GOAL", "HELP_TITLE_MODE", "HELP_TITLE_CONTROL", "HELP_TITLE_SCORE" };
    private static final String[] values = new String[] { "Goal", "Game Modes", "Controls", "Scoring" };

    static String loadingLabel = "Loading...";
    static String errorPrefix = "Error in ";
    static String errorTitle = "Error";
    static String okLabel = "OK";
    static String dataResetMessage = "Saved data could not be read and has been reset.";
    static String helpTitle = "Help";
    static String infoTitle = "Info";
    static String playMenuItem = "Play";
    static String modeMenuItem = "Game Mode";
    static String settingsMenuItem = "Settings";
    static String helpMenuItem = "Help";
    static String creditsTitle = "Credits";
    static String highScoreLabel = "High score";
    static String exitConfirmTitle = "Exit";
    static String exitConfirmMessage = "Do you want to exit the game?";
    static String menuTitle = "Menu";
    static String playLabel = "Resume";
    static String optionsLabel = "Settings";
    static String helpLabel = "Help";
    static String quitLabel = "Quit";
    static String aboutLabel = "About";
    static String quitMessage = "Quit this game?";
    static String startMessage = "Get ready!";
    static String noMovesMessage = "No more moves!";
    static String optionsTitle = "Game Mode";
    static String classicModeLabel = "Classic";
    static String actionModeLabel = "Action";
    static String speedModeLabel = "Speed";
    static String demoMessage = "Only the first game mode can be played in this demo.|Press GET to buy the full game.";
    static String settingsTitle = "Settings";
    static String soundLabel = "Sound";
    static String vibrationLabel = "Vibration";
    static String resetScoreLabel = "Reset high score";
    static String demoFeatureMessage = "This feature is not available in the demo.|Press GET to buy the full game.";
    static String resetTitle = "Reset";
    static String resetMessage = "Reset the high score?";
    static String saveFailedMessage = "Settings could not be saved.";
    static String okText = "OK";
    static String cancelText = "Cancel";
    static String backText = "Back";
    static String menuText = "Menu";
    static String selectText = "Select";
    static String helpText = "Help";
    static String aboutText = "About";
    static String aboutLine1 = "Gem board demo";
    static String aboutLine2 = "Version \244";
    static String primaryCommandLabel = "Start";
    static String secondaryCommandLabel = "Options";
    static String cancelCommandLabel = "Exit";
    static String scoreboardTitle = "Results";
    static String scoreLabel = "Score";
    static String matchesLabel = "Matches";
    static String cascadesLabel = "Cascades";
    static String bestCascadeLabel = "Best cascade";

    /**
     * An unknown code keeps languageIndex 0, the English hint row, but still becomes languageCode.
     * A null code gives index 0 and the folder "null/". In both cases openText falls back to the
     * shared folder.
     */
    public static void setLanguage(String code) {
        languageCode = code;
        // Reset first so that a code not in the list does not keep the index of the previous
        // language.
        languageIndex = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equals(code))
                languageIndex = i;
        }
    }

    static String getLanguageFolder() {
        return languageCode + "/";
    }

    /**
     * An unknown key comes back unchanged, for example "HELP_TITLE_X" returns "HELP_TITLE_X"; a
     * null key returns null.
     */
    static String getString(String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key))
                return values[i];
        }
        return key;
    }

    /**
     * Looks in the language folder first when localized, then in the shared folder; null when
     * neither holds the file.
     */
    static InputStream openText(String name, boolean localized) {
        InputStream is = null;
        if (localized)
            is = LanguageStrings.class.getResourceAsStream(imagePath + getLanguageFolder() + name);
        // Also the only lookup when localized is false.
        if (is == null)
            is = LanguageStrings.class.getResourceAsStream(imagePath + name);
        return is;
    }

    /**
     * One byte per character (ISO-8859-1); throws EOFException at the end of the stream.
     */
    static char readChar(DataInputStream dis) throws IOException {
        // readUnsignedByte gives 0 to 255, which are exactly the ISO-8859-1 characters.
        return (char) dis.readUnsignedByte();
    }

    /**
     * One UTF-8 sequence per character; throws EOFException at the end of the stream.
     */
    static char readCzechChar(DataInputStream dis) throws IOException {
        // Bytes below 0x80 stand alone. A 110xxxxx lead takes one more byte. Any other lead is
        // read as a three-byte sequence. Only the low six bits of each following byte are kept.
        int b = dis.readUnsignedByte();
        if (b < 0x80)
            return (char) b;
        if ((b & 0xE0) == 0xC0)
            return (char) (((b & 0x1F) << 6) | (dis.readUnsignedByte() & 0x3F));
        // For example, 0xE2 0x82 0xAC gives (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
        return (char) (((b & 0x0F) << 12) | ((dis.readUnsignedByte() & 0x3F) << 6) | (dis.readUnsignedByte() & 0x3F));
    }
}
