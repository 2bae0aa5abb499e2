package ie.welvitec.welvitec_android;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Implemented by the activity that hosts the screens.
 */
public interface NavigationHandler {

    enum ToolbarMode {
        /** The content starts below the toolbar. */
        DEFAULT,
        /** The toolbar is drawn over the content, as over the map. */
        OVERLAP
    }

    void openFragment(Class<? extends Fragment> fragmentClass, Bundle arguments);

    void openFragment(Fragment fragment);

    void setToolbarMode(ToolbarMode toolbarMode);
}
