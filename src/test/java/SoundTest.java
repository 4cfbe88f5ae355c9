/*
 * Checks that picking a volume in the options menu changes the global volume and the music at
 * once, and saves the level in the low two bits of the first byte of record 1 in the JDB store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends GameTestBase {

    @Test
    public void aVolumeIsAppliedAtOnceAndSaved() throws Exception {
        toMenu();
        Player music = GameScreen.sounds[GameScreen.SOUND_MUSIC];
        select(1);
        select(0);
        assertEquals(MENU_VOLUME, get(screen, "menuPage"));
        assertEquals(2, get(screen, "menuCursor"));
        // The volume page opens with the third item chosen; two UPs reach the first, which gives
        // volume 0 and leaves the music not playing.
        menuKey(UP);
        menuKey(UP);
        menuKey(FIRE);
        assertEquals(0, GameScreen.volume);
        assertNotEquals(Player.STARTED, music.getState());
        assertEquals(0, record("JDB", 1)[0] & 3);
        assertEquals(MENU_OPTIONS, get(screen, "menuPage"));
        select(0);
        select(3);
        assertEquals(100, GameScreen.volume);
        assertEquals(3, record("JDB", 1)[0] & 3);
        // Any key in the menu starts the music again.
        menuKey(DOWN);
        assertEquals(Player.STARTED, music.getState());
    }
}
