/*
 * Picks a theme number, loads that theme's background, soft-key and progress-bar PNG resources,
 * and stretches each to the screen width. The images stay in static fields for other canvases to
 * draw. MessageCanvas reads backgroundImage, softKeyImage, progressImage, themeId and
 * screenSizeClass, so it gets this theme only if a BackgroundCanvas was constructed first. Any
 * load failure is swallowed, and the images not yet loaded stay null. The canvas itself paints
 * nothing beyond setting its clip.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundCanvas extends Canvas {
    private static String resourcePrefix = "/";
    public static Image backgroundImage;
    public static Image progressImage;
    public static Image softKeyImage;
    /**
     * Stays 0 until the constructor classifies the width. MessageCanvas uses values above 1 to
     * widen the gaps around the progress bar.
     */
    public static int screenSizeClass = 0;
    private static int canvasWidth;
    private static int canvasHeight;
    private static Font font;
    private static int fontHeight;
    /**
     * nextThemeId reads one entry per call as a percentage of its maxValue argument.
     */
    private static int[] indexTable = new int[]{72, 21, 94, 91, 39, 23, 87, 59, 76, 9, 27, 38, 95, 24, 12, 22, 63, 69, 74, 14, 33, 77, 64, 22, 94, 1, 7, 58, 51, 85, 79, 3, 9, 21, 38, 33, 31, 13, 14, 78, 23, 96, 34, 92, 84, 14, 63, 9, 45, 42, 32, 1, 3, 11, 23, 45, 85, 92, 37, 96, 1, 60, 29, 22, 34, 27, 24, 93, 96, 18, 25, 91, 5, 9, 56, 20, 14, 2, 34, 60, 26, 16, 95, 59, 69, 85, 71, 23, 10, 58, 42, 0, 50, 81, 36, 56, 63, 93, 74, 35, 49, 51, 80, 16, 49, 7, 62, 39, 55, 44, 23, 56, 35, 75, 4, 90, 93, 51, 17, 21, 10, 77, 72, 42, 96, 98, 19, 49, 94, 93, 65, 10, 81, 14, 70, 73, 50, 42, 17, 98, 74, 44, 9, 90, 13, 26, 42, 70, 69, 73, 61, 85, 63, 93, 96, 99, 68, 45, 19, 96, 74, 67, 97, 27, 38, 61, 61, 86, 56, 57, 89, 46, 15, 39, 6, 57, 64, 75, 95, 53, 40, 22, 33, 54, 63, 69, 25, 77, 27, 84, 74, 65, 18, 38, 18, 85, 81, 7, 95, 41, 78, 15, 57, 77, 71, 12, 87, 13, 48, 65, 71, 31, 88, 5, 51, 23, 20, 81, 42, 68, 0, 1, 3};
    private static int tableIndex = 0;
    public static int themeId = 0;

    public BackgroundCanvas() {
        // Ends in full-screen mode with pending repaints serviced, so the getWidth and getHeight
        // calls below measure the full-screen canvas.
        this.setFullScreenMode(false);
        this.serviceRepaints();
        this.setFullScreenMode(true);
        this.serviceRepaints();
        // Earlier images are dropped before the gc so a new set can be allocated while the old one
        // is no longer held.
        backgroundImage = null;
        softKeyImage = null;
        progressImage = null;
        System.gc();
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        long currentTime = System.currentTimeMillis();
        // The last two decimal digits of the clock pick the starting table position, from 0 to 99;
        // a time ending in ...1234 gives 34.
        tableIndex = Integer.parseInt(String.valueOf(currentTime).substring(String.valueOf(currentTime).length() - 2, String.valueOf(currentTime).length()));
        themeId = nextThemeId(6);

        try {
            // Widths 1 to 128 give class 1, 129 to 176 class 2 and above 176 class 3. A width of 0
            // or less leaves the earlier class.
            if (canvasWidth > 0 && canvasWidth < 129) {
                screenSizeClass = 1;
            } else if (canvasWidth > 128 && canvasWidth < 177) {
                screenSizeClass = 2;
            } else if (canvasWidth > 176) {
                screenSizeClass = 3;
            }

            // With themeId 3 this loads "/ui_background3.png". A missing resource throws and skips
            // every later load.
            backgroundImage = Image.createImage(resourcePrefix + "ui_background" + themeId + ".png");
            backgroundImage = scaleImage(backgroundImage, canvasWidth, canvasHeight);
            softKeyImage = Image.createImage(resourcePrefix + "ui_softkey" + themeId + ".png");
            // Touch-capable screens get a soft-key image three font lines tall instead of one.
            if (this.hasPointerEvents() || this.hasPointerMotionEvents()) {
                softKeyImage = scaleImage(softKeyImage, canvasWidth, fontHeight * 3);
            } else {
                softKeyImage = scaleImage(softKeyImage, canvasWidth, fontHeight);
            }

            progressImage = Image.createImage(resourcePrefix + "ui_pregbar" + themeId + ".png");
            // The progress image keeps its own height and is only stretched to the screen width.
            progressImage = scaleImage(progressImage, canvasWidth, progressImage.getHeight());
        } catch (Exception ignored) {
        }

        System.gc();
    }


    /**
     * Stretches src by nearest-neighbour sampling in two passes, first columns and then rows,
     * stepping through the source in 16.16 fixed point. For a width of 100 stretched to 200, stepX
     * is 32768 (one half) and sourcePosition starts at 16384. Output columns 0 and 1 both copy
     * source column 0, and column 2 copies column 1. A target size of zero throws
     * ArithmeticException.
     */
    private static Image scaleImage(Image src, int newWidth, int newHeight) {
        // 1. Растянем по ширине
        int width = src.getWidth();
        int height = src.getHeight();

        Image stretchedHorizontal = Image.createImage(newWidth, height);
        Graphics g = stretchedHorizontal.getGraphics();

        int stepX = (width << 16) / newWidth;
        int sourcePosition = stepX / 2;

        for (int i = 0; i < newWidth; i++) {
            // Clipping to one column and offsetting the whole image places source column
            // sourcePosition >> 16 at output column i.
            g.setClip(i, 0, 1, height);
            g.drawImage(src, i - (sourcePosition >> 16), 0, Graphics.TOP | Graphics.LEFT);
            sourcePosition += stepX;
        }

        Image stretched = Image.createImage(newWidth, newHeight);
        g = stretched.getGraphics();

        // Same sampling done vertically, taking rows from the already widened image.
        int stepY = (height << 16) / newHeight;
        sourcePosition = stepY / 2;

        for (int i = 0; i < newHeight; i++) {
            g.setClip(0, i, newWidth, 1);
            g.drawImage(stretchedHorizontal, 0, i - (sourcePosition >> 16), Graphics.TOP | Graphics.LEFT);
            sourcePosition += stepY;
        }
        System.gc();
        return stretched;
    }

    private static int nextThemeId(int maxValue) {
        int themeId;
        try {
            // With maxValue 6 and an entry of 50 the result is 3. An index past the table end is
            // caught and gives 1.
            themeId = maxValue * indexTable[tableIndex] / 100;
        } catch (Throwable e) {
            themeId = 1;
        }

        // An index already past the end is reset only after the read and is then advanced, so the
        // following call reads position 1.
        if (tableIndex > indexTable.length - 1) {
            tableIndex = 0;
        }

        ++tableIndex;
        return themeId;
    }

    public final void paint(Graphics g) {
        // Only the clip is set here; the images are drawn by MessageCanvas.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
    }
}
