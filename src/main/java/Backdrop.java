import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One layer of a level's backdrop: a grid of 16 x 16 px tiles placed at a position in level
 * pixels. Tile 0 is empty; tile n is the n-th 16 px cell of the tile sheet.
 */
final class Backdrop {

    private final Image tiles;
    private final int x, y;
    //tile numbers by row, then column
    private final int[][] cells;

    Backdrop(Image tiles, int x, int y, int columns, int rows) {
        this.tiles = tiles;
        this.x = x;
        this.y = y;
        cells = new int[rows][columns];
    }

    /**
     * Puts the tile into every cell of the rectangle, given in tiles.
     */
    void fill(int tile, int column, int row, int columns, int rows) {
        for (int r = row; r < row + rows; r++) {
            for (int c = column; c < column + columns; c++) {
                cells[r][c] = tile;
            }
        }
    }

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    /**
     * The width in tiles.
     */
    int getWidth() {
        return cells[0].length;
    }

    /**
     * The height in tiles.
     */
    int getHeight() {
        return cells.length;
    }

    /**
     * Draws the non-empty tiles inside the screen-sized view whose top-left corner is (viewX,
     * viewY) in level coordinates; g is already translated by the camera.
     */
    void paint(Graphics g, int viewX, int viewY) {
        int firstColumn = Math.max(0, (viewX - x) >> 4);
        int lastColumn = Math.min(getWidth() - 1, (viewX + GameScreen.DISPLAY_WIDTH - x) >> 4);
        int firstRow = Math.max(0, (viewY - y) >> 4);
        int lastRow = Math.min(getHeight() - 1, (viewY + GameScreen.DISPLAY_HEIGHT - y) >> 4);
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstColumn; c <= lastColumn; c++) {
                int tile = cells[r][c];
                if (tile > 0) {
                    g.drawRegion(tiles, (tile - 1) << 4, 0, 16, 16, Sprite.TRANS_NONE,
                            x + (c << 4), y + (r << 4), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
