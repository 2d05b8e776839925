import com.sun.j3d.utils.applet.MainFrame;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Material;
import javax.media.j3d.ModelClip;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;

/** ModelClip test
 */
public class ModelClipTest2 extends Applet {
    private SimpleUniverse u;

    /** Build the scene graph
     */
    public BranchGroup createSceneGraph() {
	// Create the root of the branch graph
	BranchGroup objRoot = new BranchGroup();

	// Create a transformGroup to scale
	TransformGroup objScale = new TransformGroup();
	Transform3D scale = new Transform3D();
	// Everything below objScale, lights included, is drawn at 0.4 of its modeled size.
	scale.setScale(0.4);
	objScale.setTransform( scale );
        
	objRoot.addChild(objScale); 

	// Create bounds for the behaviors and lights
	BoundingSphere bounds =
	    new BoundingSphere(new Point3d(0.0,0.0,0.0), 100.0);
        
	// Set up the ambient, directional lights
	Color3f alColor = new Color3f(1.0f, 1.0f, 1.0f);
	Color3f dlColor1 = new Color3f(0.5f, 0.0f, 0.5f);
	Color3f dlColor2 = new Color3f(0.7f, 0.7f, 0.0f);
	Vector3f dlDir1  = new Vector3f(-1.0f, -1.0f, 1.0f);
	Vector3f dlDir2  = new Vector3f(0.0f, 0.0f, -1.0f);

	AmbientLight aLgt = new AmbientLight(true, dlColor2);
	DirectionalLight dLgt1 = new DirectionalLight(dlColor1, dlDir1);
	DirectionalLight dLgt2 = new DirectionalLight(dlColor2, dlDir2);
	aLgt.setInfluencingBounds(bounds);
	dLgt1.setInfluencingBounds(bounds);
	dLgt2.setInfluencingBounds(bounds);
	objScale.addChild( aLgt );
	objScale.addChild( dLgt1 );
	objScale.addChild( dLgt2 );

	// Create the rotate transform
	TransformGroup objRotate = new TransformGroup();
	Transform3D t3d = new Transform3D();
	t3d.setRotation( new AxisAngle4f( 0.0f, 1.0f, 0.0f, 45.0f ));
	objRotate.setTransform(t3d);
	objScale.addChild(objRotate);

	// Create a polygon attributes to disable face culling
	PolygonAttributes pAttrib = new PolygonAttributes();
	// Clipping opens the cylinder and box, so back faces must be drawn or their insides would be
	// invisible.
	pAttrib.setCullFace(PolygonAttributes.CULL_NONE);
	
	Appearance ap = new Appearance();
	Material material = new Material();
	material.setLightingEnable(true);
	ap.setMaterial(material);
	ap.setPolygonAttributes(pAttrib);

	objRotate.addChild(new Cylinder(0.5f, 2.2f, ap));
	objRotate.addChild(new Box(0.8f, 0.8f, 0.8f, ap));

	// Create a TransformGroup for mouse rotates and ModelClip
	TransformGroup objInteract = new TransformGroup();
        // Both capabilities must be set before compile() and before the graph goes live, because
        // the mouse behaviors read and write this transform at runtime.
        objInteract.setCapability
            (TransformGroup.ALLOW_TRANSFORM_WRITE);
        objInteract.setCapability
            (TransformGroup.ALLOW_TRANSFORM_READ);
	// The shapes and objInteract are both children of objRotate, so mouse rotation turns only the
	// clip plane relative to the shapes, not the shapes themselves.
	objRotate.addChild(objInteract);


 	// Set-up mouseRotate and mouseZoom behavior nodes
	MouseRotate behavior1 = new MouseRotate(objInteract);
 	objInteract.addChild(behavior1);
	behavior1.setSchedulingBounds(bounds);

 	MouseZoom behavior2 = new MouseZoom(objInteract);
 	objInteract.addChild(behavior2);
	behavior2.setSchedulingBounds(bounds);

	// Create a modelClip node with only plane 1 enabled.
	// set Initial bounds of modelClip
	ModelClip clip  = new ModelClip();
        // All six planes are cleared first so that plane 1 is the only active one.
        boolean[] userDefinedEnable = 
	    {false, false, false, false, false, false};
	// The plane y + z = 0 passes through the origin. Its normal (0,1,1) is not normalized.
	Vector4d plane  = new Vector4d(0.0, 1.0, 1.0, 0.0);
	clip.setEnables(userDefinedEnable);
	clip.setPlane(1, plane);
	clip.setEnable(1, true);
	// A radius of 100 around the origin covers the whole scaled scene, so every shape is clipped.
	clip.setInfluencingBounds(bounds);

	// Add the ModelClip node to the scene graph
	objInteract.addChild(clip);

        // Let Java 3D perform optimizations on this scene graph.
        objRoot.compile();

	return objRoot;
    }


    @Override
    public void init() {
	setLayout(new BorderLayout());
	GraphicsConfiguration config =
	    SimpleUniverse.getPreferredConfiguration();

	Canvas3D c = new Canvas3D(config);
	add("Center", c);

	// Create a simple scene and attach it to the virtual universe
	BranchGroup scene = createSceneGraph();
	// The scene is built before the universe, and it goes live only when addBranchGraph runs.
	u = new SimpleUniverse(c);

	// This will move the ViewPlatform back a bit so the
	// objects in the scene can be viewed.
	u.getViewingPlatform().setNominalViewingTransform();

	u.addBranchGraph(scene);
    }
    
    @Override
    public void destroy() {
	u.cleanup();
    }

    //
    // main
    //
    public static void main(String[] args) {
	new MainFrame(new ModelClipTest2(), 500, 500);
    }
}
