/*
 * Shows a full-screen message: a centred bold primary text, a secondary text below it, an optional
 * download progress bar, and a soft-key bar along the bottom. These sit over BackgroundCanvas's
 * images, in colours chosen by BackgroundCanvas.themeId. Texts given to setPrimaryText and
 * setSecondaryText are word-wrapped by wrapText and cut into line vectors by splitLines;
 * updateLayout then measures them into contentHeight and a scroll-thumb length that paint uses. A
 * background thread repaints every 150 ms while the canvas is shown, and hideNotify and showNotify
 * stop and restart it. Keys and taps become LEFT_ACTION or RIGHT_ACTION callbacks on the
 * OptionListener, plus scroll steps that move scrollOffset. Download.mode 1 adds a progress bar
 * filled from Download.nowproc, and values above 1 add a scrollbar.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageCanvas extends Canvas implements Runnable {
    /**
     * Passed to OptionListener.optionCanvasAction to tell which soft key was used.
     */
    public static int LEFT_ACTION = 1;
    public static int RIGHT_ACTION = 2;
    private static int primaryTextColor;
    private static int secondaryTextColor;
    private static int softKeyTextColor;
    private static int progressBorderColor;
    private static int progressTextColor;
    private static int progressTextOverlayColor;
    private static int scrollTrackColor;
    private static int scrollThumbColor;
    /**
     * Pixels moved per UP or DOWN key, set to the soft-key bar height minus 2.
     */
    private static int scrollStep;
    private int reserved = 0;
    private int secondaryIndentX = 3;
    private int horizontalMargin = 5;
    /**
     * Half the soft-key bar height; the first text line starts this far below the top.
     */
    private int topOffset;
    /**
     * Zero or negative vertical shift applied to all text. updateLayout resets it, and
     * handleScrollKey and paint move it.
     */
    private int scrollOffset = 0;
    private int thumbLength = 0;
    /**
     * Estimated height in pixels of everything paint draws above the soft-key bar, computed by
     * updateLayout.
     */
    private int contentHeight = 0;
    private static int screenWidth;
    /**
     * Screen height minus the soft-key bar: the area in which text scrolls.
     */
    private static int viewHeight;
    private static int screenHeight;
    private static int softKeyBarHeight;
    private static int softKeyPadding;
    private int progressX;
    private int progressBarHeight;
    private Font plainFont;
    private Font boldFont;
    private String secondaryText;
    private String primaryText;
    private Vector primaryLines;
    private Vector secondaryLines;
    private OptionListener optionListener = null;
    private volatile boolean running = true;
    private volatile Thread repaintThread;
    private int scrollProgress = 0;
    private int thumbOffset = 0;
    private boolean pointerEnabled = false;

    public MessageCanvas() {
        // The bold font is used for the primary text, progress percentage and soft-key labels.
        this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.setFullScreenMode(true);
        this.serviceRepaints();
        if (this.hasPointerEvents() || this.hasPointerMotionEvents()) {
            this.pointerEnabled = true;
        }
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        if (this.pointerEnabled) {
            // With a font height of 14, touch screens get a 30-pixel bar and others a 16-pixel
            // one, so topOffset is 15 or 8 and scrollStep is 28 or 14.
            softKeyBarHeight = (this.plainFont.getHeight() << 1) + 2;
        } else {
            softKeyBarHeight = this.plainFont.getHeight() + 2;
        }
        this.topOffset = softKeyBarHeight >> 1;
        viewHeight = screenHeight - softKeyBarHeight;
        softKeyPadding = 4;
        scrollStep = softKeyBarHeight - 2;
        // The progress bar is inset by a sixteenth of the width on each side: 15 pixels on a
        // 240-pixel screen, leaving a 210-pixel bar.
        this.progressX = screenWidth >> 4;
        this.progressBarHeight = this.plainFont.getHeight() + 2;
        // Colours are RGB ints for Graphics.setColor. themeId is 0 unless a BackgroundCanvas was
        // built earlier, and any value outside 0 to 5 uses the default set.
        switch (BackgroundCanvas.themeId) {
            case 0:
                primaryTextColor = 10065581;
                secondaryTextColor = 16777215;
                progressBorderColor = 0;
                progressTextColor = 16777215;
                progressTextOverlayColor = 16777215;
                softKeyTextColor = 73059;
                scrollTrackColor = 10333647;
                scrollThumbColor = 14671839;
                break;
            case 1:
                primaryTextColor = 16777215;
                secondaryTextColor = 16777215;
                progressBorderColor = 16777215;
                progressTextColor = 16777215;
                progressTextOverlayColor = 16777215;
                softKeyTextColor = 16777215;
                scrollTrackColor = 152272;
                scrollThumbColor = 43473;
                break;
            case 2:
                primaryTextColor = 0;
                secondaryTextColor = 0;
                progressBorderColor = 0;
                progressTextColor = 0;
                progressTextOverlayColor = 0;
                softKeyTextColor = 0;
                scrollTrackColor = 10333647;
                scrollThumbColor = 14671839;
                break;
            case 3:
                primaryTextColor = 11049472;
                secondaryTextColor = 327788;
                progressBorderColor = 0;
                progressTextColor = 36864;
                progressTextOverlayColor = 16777215;
                softKeyTextColor = 787635;
                scrollTrackColor = 12320721;
                scrollThumbColor = 14679894;
                break;
            case 4:
                primaryTextColor = 13881572;
                secondaryTextColor = 16777215;
                progressBorderColor = 16777215;
                progressTextColor = 16777215;
                progressTextOverlayColor = 16777215;
                softKeyTextColor = 16777215;
                scrollTrackColor = 13043994;
                scrollThumbColor = 1049612;
                break;
            case 5:
                primaryTextColor = 11448493;
                secondaryTextColor = 16777215;
                progressBorderColor = 16777215;
                progressTextColor = 16777215;
                progressTextOverlayColor = 16777215;
                softKeyTextColor = 16777215;
                scrollTrackColor = 921613;
                scrollThumbColor = 9935254;
                break;
            default:
                primaryTextColor = 0;
                secondaryTextColor = 0;
                progressBorderColor = 0;
                progressTextColor = 16777215;
                progressTextOverlayColor = 16777215;
                softKeyTextColor = 16777215;
                scrollTrackColor = 16761057;
                scrollThumbColor = 16751569;
        }
        // Empty vectors let paint and updateLayout run before any text is set.
        this.primaryText = null;
        this.primaryLines = new Vector();
        this.secondaryText = null;
        this.secondaryLines = new Vector();
        // The thread started here repaints the canvas about every 150 ms while running is true,
        // which keeps the progress percentage current; hideNotify stops it and showNotify starts
        // a new one.
        this.repaintThread = new Thread(this);
        this.repaintThread.start();
    }

    public final void setOptionListener(OptionListener ol) {
        this.optionListener = ol;
    }

    public final void run() {
        // A thread also exits once a newer one replaces repaintThread, so a restart in showNotify
        // leaves only one thread looping.
        while (this.running && this.repaintThread == Thread.currentThread()) {
            // The canvas lock is held during the sleep as well, so other code synchronizing on
            // this canvas can wait up to 150 ms.
            synchronized (this) {
                this.repaint();

                try {
                    Thread.sleep(150L);
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Called after each text change. It returns to the top and re-estimates contentHeight from the
     * line counts. It adds three plain lines unless Download.mode is 1, one more line for touch
     * screens and a quarter bold line at the end.
     */
    private void updateLayout() {
        this.scrollOffset = 0;
        this.contentHeight = this.topOffset + 3 + this.primaryLines.size() * this.boldFont.getHeight() + this.secondaryLines.size() * this.plainFont.getHeight() + this.plainFont.getHeight();
        if (Download.mode != 1) {
            this.contentHeight += this.plainFont.getHeight() * 3;
        }

        if (this.pointerEnabled) {
            this.contentHeight += this.plainFont.getHeight();
        }

        this.contentHeight += this.boldFont.getHeight() >> 2;

        try {
            // The thumb length is the track scaled by view/content in percent steps. With
            // viewHeight 304 and contentHeight 604, 60400/302 is 200 and 30200/200 gives 151. A
            // contentHeight of 151 gives 604, which is clamped to 302 and hides the scrollbar. A
            // contentHeight of 3 or less makes the divisor 0, and the catch picks half the view.
            this.thumbLength = (viewHeight - 2) * 100 / (this.contentHeight * 100 / (viewHeight - 2));
            if (this.thumbLength > viewHeight - 2) {
                this.thumbLength = viewHeight - 2;
            }
        } catch (Exception e) {
            this.thumbLength = viewHeight >> 1;
        }

        this.repaint();
    }

    /**
     * A null message clears the lines but keeps the old secondaryText. The wrap width leaves room
     * for secondaryIndentX, the x position used in mode 2.
     */
    public final void setSecondaryText(String message) {
        if (message == null) {
            this.secondaryLines = new Vector();
        } else {
            this.secondaryText = message.trim();
            this.secondaryLines = splitLines(wrapText(this.secondaryText, screenWidth - this.secondaryIndentX, this.plainFont));
        }

        this.updateLayout();
    }

    public final void setPrimaryText(String message) {
        if (message == null) {
            this.primaryLines = new Vector();
        } else {
            this.primaryText = message.trim();
            // Primary lines are wrapped to the screen width minus horizontalMargin on both sides,
            // 10 pixels less than the screen.
            this.primaryLines = splitLines(wrapText(this.primaryText, screenWidth - (this.horizontalMargin << 1), this.boldFont));
        }

        this.updateLayout();
    }

    public final void paint(Graphics g) {
        // Sizes are re-read every frame so a size change takes effect on the next repaint. The
        // thumb length from updateLayout is not recomputed here.
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        if (this.pointerEnabled) {
            softKeyBarHeight = (this.plainFont.getHeight() << 1) + 2;
        } else {
            softKeyBarHeight = this.plainFont.getHeight() + 2;
        }

        viewHeight = screenHeight - softKeyBarHeight;

        try {
            g.setClip(0, 0, this.getWidth(), this.getHeight());
            if (Download.mode > 1) {
                this.scrollProgress = 0;
                this.thumbOffset = 0;
                if (this.scrollOffset < 0) {
                    try {
                        // Scroll position as a percentage of the scrollable range. With
                        // contentHeight 600, viewHeight 300 and scrollOffset -150: 100000/300 is
                        // 333, times 150 is 49950, and divided by 1000 that gives 49. A
                        // thumbLength of 150 then gives a thumbOffset of 15000 * 49 / 10000 = 73.
                        this.scrollProgress = 100000 / (this.contentHeight - viewHeight) * Math.abs(this.scrollOffset) / 1000;
                        this.thumbOffset = (viewHeight - this.thumbLength) * 10000 / 100 * this.scrollProgress / 10000;
                    } catch (Exception e) {
                        this.scrollProgress = 0;
                        this.thumbOffset = 0;
                    }

                    // Above 98 percent the thumb snaps to the bottom of the track.
                    if (this.scrollProgress > 98) {
                        this.thumbOffset = viewHeight - this.thumbLength - 2;
                    }

                    // Once the thumb touches the bottom, scrollOffset is pinned where the content
                    // ends at the soft-key bar, keeping the text in step with the thumb.
                    if (this.thumbOffset + this.thumbLength >= viewHeight - 3) {
                        this.scrollOffset = -(this.contentHeight - viewHeight);
                        this.thumbOffset = viewHeight - this.thumbLength - 2;
                    }
                }
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            // drawY moves down the page as each block is drawn, starting shifted by the scroll
            // offset.
            int drawY = this.topOffset + this.scrollOffset;
            if (BackgroundCanvas.backgroundImage != null) {
                g.drawImage(BackgroundCanvas.backgroundImage, screenWidth >> 1, 0, Graphics.TOP | Graphics.HCENTER);
            }

            // The scrollbar appears only when the thumb is shorter than the view, so a clamped
            // thumb from short content hides it.
            if (Download.mode > 1 && this.thumbLength + 2 < viewHeight) {
                g.setColor(scrollTrackColor);
                g.fillRect(screenWidth - 4, 0, 4, viewHeight);
                g.setColor(scrollThumbColor);
                g.fillRect(screenWidth - 4 + 1, this.thumbOffset + 1, 2, this.thumbLength);
            }

            Enumeration lines;
            String line;
            if (this.primaryLines.size() > 0) {
                g.setFont(this.boldFont);
                g.setColor(primaryTextColor);
                lines = this.primaryLines.elements();

                while (lines.hasMoreElements()) {
                    line = (String) lines.nextElement();
                    // Lines wholly above or below the screen are skipped but still advance drawY,
                    // so later blocks keep their places.
                    if (drawY + this.boldFont.getHeight() > 0 && drawY < this.getHeight()) {
                        g.drawString(line, this.getWidth() >> 1, drawY, Graphics.TOP | Graphics.HCENTER);
                    }

                    drawY += this.boldFont.getHeight();
                }
            }

            // In progress mode the gap before the secondary text is larger on class 2 and 3
            // screens and smaller on touch screens. For a 320-pixel-high keypad screen with
            // 14-pixel text, it is 320/8 + 14 = 54 pixels.
            if (Download.mode == 1) {
                if (BackgroundCanvas.screenSizeClass > 1) {
                    if (this.pointerEnabled) {
                        drawY += (screenHeight >> 6) + this.plainFont.getHeight();
                    } else {
                        drawY += (screenHeight >> 3) + this.plainFont.getHeight();
                    }
                } else {
                    drawY += this.plainFont.getHeight() >> 1;
                }
            }

            if (this.secondaryLines.size() > 0) {
                g.setFont(this.plainFont);
                g.setColor(secondaryTextColor);
                lines = this.secondaryLines.elements();

                while (lines.hasMoreElements()) {
                    line = (String) lines.nextElement();
                    if (drawY + this.plainFont.getHeight() > 0 && drawY < screenHeight) {
                        if (Download.mode == 2) {
                            g.drawString(line, this.secondaryIndentX, drawY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawString(line, this.getWidth() >> 1, drawY, Graphics.TOP | Graphics.HCENTER);
                        }
                    }

                    drawY += this.plainFont.getHeight();
                }
            }

            if (Download.mode == 1) {
                if (BackgroundCanvas.screenSizeClass > 1) {
                    drawY += this.plainFont.getHeight();
                } else {
                    drawY += this.plainFont.getHeight() >> 1;
                }

                g.setFont(this.boldFont);
                g.setColor(progressBorderColor);
                g.setClip(0, 0, screenWidth, screenHeight);
                // The frame sits two pixels outside the area the fill can cover.
                g.drawRect(this.progressX - 2, drawY - 2, screenWidth - (this.progressX << 1) + 3, this.progressBarHeight + 3);
                g.setColor(progressTextColor);
                // The percentage is drawn twice. It is drawn once over the whole bar, then again
                // clipped to the filled width over the progress image, so the part above the fill
                // takes progressTextOverlayColor. With a 210-pixel bar and nowproc 40, the fill
                // clip is 84 pixels wide.
                g.drawString("" + Download.nowproc + "%", screenWidth >> 1, drawY, Graphics.TOP | Graphics.HCENTER);
                g.setClip(this.progressX, drawY, (screenWidth - (this.progressX << 1)) * Download.nowproc / 100, this.progressBarHeight);
                g.drawImage(BackgroundCanvas.progressImage, this.getWidth() >> 1, drawY, Graphics.TOP | Graphics.HCENTER);
                g.setColor(progressTextOverlayColor);
                g.drawString("" + Download.nowproc + "%", screenWidth >> 1, drawY, Graphics.TOP | Graphics.HCENTER);
            }

            // The bar is drawn only once both labels are set, since leftLabel starts null. A label
            // of length 0 or 1 is not drawn.
            if (SoftKeys.leftLabel != null && SoftKeys.rightLabel != null) {
                g.setClip(0, viewHeight, screenWidth, softKeyBarHeight);
                g.drawImage(BackgroundCanvas.softKeyImage, this.getWidth() >> 1, viewHeight, Graphics.TOP | Graphics.HCENTER);
                g.setFont(this.boldFont);
                g.setColor(softKeyTextColor);
                // Without a touch screen the labels sit at the left and right edges, and paint
                // ends here.
                if (!this.pointerEnabled) {
                    if (SoftKeys.leftLabel.length() > 1) {
                        g.drawString(SoftKeys.leftLabel, softKeyPadding, viewHeight, Graphics.TOP | Graphics.LEFT);
                    }

                    if (SoftKeys.rightLabel.length() > 1) {
                        g.drawString(SoftKeys.rightLabel, screenWidth - softKeyPadding, viewHeight, Graphics.TOP | Graphics.RIGHT);
                    }

                    return;
                }

                // On touch screens a top line and a centre divider split the bar into two tap
                // halves, and each label is centred at a quarter of the width.
                g.drawLine(0, viewHeight, screenWidth, viewHeight);
                g.drawLine(screenWidth >> 1, viewHeight, screenWidth >> 1, screenHeight);
                if (SoftKeys.leftLabel.length() > 1) {
                    g.drawString(SoftKeys.leftLabel, screenWidth / 4, viewHeight + (softKeyBarHeight + 2) / 4, Graphics.TOP | Graphics.HCENTER);
                }

                if (SoftKeys.rightLabel.length() > 1) {
                    g.drawString(SoftKeys.rightLabel, screenWidth - screenWidth / 4, viewHeight + (softKeyBarHeight + 2) / 4, Graphics.TOP | Graphics.HCENTER);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Codes -21, -6 and 21 report LEFT_ACTION; -7, -22 and 22 report RIGHT_ACTION. Every key is
     * then also offered to scrolling.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode != -21 && keyCode != -6 && keyCode != 21) {
            if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
                if (this.optionListener != null) {
                    this.optionListener.optionCanvasAction(this, RIGHT_ACTION);
                }
            }
        } else if (this.optionListener != null) {
            this.optionListener.optionCanvasAction(this, LEFT_ACTION);
        }

        // Scrolling is tried for every key, soft keys included, and does nothing unless
        // getGameAction reports UP or DOWN.
        this.handleScrollKey(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        // Held keys scroll repeatedly but never repeat soft-key actions.
        this.handleScrollKey(keyCode);
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        try {
            // Taps on the soft-key bar act as key -6 on the left half and -7 on the right, so they
            // reach the listener through keyPressed. A tap exactly on the middle column does
            // nothing.
            if (pointerY >= viewHeight && pointerY < screenHeight) {
                if (pointerX < screenWidth / 2) {
                    this.keyPressed(-6);
                } else if (pointerX > screenWidth / 2) {
                    this.keyPressed(-7);
                }
            } else {
                // Taps above the bar are sent as key codes -1 for the upper half and -2 for the
                // lower half. They scroll only if getGameAction maps those codes to UP or DOWN.
                if (pointerY >= 0 && pointerY < viewHeight / 2) {
                    this.keyPressed(-1);
                }

                if (pointerY >= viewHeight / 2 && pointerY <= viewHeight) {
                    this.keyPressed(-2);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Full-screen mode is reapplied, and the repaint thread restarted, whenever the canvas becomes
     * visible again.
     */
    protected final void showNotify() {
        // running is false only after hideNotify, so a thread is started here only when the last
        // one was told to stop.
        if (!this.running) {
            this.running = true;
            this.repaintThread = new Thread(this);
            this.repaintThread.start();
        }
        this.setFullScreenMode(true);
        this.serviceRepaints();
        this.repaint();
    }

    /**
     * Stops the repaint thread while the canvas is hidden.
     */
    protected final void hideNotify() {
        this.running = false;
    }

    // Splits the text into words and rejoins them with '\n' so that no line exceeds lineWidth.
    private static String wrapText(String str, int lineWidth, Font font) {
        // The first loop peels one word per pass off str, bounded by the trimmed length. Each
        // newline is kept as its own "\n" token, which forces a line break later.
        int length = str.trim().length();
        Vector words = new Vector();

        for (int index = 0; index < length; ++index) {
            int spaceIndex = str.indexOf(" ");
            int newlineIndex = str.indexOf("\n");
            // With no space left, the rest becomes one last word even if it holds a newline;
            // splitLines still breaks it there.
            if (spaceIndex < 0) {
                words.addElement(str.substring(0));
                break;
            }

            if (newlineIndex < spaceIndex && newlineIndex >= 0) {
                words.addElement(str.substring(0, newlineIndex));
                words.addElement("\n");
                str = str.substring(newlineIndex + 1, str.length());
            } else {
                words.addElement(str.substring(0, spaceIndex));
                str = str.substring(spaceIndex + 1, str.length());
            }
        }

        Enumeration wordEnum = words.elements();
        StringBuffer result = new StringBuffer("");
        StringBuffer currentLine = new StringBuffer("");

        while (wordEnum.hasMoreElements()) {
            String word = (String) wordEnum.nextElement();
            if (word.equals("\n")) {
                result.append(currentLine.toString().trim());
                result.append('\n');
                currentLine.delete(0, currentLine.length());
                continue;
            }

            // A word starts a new line when adding it would exceed lineWidth. With lineWidth 100
            // and 40-pixel words, "aa bb" fits at about 85, but a third word would need about 130
            // and moves down. A single word wider than lineWidth is never split.
            if (currentLine.length() > 0 && font.stringWidth(currentLine.toString() + ' ' + word) > lineWidth) {
                result.append(currentLine.toString().trim());
                result.append('\n');
                currentLine.delete(0, currentLine.length());
                currentLine.append(word);
                currentLine.append(' ');
                continue;
            }

            currentLine.append(word);
            currentLine.append(' ');
        }

        result.append(currentLine.toString().trim());
        return result.toString();
    }

    /**
     * Cuts the wrapped text at each '\n' into a vector of lines, and adds the remainder after the
     * last break as the final line.
     */
    private static Vector splitLines(String message) {
        Vector lines = new Vector();
        int messageLength = message.trim().length();

        for(int index = 0; index < messageLength; ++index) {
            int newlineIndex = message.indexOf("\n");
            if (newlineIndex < 0) {
                lines.addElement(message);
                break;
            }

            lines.addElement(message.substring(0, newlineIndex));
            message = message.substring(newlineIndex + 1, message.length());
        }

        return lines;
    }

    /**
     * Offsets are zero or negative, so DOWN moves the content up.
     */
    private void handleScrollKey(int keyCode) {
        try {
            // DOWN lowers scrollOffset by scrollStep and UP raises it, each clamped before the
            // repaint.
            if (this.getGameAction(keyCode) == DOWN) {
                this.scrollOffset -= scrollStep;
                this.clampScroll();
                this.repaint();
            } else if (this.getGameAction(keyCode) == UP) {
                this.scrollOffset += scrollStep;
                this.clampScroll();
                this.repaint();
            }
        } catch (Throwable ignored) {
        }
    }

    private void clampScroll() {
        // Content no taller than the screen cannot scroll. Otherwise the offset stays between 0
        // and -(contentHeight - screenHeight).
        if (this.contentHeight <= screenHeight) {
            this.scrollOffset = 0;
        } else {
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }

            if (Math.abs(this.scrollOffset) > Math.abs(this.contentHeight - screenHeight)) {
                this.scrollOffset = -(this.contentHeight - screenHeight);
            }

        }
    }
}
