import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest extends GameTestBase {

    @Test
    public void practiceKeepsThePlayerOnItsFloorAndTheSoftKeyRestoresIt() throws Exception {
        toMenu();
        Enemy player = player();
        // An unusual position, so the last asserts can show that leaving practice for the CONTINUE
        // page puts the player back where it was rather than anywhere else.
        player.setPosition(7, 9);
        menuKey(FIRE);
        select(2);
        assertEquals(STATE_PRACTICE, GameScreen.state);
        frames(20);
        assertEquals(163, player.getY() + player.frameHeight);
        int x = player.getX();
        press(LEFT);
        frames(15);
        release(LEFT);
        frames(5);
        assertTrue(player.getX() < x);
        assertEquals(163, player.getY() + player.frameHeight);
        press(RIGHT);
        frames(25);
        release(RIGHT);
        frames(5);
        assertTrue(player.getX() > x);
        assertEquals(163, player.getY() + player.frameHeight);
        press(FIRE);
        frames(1);
        release(FIRE);
        assertEquals(6, player.state);
        press(SOFT_LEFT);
        release(SOFT_LEFT);
        frames(1);
        assertEquals(STATE_MENU, GameScreen.state);
        assertEquals(MENU_CONTINUE, get(screen, "menuPage"));
        assertEquals(7, player.getX());
        assertEquals(9, player.getY());
    }
}
