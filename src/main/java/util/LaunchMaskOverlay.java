/*
 * Covers an activity's content with a full-size view backed by a launcher mask drawable, then
 * fades it out later. A single static instance holds the current mask view. show creates a new
 * mask and attaches it to the given container. hide animates that view's alpha to zero over 500
 * ms, then detaches it and clears the field. If show runs twice before hide, the field is
 * overwritten, so hide fades only the newest mask.
 */
package util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

public class LaunchMaskOverlay {
    @SuppressLint("StaticFieldLeak")
    private static LaunchMaskOverlay instance = new LaunchMaskOverlay();
    private View maskView;

    public static LaunchMaskOverlay getInstance() {
        return instance;
    }

    public void show(Activity activity, ViewGroup viewGroup) {
        maskView = createMaskView(activity);
        // Layout params follow the container type: centred match-parent in a FrameLayout,
        // match-parent aligned to the bottom in a RelativeLayout, and the container's defaults
        // otherwise.
        if (viewGroup instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            );
            viewGroup.addView(maskView, params);
        } else if (viewGroup instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewGroup.addView(maskView, params);
        } else {
            viewGroup.addView(maskView);
        }
    }

    private View createMaskView(Activity activity) {
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        relativeLayout.setBackgroundResource(R.drawable.launcher_mask);
        return relativeLayout;
    }

    public void hide() {
        // Captures the current view so the end callback works on this view, even if show assigns a
        // new mask during the fade.
        final View fadingView = maskView;
        if (fadingView != null && fadingView.getParent() != null) {
            fadingView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // A view already removed elsewhere during the fade is skipped, not
                            // removed twice.
                            if (fadingView.getParent() != null) {
                                ((ViewGroup) fadingView.getParent()).removeView(fadingView);
                            }
                            // Clears the field only when no newer mask has replaced it, so a mask
                            // shown during the fade stays reachable by the next hide.
                            if (maskView == fadingView) {
                                maskView = null;
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }
}
