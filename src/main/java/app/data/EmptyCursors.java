package app.data;

import android.database.Cursor;
import android.database.MatrixCursor;

public abstract class EmptyCursors {
    /**
     * A cursor with no rows, shared by every caller: each one reads and closes it, so closing
     * leaves it usable.
     */
    public static final Cursor EMPTY = new MatrixCursor(new String[]{"_id", "key"}, 0) {
        @Override
        public void close() {
        }
    };
}
