/*
 * Checks game rules in a headless emulator whose record store lives in memory. start runs once
 * before any test: it seeds a store the game cannot read, then launches the game, whose shared
 * instance and helpers come from Game2Harness. The store test waits for the rebuild that launch
 * sets off; the other tests read texts and characters, score forced matches through the private
 * markMatches, compare a falling gem's pixels and fill the demo bar. Tests that change the static
 * language or the round level set them back to English and level 0.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class Game2RulesTest extends Game2Harness {

	@BeforeClass
	public static void start() throws Exception {
		// The emulator starts first, so the store opened below is its in-memory store, seeded
		// before launch reads it.
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
				"--usesystemclassloader", "shell.core.Main" });
		// a store without the flags record cannot be read
		RecordStore broken = RecordStore.openRecordStore("bejeweled2_rms", true);
		// One record of four zero bytes, against the two records the rebuilt store must hold.
		broken.addRecord(new byte[4], 0, 4);
		broken.closeRecordStore();
		launch();
	}

	@Test
	public void anUnreadableStoreIsRebuiltWithDefaultsAndTheUserIsTold() throws Exception {
		// Waits up to 3000 ms for the help menu to reach mode 0 before checking the rebuilt data.
		waitFor(() -> HelpMenu.getInstance().mode == 0, 3000);
		SaveData data = game.getMenuScene();
		assertEquals(0, data.getScore());
		assertTrue(data.isFlagOn(SaveData.soundIndex));
		RecordStore store = RecordStore.openRecordStore("bejeweled2_rms", false);
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();
		// Pressing FIRE must bring up the menu scene, with the board left in state 0.
		act(javax.microedition.lcdui.Canvas.FIRE);
		waitFor(() -> current() == get(game.getScene((byte) 0), "menu"), 3000);
		assertEquals(0, board().getState());
	}

	@Test
	public void flagsNeverRegisteredReadAsOnAndThosePastTheListAsOff() {
		assertTrue(game.getMenuScene().isFlagOn(SaveData.extraIndex));
		assertFalse(game.getMenuScene().isFlagOn((byte) 9));
	}

	@Test
	public void textsAreSeparatedByTildesWithOneCharacterSkipped() {
		assertEquals("first\nline", game.readText("test2.txt", 0));
		assertEquals("v1.1.0.0008", game.readText("test2.txt", 1));
		// An index past the last entry yields null, and so does a missing file.
		assertNull(game.readText("test2.txt", 2));
		assertNull(game.readText("missing.txt", 0));
	}

	@Test
	public void czechTextsAreReadAsUtf8AndOthersByteByByte() throws Exception {
		// UTF-8 input of one, two and three bytes: 0xC4 0x8D joins payload bits 00100 and 001101
		// into 0x10D.
		byte[] bytes = { 'a', (byte) 0xC4, (byte) 0x8D, (byte) 0xE2, (byte) 0x82, (byte) 0xAC };
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		assertEquals('a', LanguageStrings.readCzechChar(in));
		assertEquals('\u010D', LanguageStrings.readCzechChar(in));
		assertEquals('\u20AC', LanguageStrings.readCzechChar(in));
		try {
			// All six bytes are used up, so a further read must throw EOFException.
			LanguageStrings.readCzechChar(in);
			fail();
		} catch (EOFException e) {
		}
		// Without UTF-8 decoding, the lone byte 0xC4 becomes char 0xC4.
		assertEquals('\u00C4', LanguageStrings.readChar(new DataInputStream(new ByteArrayInputStream(bytes, 1, 1))));
		LanguageStrings.setLanguage("cs");
		assertEquals(2, LanguageStrings.languageIndex);
		LanguageStrings.setLanguage("xx");
		assertEquals(0, LanguageStrings.languageIndex);
		// languageIndex is static, so English is set back for the other tests.
		LanguageStrings.setLanguage("en");
	}

	@Test
	public void longerRunsScoreMoreUpToSixAndTheModeMultipliesTheScore() throws Exception {
		Method mark = BoardScreen.class.getDeclaredMethod("markMatches", boolean.class);
		mark.setAccessible(true);
		int[] scores = new int[4];
		onEvents(() -> {
			try {
				byte[][] grid = (byte[][]) get(board(), "grid");
				for (int i = 0; i < 4; i++) {
					byte[][] kinds = oneMoveBoard();
					// Run lengths along row 9 are 3, 4, 5 and then 7 for passes 0 to 3. Only the
					// first nine columns of the ten rows are copied into the grid.
					for (int c = 0; c < (i < 3 ? 3 + i : 7); c++)
						kinds[9][c] = 5;
					for (int r = 0; r < 10; r++)
						System.arraycopy(kinds[r], 0, grid[r], 0, 9);
					// Only the run of five is scored at level 1, giving 60.
					round().setLevel(i == 2 ? 1 : 0);
					// Each pass scores only the difference, so earlier passes do not add to it.
					int before = ((Integer) get(round(), "score")).intValue();
					mark.invoke(board(), Boolean.TRUE);
					scores[i] = ((Integer) get(round(), "score")).intValue() - before;
				}
				// Level 0 is set back for the other tests.
				round().setLevel(0);
			} catch (Exception e) {
				// Rethrown unchecked so that a reflection failure still fails the test.
				throw new RuntimeException(e);
			}
		});
		// a run of seven, which a refill can leave on the nine columns, scores as a run of six
		assertArrayEquals(new int[] { 10, 20, 60, 50 }, scores);
	}

	@Test
	public void aGemFallingInFromAboveTheBoardShowsItsLowerHalfFirst() {
		Cell cell = new Cell(board(), (byte) 0, (byte) 0);
		cell.startDrop(1, (byte) 3);
		// y puts half the gem above floorY, and the rows compared start at floorY and run half a
		// frame down.
		int size = Cell.getFrameWidth(), floor = ((Integer) get(cell, "floorY")).intValue(), y = floor - size / 2;
		int[] drawn = new int[size * size / 2], sheet = new int[size * size / 2];
		Image shot = Image.createImage(size, 320);
		Cell.drawGem(cell, shot.getGraphics(), null, 0, y, 6, 0);
		shot.getRGB(drawn, 0, size, 0, floor, size, size / 2);
		shot = Image.createImage(size, 320);
		// Anchor 20 is TOP|LEFT; shifting by 6*size puts frame 6 of the vertically stacked sheet
		// at y.
		shot.getGraphics().drawImage((Image) get(cell, "gemImage"), 0, y - 6 * size, 20);
		shot.getRGB(sheet, 0, size, 0, floor, size, size / 2);
		assertArrayEquals(sheet, drawn);
	}

	@Test
	public void combosFillTheDemoBarFourTimesFaster() {
		CountdownBar bar = (CountdownBar) get(round(), "statusBar");
		int before = ((Integer) get(bar, "offset")).intValue();
		onEvents(() -> bar.addTime(2));
		// 180000*2/100 is 3600 in integer arithmetic, times 4 gives 14400 added to the offset.
		assertEquals(before + 180000 * 2 / 100 * 4, ((Integer) get(bar, "offset")).intValue());
	}
}
