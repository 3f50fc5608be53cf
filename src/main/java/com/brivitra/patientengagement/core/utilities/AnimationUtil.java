package com.brivitra.patientengagement.core.utilities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brivitra.patientengagement.core.R;

public final class AnimationUtil {

    private AnimationUtil() {
    }

    /**
     * The view becomes clickable right away, before the fade-in starts.
     */
    public static void doFadeIn(Context context, final View view, long beginTime) {
        // Apply the view as being clickable now, and apply the appearing animation
        view.setClickable(true);
        int animationRes = R.anim.wp_appear;
        AnimationUtil.applyAnimation(context, view, beginTime, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Make the view visible so that the appearing animation can play
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tag stays while the fade-in plays, so a fade-out asked for meanwhile still
                // plays.
                view.setTag(R.id.wp_ViewTagAnimationRes, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, animationRes, View.VISIBLE);
    }

    /**
     * The view stops taking clicks right away, so taps during the fade-out are ignored.
     */
    public static void doFadeOut(Context context, final View view, long beginTime) {
        // Apply the view as not being clickable after the disappearing animation completes
        view.setClickable(false);
        int animationRes = R.anim.wp_disappear;
        AnimationUtil.applyAnimation(context, view, beginTime, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set the view to invisible once the disappearing animation
                // is complete. Use View.INVISIBLE instead of View.GONE incase
                // the view is being used for measurement. If we use View.GONE
                // and the view is involved in a layout measurement, the
                // measurement itself will be cached, having the view status of
                // GONE. This means, when the view is finally shown, the view
                // won't have any proper measurement assigned.
                view.setVisibility(View.INVISIBLE);
                view.setTag(R.id.wp_ViewTagAnimationRes, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, animationRes, View.INVISIBLE);
    }

    /**
     * The tag records which animation resource is queued or playing. The listeners clear it at the
     * end.
     */
    private static void applyAnimation(Context context, final View view, final long beginTime,
            final Animation.AnimationListener animationListener, final int animationRes,
            final int toVisibility) {
        Animation currentAnim = view.getAnimation();
        Integer currentAnimRes = (Integer)view.getTag(R.id.wp_ViewTagAnimationRes);
        // Determine whether an animation should be played on the view
        boolean shouldPlayAnimation = (currentAnim == null || currentAnim.hasEnded());
        boolean pendingVisibilityChange = (view.getVisibility() != toVisibility);
        boolean pendingAnimResChange = (currentAnimRes != null && !currentAnimRes.equals(Integer.valueOf(animationRes)));
        // Plays when the view is idle and its visibility differs from the target, or when a
        // different animation is queued. The second case lets a fade-out interrupt a pending
        // fade-in.
        shouldPlayAnimation = (shouldPlayAnimation && pendingVisibilityChange) || pendingAnimResChange;
        if (shouldPlayAnimation) {
            // Play the requested animation
            Animation anim = AnimationUtils.loadAnimation(context, animationRes);
            anim.setAnimationListener(animationListener);
            view.clearAnimation();
            view.setTag(R.id.wp_ViewTagAnimationRes, animationRes);
            // setAnimation with a start time defers the animation until beginTime on a later draw,
            // unlike startAnimation.
            anim.setStartTime(beginTime);
            view.setAnimation(anim);
        }
    }

    /**
     * Animate a ColorDrawable to a new Color over a set duration
     * @param objectAnimator Current ObjectAnimator for the ColorDrawable. Null if no animations have started.
     * @param color New Color for target
     * @param duration Duration of animation
     */
    public static ObjectAnimator animateDrawable(ColorDrawable target, ObjectAnimator objectAnimator, int color, long duration) {
        // The previous animator is cancelled so two color animations do not fight. The new one is
        // returned unstarted, so the caller must call start().
        if(objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }

        // The "Color" property drives ColorDrawable.setColor.
        objectAnimator = ObjectAnimator.ofInt(target, "Color", color);
        objectAnimator.setDuration(duration);

        // ArgbEvaluator blends each channel. Plain int interpolation would produce wrong colors
        // between the two values.
        objectAnimator.setEvaluator(new ArgbEvaluator());

        return objectAnimator;
    }
}
