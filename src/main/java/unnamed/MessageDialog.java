package unnamed;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * A dialog box: a title bar, the wrapped body text and its buttons. Layout 0 has no button
 * (please wait), 1 has Yes (id 20) and No (id 21), 2 has one button (id 20) labelled choice. The
 * body and the buttons are widgets of their own that live in the container, stacked just above
 * the dialog. The six rows of colors (the applet passes buttonColors) are: [0] frame and title
 * bar, [1] title text, [2] body text, [3] rule under the title bar, [4] background, [5] drop
 * shadow, margin pixels wide along the right and bottom edges.
 */
public class MessageDialog extends Widget
{
    // the body starts BODY_TOP below the top; the buttons follow it after a gap of PAD
    public static final int TITLE_HEIGHT = 20, BODY_TOP = 36, PAD = 10, BUTTON_HEIGHT = 20, BOTTOM = 12;
    public String title;
    public String message;
    public int margin = 4;
    public int lineSpacing;
    public Vector separators = new Vector();
    public Widget body;
    public MenuButton[] buttons;
    public BitmapFont titleFont;
    public BitmapFont font;

    public MessageDialog(WidgetContainer container, WidgetListener listener, String title, String message, String choice, int layout)
    {
        super(container);
        this.title = title;
        this.message = message;
        // the corners beside the shadow are not painted
        transparent = true;
        // Takes no clicks (as BottomBar): until update puts it back under its body and
        // buttons, it lies over them and would swallow a click meant for a button.
        enabled = false;
        titleFont = container.applet.createFont("SansSerif", 1, 12);
        font = container.applet.createFont("SansSerif", 0, 12);
        body = new Widget(container)
        {
            public void paint(Graphics2 g)
            {
                g.font = font;
                g.color = MessageDialog.this.colors[2];
                drawWrappedText(g, new Rectangle(0, 0, width, height), bodyText(), font.height + lineSpacing, 0);
            }
        };
        body.transparent = true;
        String[] labels = layout == 1 ? new String[] { "Yes", "No" } : layout == 2 ? new String[] { choice } : new String[0];
        buttons = new MenuButton[labels.length];
        for (int i = 0; i < labels.length; i++)
        {
            buttons[i] = new MenuButton(container, 20 + i, listener);
            buttons[i].text = labels[i];
            buttons[i].customCursor = true;
        }
    }

    /**
     * The body text, where every separator is a place to wrap: Widget.drawWrappedText wraps at
     * spaces and breaks at newlines, so the other separators become spaces.
     */
    public String bodyText()
    {
        String text = message;
        for (int i = 0; i < separators.size(); i++)
        {
            char c = ((Character)separators.elementAt(i)).charValue();
            if (c != '\n')
                text = text.replace(c, ' ');
        }
        return text;
    }

    /**
     * Lines are font.height + lineSpacing apart.
     */
    public int measureBody(int width)
    {
        Graphics2 g = new Graphics2(new PixelImage());
        g.font = font;
        return measureWrappedText(g, width, bodyText(), font.height + lineSpacing);
    }

    public int getPanelHeight(int width)
    {
        return BODY_TOP + measureBody(width - margin - 2 * PAD) + (buttons.length > 0 ? PAD + BUTTON_HEIGHT : 0) + BOTTOM + margin;
    }

    public void setHighlightColors(int[][] colors)
    {
        for (int i = 0; i < buttons.length; i++)
            buttons[i].setColors(colors);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        int inner = width - margin - 2 * PAD;
        int bodyHeight = measureBody(inner);
        body.setBounds(x + PAD, y + BODY_TOP, inner, bodyHeight);
        for (int i = 0; i < buttons.length; i++)
        {
            int w = (inner - PAD * (buttons.length - 1)) / buttons.length;
            buttons[i].setBounds(x + PAD + i * (w + PAD), y + BODY_TOP + bodyHeight + PAD, w, BUTTON_HEIGHT);
        }
    }

    public void paint(Graphics2 g)
    {
        int w = width - margin;
        int h = height - margin;
        g.color = colors[5];
        g.fillRect(margin, margin, w, h);
        g.color = colors[0];
        g.fillRect(0, 0, w, h);
        g.color = colors[4];
        g.fillRect(2, TITLE_HEIGHT, w - 4, h - TITLE_HEIGHT - 2);
        g.color = colors[3];
        g.fillRect(2, TITLE_HEIGHT, w - 4, 1);
        g.color = colors[1];
        g.font = titleFont;
        drawAligned(g, title, 0, (TITLE_HEIGHT + titleFont.ascent) / 2 - 1, w, 0);
    }

    /**
     * The callers bring the dialog to the front after adding it, over its body and buttons; it
     * is put back under them here, every tick and so before the next redraw.
     */
    public void update()
    {
        super.update();
        int bodyIndex = container.children.indexOf(body);
        if (bodyIndex >= 0 && container.children.indexOf(this) > bodyIndex)
        {
            container.children.removeElement(this);
            container.children.insertElementAt(this, bodyIndex);
            requestRedraw();
        }
    }

    public void setContainer(WidgetContainer container)
    {
        super.setContainer(container);
        addComponents(container);
    }

    public void detach(WidgetContainer container)
    {
        super.detach(container);
        removeComponents(container);
    }

    public void addComponents(WidgetContainer container)
    {
        super.addComponents(container);
        container.addWidget(body);
        // modal: what lies under the body (the dialog, the board, the bar's buttons) takes no
        // input until the body is removed; the buttons lie above it
        container.setTopWidget(body);
        for (int i = 0; i < buttons.length; i++)
            container.addWidget(buttons[i]);
    }

    public void removeComponents(WidgetContainer container)
    {
        super.removeComponents(container);
        container.removeWidget(body);
        for (int i = 0; i < buttons.length; i++)
            container.removeWidget(buttons[i]);
    }
}
