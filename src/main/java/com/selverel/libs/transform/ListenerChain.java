/*
 * Lets a MatrixImageView keep the listener it already had when a MatrixSync is attached: each
 * matrix change goes first to that earlier listener and then to the owning MatrixSync.
 */
package com.selverel.libs.transform;

import android.graphics.Matrix;

import com.selverel.libs.widget.MatrixImageView;
import com.selverel.libs.widget.MatrixImageView.OnMatrixChangedListener;

final class ListenerChain implements OnMatrixChangedListener {

    final MatrixSync owner;

    final OnMatrixChangedListener previous;


    ListenerChain(MatrixSync owner, OnMatrixChangedListener previous) {
        this.owner = owner;
        this.previous = previous;
    }

    @Override
    public final void onMatrixChanged(MatrixImageView source, Matrix matrix) {
        // previous is never null here, because MatrixSync.attach creates a chain only when the
        // view already has a listener.
        previous.onMatrixChanged(source, matrix);
        owner.onMatrixChanged(source, matrix);
    }
}
