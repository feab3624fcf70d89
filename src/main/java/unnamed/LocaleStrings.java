/*
 * Holds the UI text for three languages in one table and copies one language's strings into public
 * static fields and into a set of LocalizedString objects. The static block builds those objects
 * and the table when the class loads; setLanguage then picks a row by language code and assigns
 * fixed columns of it. Until setLanguage runs, the public string fields and language are null.
 * getLanguage and getLanguageIndex report the code and row chosen last.
 */
package unnamed;

import java.util.Hashtable;

public final class LocaleStrings {
    public static Hashtable cache = new Hashtable();
    /**
     * Code of the row last picked by setLanguage; it only ever holds a value equal to one of the
     * entries in languages, or null before the first call.
     */
    private static String language;
    /**
     * Position in this array is the row index in localeTable, so "en" reads row 0, "de" row 1 and
     * "cs" row 2; adding a language means adding its code and a row at the same position.
     */
    private static String[] languages = new String[] { "en", "de", "cs" };
    /**
     * Each of these labels is overwritten by every setLanguage call with the matching column of
     * the chosen row; code reading them before that call gets null.
     */
    public static String disclaimer;
    public static String purchaseNote;
    public static String copyright;
    public static String supportEmail;
    public static String versionLabel;
    public static String controlsHeader;
    public static String upLabel;
    public static String leftLabel;
    public static String rightLabel;
    public static String downLabel;
    public static String continuePrompt;
    public static String exitLabel;
    public static String backLabel;
    public static String okLabel;
    public static String playDemoLabel;
    public static String getGameLabel;
    public static String helpLabel;
    public static String selectLabel;
    public static String getGamePrompt;
    public static String getItPrompt;
    /**
     * Game entries, each created once in the static block with a fixed key; setLanguage reuses
     * these twelve objects and only replaces their title and text on each language switch.
     */
    private static LocalizedString freeGame;
    private static LocalizedString tetrisGame;
    private static LocalizedString sims2Game;
    private static LocalizedString bejeweledGame;
    private static LocalizedString prostreetGame;
    private static LocalizedString fifa09Game;
    private static LocalizedString simcityGame;
    private static LocalizedString fightnightGame;
    private static LocalizedString simpsonsGame;
    private static LocalizedString burnoutGame;
    private static LocalizedString monopolyGame;
    private static LocalizedString ccGame;
    /**
     * Final and set only in the static block, so every setLanguage call reads the same array; its
     * rows follow the order of languages.
     */
    private static final String[][] localeTable;

    /**
     * Returns null until setLanguage has run.
     */
    public static String getLanguage() {
        return LocaleStrings.language;
    }

    /**
     * Linear scan over the three codes. Because setLanguage only stores codes equal to entries of
     * languages, the result is the row setLanguage last read; before any call, language is null,
     * nothing matches and the scan returns 0.
     */
    public static int getLanguageIndex() {
        for (int idx = 0; idx < LocaleStrings.languages.length; ++idx) {
            if (LocaleStrings.languages[idx].equals(LocaleStrings.language)) {
                return idx;
            }
        }
        return 0;
    }

