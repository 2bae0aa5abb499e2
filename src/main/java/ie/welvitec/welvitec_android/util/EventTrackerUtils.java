package ie.welvitec.welvitec_android.util;

import timber.log.Timber;

/**
 * Screen events go to the log; there is no analytics service.
 */
public class EventTrackerUtils {
    public static void logOpenMapScreen() {
        Timber.i("Event: open map screen");
    }
}
