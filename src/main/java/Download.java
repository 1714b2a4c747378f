import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the suite name and description, and on "Ок" downloads the text named by the
 * Download-URL property with a progress bar, then shows it.
 */
public final class Download extends MIDlet implements OptionListener, Runnable {
    // 0 shows centred text, 1 the progress bar, 2 the downloaded text left-aligned with a scroll
    // bar.
    public static int mode = 0;
    // Percentage of the content length read so far, 0..100.
    public static int nowproc = 0;
    private MessageCanvas messageCanvas;
    private volatile boolean downloading = false;

    protected void startApp() {
        if (this.messageCanvas == null) {
            // BackgroundCanvas picks the theme and loads the images that MessageCanvas reads, so it
            // comes first.
            Display.getDisplay(this).setCurrent(new BackgroundCanvas());
            this.messageCanvas = new MessageCanvas();
            this.messageCanvas.setOptionListener(this);
            this.messageCanvas.setPrimaryText(this.getAppProperty("MIDlet-Name"));
            this.show(0, 0, 1, this.getAppProperty("MIDlet-Description"));
        }
        Display.getDisplay(this).setCurrent(this.messageCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * The left key ("Выход") ends the MIDlet; the right one ("Ок", "Еще раз") starts a download
     * unless one is running.
     */
    public void optionCanvasAction(Canvas canvas, int action) {
        if (action == MessageCanvas.LEFT_ACTION) {
            this.notifyDestroyed();
        } else if (action == MessageCanvas.RIGHT_ACTION && !this.downloading) {
            this.downloading = true;
            new Thread(this).start();
        }
    }

    /**
     * Reads Download-URL whole, keeping nowproc current, then shows the text in mode 2, or the
     * error in mode 0.
     */
    public void run() {
        String url = this.getAppProperty("Download-URL");
        HttpConnection connection = null;
        InputStream in = null;
        int newMode = 0;
        String message;
        nowproc = 0;
        this.show(1, 0, SoftKeys.NO_LABEL, url);
        try {
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            long length = connection.getLength();
            in = connection.openInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int count;
            while ((count = in.read(buffer)) != -1) {
                text.write(buffer, 0, count);
                // An unknown length (-1) leaves the percentage at 0.
                if (length > 0) {
                    nowproc = (int) (text.size() * 100L / length);
                }
            }
            message = new String(text.toByteArray(), "UTF-8");
            newMode = 2;
        } catch (Exception e) {
            message = e.toString();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ignored) {
            }
        }
        // "Еще раз" is shown only once a new download may start.
        this.downloading = false;
        this.show(newMode, 0, 11, message);
    }

    /**
     * Sets the mode first, since the layout depends on it, then the text, and the labels last.
     */
    private void show(int newMode, int leftIndex, int rightIndex, String message) {
        mode = newMode;
        this.messageCanvas.setSecondaryText(message);
        SoftKeys.setLabels(leftIndex, rightIndex);
    }
}
