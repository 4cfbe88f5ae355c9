import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Stage3Test extends GameTestBase {

    @Test
    public void stageThreeHasFloorsSlidersAndADoorToStageFour() throws Exception {
        toMenu();
        newGame();
        throughDoor();
        assertEquals(3, GameScreen.stage);
        Enemy player = player();
        // The player starts on the first floor and walks both ways without falling.
        frames(3);
        assertEquals(194, player.getY() + player.frameHeight);
        press(LEFT);
        frames(10);
        release(LEFT);
        press(RIGHT);
        frames(20);
        release(RIGHT);
        frames(5);
        assertEquals(194, player.getY() + player.frameHeight);
        assertTrue(player.getX() > 40);

        // The first pit's slider carries a player standing on it over the pit.
        player.setPosition(180, player.getY());
        frames(2);
        int[][] pits = (int[][]) get(screen, "pits");
        assertTrue(((boolean[]) get(screen, "sliderPlaced"))[0]);
        int sliderX = ((Integer) get(screen, "sliderX")).intValue();
        int sliderY = ((Integer) get(screen, "sliderY")).intValue();
        player.setPosition(sliderX - 8, sliderY - player.frameHeight + 8);
        frames(12);
        assertTrue(player.getY() + player.frameHeight <= sliderY + 8);
        assertEquals(((Integer) get(screen, "sliderX")).intValue() - 8, player.getX());
        assertTrue(player.getX() > pits[0][0] && player.getX() < pits[0][0] + 192);

        // The door at the end saves stage 4 and loads it.
        throughDoor();
        assertEquals(4, GameScreen.stage);
        assertEquals(4, record("JDB", 1)[1]);
    }
}
