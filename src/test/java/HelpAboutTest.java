/*
 * Opens help and about from the main menu. Help must have more lines than a page, scroll one line
 * per held key and leave on FIRE. About must wrap its text and leave on the left soft key. The
 * tests run in name order, so about runs before help.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpAboutTest extends GameTestBase {

    /**
     * The key held for two frames, once the text screen takes keys.
     */
    private static void textKey(int key) throws Exception {
        waitKeypad();
        hold(key, 2);
    }

    @Test
    public void helpScrollsAndFireGoesBackToTheMainMenuSelectingNothing() throws Exception {
        toMenu();
        select(3);
        assertEquals(STATE_HELP_SCREEN, GameScreen.state);
        frames(20);
        int lines = ((Integer) get(screen, "textLineCount")).intValue();
        assertTrue(lines > ((Integer) get(screen, "linesInPage")).intValue());
        textKey(DOWN);
        // DOWN held for two frames moves the first shown line by one, and UP brings it back to 0.
        assertEquals(1, get(screen, "firstLineIndex"));
        textKey(UP);
        assertEquals(0, get(screen, "firstLineIndex"));
        // FIRE leaves, and the menu does not take it while it is still held.
        waitKeypad();
        press(FIRE);
        frames(1);
        assertEquals(STATE_MENU, GameScreen.state);
        // Two more frames about 60 ms apart while FIRE is still down: the page must stay MAIN,
        // showing the held FIRE selected nothing.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(60);
            frames(1);
        }
        release(FIRE);
        assertEquals(STATE_MENU, GameScreen.state);
        assertEquals(MENU_MAIN, get(screen, "menuPage"));
    }

    @Test
    public void aboutWrapsItsTextAndTheSoftKeyGoesBack() throws Exception {
        toMenu();
        select(4);
        assertEquals(STATE_ABOUT, GameScreen.state);
        String[] lines = (String[]) get(screen, "wrappedLineArray");
        // Expected wrapped lines: the title, a line of two spaces, then the text broken after
        // "KILL OR BE ".
        assertEquals(" [ABOUT]", lines[0]);
        assertEquals("  ", lines[1]);
        assertEquals("KILL OR BE ", lines[2]);
        frames(20);
        press(SOFT_LEFT);
        release(SOFT_LEFT);
        frames(1);
        assertEquals(STATE_MENU, GameScreen.state);
    }
}
