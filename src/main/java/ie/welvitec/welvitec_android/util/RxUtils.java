package ie.welvitec.welvitec_android.util;

import android.view.View;

import io.reactivex.functions.Consumer;

public class RxUtils {
    /**
     * Runs the consumer with the view on each click.
     */
    public static void click(View view, Consumer<Object> consumer) {
        view.setOnClickListener(v -> {
            try {
                consumer.accept(v);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
