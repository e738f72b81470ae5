/*
 * Keeps widgets in a back-to-front list, routes mouse and key events to them, and paints the dirty
 * ones into an int pixel buffer shown through an OffscreenProducer image. The hover, drag, focus
 * and top-widget fields are shared by all event methods, and clearReferences releases them when a
 * widget is removed or disabled. Event methods lock on the applet and pass widgets coordinates
 * relative to their top-left corner. A size must be set with setPendingSize before redraw can
 * paint; redraw then pushes changed pixels to the producer and asks the component to repaint, and
 * paint draws the resulting image.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.util.Enumeration;
import java.util.Vector;

import sexy.gui.SexyApplet;

public class WidgetContainer
{
    public SexyApplet applet;
    /**
     * Index 0 is the back of the stacking order and the last element the front; hit testing scans
     * from the end.
     */
    public Vector children = new Vector();
    public boolean updatesEnabled = true;
    public Widget focus;
    /**
     * Receives only control-tab key-down events.
     */
    public Widget modal;
    public Widget dragTarget;
    public int dragButton;
    public Widget hoverTarget;
    /**
     * Widgets earlier in children than this one get no hits and no keys.
     */
    public Widget topWidget;
    /**
     * Removed on the next press that lands outside its bounds.
     */
    public Widget pendingRemoval;
    public int mouseX;
    public int mouseY;
    public boolean mouseInside;
    /**
     * Requested size, applied lazily by getImage; width and height hold the size of the current
     * buffers. All four start at 0, so no image exists until a different size is requested.
     */
    public int newWidth;
    public int newHeight;
    public int width;
    public int height;
    public Image image;
    public PixelImage screenBuffer;
    public PixelImage overlayBuffer;
    public Component component;
    public OffscreenProducer producer;
    /**
     * Whether the previous redraw found a visible overlay; a change in it forces the first pass to
     * repaint everything.
     */
    public boolean overlayActive;

    public void addWidget(Widget widget)
    {
        children.addElement(widget);
        widget.setContainer(this);
        markDirty(widget);
    }

    /**
     * References are cleared first so the exit, release and deactivate callbacks run while the
     * widget is still attached. The area is invalidated before removal because invalidateArea
     * finds neighbours by the widget's index in children.
     */
    public void removeWidget(Widget widget)
    {
        clearReferences(widget);
        invalidateArea(widget);
        children.removeElement(widget);
        widget.detach(this);
    }

    public void removePending()
    {
        if (pendingRemoval != null)
        {
            removeWidget(pendingRemoval);
            pendingRemoval = null;
        }
    }

    /**
     * Repeated calls have no effect; while updates are suspended, setFocus swaps focus without
     * deactivating or activating, and resumeUpdates activates whichever widget holds focus by
     * then.
     */
    public void suspendUpdates()
    {
        if (updatesEnabled)
        {
            updatesEnabled = false;
            if (focus != null)
                focus.deactivate();
        }
    }

    public void resumeUpdates()
    {
        if (!updatesEnabled)
        {
            updatesEnabled = true;
            if (focus != null)
                focus.activate();
        }
    }

    /**
     * Hover and drag targets that end up below the new top widget are exited and released, the
     * drag with the last pointer position in local coordinates.
     */
    public void setTopWidget(Widget widget)
    {
        topWidget = widget;
        if (hoverTarget != null && isBelow(hoverTarget, topWidget))
        {
            hoverTarget.mouseExited();
            hoverTarget = null;
        }
        if (dragTarget != null && isBelow(dragTarget, topWidget))
        {
            dragTarget.onMouseRelease(mouseX - dragTarget.posX, mouseY - dragTarget.posY, dragButton);
            dragTarget = null;
        }
    }

    /**
     * Hover, drag and focus are each nulled before their callback runs, so a callback that reaches
     * back into the container already sees the field cleared.
     */
    public void clearReferences(Widget widget)
    {
        if (hoverTarget == widget)
        {
            Widget hovered = hoverTarget;
            hoverTarget = null;
            hovered.mouseExited();
        }
        if (dragTarget == widget)
        {
            Widget dragged = dragTarget;
            dragTarget = null;
            dragged.onMouseRelease(mouseX - dragged.posX, mouseY - dragged.posY, dragButton);
        }
        if (focus == widget)
        {
            Widget focused = focus;
            focus = null;
            focused.deactivate();
        }
        if (topWidget == widget)
            topWidget = null;
    }

    /**
     * Only reorders children; no widget is marked for repaint.
     */
    public void sendToBack(Widget widget)
    {
        children.removeElement(widget);
        children.insertElementAt(widget, 0);
    }

    public void bringToFront(Widget widget)
    {
        children.removeElement(widget);
        children.addElement(widget);
    }

    public void setFocus(Widget widget)
    {
        if (updatesEnabled && focus != null)
            focus.deactivate();
        focus = widget;
        if (updatesEnabled && focus != null)
            focus.activate();
    }

    /**
     * The frontmost visible, enabled widget whose inner bounds hold the point decides the result,
     * and a disabled one yields null instead of letting the search continue. The top widget itself
     * can still be hit because the flag is set after its test: with children A, T, B and T on top,
     * B and T are tested and A is not.
     */
    public Widget widgetAt(int x, int y)
    {
        // widgets below the top widget are not reachable
        boolean belowTop = false;
        for (int index = children.size() - 1; index >= 0; index--)
        {
            Widget child = (Widget)children.elementAt(index);
            if (!belowTop && child.visible && child.enabled && child.getInnerBounds().contains(x, y))
            {
                if (!child.disabled)
                    return child;
                else
                    return null;
            }
            if (child == topWidget)
                belowTop = true;
        }

        return null;
    }

    public void updateHover(int x, int y)
    {
        mouseX = x;
        mouseY = y;
        Widget target = widgetAt(x, y);
        if (target != hoverTarget)
        {
            if (hoverTarget != null)
                hoverTarget.mouseExited();
            hoverTarget = target;
            if (target != null)
                target.mouseEntered();
        }
        // onMouseMove runs on every call with local coordinates, even when the target did not
        // change.
        if (target != null)
            target.onMouseMove(x - target.posX, y - target.posY);
    }

    /**
     * True only when widget comes before top in children; a null or absent top, or widget equal to
     * top, gives false. With children A, T, B, A is below T and B is not.
     */
    public boolean isBelow(Widget widget, Widget top)
    {
        if (top == null || !children.contains(top))
            return false;
        for (int index = 0; index < children.size(); index++)
        {
            if ((Widget)children.elementAt(index) == top)
                return false;
            if ((Widget)children.elementAt(index) == widget)
                return true;
        }

        return false;
    }

    /**
     * A previous drag target that is no longer under the pointer is released first. A negative
     * button sets dragButton to -1, and any other value sets it to 1. Focus moves only to
     * widgets whose isInteractive returns true.
     */
    public boolean mousePressed(int x, int y, int button)
    {
        synchronized (applet)
        {
            // Hover is updated first so it reflects the press position, and a pending widget is
            // removed before hit testing, so the press can land on what it covered.
            updateHover(x, y);
            if (pendingRemoval != null && !pendingRemoval.contains(x, y))
                removePending();
            Widget target = widgetAt(x, y);
            if (dragTarget != null && dragTarget != target)
                dragTarget.onMouseRelease(x - dragTarget.posX, y - dragTarget.posY, dragButton);
            dragTarget = target;
            if (button < 0)
                dragButton = -1;
            else
                dragButton = 1;
            if (target != null)
            {
                if (target.isInteractive())
                    setFocus(target);
                target.markPressed(x - target.posX, y - target.posY, button);
            }
            return true;
        }
    }

    public boolean dispatchKeyDown(int key, boolean shiftDown, boolean controlDown)
    {
        synchronized (applet)
        {
            // control-tab goes to the modal widget, everything else to the focused one
            if (key == 9 && controlDown)
            {
                if (modal != null)
                    modal.onKeyDown(key, shiftDown, controlDown);
            }
            else if (focus != null && !isBelow(focus, topWidget))
                focus.onKeyDown(key, shiftDown, controlDown);
            return true;
        }
    }

    public boolean dispatchKeyUp(int key, boolean shiftDown, boolean controlDown)
    {
        synchronized (applet)
        {
            // A control-tab release goes to no widget, not even the modal one.
            if (key != 9 || !controlDown)
            {
                if (focus != null && !isBelow(focus, topWidget))
                    focus.onKeyUp(key, shiftDown, controlDown);
            }
            return true;
        }
    }

    public boolean endDrag(int x, int y, int button)
    {
        synchronized (applet)
        {
            // The release gets the caller's button rather than dragButton, and hover is recomputed
            // only after the drag target is cleared.
            if (dragTarget != null)
            {
                Widget dragged = dragTarget;
                dragTarget = null;
                dragged.onMouseRelease(x - dragged.posX, y - dragged.posY, button);
            }
            updateHover(x, y);
            return true;
        }
    }

    public boolean mouseDragged(int x, int y)
    {
        synchronized (applet)
        {
            mouseX = x;
            mouseY = y;
            // During a drag only the drag target may hold hover: any other hovered widget exits,
            // and the drag target gains or loses hover as the pointer enters or leaves its full
            // bounds, not its inner ones.
            if (hoverTarget != null && hoverTarget != dragTarget)
            {
                hoverTarget.mouseExited();
                hoverTarget = null;
            }
            if (dragTarget != null)
            {
                dragTarget.onDrag(x - dragTarget.posX, y - dragTarget.posY);
                if (dragTarget.contains(x, y))
                {
                    if (hoverTarget == null)
                    {
                        hoverTarget = dragTarget;
                        hoverTarget.mouseEntered();
                    }
                }
                else if (hoverTarget != null)
                {
                    hoverTarget.mouseExited();
                    hoverTarget = null;
                }
            }
            return true;
        }
    }

    public boolean mouseMoved(int x, int y)
    {
        synchronized (applet)
        {
            mouseInside = true;
            updateHover(x, y);
            return true;
        }
    }

    public boolean mouseExited(int x, int y)
    {
        synchronized (applet)
        {
            mouseInside = false;
            if (hoverTarget != null)
            {
                hoverTarget.mouseExited();
                hoverTarget = null;
            }
            return true;
        }
    }

    public Image getImage()
    {
        // Buffers are rebuilt only when the pending size differs. The same int array is given to
        // screenBuffer and to the producer, so produce sends whatever is in screenBuffer's pixels;
        // the overlay buffer is dropped so redraw recreates it at the new size.
        if (width != newWidth || height != newHeight)
        {
            width = newWidth;
            height = newHeight;
            int[] pixels = new int[width * height];
            screenBuffer = new PixelImage();
            screenBuffer.pixels = pixels;
            screenBuffer.width = width;
            screenBuffer.height = height;
            screenBuffer.setAlphaFlags(false, false);
            DirectColorModel colorModel = new DirectColorModel(32, 16711680, 65280, 255);
            producer = new OffscreenProducer(width, height, colorModel, pixels);
            image = applet.createImage(producer);
            if (overlayBuffer != null)
                overlayBuffer = null;
        }
        return image;
    }

    public void setPendingSize(int newWidth, int newHeight)
    {
        this.newWidth = newWidth;
        this.newHeight = newHeight;
    }

    public void paint(Graphics graphics)
    {
        if (image != null)
            graphics.drawImage(image, 0, 0, null);
    }

    public void releaseImage()
    {
        if (image != null)
        {
            applet.disposeImage(image);
            image = null;
        }
    }

    public void finalize()
    {
        synchronized (applet)
        {
            releaseImage();
        }
    }

    public WidgetContainer(SexyApplet applet, Component component)
    {
        this.applet = applet;
        this.component = component;
    }

    public void markAllDirty()
    {
        Enumeration elements = children.elements();
        while (elements.hasMoreElements())
        {
            Widget child = (Widget)elements.nextElement();
            child.dirty = true;
        }
    }

    /**
     * Disabling releases the container's references to the widget first; enabling a widget under
     * the last pointer position reruns updateHover, so it can take hover at once.
     */
    public void setDisabled(Widget widget, boolean disabled)
    {
        if (disabled)
            clearReferences(widget);
        widget.disabled = disabled;
        widget.requestRedraw();
        if (!disabled && widget.contains(mouseX, mouseY))
            updateHover(mouseX, mouseY);
    }

    public void markDirty(Widget widget)
    {
        // An already dirty widget returns at once, which also ends the recursion when overlapping
        // widgets mark each other. Overlays spread nothing, and floating widgets hand over to
        // invalidateArea.
        if (widget.dirty)
            return;
        widget.dirty = true;
        if (widget.overlay)
            return;
        if (widget.floating)
        {
            invalidateArea(widget);
            return;
        }
        // widgets stacked above and overlapping this one must be repainted too
        boolean after = false;
        Enumeration elements = children.elements();
        while (elements.hasMoreElements())
        {
            Widget child = (Widget)elements.nextElement();
            if (child.equals(widget))
            {
                after = true;
                continue;
            }
            if (after && child.intersects(widget))
                markDirty(child);
        }
    }

    public void invalidateArea(Widget widget)
    {
        widget.dirty = true;
        if (widget.overlay)
            return;
        // A widget not in children keeps position -1, so the downward loop is skipped and the
        // upward loop marks every intersecting child.
        int position = -1;
        for (int index = 0; index < children.size(); index++)
        {
            if ((Widget)children.elementAt(index) == widget)
            {
                position = index;
                break;
            }
        }

        // repaint widgets below until one fully covers the area
        for (int index = position - 1; index >= 0; index--)
        {
            Widget below = (Widget)children.elementAt(index);
            // Both corners inside means full cover: a widget at (10, 10) sized 20 by 20 is covered
            // by one holding (10, 10) and (29, 29), and nothing further down needs repainting.
            if (below.visible && !below.getTransparent() && !below.floating && below.contains(widget.posX, widget.posY) && below.contains(widget.posX + widget.width - 1, widget.posY + widget.height - 1))
            {
                below.requestRedraw();
                break;
            }
            if (below.intersects(widget))
                markDirty(below);
        }

        for (int index = position + 1; index < children.size(); index++)
        {
            Widget above = (Widget)children.elementAt(index);
            if (above.intersects(widget))
                markDirty(above);
        }
    }

    /**
     * Locks on the container itself, not on the applet as the event methods do.
     */
    public synchronized void updateAll()
    {
        Enumeration elements = children.elements();
        while (elements.hasMoreElements())
        {
            Widget child = (Widget)elements.nextElement();
            child.update();
        }
    }

    /**
     * Paints in two passes. First, widgets before the first visible overlay are painted into
     * overlayBuffer while one is shown, otherwise straight to the screen. When overlays
     * appear or vanish, all of them are repainted because their target buffer changes. Then the
     * overlay pass copies that buffer to the screen and repaints every visible widget from the
     * first visible overlay on.
     */
    public void redraw()
    {
        // Applies any pending size; with no size set the image is null and nothing is painted.
        getImage();
        if (image == null)
            return;
        boolean changed = false;
        int dirtyCount = 0;
        boolean hasOverlay = false;
        boolean overlayDirty = false;
        int index;
        for (index = 0; index < children.size(); index++)
        {
            Widget child = (Widget)children.elementAt(index);
            if (child.dirty)
                dirtyCount++;
            if (child.overlay && child.visible)
            {
                hasOverlay = true;
                if (child.dirty)
                    overlayDirty = true;
            }
        }

        Graphics2 screen = new Graphics2(screenBuffer);
        // With no dirty widget and no overlay appearing or vanishing, the first pass is skipped.
        if (dirtyCount > 0 || overlayActive != hasOverlay)
        {
            // while an overlay is shown, the widgets beneath it are painted into a separate buffer
            Graphics2 target;
            if (hasOverlay)
            {
                if (overlayBuffer == null)
                {
                    overlayBuffer = new PixelImage();
                    overlayBuffer.setSize(width, height);
                    overlayBuffer.setAlphaFlags(false, false);
                }
                target = new Graphics2(overlayBuffer);
            }
            else
                target = screen;
            for (int i = 0; i < children.size(); i++)
            {
                Widget child = (Widget)children.elementAt(i);
                if (child.overlay && child.visible)
                    break;
                if (child.dirty || overlayActive != hasOverlay)
                {
                    if (child.visible)
                    {
                        Graphics2 g = new Graphics2(target);
                        // Clipping and translating by the child's rectangle lets paint work in
                        // widget coordinates.
                        g.clipRect(child.posX, child.posY, child.width, child.height);
                        g.translate(child.posX, child.posY);
                        child.paint(g);
                        g.translate(-child.posX, -child.posY);
                        dirtyCount++;
                        changed = true;
                    }
                    // Dirty but hidden widgets only have their mark cleared.
                    child.dirty = false;
                }
            }
        }
        if (hasOverlay && (dirtyCount > 0 || overlayDirty || !overlayActive))
        {
            screen.drawImage(overlayBuffer, 0, 0);
            boolean drawing = false;
            for (index = 0; index < children.size(); index++)
            {
                Widget child = (Widget)children.elementAt(index);
                if (child.visible && child.overlay)
                    drawing = true;
                if (drawing)
                {
                    Graphics2 g = new Graphics2(screen);
                    g.clipRect(child.posX, child.posY, child.width, child.height);
                    g.translate(child.posX, child.posY);
                    // Hidden widgets from the first visible overlay on are not painted, but their
                    // dirty mark is still cleared.
                    if (child.visible)
                        child.paint(g);
                    g.translate(-child.posX, -child.posY);
                    dirtyCount++;
                    changed = true;
                    child.dirty = false;
                }
            }
        }
        overlayActive = hasOverlay;
        if (changed)
        {
            // Only when something was drawn are the pixels pushed to the image consumer and the
            // component asked to repaint.
            producer.produce();
            component.repaint();
        }
    }
}
