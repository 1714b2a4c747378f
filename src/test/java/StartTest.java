/*
 * Checks the first screen after start: mode 0, MIDlet-Name as the primary text and
 * MIDlet-Description as the secondary, and the "Выход" and "Ок" labels. It also checks that
 * BackgroundCanvas chose a theme from 0 to 5 and sized its images to the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstScreenShowsNameAndDescriptionInATheme() throws Exception {
        Download midlet = Phone.start("Download.jad");
        MessageCanvas screen = Phone.screen(midlet);
        assertNotNull(screen);
        assertEquals(0, Download.mode);
        assertEquals(Arrays.asList("Download"), Phone.lines(screen, "primaryLines"));
        assertEquals(Arrays.asList("Загрузка текста по ссылке"), Phone.lines(screen, "secondaryLines"));
        assertEquals("Выход", SoftKeys.leftLabel);
        assertEquals("Ок", SoftKeys.rightLabel);

        assertTrue("theme " + BackgroundCanvas.themeId, BackgroundCanvas.themeId >= 0 && BackgroundCanvas.themeId <= 5);
        int width = screen.getWidth();
        // The background fills the screen, the soft-key and progress images span its width, and
        // the progress image is 16 pixels tall.
        assertEquals(width, BackgroundCanvas.backgroundImage.getWidth());
        assertEquals(screen.getHeight(), BackgroundCanvas.backgroundImage.getHeight());
        assertEquals(width, BackgroundCanvas.softKeyImage.getWidth());
        assertEquals(width, BackgroundCanvas.progressImage.getWidth());
        assertEquals(16, BackgroundCanvas.progressImage.getHeight());
    }
}
