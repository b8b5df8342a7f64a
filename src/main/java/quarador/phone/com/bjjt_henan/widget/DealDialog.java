package quarador.phone.com.bjjt_henan.widget;

import android.content.Context;

/**
 * The two-button prompt of the car-binding checks: a PromptDialog by another name.
 */
public class DealDialog extends PromptDialog {

    public DealDialog(Context context) {
        super(context);
    }
}