    /**
     * Unknown or null codes select the first language; equals is called on the table entry, so a
     * null argument doesn't throw. The static block must already have created the LocalizedString
     * objects, or the title/text writes below throw.
     */
    public static void setLanguage(final String language) {
        // Defaults come first and the loop overwrites them only on a match, so setLanguage("fr")
        // ends with language "en" and index 0, while setLanguage("cs") stops at idx 2 and reads
        // row 2.
        int index = 0;
        LocaleStrings.language = LocaleStrings.languages[0];
        for (int idx = 0; idx < LocaleStrings.languages.length; ++idx) {
            // The comparison is case-sensitive, so "EN" does not match and falls back to row 0.
            if (LocaleStrings.languages[idx].equals(language)) {
                // The caller's string is stored rather than the table entry; the two are equal, so
                // getLanguageIndex still finds it.
                LocaleStrings.language = language;
                index = idx;
                break;
            }
        }
        // Each field takes a fixed column, so every row must keep the same column layout and hold
        // at least 73 strings, column 72 being the highest read; a shorter row makes this method
        // throw ArrayIndexOutOfBoundsException partway, leaving some fields from the new language
        // and the rest from the old.
        LocaleStrings.disclaimer = LocaleStrings.localeTable[index][0];
        LocaleStrings.purchaseNote = LocaleStrings.localeTable[index][1];
        LocaleStrings.copyright = LocaleStrings.localeTable[index][2];
        LocaleStrings.supportEmail = LocaleStrings.localeTable[index][3];
        LocaleStrings.versionLabel = LocaleStrings.localeTable[index][4];
        LocaleStrings.controlsHeader = LocaleStrings.localeTable[index][5];
        // Columns 6 to 9 are the four direction labels in the order up, left, right, down.
        LocaleStrings.upLabel = LocaleStrings.localeTable[index][6];
        LocaleStrings.leftLabel = LocaleStrings.localeTable[index][7];
        LocaleStrings.rightLabel = LocaleStrings.localeTable[index][8];
        LocaleStrings.downLabel = LocaleStrings.localeTable[index][9];
        // Columns 10 and 11 are passed over, so the continue prompt comes from column 12.
        LocaleStrings.continuePrompt = LocaleStrings.localeTable[index][12];
        LocaleStrings.exitLabel = LocaleStrings.localeTable[index][13];
        LocaleStrings.backLabel = LocaleStrings.localeTable[index][14];
        LocaleStrings.okLabel = LocaleStrings.localeTable[index][15];
        LocaleStrings.playDemoLabel = LocaleStrings.localeTable[index][16];
        LocaleStrings.getGameLabel = LocaleStrings.localeTable[index][17];
        LocaleStrings.helpLabel = LocaleStrings.localeTable[index][18];
        // Column 19 is passed over, so the select label comes from column 20 and the two prompts
        // from 21 and 22.
        LocaleStrings.selectLabel = LocaleStrings.localeTable[index][20];
        LocaleStrings.getGamePrompt = LocaleStrings.localeTable[index][21];
        LocaleStrings.getItPrompt = LocaleStrings.localeTable[index][22];
        // Each game entry takes two consecutive columns, title then text; a game whose row has three
        // strings skips its third.
        LocaleStrings.freeGame.title = LocaleStrings.localeTable[index][23];
        LocaleStrings.freeGame.text = LocaleStrings.localeTable[index][24];
        // Game groups start at column 23 and repeat every three columns; a group starting at
        // column c gives title c and text c + 1, so the group at 26 fills title 26 and text 27
        // while column 28 stays unread.
        LocaleStrings.tetrisGame.title = LocaleStrings.localeTable[index][26];
        LocaleStrings.tetrisGame.text = LocaleStrings.localeTable[index][27];
        LocaleStrings.sims2Game.title = LocaleStrings.localeTable[index][29];
        LocaleStrings.sims2Game.text = LocaleStrings.localeTable[index][30];
        LocaleStrings.bejeweledGame.title = LocaleStrings.localeTable[index][32];
        LocaleStrings.bejeweledGame.text = LocaleStrings.localeTable[index][33];
        // The group starting at 35 has no field, so reading resumes at 38 rather than 35.
        LocaleStrings.prostreetGame.title = LocaleStrings.localeTable[index][38];
        LocaleStrings.prostreetGame.text = LocaleStrings.localeTable[index][39];
        // Likewise the group at 41 is unread; 44 and 45 are the next title and text.
        LocaleStrings.fifa09Game.title = LocaleStrings.localeTable[index][44];
        LocaleStrings.fifa09Game.text = LocaleStrings.localeTable[index][45];
        LocaleStrings.simcityGame.title = LocaleStrings.localeTable[index][47];
        LocaleStrings.simcityGame.text = LocaleStrings.localeTable[index][48];
        LocaleStrings.fightnightGame.title = LocaleStrings.localeTable[index][50];
        LocaleStrings.fightnightGame.text = LocaleStrings.localeTable[index][51];
        // Column 53 starts another unread group, so this entry reads 56 and 57.
        LocaleStrings.simpsonsGame.title = LocaleStrings.localeTable[index][56];
        LocaleStrings.simpsonsGame.text = LocaleStrings.localeTable[index][57];
        // Two groups, at 59 and 62, are unread before this one at 65.
        LocaleStrings.burnoutGame.title = LocaleStrings.localeTable[index][65];
        LocaleStrings.burnoutGame.text = LocaleStrings.localeTable[index][66];
        LocaleStrings.monopolyGame.title = LocaleStrings.localeTable[index][68];
        LocaleStrings.monopolyGame.text = LocaleStrings.localeTable[index][69];
        // Columns 71 and 72 are the highest indexes read; column 73 stays unread.
        LocaleStrings.ccGame.title = LocaleStrings.localeTable[index][71];
        LocaleStrings.ccGame.text = LocaleStrings.localeTable[index][72];
    }

