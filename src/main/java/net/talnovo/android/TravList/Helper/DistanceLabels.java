/*
 * Keeps a shared static map from integer indices 0 to 13 to distance label strings; populate must
 * run before getLabel, which otherwise returns null.
 */
package net.talnovo.android.TravList.Helper;

import java.util.HashMap;

public class DistanceLabels {
    static HashMap<Integer, String> labels = new HashMap<>();

    public static String getLabel(int number) {
        return labels.get(number);
    }

    /**
     * Fills the map; calling it again just overwrites the same fourteen keys.
     */
    public static void populate() {
        labels.put(0, "0.1");
        labels.put(1, "0.2");
        labels.put(2, "0.5");
        labels.put(3, "1");
        labels.put(4, "1.5");
        labels.put(5, "2");
        labels.put(6, "2.5");
        labels.put(7, "2.5");
        labels.put(8, "5");
        labels.put(9, "7.5");
        labels.put(10, "10");
        labels.put(11, "15");
        labels.put(12, "20");
        labels.put(13, "inf");
    }
}
