/*
 * Shows a full-screen tutorial that steps through a list of drawable names, one image per step.
 * Each step scales its image to the screen, cuts a transparent hole where the matching
 * ViewSnapshotStack view sits, and pastes that view's captured bitmap into the hole. The close
 * button or a left swipe advances, and a right swipe goes back. After the last step the view
 * hides, records preferences and clears both the snapshot stack and the image list. Callers set
 * the list first, then call show(); ViewSnapshotStack must hold a view and bitmap lookup for every
 * step index.
 */
package com.selverel.myshadecore.widget.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selverel.libs.util.BitmapUtils;
import com.selverel.libs.util.ViewUtils;
import com.selverel.myshadecore.R;
import com.selverel.myshadecore.async.BottomMenu;
import com.selverel.myshadecore.async.Dimens;
import com.selverel.myshadecore.async.ViewSnapshotStack;
import com.selverel.myshadecore.data.ConsultationData;
import com.selverel.myshadecore.data.ConsultationUserData;
import com.selverel.myshadecore.helper.ResourceHelper;
import com.selverel.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class TutorialView extends RelativeLayout {

    View dimView;
    ImageView overlayImage;
    ImageView closeButton;
    List<String> tutorialImages;
    /**
     * Always one past the step on screen: show() and next() display currentIndex and then
     * increment it.
     */
    int currentIndex;
    GestureDetector gestureDetector;

    BottomMenu bottomMenu;

    /**
     * -1 means no step is shown; reset() restores it.
     */
    public int currentStep = -1;

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the detector keeps getting the move and up
            // events it needs to report a fling.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            double SWIPE_MIN_DISTANCE = 100.0;
            double SWIPE_THRESHOLD_VELOCITY = 100.0;
            float dx = e2.getX() -e1.getX();
            float dy = e2.getY() -e1.getY();
            // The swipe must be mostly horizontal, travel over 100 px and move faster than 100
            // px/s; for example dx=-150, dy=20, velocityX=-400 is a left swipe, so it calls
            // next().
            if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
               if(dx > 0) {
                   // currentIndex is one past the step on screen. Going back stops at the first step.
                   if(currentIndex > 1)
                       setOverlayImageWithCut(--currentIndex - 1);
               } else {
                   next();
               }
                return true;
            }
            return false;
        }
    }

    public TutorialView(Context context) {
        super(context);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // For example, at 480 dpi the 30dp icon is 90 px, and 15dp padding on each side gives a
        // 180 px square touch box; it sits a sixth of the screen height above the bottom.
        int spacing = DeviceInfo.getScreenHeight() / 6;
        int size = DeviceInfo.dpToPixels(30);
        int padding = DeviceInfo.dpToPixels(15);

        dimView = new View(getContext());
        dimView.setBackgroundColor(Color.TRANSPARENT);
        dimView.setClickable(true);
        addView(dimView);
        ViewUtils.fitToParent(dimView);

        tutorialImages = new ArrayList<>();

        overlayImage = new ImageView(getContext());
        overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(overlayImage);
        ViewUtils.fitToParent(overlayImage);

        closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.remove_white));
        addView(closeButton);
        LayoutParams lp = (LayoutParams) closeButton.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.width = size + padding * 2;
        lp.height= size + padding * 2;
        lp.setMargins(0, 0, 0, spacing);
        closeButton.setPadding(padding,padding,padding,padding);
        closeButton.setLayoutParams(lp);
        // Tapping the close button advances like a left swipe; on the last step this ends the
        // tutorial.
        closeButton.setOnClickListener(new NextStepClickListener(this));

        gestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    public void setManagedBottomMenu(BottomMenu menu) {
        bottomMenu = menu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Rect clickBox =  new Rect(closeButton.getLeft(),closeButton.getTop(),closeButton.getRight(),closeButton.getBottom());
        // Every touch outside the close button's bounds is intercepted and routed to onTouchEvent
        // for swipe detection; touches inside it reach the button so its click fires.
        if(!clickBox.contains((int)ev.getX(), (int)ev.getY())){
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the event, so intercepted touches never reach the views behind the
        // tutorial.
        return true;
    }

    public void setTutorialImageList(List<String> imageList) {
        // Keeps the caller's list object itself, so reset() later empties that same list.
        tutorialImages = imageList;
        currentIndex = 0;
    }

    public final void show() {
        setVisibility(VISIBLE);
        // After setTutorialImageList this shows step 0 and leaves currentIndex at 1.
        setOverlayImageWithCut(currentIndex++);
    }

    public void setOverlayImageWithCut(int step) {
        currentStep = step;
        int w = DeviceInfo.getScreenWidth();
        // The overlay covers the screen below the status bar, so its height excludes the bar.
        int h = DeviceInfo.getScreenHeight() - Dimens.statusBarHeight;
        Drawable overlayDrawable = ContextCompat.getDrawable(getContext(), ResourceHelper.getResourceId(tutorialImages.get(step), R.drawable.class));
        Bitmap overlay = BitmapUtils.resize(drawableToBitmap(overlayDrawable), w, h, Bitmap.Config.ARGB_8888, true);

        View currentView = ViewSnapshotStack.views.get(step);
        Rect rect = new Rect();
        if(currentView != null) {
            // Need to get this view's coords, minus position of statusbar
            currentView.getLayoutParams();
            rect = new Rect();
            currentView.getGlobalVisibleRect(rect);
            // Global coordinates include the status bar; shifting up by its height puts the rect
            // in the overlay's coordinate space. With no view for this step the rect stays empty
            // and no hole is cut.
            rect.bottom = rect.bottom - Dimens.statusBarHeight;
            rect.top = rect.top - Dimens.statusBarHeight;
        }

        // Canvas needs a mutable bitmap, so the overlay is first copied into a fresh one.
        Bitmap mutable = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutable);
        Paint base = new Paint();
        canvas.drawBitmap(overlay, 0, 0, base);

        Paint clear = new Paint();
        clear.setAntiAlias(true);
        // CLEAR mode wipes the pixels under the rect to fully transparent.
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRect(rect, clear);

        Bitmap captured = ViewSnapshotStack.bitmaps.get(step);
        if(captured != null){
            // A null source rect draws the whole captured bitmap, scaled to fill the hole.
            canvas.drawBitmap(captured, null ,rect, null);
        }

        overlayImage.setImageBitmap(mutable);
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly. Any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable)drawable);
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, such as plain colours, report -1 and get a 1x1 bitmap.
        if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final void next() {
        // While steps remain, this shows the next one. When currentIndex equals the size, the
        // tutorial ends. After reset() empties the list, currentIndex stays above zero, so further
        // calls do nothing until setTutorialImageList sets it back to 0.
        if (currentIndex < tutorialImages.size()) {
            setOverlayImageWithCut(currentIndex++);
        } else if(currentIndex == tutorialImages.size()) {
            setVisibility(GONE);
            // The shown time that isTutorialExpired reads is saved only for tutorials with more
            // than one image.
            if(tutorialImages.size() > 1) {
                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
                long t = System.currentTimeMillis();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("my_shade_tutorial_time_key", t);
                editor.commit();
            }
            SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
            boolean consultationDue = shouldShowConsultation();
            SharedPreferences.Editor editor = prefs.edit();
            // The consultation flag is set once the consultation is due; once set,
            // shouldShowConsultation returns false from then on.
            if(consultationDue && !prefs.getBoolean("my_shade_tutorial_consultation_key", false))
                editor.putBoolean("my_shade_tutorial_consultation_key", true);
            editor.commit();
            reset();
        }
    }

    /**
     * Empties the snapshot stack and the image list, so the next tutorial must supply both again.
     */
    public final void reset() {
        ViewSnapshotStack.clear();
        tutorialImages.clear();
        currentStep = -1;
    }

    public final boolean isTutorialExpired() {
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
        long lastShownTime = prefs.getLong("my_shade_tutorial_time_key", 0L);
        long now = System.currentTimeMillis();
        // Integer division truncates to whole days: 30 days 23 hours gives 30, which is not
        // expired, while 31 days is expired. With no saved time, lastShownTime is 0, so the result
        // is very large and counts as expired.
        long tutorialLength = ((((((now - lastShownTime)/ 1000) / 60)/60)/24));
        return tutorialLength > 30;
    }

    public final boolean shouldShowConsultation() {
        SharedPreferences prefs = getContext().getSharedPreferences(getContext().getString(R.string.shared_preference_data), Context.MODE_PRIVATE);
        ConsultationUserData cuserData = ConsultationUserData.getUserData();
        // True only for a completed consultation whose second answer is not
        // LAST_SHADE_UNICORN_HENNA_OTHER and whose flag has not yet been set.
        return (cuserData.completed && cuserData.q2Answer != ConsultationData.ConsultationAnswer.LAST_SHADE_UNICORN_HENNA_OTHER && !prefs.getBoolean("my_shade_tutorial_consultation_key", false));
    }

    public List<String> getCurrentTutorial() {
        return tutorialImages;
    }
}
