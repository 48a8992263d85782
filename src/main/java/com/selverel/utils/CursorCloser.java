/*
 * Wraps an Android Cursor as a Closeable so generic close helpers can close it; a null cursor
 * makes close a no-op.
 */
package com.selverel.utils;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

final class CursorCloser implements Closeable {

    final Cursor cursor;

    CursorCloser(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public final void close() throws IOException {
        if (cursor != null) {
            cursor.close();
        }
    }
}
