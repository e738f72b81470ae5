package unnamed;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Draws into the pixels of a PixelImage, within a clip rectangle and shifted by a translation.
 * Sources are read in either pixel form (palette + indices, or pixels) and drawn source-over with
 * their alpha. colorEnabled multiplies them by color, tinting multiplies them by tintColor,
 * outlined draws their shape in color, and additive adds them to the destination, scaled by
 * color's alpha. Text is drawn from the font's atlas multiplied by color.
 */
public class Graphics2
{
    public PixelImage image;
    public BitmapFont font;
    public Color2 color = new Color2(255, 255, 255);
    public boolean colorEnabled;
    public boolean tinting;
    public Color2 tintColor;
    public boolean additive;
    public boolean outlined;
    // the clip is in image coordinates; the translation is added to every drawing coordinate
    public int clipX, clipY, clipWidth, clipHeight;
    public int transX, transY;

    public Graphics2(PixelImage image)
    {
        this.image = image;
        clipWidth = image.width;
        clipHeight = image.height;
    }

    public Graphics2(Graphics2 g)
    {
        image = g.image;
        font = g.font;
        color = g.color;
        colorEnabled = g.colorEnabled;
        tinting = g.tinting;
        tintColor = g.tintColor;
        additive = g.additive;
        outlined = g.outlined;
        clipX = g.clipX;
        clipY = g.clipY;
        clipWidth = g.clipWidth;
        clipHeight = g.clipHeight;
        transX = g.transX;
        transY = g.transY;
    }

    public Graphics2 copy()
    {
        return new Graphics2(this);
    }

    public void clipRect(int x, int y, int w, int h)
    {
        x += transX;
        y += transY;
        int right = Math.min(clipX + clipWidth, x + w);
        int bottom = Math.min(clipY + clipHeight, y + h);
        clipX = Math.max(clipX, x);
        clipY = Math.max(clipY, y);
        clipWidth = Math.max(0, right - clipX);
        clipHeight = Math.max(0, bottom - clipY);
    }

    public void translate(int dx, int dy)
    {
        transX += dx;
        transY += dy;
    }

