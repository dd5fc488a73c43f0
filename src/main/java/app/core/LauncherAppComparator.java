/*
 * Sorts desk entries by parsing their number strings as ints and comparing the parsed values.
 */
package app.core;

import com.evmenia.vssq.bean.LauncherApp;

import java.util.Comparator;

/**
 * Orders desk entries by their space number ("51".."60"), so installed spaces (51-55) come before
 * the seeded ones (56-60). Entries without a numeric number go last, in their given order.
 */
public class LauncherAppComparator implements Comparator<LauncherApp> {

    @Override
    public int compare(LauncherApp a, LauncherApp b) {
        int na = toNumber(a.getNumber());
        int nb = toNumber(b.getNumber());
        // Compares rather than subtracts, because MAX_VALUE minus a negative number would overflow
        // and flip the order.
        return na < nb ? -1 : (na == nb ? 0 : 1);
    }

    /**
     * Null or non-numeric numbers become Integer.MAX_VALUE, so they fall behind every parsed one.
     */
    private static int toNumber(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
