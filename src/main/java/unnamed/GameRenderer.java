package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders entire game screen by combining various improvised UI buffers into the backbuffer.
 */
public final class GameRenderer {
	/** Last created instance. */	private static GameRenderer instance;
						// Playfield cell pixel dimensions.
	/** Largest cell size that fits the screen. */				static int		cellSize;
	/** Screen dimensions. */									private int		width, height;
									// Related to playfield.
	/** Playfield panel pixel dimensions. */					private int		boardLeft, boardInset, boardTop, boardPanelWidth, boardPixelWidth, boardPixelHeight;
									// Related to hold panel.
	/** Hold piece pixel display position. */					private int		holdDrawX, holdDrawY;
									// Related to level and goal panel.
	/** Level panel dimensions. */								private int		levelHeight, levelTop, levelCenterX, levelLabelY, goalLabelY;
	/** Next panel dimensions. */								private int		nextX, nextCenterX, nextTop, nextRowStep;
	/** Score panel dimensions. */								private int		scoreX, scoreHeight, scoreCenterX, scoreTop;

	/** Tile buffers: brick color ordinal, edge mask. */
															public static Image[][]	tileImages			= new Image[7][16];
	/** Ghost piece buffers, one per edge mask. */
															public static Image[]		shapeImages			= new Image[16];
	/** Font used for caption labels. */					private BitmapFont	font;
	/** Hold panel flush-buffer. */							private Image		holdBuffer;
	/** Level/goal progress flush-buffer. */				private Image		levelBuffer;
	/** Queued piece flush-buffer. */						private Image		nextBuffer;
	/** Playfield flush-buffer. */ 							private Image		boardBuffer;
	/** Score flush-buffer. */								private Image		scoreBuffer;
	/** Game flush-ready indicator. */						private boolean		ready;

	/**
	 * Default constructor. 
	 */
	public GameRenderer()
	{
		instance = this;
	}

	// Releases internal resources.
	public static void clearCache()
	{
		instance = null;

		for (int i = 0; i < 16; i++) {
			shapeImages[i] = null;
		}

		for (int cell = 0; cell < 7; cell++) {
			for (int j = 0; j < 16; j++) {
				tileImages[cell][j] = null;
			}
		}
	}

	// Precaches various brick and animation cells.
	public final void build(int width, int height)
	{
		// Picks the largest cell size for which the playfield and both side panels fit the screen.
		for (int i = 3; i <= 12; i++) {
			int leftWidth = (i << 2) + 4;
			if (leftWidth < 29) {
				leftWidth = 29;
			}
			int rightWidth = (i << 2) + 4;
			if (rightWidth < 41) {
				rightWidth = 41;
			}
			if ((i * 10) + leftWidth + rightWidth > width) {
				continue;
			}
			if (((i * 20) + 2) > height) {
				continue;
			}
			// If no size fits, cellSize keeps its previous value, which is zero on first use and
			// would make createImage fail.
			cellSize = i;
		}

			AppController.stepProgress();
			// Creates font only once.
		if (font == null) {
			font = new BitmapFont("/a5.fnt");
		}

			AppController.stepProgress();
	// Precaches brick cells for every color.
		for (int cell = 0; cell < 7; cell++) {
			AppController.stepProgress();
			// Base color of this brick type.
			int r, g, b;
			switch (cell) {
			case 0:
				r = 0x55; g = 0x55; b = 0xff;
				break;
			case 1:
				r = 0xff; g = 0x80; b = 0x00;
				break;
			case 2:
				r = 0x00; g = 0xc0; b = 0x00;
				break;
			case 3:
				r = 0xff; g = 0x00; b = 0x00;
				break;
			case 4:
				r = 0x00; g = 0xf0; b = 0xf0;
				break;
			case 5:
				r = 0xf0; g = 0xf0; b = 0x00;
				break;
			case 6:
				r = 0xfc; g = 0x00; b = 0xfc;
				break;
			default:
				r = 0x00; g = 0x00; b = 0x00;
				break;
			}

			// One cell per edge mask.
			for (int j = 0; j < 16; j++) {
				// Allocates piece brick 3D appearance.
				tileImages[cell][j] = Image.createImage(cellSize, cellSize);

				Image image = tileImages[cell][j];
				GameRenderer.drawPiece(image, cellSize, j, r, g, b);
			}
		}

		AppController.stepProgress();
		// Allocates ghost piece cells.
		for (int i = 0; i < 16; i++) {
			shapeImages[i] = Image.createImage(cellSize, cellSize);
			// Cleared mask bits mark the edges that get a border.
			boolean stateN = ((i & 1) == 0);
			boolean stateS = ((i & 2) == 0);
			boolean stateE = ((i & 4) == 0);
			boolean stateW = ((i & 8) == 0);

			Graphics sg;
			// Fills the cell with black.
			(sg = shapeImages[i].getGraphics()).setColor(0x000000);
			sg.fillRect(0, 0, cellSize, cellSize);
			// All drawing will be drawn with solid red color.
			sg.setColor(0xff0000);
			// Draws red border lines on the edges selected by the mask.
			int last = cellSize - 1;
			int inner = cellSize - 2;
			if (stateN) {
				drawEdge(sg, 0, 0, 0, stateS ? inner : last);
			}
			
			if (stateS) {
				drawEdge(sg, 0, inner, stateE ? inner : last, inner);
			}
			
			if (stateE) {
				drawEdge(sg, inner, 0, inner, stateS ? inner : last);
			}
			
			if (stateW) {
				drawEdge(sg, 0, 0, stateE ? inner : last, 0);
			}
			
			// Where two neighbouring sides both have neighbours, only a corner pixel is drawn,
			// which keeps diagonal gaps visible.
			if (!stateW && !stateN) {
				drawEdge(sg, 0, 0, 0, 0);
			}
			
			if (!stateW && !stateE) {
				drawEdge(sg, inner, 0, last, 0);
			}
			
			if (!stateS && !stateN) {
				drawEdge(sg, 0, inner, 0, last);
			}
			
			if (!stateS && !stateE) {
				drawEdge(sg, inner, inner, last, inner);
				drawEdge(sg, inner, inner, inner, last);
			}
		}

		this.width = width;
		this.height = height;
		
		AppController.stepProgress();
		setupLayout(1);
	}

