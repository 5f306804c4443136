package com.lib.tplsdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * Utility class for creating animations used in SDK UI components.
 */
public class AnimationUtils {
    
    /**
     * Create a rotation animation for loading spinner
     * @return Configured RotateAnimation
     */
    public static Animation createRotationAnimation() {
        // Both pivots are 0.5 relative to the view itself, so the spinner turns about its own
        // centre and does not drift while spinning.
        RotateAnimation rotate = new RotateAnimation(
                0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(1000);
        // INFINITE means this never ends by itself. The caller must cancel or clear it, or the
        // view keeps redrawing.
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        // Linear timing keeps the speed constant. The default interpolator would slow down and
        // speed up at each full turn, showing a visible hitch.
        rotate.setInterpolator(new LinearInterpolator());
        // Fill-after holds the final frame. As with any view animation, the view's real alpha,
        // scale and rotation stay unchanged.
        rotate.setFillAfter(true);
        return rotate;
    }
    
    /**
     * Create a rotation animation with custom duration
     * @param durationMillis Duration in milliseconds
     * @param repeatCount Number of times to repeat (-1 for infinite)
     * @return Configured RotateAnimation
     */
    public static Animation createRotationAnimation(long durationMillis, int repeatCount) {
        RotateAnimation rotate = new RotateAnimation(
                0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(durationMillis);
        // This is the number of extra runs, not the total. A value of 0 plays once, 2 plays three
        // times, and Animation.INFINITE (-1) plays until cancelled.
        rotate.setRepeatCount(repeatCount);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setFillAfter(true);
        return rotate;
    }
    
    /**
     * Create a fade in animation
     * @param durationMillis Duration in milliseconds
     * @return Configured AlphaAnimation
     */
    public static Animation createFadeInAnimation(long durationMillis) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMillis);
        fadeIn.setFillAfter(true);
        return fadeIn;
    }
    
    /**
     * Create a fade out animation
     * @param durationMillis Duration in milliseconds
     * @return Configured AlphaAnimation
     */
    public static Animation createFadeOutAnimation(long durationMillis) {
        // After this ends, fill-after keeps the view drawn at alpha 0. It stays VISIBLE and still
        // occupies layout space.
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(durationMillis);
        fadeOut.setFillAfter(true);
        return fadeOut;
    }
    
    /**
     * Create a scale animation
     * @param fromScale Starting scale
     * @param toScale Ending scale
     * @param durationMillis Duration in milliseconds
     * @return Configured ScaleAnimation
     */
    public static Animation createScaleAnimation(float fromScale, float toScale, long durationMillis) {
        // The same factor is used on both axes, scaling around the centre. 1.0 is natural size, so
        // 0.5 to 1.0 grows from half size.
        ScaleAnimation scale = new ScaleAnimation(
                fromScale, toScale,
                fromScale, toScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
        );
        scale.setDuration(durationMillis);
        scale.setFillAfter(true);
        return scale;
    }

    /**
     * Create a loading icon
     * Features a dark blue-gray arc (240°) and light blue arc (80°) with a 20° gap
     *
     * @param context Application context
     * @return Configured ImageView with loading spinner
     */
    public static android.widget.ImageView createLoadingIcon(Context context) {
        // Create ImageView to hold the ArcDrawable
        android.widget.ImageView imageView = new android.widget.ImageView(context);

        android.graphics.drawable.Drawable drawable = createLoadingSpinner(context);

        // Set the drawable to the ImageView
        imageView.setImageDrawable(drawable);

        // Square layout of 92dp converted to pixels
        int sizeInPx = GameUtils.convertDpToPixel(92, context);
        // The square size is fixed in pixels here, so it does not follow later density or
        // configuration changes unless it is rebuilt.
        imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(sizeInPx, sizeInPx));

        return imageView;
    }

    /**
     * Create loading spinner drawable
     *
     * Design specifications:
     * - 3dp stroke width
     * - Primary color: #2C3E50 (dark blue-gray) with 240 degree arc
     * - Secondary color: #4EB3FF (light blue) with 80 degree arc
     * - Round stroke cap
     *
     * @param context Application context
     * @return Configured ArcDrawable
     */
    public static android.graphics.drawable.Drawable createLoadingSpinner(Context context) {
        // parseColor throws on a malformed string. These literals are fixed, so this path does not
        // throw at runtime.
        int primaryColor = Color.parseColor("#2C3E50");   // Dark blue-gray
        int secondaryColor = Color.parseColor("#4EB3FF"); // Light blue

        // The stroke width of 3 is given in dp and converted to pixels inside ArcDrawable.
        ArcDrawable drawable = new ArcDrawable(context, 3, primaryColor, secondaryColor);

        // Set bounds to 32dp
        drawable.setBounds(0, 0, dpToPx(32, context), dpToPx(32, context));

        return drawable;
    }

    /**
     * Convert dp to pixels
     */
    private static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounding rather than truncating keeps sizes closest to the dp value. For example, 32dp
        // at density 2.75 gives 88px, and 3dp at 1.5 gives 4.5, which rounds to 5px.
        return Math.round(dp * density);
    }
}
