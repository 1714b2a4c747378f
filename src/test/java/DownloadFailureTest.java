/*
 * Drives three "Ок" presses at one port: first with nothing listening, then against a local HTTP
 * server whose first answer is 404 and whose second is the text. After each press it checks that
 * the error or the text is shown and that "Еще раз" is offered again. The port is reserved by
 * binding and closing a ServerSocket, so the same URL fails first and serves later. Download.mode
 * and SoftKeys.rightLabel are static, which is how the test thread reads the MIDlet's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DownloadFailureTest {
    @Test
    public void failuresShowTheErrorAndTryAgainDownloads() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        int port;
        // Binding port 0 lets the system choose a free port, and closing the socket at once leaves
        // it unused, so the first request is refused.
        try (ServerSocket free = new ServerSocket(0, 1, local)) {
            port = free.getLocalPort();
        }
        MessageCanvas screen = Phone.screen(Phone.start(Phone.jadFor("http://127.0.0.1:" + port + "/text")));

        // Nothing listens on the port yet.
        screen.keyPressed(-7);
        Phone.waitFor("the refused connection", () -> "Еще раз".equals(SoftKeys.rightLabel));
        assertEquals(0, Download.mode);
        // Errors are shown in mode 0 as the exception's text, which for the refused connection is
        // expected to contain "Connect".
        assertTrue(Phone.lines(screen, "secondaryLines").toString().contains("Connect"));

        // The first request answers 404, the next one the text.
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(local, port), 0);
        server.createContext("/text", exchange -> {
            byte[] text = "served text".getBytes(StandardCharsets.UTF_8);
            // The counter makes only the first request a 404. The same body goes out either way,
            // but Download throws on any code other than 200 before reading it and shows "HTTP 404
            // ...".
            exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 404 : 200, text.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(text);
            }
        });
        server.start();
        try {
            screen.keyPressed(-7);
            // The labels are cleared before the request and set last, so "Еще раз" means it is shown.
            Phone.waitFor("the 404", () -> requests.get() == 1 && "Еще раз".equals(SoftKeys.rightLabel));
            assertEquals(0, Download.mode);
            assertTrue(Phone.lines(screen, "secondaryLines").toString().contains("404"));

            // The label still reads "Еще раз" from the 404 round until the new download thread
            // clears it, so waiting for the second request as well keeps that stale label from
            // ending the wait.
            screen.keyPressed(-7);
            Phone.waitFor("the text", () -> requests.get() == 2 && "Еще раз".equals(SoftKeys.rightLabel));
            assertEquals(2, Download.mode);
            assertEquals(Arrays.asList("served text"), Phone.lines(screen, "secondaryLines"));
        } finally {
            server.stop(0);
        }
    }
}
