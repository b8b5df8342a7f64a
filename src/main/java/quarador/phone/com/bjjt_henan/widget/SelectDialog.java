/*
 * Shows a list of strings as a single-choice list in a dialog with its own title and cancel and
 * confirm buttons, 85% of the screen wide. The constructor builds the whole view, so setTitle and
 * setOnSelectListener work before or after the dialog is shown. Cancel dismisses the dialog and
 * then calls onCancel. Confirm passes the checked position to onSelect and leaves the dialog open,
 * so the listener decides whether to close it.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import quarador.phone.com.bjjt_henan.R;

/**
 * A single-choice list with cancel and confirm; confirm reports the checked position, -1 when
 * nothing is checked.
 */
public class SelectDialog extends Dialog implements View.OnClickListener {
    private TextView titleTV;
    private ListView listView;
    private onSelectListener listener;

    public interface onSelectListener {
        void onSelect(int position);

        void onCancel();
    }

    public SelectDialog(Context context, List<String> items) {
        super(context, R.style.AlertDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select, null);
        titleTV = (TextView) view.findViewById(R.id.select_dialog_tv_title);
        listView = (ListView) view.findViewById(R.id.select_dialog_lv);
        // Single choice mode lets getCheckedItemPosition report the one checked row, and the
        // single_choice row layout draws its radio mark.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, items));
        view.findViewById(R.id.select_dialog_tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.select_dialog_tv_confirm).setOnClickListener(this);
        setContentView(view);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is a share of the screen's pixel width, so a 1080-pixel-wide screen gives 918.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        getWindow().setAttributes(lp);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own title view instead of the window title, which the dialog
        // style does not use here.
        titleTV.setText(title);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_dialog_tv_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (listener != null) {
            // Any click that is not cancel counts as confirm, since only the two buttons carry
            // this listener.
            listener.onSelect(listView.getCheckedItemPosition());
        }
    }
}
