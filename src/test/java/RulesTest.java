/*
 * Checks single rules of the game by calling private methods and reading fields through reflection
 * on the running screen. The rules covered are text wrapping, the five-entry score table, the
 * settings record, name-entry keys, damage from strike and hit, bomb charging on kills and the
 * layer loading of each stage. Each test starts from the main menu, and the tests change shared
 * static state such as score, stage and attackState.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, on the running game.
 */
public class RulesTest extends GameTestBase {

    @Before
    public void menu() throws Exception {
        toMenu();
    }

    /**
     * Calls wrapText with the width and 0, takes its return as the line count and copies only that
     * many entries of wrappedLineArray.
     */
    private static String[] wrap(String text, int width) throws Exception {
        int count = ((Integer) call(screen, "wrapText", text, Integer.valueOf(width), Integer.valueOf(0))).intValue();
        String[] lines = new String[count];
        System.arraycopy((String[]) get(screen, "wrappedLineArray"), 0, lines, 0, count);
        return lines;
    }

    @Test
    public void wrapTextBreaksAtTildesAfterBreakCharactersAndAtTheWidth() throws Exception {
        // A tilde breaks the line, and a doubled tilde breaks only once; a space between two
        // tildes stays as a line of its own.
        assertArrayEquals(new String[] {"AB", "CD", " ", "EF"}, wrap("AB~~CD~ ~EF", 156));
        // Too wide for 156 px, the text breaks after the comma and space, keeping the space at the
        // line end.
        assertArrayEquals(new String[] {"HELLO WORLD, ", "THIS IS LONG"}, wrap("HELLO WORLD, THIS IS LONG", 156));
        // With no break character the line is cut at the width: 15 letters fit in 156 px here.
        assertArrayEquals(new String[] {"ABCDEFGHIJKLMNO", "PQRS"}, wrap("ABCDEFGHIJKLMNOPQRS", 156));
    }

    /**
     * Pads or cuts the name to six characters, puts it in name_array and stores the current score.
     */
    private static void saveScore(String name, int score) throws Exception {
        set(screen, "name_array", (name + "      ").substring(0, 6).toCharArray());
        GameScreen.score = score;
        call(screen, "saveScore");
    }

    /**
     * Reads records 1 to 5, each a six-character name then a score in three bytes, low first, and
     * joins each trimmed name with its score.
     */
    private static String scores() throws Exception {
        String s = "";
        for (int id = 1; id <= 5; id++) {
            byte[] r = record("JScoresDB", id);
            s += new String(r, 0, 6).trim() + (r[6] & 0xFF | (r[7] & 0xFF) << 8 | (r[8] & 0xFF) << 16) + " ";
        }
        return s;
    }

    @Test
    public void saveScoreInsertsInPlaceDropsTheFifthAndSkipsZero() throws Exception {
        // Five scores given out of order must end up highest first in records 1 to 5.
        saveScore("E", 500);
        saveScore("C", 300);
        saveScore("D", 400);
        saveScore("B", 200);
        saveScore("A", 100);
        assertEquals("E500 D400 C300 B200 A100 ", scores());
        // 70000 = 0x011170 needs the third byte; it goes to the top, Y goes between D and C, and A
        // drops out.
        saveScore("X", 70000);
        saveScore("Y", 350);
        assertEquals("X70000 E500 D400 Y350 C300 ", scores());
        // A score of 0 leaves the table unchanged.
        saveScore("Z", 0);
        assertEquals("X70000 E500 D400 Y350 C300 ", scores());
    }

    /**
     * Record 1 of JDB is five bytes: a first byte expected to be 7 for volume 100 with vibra on
     * and 1 for volume 33 with it off, then the stage, then the score in three bytes, low first.
     */
    @Test
    public void theSettingsRecordKeepsVolumeVibrationStageAndScore() throws Exception {
        GameScreen.volume = 100;
        set(screen, "vibra", Boolean.TRUE);
        GameScreen.stage = 3;
        GameScreen.score = 0x123456;
        call(screen, "saveSettings");
        assertArrayEquals(new byte[] {7, 3, 0x56, 0x34, 0x12}, record("JDB", 1));
        GameScreen.volume = 33;
        set(screen, "vibra", Boolean.FALSE);
        call(screen, "saveSettings");
        assertEquals(1, record("JDB", 1)[0]);
        // A start reads the record back.
        GameScreen.stage = 0;
        set(screen, "vibra", Boolean.TRUE);
        // startGame must replace the stage 0 and vibra true set here with the stored 3 and false,
        // and read volume 33 back.
        screen.startGame();
        // startGame schedules the frame timer again, so the test takes the frames over at once.
        takeFrames();
        assertEquals(33, GameScreen.volume);
        assertEquals(Boolean.FALSE, get(screen, "vibra"));
        assertEquals(3, GameScreen.stage);
        assertEquals("CONTINUE", ((String[]) get(screen, "e_menuContinue"))[0]);
    }

