import java.util.TimerTask;

/**
 * One frame of the game: startGame schedules it every 75 ms. It advances and draws the screen into
 * the off-screen buffer, then shows that buffer.
 */
final class GameTask extends TimerTask {

    private final GameScreen screen;

    GameTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.updateFrame();
        screen.flushGraphics();
    }
}
