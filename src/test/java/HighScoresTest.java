/*
 * Writes two 14-byte records into the score store, then opens HIGH SCORES. The names and scores
 * must be listed in record order, with 0 in the third slot. The left soft key returns to the main
 * menu and clears highScoreNames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoresTest extends GameTestBase {

    @Test
    public void highScoresListTheStoreBestFirstAndGoBack() throws Exception {
        toMenu();
        RecordStore rs = RecordStore.openRecordStore("JScoresDB", false);
        // Score bytes are low first: 0xF4 + 1 * 256 = 500, and 44 + 1 * 256 = 300.
        rs.setRecord(1, new byte[] {'T', 'O', 'P', ' ', ' ', ' ', (byte) 0xF4, 1, 0, 0, 0, 0, 0, 0}, 0, 14);
        rs.setRecord(2, new byte[] {'L', 'O', 'W', ' ', ' ', ' ', 44, 1, 0, 0, 0, 0, 0, 0}, 0, 14);
        rs.closeRecordStore();
        select(2);
        assertEquals(STATE_HIGH_SCORES, GameScreen.state);
        frames(20);
        String[] names = (String[]) get(screen, "highScoreNames");
        int[] scores = (int[]) get(screen, "highScores");
        assertEquals("TOP   ", names[0]);
        assertEquals(500, scores[0]);
        assertEquals("LOW   ", names[1]);
        assertEquals(300, scores[1]);
        assertEquals(0, scores[2]);
        press(SOFT_LEFT);
        release(SOFT_LEFT);
        frames(1);
        assertEquals(STATE_MENU, GameScreen.state);
        assertEquals(MENU_MAIN, get(screen, "menuPage"));
        assertNull(get(screen, "highScoreNames"));
    }
}
