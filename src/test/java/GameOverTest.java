/*
 * Ends a game in stage 3's first pit at 4321 points and checks name entry. The pit message is
 * shown, and OK is refused while no letter is typed. After '2' and '1', OK stores "A-" padded to
 * six characters, with the score in the next two bytes, low first, as record 1. The main menu then
 * offers CONTINUE.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameOverTest extends GameTestBase {

    @Test
    public void aFallIntoAPitLeadsToNameEntryAndOkStoresTheScore() throws Exception {
        toMenu();
        newGame();
        throughDoor();
        GameScreen.score = 4321;
        fallIntoFirstPit();
        assertEquals(STATE_ENTER_NAME, GameScreen.state);
        assertEquals("Dont fall in the ", ((String[]) get(screen, "wrappedLineArray"))[0]);
        frames(20);
        // OK needs a letter.
        press(SOFT_LEFT);
        release(SOFT_LEFT);
        frames(1);
        assertEquals(STATE_ENTER_NAME, GameScreen.state);
        release('2');
        release('1');
        press(SOFT_LEFT);
        release(SOFT_LEFT);
        frames(1);
        assertEquals(STATE_HIGH_SCORES, GameScreen.state);
        byte[] best = record("JScoresDB", 1);
        assertEquals("A-    ", new String(best, 0, 6));
        // 4321 is 0x10E1, so it fits in the two bytes read here.
        assertEquals(4321, best[6] & 0xFF | (best[7] & 0xFF) << 8);
        assertEquals("CONTINUE", ((String[]) get(screen, "e_menuContinue"))[0]);
    }
}
