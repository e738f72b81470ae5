package unnamed;

/**
 * A push button: draws its image (the pressed image while pressed) or else its text. A press
 * calls the listener's onMenuSelected with the button's id, a release over the button onChoice.
 */
public class Button extends Widget
{
    public int id;
    public WidgetListener listener;
    public PixelImage normalImage;
    public PixelImage pressedImage;
    public String text;
    public BitmapFont font;

    public Button(WidgetContainer container, int id, WidgetListener listener)
    {
        super(container);
        this.id = id;
        this.listener = listener;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        onResize();
    }

    /**
     * Called after every setBounds.
     */
    public void onResize()
    {
    }

    /**
     * Called when the text changes (setMessage).
     */
    public void onReset()
    {
    }

    public void updateLayout()
    {
        requestRedraw();
    }

    public void setMessage(String message)
    {
        text = message;
        onReset();
        requestRedraw();
    }

    public void paint(Graphics2 g)
    {
        if (normalImage != null)
            g.drawImage(pressed && hovered && pressedImage != null ? pressedImage : normalImage, 0, 0);
        else if (text != null)
        {
            g.font = font;
            drawAligned(g, text, 0, (height + font.ascent) / 2 - 1, width, 0);
        }
    }

    public void markPressed(int x, int y, int button)
    {
        super.markPressed(x, y, button);
        requestRedraw();
        listener.onMenuSelected(id);
    }

    public void onMouseRelease(int x, int y, int button)
    {
        boolean chosen = pressed && x >= 0 && y >= 0 && x < width && y < height;
        super.onMouseRelease(x, y, button);
        requestRedraw();
        // last: the listener may remove this button
        if (chosen)
            listener.onChoice(id);
    }

    public void mouseEntered()
    {
        super.mouseEntered();
        requestRedraw();
    }

    public void mouseExited()
    {
        super.mouseExited();
        requestRedraw();
    }
}