	// Draws a bevelled brick cell; cleared mask bits mark the edges that get a border.
	private static void drawPiece(Image image, int size, int mask, int r, int g, int b)
	{
		Graphics gr = image.getGraphics();
		boolean edgeLeft = ((mask & 1) == 0);
		boolean edgeBottom = ((mask & 2) == 0);
		boolean edgeRight = ((mask & 4) == 0);
		boolean edgeTop = ((mask & 8) == 0);
		// Lighter and darker shades of the base color.
		int lightR = (r >= 135) ? 255 : r + 120;
		int lightG = (g >= 135) ? 255 : g + 120;
		int lightB = (b >= 135) ? 255 : b + 120;
		int darkR = (r <= 120) ? 0 : r - 120;
		int darkG = (g <= 120) ? 0 : g - 120;
		int darkB = (b <= 120) ? 0 : b - 120;
		int last = size - 1;
		int inner = size - 2;

		gr.setColor(r, g, b);
		gr.fillRect(0, 0, size, size);
		gr.setColor(lightR, lightG, lightB);
		if (edgeLeft) {
			drawEdge(gr, 0, 0, 0, last);
		}
		if (edgeTop) {
			drawEdge(gr, 0, 0, last, 0);
		}
		// The outer row is black and the row inside it is dark, which gives the bevelled look; the
		// right edge below repeats this.
		if (edgeBottom) {
			gr.setColor(0, 0, 0);
			drawEdge(gr, 0, last, last, last);
			gr.setColor(darkR, darkG, darkB);
			if (edgeRight) {
				drawEdge(gr, 0, inner, inner, inner);
			} else {
				drawEdge(gr, 0, inner, last, inner);
			}
		}
		if (edgeRight) {
			gr.setColor(0, 0, 0);
			drawEdge(gr, last, 0, last, last);
			gr.setColor(darkR, darkG, darkB);
			if (edgeBottom) {
				drawEdge(gr, inner, 0, inner, inner);
			} else {
				drawEdge(gr, inner, 0, inner, last);
			}
		}
		if (!edgeTop || !edgeLeft) {
			gr.setColor(lightR, lightG, lightB);
			drawEdge(gr, 0, 0, 0, 0);
		}
		if (edgeBottom && edgeLeft) {
			gr.setColor(r, g, b);
			drawEdge(gr, 0, inner, 0, inner);
		}
		if (edgeTop && edgeRight) {
			gr.setColor(r, g, b);
			drawEdge(gr, inner, 0, inner, 0);
		}
		if (!edgeBottom && !edgeRight) {
			gr.setColor(0, 0, 0);
			drawEdge(gr, last, last, last, last);
			gr.setColor(darkR, darkG, darkB);
			drawEdge(gr, inner, inner, last, inner);
			drawEdge(gr, inner, inner, inner, last);
		}
	}