    static {
        // These must exist before setLanguage, which only overwrites their title and text.
        LocaleStrings.freeGame = new LocalizedString("free");
        LocaleStrings.tetrisGame = new LocalizedString("tetris");
        LocaleStrings.sims2Game = new LocalizedString("sims2");
        LocaleStrings.bejeweledGame = new LocalizedString("bejeweled");
        LocaleStrings.prostreetGame = new LocalizedString("prostreet");
        LocaleStrings.fifa09Game = new LocalizedString("fifa09");
        LocaleStrings.simcityGame = new LocalizedString("simcity");
        LocaleStrings.fightnightGame = new LocalizedString("fightnight");
        LocaleStrings.simpsonsGame = new LocalizedString("simpsons");
        LocaleStrings.burnoutGame = new LocalizedString("burnout");
        LocaleStrings.monopolyGame = new LocalizedString("monopoly");
        LocaleStrings.ccGame = new LocalizedString("cc");
        localeTable = new String[][] { { "Pressing \"GET GAME!\" will exit the application and launch a web browser.",
                "The purchase transaction will occur outside the application according to carrier price list.",
                "\u00a9 2008 Northwind Interactive Inc. All Rights Reserved. Northwind Interactive, NI and the NI logo are trademarks or registered trademarks of Northwind Interactive Inc. in the United States and/or other countries. NI\u2122 is a Northwind Interactive\u2122 brand.",
                "Customer Support: help@games.example", "Version Number:", "CONTROLS", "UP", "LEFT", "RIGHT", "DOWN",
                "LOADING", "Loading Complete", "Press 5/OK to continue", "EXIT", "BACK", "OK", "PLAY DEMO", "GET GAME!",
                "Help", "VISIT WEBSITE", "SELECT", "Press 5/OK to get game", "Press 5/OK\nGet It", "Free Stuff",
                "Free Content Available Every Month", "Free Content Available Every Month", "Tetris",
                "Play the global hit!", "One of the most popular games on mobile.", "Sims 2", "Bring your phone to life!",
                "The top-selling PC game on your phone!", "Bejeweled", "Gem-swapping fun on mobile!",
                "The hit puzzle game comes to mobile!", "Sims Pets", "Adopt a puppy and keep it happy.",
                "Adopt a puppy, teach it tricks, keep it happy.", "Need for Speed ProStreet", "Race the World's Best",
                "Win in the Canyon and the city is yours.", "Harry Potter OOTP", "Lead Dumbledore's Army.",
                "Lead Dumbledore's Army.", "FIFA 09", "This is the season!", "Shape your club's destiny in FIFA 09.",
                "SimCity\u2122 Societies", "Build your own city!", "Design & build the city of your dreams!", "Fight Night",
                "Knock out the competition.", "One of the best looking games on mobile.", "Sims Bowling",
                "Bowl a perfect game!", "Bowl a perfect game with your Sim!", "Simpsons", "The Simpsons on your mobile.",
                "Homer races to prevent a nuclear meltdown.", "Medal of Honor Airborne", "Drop into WWII combat!",
                "Experience intense WWII combat!", "Tiger Woods 07", "Take your game on tour.",
                "Tee off at Pebble Beach as Tiger Woods.", "Burnout", "Adrenaline fuelled chaos.",
                "Burnout: aggressive driving required!", "Monopoly Here & Now", "Build a real estate empire on your phone!",
                "Become a real estate tycoon on your phone! Play MONOPOLY Here & Now!", "Command & Conquer",
                "Fast-paced combat action!", "Immersive combat action!" },
                { "W\u00e4hlst du \"HOL' DIR DAS SPIEL!\", wird die Anwendung beendet und ein Webbrowser gestartet.",
                "Der Kauf wird gem\u00e4\u00df der Preisliste au\u00dferhalb der Anwendung durchgef\u00fchrt.",
                "\u00a9 2008 Northwind Interactive Inc. All rechte vorbehalten. Northwind Interactive, NI und das NI-LOGO sind marken von Northwind Interactive Inc. In den USA und/order anderen landern. NI ist ein Northwind Interactive marke. Entwicklung: Northwind Interactive Inc.",
                "Kundendienst: help@games.example", "Versionsnummer:", "STEUERUNG", "NACH OBEN", "LINKS", "RECHTS",
                "NACH UNTEN", "WIRD GELADEN", "GELADEN", "5/OK dr\u00fccken: Fortsetzen", "BEENDEN", "ZUR\u00dcCK", "OK",
                "TEST STARTEN", "HOL' DIR DAS SPIEL!", "Hilfe", "WEBSEITE", "AUSW\u00c4HLEN",
                "Dr\u00fccke 5/OK f\u00fcr die Vollversion", "Dr\u00fccke 5/OK\nund hol es Dir", "Kostenloses",
                "Jeden Monat neu: Kostenlose Inhalte", "Jeden Monat neu: Kostenlose Inhalte", "Tetris",
                "Spiel den weltweiten Hit!", "Eines der beliebtesten Spiele f\u00fcrs Handy.", "Sims 2",
                "Erwecke dein Handy zum Leben!", "Das erfolgreiche PC-Spiel auf deinem Handy!", "Bejeweled",
                "Edelsteinwechsel-Spa\u00df!", "Der Puzzleklassiker jetzt f\u00fcrs Handy!", "Sims Pets",
                "Mache deinen Welpen gl\u00fccklich.", "Adoptier einen Welpen und mache ihn gl\u00fccklich.",
                "Need for Speed ProStreet", "Fahr gegen die Besten der Welt", "Siege im Canyon und die Stadt ist dein.",
                "Harry Potter OOTP", "F\u00fchre Dumbledores Armee an.", "F\u00fchre Dumbledores Armee an.", "FIFA 09",
                "Das wird die Saison!", "FIFA 09: Du. Dein Verein. Eure Zukunft.", "SimCity\u2122 Societies",
                "Erbaue deine Stadt!", "Baue deine Traumstadt auf deinem Handy!", "Fight Night",
                "Verpass deinen Gegnern den K.O.", "Eines der am besten aussehenden Handy-Spiele.", "Sims Bowling",
                "Spiele das perfekte Bowling-Spiel!", "Bowle ein perfektes Spiel mit deinem Sim!", "Simpsons",
                "Die Simpsons auf deinem Handy.", "Verhindere mit Homer die Kernschmelze!", "Medal of Honor Airborne",
                "Erlebe den 2. Weltkrieg!", "Erlebe hautnah die K\u00e4mpfe des 2. Weltkriegs!", "Tiger Woods 07",
                "Gehe auf Tour.", "Spiele als Tiger Woods auf Pebble Beach.", "Burnout", "Adrenalingetriebenes Chaos.",
                "Burnout: Aggressives Fahren ist Pflicht!", "Monopoly Here & Now",
                "Baue ein Immobilienimperium auf deinem Handy!", "Baue ein Immobilienimperium auf deinem Handy!",
                "Command & Conquer", "Rasante Kampf-Action!", "Rasante Kampf-Action!" },
                { "Stisknut\u00edm \"Z\u00cdSKAT HRU!\" dojde k ukon\u010den\u00ed aplikace a spust\u00ed se internetov\u00fd prohl\u00ed\u017eec.",
                "N\u00e1kupn\u00ed transakce se zobraz\u00ed mimo aplikaci podle cen\u00edku dodavatele.",
                "\u00a9 2008 Northwind Interactive Inc. V\u0161echna pr\u00e1va vyhrazena. Northwind Interactive, NI a logo NI jsou ochrann\u00e9 zn\u00e1mky spolecnosti Northwind Interactive Inc. v USA a/nebo dal\u0161\u00edch zem\u00edch. NI\u2122 je zna\u010dka Northwind Interactive",
                "Z\u00e1kaznick\u00fd servis: help@games.example", "\u010c\u00edslo verze:", "OVL\u00c1DAC\u00cd PRVKY",
                "NAHORU", "VLEVO", "VPRAVO", "DOL\u016e", "NA\u010c\u00cdT\u00c1N\u00cd",
                "Na\u010d\u00edt\u00e1n\u00ed dokon\u010deno", "POKRA\u010cUJTE TLA\u010c\u00cdTKEM 5/OK", "KONEC",
                "ZP\u011aT", "OK", "SPUSTIT DEMO", "SPUSTIT HRU!", "N\u00e1poveda",
                "NAV\u0160T\u00cdVIT WEBOV\u00c9 STR\u00c1NKY", "VYBRAT", "Tla\u010d\u00edtkem 5/OK spustte hru",
                "Spustit tla\u010d\u00edtkem 5/OK", "Free Stuff", "Free Content Available Every Month",
                "Free Content Available Every Month", "Tetris", "Zahrajte si svetov\u00fd hit!",
                "Zahrajte si svetov\u00fd hit!", "Sims 2", "Dejte sv\u00e9mu mobilu \u017eivot!",
                "Dejte sv\u00e9mu mobilu \u017eivot!", "Bejeweled",
                "Z\u00e1bava s presouv\u00e1n\u00edm klenot\u016f v mobilu!",
                "Z\u00e1bava s presouv\u00e1n\u00edm klenot\u016f v mobilu!", "Sims Pets",
                "Vezmete si \u0161tene a starejte se o nej.", "Vezmete si \u0161tene a starejte se o nej.",
                "Need for Speed ProStreet", "Nejlep\u0161\u00ed z\u00e1vody na svete",
                "Nejlep\u0161\u00ed z\u00e1vody na svete", "Harry Potter OOTP", "Lead Dumbledore's Army.",
                "Lead Dumbledore's Army.", "FIFA 09", "Dovedte sv\u016fj t\u00fdm ke sl\u00e1ve.",
                "Dovedte sv\u016fj t\u00fdm ke sl\u00e1ve.", "SimCity\u2122 Societies",
                "Postavte si vlastn\u00ed m\u011bsto!", "Postavte si vlastn\u00ed m\u011bsto!", "Fight Night",
                "Odrovnejte konkurenci.", "Odrovnejte konkurenci.", "Sims Bowling", "Perfektn\u00ed hra s koulemi!",
                "Perfektn\u00ed hra s koulemi!", "Simpsons", "Simpsonovi v mobilu.", "Simpsonovi v mobilu.",
                "Medal of Honor Airborne", "Sko\u010dte do boj\u016f druh\u00e9 svetov\u00e9 v\u00e1lky!",
                "Sko\u010dte do boj\u016f druh\u00e9 svetov\u00e9 v\u00e1lky!", "Tiger Woods 07",
                "Zahrajte si v nejvy\u0161\u0161\u00ed kategorii.", "Zahrajte si v nejvy\u0161\u0161\u00ed kategorii.",
                "Burnout", "Adrenalinov\u00fd svet vysok\u00fdch rychlost\u00ed.",
                "Adrenalinov\u00fd svet vysok\u00fdch rychlost\u00ed.", "Monopoly Here & Now",
                "Vybudujte si realitn\u00ed imp\u00e9rium v mobilu!", "Vybudujte si realitn\u00ed imp\u00e9rium v mobilu!",
                "Command & Conquer", "Strhuj\u00edc\u00ed bitevn\u00ed akce!!", "Strhuj\u00edc\u00ed bitevn\u00ed akce!!" } };
    }
}
