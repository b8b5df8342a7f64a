/*
 * Serializable contract requiring only a display name from each item.
 */
package quarador.phone.com.bjjt_henan.widget.androidpicker.wheelpicker.entity;

import java.io.Serializable;

public interface WheelItem extends Serializable {

    String getName();
}
