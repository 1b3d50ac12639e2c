/*
 * Holds one level target's kind, grid position and state flags.
 */
package unnamed;

public final class Target {
    public boolean locked;

    public boolean satisfied;

    public int posY;

    public int posX;

    public int kind;
}
