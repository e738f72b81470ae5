package unnamed;

/**
 * A colour with alpha, each channel 0..255, as Graphics2 draws with it.
 */
public class Color2
{
    public int r;
    public int g;
    public int b;
    public int a;

    public Color2(int r, int g, int b)
    {
        this(r, g, b, 255);
    }

    public Color2(int r, int g, int b, int a)
    {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
