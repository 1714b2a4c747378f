/*
 * Checks the MessageCanvas lifecycle in the headless emulator. The left soft key ends the MIDlet
 * and stops the canvas's repaint thread. Hiding the canvas also stops that thread, and showing it
 * again starts a fresh one. The thread is read by reflection from the private repaintThread field.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void leftSoftKeyEndsTheMidlet() throws Exception {
        Download midlet = Phone.start("Download.jad");
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        MessageCanvas screen = Phone.screen(midlet);
        // Read before the key press, so the test holds the very thread that must die.
        Thread repaint = (Thread) Phone.field(screen, "repaintThread");
        screen.keyPressed(-6);
        // The emulator puts its launcher back once the MIDlet has ended, and the screen's repaint
        // thread stops.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        Phone.waitFor("the repaint thread to stop", () -> !repaint.isAlive());
    }

    @Test
    public void repaintThreadStopsWhileHiddenAndRestartsWhenShown() throws Exception {
        Download midlet = Phone.start("Download.jad");
        MessageCanvas screen = Phone.screen(midlet);
        Thread first = (Thread) Phone.field(screen, "repaintThread");
        // Showing any other Displayable hides the canvas; a Form is the simplest one.
        Display.getDisplay(midlet).setCurrent(new Form("other"));
        Phone.waitFor("the repaint thread to stop", () -> !first.isAlive());

        Display.getDisplay(midlet).setCurrent(screen);
        Phone.waitFor("a new repaint thread", () -> {
            try {
                Thread next = (Thread) Phone.field(screen, "repaintThread");
                // A different Thread object proves a restart; the old one cannot be started again.
                return next != first && next.isAlive();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
