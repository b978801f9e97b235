/*
 * Process-wide singleton that holds objects under integer tickets in a SparseArray. putData stores
 * an object under a fresh key and returns that key. getData returns the object and removes it, so
 * each key can be read only once.
 */
package kr.co.jalrelin.lib.common.util;

import android.util.SparseArray;

@SuppressWarnings("unused")
public class DataWrapper {

    private static volatile DataWrapper ourInstance = null;

    public static DataWrapper getInstance() {

        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (ourInstance == null) {

            synchronized (DataWrapper.class) {

                if (ourInstance == null) {
                    ourInstance = new DataWrapper();
                }
            }
        }

        return ourInstance;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private final SparseArray<Object> map;

    private int currentKeyValue;

    private DataWrapper() {

        map = new SparseArray<Object>();

        currentKeyValue = 1;
    }

    public int putData(final Object data) {

        // The counter is raised before use, so the first key handed out is 2.
        currentKeyValue++;

        map.put(currentKeyValue, data);

        return currentKeyValue;
    }

    public Object getData(final int requestCode) {

        // Unknown or already-read keys give null.
        Object data = map.get(requestCode);

        map.delete(requestCode);

        return data;
    }
}
