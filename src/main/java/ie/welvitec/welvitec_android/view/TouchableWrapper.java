package ie.welvitec.welvitec_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map: hands each touch's action to the listener, then lets the map have the touch.
 */
public class TouchableWrapper extends FrameLayout {

    public interface OnWrapperTouchListener {
        void onTouch(int action);
    }

    private OnWrapperTouchListener mListener;

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWrapperTouchListener(OnWrapperTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mListener != null) {
            mListener.onTouch(event.getActionMasked());
        }
        return super.dispatchTouchEvent(event);
    }
}
