/*
 * Callbacks a widget sends to its listener, each carrying the widget's ID.
 */
package unnamed;

public interface WidgetListener {
	void onMenuSelected( int widgetID );
	void onShown( int widgetID );
	void onChoice( int widgetID );
	void onHidden( int widgetID );
	void onReleased( int widgetID );
}
