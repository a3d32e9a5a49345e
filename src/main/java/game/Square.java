/*
 * Holds one board space's colour, screen position and blocked flag.
 */
package game;

public class Square {

    // Square is a board space.

    public int colour;
    public int xPos;
    public int yPos;
    public boolean blocked;
}
