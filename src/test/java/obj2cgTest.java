/*
 * Checks obj2cg twice: run in this JVM on the example cube and pyramid it writes one .cg file
 * whose objects decompress to the expected vertex counts, and run as its own program with only an
 * output name it prints usage, exits with 0 and creates no file. where gives the class-path entry
 * of a class for the child JVM.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.j3d.utils.compression.CompressedGeometryFile;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.media.j3d.CompressedGeometry;
import javax.media.j3d.GeometryArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class obj2cgTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void compressesTwoObjFilesIntoOneCgFile() throws Exception {
        File obj = new File(System.getProperty("mathserv.home"), "examples/obj");
        File cg = new File(tmp.getRoot(), "shapes.cg");
        obj2cg.main(new String[] { new File(obj, "cube.obj").getPath(), new File(obj, "pyramid.obj").getPath(), cg.getPath() });
        CompressedGeometryFile in = new CompressedGeometryFile(cg.getPath());
        CompressedGeometry[] objects = in.read();
        in.close();
        // One count per object read, so a file with other than two objects fails the array
        // comparison.
        int[] counts = new int[objects.length];
        for (int i = 0; i < objects.length; i++)
            counts[i] = ((GeometryArray) objects[i].decompress()[0].getGeometry()).getVertexCount();
        assertArrayEquals(new int[] { 12 * 3, 6 * 3 }, counts);   // the triangles of the cube and of the pyramid
    }

    @Test public void oneArgumentShowsUsageAndWritesNothing() throws Exception {
        File cg = new File(tmp.getRoot(), "only.cg");
        // The child's class path holds only the entries of obj2cg and the two Java3D classes;
        // headless mode needs no display, and output and error share one stream.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-cp", where(obj2cg.class) + File.pathSeparator + where(CompressedGeometryFile.class) + File.pathSeparator
                + where(CompressedGeometry.class), "obj2cg", cg.getPath()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor());
        assertTrue(out, out.startsWith("obj2cg wants the names of .obj files"));
        assertFalse(cg.exists());
    }

    private static String where(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
