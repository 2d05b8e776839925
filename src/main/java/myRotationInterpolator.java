import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.media.j3d.Alpha;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Point3f;

/**
 * This class extends the RotationInterpolator and provides a method
 * to update the image on a Raster from another Raster.
 *
 */
class myRotationInterpolator extends RotationInterpolator {

    /**
     * Offset that is stored but never read inside this class; it plays no part in copying the
     * raster image.
     */
    Point3f wPos = new Point3f (0.025f, -0.025f, 0.0f);


//==============================================================================
// Instance variables that refer to the rasters
//==============================================================================
    
    /** This raster is where the image is to be copied. */
    Raster          drawRaster;

    /** This raster contains a BufferedImage that is to be copied to drawRaster. */
    Raster          readRaster;


//==============================================================================
// Other instance variables
//==============================================================================

    /** The BufferedImage obtained from the readRaster */
    BufferedImage   bImage;

    /** This image component is constructed from the BufferedImage. */
    ImageComponent2D newImageComponent;
    
    

//******************************************************************************
//
// Constructor
//
//******************************************************************************

public myRotationInterpolator(Raster          drawRaster,
                            Raster          readRaster,
                            Alpha           alpha,
                            TransformGroup  axisTransformGroup,
                            Transform3D     axisTransform,
                            float           startAngle,
                            float           finishAngle) {

    // set instance variables
    super(alpha, axisTransformGroup, axisTransform, startAngle, finishAngle);
    // Both rasters are kept by reference, so whatever code still holds readRaster can go on
    // replacing its image, and the next stimulus picks up the newest one.
    this.drawRaster = drawRaster;
    this.readRaster = readRaster;

} // myRotationInterpolator



//******************************************************************************
// 
// Methods
// 
//******************************************************************************

//------------------------------------------------------------------------------
// Public instance methods
//------------------------------------------------------------------------------


/**
 * Processes stimulus for this behavior object.
 *
 * @param criteria  Enumeration of criteria that have caused this
 * behavior object to trigger.
 */ 
public void processStimulus(Enumeration criteria) {

    // Synchronize on readRaster while its image is read.
    synchronized (readRaster) {

        // Read the buffered image from readRaster
        bImage = readRaster.getImage().getImage();
    } // synchronized readRaster

    // Write the buffered image on drawRaster
    newImageComponent = new ImageComponent2D (1, bImage);
    // A fresh ImageComponent2D is built on every stimulus, so the copy follows each change to
    // readRaster rather than keeping the first image it saw.
    drawRaster.setImage(newImageComponent);




    // The image copy runs before the rotation update, so on each frame the new image and the new
    // angle are applied together; this call also re-arms the behavior's wakeup.
    super.processStimulus(criteria);
} // processStimulus
} // myRotationInterpolator
