/*
 * Checks that the vibration page turns vibration off and on and saves it as the bit with value 4
 * in the first byte of record 1 of the JDB store.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VibrationTest extends GameTestBase {

    @Test
    public void vibrationOnAndOffIsSaved() throws Exception {
        toMenu();
        select(1);
        select(1);
        assertEquals(MENU_VIBRATION, get(screen, "menuPage"));
        assertEquals(0, get(screen, "menuCursor"));
        select(1);
        assertEquals(Boolean.FALSE, get(screen, "vibra"));
        assertEquals(0, record("JDB", 1)[0] & 4);
        select(1);
        // Reopened, the page puts its cursor on the current setting.
        assertEquals(1, get(screen, "menuCursor"));
        menuKey(UP);
        menuKey(FIRE);
        assertEquals(Boolean.TRUE, get(screen, "vibra"));
        assertEquals(4, record("JDB", 1)[0] & 4);
    }
}
