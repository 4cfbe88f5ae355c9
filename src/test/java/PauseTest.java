/*
 * Pauses a running stage with the right soft key: the in-game menu must be open with no frame run,
 * and the music must not be playing. FIRE resumes. Item 3 of the in-game menu leads to the main
 * menu; START there opens a page whose first item is RESUME, with the cursor on it, and FIRE
 * returns to the stage unpaused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class PauseTest extends GameTestBase {

    @Test
    public void pauseOpensTheInGameMenuAndResumeReturnsToTheLevel() throws Exception {
        toMenu();
        newGame();
        press(SOFT_RIGHT);
        release(SOFT_RIGHT);
        assertEquals(STATE_MENU, GameScreen.state);
        assertEquals(MENU_INGAME, get(screen, "menuPage"));
        assertNotEquals(Player.STARTED, GameScreen.sounds[GameScreen.SOUND_MUSIC].getState());
        frames(1);
        menuKey(FIRE);
        assertEquals(STATE_RUN_LEVEL, GameScreen.state);
        frames(2);
        // MAIN MENU offers RESUME under START.
        press(SOFT_RIGHT);
        release(SOFT_RIGHT);
        select(3);
        assertEquals(MENU_MAIN, get(screen, "menuPage"));
        menuKey(FIRE);
        assertEquals("RESUME", ((String[]) get(screen, "menuItems"))[0]);
        assertEquals(0, get(screen, "menuCursor"));
        menuKey(FIRE);
        assertEquals(STATE_RUN_LEVEL, GameScreen.state);
        assertEquals(Boolean.FALSE, get(screen, "paused"));
    }
}
