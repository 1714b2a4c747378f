/*
 * Launches Download through MicroEmulator's Headless entry point with a chosen JAD, waits for its
 * MessageCanvas, and reads private canvas fields by reflection. Tests call start and then screen.
 * waitFor is the polling used wherever a MIDlet or server thread must catch up with the test
 * thread.
 */
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Download in the headless MicroEmulator as the emulator does, and reads its screen. */
final class Phone {
    private Phone() {
    }

    static Download start(String jadPath) {
        System.setProperty("java.awt.headless", "true");
        // With the "system" application class loader, Download is loaded by the tests' own loader,
        // so its statics are the ones the tests read. The JAD supplies properties such as
        // MIDlet-Name and Download-URL.
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", jadPath, "Download"});
        return (Download) MIDletBridge.getCurrentMIDlet();
    }

    /** A copy of Download.jad whose Download-URL is the given one. */
    static String jadFor(String url) throws Exception {
        String jad = new String(Files.readAllBytes(Paths.get("Download.jad")), StandardCharsets.UTF_8);
        File file = File.createTempFile("download", ".jad");
        file.deleteOnExit();
        // The regex dot stops at the end of a line, so only the value on the Download-URL line is
        // replaced and every other property is kept.
        Files.write(file.toPath(), jad.replaceAll("Download-URL: .*", "Download-URL: " + url).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The current screen, once the emulator has shown the MessageCanvas. */
    static MessageCanvas screen(Download midlet) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        // startApp shows a BackgroundCanvas before the MessageCanvas, so polling for the
        // MessageCanvas type skips past it.
        waitFor("the MessageCanvas", () -> display.getCurrent() instanceof MessageCanvas);
        return (MessageCanvas) display.getCurrent();
    }

    /** A MessageCanvas field, instance or static. */
    static Object field(MessageCanvas canvas, String name) throws Exception {
        // getDeclaredField searches MessageCanvas alone, not its superclasses; for a static field
        // Field.get ignores the canvas argument.
        Field field = MessageCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int intField(MessageCanvas canvas, String name) throws Exception {
        // Field.get boxes an int field to Integer; a field of any other type fails this cast.
        return (Integer) field(canvas, name);
    }

    /** The wrapped lines, "primaryLines" or "secondaryLines". */
    static List<String> lines(MessageCanvas canvas, String name) throws Exception {
        List<String> lines = new ArrayList<>();
        for (Object line : (Vector<?>) field(canvas, name)) {
            lines.add((String) line);
        }
        return lines;
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the deadline, so one that is already true returns without
        // sleeping. Otherwise it is polled every 20 ms for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
