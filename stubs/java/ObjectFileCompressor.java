// Stand-in for ObjectFileCompressor, the class obj2cg calls, which no library jar holds: it loads a
// Wavefront OBJ file with Java 3D's OBJ loader and appends its shapes, compressed with Java 3D's
// geometry compressor, as one object to a compressed-geometry (.cg) file.
import com.sun.j3d.loaders.objectfile.ObjectFile;
import com.sun.j3d.utils.compression.CompressedGeometryFile;
import com.sun.j3d.utils.compression.CompressionStream;
import com.sun.j3d.utils.compression.GeometryCompressor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.media.j3d.Group;
import javax.media.j3d.Node;
import javax.media.j3d.Shape3D;

class ObjectFileCompressor {
    private final ObjectFile loader = new ObjectFile(ObjectFile.TRIANGULATE);
    private final GeometryCompressor compressor = new GeometryCompressor();

    /** Compresses every shape of the OBJ file objName into one object appended to cg. */
    void compress(String objName, CompressedGeometryFile cg) throws IOException {
	List<Shape3D> shapes = new ArrayList<>();
	collect(loader.load(objName).getSceneGroup(), shapes);
	compressor.compress(new CompressionStream(shapes.toArray(new Shape3D[0])), cg);
    }

    private static void collect(Node node, List<Shape3D> shapes) {
	if (node instanceof Shape3D)
	    shapes.add((Shape3D) node);
	else if (node instanceof Group)
	    for (Enumeration<?> e = ((Group) node).getAllChildren(); e.hasMoreElements();)
		collect((Node) e.nextElement(), shapes);
    }
}
