/*
 * Base for rectangular elements placed in a WidgetContainer, with position and size in the
 * container's coordinates. The key, move, drag and paint handlers are empty here, and the
 * container calls the handlers with widget-local coordinates. Changes to bounds, visibility,
 * colours or the disabled flag go back through requestRedraw and invalidate, which mark this
 * widget and its overlapping neighbours for repaint and do nothing until a container is set. The
 * text helpers lay out word-wrapped lines and return the height used.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Rectangle;

public class Widget
{
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean dirty;
    public boolean active;
    public boolean transparent;
    /**
     * Overlay widgets are painted in the container's second pass on top of a saved copy of what
     * lies beneath them, and their dirty marks do not spread to neighbours.
     */
    public boolean overlay;
    /**
     * A floating widget's dirty mark is spread through invalidateArea, and it never counts as
     * covering the area of a widget stacked above it.
     */
    public boolean floating;
    public boolean visible;
    /**
     * With enabled false, widgetAt skips the widget and hits fall through to those beneath; with
     * disabled true, a hit on it returns null and blocks them.
     */
    public boolean disabled;
    public boolean enabled;
    public boolean pressed;
    public boolean hovered;
    public int tickCount;
    public boolean customCursor;
    public Insets padding;
    public Color2[] colors;
    public WidgetContainer container;

    public Widget(WidgetContainer container)
    {
        enabled = true;
        visible = true;
        dirty = true;
        this.container = container;
    }

    public Widget()
    {
        dirty = true;
        visible = true;
        enabled = true;
    }

    public void onKeyDown(int key, boolean shiftDown, boolean controlDown)
    {}

    public void onKeyUp(int key, boolean shiftDown, boolean controlDown)
    {}

    public void setContainer(WidgetContainer container)
    {
        this.container = container;
    }

    public void detach(WidgetContainer oldContainer)
    {
        container = null;
    }

    public void addComponents(WidgetContainer container)
    {}

    public void removeComponents(WidgetContainer container)
    {}

    public void onMouseMove(int x, int y)
    {}

    public void setDisabled(boolean disabled)
    {
        container.setDisabled(this, disabled);
    }

    public void markPressed(int x, int y, int button)
    {
        pressed = true;
    }

    public void releasePress(int x, int y)
    {
        pressed = false;
    }

    /**
     * pressed is cleared again after releasePress, so it ends false even if an override of
     * releasePress leaves it set.
     */
    public void onMouseRelease(int x, int y, int button)
    {
        releasePress(x, y);
        pressed = false;
    }

    public void onDrag(int x, int y)
    {}

    public void paint(Graphics2 g)
    {}

    /**
     * A row of exactly three values makes a three-argument Color2; a row of any other length must
     * hold at least four.
     */
    public void setColors(int[][] rows)
    {
        colors = new Color2[rows.length];
        for (int index = 0; index < rows.length; index++)
            if (rows[index].length == 3)
                colors[index] = new Color2(rows[index][0], rows[index][1], rows[index][2]);
            else
                colors[index] = new Color2(rows[index][0], rows[index][1], rows[index][2], rows[index][3]);

        requestRedraw();
    }

    public Rectangle getBounds()
    {
        return new Rectangle(posX, posY, width, height);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        // Invalidating while the fields still hold the old rectangle makes the container repaint
        // what lay under the old position.
        invalidate();
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
        requestRedraw();
    }

    public void moveTo(int x, int y)
    {
        setBounds(x, y, width, height);
    }

    public void setVisible(boolean visible)
    {
        if (this.visible == visible)
            return;
        this.visible = visible;
        // Hiding invalidates so what lay beneath is repainted; showing only marks this widget.
        if (this.visible)
            requestRedraw();
        else
            invalidate();
    }

    public void mouseEntered()
    {
        hovered = true;
        if (customCursor)
            setHoverCursor(true);
    }

    public void mouseExited()
    {
        hovered = false;
        if (customCursor)
            setHoverCursor(false);
    }

    public void requestRedraw()
    {
        if (container == null)
            return;
        container.markDirty(this);
    }

    public void update()
    {
        tickCount++;
    }

    public void invalidate()
    {
        if (container == null)
            return;
        container.invalidateArea(this);
    }

    public void activate()
    {
        active = true;
    }

    public void deactivate()
    {
        active = false;
    }

    /**
     * Padding shrinks the box on each side: position (10, 20), size 100 by 50 and padding left 5,
     * right 5, top 2, bottom 3 give (15, 22, 90, 45). widgetAt hit-tests with this box.
     */
    public Rectangle getInnerBounds()
    {
        if (padding == null)
            return new Rectangle(posX, posY, width, height);
        else
            return new Rectangle(posX + padding.left, posY + padding.top, width - padding.left - padding.right, height - padding.top - padding.bottom);
    }

    public boolean contains(int x, int y)
    {
        // Right and bottom edges are exclusive: posX 10 and width 5 accept x from 10 to 14.
        if (x >= posX && x < posX + width && y >= posY && y < posY + height)
            return true;
        else
            return false;
    }

    public int measureWrappedText(Graphics2 g, int maxWidth, String text, int lineSpacing)
    {
        // an empty clip lets the text be laid out without drawing anything
        Graphics2 measure = new Graphics2(g);
        measure.clipRect(0, 0, 0, 0);
        return drawWrappedText(measure, new Rectangle(0, 0, maxWidth, 0), text, lineSpacing, -1);
    }

    /**
     * align -1 draws at x, 0 centres (area 100 and text 40 give x + 30), 1 right-aligns; any other
     * value draws nothing.
     */
    public void drawAligned(Graphics2 g, String text, int x, int y, int areaWidth, int align)
    {
        switch (align)
        {
        case -1:
            g.drawString(text, x, y);
            break;

        case 0:
            int textWidth = g.font.stringWidth(text);
            g.drawString(text, x + (areaWidth - textWidth) / 2, y);
            break;

        case 1:
            int lineWidth = g.font.stringWidth(text);
            g.drawString(text, x + areaWidth - lineWidth, y);
            break;
        }
    }

    public void drawCenteredText(Graphics2 g, int y, String text)
    {
        int textWidth = g.font.stringWidth(text);
        // Centred across the widget's own width, so x is relative to the widget's origin; adding
        // the ascent turns the top y into a baseline.
        int x = (width - textWidth) / 2;
        g.drawString(text, x, y + g.font.ascent);
    }

    public boolean intersects(Widget other)
    {
        return getBounds().intersects(other.getBounds());
    }

    public boolean isInteractive()
    {
        return false;
    }

    public boolean getTransparent()
    {
        return transparent;
    }

    /**
     * y tracks the baseline of the current line, relative to bounds.y. Each pass skips spaces to
     * the next word, which ends at a space, a newline or the end of the text. Words join the
     * pending line together with their leading spaces until the line would grow wider than
     * bounds.width. At that point the line is drawn and the bare word starts a new one, so a word
     * wider than the bounds still gets a line of its own.
     */
    public int drawWrappedText(Graphics2 g, Rectangle bounds, String text, int lineSpacing, int align)
    {
        int y = g.font.ascent;
        if (lineSpacing == -1)
            lineSpacing = g.font.height;
        String line = "";
        int pos = 0;
        while (pos < text.length())
        {
            int start;
            for (start = pos; start < text.length() && text.charAt(start) == ' '; start++);
            int newline = text.indexOf("\n", start);
            int end = text.indexOf(" ", start);
            if (end == -1)
                end = text.length();
            if (newline != -1 && newline < end)
                end = newline;
            // A newline flushes the pending line, even an empty one, so consecutive newlines leave
            // blank lines; end equals start here, so the new line starts empty.
            if (newline == start)
            {
                drawAligned(g, line, bounds.x, bounds.y + y, bounds.width, align);
                line = text.substring(start, end);
                y += lineSpacing;
                pos = start + 1;
                continue;
            }
            String candidate = new StringBuffer().append(line).append(text.substring(pos, end)).toString();
            if (g.font.stringWidth(candidate) > bounds.width && !line.equals(""))
            {
                drawAligned(g, line, bounds.x, bounds.y + y, bounds.width, align);
                y += lineSpacing;
                line = text.substring(start, end);
            }
            else
            {
                line = candidate;
            }
            pos = end;
        }

        if (!line.equals(""))
        {
            drawAligned(g, line, bounds.x, bounds.y + y, bounds.width, align);
            y += lineSpacing;
        }
        // Removes the first line's ascent and the spacing added after the last line, leaving the
        // height used: ascent 10, font height 12 and two lines give y = 34 and a result of 24, and
        // empty text gives 0.
        return y + g.font.height - g.font.ascent - lineSpacing;
    }

    public void setHoverCursor(boolean hand)
    {
        if (hand)
            container.applet.setCursor(new Cursor(12));
        else
            container.applet.setCursor(new Cursor(0));
    }
}
