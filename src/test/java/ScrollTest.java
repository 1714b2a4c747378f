/*
 * Sets Download.mode to 2 by hand and fills the canvas with 2000 characters so the text must
 * scroll. It checks that down and up keys and taps move scrollOffset by one scrollStep. It also
 * checks that scrolling stops at 0 and at the content's bottom, and that text which fits does not
 * move.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ScrollTest {
    @Test
    public void keysAndTapsScrollLongTextWithinItsBounds() throws Exception {
        MessageCanvas screen = Phone.screen(Phone.start("Download.jad"));
        int down = screen.getKeyCode(Canvas.DOWN);
        int up = screen.getKeyCode(Canvas.UP);
        Download.mode = 2;
        // Set after the mode, since the layout depends on it.
        screen.setSecondaryText("word ".repeat(400));
        int step = Phone.intField(screen, "scrollStep");
        int viewHeight = Phone.intField(screen, "viewHeight");

        screen.keyPressed(down);
        assertEquals(-step, Phone.intField(screen, "scrollOffset"));
        // A tap at three quarters of the view height scrolls down one step, like the down key; the
        // tap at one quarter below it scrolls back up one.
        screen.pointerPressed(10, viewHeight * 3 / 4);
        assertEquals(-2 * step, Phone.intField(screen, "scrollOffset"));
        screen.pointerPressed(10, viewHeight / 4);
        screen.keyPressed(up);
        assertEquals(0, Phone.intField(screen, "scrollOffset"));
        screen.keyPressed(up);
        assertEquals(0, Phone.intField(screen, "scrollOffset"));

        // At the end the content's bottom meets the screen's.
        for (int i = 0; i < 200; i++) {
            screen.keyPressed(down);
        }
        // The offset grows negative as content moves up: for example, contentHeight 900 on a
        // 320-pixel screen gives -580.
        int bottom = -(Phone.intField(screen, "contentHeight") - screen.getHeight());
        assertEquals(bottom, Phone.intField(screen, "scrollOffset"));
        screen.keyPressed(down);
        assertEquals(bottom, Phone.intField(screen, "scrollOffset"));

        // Text that fits the screen does not move.
        screen.setSecondaryText("short");
        screen.keyPressed(down);
        assertEquals(0, Phone.intField(screen, "scrollOffset"));
    }
}
