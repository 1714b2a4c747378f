/*
 * Checks soft-key handling at two levels. On a live MessageCanvas, key codes and taps on the
 * bottom bar must reach an OptionListener. In SoftKeys itself, setLabels picks the labels, and a
 * label set to NO_LABEL makes its key stop matching.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SoftKeysTest {
    @Test
    public void softKeysAndBarTapsReachTheListener() throws Exception {
        MessageCanvas screen = Phone.screen(Phone.start("Download.jad"));
        List<Integer> actions = new ArrayList<>();
        // Replacing Download as the listener keeps a left press from ending the MIDlet mid-test.
        screen.setOptionListener((canvas, action) -> actions.add(action));
        int left = MessageCanvas.LEFT_ACTION;
        int right = MessageCanvas.RIGHT_ACTION;

        // The first three codes are expected to give left and the remaining four only three
        // rights, so not every code here yields an action.
        for (int keyCode : new int[] {-6, -21, 21, -7, -22, 22, 35}) {
            screen.keyPressed(keyCode);
        }
        assertEquals(Arrays.asList(left, left, left, right, right, right), actions);

        actions.clear();
        // Two pixels above the bottom edge lies in the soft-key bar; of the three taps, the middle
        // one hits neither side and adds nothing.
        int bar = screen.getHeight() - 2;
        screen.pointerPressed(10, bar);
        screen.pointerPressed(screen.getWidth() - 10, bar);
        screen.pointerPressed(screen.getWidth() / 2, bar);
        assertEquals(Arrays.asList(left, right), actions);
    }

    @Test
    public void aClearedLabelStopsItsKeys() {
        // SoftKeys is static, so no screen is needed; index 0 gives "Выход" and 11 gives "Еще
        // раз".
        SoftKeys.setLabels(0, 11);
        assertEquals("Выход", SoftKeys.leftLabel);
        assertEquals("Еще раз", SoftKeys.rightLabel);
        assertTrue(SoftKeys.isLeftKey(-6));
        assertFalse(SoftKeys.isLeftKey(-7));
        assertTrue(SoftKeys.isRightKey(-7));
        assertFalse(SoftKeys.isRightKey(-6));

        // Clearing only the left label leaves the right key working.
        SoftKeys.setLabels(SoftKeys.NO_LABEL, 1);
        assertEquals("", SoftKeys.leftLabel);
        assertFalse(SoftKeys.isLeftKey(-6));
        assertTrue(SoftKeys.isRightKey(-7));

        SoftKeys.setLabels(0, SoftKeys.NO_LABEL);
        assertTrue(SoftKeys.isLeftKey(-6));
        assertFalse(SoftKeys.isRightKey(-7));
    }
}