	// Draws a line from one point to another.
	private static void drawEdge(Graphics g, int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
		// Prevent missing points.
		g.drawLine(x1, y1, x1, y1);
		g.drawLine(x2, y2, x2, y2);
	}

	/**
	 * Draws all UI components into the backbuffer.
	 * 
	 * @param	g		backbuffer.
	 * @param	game	game playing instance.
	 */
	public final void render(Graphics g, GameContext game)
	{
		// Prevents partial rendering before buffers are ready.
		if (!ready) {
			return;
		}

		// Refreshes the hold panel only if it's been modified.
		if (game.isHoldDirty()) {
			Graphics g2 = this.holdBuffer.getGraphics();
			// Restore to original background.
			g2.drawImage(AppController.backBuffer, 0, 0, (Graphics.LEFT | Graphics.TOP));
			if (game.heldPiece != null) {
				if (!game.isPaused()) {
					Tetromino2 piece = game.heldPiece.piece;
					int r = game.heldPiece.rotation;
					// Centers the piece in the panel.
					int x = holdDrawX + piece.getPivotX(r);
					int y = holdDrawY + piece.getPivotY(r);
					piece.drawOutline(g2, x, y, r);
					piece.drawSprites(g2, piece.tileSet, x, y, r);
				}
			}

			game.clearHoldDirty();
		}
		g.drawImage(this.holdBuffer, 0, 0, (Graphics.LEFT | Graphics.TOP));

		// Marks the counters dirty once the pending time has passed.
		ScoreCounter counter = game.stats;
		// goalDeltaHideTime holds an absolute time in milliseconds; zero means nothing is pending.
		if ((counter.goalDeltaHideTime > 0) && (System.currentTimeMillis() >= counter.goalDeltaHideTime)) {
			// Clears the goal change when its timer was armed.
			if (counter.goalDeltaTimed) {
				counter.goalDelta = 0;
			}
			counter.dirty = true;
			counter.goalDeltaHideTime = 0;
		}
		// Regenerates image buffers upon modification only.
		if (counter.dirty) {
			// Erases dynamic layer and restore to static background.
			Graphics g2 = levelBuffer.getGraphics();
			// The panel buffer starts at levelHeight on screen, so the background is copied with
			// that offset.
			g2.drawImage(AppController.backBuffer, 0, -levelHeight, (Graphics.LEFT | Graphics.TOP));
			
			ScoreCounter score = game.stats;
			int x = levelCenterX;
			int y = levelLabelY - 12 - 6;
			int y2 = goalLabelY - 12;
			// Level or time, depending on the game mode.
			if (GameMidlet.gameMode == 0) {
				ScoreCounter.drawScore(g2, x, y, score.level, false);
			} else {
				ScoreCounter.drawScore(g2, x, y, (int)score.clockSeconds, false);
			}
			// Goal, never below zero.
			ScoreCounter.drawScore(g2, x, y2, (score.goal > 0) ? score.goal : 0, false);
			// The goal change is drawn only when negative, using the alternative style.
			if (score.goalDelta < 0) {
				ScoreCounter.drawScore(g2, x, y2 + 7, score.goalDelta, true);
			}
			
			// Erases dynamic layer and restore to static background.
			g2 = scoreBuffer.getGraphics();
			g2.drawImage(AppController.backBuffer, -scoreX, -scoreHeight, (Graphics.LEFT | Graphics.TOP));
			
			// Represents score dynamically in the form of a numeric counter.
			score = game.stats;
			ScoreCounter.drawScore(g2, scoreCenterX, scoreTop - 12, score.score, false);
			
			game.stats.dirty = false;
		}
		g.drawImage(levelBuffer, 0, levelHeight, (Graphics.LEFT | Graphics.TOP));
		g.drawImage(scoreBuffer, scoreX, scoreHeight, (Graphics.LEFT | Graphics.TOP));

		// Refreshes the playfield only if it's been modified.
		Grid grid = game.board;
		if (grid.dirty) {
			// Erases canvas region.
			Graphics g2 = boardBuffer.getGraphics();
			g2.drawImage(AppController.backBuffer, -boardLeft, 0, (Graphics.LEFT | Graphics.TOP));

			// Draws landed colored bricks and flashing full rows.
			grid = game.board;
			int cellSize = GameRenderer.cellSize;
				// Pixel position where bricks should start painting.
			int y = this.boardTop;
				// Pixel position where bricks should start painting.
			int x = this.boardInset;

			// Cells are not drawn while paused.
			if (!grid.paused) {
				// Draws only those on-screen rows - the rest are merely invisible.
				for (int row = 10; row < 30; row++) {
					RowBuffer rowBuffer = grid.rows[row];
					// Full rows are filled with a gray shade.
					if (rowBuffer.isFull() && (grid.flashShade > 0)) {
						// A nonzero grid.flashShade is used as the gray level for full rows while they
						// flash.
						g2.setColor(grid.flashShade, grid.flashShade, grid.flashShade);
						g2.fillRect(x, y, 10 * cellSize, cellSize);
					} else {
						// Pixel position where bricks should start painting.
						int col = x;
						for (int column = 0; column < 10; column++) {
							// Color of this cell; zero is empty.
							byte brick = rowBuffer.colors[column];
							if (brick > 0) {
								// Brick colors run from 1 to 7 and map to tile rows 0 to 6.
								g2.drawImage(GameRenderer.tileImages[brick - 1][rowBuffer.flags[column]], col, y, (Graphics.LEFT | Graphics.TOP));
							}
							col += cellSize;
						}
					}
					y += cellSize;
				}
			}
			grid.dirty = false;
		}
		g.drawImage(boardBuffer, boardLeft, 0, (Graphics.LEFT | Graphics.TOP));

		// Refreshes the next-piece panel only if it's been modified.
		PieceQueue pq = game.pieceQueue;
		if (pq.dirty) {
			// Erases canvas region.
			Graphics g2 = nextBuffer.getGraphics();
			g2.drawImage(AppController.backBuffer, -nextX, 0, (Graphics.LEFT | Graphics.TOP));
				
			// Draws queued pieces.
			pq = game.pieceQueue;
			int x = nextCenterX;
			int y = nextTop;
			int offset = nextRowStep;
			// Clears the flag before drawing, so a paused or active queue leaves the panel empty
			// until it is next marked dirty.
			pq.dirty = false;
			if (!pq.paused && !pq.active) {
				for (int i = 0; i < 4; i++) {
					// Retrieves next piece to display,
					Tetromino2 brick = (Tetromino2)pq.nextPieces.elementAt(i);
					brick.drawOutline(g2, x + brick.getPivotX(0), y + brick.getPivotY(0), 0);
					brick.drawSprites(g2, brick.tileSet, x + brick.getPivotX(0), y + brick.getPivotY(0), 0);
					// Draws upcoming blocks from the top.
					y += offset;
				}
			}
		}
		g.drawImage(nextBuffer, nextX, 0, (Graphics.LEFT | Graphics.TOP));

		// Draws the falling piece directly into the backbuffer.
		if ((game.activePiece != null) && !game.isPaused()) {
			// Limit all drawing within the bounds of the playfield.
			g.setClip(boardLeft + boardInset, boardTop, boardPixelWidth, boardPixelHeight);
			ActivePiece falling = game.activePiece;
			int width = GameRenderer.cellSize;
				// Top-left of the playfield; the first 10 rows lie above the visible area.
			int x = boardLeft + boardInset;
			int y = boardTop - (10 * width) /* off=screen */;
			x += falling.x * width;
			int rotation = falling.rotation;
			// Ghost piece at its landing row.
			if (GameMidlet.ghostOn) {
				Tetromino2 brick = falling.piece;
				int ghostY = y + falling.ghostY * width;
				// Each rotation maps the block pixel offsets by a quarter turn: 1 swaps and
				// negates, 2 negates both, 3 swaps with the other sign.
				switch (rotation) {
				case 0:
					for (int i = 0; i < 4; i++) {
						int index = brick.getNeighborMask(i, rotation);
						g.drawImage(shapeImages[index], x + brick.blockPixelX[i], ghostY + brick.blockPixelY[i], (Graphics.LEFT | Graphics.TOP));
					}
					break;
				case 1:
					for (int i = 0; i < 4; i++) {
						int index = brick.getNeighborMask(i, rotation);
						g.drawImage(shapeImages[index], x - brick.blockPixelY[i], ghostY + brick.blockPixelX[i], (Graphics.LEFT | Graphics.TOP));
					}
					break;
				case 2:
					for (int i = 0; i < 4; i++) {
						int index = brick.getNeighborMask(i, rotation);
						g.drawImage(shapeImages[index], x - brick.blockPixelX[i], ghostY - brick.blockPixelY[i], (Graphics.LEFT | Graphics.TOP));
					}
					break;
				case 3:
					for (int i = 0; i < 4; i++) {
						int index = brick.getNeighborMask(i, rotation);
						g.drawImage(shapeImages[index], x + brick.blockPixelY[i], ghostY - brick.blockPixelX[i], (Graphics.LEFT | Graphics.TOP));
					}
					break;
				}
			}
				// Draws the falling piece at its current row.
			y += falling.y * width;
			falling.piece.drawSprites(g, falling.piece.tileSet, x, y, rotation);
		}
	}

