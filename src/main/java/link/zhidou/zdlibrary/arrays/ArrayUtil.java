package link.zhidou.zdlibrary.arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers for string arrays.
 */
public class ArrayUtil {

    /**
     * True if every element of wanted is in array (so always true for an empty wanted).
     */
    public static boolean containsAll(String[] array, String[] wanted) {
        List<String> list = array == null ? new ArrayList<>() : Arrays.asList(array);
        for (String w : wanted) {
            if (!list.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The arrays one after another, each element once.
     */
    public static String[] combineList(String[]... arrays) {
        List<String> all = new ArrayList<>();
        for (String[] array : arrays) {
            for (String s : array) {
                if (!all.contains(s)) {
                    all.add(s);
                }
            }
        }
        return all.toArray(new String[0]);
    }
}
