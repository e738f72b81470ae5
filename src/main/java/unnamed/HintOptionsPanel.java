/*
 * Extends a message dialog with a second button, id 111, that turns hints off. setBounds and
 * getPanelHeight reserve 13 extra pixels for it at the bottom. paint draws a divider just above
 * it. addComponents and removeComponents register it with the container alongside the dialog's own
 * widgets.
 */
package unnamed;

public class HintOptionsPanel extends MessageDialog {

  public MenuButton disableHintButton;

  public HintOptionsPanel(WidgetContainer container,WidgetListener listener,String title,String body,String choice1,int layout)
    {
      super(container,listener,title,body,choice1,layout);
      disableHintButton = new MenuButton(this.container,111,listener);
      disableHintButton.text="Click here to disable hints";
      // colorStops is already filled here, because the instance initializer below runs as soon as
      // super(...) returns, before this line.
      disableHintButton.setColors(colorStops);
      disableHintButton.customCursor=true;
    }

  public void setBounds(int x,int y,int w,int h){
    super.setBounds(x,y,w,h);
    // Shifts the body up by the same 13 pixels that getPanelHeight adds, which frees the bottom
    // strip for the button.
    body.posY = body.posY - 13;
    disableHintButton.setBounds(posX+2,posY+height-margin-21,width-margin-4,20);
  }

  public void paint(Graphics2 g){
    super.paint(g);
    g.setColor(new java.awt.Color(20,53,0));
    // The divider sits one pixel above the button's top edge (height-margin-21).
    g.fillRect(2, height-margin-22, width-margin-4, 1);
    g.color = new Color2(0, 0, 0, 128);
  }

  public void removeComponents(WidgetContainer container){
    super.removeComponents(container);
    container.removeWidget(disableHintButton);
  }

  public void addComponents(WidgetContainer container){
    super.addComponents(container);
    container.addWidget(disableHintButton);
  }

  public int getPanelHeight(int width){
    return super.getPanelHeight(width) + 13;
  }

  public int colorStops[][];
  public Color2 shadowColor;
  {
    colorStops = new int[7][];
    colorStops[0]=new int[] { 2, 52, 118 };
    colorStops[1]=new int[] { 0, 88, 186 };
    colorStops[2]=new int[] { 0, 88, 186 };
    colorStops[3]=new int[] { 0, 88, 186 };
    colorStops[4]=new int[] { 28,246,254 };
    colorStops[5]=new int[] { 28,246,254 };
    colorStops[6]=new int[] { 255, 255, 255 };
    shadowColor=null;
  }

}
