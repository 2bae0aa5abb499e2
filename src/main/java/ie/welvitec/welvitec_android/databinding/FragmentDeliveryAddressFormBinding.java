/*
 * Holds the inflated delivery address form layout and five of its views, looked up once by id.
 * Callers inflate through inflate() and reach the root through getRoot().
 */
package ie.welvitec.welvitec_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.MapView;

import ie.welvitec.welvitec_android.R;

/**
 * The view binding of fragment_delivery_address_form.xml, written by hand as view binding would
 * generate it.
 */
public final class FragmentDeliveryAddressFormBinding {
    private final View rootView;
    public final LinearLayout deliveryFormContainer;
    public final ShimmerFrameLayout deliveryFormLoading;
    public final MapView deliveryLocationMapView;
    public final View formViewVisibiltyGroup;
    public final View mapViewGroup;

    private FragmentDeliveryAddressFormBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id missing from the layout. Its generic result is cast
        // to the field's type here, so a view of another type throws ClassCastException.
        deliveryFormContainer = rootView.findViewById(R.id.deliveryFormContainer);
        deliveryFormLoading = rootView.findViewById(R.id.deliveryFormLoading);
        deliveryLocationMapView = rootView.findViewById(R.id.deliveryLocationMapView);
        formViewVisibiltyGroup = rootView.findViewById(R.id.formViewVisibiltyGroup);
        mapViewGroup = rootView.findViewById(R.id.mapViewGroup);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentDeliveryAddressFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the root's XML layout params are generated for it, while adding
        // it is left to the next step. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_delivery_address_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentDeliveryAddressFormBinding(root);
    }
}
