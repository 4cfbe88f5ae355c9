/*
 * Fights on stage 1 through real key presses: a high swing, an enemy's blow, a thrown knife and a
 * charged bomb. Each is checked on the health, lives, score and bomb charge it should change. The
 * setup starts a new game only when no stage is running, so the tests can share one level in the
 * same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class FightTest extends GameTestBase {

    private Enemy player;
    private Enemy enemy;

    /**
     * A running stage 1 with the player on the floor, enemy 1 (kind 2) alive before it and the
     * archer out of the way.
     */
    @Before
    public void fight() throws Exception {
        if (GameScreen.state != STATE_RUN_LEVEL) {
            toMenu();
            newGame();
        }
        player = player();
        press(RIGHT);
        frames(3);
        release(RIGHT);
        frames(3);
        enemies()[0].setPosition(3000, enemies()[0].getY());
        enemy = enemies()[1];
        enemy.respawn();
        // Sets the enemy's bottom edge to 188, the line the player's feet stand on in stage 1, and
        // places it 35 px to the player's right.
        enemy.setPosition(player.getX() + 35, 188 - enemy.frameHeight);
    }

    @Test
    public void aHighSwingHurtsTheEnemyAndScores() throws Exception {
        GameScreen.score = 0;
        press(UP);
        press(FIRE);
        frames(1);
        release(FIRE);
        release(UP);
        assertEquals(30, enemy.health);
        assertEquals(25, GameScreen.score);
    }

    @Test
    public void anEnemyStrikeHurtsThePlayer() throws Exception {
        player.health = 50;
        // Polls up to 300 frames for the first change of health, so the assert sees exactly one
        // blow of 5.
        for (int i = 0; i < 300 && player.health == 50; i++) {
            frames(1);
        }
        assertEquals(45, player.health);
    }

    @Test
    public void aKnifeCostsALifeAndAChargedBombKillsTheEnemiesInView() throws Exception {
        player.lives = 5;
        // At 120 px the enemy stands beyond the swing, so FIRE throws a knife: shotType 1 and one
        // life fewer are expected.
        enemy.setPosition(player.getX() + 120, enemy.getY());
        press(FIRE);
        frames(1);
        release(FIRE);
        frames(8);
        assertEquals(4, player.lives);
        assertEquals(1, player.shotType);

        frames(20);
        enemy.health = 50;
        enemy.setPosition(player.getX() + 120, enemy.getY());
        // A full charge of 5 makes the next FIRE a bomb (shotType 2). It must kill the enemy,
        // empty the charge and leave the lives at 4.
        GameScreen.bombCharge = 5;
        press(FIRE);
        frames(1);
        release(FIRE);
        for (int i = 0; i < 40 && enemy.health > 0; i++) {
            frames(1);
        }
        assertEquals(2, player.shotType);
        assertEquals(0, enemy.health);
        assertEquals(5, enemy.state);
        assertEquals(0, GameScreen.bombCharge);
        assertEquals(4, player.lives);
    }
}
