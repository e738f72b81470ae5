/*
 * A button that paints its text centered in its bounds, optionally over a filled background
 * rectangle. The text uses one color normally and another while hovered, with an underline of
 * configurable thickness and offset below it. Resize and reset both recompute the layout through
 * updateLayout after the superclass has handled them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Rectangle;

public class TextPanel  extends Button {
	
	public Color normalColor;
	public Color hoverColor;
	public Color2 backgroundColor;
	public int underlineThickness;
	public int underlineOffset;
	public Rectangle backgroundBounds;
	
	public void onResize () {
		super.onResize();
		this.updateLayout();
	}
	
	@Override
	public void paint ( Graphics2 g ) {
		// Center the text horizontally
		int startX = (this.width - this.font.stringWidth(this.text)) / 2;
		// Baseline that centers the text vertically
		int startY = (int)( (this.height + this.font.ascent) / 2) - 1;
		
		// For example, width 100 and text width 40 give startX 30, and height 20 with ascent 10
		// give a baseline of (20+10)/2-1 = 14. The background draws only when both its bounds and
		// its color are set, and the constructor leaves both null.
		if ( this.backgroundBounds != null && this.backgroundColor != null ) {
			g.color = this.backgroundColor;
			g.fillRect(this.backgroundBounds.x , this.backgroundBounds.y , this.backgroundBounds.width, this.backgroundBounds.height);
		}
		
		if ( this.hovered == true ) {
			g.setColor( this.hoverColor );
		} else {
			g.setColor( normalColor );
		}
		
		g.font = this.font;
		g.drawString( this.text , startX , startY );
		
		// Underline below the baseline
		for ( int currentLine = 0; currentLine < this.underlineThickness; ++currentLine ) {
			// Each pass fills one pixel row as wide as the text, so the defaults of offset 3 and
			// thickness 1 draw a single row at baseline plus 3.
			g.fillRect(startX  , startY + this.underlineOffset + currentLine , this.font.stringWidth(this.text), 1);
		}
		
	}
	
	public TextPanel( WidgetContainer container , int id , WidgetListener listener) {
		super(container, id, listener);
		
		// Falls back to a 12-point SansSerif font only when the superclass left the font unset.
		if ( this.font == null ) {
			this.font = container.applet.createFont("SansSerif", 0 , 12 );
		}
		
		this.normalColor = new Color( 255 , 255 , 255);
		this.hoverColor = new Color( 255 , 255 , 255);
		this.customCursor = true;
		
		this.underlineOffset = 3;
		this.underlineThickness = 1;
		
		this.backgroundBounds = null;
		this.backgroundColor = null;
		
	}
	
	@Override
	public void onReset () {
		super.onReset();
		this.updateLayout();
	}

}
