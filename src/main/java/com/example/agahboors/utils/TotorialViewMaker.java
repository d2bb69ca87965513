/*
 * Builds a guided tour of the app's main screen with MaterialTapTargetPrompt, highlighting one
 * view at a time with a title and a description. Calling showPromptForHomeMenu starts a chain.
 * Each prompt's state listener reacts to a press inside or outside the focal target by closing
 * that prompt and calling the next method: home, toolbar filter, history, center FAB, wallet, then
 * more, where the tour ends. The methods keep no shared state; only the Activity is passed along,
 * and each step looks up its own target. Two more methods show standalone prompts on the more
 * item, one waiting for a press and one on a timer.
 */
package com.example.agahboors.utils;

import android.app.Activity;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.example.agahboors.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Static helpers only. Each call builds and shows a new prompt and returns straight away, without
 * waiting for the user to respond.
 */
public class TotorialViewMaker {

    /**
     * Shows a single prompt on the more item with no follow-up step. Both press states simply
     * close it. Its text speaks of seven seconds, but it is shown with show() and not showFor.
     */
    public static void showFabPromptFor(Activity activity) {

        // Every target is found with findViewById at call time, so the view must already be in the
        // activity's current hierarchy when this runs.
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.nav_more))
                .setFocalPadding(40.0f)
                .setPrimaryText("showFor(7000)")
                .setSecondaryText("This prompt will show for 7 seconds")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // Auto dismiss is off, so the prompt closes only through these explicit calls,
                    // here after a press on the highlighted target.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.dismiss();
                        prompt.finish();
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                    }
                })
                .show();

    }

    /**
     * Entry point of the tour. Starting at any later method runs only the rest of the chain from
     * that step.
     */
    public static void showPromptForHomeMenu(Activity activity) {

        // Passing false to setCaptureTouchEventOutsidePrompt lets touches outside the prompt still
        // reach the views beneath it, while they also report STATE_NON_FOCAL_PRESSED.
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.nav_home))
                .setFocalPadding(40.0f)
                .setPrimaryText("به راهنما خوش آمدید :)")
                .setSecondaryText("راهنما : در این قسمت امکان مشاهده و فیلتر کردن درخواست های کاربران وجود دارد. ")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // A press on the target and a press anywhere else lead to the same next step,
                    // so the user cannot skip the rest of the tour by tapping away.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.dismiss();
                        prompt.finish();
                        // The next prompt is built after this one is told to close, so the two
                        // prompts are driven in sequence.
                        showPromptForToolbarImgFilter(activity);
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                        showPromptForToolbarImgFilter(activity);
                    }
                })
                .show();

    }

    /**
     * Second step. It points at the filter image in the toolbar, so that view must be visible when
     * the tour reaches this point.
     */
    public static void showPromptForToolbarImgFilter(Activity activity) {

        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.toolbar_img_filter))
                .setFocalPadding(40.0f)
                .setPrimaryText("گزینه فیلتر درخواست ها")
                .setSecondaryText("با استفاده از این قسمت می توانید به راحتی نحوه نمایش لیست درخواست ها را تغییر دهید.")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // Both branches move the tour on to the history item.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.dismiss();
                        prompt.finish();
                        showPromptForHistoryMenu(activity);
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                        showPromptForHistoryMenu(activity);
                    }
                })
                .show();

    }

    /**
     * Third step, on the history navigation item.
     */
    public static void showPromptForHistoryMenu(Activity activity) {

        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.nav_history))
                .setFocalPadding(40.0f)
                .setPrimaryText(" مشاهده تاریخچه خرید و فروش")
                .setSecondaryText(" در این قسمت می توانید درخواست های خود را مدیریت کنید. ")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // A press on the target closes this prompt first and then opens the center FAB
                    // prompt.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.dismiss();
                        prompt.finish();
                        showPromptForCenterFabMenu(activity);
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        // In this branch the next prompt is requested before this one is finished
                        // and dismissed, which is the reverse of the order used in the branch
                        // above.
                        showPromptForCenterFabMenu(activity);
                        prompt.finish();
                        prompt.dismiss();
                    }
                })
                .show();

    }

    /**
     * Fourth step, on the central floating action button.
     */
    public static void showPromptForCenterFabMenu(Activity activity) {

        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.fabMain))
                .setFocalPadding(40.0f)
                .setPrimaryText("  خرید و فروش امتیاز,وام بانک رسالت و اعتبار باشگاه آگاه")
                .setSecondaryText(" در این قسمت شما می توانید درخواست های خود را ثبت کنید. ")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // From here on, both branches call finish before dismiss and then move to the
                    // wallet step.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                        showPromptForBottomWaleltMenu(activity);
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                        showPromptForBottomWaleltMenu(activity);
                    }
                })
                .show();

    }

    /**
     * Fifth step, on the wallet navigation item.
     */
    public static void showPromptForBottomWaleltMenu(Activity activity) {

        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.nav_wallet))
                .setFocalPadding(40.0f)
                .setPrimaryText(" کیف پول ")
                .setSecondaryText(" در این قسمت می توانید کیف پول خود را مدیریت نمایید. ")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // Either kind of press leads to the last step, on the more item.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                        showPromptForBottomMoreMenu(activity);
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                        showPromptForBottomMoreMenu(activity);
                    }
                })
                .show();

    }

    /**
     * Final step. It targets the same view as showFabPromptFor.
     */
    public static void showPromptForBottomMoreMenu(Activity activity) {

        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.nav_more))
                .setFocalPadding(40.0f)
                .setPrimaryText(" امکانات بیشتر  ")
                .setSecondaryText("این قسمت شامل خدمات عالی و امکانات دیگر برنامه می باشد ")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setAutoDismiss(false)
                .setCaptureTouchEventOutsidePrompt(false)
                .setPromptStateChangeListener((prompt, state) -> {
                    // No further method is called, so the chain ends once this prompt closes.
                    if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                    } else if (state == MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED) {
                        prompt.finish();
                        prompt.dismiss();
                    }
                })
                .show();

    }

    /**
     * Timed variant of the more item prompt. Auto dismiss and outside touch capture are left
     * unset, so the library's own behaviour applies to them.
     */
    public static void showFabPromptExampleAutoDismiss(Activity activity) {
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(activity.findViewById(R.id.nav_more))
                .setFocalPadding(40.0f)
                .setPrimaryText("showFor(7000)")
                .setSecondaryText("This prompt will show for 7 seconds")
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setPromptStateChangeListener((prompt, state) -> {
                    // showFor(7000L) keeps the prompt up for 7000 milliseconds. If nothing closes
                    // it first, the listener then gets STATE_SHOW_FOR_TIMEOUT.
                    if (state == MaterialTapTargetPrompt.STATE_SHOW_FOR_TIMEOUT) {
                        // A short Toast reports the timeout on the same activity. Other states
                        // pass through with no action.
                        Toast.makeText(activity, "Prompt timedout after 7 seconds", Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .showFor(7000L);
    }
}
