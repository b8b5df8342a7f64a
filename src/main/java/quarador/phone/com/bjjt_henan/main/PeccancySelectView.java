/*
 * Shows a screen of five tappable rows and, when one is tapped, opens a PeccancyReportView for the
 * matching numeric type. init inflates the layout, finds the rows and attaches this view as their
 * click listener through setEvent. onClick turns the tapped row's id into a type from 0 to 4 plus
 * a label from CommontUtils.getPeccancyStr, and hands both to FrameworkManager to show the new
 * form. OnDestroy detaches the same listeners and drops the root view, so getView returns null
 * both before init and after destruction.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;

/**
 * 视频随拍界面
 *
 */

public class PeccancySelectView extends LFView implements View.OnClickListener {
    /**
     * Context passed to the constructor; used for inflation, resources and the report form opened
     * on a tap.
     */
    private Context mContext;
    private View mView;
    //逆行
    private LinearLayout reverseLLayout;
    // 跳跃
    private LinearLayout jumpLLayout;
    /**
     * Row with id snapshot_ll_line; a tap on it opens the report form with type 2.
     */
    private LinearLayout lineLLayout;
    //违法灯光
    private LinearLayout lightLLayout;
    //违法停车
    private LinearLayout stopLLayout;

    public PeccancySelectView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);
        return fp;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // Must run before getView is used, since mView stays null until here; the layout is
        // inflated without a parent, so it is handed over through getView.
        mView = View.inflate(mContext, R.layout.view_peccancyselect, null);
        TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
        titleTV.setText(mContext.getResources().getString(R.string.snapshot));
        mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are detached and mView cleared before the form closes.
                PeccancySelectView.this.OnDestroy();
                PeccancySelectView.this.closeForm();
            }
        });
        reverseLLayout = (LinearLayout) mView.findViewById(R.id.snapshot_ll_reverse);
        jumpLLayout = (LinearLayout) mView.findViewById(R.id.snapshot_ll_jump);
        lineLLayout = (LinearLayout) mView.findViewById(R.id.snapshot_ll_line);
        lightLLayout = (LinearLayout) mView.findViewById(R.id.snapshot_ll_light);
        stopLLayout = (LinearLayout) mView.findViewById(R.id.snapshot_ll_stop);
        setEvent(true);
    }

    /**
     * Sets this view as click listener on each found row when flag is true and clears it when
     * false; rows still null (before init) are skipped, so an early call does nothing.
     */
    private void setEvent(boolean flag) {
        if (reverseLLayout != null){
            reverseLLayout.setOnClickListener(flag ? this:null);
        }
        if (jumpLLayout != null) {
            jumpLLayout.setOnClickListener(flag ? this : null);
        }
        if (lineLLayout != null) {
            lineLLayout.setOnClickListener(flag ? this : null);
        }
        if (lightLLayout !=null){
            lightLLayout.setOnClickListener(flag ? this : null);
        }
        if (stopLLayout != null){
            stopLLayout.setOnClickListener(!flag ? null : this);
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
        // Clearing the listeners drops the rows' references back to this view before mView is
        // released.
        setEvent(false);
        mView = null;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // -1 marks a view that is none of the five rows; in that case no form is opened.
        int type =-1;
        String typeStr = null;
        switch (viewId) {
            case R.id.snapshot_ll_reverse:// 逆行
                type = 0;
                typeStr = CommontUtils.getPeccancyStr("0");
                break;
            case R.id.snapshot_ll_jump:
                type = 1;
                typeStr = CommontUtils.getPeccancyStr("1");
                break;
            case R.id.snapshot_ll_line:
                type = 2;
                typeStr = CommontUtils.getPeccancyStr("2");
                break;
            case R.id.snapshot_ll_light:// 违法灯光
                // For example, tapping the light row gives type 3 and the label for "3", so the
                // form is built as new PeccancyReportView(mContext, 3, label).
                type = 3;
                typeStr = CommontUtils.getPeccancyStr("3");
                break;
            case R.id.snapshot_ll_stop:// 违法停车
                type = 4;
                typeStr = CommontUtils.getPeccancyStr("4");
                break;
            default:
                break;
        }
        if (type !=-1){
            PeccancyReportView reportView = new PeccancyReportView(mContext, type, typeStr);
            FrameworkManager.getInstance().showNewForm(mContext, reportView);
        }
    }

}
