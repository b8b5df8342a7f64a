/*
 * Shows the app's version name, read from Global, under a title taken from a string resource. init
 * builds the whole page, and refresh and refreshByTime do nothing because there is no data to
 * load.
 */
package quarador.phone.com.bjjt_henan.bindinginformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.Global;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;

/**
 * 版本页面
 */

public class VersionView extends LFView {
    private View view;
    private Context context;

    public VersionView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        // If the context is null nothing is inflated, and getView returns null.
        if(context != null){
            view = LayoutInflater.from(context).inflate(R.layout.view_version,null);
            TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.cur_version);
            view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OnDestroy clears the view before closeForm closes the form.
                    OnDestroy();
                    closeForm();
                }
            });
            TextView nameTV = (TextView)view.findViewById(R.id.version_tv);
            nameTV.setText(Global.getInstance().getVersionName());
        }
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Dropping the view reference means getView returns null after the form is destroyed.
        view = null;
    }
}
