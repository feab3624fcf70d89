/*
 * Builds the result of one finished game from points, level, lines and elapsed time, derives two
 * ratings, replaces the record kept for the current game mode when this result equals or beats it,
 * and saves preferences.
 */
package unnamed;

public final class ScoreEntry {
    public int points;
    public int level;
    public int lines;
    public int efficiency;
    public int power;
    public int tenths;
    public boolean isNewRecord;

    public ScoreEntry(int points, int level, int lines, long elapsedMs) {
        this.points = points;
        this.level = level;
        this.lines = lines;
        // Efficiency is zero without lines. Example: 17891 points at level 10 gives 17891 *
        // 10 * 100 / 1789110 = 10.
        this.efficiency = this.lines > 0 ? this.points * this.level * 100 / 1789110 : 0;
        // Continuing the example, power is 17891 / (1192 + 5) = 14.
        this.power = this.points / (1192 + this.efficiency / 2);
        // Elapsed milliseconds are stored in tenths of a second.
        tenths = (int) (elapsedMs / 100L);
        isNewRecord = false;

        // A tie with the stored record also replaces it, and only mode 0 keeps efficiency and
        // power.
        switch (GameMidlet.gameMode) {
        case 0:
            if (this.points >= GameMidlet.classicScore) {
                GameMidlet.classicScore = this.points;
                GameMidlet.classicLevel = this.level;
                GameMidlet.classicLines = this.lines;
                GameMidlet.classicEfficiency = efficiency;
                GameMidlet.classicPower = power;
                isNewRecord = true;
            }
            break;
        case 1:
            if (this.points >= GameMidlet.timedScore) {
                GameMidlet.timedScore = this.points;
                GameMidlet.timedLevel = this.level;
                GameMidlet.timedLines = this.lines;
                isNewRecord = true;
            }
            break;
        case 2:
            // Mode 2 records only finished runs with no lines left, and a lower time is
            // better.
            if (this.lines <= 0 && tenths <= GameMidlet.fortyLinesTime) {
                GameMidlet.fortyLinesTime = tenths;
                GameMidlet.fortyLinesScore = this.points;
                isNewRecord = true;
            }
            break;
        }

        // Preferences are saved on every construction, whether or not a record changed.
        AppController.savePrefs();
    }
}
