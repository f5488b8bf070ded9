/*
 * Loads view animations from resources and starts them on a given view, choosing mirrored variants
 * when AppUtils reports a right-to-left layout. Each method loads a new Animation on each call;
 * some override its duration and some keep the final frame with setFillAfter.
 */
package net.talnovo.android.TravList.Util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.talnovo.android.AlAwali.R;

public class AnimationHelper {

    /**
     * Returns the started animation so the caller can cancel it or attach a listener.
     */
    public static Animation startRotateAnimation(View view, Context context) {
        Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
        view.startAnimation(rotate);
        return rotate;
    }

    /**
     * The duration given replaces the one in the resource, and fillAfter keeps the view scaled
     * once the animation ends.
     */
    public static void startScaleEditTextAnimation(View view, Context context, int duration) {
        Animation scaleAnimation = AnimationUtils.loadAnimation(context, AppUtils.isRtl(context) ? R.anim.scale_custom_edit_text_ar : R.anim.scale_custom_edit_text);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setFillAfter(true);
        view.startAnimation(scaleAnimation);
    }

    public static void startTranslateDownFillAnimation(View view, Context context, long duration) {
        // Unlike most methods here, this one returns silently for a null view or context instead
        // of throwing.
        if (view == null || context == null)
            return;
        Animation transAnim = AnimationUtils.loadAnimation(context, R.anim.translate_down_filter);
        transAnim.setDuration(duration);
        transAnim.setFillAfter(true);
        view.startAnimation(transAnim);
    }

    /**
     * Uses the resource's own duration; the _ar variant is chosen for right-to-left layouts.
     */
    public static void startScaleDownAnimation(View view, Context context) {
        Animation scaleDown = AnimationUtils.loadAnimation(context, AppUtils.isRtl(context) ? R.anim.scale_down_custom_edit_text_ar : R.anim.scale_down_custom_edit_text);
        scaleDown.setFillAfter(true);
        view.startAnimation(scaleDown);
    }

    /**
     * @param type 2 for the share click animation, 1 for the click animation, otherwise the vertical click animation
     */
    public static void startClickAnimation(View view, Context context, int type) {
        Animation scale = AnimationUtils.loadAnimation(context, type == 2 ? R.anim.scale_animation_click_share : (type == 1 ? R.anim.scale_animation_click : R.anim.scale_animation_click_vertical));
        view.startAnimation(scale);
    }

    /**
     * Loads the same resource as startTranslateDownFillAnimation but without fillAfter, so the
     * view snaps back to its start position when the animation ends.
     */
    public static void startTranslateDownAnimation(View view, Context context, long duration) {
        if (view == null || context == null)
            return;
        Animation transAnim = AnimationUtils.loadAnimation(context, R.anim.translate_down_filter);
        transAnim.setDuration(duration);
        view.startAnimation(transAnim);
    }

    public static void startTranslateUpAnimation(View view, Context context, long duration) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.translate_up_activity);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
