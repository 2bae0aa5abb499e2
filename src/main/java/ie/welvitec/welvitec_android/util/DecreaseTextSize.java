package ie.welvitec.welvitec_android.util;

import android.util.TypedValue;
import android.widget.TextView;

public class DecreaseTextSize {
    /**
     * Sizes are in pixels: starts at max and takes step off until the text fits the view's width
     * or the size would drop below min.
     */
    public static void decreaseTextSize(float max, float min, float step, TextView textView, String text) {
        float size = max;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        while (size - step >= min && textView.getPaint().measureText(text) > width) {
            size -= step;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