    /**
     * Releases the key and reads the character just before current_char_index, the slot the key
     * last wrote.
     */
    private static char typed(int key) throws Exception {
        release(key);
        int index = ((Integer) get(screen, "current_char_index")).intValue();
        return ((char[]) get(screen, "name_array"))[index - 1];
    }

    @Test
    public void nameEntryCyclesLettersThenTheDigit() throws Exception {
        set(screen, "inputName", Boolean.TRUE);
        release(FIRE);
        assertEquals(Boolean.TRUE, get(screen, "inputName"));
        // Repeated presses of one key cycle through its letters, then its digit, then start over:
        // 2 gives A, B, C, 2, A.
        assertEquals('A', typed('2'));
        assertEquals('B', typed('2'));
        assertEquals('C', typed('2'));
        assertEquals('2', typed('2'));
        assertEquals('A', typed('2'));
        assertEquals('P', typed('7'));
        assertEquals('Q', typed('7'));
        assertEquals('R', typed('7'));
        assertEquals('S', typed('7'));
        assertEquals('7', typed('7'));
        assertEquals('T', typed('8'));
        // Only if the second 8 gives U is the third compared with V; otherwise the space makes the
        // assert fail.
        assertEquals('V', typed('8') == 'U' ? typed('8') : ' ');
        assertEquals('W', typed('9'));
        typed('9');
        typed('9');
        assertEquals('Z', typed('9'));
        // Key 1 gives '-', and each of the two presses fills its own place.
        assertEquals('-', typed('1'));
        assertEquals('-', typed('1'));
        assertEquals("A7VZ--", new String((char[]) get(screen, "name_array")));
        // Clear deletes the last letter; OK takes the name.
        release(-8);
        assertEquals("A7VZ- ", new String((char[]) get(screen, "name_array")));
        release(FIRE);
        assertEquals(Boolean.FALSE, get(screen, "inputName"));
    }

    /**
     * Builds enemies of kinds 2, 1 and 4 and a kind-0 player straight from their images, and sets
     * the static attackState before each strike. The health left after each strike shows that the
     * damage depends on both the kind and attackState.
     */
    @Test
    public void strikesHurtByKindAndAttack() throws Exception {
        Enemy e2 = new Enemy(Image.createImage("/e2.png"), 82, 74, 2);
        Enemy e1 = new Enemy(Image.createImage("/e1.png"), 49, 65, 1);
        Enemy e4 = new Enemy(Image.createImage("/e4.png"), 69, 82, 4);
        Enemy hero = new Enemy(Image.createImage("/player.png"), 86, 75, 0);
        GameScreen.score = 0;
        Enemy.attackState = 3;
        assertTrue(e2.strike(1, false));
        assertEquals(30, e2.health);
        assertEquals(25, GameScreen.score);
        Enemy.attackState = -1;
        e1.strike(1, false);
        assertEquals(5, e1.health);
        Enemy.attackState = 2;
        e4.strike(1, false);
        assertEquals(48, e4.health);
        // A ducking enemy takes only a high swing.
        e2.state = 2;
        Enemy.attackState = 1;
        assertFalse(e2.strike(1, false));
        assertEquals(30, e2.health);
        // The player takes 5, and nothing while its own attack is on.
        assertFalse(hero.strike(1, false));
        Enemy.attackState = 0;
        assertTrue(hero.strike(1, false));
        assertEquals(45, hero.health);
        // A strike to 0 kills.
        Enemy.attackState = 3;
        // From the 5 left after its first strike, e1 falls to 0 under attackState 3 and enters
        // state 5.
        e1.strike(1, false);
        assertEquals(0, e1.health);
        assertEquals(5, e1.state);
        // attackState is static and shared with the live game, so it is put back to 0 for the
        // other tests.
        Enemy.attackState = 0;
    }

