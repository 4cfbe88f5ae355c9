/*
 * Walks through the quit confirmation twice. FIRE at once goes back to the main menu. DOWN then
 * FIRE ends the MIDlet, and one more frame must leave gameTimer null, the music not playing and
 * the emulator no longer reporting this MIDlet as current.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameTestBase {

    @Test
    public void exitAsksNoReturnsAndYesEndsTheMidlet() throws Exception {
        toMenu();
        select(5);
        assertEquals(MENU_QUIT_CONFIRM, get(screen, "menuPage"));
        menuKey(FIRE);
        assertEquals(MENU_MAIN, get(screen, "menuPage"));
        select(5);
        menuKey(DOWN);
        // The last frame, without showing it: the emulator no longer paints for the MIDlet.
        waitKeypad();
        press(FIRE);
        release(FIRE);
        screen.updateFrame();
        assertNull(get(screen, "gameTimer"));
        assertNotEquals(Player.STARTED, GameScreen.sounds[GameScreen.SOUND_MUSIC].getState());
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
