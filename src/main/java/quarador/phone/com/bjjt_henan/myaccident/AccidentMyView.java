/*
 * Shows one case party's car number, owner name, owner phone and duty text as read-only fields
 * under its own title bar. All data comes from the bean passed to the constructor, so refresh has
 * nothing to reload.
 */
package quarador.phone.com.bjjt_henan.myaccident;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

public class AccidentMyView extends LFView {

    private Context mContext;
    private View mView;
    private EntityBean baseBean;
    private String title;

    /**
     * baseBean must be non-null when init runs, since its fields are read there without a check;
     * title goes into the title bar.
     */
    public AccidentMyView(Context context, EntityBean baseBean, String title) {
        super(context);
        mContext = context;
        this.baseBean = baseBean;
        this.title = title;
    }

    /**
     * Hides the framework title because the inflated layout carries its own title bar and back
     * button.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter pr = new FormParameter();
        pr.setShowtitle(false);
        return pr;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidentmy, null);
            if (mView != null) {
                TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
                titleTV.setText(title);
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Back closes the form and then releases the inflated view.
                        closeForm();
                        OnDestroy();
                    }
                });

                TextView carnumTV = (TextView) mView.findViewById(R.id.amy_tv_carnum);
                TextView pesronTV = (TextView) mView.findViewById(R.id.amy_tv_person);
                TextView phoneTV = (TextView) mView.findViewById(R.id.amy_tv_phone);
                TextView dutyTV = (TextView) mView.findViewById(R.id.amy_tv_duty);

                carnumTV.setText(baseBean.getString("casecarno"));
                pesronTV.setText(baseBean.getString("carownname"));
                phoneTV.setText(baseBean.getString("carownphone"));
                // dutytype holds a code that CommontUtils.getDutyStr turns into display text.
                dutyTV.setText(CommontUtils.getDutyStr(baseBean.getString("dutytype")));
            }
        }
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
