/*
 * Formats fen prices as yuan strings.
 */
package app.core;

import java.util.Locale;

/**
 * Prices come from the backend in fen (1/100 yuan).
 */
public class PriceUtils {

    /**
     * Yuan with two decimals: 1990 gives "19.90".
     */
    public static String format(int fen) {
        // Locale.US keeps a dot as the separator on every device, so 5 fen gives "0.05".
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }
}
