package unnamed;

import dordenex.DordeNexApplet;

/**
 * The game selector: a button for each of the five difficulties and one for the instructions,
 * over images[22]. The buttons live in the container beside this widget.
 */
public class LoadingScreen extends Widget implements WidgetListener
{
    public static final String[] LABELS = { "Beginner", "Easy", "Normal", "Hard", "Expert", "Instructions" };
    public DordeNexApplet applet;
    public MenuButton[] buttons = new MenuButton[LABELS.length];

    public LoadingScreen(DordeNexApplet applet)
    {
        super(applet.widgetManager);
        this.applet = applet;
        // ids 0..4 are the difficulties, 5 the instructions, set apart below them
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i] = new MenuButton(applet.widgetManager, i, this);
            buttons[i].setBounds(140, i < 5 ? 60 + 32 * i : 250, 160, 25);
            buttons[i].text = LABELS[i];
            buttons[i].customCursor = true;
        }
    }

    public void paint(Graphics2 g)
    {
        g.drawImage(applet.resources.images[22], 0, 0);
    }

    public void onChoice(int id)
    {
        if (id == 5)
        {
            applet.showInstructions();
            return;
        }
        // ResultScreen replays with setDifficulty(speedFactor - 1)
        applet.speedFactor = id + 1;
        applet.setDifficulty(id);
        applet.restartGame();
    }

    public void onMenuSelected(int id)
    {
        applet.playSound(7);
    }

    public void onShown(int id)
    {
    }

    public void onHidden(int id)
    {
    }

    public void onReleased(int id)
    {
    }

    public void setContainer(WidgetContainer container)
    {
        super.setContainer(container);
        for (int i = 0; i < buttons.length; i++)
            container.addWidget(buttons[i]);
    }

    public void detach(WidgetContainer container)
    {
        super.detach(container);
        for (int i = 0; i < buttons.length; i++)
            container.removeWidget(buttons[i]);
    }
}
