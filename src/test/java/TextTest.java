/*
 * Checks MessageCanvas wrapping. Long primary text is split at spaces into lines no wider than the
 * screen less 10 pixels, each as full as it can be. Newlines in secondary text force breaks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextTest {
    @Test
    public void longTextIsWrappedToTheWidthAndNewlinesBreak() throws Exception {
        MessageCanvas screen = Phone.screen(Phone.start("Download.jad"));
        int width = screen.getWidth();
        String words = "the quick brown fox jumps over the lazy dog and runs far away into the woods";

        screen.setPrimaryText(words);
        List<String> primary = Phone.lines(screen, "primaryLines");
        assertTrue(primary.toString(), primary.size() > 1);
        // Joining with single spaces rebuilds the text exactly, so breaks fall only at spaces and
        // each break consumes one.
        assertEquals(words, String.join(" ", primary));
        // The MIDP constants 0, 1 and 8 are FACE_SYSTEM, STYLE_BOLD and SIZE_SMALL, the font the
        // primary lines are measured with here.
        Font bold = Font.getFont(0, 1, 8);
        for (String line : primary) {
            assertTrue(line, bold.stringWidth(line) <= width - 10);
        }
        // Each line is as full as the width allows: the next word would not fit.
        for (int i = 0; i + 1 < primary.size(); i++) {
            String next = primary.get(i + 1).split(" ")[0];
            // Appending two spaces and the next line's first word must exceed the width less 10,
            // so that word could not have joined this line.
            assertTrue(primary.get(i), bold.stringWidth(primary.get(i) + "  " + next) > width - 10);
        }

        screen.setSecondaryText("one two\nthree\nfour five");
        // Each newline ends a line even where the width would allow more.
        assertEquals(Arrays.asList("one two", "three", "four five"), Phone.lines(screen, "secondaryLines"));
    }
}
