import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void leftSoftKeyEndsTheMidlet() throws Exception {
        Download midlet = Phone.start("Download.jad");
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        Phone.screen(midlet).keyPressed(-6);
        // The emulator puts its launcher back once the MIDlet has ended.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
