/*
 * Checks that DashBoardAnimUtils starts no needle animation while the needle is hidden and still
 * turns it once it is visible, and provides endAngle so other tests can read where a rotation
 * finishes.
 */
package com.obbefen.mv510.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashBoardAnimUtilsTest {

    /** A value that comes while the needle is hidden must not keep later values from turning it. */
    @Test
    public void aHiddenUpdateDoesNotFreezeTheDial() {
        View needle = new View(RuntimeEnvironment.getApplication());
        DashBoardAnimUtils dial = new DashBoardAnimUtils(needle);
        needle.setVisibility(View.INVISIBLE);
        dial.updateValue("3.5");
        assertNull(needle.getAnimation());

        needle.setVisibility(View.VISIBLE);
        dial.updateValue("7");
        // A value of 7 maps to 180°, in line with 180 × value / 7; 3.5 would have given 90°.
        assertEquals(180, endAngle(needle.getAnimation()), 0.01);
    }

    /** The angle a rotation ends at. */
    public static double endAngle(Animation animation) {
        // The size and parent size are passed only so the animation can work out its pivot. The
        // first getTransformation call starts the clock, and the call at 10000 ms reads the end
        // state, so the animation must finish within 10 seconds.
        animation.initialize(10, 10, 10, 10);
        Transformation end = new Transformation();
        animation.getTransformation(0, end);
        animation.getTransformation(10000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // For a rotation by θ, MSCALE_X is cos θ and MSKEW_Y is sin θ, and the pivot translation
        // leaves both alone; atan2 returns θ in (-180°, 180°], so a half turn reads 180.
        return Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }
}
