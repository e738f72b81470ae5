/*
 * Text label widget that sizes its bounds from the applet's text width and font height, shifting x
 * by the justify code, then paints the string at its current alpha, which update fades.
 */
package unnamed;

import dordenex.DordeNexApplet;

public class FloatingText extends Widget
{
	public DordeNexApplet app;
	public int lifetime;
	public String text;
	public int alpha = 255;
	
	public void update() {
		// Alpha drops 3 per update, so from 255 it reaches 0 after 85 updates and is clamped
		// there.
		if((alpha-=3) < 0) {
			alpha = 0;
		}
	}
	
	public FloatingText(DordeNexApplet app, String text, int x, int y, int lifetime, int justify)
	{
		super(app.widgetManager);
		this.app = app;
		
		this.text = text;
		int w = this.app.textWidth(text);
		// 0 centers the text on x, 1 right-aligns it at x, anything else left-aligns
		if(justify == 0) {
			x -= w/2;
		} else if(justify == 1) {
			x = x-w;
		}
		setBounds(x,y-this.app.resources.maxHeight,w+4,this.app.resources.maxHeight);
		this.lifetime = lifetime;
	}

	public void paint(Graphics2 g) {
		app.drawText(g,text,2,app.resources.maxAscent,alpha);
	}
}
