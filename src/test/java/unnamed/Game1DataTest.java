/*
 * Loads house data by its id through GameUtils and reads its first field. An unknown id fails with
 * a message that names the id.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class Game1DataTest {
	@Test
	public void houseDataLoadsThroughTheProjectAndAMissingIdFails() {
		byte[] house = GameUtils.loadGlobalData(34560);
		assertEquals(24, GameUtils.readOrWriteInt(0, house, 0, 2, false));
		try {
			GameUtils.loadGlobalData(1);
			fail();
		} catch (Exception e) {
			assertEquals("Failed to locate content: 1", e.getMessage());
		}
	}
}
