/*
 * Starts a virtual X server that mirrors its screen into a file, runs ModelClipTest2 in a separate
 * JVM on that display, and polls the file until enough yellow pixels appear. Both processes are
 * destroyed whether the test passes or fails.
 */
import static org.junit.Assert.assertTrue;

import com.sun.j3d.utils.applet.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs ModelClipTest2 on Debian's Java3D under Xvfb and looks for its lit, clipped shapes in the frame buffer. */
public class ModelClipTest2Test {
    static final String JAVA3D = "/usr/share/java/", JNI = "/usr/lib/jni";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void rendersTheClippedShapes() throws Exception {
        // Fails, rather than skips, when the jars, native library or Xvfb are absent.
        assertTrue("Debian's Java3D and Xvfb are needed", new File(JAVA3D, "j3dcore.jar").isFile()
                && new File(JNI, "libj3dcore-ogl.so").isFile() && new File("/usr/bin/Xvfb").canExecute());
        // -displayfd 1 makes Xvfb print its display number on standard output, read below; -fbdir
        // keeps the screen in the file Xvfb_screen0.
        Process x = new ProcessBuilder("Xvfb", "-displayfd", "1", "-screen", "0", "640x520x24", "-fbdir", tmp.getRoot().getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Process app = null;
        try {
            String display = new BufferedReader(new InputStreamReader(x.getInputStream())).readLine();
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "--add-exports", "java.desktop/sun.awt=ALL-UNNAMED", "-Djava.library.path=" + JNI, "-cp",
                    String.join(File.pathSeparator, JAVA3D + "j3dcore.jar", JAVA3D + "j3dutils.jar", JAVA3D + "vecmath.jar",
                            where(ModelClipTest2.class), where(MainFrame.class)), "ModelClipTest2")
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
            pb.environment().put("DISPLAY", ":" + display);
            app = pb.start();
            int yellow = 0;
            // At most 60 polls half a second apart give the program about 30 seconds to show 2000
            // yellow pixels.
            for (int t = 0; t < 60 && yellow < 2000; t++) {
                Thread.sleep(500);
                yellow = yellowPixels(Files.readAllBytes(new File(tmp.getRoot(), "Xvfb_screen0").toPath()));
            }
            assertTrue("lit pixels on screen: " + yellow, yellow >= 2000);
        } finally {
            if (app != null) app.destroy();
            x.destroy();
        }
    }

    /** Counts the yellow-lit pixels in Xvfb's XWD frame-buffer file (24-bit TrueColor, 32 bits a pixel). */
    private static int yellowPixels(byte[] xwd) {
        ByteBuffer h = ByteBuffer.wrap(xwd);
        // Pixels start after the header length and a 12-byte entry per count read from the header;
        // a zero byte-order field means little-endian.
        ByteBuffer px = ByteBuffer.wrap(xwd, h.getInt(0) + 12 * h.getInt(76), h.getInt(48) * h.getInt(20))
                .order(h.getInt(28) == 0 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        int n = 0;
        while (px.remaining() >= 4) {
            int p = px.getInt();
            // Red and green above 150, blue below 60: (200, 200, 20) counts, (200, 200, 200) does
            // not.
            if ((p >> 16 & 255) > 150 && (p >> 8 & 255) > 150 && (p & 255) < 60)
                n++;
        }
        return n;
    }

    private static String where(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
