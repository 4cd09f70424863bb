/*
 * Rotation animation that interpolates linearly between two angles while jittering its pivot
 * around the view's center, using a pre-drawn random sequence of offsets.
 */
package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class RandomRotateAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;
    private float pivotX;
    private float pivotY;

    Random random;
    
    final int[] shakeOffsets = new int[] {
    		-20,25,-5,20,-15,5,35
    };
    
    int step = 0;
    /**
     * Forty random indexes into shakeOffsets, each from 0 to 6, replayed in a cycle at one entry
     * per frame.
     */
    int[] randomSeq = new int[40];
    int seqIndex = 0;

    public RandomRotateAnimation(float fromDegrees, float toDegrees) {
        random = new Random();
    	
    	this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        for(int i=0;i<40;i++)
        	randomSeq[i] = random.nextInt(7);

    }

    @Override
    protected void applyTransformation(float interpolatedTime,
            Transformation transformation) {
    	int r = shakeOffsets[randomSeq[seqIndex]];
        // Going from -10 to 10 degrees, interpolatedTime 0.25 gives -5 degrees.
        float degrees = fromDegrees
                + ((toDegrees - fromDegrees) * interpolatedTime);
        // The same offset shifts both pivot coordinates. On a 100 by 60 view with r = -20, the
        // pivot moves from (50, 30) to (30, 10).
        transformation.getMatrix().setRotate(degrees, pivotX + r, pivotY + r);
        randomSeq[seqIndex] = (int)(randomSeq[seqIndex]+0.1f)%7;
        seqIndex=(seqIndex+1)%40;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = resolveSize(RELATIVE_TO_SELF, 0.5f, width, parentWidth);
        pivotY = resolveSize(RELATIVE_TO_SELF, 0.5f, height, parentHeight);
    }
}
