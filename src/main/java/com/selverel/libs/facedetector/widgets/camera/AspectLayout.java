/*
 * Lays out content children inside a centered rectangle, with an optional fixed aspect ratio that
 * is fitted or made to fill, and covers any overflow with four blocker views. For each non-blocker
 * child, onLayout has the child's LayoutParams compute an output rect, then measures and places
 * the child there. It also collects the union of all these rects. Each side where that union goes
 * past the layout's bounds gets a blue blocker laid over the overflow strip; every other blocker
 * is collapsed to an empty rect. organize() keeps the blockers as the last four children so they
 * draw above the content.
 */
package com.selverel.libs.facedetector.widgets.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.libs.facedetector.widgets.camera.aspect.AspectInfo;
import com.selverel.libs.facedetector.widgets.camera.aspect.HasAspect;
import com.selverel.libs.util.ThreadUtil;

public class AspectLayout extends ViewGroup {

    View mTopBlock;
    View mRightBlock;
    View mLeftBlock;
    View mBottomBlock;
    /**
     * Union of the content children's output rects from the last layout pass; it is compared with
     * 0..width and 0..height to place the blockers.
     */
    Rect mTotalOutputRect = new Rect();
    /**
     * When false, onLayout collapses all four blockers regardless of overflow.
     */
    boolean mEnableSurfaceBlockers = true;

    public AspectLayout(Context context) {
        super(context);
        aspectLayoutInit();
    }

