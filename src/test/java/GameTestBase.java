import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts KillorbeKilled once per test JVM in MicroEmulator's headless mode and drives the game as
 * the emulator does: key codes through the display, frames through the game's own GameTask.
 */
abstract class GameTestBase {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STATE_MENU = 1, STATE_HIGH_SCORES = 2, STATE_LOAD_LEVEL = 4, STATE_ENTER_NAME = 5,
            STATE_ABOUT = 6, STATE_HELP_SCREEN = 7, STATE_LEVEL_INTRO = 8, STATE_PRACTICE = 9, STATE_RUN_LEVEL = 13;
    static final int MENU_MAIN = 0, MENU_INGAME = 1, MENU_OPTIONS = 2, MENU_VOLUME = 3, MENU_VIBRATION = 4,
            MENU_QUIT_CONFIRM = 5, MENU_CONTINUE = 6, MENU_LANGUAGE = 7;

    static GameScreen screen;
    static KillorbeKilled midlet;
    static DisplayAccess display;

    @BeforeClass
    public static void startMidlet() throws Exception {
        if (screen != null) {
            return;
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "KillorbeKilled"});
        for (int i = 0; i < 200 && !(currentScreen() instanceof GameScreen && GameScreen.sounds != null); i++) {
            Thread.sleep(50);
        }
        midlet = (KillorbeKilled) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        screen = (GameScreen) display.getCurrent();
    }

    private static Object currentScreen() {
        return MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                ? null : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /**
     * Stops the game's frame timer, so that the test runs the frames itself.
     */
    static void takeFrames() throws Exception {
        Timer timer = (Timer) get(screen, "gameTimer");
        if (timer != null) {
            timer.cancel();
            Thread.sleep(100);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            new GameTask(screen).run();
        }
    }

    /**
     * Runs frames until the state is reached, at most n.
     */
    static void framesUntil(int state, int n) {
        for (int i = 0; i < n && GameScreen.state != state; i++) {
            frames(1);
        }
    }

    /**
     * Frames from the start to the main menu, with the frame timer taken over.
     */
    static void toMenu() throws Exception {
        takeFrames();
        framesUntil(STATE_MENU, 200);
    }

    static void press(int key) throws Exception {
        display.keyPressed(key);
        sync();
    }

    static void release(int key) throws Exception {
        display.keyReleased(key);
        sync();
    }

    /**
     * Waits until the emulator's event thread has handed on the key events sent so far.
     */
    private static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        done.await(2, TimeUnit.SECONDS);
    }

    /**
     * The key held down for n frames.
     */
    static void hold(int key, int n) throws Exception {
        press(key);
        frames(n);
        release(key);
    }

    /**
     * A key pressed and released once the menu takes keys again, then the frame that reads it.
     */
    static void menuKey(int key) throws Exception {
        waitKeypad();
        press(key);
        release(key);
        frames(1);
    }

    static void waitKeypad() throws Exception {
        long wait = ((Long) get(screen, "keypadDelay")).longValue() - System.currentTimeMillis();
        if (wait >= 0) {
            Thread.sleep(wait + 1);
        }
    }

    /**
     * Moves the menu cursor to the item and selects it with FIRE.
     */
    static void select(int item) throws Exception {
        for (int i = 0; i < 8 && ((Integer) get(screen, "menuCursor")).intValue() != item; i++) {
            menuKey(DOWN);
        }
        menuKey(FIRE);
    }

    /**
     * Runs frames at the game's pace until the state is reached, so the level loader, which runs
     * on its own timer, keeps up.
     */
    static void playUntil(int state, int n) throws Exception {
        for (int i = 0; i < n && GameScreen.state != state; i++) {
            frames(1);
            Thread.sleep(75);
        }
    }

    /**
     * From the main menu with the cursor on START: START, NEW GAME, until stage 1 runs.
     */
    static void newGame() throws Exception {
        menuKey(FIRE);
        select(1);
        playUntil(STATE_RUN_LEVEL, 100);
    }

    /**
     * Puts the player before the running stage's exit door and walks it through, until the next
     * stage runs.
     */
    static void throughDoor() throws Exception {
        player().setPosition(GameScreen.levelWidth - 160, player().getY());
        press(RIGHT);
        for (int i = 0; i < 100 && GameScreen.state == STATE_RUN_LEVEL; i++) {
            frames(1);
        }
        release(RIGHT);
        playUntil(STATE_RUN_LEVEL, 100);
    }

    /**
     * On stage 3, walks the player from the first floor into the first pit, until name entry.
     */
    static void fallIntoFirstPit() throws Exception {
        player().setPosition(200, player().getY());
        press(RIGHT);
        framesUntil(STATE_ENTER_NAME, 60);
        release(RIGHT);
    }

    static Enemy player() throws Exception {
        return (Enemy) get(screen, "player");
    }

    static Enemy[] enemies() throws Exception {
        return (Enemy[]) get(screen, "enemies");
    }

    static byte[] record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return rs.getRecord(id);
        } finally {
            rs.closeRecordStore();
        }
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
