/*
 * Checks that CONTINUE brings back the stage and score saved when the door was passed, not the
 * ones reached afterwards. The door to stage 3 is passed at 300 points, and the game then ends in
 * a pit at 900; after name entry CONTINUE must load stage 3 with 300.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest extends GameTestBase {

    @Test
    public void continueLoadsTheSavedStageWithTheSavedScore() throws Exception {
        toMenu();
        newGame();
        GameScreen.score = 300;
        throughDoor();
        // The game goes on, then ends in a pit and is scored.
        GameScreen.score = 900;
        fallIntoFirstPit();
        frames(20);
        // A letter comes first, because FIRE with no letter typed leaves name entry open.
        release('2');
        release(FIRE);
        frames(20);
        waitKeypad();
        hold(FIRE, 2);
        assertEquals(STATE_MENU, GameScreen.state);
        menuKey(FIRE);
        assertEquals(MENU_CONTINUE, get(screen, "menuPage"));
        assertEquals(0, get(screen, "menuCursor"));
        menuKey(FIRE);
        playUntil(STATE_RUN_LEVEL, 100);
        assertEquals(STATE_RUN_LEVEL, GameScreen.state);
        assertEquals(3, GameScreen.stage);
        assertEquals(300, GameScreen.score);
    }
}