	// Repaints the background and panel labels with the given scheme.
	public static void relayout(int colorScheme) {
		// This requires build to have run first; otherwise instance is null.
		instance.setupLayout(colorScheme);
	}

	// Paints the static background and lays out the panels.
	private void setupLayout(int scheme) {
		Graphics g2 = AppController.backBuffer.getGraphics();
		GradientPainter.drawNoisyGradient(AppController.backBuffer, scheme);
		
		// Computes the playfield geometry once.
		if (boardBuffer == null) {
			boardPixelWidth = cellSize * 10;
			boardPixelHeight = cellSize * 20;
			boardPanelWidth = boardPixelWidth + 3;
			// Calculate the actual pixel dimensions
			boardLeft = (width - boardPanelWidth) / 2 - 3;
			boardInset = 2;
			int off = height - boardPixelHeight;
			boardTop = off / 2;
			boardBuffer = Image.createImage(boardPanelWidth, height);
		}

		// Draws the square outline of the playfield onto the background.
		g2.setColor(0x000000);
		g2.fillRect(boardLeft + boardInset - 1, boardTop, boardPixelWidth + 1, boardPixelHeight);
		g2.setColor(0x00c8ff);
		g2.drawRect(boardLeft + boardInset - 2, boardTop - 1, boardPixelWidth + 2, boardPixelHeight + 1);

		// Hold label and panel.
		if (holdBuffer == null) {
			int w = boardLeft;
			int h = boardTop + 7 + (cellSize << 2) + 2;
			// Hold piece position.
			holdDrawX = w / 2;
			holdDrawY = h - (cellSize << 1);

			holdBuffer = Image.createImage(w, h);
		}
		font.drawText(g2, "HOLD", holdDrawX, boardTop - 1, Graphics.HCENTER);

		// Level and goal labels and panel.
		if (levelBuffer == null) {
			int w = holdBuffer.getWidth();
			levelHeight = holdBuffer.getHeight();
			levelCenterX = w / 2;
			
			int h = height - levelHeight;
			// Label positions of the level and goal counters.
			levelTop = boardTop + boardPixelHeight - 38 - levelHeight;
			levelLabelY = levelTop;
			goalLabelY = levelLabelY + 25;

			levelBuffer = Image.createImage(w, h);
		}
		if (GameMidlet.gameMode == 0) {
			font.drawText(g2, "LVL", levelCenterX, levelHeight + levelLabelY - 24 - 6, Graphics.HCENTER);
		} else {
			font.drawText(g2, "TIME", levelCenterX, levelHeight + levelLabelY - 24 - 6, Graphics.HCENTER);
		}
		font.drawText(g2, "GOAL", levelCenterX, levelHeight + goalLabelY - 24, Graphics.HCENTER);

		// Next label and panel.
		if (nextBuffer == null) {
			nextX = boardLeft + boardPanelWidth;
			int w = width - nextX;
			nextCenterX = w / 2;

			// Position and spacing of the queued pieces.
			nextTop = boardTop + 7 + 4 + cellSize;
			nextRowStep = (cellSize << 1) + 3;
			int h = nextTop + (nextRowStep << 2);

			nextBuffer = Image.createImage(w, h);
		}
		font.drawText(g2, "NEXT", nextX + nextCenterX, boardTop - 1, Graphics.HCENTER);

		// Score number panel.
		if (scoreBuffer == null) {
			int w = nextBuffer.getWidth();
			scoreX = nextX;
			scoreHeight = nextBuffer.getHeight();
			
			int h = height - scoreHeight;
			scoreCenterX = w / 2;
			// Lines the score number up with the goal counter on the opposite side.
			scoreTop = levelHeight + goalLabelY - scoreHeight;

			scoreBuffer = Image.createImage(w, h);
		}
		font.drawText(g2, "SCORE", scoreX + scoreCenterX, scoreHeight + scoreTop - 24, Graphics.HCENTER);

		ready = true;
	}
}
