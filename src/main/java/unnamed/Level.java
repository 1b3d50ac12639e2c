/*
 * Reads a level from a byte stream into a grid of tile bytes plus a list of targets, then lets the
 * game open doors and test for completion. Call load first, because the other two methods read the
 * grid and target array it fills. The grid is indexed as cells[y][x], with each byte indexing
 * GameMIDlet.tiles.
 */
package unnamed;

import com.cylero.sinfahslair.GameMIDlet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Level {
    public int width;

    public int height;

    public int backgroundColor;

    public Target[] targets;

    public byte[][] cells;

    /**
     * Each cell whose tile entry is flagged closedDoor is changed to the next tile index in
     * GameMIDlet.tiles.
     */
    public final void openDoors() {
        for (int x = 0; x < this.width; x++) {
            for (int y = 0; y < this.height; y++) {
                byte tile = this.cells[y][x];
                if (GameMIDlet.tiles[tile].closedDoor)
                    this.cells[y][x]++;
            }
        }
    }

    /**
     * Only targets of kind 1, 3 or 7 must be satisfied, and all other kinds are ignored. A level
     * with no such targets counts as solved.
     */
    public final boolean isSolved() {
        for (int index = 0; index < this.targets.length; index++) {
            Target target = this.targets[index];
            if ((target.kind == 3 || target.kind == 1 || target.kind == 7) && !target.satisfied)
                return false;
        }
        return true;
    }

    public final void load(InputStream stream) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(stream);
        // Width and height are single unsigned bytes (0 to 255); the background colour is a
        // four-byte big-endian int.
        int columns = dataInputStream.read();
        int rows = dataInputStream.read();
        this.backgroundColor = dataInputStream.readInt();
        this.width = columns;
        this.height = rows;
        byte[][] grid = new byte[rows][columns];
        // Cells are run-length encoded: a zero byte is followed by its run length,
        // any other byte stands for a single cell.
        int run = 0;
        byte value = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // A new code byte is read only once the previous run is used up. For example, the
                // bytes 0, 3, 7 give the cells 0, 0, 0, 7.
                if (run == 0) {
                    if ((value = dataInputStream.readByte()) == 0) {
                        run = dataInputStream.read();
                    } else {
                        run = 1;
                    }
                }
                grid[row][column] = value;
                run--;
            }
        }
        this.cells = grid;
        // The count byte is followed by three unsigned bytes for each target: kind, x, then y. The
        // satisfied and locked flags start false.
        int targetCount = dataInputStream.read();
        Target[] loadedTargets = new Target[targetCount];
        for (int t = 0; t < targetCount; t++) {
            int kind = dataInputStream.read();
            int posX = dataInputStream.read();
            int posY = dataInputStream.read();
            Target target = new Target();
            target.kind = kind;
            target.posX = posX;
            target.posY = posY;
            loadedTargets[t] = target;
        }
        this.targets = loadedTargets;
    }
}
