/*
 * Checks when the tutorial overlay over the try-on screen appears: each check is triggered by
 * re-entering HAIR_COLORING, either by stepping back to the mask and on again or by leaving for
 * the profile tab and returning. tryOn resets the consultation answers and reuses
 * TabsTest.returningUser to start on the coloured photo. The shared preferences from prefs hold
 * the time the tutorial was last shown, which the tests overwrite to move it into or out of range,
 * and the saved consultation answers decide whether the single consultation step appears. swipe
 * drives the overlay's steps with touch events sent through the root view.
 */
package com.selverel.myshadecore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.myshadecore.async.BottomMenu.BottomMenuTab;
import com.selverel.myshadecore.data.ConsultationData.ConsultationAnswer;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.layout.VirtualMakeoverLayout.MakeoverState;
import com.selverel.myshadecore.widget.tutorial.TutorialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.selverel.myshadecore.TabsTest.tapTab;
import static com.selverel.myshadecore.WelcomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tutorial over the try-on screen: its steps once, again after 30 days; the consultation step once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

    static final long DAY = TimeUnit.DAYS.toMillis(1);

    /** The app on the coloured photo a previous session left; the answers are read afresh, as by a new process. */
    static MainActivity tryOn() {
        ConsultationUserData.setContext(RuntimeEnvironment.getApplication());
        // Without the reset, answers saved by an earlier test in the same run could decide whether
        // the consultation step shows.
        ConsultationUserData.resetUserData();
        return TabsTest.returningUser();
    }

    /** From the coloured photo back to the mask, and on to the colour again. */
    static void adjustAndTryOn(MainActivity activity) {
        // Going back to the mask and on to the colour re-enters HAIR_COLORING, the moment at which
        // the app decides whether to show the tutorial.
        tap(activity.findViewById(R.id.virtualmakeover_button_back));
        assertEquals(MakeoverState.ADJUST_NEW_PHOTO, activity.virtualMakeover.curState);
        tap(activity.findViewById(R.id.virtualmakeover_adjustview_tryon));
        assertEquals(MakeoverState.HAIR_COLORING, activity.virtualMakeover.curState);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
    }

    @Test
    public void stepsAreShownOnceAndAgainAfterThirtyDays() {
        MainActivity activity = tryOn();
        TutorialView tutorial = activity.tutorialView;
        // Launching onto the restored photo does not show it; only entering the colouring step
        // does.
        assertFalse(tutorial.isShown());

        adjustAndTryOn(activity);
        assertTrue(tutorial.isShown());
        assertEquals(Arrays.asList("tutorial_step_1", "tutorial_step_2", "tutorial_step_3"), tutorial.getCurrentTutorial());
        assertEquals(0, tutorial.currentStep);
        swipe(tutorial, true);
        assertEquals(1, tutorial.currentStep);
        swipe(tutorial, true);
        assertEquals(2, tutorial.currentStep);
        swipe(tutorial, false);
        assertEquals(1, tutorial.currentStep);
        swipe(tutorial, false);
        assertEquals(0, tutorial.currentStep);
        // A backward swipe on the first step leaves it at 0: the step never goes below the first.
        swipe(tutorial, false);
        assertEquals(0, tutorial.currentStep);
        // The child at index 2 moves to the next step, and on the last step closes the overlay.
        View close = tutorial.getChildAt(2);
        tap(close);
        assertEquals(1, tutorial.currentStep);
        tap(close);
        assertEquals(2, tutorial.currentStep);
        tap(close);
        assertFalse(tutorial.isShown());

        adjustAndTryOn(activity);
        // The show time was just recorded, so re-entering right away shows nothing.
        assertFalse(tutorial.isShown());

        SharedPreferences prefs = prefs(activity);
        // 31 × 86,400,000 ms = 2,678,400,000 ms; adding 60,000 puts the last showing at
        // 2,678,340,000 ms ago, one minute short of 31 days, and the tutorial stays hidden.
        prefs.edit().putLong("my_shade_tutorial_time_key", System.currentTimeMillis() - 31 * DAY + 60_000).commit();
        adjustAndTryOn(activity);
        assertFalse(tutorial.isShown());
        // At exactly 31 days ago the tutorial shows again, restarting from step 0.
        prefs.edit().putLong("my_shade_tutorial_time_key", System.currentTimeMillis() - 31 * DAY).commit();
        adjustAndTryOn(activity);
        assertTrue(tutorial.isShown());
        assertEquals(0, tutorial.currentStep);
    }

    @Test
    public void consultationStepIsShownOnceAfterTheConsultation() {
        MainActivity activity = tryOn();
        // Recording the tutorial as just shown keeps the regular steps from appearing, so only the
        // consultation step is under test.
        prefs(activity).edit().putLong("my_shade_tutorial_time_key", System.currentTimeMillis()).commit();
        TutorialView tutorial = activity.tutorialView;
        ConsultationUserData answers = ConsultationUserData.getUserData();
        answers.q1Answer = ConsultationAnswer.COLOR_PRIORITY_NATURAL_LOOKING;
        // With this last-shade answer the consultation step is not shown even though the
        // consultation is completed.
        answers.q2Answer = ConsultationAnswer.LAST_SHADE_UNICORN_HENNA_OTHER;
        answers.completed = true;
        answers.save();

        tapTab(activity, BottomMenuTab.PROFILE);
        // Leaving for the profile tab and returning re-enters the try-on screen so the tutorial
        // check runs again.
        tapTab(activity, BottomMenuTab.TRY_ON);
        assertFalse(tutorial.isShown());

        answers.q2Answer = ConsultationAnswer.LAST_SHADE_COLOR_VIRGIN;
        answers.save();
        tapTab(activity, BottomMenuTab.PROFILE);
        tapTab(activity, BottomMenuTab.TRY_ON);
        assertTrue(tutorial.isShown());
        // The consultation step comes alone, not appended to the regular steps.
        assertEquals(Collections.singletonList("tutorial_consultation"), tutorial.getCurrentTutorial());
        tap(tutorial.getChildAt(2));
        assertFalse(tutorial.isShown());

        tapTab(activity, BottomMenuTab.PROFILE);
        tapTab(activity, BottomMenuTab.TRY_ON);
        // Once closed, the consultation step is not offered again for the same answers.
        assertFalse(tutorial.isShown());
    }

    /** A quick finger stroke across the view, from right to left or back. */
    static void swipe(View view, boolean towardsLeft) {
        int[] xy = new int[2];
        // Events go to the root view, so the stroke needs window coordinates, not the view's own.
        view.getLocationInWindow(xy);
        float y = xy[1] + view.getHeight() / 3f;
        float right = xy[0] + view.getWidth() * (towardsLeft ? 0.9f : 0.1f);
        // For a view at x 0 and 1000 wide, a leftward swipe goes down at 900, moves through 500
        // and lifts at 100; the other way runs 100, 500, 900.
        float left = xy[0] + view.getWidth() * (towardsLeft ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (left + right) / 2, y, 0));
        // The whole stroke lasts 40 ms, quick enough to count as a fling rather than a slow drag.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, left, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
