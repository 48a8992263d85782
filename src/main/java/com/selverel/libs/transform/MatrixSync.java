/*
 * When one registered view reports a new matrix, every other live view gets its inner transform
 * matrix rebuilt from that change. attach registers a view, chaining any listener it already had,
 * and stores a starting matrix and its inverse in an Entry. onMatrixChanged must run on the main
 * thread and reads those stored matrices. Views are held weakly, and entries whose view has been
 * collected are dropped during updates.
 */
package com.selverel.libs.transform;

import android.graphics.Matrix;
import android.view.View;

import com.selverel.libs.util.ThreadUtil;
import com.selverel.libs.widget.MatrixImageView;
import com.selverel.libs.widget.MatrixImageView.OnMatrixChangedListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the inner transform matrices of a set of {@link MatrixImageView}s in
 * sync with the view whose matrix changed.
 */
public class MatrixSync implements OnMatrixChangedListener {

    private static final String TAG = MatrixSync.class.getSimpleName();


    public MatrixSync() {
        entries = new ArrayList<Entry>();
        scratch = new Matrix();
        busy = false;
    }

    public static final class Entry {
        public WeakReference<MatrixImageView> view;

        Matrix matrix;

        Matrix inverse;

        OnMatrixChangedListener listener;

        Entry() {
        }
    }

    public ArrayList<Entry> entries;

    Matrix scratch;

    boolean busy;


    @Override
    public final void onMatrixChanged(MatrixImageView view, Matrix matrix) {
        ThreadUtil.assertMainThread();
        // A change is ignored while an update runs, which blocks nested calls made from the loop
        // below, and also when the view is hidden or has zero area; a null view passes the check
        // and updates every entry using an identity inverse.
        if (!busy && (view == null || view.getVisibility() == View.VISIBLE && view.getWidth() * view.getHeight() > 0)) {
            busy = true;

            // update matrix from source
            Matrix inverse = null;
            for (int i = 0, n = entries.size(); i < n; i++) {
                MatrixImageView entryView = entries.get(i).view.get();
                if (entryView == null) {
                    // Removing an entry shifts the later ones down, so i steps back and n is read
                    // again to keep the next entry in the loop.
                    entries.remove(i--);
                    n = entries.size();
                } else if (entryView == view) {
                    inverse = entries.get(i).inverse;
                    break;
                }
            }
            if (inverse == null) {
                inverse = new Matrix();
            }

            for (int i = 0, n = entries.size(); i < n; i++) {
                MatrixImageView entryView = entries.get(i).view.get();
                if (entryView == null) {
                    entries.remove(i--);
                    n = entries.size();
                } else if (entryView != view) {
                    scratch.reset();

                    // Each target gets its own stored matrix, then the inverse stored for the
                    // source view, then the new matrix, concatenated in that order.
                    scratch.postConcat(entries.get(i).matrix);
                    scratch.postConcat(inverse);
                    scratch.postConcat(matrix);

                    entryView.setInnerTransformMatrix(scratch);
                }
            }
            busy = false;
        }
    }

    public final void attach(MatrixImageView view) {
        // A new Matrix is the identity, so both the stored matrix and its inverse start as the
        // identity; invert writes the inverse of copy into inv.
        Matrix inv = new Matrix();
        Matrix copy = new Matrix();
        copy.invert(inv);

        Entry entry = new Entry();
        entry.view = new WeakReference<MatrixImageView>(view);
        entry.matrix = copy;
        entry.inverse = inv;
        OnMatrixChangedListener old = view.getOnMatrixChangedListener();
        if (old == null) {
            // attach
            view.setOnMatrixChangedListener(this);
        } else {
            // chain
            view.setOnMatrixChangedListener(new ListenerChain(this, old));
        }
        entry.listener = old;
        entries.add(entry);
    }

    public final void applyMaxZoom(float zoom) {
        if (zoom == 0)
            throw new IllegalArgumentException("Zoom factor cannot be 0");
        for (int i = 0; i < entries.size(); i++) {
            MatrixImageView view = entries.get(i).view.get();
            if (view != null) {
                view.setMaxZoom(zoom);
            }
        }
    }
}
