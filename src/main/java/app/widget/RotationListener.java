/*
 * Sets the owning SpinnerView's rotation from each animated value, which must be a Float.
 */
package app.widget;

import android.animation.ValueAnimator;

class RotationListener implements ValueAnimator.AnimatorUpdateListener {

    final SpinnerView owner;

    RotationListener(SpinnerView view) {
        owner = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        owner.setRotation((float) valueAnimator.getAnimatedValue());
    }
}
