/*
 * Serves a 51-byte UTF-8 text locally in two halves and holds the second half back on a latch, so
 * the test can inspect the progress screen mid-download and then the finished text. While paused,
 * it checks mode 1, the URL shown as the message and the cleared right label. It also checks that
 * a second "Ок" press starts no second request.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadTest {
    @Test
    public void okDownloadsWithProgressThenShowsTheText() throws Exception {
        // Each Cyrillic letter takes two bytes in UTF-8, so each line is 12 + 1 + 12 = 25 bytes
        // and the whole text is 25 + 1 + 25 = 51.
        byte[] text = "Первая строка\nвторая строка".getBytes(StandardCharsets.UTF_8);
        CountDownLatch rest = new CountDownLatch(1);
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, text.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(text, 0, text.length / 2);
                body.flush();
                // The handler thread blocks here until the test counts down, so the client stays
                // in mode 1 having read 25 bytes.
                rest.await();
                body.write(text, text.length / 2, text.length - text.length / 2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/text";
            MessageCanvas screen = Phone.screen(Phone.start(Phone.jadFor(url)));

            screen.keyPressed(-7);
            Phone.waitFor("half of the text", () -> Download.mode == 1 && Download.nowproc > 0);
            // 25 * 100 / 51 is 49 in integer division, the same value Download derives from the
            // bytes read so far and the content length.
            assertEquals(text.length / 2 * 100 / text.length, Download.nowproc);
            assertEquals(Arrays.asList(url), Phone.lines(screen, "secondaryLines"));
            assertEquals("", SoftKeys.rightLabel);
            // Pressed while the right label is empty; the single request asserted below shows it
            // started nothing.
            screen.keyPressed(-7);
            rest.countDown();

            Phone.waitFor("the text", () -> "Еще раз".equals(SoftKeys.rightLabel));
            assertEquals(2, Download.mode);
            // With all 51 bytes read, 51 * 100 / 51 gives exactly 100.
            assertEquals(100, Download.nowproc);
            assertEquals(1, requests.get());
            assertEquals(Arrays.asList("Первая строка", "вторая строка"), Phone.lines(screen, "secondaryLines"));
            assertEquals("Выход", SoftKeys.leftLabel);
        } finally {
            // Counting down again keeps a failed assertion from leaving the handler blocked while
            // the server stops; on a latch already at zero it does nothing.
            rest.countDown();
            server.stop(0);
        }
    }
}
