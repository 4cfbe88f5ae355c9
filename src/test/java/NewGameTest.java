import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameTestBase {

    @Test
    public void newGameRunsStageOneAndItsDoorLoadsStageThree() throws Exception {
        toMenu();
        menuKey(FIRE);
        select(1);
        playUntil(STATE_RUN_LEVEL, 100);
        assertEquals(STATE_RUN_LEVEL, GameScreen.state);
        assertEquals(1, GameScreen.stage);
        frames(5);
        // The player stands on the floor and walks right; the camera follows.
        Enemy player = player();
        int x = player.getX();
        press(RIGHT);
        frames(30);
        release(RIGHT);
        assertEquals(188, player.getY() + player.frameHeight);
        assertTrue(player.getX() > x + 50);
        assertEquals(GameScreen.DISPLAY_WIDTH / 2 - player.getX() - player.frameWidth / 2, GameScreen.g.getTranslateX());
        // Standing, a jump with LEFT turns the player and carries it left.
        frames(5);
        press(UP);
        press(LEFT);
        frames(1);
        x = player.getX();
        frames(2);
        release(LEFT);
        release(UP);
        assertFalse(player.facingRight);
        assertTrue(player.getX() < x);
        frames(10);
        // The door at the end saves stage 3 with the score and loads it.
        GameScreen.score = 300;
        // The archer walks behind the player when it passes the door: stage 3's floors lie lower,
        // so nothing may be moved on them before stage 3 is laid out.
        Enemy archer = enemies()[0];
        archer.respawn();
        archer.setPosition(player.getX() - 130, 188 - archer.frameHeight);
        frames(3);
        assertEquals(1, archer.state);
        throughDoor();
        assertEquals(3, GameScreen.stage);
        assertEquals(STATE_RUN_LEVEL, GameScreen.state);
        byte[] settings = record("JDB", 1);
        assertEquals(3, settings[1]);
        assertEquals(300, settings[2] & 0xFF | (settings[3] & 0xFF) << 8);
    }
}
