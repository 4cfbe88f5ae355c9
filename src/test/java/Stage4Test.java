/*
 * Runs on one shared stage-4 game in name order, so the pickup test runs before the exit test,
 * which kills the boss and ends the game. The setup goes to stage 4 only when the game is not
 * there yet, so the second test reuses the first test's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Stage4Test extends GameTestBase {

    @Before
    public void stageFour() throws Exception {
        if (GameScreen.stage != 4) {
            toMenu();
            newGame();
            throughDoor();
            throughDoor();
        }
    }

    @Test
    public void aPickupReturnsAfterADelayGrowingBySecondsUpToTwenty() throws Exception {
        assertEquals(4, GameScreen.stage);
        Enemy player = player();
        boolean[] healthVisible = (boolean[]) get(screen, "healthVisible");
        long[] healthReturnTime = (long[]) get(screen, "healthReturnTime");
        // The loop runs with 5000 and 19500; after 19500 the next delay would be 20500 but is
        // capped at 20000, and the following step, 34000, ends the loop.
        for (int delay = 5000; delay <= 20000; delay += 14500) {
            set(screen, "delayNext", Integer.valueOf(delay));
            player.health = 20;
            player.setPosition(60, player.getY());
            press(DOWN);
            frames(1);
            release(DOWN);
            assertEquals(50, player.health);
            assertFalse(healthVisible[0]);
            // Allows 100 ms between the pickup and this reading of the clock.
            assertEquals(delay, healthReturnTime[0] - System.currentTimeMillis(), 100);
            frames(1);
            assertFalse(healthVisible[0]);
            // The delay has passed.
            healthReturnTime[0] = System.currentTimeMillis() - 1;
            frames(1);
            assertTrue(healthVisible[0]);
            assertEquals(Math.min(delay + 1000, 20000), get(screen, "delayNext"));
        }
    }

    @Test
    public void theExitEndsTheGameOnlyAfterTheBossDies() throws Exception {
        Enemy boss = enemies()[0];
        assertEquals(1, enemies().length);
        assertEquals(4, boss.kind);
        Enemy player = player();
        player.health = 50;
        // At x 440 the exit is reached, but with the boss alive the level keeps running.
        player.setPosition(440, player.getY());
        frames(2);
        assertEquals(STATE_RUN_LEVEL, GameScreen.state);
        boss.health = 0;
        player.setPosition(440, player.getY());
        frames(2);
        assertEquals(STATE_ENTER_NAME, GameScreen.state);
        assertEquals("CONGRATULATIONS!!!", ((String[]) get(screen, "wrappedLineArray"))[0]);
        assertTrue(((Boolean) get(screen, "inputName")).booleanValue());
    }
}