    /**
     * With attackState 0, hit(false, true) takes kind 2 to 25 health and scores 15, and takes the
     * player to 46.
     */
    @Test
    public void hitsHurtByKindFacingAndCrouching() throws Exception {
        Enemy e2 = new Enemy(Image.createImage("/e2.png"), 82, 74, 2);
        Enemy hero = new Enemy(Image.createImage("/player.png"), 86, 75, 0);
        GameScreen.score = 0;
        Enemy.attackState = 0;
        assertTrue(e2.hit(false, true));
        assertEquals(25, e2.health);
        assertEquals(15, GameScreen.score);
        assertTrue(hero.hit(false, true));
        assertEquals(46, hero.health);
        // Ducking, it lets a high knife pass and takes a low one facing it without harm.
        e2.state = 2;
        assertFalse(e2.hit(false, false));
        assertTrue(e2.hit(true, false));
        assertEquals(25, e2.health);
        // Enemies with ducking set are not hit at all.
        e2.ducking = true;
        assertFalse(e2.hit(true, true));
        e2.ducking = false;
        e2.state = 0;
        // Back in state 0 with ducking off, e2 hit with (true, false) goes from 25 to 0 and enters
        // state 5.
        assertTrue(e2.hit(true, false));
        assertEquals(0, e2.health);
        assertEquals(5, e2.state);
    }

    /**
     * Defeats a kind-3 enemy twice after loadLayout(1), running updateFrame until it leaves state
     * 5, at most 40 times. It must then be in state 0 with 50 health. The charge stays capped at
     * 5, starting from 4, while bombFadeEnd drops 45 per kill: 360, then 315, then 270.
     */
    @Test
    public void eachKillChargesTheBombUpToFive() throws Exception {
        Enemy e3 = new Enemy(Image.createImage("/e3.png"), 70, 74, 3);
        e3.loadLayout(1);
        GameScreen.bombCharge = 4;
        GameScreen.bombFadeEnd = 360;
        for (int kill = 0; kill < 2; kill++) {
            e3.onDefeat(false);
            for (int i = 0; i < 40 && e3.state == 5; i++) {
                e3.updateFrame(0, false);
            }
            assertEquals(0, e3.state);
            assertEquals(50, e3.health);
            assertEquals(5, GameScreen.bombCharge);
            assertEquals(360 - 45 * (kill + 1), GameScreen.bombFadeEnd);
        }
    }

    /**
     * For stages 1, 3 and 4, startLevel must start the MapLoaderTask kept in mapLoader, which adds
     * one layer per run on its own timer. The test polls its step every 75 ms, up to 40 times,
     * until every layer is in.
     */
    @Test
    public void startLevelLoadsEachStagesLayersOnItsTimer() throws Exception {
        // Each row holds a stage, its layer count, and the width and height of each layer in
        // tiles.
        int[][] sizes = {{1, 3, 237, 13}, {3, 3, 237, 13}, {4, 1, 30, 14}};
        for (int i = 0; i < sizes.length; i++) {
            GameScreen.stage = sizes[i][0];
            call(screen, "startLevel");
            MapLoaderTask loader = (MapLoaderTask) get(screen, "mapLoader");
            for (int wait = 0; wait < 40 && loader.step < sizes[i][1]; wait++) {
                Thread.sleep(75);
            }
            Backdrop[] layers = (Backdrop[]) get(screen, "backgroundLevel");
            assertEquals(sizes[i][1], layers.length);
            for (int j = 0; j < layers.length; j++) {
                assertEquals(sizes[i][2], layers[j].getWidth());
                assertEquals(sizes[i][3], layers[j].getHeight());
            }
            // The ground layer's floor row lies on the stage's floor.
            int floorRow = layers.length == 1 ? 12 : 11;
            // For stage 1 the expected 188 means y + 11 * 16 = 188, so the ground layer sits at y
            // = 12.
            assertEquals(GameScreen.stage == 1 ? 188 : GameScreen.stage == 3 ? 194 : 184, layers[0].getY() + floorRow * 16);
        }
        // levelWidth is left by the last stage loaded, stage 4: 30 tiles * 16 px = 480.
        assertEquals(480, GameScreen.levelWidth);
    }
}
