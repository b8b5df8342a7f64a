/*
 * Shows a static rules text read from the bundled asset inspectrule.txt in a self-scrolling
 * TextView under the title R.string.car_rule. init() inflates the layout, wires the back button to
 * close the form and loads the asset synchronously. getStringFromAsset does the reading and
 * returns null on any failure.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import quarador.phone.com.bjjt_henan.R;

/**
 * 年审规则
 */
public class InspectRuleView extends LFView {
    private View mView;
    private Context mContext;

    /**
     * The context is kept because init() needs it both for inflating and for opening the asset.
     */
    public InspectRuleView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter formParameter = new FormParameter();
        formParameter.setShowtitle(false);
        return formParameter;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // With no context nothing is inflated and getView() keeps returning null.
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_inspectrule, null);
            // 顶部按钮
            TextView contentTV = (TextView) (mView.findViewById(R.id.tv_title));
            contentTV.setText(R.string.car_rule);
            mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeForm();
                    OnDestroy();
                }
            });

            TextView infoTV = (TextView) (mView.findViewById(R.id.inspectrule_tv));
            // ScrollingMovementMethod lets the TextView scroll its own long text without a
            // surrounding ScrollView.
            infoTV.setMovementMethod(new ScrollingMovementMethod());
            // The asset is read on the calling thread, so the whole file is loaded before the view
            // is shown.
            String info = getStringFromAsset("inspectrule.txt");
            infoTV.setText(info);
        }
    }

    /**
     * 从Asset中读取String
     *
     * @param name
     * @return
     */
    private String getStringFromAsset(String name) {
        BufferedReader reader = null;
        StringBuilder builder;
        InputStream is;
        try {
            builder = new StringBuilder();
            is = mContext.getAssets().open(name);
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\r\n");
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped asset stream; an error during close is
            // swallowed because the text has already been built or abandoned.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }

            }
        }
        return null;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        mView = null;
    }


}
