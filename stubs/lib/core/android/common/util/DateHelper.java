// Stand-in for the maker's in-house date helpers (not published).
package lib.core.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateHelper {
    private DateHelper() {
    }

    /**
     * True when a server day ("yyyy-MM-dd") lies before today, so it is already over.
     */
    public static boolean isDateRecognized(String date) throws ParseException {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).before(today.getTime());
    }
}
