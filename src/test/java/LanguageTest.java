/*
 * Reaches the language page through main item 1 and options item 2, and picks its item 0. The
 * options and main menus must then be the t_ arrays, and help must open with its translated
 * heading. The same path with item 2 brings back the e_ arrays.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LanguageTest extends GameTestBase {

    @Test
    public void traditionalChineseSwitchesTheMenusAndTexts() throws Exception {
        toMenu();
        select(1);
        select(2);
        assertEquals(MENU_LANGUAGE, get(screen, "menuPage"));
        select(0);
        assertSame(get(screen, "t_menuOptions"), get(screen, "menuItems"));
        select(3);
        assertSame(get(screen, "t_menuMain"), get(screen, "menuItems"));
        select(3);
        assertEquals(STATE_HELP_SCREEN, GameScreen.state);
        assertEquals("\u63a7\u5236\u9375:", ((String[]) get(screen, "wrappedLineArray"))[0]);
        frames(20);
        press(SOFT_LEFT);
        release(SOFT_LEFT);
        frames(1);
        assertEquals(STATE_MENU, GameScreen.state);
        // English again.
        select(1);
        select(2);
        select(2);
        assertSame(get(screen, "e_menuOptions"), get(screen, "menuItems"));
    }
}
