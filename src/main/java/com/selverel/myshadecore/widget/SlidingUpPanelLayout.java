package com.selverel.myshadecore.widget;

import android.content.Context;
import android.os.Parcel;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The draggable bottom panel. The served sliding-up panel layout does the dragging, settling and
 * fading; this class gives it the API the app calls: listeners with the panel state only, the
 * public slideState and anchorPoint, the drag view getter and the space view.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    public interface PanelSlideListener {
        void onPanelSlide(float slideOffset);
        void onPanelStateChanged(PanelState newState);
    }

    public final List<PanelSlideListener> panelSlideListeners = new ArrayList<>();
    public PanelState slideState;
    public float anchorPoint;
    View dragView;
    View spaceView;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideState = getPanelState();
        anchorPoint = getAnchorPoint();
        addPanelSlideListener(new com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                for (PanelSlideListener l : new ArrayList<>(panelSlideListeners)) {
                    l.onPanelSlide(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                slideState = newState;
                for (PanelSlideListener l : new ArrayList<>(panelSlideListeners)) {
                    l.onPanelStateChanged(newState);
                }
            }
        });
    }

    @Override
    public void setPanelState(PanelState state) {
        super.setPanelState(state);
        slideState = getPanelState();
    }

    @Override
    public void setAnchorPoint(float anchorPoint) {
        super.setAnchorPoint(anchorPoint);
        this.anchorPoint = getAnchorPoint();
    }

    @Override
    public void setDragView(View dragView) {
        super.setDragView(dragView);
        this.dragView = dragView;
        if (dragView != null) {
            dragView.setOnClickListener(new SlidingPanelClickListener(this));
        }
    }

    public View getDragView() {
        return dragView;
    }

    /**
     * A touch above the panel, or on its space view, goes to the screen beneath: the main view here
     * is empty, and the space view shows what lies under the panel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int top = getChildAt(1).getTop();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && (ev.getY() < top || spaceView != null
                && ev.getY() >= top + spaceView.getTop() && ev.getY() < top + spaceView.getBottom())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The panel's space view, whose height the panel's listeners resize as it slides. */
    public void setSpaceView(View spaceView) {
        this.spaceView = spaceView;
    }

    /** The panel state in a parcel; SavedStateCreator rebuilds it. */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new SavedStateCreator();
        PanelState state;

        SavedState(Parcel in) {
            super(in);
            String name = in.readString();
            state = name == null ? PanelState.COLLAPSED : PanelState.valueOf(name);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(state == null ? null : state.name());
        }
    }
}
