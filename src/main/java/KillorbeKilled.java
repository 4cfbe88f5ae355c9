import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the game screen once and gives it the display; the
 * screen calls back for vibration and to end the application.
 */
public final class KillorbeKilled extends MIDlet {

    private GameScreen screen;

    protected void startApp() {
        if (screen == null) {
            screen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(screen);
            screen.startGame();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    void vibra(int ms) {
        Display.getDisplay(this).vibrate(ms);
    }
}
