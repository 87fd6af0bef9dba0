/*
 * Steps are queued with addStep. start attaches one overlay view to the activity's content root
 * and shows the current step, and the overlay's next and previous callbacks move a position index
 * through the list. Each shown step may switch a ViewPager page, moves the highlight after a 100
 * ms delay, and sets the title, text and custom view. When the overlay hides or closes, reset
 * drops the view, context and pager, releases GIF drawables and empties the list.
 */
package app.showcase;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mirerio.stagfuel.activity.MainActivity;
import app.point.PointProvider;
import com.mirerio.stagfuel.application.MainApplication;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Shows a sequence of steps in a {@link ShowcaseView}, moving between them with the
 * next and previous buttons.
 */
public final class ShowcaseSequencer implements ShowcaseEventListener {

    /**
     * The position index reads from this list, so it must stay within 0 to size-1 whenever a step
     * is fetched.
     */
    public final ArrayList<Step> steps = new ArrayList<>();

    public ShowcaseView showcaseView;
    public Context context;
    public ViewPager viewPager;
    public int position = 0;
    /**
     * Holds the index last passed through showStep. Unlike position, reset does not clear it, so
     * the next start resumes there. Only onShowcaseViewClosed sets it back to null.
     */
    public Integer savedPosition;
    public boolean started = false;


    /**
     * A null step only records the position. The fade flag is passed on only when the step has a
     * target id and an activity is current; the no-target branch always moves without fading.
     */
    public final void showStep(Step step, boolean fade) {
        savedPosition = position;
        if (step != null) {

            // Only positioned steps switch the pager, and only once start has found one.
            if (step instanceof PositionedStep) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(((PositionedStep) step).position);
                }
            }

            // The context field holds the application context set in start, so the activity needed
            // to build the target is fetched separately and may be null.
            MainActivity activity = ((MainApplication) context.getApplicationContext())
                    .getApplicationComponent().activityHostProvider.get().currentActivity();

            // The target is moved a little later so the view can settle first
            ShowcaseView view = showcaseView;
            if (step.fragmentRes != null && activity != null) {
                PointProvider target = new ViewTarget(step.fragmentRes, activity);
                view.postDelayed(() -> ShowcaseView.moveToTarget(view, target, fade), 100L);
            } else {
                PointProvider target = ShowcaseView.NONE;
                view.postDelayed(() -> ShowcaseView.moveToTarget(view, target, false), 100L);
            }

            // A step without a title clears the previous step's title.
            if (step.titleRes != null) {
                showcaseView.setContentTitle(context.getString(step.titleRes));
            } else {
                showcaseView.setContentTitle(null);
            }

