package com.ralrobex.automaticdial.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The turning image of the loading dialog.
 */
public class LoadingImage extends ImageView {

    public LoadingImage(Context context) {
        super(context);
    }

    public LoadingImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts turning, one round a second.
     */
    public void play() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stop() {
        clearAnimation();
    }
}
