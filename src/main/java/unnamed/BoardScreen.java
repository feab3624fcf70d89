/*
 * Runs a 10-row by 9-column gem-matching board. The player moves a cursor, picks a gem and swaps
 * it with a neighbour. Runs of three or more equal kinds are cleared, the columns collapse, new
 * gems fall in from the top, and chains repeat until the board settles. grid holds the kind in
 * each square (127 means empty) and is kept in step with the kinds set on the Cell objects in
 * cells, which draw and animate the squares; matchMarks holds the squares marked for removal.
 * onKeyPressed drives cursor and pick states 5 and 6, onTime advances every timed state from swap
 * through clear, collapse, refill, reshuffle and bonus, and scores and counters go to scoreBoard.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BoardScreen extends Unit {
    /**
     * Indexed by min(run length, 6) minus one: a run of 3 scores 10 and a run of 6 or more
     * scores 50.
     */
    private static final byte[] RUN_SCORES = {0, 0, 10, 20, 30, 50};
    /**
     * Indexed by min(comboCount, 9) - 1 once a move settles: a single match adds nothing, 2 add
     * 10, 5 add 50 and 9 or more add 200.
     */
    private static final int[] COMBO_SCORES = {0, 10, 20, 30, 50, 70, 100, 150, 200};
    /**
     * Indexed by min(comboCount, 4) - 1 and passed to statusBar.addTime: a combo of 2 adds 2, and
     * four or more add 5.
     */
    private static final byte[] COMBO_TIME_BONUSES = {0, 2, 3, 5};
    /**
     * Checker colours for the squares, set in onStart and shared by all instances;
     * drawCellBackground and the colours onStart gives the Cells follow the same pattern.
     */
    private static int lightColor;
    private static int darkColor;
    private ScreenStateC scoreBoard;
    private CountdownBar statusBar;
    /**
     * Pixel side of one square; square (row, col) sits at left + col * cellSize, top + row *
     * cellSize.
     */
    private int cellSize;
    /**
     * Cursor square; during a swap it holds the target, which may be one step off the board until
     * trySwap checks it.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Square the swap started from, copied from the cursor in state 6 and used to put the cursor
     * back after a failed swap.
     */
    private int prevRow;
    private int prevCol;
    /**
     * Deepest per-column gap from the last collapse; onTime scales the fall and refill waits by
     * it.
     */
    private int maxColumnHeight;
    private Cell[][] cells;
    private Cell selectedCell;
    private byte[][] grid;
    /**
     * Per square, the kind of a gem marked for removal, or 127; markMatches and findMove reset it,
     * so it holds only the current step's marks.
     */
    private byte[][] matchMarks;
    /**
     * Whether the last swap made a match; it stays set through that move's cascades.
     */
    private boolean swapMatched;
    /**
     * Per column, how many squares the last collapse removed: both how far the remaining gems
     * dropped and how many new gems refill from the top.
     */
    private byte[] columnHeights;
    /**
     * True from a swap until the first collapse, so the first clear of a move waits 1000 ms in
     * state 8 and later ones 250 ms.
     */
    private boolean settling;
    /**
     * Matches counted over one move and its cascades; trySwap and the bonus path reset it.
     */
    private byte comboCount;
    private byte cascadeCount;
    /**
     * Loaded once for all instances; bonusSprites[0] stays null.
     */
    private static Image bonusImage;
    private static FrameAnimation[] bonusSprites;
    /**
     * Bonus gems still to place, bonusLevel * 5 at the start of a bonus round.
     */
    private byte bonusGemsLeft;
    /**
     * 1 after startGame, raised by one per bonus round up to 4; each bonus gem scores bonusLevel *
     * 10.
     */
    private byte bonusLevel;
    /**
     * Lets a refill that was waiting when the game paused start on the next onTime without the
     * fall wait.
     */
    private boolean refillPending;

    BoardScreen(ScreenStateC scoreBoard, CountdownBar statusBar, int cellSize) {
        this.scoreBoard = scoreBoard;
        this.statusBar = statusBar;
        this.cellSize = cellSize;
    }

    /**
     * Applies the state to all 90 cells.
     */
    private void setAllStates(byte state) {
        for(byte row = 0; row < 10; ++row) {
            for(byte col = 0; col < 9; ++col) {
                this.cells[row][col].setState(state);
            }
        }

    }

    private static byte randomKind() {
        return (byte)Unit.game.randomInt(Cell.kindCount);
    }

    private void fillBoard() {
        // State 1 covers the fill; state 2 afterwards starts the timed lead-in in onTime.
        this.setState((byte) 1);

        // Refill until the board has no ready-made match and at least one possible move
        do {
            for(int row = 0; row < 10; ++row) {
                for(int col = 0; col < 9; ++col) {
                    byte kind = randomKind();
                    this.cells[row][col].setKind(kind, (byte) 0);
                    this.grid[row][col] = kind;
                }
            }
        } while(this.markMatches(false) > 0 || this.findMove()[0] == 0);

        this.setState((byte) 2);
    }

    /**
     * Counts equal kinds from (row, col) towards higher rows or columns and returns true for a run
     * of 3 or more. With apply set it also writes the kind into matchMarks, adds the run score and
     * keeps the longest run in scoreBoard.longestRun. An empty cell never starts a run.
     */
    private boolean checkLine(int row, int col, boolean vertical, boolean apply) {
        int length = 1;
        byte kind = this.grid[row][col];
        if (kind == 127) {
            return false;
        } else {
            boolean matched = false;
            int start = vertical ? row : col;

            // Runs only look forward, so each run is found from its first square; the bound is 10
            // rows when vertical and 9 columns otherwise.
            for(int pos = start + 1; pos < (vertical ? 10 : 9); ++pos) {
                int otherRow = vertical ? pos : row;
                int otherCol = vertical ? col : pos;
                // The second test stops at a square whose mark equals a marked start square's
                // mark. With apply set, a horizontal run of 4 in columns 0-3 is marked and scores
                // 20 from column 0, and the starts at columns 1-3 stop at once. With apply unset
                // nothing is marked, so columns 0 and 1 both report a run.
                if (this.grid[otherRow][otherCol] != kind || this.matchMarks[row][col] != 127 && this.matchMarks[row][col] == this.matchMarks[otherRow][otherCol]) {
                    break;
                }

                ++length;
            }

            if (length >= 3) {
                matched = true;
                if (apply) {
                    for(int offset = 0; offset < length; ++offset) {
                        this.matchMarks[vertical ? row + offset : row][vertical ? col : col + offset] = kind;
                    }

                    this.scoreBoard.addScore(RUN_SCORES[Math.min(length, RUN_SCORES.length) - 1]);
                    if (length > this.scoreBoard.longestRun) {
                        this.scoreBoard.longestRun = length;
                    }
                }
            }

            return matched;
        }
    }

    /**
     * Counts squares that start a run, not runs: a square starting both a row and a column run
     * counts once, and with apply unset a run of 4 counts twice. fillBoard and state 10 only test
     * the result against 0.
     */
    private int markMatches(boolean apply) {
        // Clearing first makes the start-square test in checkLine see only marks from this pass.
        clearMarks(this.matchMarks);
        int count = 0;

        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 9; ++col) {
                boolean horizontal = this.checkLine(row, col, false, apply);
                boolean vertical = this.checkLine(row, col, true, apply);
                if (horizontal || vertical) {
                    ++count;
                }
            }
        }

        // Only real moves feed the combo and scoreBoard.matches; fillBoard and findMove pass false.
        if (apply) {
            this.comboCount += count;
            this.scoreBoard.matches += count;
        }

        return count;
    }

    private void trySwap() {
        this.setState((byte) 7);
        // The swap is counted and the per-move counters reset even when the target turns out
        // invalid.
        this.scoreBoard.swaps++;
        this.comboCount = 0;
        this.cascadeCount = 0;
        this.settling = true;
        // The target is rejected when a step from an edge left the board or the target Cell is
        // finished; the cursor then returns to the start square and selectCell resumes state 5.
        if (this.cursorRow >= 0 && this.cursorRow < 10 && this.cursorCol >= 0 && this.cursorCol < 9 && !this.cells[this.cursorRow][this.cursorCol].isFinished()) {
            // grid is swapped first so markMatches(true) sees the new layout; it marks and scores
            // the runs at once.
            swapGems(this.grid, this.prevRow, this.prevCol, this.cursorRow, this.cursorCol);
            this.swapMatched = this.markMatches(true) > 0;
            this.cells[this.prevRow][this.prevCol].launch(this.swapMatched, this.cursorRow, this.cursorCol);
            this.cells[this.cursorRow][this.cursorCol].launch(this.swapMatched, this.prevRow, this.prevCol);
            if (!this.swapMatched) {
                // Without a match the grid is swapped back at once; only the Cells still show the
                // attempt until state 7 ends after 1100 ms.
                swapGems(this.grid, this.cursorRow, this.cursorCol, this.prevRow, this.prevCol);
                if (!this.statusBar.isWarning()) {
                    Unit.game.playSound(2, false);
                }
            }
        } else {
            this.cursorRow = this.prevRow;
            this.cursorCol = this.prevCol;
            this.selectCell();
        }
    }

    /**
     * Returns to cursor mode with selectedCell highlighted and counts a failed swap. From
     * trySwap's rejected path the cursor is already back, so both setState calls hit the same
     * square; from state 7 the first call resets the target square of the failed swap.
     */
    private void selectCell() {
        this.setState((byte) 5);
        this.cells[this.cursorRow][this.cursorCol].setState((byte) 2);
        this.selectedCell.setState((byte) 2);
        this.selectedCell.setSelected(true);
        this.scoreBoard.failedSwaps++;
    }

    /**
     * Marks one unmarked cell for removal and scores bonusLevel * 10, e.g. 30 at level 3. The walk
     * goes down the rows, then on to the next column, wrapping to (0, 0). If every cell is already
     * marked, nothing is placed, but bonusGemsLeft still drops.
     */
    private void placeBonusGem() {
        // State 12 makes onTime place the next gem every 250 ms.
        setState((byte) 12);
        int startRow = Unit.game.randomInt(10);
        int startCol = Unit.game.randomInt(9);
        int row = startRow;
        int col = startCol;
        // Walk from a random cell to the next one that is not yet marked
        while (matchMarks[row][col] != 127) {
            row++;
            if (row >= 10) {
                row = 0;
                col++;
                if (col >= 9) {
                    col = 0;
                }
            }
            if (row == startRow && col == startCol) {
                break;
            }
        }
        if (matchMarks[row][col] == 127) {
            matchMarks[row][col] = grid[row][col];
            cells[row][col].setState((byte) 6);
            scoreBoard.addScore(bonusLevel * 10);
        }
        bonusGemsLeft--;
    }

    /**
     * Shows every marked cell as clearing. cascadeCount counts steps within the current move. Only
     * steps after the first (fromSwap false) update the best in scoreBoard.bestCascade and bump
     * scoreBoard.cascades.
     */
    private void finishMove(boolean fromSwap) {
        // In state 8 onTime waits 1000 ms while settling is set and 250 ms otherwise, then
        // collapses.
        this.setState((byte) 8);

        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 9; ++col) {
                if (this.matchMarks[row][col] != 127) {
                    this.cells[row][col].setState((byte) 6);
                }
            }
        }

        // Example: the swap's clear makes cascadeCount 1 with no record; the next cascade makes it
        // 2 and may raise bestCascade to 2.
        ++this.cascadeCount;
        if (!fromSwap) {
            if (this.cascadeCount > this.scoreBoard.bestCascade) {
                this.scoreBoard.bestCascade = this.cascadeCount;
            }

            this.scoreBoard.cascades++;
        }

        // swapMatched stays set for the whole move, so each cascade step plays the sound too,
        // unless statusBar is in warning.
        if (this.swapMatched && !this.statusBar.isWarning()) {
            Unit.game.playSound(0, false);
        }

    }

    /**
     * Each unmarked gem falls by the number of marked squares below it in its column, and the top
     * squares of the column become empty. Example: rows 7 and 8 marked, row 9 not: row 9 stays,
     * rows 0-6 drop by 2 to rows 2-8, rows 0 and 1 empty, and columnHeights is 2.
     */
    private void collapseColumns() {
        this.setState((byte) 9);
        this.maxColumnHeight = 0;

        for(int col = 0; col < 9; ++col) {
            int row = 9;
            byte count = 0;

            // Shift unmatched gems down over the matched ones, counting the gaps
            while(row >= 0) {
                // Unmarked squares at the bottom are passed while count is still 0; later passes
                // of the outer loop begin on a marked square or end the column, so this loop then
                // does nothing.
                while(row >= 0 && this.matchMarks[row][col] == 127) {
                    --row;
                }

                while(row >= 0 && this.matchMarks[row][col] != 127) {
                    --row;
                    ++count;
                }

                while(row >= 0 && this.matchMarks[row][col] == 127) {
                    int target = row + count;
                    byte gem = this.grid[row][col];
                    // The Cell at target receives the gem with a drop of count squares, and grid
                    // is updated to match; the source square is overwritten later or emptied
                    // below.
                    this.cells[target][col].startDrop(count, gem);
                    this.grid[target][col] = gem;
                    --row;
                }
            }

            // Only the top count squares are left without a gem after the shift.
            for(int target = 0; target < count; ++target) {
                this.cells[target][col].setKind((byte) 127, (byte) 7);
                this.grid[target][col] = (byte) 127;
            }

            this.columnHeights[col] = count;
            if (count > this.maxColumnHeight) {
                this.maxColumnHeight = count;
            }
        }

        // From here on the move's cascade clears wait 250 ms in state 8.
        this.settling = false;
    }

    /**
     * Swaps the square with the one below (vertical) or to the right, looks for any run in a
     * window around both, then swaps back so grid is unchanged. For a downward swap at (4, 3),
     * vertical runs are checked from rows 2-7 in columns 3-4 and horizontal runs from rows 4-6 in
     * columns 1-5. checkLine reads matchMarks, so the marks must be clear, as findMove ensures; a
     * swap off the bottom or right edge gives false.
     */
    private boolean hasMoveAt(boolean vertical, int baseRow, int baseCol) {
        boolean found = false;
        int swapRow = vertical ? baseRow + 1 : baseRow;
        int swapCol = vertical ? baseCol : baseCol + 1;
        if (swapRow < 10 && swapCol < 9) {
            swapGems(this.grid, baseRow, baseCol, swapRow, swapCol);
            // A vertical run of 3 through a swapped square starts at most 2 rows above it; the
            // bounds are clamped to the board.
            int startRow = Math.max(baseRow - 2, 0);
            int endRow = Math.min(baseRow + (vertical ? 3 : 2), 9);
            int endCol = Math.min(baseCol + (vertical ? 1 : 2), 8);

            for(int row = startRow; row <= endRow; ++row) {
                for(int col = baseCol; col <= endCol; ++col) {
                    if (this.checkLine(row, col, true, false)) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                int startCol = Math.max(baseCol - 2, 0);
                int endColH = Math.min(baseCol + (vertical ? 2 : 3), 8);
                int endRowH = Math.min(baseRow + (vertical ? 2 : 1), 9);

                for(int row = baseRow; row <= endRowH; ++row) {
                    for(int col = startCol; col <= endColH; ++col) {
                        if (this.checkLine(row, col, false, false)) {
                            found = true;
                            break;
                        }
                    }
                }
            }

            swapGems(this.grid, swapRow, swapCol, baseRow, baseCol);
            return found;
        } else {
            return false;
        }
    }

    /**
     * Scans row by row and, at each square, tries the downward swap before the rightward one,
     * returning the first hit. With no move the result ends as {0, 10, 9}, so row and column mean
     * something only when result[0] is not 0.
     */
    private int[] findMove() {
        clearMarks(this.matchMarks);
        // result[0]: 0 = no move, 1 = swap right, 2 = swap down; result[1], result[2]: row and column
        int[] result = new int[3];

        for(result[1] = 0; result[1] < 10; ++result[1]) {
            for(result[2] = 0; result[2] < 9; ++result[2]) {
                if (this.hasMoveAt(true, result[1], result[2])) {
                    result[0] = 2;
                    return result;
                }

                if (this.hasMoveAt(false, result[1], result[2])) {
                    result[0] = 1;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Calling it twice with the same two squares restores the board, which trySwap and hasMoveAt
     * rely on.
     */
    private static void swapGems(byte[][] board, int row1, int col1, int row2, int col2) {
        byte kind = board[row1][col1];
        board[row1][col1] = board[row2][col2];
        board[row2][col2] = kind;
    }

    // 127 marks an empty or unmarked cell
    private static void clearMarks(byte[][] board) {
        for(byte row = 0; row < 10; ++row) {
            for(byte col = 0; col < 9; ++col) {
                board[row][col] = 127;
            }
        }

    }

    /**
     * A square is light when row and column have the same parity, e.g. (0, 0) light and (0, 1)
     * dark.
     */
    private void drawCellBackground(Graphics graphics, int row, int col) {
        boolean evenRow = row % 2 == 0;
        boolean light = col % 2 == 0 ? evenRow : !evenRow;
        int x = super.left + col * this.cellSize;
        int y = super.top + row * this.cellSize;
        graphics.setColor(light ? lightColor : darkColor);
        graphics.fillRect(x, y, this.cellSize, this.cellSize);
    }

    public final void onStart() {
        lightColor = 7757382;
        darkColor = 3748137;
        this.cells = new Cell[10][9];

        for(byte row = 0; row < 10; ++row) {
            boolean light = row % 2 == 0;

            for(byte col = 0; col < 9; ++col) {
                Cell cell = new Cell(this, row, col);
                cell.setBounds(super.left + col * this.cellSize, super.top + row * this.cellSize, this.cellSize, this.cellSize);
                // light starts from the row's parity and flips per column, giving the same pattern
                // as drawCellBackground.
                cell.setColor(light ? lightColor : darkColor);
                cell.onStart();
                this.cells[row][col] = cell;
                light = !light;
            }
        }

        this.grid = new byte[10][9];
        this.matchMarks = new byte[10][9];
        this.columnHeights = new byte[9];
        // The bonus assets are static and built once, so their centred position comes from the
        // first board's bounds.
        if (bonusImage == null) {
            bonusImage = GameCanvas2.loadImage("bonus.png", true);
            bonusSprites = new FrameAnimation[4];
            bonusSprites[0] = null;
            // The image is cut into three columns and six rows; sprite n is given the column
            // offset frameWidth * (n - 1).
            int frameWidth = bonusImage.getWidth() / (bonusSprites.length - 1);
            int frameHeight = bonusImage.getHeight() / 6;
            int frameX = super.left + (super.width - frameWidth) / 2;
            int frameY = super.top + (super.height - frameHeight) / 2;

            for(int index = 1; index < bonusSprites.length; ++index) {
                bonusSprites[index] = new FrameAnimation(bonusImage, frameX, frameY, frameWidth, frameHeight, (byte)6, frameWidth * (index - 1), 0, 0, frameHeight, 150L, true);
            }
        }

    }

    public final void startGame() {
        this.setState((byte) 0);
        this.setAllStates((byte) 0);
        clearMarks(this.grid);
        // fillBoard leaves the board in state 2, from which onTime runs the lead-in.
        this.fillBoard();
        this.bonusGemsLeft = 0;
        this.bonusLevel = 1;
    }

    /**
     * Marks every Cell too, so all 90 squares repaint.
     */
    public final void markDirty() {
        super.markDirty();

        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 9; ++col) {
                this.cells[row][col].markDirty();
            }
        }

    }

    public final void paint(Graphics graphics) {
        // During a swap the squares under the two moving cells are repainted in their checker
        // colour before the cells draw over them.
        if (this.getState() == 7) {
            this.drawCellBackground(graphics, this.prevRow, this.prevCol);
            this.drawCellBackground(graphics, this.cursorRow, this.cursorCol);
        }

        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 9; ++col) {
                this.cells[row][col].paint(graphics);
            }
        }

        // The frame is drawn one pixel outside the board, only on a paint after markDirty.
        if (super.dirty) {
            graphics.setColor(4210752);
            graphics.drawRect(super.left - 1, super.top - 1, super.width + 1, super.height + 1);
            super.dirty = false;
        }

    }

    public final void onTime(long now) {
        // The waits below are measured from super.lastUpdateTime.
        long elapsed = now - super.lastUpdateTime;
        switch(this.getState()) {
            case 2:
                // States 2 and 3 are a lead-in of 2000 ms each; state 3 ends by placing the cursor
                // at row 4, column 3 and starting statusBar.
                if (elapsed > 2000L) {
                    this.setState((byte) 3);
                    this.setAllStates((byte) 1);
                }
                break;
            case 3:
                if (elapsed > 2000L) {
                    this.setState((byte) 5);
                    this.cursorCol = 3;
                    this.cursorRow = 4;
                    this.selectedCell = this.cells[this.cursorRow][this.cursorCol];
                    this.selectedCell.setSelected(true);
                    this.statusBar.start();
                }
                break;
            case 5:
                // After a long idle time, highlight a possible move as a hint
                if (elapsed > 15000L && Unit.game.getMenuScene().isFlagOn(SaveData.extraIndex)) {
                    int[] move = this.findMove();
                    int direction = move[0];
                    if (direction != 0) {
                        int row = move[1];
                        int col = move[2];
                        // The first square blinks with true and its partner with false; direction
                        // 1 pairs with the square to the right and 2 with the one below, as
                        // findMove encodes.
                        this.cells[row][col].setBlinking(true, true);
                        switch(direction) {
                            case 1:
                                this.cells[row][col + 1].setBlinking(true, false);
                                break;
                            case 2:
                                this.cells[row + 1][col].setBlinking(true, false);
                                break;
                            default:
                                break;
                        }
                    }

                    this.setState((byte) 5);
                }
                break;
            case 7:
                // A matched swap finishes after 550 ms, a failed one after 1100 ms.
                if (elapsed > (this.swapMatched ? 550 : 1100)) {
                    if (this.swapMatched) {
                        // The Cells take the swapped kinds from grid, and selectedCell moves to
                        // the target square.
                        this.cells[this.prevRow][this.prevCol].setKind(this.grid[this.prevRow][this.prevCol], (byte) 2);
                        (this.selectedCell = this.cells[this.cursorRow][this.cursorCol]).setKind(this.grid[this.cursorRow][this.cursorCol], (byte) 2);
                        this.finishMove(true);
                    } else {
                        // selectCell runs before the cursor goes back, so its first setState
                        // resets the target square of the failed swap.
                        this.selectCell();
                        this.cursorRow = this.prevRow;
                        this.cursorCol = this.prevCol;
                    }
                }
                break;
            case 8:
                if (elapsed > (this.settling ? 1000 : 250)) {
                    this.collapseColumns();
                }
                break;
            case 9:
                // refillPending, set by pause, skips the fall wait. Otherwise the wait is 100 ms
                // per cell of the deepest gap plus 100, e.g. 400 ms for a gap of 3.
                if (this.refillPending || elapsed > (this.maxColumnHeight * 100 + 100)) {
                    this.refillPending = false;
                    this.setState((byte) 10);

                    for(byte col = 0; col < 9; ++col) {
                        // Rows 0 to columnHeights[col] - 1 are the squares collapseColumns emptied
                        // in this column.
                        for(byte row = 0; row < this.columnHeights[col]; ++row) {
                            byte kind = randomKind();
                            // New gems fall by the column's gap height, the same drop
                            // collapseColumns gives the shifted gems.
                            this.cells[row][col].startDrop(this.columnHeights[col], kind);
                            this.grid[row][col] = kind;
                        }
                    }
                }
                break;
            case 10:
                // After maxColumnHeight * 100 ms the refill has landed; any new run starts another
                // cascade through state 8.
                if (elapsed > (this.maxColumnHeight * 100)) {
                    if (this.markMatches(true) > 0) {
                        this.finishMove(false);
                    } else if (elapsed > (this.maxColumnHeight * 100 + 150)) {
                        if (this.comboCount > 0) {
                            this.statusBar.addTime(COMBO_TIME_BONUSES[Math.min(this.comboCount, COMBO_TIME_BONUSES.length) - 1]);
                            this.scoreBoard.addScore(COMBO_SCORES[Math.min(this.comboCount, COMBO_SCORES.length) - 1]);
                        }

                        clearMarks(this.matchMarks);
                        if (this.findMove()[0] == 0) {
                            // With no possible move the board goes to state 11, which after 2000
                            // ms refills the board while scoreBoard.getLevel() is not 0 and ends
                            // the game otherwise.
                            this.scoreBoard.noMoveBoards++;
                            this.scoreBoard.showMessage(LanguageStrings.noMovesMessage);
                            this.setState((byte) 11);
                            this.setAllStates((byte) 8);
                            if (this.selectedCell != null) {
                                this.selectedCell.setSelected(false);
                            }
                        } else if (this.scoreBoard.barPercent > 98) {
                            if (this.bonusLevel < 4) {
                                ++this.bonusLevel;
                            }

                            this.bonusGemsLeft = (byte)(this.bonusLevel * 5);
                            // bonusLevel is at least 2 after the raise, so sprites 1 to 3 are
                            // used.
                            FrameAnimation sprite = bonusSprites[this.bonusLevel - 1];
                            if (sprite != null) {
                                this.scoreBoard.showDialog(sprite);
                            }

                            this.placeBonusGem();
                            Unit.game.playSound(5, false);
                            Unit.game.vibrate(1000, false);
                        } else {
                            this.setState((byte) 5);
                            this.selectedCell.setSelected(true);
                        }
                    }
                }
                break;
            case 11:
                if (elapsed > 2000L) {
                    if (this.scoreBoard.getLevel() != 0) {
                        // fillBoard returns to state 2, so the lead-in and statusBar.start run
                        // again.
                        this.fillBoard();
                    } else {
                        this.scoreBoard.gameOver();
                    }
                }
                break;
            case 12:
                // Once bonusGemsLeft reaches 0 and the game is not ready, collapseColumns removes the
                // marked cells and the flow continues from state 9.
                if (elapsed > 250L) {
                    if (this.bonusGemsLeft > 0) {
                        this.placeBonusGem();
                    } else if (unnamed.Unit.game.isReady()) {
                        this.scoreBoard.gameOver();
                    } else {
                        // The bonus clear starts a fresh move with zero combo and cascade counts,
                        // and collapseColumns removes every marked square and leads to state 9.
                        this.comboCount = 0;
                        this.cascadeCount = 0;
                        this.statusBar.restart(false);
                        this.scoreBoard.hideMessage();
                        this.collapseColumns();
                    }
                }
                break;
            default:
                break;
        }

        // All cells get onTime after the board's own step, in every state.
        for(int row = 0; row < 10; ++row) {
            for(int col = 0; col < 9; ++col) {
                this.cells[row][col].onTime(now);
            }
        }

    }

    public final void onKeyPressed(int keyCode) {
        // Key code -10 is ignored before any game-action mapping.
        if (keyCode == -10) {
            return;
        }
        int action = Unit.game.getGameAction(keyCode);
        switch(this.getState()) {
            case 5:
                if (action == Canvas.LEFT) {
                    // The cursor wraps, e.g. left from column 0 goes to 8 and up from row 0 to 9.
                    this.cursorCol = this.cursorCol == 0 ? 8 : this.cursorCol - 1;
                } else if (action == Canvas.RIGHT) {
                    this.cursorCol = (this.cursorCol + 1) % 9;
                } else if (action == Canvas.UP) {
                    this.cursorRow = this.cursorRow == 0 ? 9 : this.cursorRow - 1;
                } else if (action == Canvas.DOWN) {
                    this.cursorRow = (this.cursorRow + 1) % 10;
                }

                // The selection follows the cursor on every key in state 5, including FIRE.
                this.selectedCell.setSelected(false);
                this.selectedCell = this.cells[this.cursorRow][this.cursorCol];
                this.selectedCell.setSelected(true);
                // FIRE picks the tile unless the tile is finished and moves
                // to state 6, where a direction swaps and FIRE cancels.
                if (action == Canvas.FIRE && !this.selectedCell.isFinished()) {
                    this.selectedCell.setState((byte) 3);
                    this.setState((byte) 6);
                }
                break;
            case 6:
                if (action == Canvas.FIRE) {
                    this.setState((byte) 5);
                    this.selectedCell.setState((byte) 2);
                } else {
                    // The start square is saved before the step; a step off the board is caught by
                    // trySwap.
                    this.prevRow = this.cursorRow;
                    this.prevCol = this.cursorCol;
                    this.selectedCell.setSelected(false);
                    if (action == Canvas.LEFT) {
                        --this.cursorCol;
                        this.trySwap();
                    } else if (action == Canvas.RIGHT) {
                        ++this.cursorCol;
                        this.trySwap();
                    } else if (action == Canvas.UP) {
                        --this.cursorRow;
                        this.trySwap();
                    } else if (action == Canvas.DOWN) {
                        ++this.cursorRow;
                        this.trySwap();
                    }
                }
                break;
            default:
                break;
        }

    }

    public final void tick(boolean restart, long now) {
        super.tick(restart, now);

        for(byte row = 0; row < 10; ++row) {
            for(byte col = 0; col < 9; ++col) {
                this.cells[row][col].tick(restart, now);
            }
        }

    }

    public final void pause(long now) {
        super.pause(now);
        // Only a pause while waiting in state 9 sets the flag; a pause in any other state clears
        // it.
        this.refillPending = this.getState() == 9;

        for(byte row = 0; row < 10; ++row) {
            for(byte col = 0; col < 9; ++col) {
                this.cells[row][col].pause(now);
            }
        }

    }
}
