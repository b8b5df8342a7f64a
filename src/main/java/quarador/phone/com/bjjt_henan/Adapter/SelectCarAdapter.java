package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import quarador.phone.com.bjjt_henan.R;

/**
 * The bound cars to choose from: the rows of MyCarAdapter without their modify button.
 */
public class SelectCarAdapter extends MyCarAdapter {

    public SelectCarAdapter(Context context) {
        super(context, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.mycar_item_modify).setVisibility(View.GONE);
        return view;
    }
}
