package unnamed;

import dordenex.DordeNexApplet;

/**
 * A text button painted with the seven colour rows of setColors: [0] border, [1..3] fill
 * normal / hovered / pressed, [4..6] text normal / hovered / pressed. Until a caller sets them
 * (Instructions does not), the rows are the applet's highlightColors.
 */
public class MenuButton extends Button
{
    public MenuButton(WidgetContainer container, int id, WidgetListener listener)
    {
        super(container, id, listener);
        font = container.applet.createFont("SansSerif", 1, 12);
        setColors(DordeNexApplet.highlightColors);
    }

    public void paint(Graphics2 g)
    {
        int look = pressed && hovered ? 2 : hovered ? 1 : 0;
        g.color = colors[0];
        g.fillRect(0, 0, width, height);
        g.color = colors[1 + look];
        g.fillRect(1, 1, width - 2, height - 2);
        if (text != null)
        {
            g.color = colors[4 + look];
            g.font = font;
            drawAligned(g, text, 0, (height + font.ascent) / 2 - 1, width, 0);
        }
    }
}
