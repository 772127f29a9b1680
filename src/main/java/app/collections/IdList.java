/*
 * Keeps ints in an array of 16 slots that doubles when full (the 17th add copies into 32); get
 * rejects indexes at or past size.
 */
package app.collections;

import java.util.Arrays;

/** A growing list of int ids. */
public class IdList {
    private int[] ids = new int[16];
    private int size;

    public void add(int id) {
        if (size == ids.length) {
            ids = Arrays.copyOf(ids, size * 2);
        }
        ids[size++] = id;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return ids[index];
    }
}
