package unnamed;

public final class ScoreEntry {
    public int points;
    public int level;
    public int remaining;
    public int rate;
    public int rank;
    public int seconds;
    public boolean isNewRecord;

    public ScoreEntry(int points, int level, int remaining, long elapsedMs) {
        this.points = points;
        this.level = level;
        this.remaining = remaining;
        // Rate is zero once nothing is remaining. Example: 17891 points at level 10 gives 17891 *
        // 10 * 100 / 1789110 = 10.
        this.rate = this.remaining > 0 ? this.points * this.level * 100 / 1789110 : 0;
        this.rank = this.points / (1192 + this.rate / 2);
        // Elapsed milliseconds are stored in tenths of a second, although the field is named
        // seconds.
        seconds = (int) (elapsedMs / 100L);
        isNewRecord = false;

        switch (GameMidlet.gameMode) {
        case 0:
            // The >= comparison means an equal score also replaces the record and counts as new.
            if (this.points >= GameMidlet.classicScore) {
                GameMidlet.classicScore = this.points;
                GameMidlet.classicLevel = this.level;
                GameMidlet.classicLines = this.remaining;
                GameMidlet.classicEfficiency = rate;
                GameMidlet.classicPower = rank;
                isNewRecord = true;
            }
            break;
        case 1:
            if (this.points >= GameMidlet.timedScore) {
                GameMidlet.timedScore = this.points;
                GameMidlet.timedLevel = this.level;
                GameMidlet.timedLines = this.remaining;
                isNewRecord = true;
            }
            break;
        case 2:
            // Mode 2 records only finished runs with nothing remaining, and a lower time is
            // better.
            if (this.remaining <= 0 && seconds <= GameMidlet.fortyLinesTime) {
                GameMidlet.fortyLinesTime = seconds;
                GameMidlet.fortyLinesScore = this.points;
                isNewRecord = true;
            }
            break;
        }

        // Records are saved on every new entry, even when nothing was beaten.
        AppController.savePrefs();
    }
}
