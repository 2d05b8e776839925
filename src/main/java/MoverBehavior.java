/*
 * Moves a Java 3D view TransformGroup in response to arrow-key presses. The constructor stores the
 * group and sets scheduling bounds. initialize arms a key-press wakeup, and processStimulus passes
 * each event to processManualEvent, then re-arms the wakeup. processManualEvent reads the current
 * transform, steps along the view's facing direction or changes the stored yaw, and writes the
 * transform back.
 */
import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCondition;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

class MoverBehavior extends Behavior{
    WakeupOnAWTEvent awtEventWakeup = new WakeupOnAWTEvent(KeyEvent.KEY_PRESSED);
    WakeupCriterion[] criteria = {awtEventWakeup};
    WakeupCondition wakeup = new WakeupOr(criteria);
    TransformGroup viewTransformGroup;
    /**
     * Yaw about the Y axis in radians, held here rather than read back from the transform; each
     * left or right press changes it by 0.1.
     */
    double rotation = 0.0;

    public void initialize(){
	this.wakeupOn(wakeup);
    }
    //cada vez que se produce un evento recorre los criterios que lo han despertado y llama a processManualEvent
    public void processStimulus(Enumeration criteria){
	while (criteria.hasMoreElements()){
	    WakeupCriterion wakeUp = (WakeupCriterion)criteria.nextElement();
	    if (wakeUp instanceof WakeupOnAWTEvent)
		processManualEvent(((WakeupOnAWTEvent)wakeUp).getAWTEvent());
	}
	// A behavior wakes only once per wakeupOn call, so without this it would react to the first
	// key press and then stop.
	this.wakeupOn(wakeup);
    }

    //si el evento es flecha derecha izquierda se gira, si la flecha es hacia arriba se avanza y viceversa
    void processManualEvent(AWTEvent[] akeyb){
	for(int i=0; i<akeyb.length; i++){
	    if(akeyb[i] instanceof KeyEvent){
		KeyEvent keyb = (KeyEvent) akeyb[i];
		if(keyb.getKeyCode() != KeyEvent.VK_EQUALS){
		    Transform3D viewTransform3D = new Transform3D();
		    viewTransformGroup.getTransform(viewTransform3D);
		    Vector3f forward = new Vector3f(0.0f,0.0f,-1.0f);
		    Vector3f translation = new Vector3f();
		    viewTransform3D.get(translation);
		    // This applies only the rotation part, so forward becomes the facing direction; at
		    // rotation 0 it stays (0,0,-1), and UP lowers z by 1.
		    viewTransform3D.transform(forward);
		    if(keyb.getKeyCode() == KeyEvent.VK_UP){
			translation.x += forward.x;
			translation.y += forward.y;
			translation.z += forward.z;
		    }
		    else if(keyb.getKeyCode() == KeyEvent.VK_DOWN){
			translation.x -= forward.x;
			translation.y -= forward.y;
			translation.z -= forward.z;
		    }
		    else if(keyb.getKeyCode() == KeyEvent.VK_RIGHT)
			rotation += -0.1;
		    else if(keyb.getKeyCode() == KeyEvent.VK_LEFT)
			rotation += 0.1;

		    // rotY resets the whole matrix and clears the translation, so the saved translation
		    // must be set again afterwards.
		    viewTransform3D.rotY(rotation);
		    viewTransform3D.setTranslation(translation);
		    viewTransformGroup.setTransform(viewTransform3D);
		}
	    }
	}
    }
    
    public MoverBehavior(TransformGroup viewTransformGroup){
	this.viewTransformGroup = viewTransformGroup;
	// The behavior runs only while the view's activation volume meets this 10000-radius sphere
	// around the origin.
	setSchedulingBounds(new BoundingSphere(new Point3d(0.0,0.0,0.0),10000.0));
    }
}
