package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

/**
 * A font whose glyphs are cells of an atlas image; Graphics2.drawString draws the cells in its
 * colour. Either an image font described by a text file, or prerendered from an AWT font (white
 * glyphs on transparent, characters 32..255).
 *
 * Descriptor of an image font, one entry per line:
 *   height 16        cell height of every glyph
 *   ascent 13        from the top of a cell down to the baseline
 *   lineheight 18    distance from one line of text to the next
 *   A 0 0 12         a glyph: the character, then the left x, top y and width of its cell in the
 *                    atlas; the width is also how far the pen moves on
 *   32 6             a glyph that only moves the pen on (nothing drawn), e.g. space
 * A character is written as itself, or as its decimal code when that has two or more digits
 * (32 is space). Every other line (blank, or a // comment) is skipped.
 */
public class BitmapFont extends Font
{
    public PixelImage atlas;
    public int ascent;
    public int height;
    public int lineHeight;
    // per character code: the cell (cellX -1 means nothing is drawn) and the advance, 0 if absent
    public int[] cellX = new int[256];
    public int[] cellY = new int[256];
    public int[] advance = new int[256];

    public BitmapFont(PixelImage atlas, String descriptor)
    {
        super("Dialog", PLAIN, 12);
        this.atlas = atlas;
        StringTokenizer lines = new StringTokenizer(descriptor, "\r\n");
        while (lines.hasMoreTokens())
        {
            StringTokenizer t = new StringTokenizer(lines.nextToken(), " \t");
            int count = t.countTokens();
            if (count == 0)
                continue;
            String key = t.nextToken();
            if (key.equals("height"))
                height = Integer.parseInt(t.nextToken());
            else if (key.equals("ascent"))
                ascent = Integer.parseInt(t.nextToken());
            else if (key.equals("lineheight"))
                lineHeight = Integer.parseInt(t.nextToken());
            else if (key.length() == 1 || key.matches("[0-9]+"))
            {
                int c = key.length() == 1 ? key.charAt(0) : Integer.parseInt(key);
                if (count == 2)
                {
                    cellX[c] = -1;
                    advance[c] = Integer.parseInt(t.nextToken());
                }
                else if (count == 4)
                {
                    cellX[c] = Integer.parseInt(t.nextToken());
                    cellY[c] = Integer.parseInt(t.nextToken());
                    advance[c] = Integer.parseInt(t.nextToken());
                }
            }
        }
    }

    public BitmapFont(String name, int style, int size)
    {
        super(name, style, size);
        // an offscreen image measures and draws, so this works before the applet is displayable
        Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics metrics = g.getFontMetrics(this);
        g.dispose();
        ascent = metrics.getAscent();
        height = metrics.getAscent() + metrics.getDescent();
        lineHeight = metrics.getHeight();
        // one row of cells, each as wide as its character's advance
        int w = 0;
        for (int c = 32; c < 256; c++)
        {
            cellX[c] = w;
            advance[c] = metrics.charWidth((char)c);
            w += advance[c];
        }
        BufferedImage image = new BufferedImage(w, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setFont(this);
        g.setColor(Color.white);
        for (int c = 32; c < 256; c++)
            g.drawString(String.valueOf((char)c), cellX[c], ascent);
        g.dispose();
        atlas = new PixelImage(image.getRGB(0, 0, w, height, null, 0, w), w, height);
    }

    public int stringWidth(String s)
    {
        int w = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c < 256)
                w += advance[c];
        }
        return w;
    }
}
