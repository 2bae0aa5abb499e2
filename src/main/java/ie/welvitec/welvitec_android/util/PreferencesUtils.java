/*
 * Stores whether the user chose delivery as a boolean in the app's private shared preferences
 * file; apply saves it in the background without blocking the caller.
 */
package ie.welvitec.welvitec_android.util;

import android.content.Context;

public class PreferencesUtils {
    private static final String PREFERENCES_NAME = "welvitec_preferences";
    private static final String KEY_IS_DELIVERY = "is_delivery";

    public static void saveIsDelivery(Context context, boolean isDelivery) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_IS_DELIVERY, isDelivery)
                .apply();
    }
}