            showcaseView.setContentText(context.getString(step.textRes));
            showcaseView.setCustomView(step.customView);
        }
    }

    @Override
    public final void onShowcaseViewShow() {

    }


    /**
     * Releases everything tied to one activity. position returns to 0, but savedPosition is kept.
     */
    public final void reset() {
        viewPager = null;
        showcaseView = null;
        context = null;
        this.position = 0;

        for (Step step : steps) {
            if (step.customView instanceof ImageView) {
                ImageView imageView = (ImageView) step.customView;
                // Only GIF drawables that are not yet recycled are released; the drawable is
                // cleared from the view before it is recycled.
                if (imageView.getDrawable() instanceof GifDrawable && !((GifDrawable) imageView.getDrawable()).isRecycled()) {
                    GifDrawable gif = (GifDrawable) imageView.getDrawable();
                    imageView.setImageDrawable(null);
                    gif.recycle();
                }
            }
        }

        // After clearing, steps must be added again, because start does nothing on an empty list.
        steps.clear();
    }

    @Override
    public final void onNextClicked() {
        Step step;

        // Clamped at the last index, so Next on the last step shows it again. For example, with 3
        // steps at position 2, position becomes 3 and is set back to 2.
        position++;
        if (position >= steps.size()) {
            position = steps.size() - 1;
        }

        step = steps.get(position);
        // Fades only if the step just left (position-1) and the new step both have target ids.
        showStep(step, isStepAvailable(position - 1));

        updateNavigation();
    }

    @Override
    public final void onShowcaseViewClosed() {
        reset();
        savedPosition = null;
    }

    @Override
    public final void onPreviousClicked() {
        Step step;

        // Clamped at 0: from position 0, position becomes -1 and then 0, and step 0 is shown
        // again.
        position--;
        if (position < 0) {
            position = 0;
        }

        step = steps.get(position);
        // Here the step just left is at position+1.
        showStep(step, isStepAvailable(position + 1));

        updateNavigation();
    }

    @Override
    public final void onShowcaseViewDidShow() {

    }

    @Override
    public final void onShowcaseViewDidHide() {
        // Forgets the view and the steps after hiding, while savedPosition keeps the step for the
        // next start.
        started = false;
        reset();
    }

    /**
     * For example, with 3 steps, position 0 disables Previous and enables Next, and position 2
     * does the reverse.
     */
    public final void updateNavigation() {
        showcaseView.previousButton.setEnabled(position - 1 >= 0);
        showcaseView.nextButton.setEnabled(position + 1 < steps.size());
    }

    /**
     * testPos must be above 0, so index 0 never counts. Moving back from 1 to 0 checks index 1 and
     * can fade, but moving forward from 0 to 1 checks index 0 and never fades.
     */
    public final boolean isStepAvailable(int testPos) {
        if (testPos > 0 && testPos < steps.size() &&
                steps.get(testPos).fragmentRes != null &&
                steps.get(position).fragmentRes != null) {
            return true;
        }
        return false;
    }

    /**
     * Adds the step to the showcase
     */
    public final void addStep(PositionedStep step) {
        steps.add(step);
    }

    /**
     * Starts showing the showcase
     */
    public final void start(MainActivity activity) {
        // Does nothing without an activity or without steps. A new overlay is built and attached
        // only when none is held, which after reset is always the case.
        Step step;
        if (activity != null) {
            if (steps.size() > 0) {
                context = activity.getApplicationContext();
                if (showcaseView == null) {
                    showcaseView = new ShowcaseView(activity);

                    ViewGroup content = activity.findViewById(android.R.id.content);
                    // Passing the child count as the index appends the overlay last, so it draws
                    // above the other content.
                    content.addView(showcaseView, content.getChildCount());
                    // Fade in only if this showcase has not been shown before
                    if (!showcaseView.seenTracker.hasBeenShown()) {
                        // The bitmap is rebuilt here only if the view already has a measured size.
                        if (showcaseView.getMeasuredHeight() > 0 && showcaseView.getMeasuredWidth() > 0) {
                            showcaseView.rebuildBitmap();
                        }
                        // This call reaches the view's current listener, because the sequencer is
                        // registered only below.
                        showcaseView.showcaseEventListener.onShowcaseViewShow();
                        ShowcaseDismisser dismisser = new ShowcaseDismisser(showcaseView);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(showcaseView, "alpha", 0.0F, 1.0F);
                        // Alpha animates from 0 to 1 over fadeInMillis, and the listener makes the
                        // view visible when the animation starts.
                        animator.setDuration(showcaseView.fadeInMillis).addListener(new ShowOnStartListener(dismisser));
                        animator.start();
                    } else {
                        // An already-seen showcase stays hidden, but the steps below are still
                        // applied to it.
                        showcaseView.setVisibility(View.GONE);
                    }
                    showcaseView.setOnShowcaseEventListener(this);
                }

                // Resumes at the step shown before the last hide.
                if (savedPosition != null) {
                    position = savedPosition;
                }

                step = steps.get(position);
                showStep(step, false);
                updateNavigation();

                started = true;
                viewPager = findViewPager(activity.findViewById(android.R.id.content));
            }
        }
    }

    /**
     * Searches depth-first in child order, descending into each child group before checking the
     * next sibling. Returns the first ViewPager found, or null.
     */
    public static ViewPager findViewPager(ViewGroup vg) {
        ViewPager vp;
        for (int i = 0; i < vg.getChildCount(); i++) {
            if (vg.getChildAt(i) instanceof ViewPager) {
                return (ViewPager) vg.getChildAt(i);
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                vp = findViewPager((ViewGroup) vg.getChildAt(i));
                if (vp != null) {
                    return vp;
                }
            }
        }
        return null;
    }

    /**
     * textRes is always set. Each constructor then fills only one of target id, title or custom
     * view, and the rest stay null. showStep builds the highlight target from fragmentRes.
     */
    public static class Step {
        public final Integer titleRes;
        public final int textRes;
        public View customView;
        public Integer fragmentRes;

        public Step(int textRes, int fragmentRes) {
            titleRes = null;
            this.textRes = textRes;
            this.fragmentRes = fragmentRes;
        }

        public Step(Integer titleRes, int textRes) {
            this.titleRes = titleRes;
            this.textRes = textRes;
        }

        public Step(int textRes, View customView) {
            titleRes = null;
            this.textRes = textRes;
            this.customView = customView;
        }
    }

    public static final class PositionedStep extends Step {
        /**
         * The pager page that showStep switches to. Only the first constructor takes it; the
         * custom-view and title constructors fix it at 1.
         */
        public final int position;

        public PositionedStep(int position, int textRes, int fragmentRes) {
            super(textRes, fragmentRes);
            this.position = position;
        }

        public PositionedStep(int textRes, View customView) {
            super(textRes, customView);
            this.position = 1;
        }

        public PositionedStep(int textRes, Integer titleRes) {
            super(titleRes, textRes);
            this.position = 1;
        }


    }
}