    public AspectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        aspectLayoutInit();
    }

    public AspectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        aspectLayoutInit();
    }

    /**
     * isBlocker makes onLayout skip the view as content. The view is added as a child immediately
     * and has its will-not-draw flag cleared, so its blue background is drawn.
     */
    private View newBlocker() {
        View block = new View(getContext());
        block.setBackgroundColor(Color.BLUE);
        LayoutParams params = generateDefaultLayoutParams();
        params.isBlocker = true;
        block.setLayoutParams(params);
        block.setWillNotDraw(false);
        this.addView(block);
        return block;
    }

    void aspectLayoutInit() {
        mTopBlock = newBlocker();
        mRightBlock = newBlocker();
        mLeftBlock = newBlocker();
        mBottomBlock = newBlocker();
    }

    /**
     * Blockers belong at the end, with mTopBlock at index childCount - 4. For example, with 6
     * children it must sit at index 2. Only mTopBlock's position is checked, and a detached
     * mTopBlock always needs organizing.
     */
    public boolean needsOrganize() {
        boolean needs = true;
        if(mTopBlock.getParent() != null) {

            int blockIndex = this.indexOfChild(mTopBlock);
            int childCount = getChildCount();
            needs = childCount - 4 != blockIndex;
        }

        return needs;
    }

    /**
     * Called from onLayout, so the reordering is deferred to a UI-thread runnable instead of
     * changing children during the layout pass.
     */
    public void postOrganizeIfNeeded() {
        if(needsOrganize())
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    organize();
                }
            });
    }

    /**
     * Re-adds detached blockers, then brings each to the front in turn. This leaves them as the
     * last four children, in the order top, bottom, right, left, which puts mTopBlock at
     * childCount - 4 as needsOrganize expects.
     */
    public void organize() {
        if(mTopBlock.getParent() == null) {
            this.addView(mTopBlock);
            this.addView(mBottomBlock);
            this.addView(mRightBlock);
            this.addView(mLeftBlock);
        }

        int blockIndex = this.indexOfChild(mTopBlock);
        int childCount = getChildCount();
        if(childCount - 4 != blockIndex) {
            mTopBlock.bringToFront();
            mBottomBlock.bringToFront();
            mRightBlock.bringToFront();
            mLeftBlock.bringToFront();
        }
    }

    /**
     * An object that is neither an AspectInfo nor a HasAspect, including null, yields null.
     */
    public static AspectInfo getAspectInfo(Object object) {
        AspectInfo aspectInfo = null;

        if (object instanceof  AspectInfo)
            aspectInfo = (AspectInfo)object;
        else if (object instanceof HasAspect)
            aspectInfo = ((HasAspect)object).aspectInfo();

        return aspectInfo;
    }

    /**
     * EXACTLY specs make the child take exactly the rect's size before it is placed.
     */
    private void layoutChild(View child, LayoutParams params) {
        child.measure(MeasureSpec.makeMeasureSpec(params.mOutputRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(params.mOutputRect.height(), MeasureSpec.EXACTLY));
        child.layout(params.mOutputRect.left, params.mOutputRect.top, params.mOutputRect.right, params.mOutputRect.bottom);
    }

    /**
     * A blocker is still laid out, but at 0x0 at the origin, so it covers nothing.
     */
    private void hideBlocker(View blocker) {
        LayoutParams params = (LayoutParams) blocker.getLayoutParams();
        params.mOutputRect.set(0, 0, 0, 0);
        layoutChild(blocker, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int width = right - left;
        int height = bottom - top;
        postOrganizeIfNeeded();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams child_params = (LayoutParams) child.getLayoutParams();

            if(child_params.isBlocker)
                continue;

            AspectInfo aspect = getAspectInfo(child);
            child_params.positionInside(aspect, 0, 0, width, height);

            child.measure(MeasureSpec.makeMeasureSpec(child_params.mOutputRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(child_params.mOutputRect.height(), MeasureSpec.EXACTLY));
            child.layout(child_params.mOutputRect.left, child_params.mOutputRect.top, child_params.mOutputRect.right, child_params.mOutputRect.bottom);

            // The first child seeds the union and each later content child extends it.
            if(i == 0)
                mTotalOutputRect.set(child_params.mOutputRect);
            else
                mTotalOutputRect.union(child_params.mOutputRect);
        }

        if(mEnableSurfaceBlockers) {
            // Example: a 1080x1920 layout with a 1080x2400 child centered at top -240 gives a top
            // blocker at y -240..0 and a bottom blocker at 1920..2160, each spanning the union's
            // left..right.
            if (mTotalOutputRect.top < 0) {
                LayoutParams params = (LayoutParams) mTopBlock.getLayoutParams();
                params.mOutputRect.set(mTotalOutputRect.left, mTotalOutputRect.top, mTotalOutputRect.right, 0);
                layoutChild(mTopBlock, params);
            } else
                hideBlocker(mTopBlock);

            // The side blockers span the layout's full height, 0..height, not the union's vertical
            // extent.
            if (mTotalOutputRect.left < 0) {
                LayoutParams params = (LayoutParams) mLeftBlock.getLayoutParams();
                params.mOutputRect.set(mTotalOutputRect.left, 0, 0, height);
                layoutChild(mLeftBlock, params);
            } else
                hideBlocker(mLeftBlock);

            if (mTotalOutputRect.right > width) {
                LayoutParams params = (LayoutParams) mRightBlock.getLayoutParams();
                params.mOutputRect.set(width, 0, mTotalOutputRect.right, height);
                layoutChild(mRightBlock, params);
            } else
                hideBlocker(mRightBlock);

            if (mTotalOutputRect.bottom > height) {
                LayoutParams params = (LayoutParams) mBottomBlock.getLayoutParams();
                params.mOutputRect.set(mTotalOutputRect.left, height, mTotalOutputRect.right, mTotalOutputRect.bottom);
                layoutChild(mBottomBlock, params);
            } else
                hideBlocker(mBottomBlock);
        }else {
            hideBlocker(mLeftBlock);
            hideBlocker(mTopBlock);
            hideBlocker(mRightBlock);
            hideBlocker(mBottomBlock);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * aspectWidth defaults to -1, so unless both aspect values are set positive a child gets the
     * whole box; fill chooses covering instead of fitting.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public double aspectWidth;
        public double aspectHeight;
        public boolean fill;

        Rect mOutputRect;
        private boolean isBlocker;
        private AspectInfo aspectInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            aspectWidth = -1;
            aspectHeight = 1;
            fill = false;
            isBlocker = false;
            aspectInfo = new AspectInfo();
            mOutputRect = new Rect();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);

            aspectWidth = -1;
            aspectHeight = 1;
            fill = false;
            isBlocker = false;
            aspectInfo = new AspectInfo();
            mOutputRect = new Rect();
        }

        public LayoutParams(int w, int h) {
            super(w, h);

            aspectWidth = -1;
            aspectHeight = 1;
            fill = false;
            isBlocker = false;
            aspectInfo = new AspectInfo();
            mOutputRect = new Rect();
        }

        /**
         * With both aspect values positive, fill false picks the largest rect of that ratio inside
         * the box, and fill true the smallest one covering it. Example: box 1000x1000 at 4:3
         * without fill gives height 750, so the rect is 1000x750 at y 125. With fill, 750 is too
         * short, so the width becomes round(1000*4/3) = 1333. Then x = (1000 - 1333) / 2 = -166
         * after integer division, and the rect is (-166, 0, 1167, 1000).
         */
        public void positionInside(AspectInfo info, int left, int top, int right, int bottom) {

            int width = right - left;
            int height = bottom - top;

            aspectInfo.width = aspectWidth;
            aspectInfo.height = aspectHeight;

            boolean aspect_increased = aspectWidth > 0 && aspectHeight > 0;
            AspectInfo adj = aspect_increased ? aspectInfo : info;

            if (aspect_increased) {
                int adj_height = (int) Math.round(width / adj.aspect());
                if (fill ? adj_height >= height : adj_height <= height) {
                    height = adj_height;
                } else {
                    width = (int) Math.round(height * adj.aspect());
                }
            }

            double x = (left + right - width) / 2;
            double y = (top + bottom - height) / 2;
            mOutputRect.set((int)x, (int)y,  width + (int)x, height + (int)y);
        }

        /**
         * Width over height of this params' own values; with the defaults it is -1.
         */
        double aspect() { return aspectWidth / aspectHeight; }
    }
}
