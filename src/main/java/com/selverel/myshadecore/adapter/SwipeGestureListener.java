/*
 * Drives each profile cell's vertical reveal. RelativeVSwipeLayout reports drag offsets and the
 * end of a gesture, and this listener clamps the offset between closed (0) and open (minus the
 * bottom strip's height). The holder's swiped flag records which end was last reached, and
 * onSwipeEnd settles the front content at that end.
 */
package com.selverel.myshadecore.adapter;

import com.selverel.myshadecore.widget.RelativeVSwipeLayout;

/*
     * The listener that handles the translation y movement based on the VSwipeLayout swipe gesture values.
     */
final class SwipeGestureListener implements RelativeVSwipeLayout.VSwipeListener
{
    final ProfileListAdapter adapter;
    final ProfileListAdapter.ProfileViewHolder viewHolder;
    SwipeGestureListener(ProfileListAdapter.ProfileViewHolder viewHolder, ProfileListAdapter adapter)
    {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onSwipeMove(float deltaY)
    {
        ProfileListAdapter.ProfileViewHolder holder = this.viewHolder;
        // The open position is negative; for example, a 120 px bottom strip gives an open value of
        // -120.
        float openValueY = (float) (-holder.bottomContent.getLayoutParams().height);
        float newTranslationY = 0.0f;
        if (holder.swiped)
        {
            // Open cells start from openValueY and closed ones from 0. Example with open at -120:
            // an open cell dragged by +50 gives -70, and a closed cell dragged by -150 gives -150,
            // which is clamped to -120.
            newTranslationY = openValueY + deltaY;
        }
        else
        {
            newTranslationY = newTranslationY + deltaY;
        }
        if (newTranslationY > 0.0f)
        {
            newTranslationY = 0.0f;
        }
        if (newTranslationY < openValueY)
        {
            newTranslationY = openValueY;
        }
        // Only the two ends change state: reaching 0 while open closes the cell, and reaching
        // openValueY while closed opens it. Values in between leave the translation as it was.
        if (holder.swiped && newTranslationY == 0.0f)
        {
            holder.resetSwipe();
        }
        else if (!holder.swiped && newTranslationY == openValueY && !holder.swiped)
        {
            holder.swipeLayout.setTranslationY((float) (-holder.bottomContent.getLayoutParams().height));
            holder.swiped = true;
        }
    }

    @Override
    public final void onSwipeEnd()
    {
        ProfileListAdapter.ProfileViewHolder holder = this.viewHolder;
        float currTranslationY = holder.swipeLayout.getTranslationY();
        float openTranslationY = (float) (-holder.bottomContent.getLayoutParams().height);
        // Settles the content at openTranslationY when swiped, otherwise at 0.
        if (currTranslationY != openTranslationY || currTranslationY != 0.0f)
        {
            float newTranslationY = 0.0f;
            if (holder.swiped)
            {
                newTranslationY = openTranslationY;
            }
            holder.swipeLayout.setTranslationY(newTranslationY);
        }
    }
}
