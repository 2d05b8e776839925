/*
 * Blends a Morph through three geometries as an Alpha runs, setting fresh weights every frame. The
 * constructor takes the morph's weight array, which must hold at least three entries; initialize
 * starts the alpha clock, and processStimulus rewrites the weights and re-arms the frame wakeup.
 */
import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.Behavior;
import javax.media.j3d.Morph;
import javax.media.j3d.WakeupOnElapsedFrames;

public class MorphingBehavior extends Behavior {
    Alpha alpha;
    Morph morph;
    double weights[];
    WakeupOnElapsedFrames w = new WakeupOnElapsedFrames(0);
    
    @Override
    public void initialize () {
	alpha.setStartTime(System.currentTimeMillis());
	wakeupOn(w);
    }
    
    @Override
    public void processStimulus (Enumeration criteria) {
	
	// First half blends geometry 0 into 1, second half blends 1 into 2
	double val = alpha.value();
	if (val < 0.5) {
            val *= 2.0;
	    weights[0] = 1.0-val;
	    weights[1] = val;
	    weights[2] = 0.0;
	}
	else {
            // Remaps the second half onto 0..1; for example, alpha 0.75 gives val 0.5 and weights
            // 0, 0.5, 0.5.
            val = (val-0.5)*2.0;
	    weights[0] = 0.0;
	    weights[1] = 1.0-val;
	    weights[2] = val;
	}
	morph.setWeights(weights);
	// Re-arming is needed every time, or the behavior runs only once.
	wakeupOn(w);
    }
    
    public MorphingBehavior (Alpha al, Morph morph) {
	alpha = al;
	this.morph = morph;
	weights = this.morph.getWeights();
    }
    
}