    public void setColor(Color c)
    {
        color = new Color2(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
    }

    public void fillRect(int x, int y, int w, int h)
    {
        x += transX;
        y += transY;
        int x1 = Math.max(x, clipX);
        int y1 = Math.max(y, clipY);
        int x2 = Math.min(x + w, clipX + clipWidth);
        int y2 = Math.min(y + h, clipY + clipHeight);
        int argb = color.a << 24 | color.r << 16 | color.g << 8 | color.b;
        int[] dst = image.pixels;
        for (int py = y1; py < y2; py++)
            for (int i = py * image.width + x1, end = i + x2 - x1; i < end; i++)
                dst[i] = over(dst[i], argb);
    }

    /**
     * y is the baseline.
     */
    public void drawString(String s, int x, int y)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c >= 256)
                continue;
            if (font.cellX[c] >= 0 && font.advance[c] > 0)
                blit(font.atlas, x, y - font.ascent, font.cellX[c], font.cellY[c], font.advance[c], font.height, true);
            x += font.advance[c];
        }
    }

    public void drawImage(PixelImage img, int x, int y)
    {
        blit(img, x, y, 0, 0, img.width, img.height, colorEnabled);
    }

    public void drawImageRegion(PixelImage img, int x, int y, Rectangle src)
    {
        blit(img, x, y, src.x, src.y, src.width, src.height, colorEnabled);
    }

    /**
     * Scales the src part of img onto dst (nearest pixel).
     */
    public void drawImageRect(PixelImage img, Rectangle dst, Rectangle src)
    {
        if (dst.width <= 0 || dst.height <= 0)
            return;
        int dx = dst.x + transX;
        int dy = dst.y + transY;
        int x1 = Math.max(dx, clipX);
        int y1 = Math.max(dy, clipY);
        int x2 = Math.min(dx + dst.width, clipX + clipWidth);
        int y2 = Math.min(dy + dst.height, clipY + clipHeight);
        int[] pix = img.pixels;
        int[] pal = img.palette;
        byte[] idx = img.indices;
        int[] out = image.pixels;
        for (int py = y1; py < y2; py++)
        {
            int sy = src.y + (py - dy) * src.height / dst.height;
            if (sy < 0 || sy >= img.height)
                continue;
            for (int px = x1; px < x2; px++)
            {
                int sx = src.x + (px - dx) * src.width / dst.width;
                if (sx < 0 || sx >= img.width)
                    continue;
                int j = sy * img.width + sx;
                put(out, py * image.width + px, pal != null ? pal[idx[j] & 0xff] : pix[j], colorEnabled);
            }
        }
    }

    // draws the w x h part of img at (sx, sy) with its top left corner at (x, y)
    private void blit(PixelImage img, int x, int y, int sx, int sy, int w, int h, boolean useColor)
    {
        // keep the source part inside the source image
        if (sx < 0) { x -= sx; w += sx; sx = 0; }
        if (sy < 0) { y -= sy; h += sy; sy = 0; }
        w = Math.min(w, img.width - sx);
        h = Math.min(h, img.height - sy);
        x += transX;
        y += transY;
        int x1 = Math.max(x, clipX);
        int y1 = Math.max(y, clipY);
        int x2 = Math.min(x + w, clipX + clipWidth);
        int y2 = Math.min(y + h, clipY + clipHeight);
        int[] pix = img.pixels;
        int[] pal = img.palette;
        byte[] idx = img.indices;
        int[] out = image.pixels;
        for (int py = y1; py < y2; py++)
        {
            int j = (sy + py - y) * img.width + sx + x1 - x;
            int i = py * image.width + x1;
            if (pal != null)
                for (int px = x1; px < x2; px++)
                    put(out, i++, pal[idx[j++] & 0xff], useColor);
            else
                for (int px = x1; px < x2; px++)
                    put(out, i++, pix[j++], useColor);
        }
    }

    // applies the drawing modes to source pixel p and draws it into out[i]
    private void put(int[] out, int i, int p, boolean useColor)
    {
        int a = p >>> 24;
        if (a == 0)
            return;
        int r = p >> 16 & 0xff;
        int g = p >> 8 & 0xff;
        int b = p & 0xff;
        if (outlined)
        {
            r = color.r;
            g = color.g;
            b = color.b;
            a = a * color.a / 255;
        }
        else
        {
            if (tinting)
            {
                r = r * tintColor.r / 255;
                g = g * tintColor.g / 255;
                b = b * tintColor.b / 255;
                a = a * tintColor.a / 255;
            }
            if (useColor)
            {
                r = r * color.r / 255;
                g = g * color.g / 255;
                b = b * color.b / 255;
                a = a * color.a / 255;
            }
        }
        if (additive)
        {
            if (!useColor && !outlined)
                a = a * color.a / 255;
            int d = out[i];
            r = Math.min(255, (d >> 16 & 0xff) + r * a / 255);
            g = Math.min(255, (d >> 8 & 0xff) + g * a / 255);
            b = Math.min(255, (d & 0xff) + b * a / 255);
            out[i] = d & 0xff000000 | r << 16 | g << 8 | b;
        }
        else
            out[i] = over(out[i], a << 24 | r << 16 | g << 8 | b);
    }

    // source-over of s onto d, neither premultiplied; onto a transparent d it gives s itself
    private static int over(int d, int s)
    {
        int sa = s >>> 24;
        if (sa == 255)
            return s;
        if (sa == 0)
            return d;
        int dw = (d >>> 24) * (255 - sa) / 255;
        int oa = sa + dw;
        int r = ((s >> 16 & 0xff) * sa + (d >> 16 & 0xff) * dw) / oa;
        int g = ((s >> 8 & 0xff) * sa + (d >> 8 & 0xff) * dw) / oa;
        int b = ((s & 0xff) * sa + (d & 0xff) * dw) / oa;
        return oa << 24 | r << 16 | g << 8 | b;
    }
}
