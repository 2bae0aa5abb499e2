/*
 * Holds the inflated map screen layout and twelve of its views, each found once by id in the
 * constructor. Each field's type has to match the view the layout declares under that id.
 */
package ie.welvitec.welvitec_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ie.welvitec.welvitec_android.R;
import ie.welvitec.welvitec_android.view.TouchableWrapper;

/**
 * The view binding of fragment_map.xml, written by hand as view binding would generate it.
 */
public final class FragmentMapBinding {
    private final View rootView;
    public final TextView addressTextView;
    public final Button deliverHereButton;
    public final Button editDeliveryAddress;
    public final View emptyViewEditAddress;
    public final View flags;
    public final ImageView imgIsSavedDelivery;
    public final View labelLayout;
    public final ImageView labelShadowImageView;
    public final ImageView logo;
    /**
     * A TouchableWrapper from the app's view package, typed so its own methods are reachable
     * without a cast.
     */
    public final TouchableWrapper mapTouchWrapper;
    public final ImageButton myPosition;
    public final Button pickupHereButton;

    /**
     * Each findViewById searches the whole tree from rootView, root included. An absent id leaves
     * the field null, and a view of another type fails the implicit cast with ClassCastException.
     */
    private FragmentMapBinding(View rootView) {
        this.rootView = rootView;
        addressTextView = rootView.findViewById(R.id.addressTextView);
        deliverHereButton = rootView.findViewById(R.id.deliverHereButton);
        editDeliveryAddress = rootView.findViewById(R.id.editDeliveryAddress);
        emptyViewEditAddress = rootView.findViewById(R.id.emptyViewEditAddress);
        flags = rootView.findViewById(R.id.flags);
        imgIsSavedDelivery = rootView.findViewById(R.id.imgIsSavedDelivery);
        labelLayout = rootView.findViewById(R.id.labelLayout);
        labelShadowImageView = rootView.findViewById(R.id.labelShadowImageView);
        logo = rootView.findViewById(R.id.logo);
        mapTouchWrapper = rootView.findViewById(R.id.mapTouchWrapper);
        myPosition = rootView.findViewById(R.id.myPosition);
        pickupHereButton = rootView.findViewById(R.id.pickupHereButton);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching keeps the root's XML layout params. With
        // attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.fragment_map, parent, false);
        if (attachToParent) {
            // Added as the last child of parent.
            parent.addView(root);
        }
        return new FragmentMapBinding(root);
    }
}
