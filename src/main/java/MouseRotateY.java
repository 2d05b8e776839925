import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class MouseRotateY extends MouseBehavior {

    double y_angle;
    double y_factor;


    /**
     * Creates a mouse rotate behavior given the transform group.
     */
    public MouseRotateY(TransformGroup transformGroup) {
	super(transformGroup);
    }

    /**
     * Creates a mouse rotate behavior with no flags set.
     */
    public MouseRotateY() {
	super(0);
    }

    /**
     * Creates a mouse rotate behavior with the given flags.
     */
    public MouseRotateY(int flags) {
	super(flags);
    }

    @Override
    public void initialize() {
	super.initialize();
	y_angle = 0.0;
	y_factor = .03;
	if ( (flags & INVERT_INPUT) == INVERT_INPUT) {
	    invert = true;
            // Negating the factor reverses the direction of rotation for the same drag.
            y_factor *= -1;
	} 
    }

    /**
     * Return the x-axis movement multipler.
     */
    public double getYFactor (){
	return y_factor;
    }

    /**
     * Sets the x-axis movement multiplier. This is useful if
     * you want to adjust the rotate sensitivies.
     */
    public void setFactor(double factor) {
	y_factor = factor;
    }

    @Override
    public void processStimulus (Enumeration criteria) {
	WakeupCriterion wakeup;
	AWTEvent[] events;
	MouseEvent evt;
	int id;

	while (criteria.hasMoreElements()) {
	    wakeup = (WakeupCriterion) criteria.nextElement();
	    if (wakeup instanceof WakeupOnAWTEvent) {
		events = ((WakeupOnAWTEvent)wakeup).getAWTEvent();

		for(int i=0;i<events.length;i++) {

		    // The cast assumes the wakeup criterion only delivers mouse events.
		    processMouseEvent((MouseEvent)events[i]);
		    // Without MANUAL_WAKEUP a button must be held. With it, the wakeUp flag gates
		    // rotation.
		    if ((buttonPress && ((flags & MANUAL_WAKEUP) == 0)) ||
			(wakeUp && ((flags & MANUAL_WAKEUP) != 0))) {
			
			id = events[i].getID();
			
			// In AWT, meta and alt mark right and middle drags, so only left drags rotate.
			if ( (id == MouseEvent.MOUSE_DRAGGED) &&
			     !((MouseEvent)events[i]).isMetaDown() &&
			     !((MouseEvent)events[i]).isAltDown() ) {
			    x = ((MouseEvent)events[i]).getX();
			    int dx = x - x_last;

			    // After a reset the first drag only records x, so a stale x_last cannot cause a
			    // jump.
			    if(!reset) {
				// For example, a 10 pixel drag at factor 0.03 rotates 0.3 radians.
				y_angle = dx * y_factor;
				
				transformY.rotY(y_angle);
				
				// Rotate about the origin, then restore the original translation
				transformGroup.getTransform(currXform);
				// The full matrix is saved before the translation is zeroed, so the translation
				// can be restored after rotating about the origin.
				Matrix4d mat=new Matrix4d();
				currXform.get(mat);
				currXform.setTranslation(new Vector3d(0.0,0.0,0.0));
				
				if (invert) {
				    // Inverted mode multiplies on the right, which rotates in the local frame. The
				    // other mode multiplies on the left.
				    currXform.mul(currXform, transformX);
				    currXform.mul(currXform, transformY);
				} else {
				    currXform.mul(transformX, currXform);
				    currXform.mul(transformY, currXform);
				}
				
				Vector3d translation = new Vector3d(mat.m03,mat.m13,mat.m23);
				currXform.setTranslation(translation);
				transformGroup.setTransform(currXform);
			    }
			    else
				reset = false;
			    
			    x_last = x;
			}
			else if (id == MouseEvent.MOUSE_PRESSED) {
			    x_last = ((MouseEvent)events[i]).getX();
			}
		    }
		}
	    }
	} 
	// Re-arming is required, or the behavior stops after its first wakeup.
	wakeupOn(mouseCriterion);
    }    
}
