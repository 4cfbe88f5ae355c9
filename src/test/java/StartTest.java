import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest extends GameTestBase {

    @Test
    public void startReachesTheMainMenuWithMusicAndStores() throws Exception {
        // The game's own frame timer runs the intro.
        for (int i = 0; i < 100 && GameScreen.state != STATE_MENU; i++) {
            Thread.sleep(100);
        }
        assertEquals(STATE_MENU, GameScreen.state);
        takeFrames();
        assertEquals(MENU_MAIN, get(screen, "menuPage"));
        assertEquals(Player.STARTED, GameScreen.sounds[GameScreen.SOUND_MUSIC].getState());
        RecordStore scores = RecordStore.openRecordStore("JScoresDB", false);
        assertEquals(5, scores.getNumRecords());
        assertEquals(14, scores.getRecordSize(5));
        scores.closeRecordStore();
        assertNotNull(RecordStore.openRecordStore("JDB", false));
        // Down wraps from the last item to the first, up from the first to the last.
        menuKey(UP);
        assertEquals(5, get(screen, "menuCursor"));
        menuKey(DOWN);
        assertEquals(0, get(screen, "menuCursor"));
        // FIRE selects START: the continue page, whose disabled CONTINUE is skipped.
        menuKey(FIRE);
        frames(1);
        assertEquals(MENU_CONTINUE, get(screen, "menuPage"));
        assertEquals(1, get(screen, "menuCursor"));
    }
}
