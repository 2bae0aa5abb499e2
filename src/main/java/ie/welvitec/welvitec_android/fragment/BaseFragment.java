/*
 * Base class for screens that share the host activity's toolbar and navigation. Each time the view
 * is created, onCreateView binds the activity and resets the toolbar menu, and onViewCreated then
 * calls mapViews before initActions. Subclasses can therefore use the views found in mapViews from
 * inside initActions.
 */
package ie.welvitec.welvitec_android.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import ie.welvitec.welvitec_android.NavigationHandler;
import ie.welvitec.welvitec_android.R;

/**
 * A screen of the app: inflates getLayoutResourceId() unless onCreateView is overridden, takes the
 * activity as its NavigationHandler and the activity's toolbar, then runs mapViews and initActions
 * once the view exists.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Set in attachToActivity; null before the first onCreateView.
     */
    protected NavigationHandler mNavigationHandler;
    /**
     * The activity's toolbar, shared with other screens; each attach replaces its menu.
     */
    protected Toolbar mToolbar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        // Runs on every view creation, so a fragment returning from the back stack binds the
        // activity again and rebuilds the toolbar menu.
        attachToActivity();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapViews(view);
        initActions(savedInstanceState);
    }

    protected void attachToActivity() {
        // Throws ClassCastException if the host activity does not implement NavigationHandler.
        mNavigationHandler = (NavigationHandler) requireActivity();
        // The activity layout must contain a Toolbar with id toolbar; otherwise initToolbar gets
        // null and fails at getMenu.
        initToolbar(requireActivity().findViewById(R.id.toolbar));
    }

    public void initToolbar(Toolbar toolbar) {
        mToolbar = toolbar;
        // Cleared first so that the previous screen's menu items do not stay on the shared
        // toolbar.
        mToolbar.getMenu().clear();
        // Zero means no menu. getToolbarMenu is called twice here, so an override should return
        // the same id both times.
        if (getToolbarMenu() != 0) {
            mToolbar.inflateMenu(getToolbarMenu());
        }
    }

    protected void mapViews(View v) {
    }

    protected abstract void initActions(Bundle savedInstanceState);

    protected abstract int getLayoutResourceId();

    /**
     * Override with a menu resource id to show items on the toolbar.
     */
    protected int getToolbarMenu() {
        return 0;
    }

    protected void tintBackgroundColor(Activity activity, Drawable drawable, @ColorRes int color) {
        // Resolves the color resource through ContextCompat, then tints the given drawable in
        // place.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(activity, color));
    }
}
