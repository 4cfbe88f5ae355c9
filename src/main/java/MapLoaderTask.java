import java.io.IOException;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * Loads the backdrop layers of the current stage, one layer a run; startLevel schedules it every
 * 75 ms. Layer n of stage s comes from /m{s}_{n}.txt: the layer's x and y in level pixels and its
 * width and height in tiles, then for each rectangle a tile number and its column, row, columns
 * and rows. '#' starts a comment. Layer 0 is painted last, in front. The run after the last layer
 * cancels the task.
 */
final class MapLoaderTask extends TimerTask {

    private final Backdrop[] layers;
    /**
     * The number of layers loaded so far.
     */
    public volatile int step;
    private Image tiles;

    MapLoaderTask(Backdrop[] layers) {
        this.layers = layers;
    }

    public void run() {
        // Checked first: a host timer that reschedules a task after its run ignores a cancel made
        // during that run.
        if (step >= layers.length) {
            cancel();
            return;
        }
        try {
            if (tiles == null) {
                tiles = Image.createImage("/tiles.png");
            }
            int[] v = readNumbers(getClass().getResourceAsStream("/m" + GameScreen.stage + "_" + step + ".txt"));
            Backdrop layer = new Backdrop(tiles, v[0], v[1], v[2], v[3]);
            for (int i = 4; i + 4 < v[v.length - 1]; i += 5) {
                layer.fill(v[i], v[i + 1], v[i + 2], v[i + 3], v[i + 4]);
            }
            layers[step] = layer;
            step++;
        } catch (Exception ex) {
            System.out.println("cant load layer " + step + " of stage " + GameScreen.stage);
            ex.printStackTrace();
            cancel();
        }
    }

    /**
     * Reads the whole numbers of a map file. The last element holds how many were read.
     */
    private static int[] readNumbers(InputStream in) throws IOException {
        int[] v = new int[256];
        int count = 0;
        int number = 0;
        int sign = 0;
        boolean comment = false;
        int c;
        do {
            c = in.read();
            if (c == '#') {
                comment = true;
            } else if (c == '\n') {
                comment = false;
            }
            if (!comment && c == '-') {
                sign = -1;
            } else if (!comment && c >= '0' && c <= '9') {
                number = number * 10 + c - '0';
                if (sign == 0) {
                    sign = 1;
                }
            } else if (sign != 0) {
                v[count++] = sign * number;
                number = 0;
                sign = 0;
            }
        } while (c != -1);
        in.close();
        v[v.length - 1] = count;
        return v;
    }
}
