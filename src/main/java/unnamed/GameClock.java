package unnamed;

/**
 * Constructed by the applet's initGame; no member of it is used.
 */
public class GameClock
{
}
