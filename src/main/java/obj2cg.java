/*
 * Compresses the OBJ files named on the command line into one compressed-geometry file named by
 * the last argument.
 */
import com.sun.j3d.utils.compression.CompressedGeometryFile;

import java.io.IOException;

class obj2cg {
    public static void main(String[] args) throws IOException {
	int i;

	if (args.length <  2) {
	    System.out.println(
	  "obj2cg wants the names of .obj files to compress,\n" +
          "followed by the name of a .cg file to create or to\n" +
	  "which to append.");
		System.exit(0);
	}

	// Create a CompressedGeometryFile and compress the OBJ
	// files into it.

	CompressedGeometryFile cg = new
	    CompressedGeometryFile(args[args.length-1], true);

	ObjectFileCompressor compressor =
	    new ObjectFileCompressor();

	// Every argument but the last is an input; with args {a.obj, b.obj, out.cg}, i runs from 0 to
	// 1.
	for (i = 0; i < args.length - 1; i++)
	    compressor.compress(args[i], cg);

	cg.close();
    }
}
