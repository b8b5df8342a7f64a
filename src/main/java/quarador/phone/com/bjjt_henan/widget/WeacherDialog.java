/*
 * Shows a weather dialog 80% of the screen wide. setData fills the city, then uses the first
 * weather entry for the condition, temperature range and date line, and hands every entry to
 * WeacherAdapter for the grid. getWeacherStr reorders a range written as first~second℃ into second
 * ~ first℃. Any exception inside setData is printed and swallowed, so fields set before the
 * failure keep their new values and the later ones keep their old values.
 */
package quarador.phone.com.bjjt_henan.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;

import quarador.phone.com.bjjt_henan.Adapter.WeacherAdapter;
import quarador.phone.com.bjjt_henan.R;

/**
 * 天气Dialog
 */
public class WeacherDialog extends Dialog {
    private Context mContext;
    private GridView gridView;
    private WeacherAdapter adapter;
    private TextView dayTV, dateTV, curTV, curweaTV, tempTV, addTV;

    public WeacherDialog(Context context) {
        super(context, R.style.AlertDialogStyle);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_weacher, null);
        initViews(view);
        setContentView(view);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕宽、高用
        lp.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(lp);
    }

    private void initViews(View view) {
        curTV = (TextView) view.findViewById(R.id.weacher_tv_curtemp);
        curweaTV = (TextView) view.findViewById(R.id.weacher_tv_curwea);
        tempTV = (TextView) view.findViewById(R.id.weacher_tv_temp);
        addTV = (TextView) view.findViewById(R.id.weacher_tv_address);
        dateTV = (TextView) view.findViewById(R.id.weacher_tv_date);
        dayTV = (TextView) view.findViewById(R.id.weacher_tv_day);
        gridView = (GridView) view.findViewById(R.id.weacher_gv);

        adapter = new WeacherAdapter(mContext);
        gridView.setAdapter(adapter);
    }

    /**
     * 设置数据
     *
     * @param bean
     */
    public void setData(EntityBean bean) {
        try {
            addTV.setText(bean.getString("currentCity"));
            // Nothing past the city is updated unless the weather array is non-empty, and the
            // first entry drives all of the header fields.
            EntityBean[] beans = bean.getBeans("weather");
            if (beans != null && beans.length > 0) {
                EntityBean curbean = beans[0];
                curweaTV.setText(curbean.getString("weather"));
                tempTV.setText(getWeacherStr(curbean.getString("temperature")));
                // There is one column for each entry after the first, so four entries give three
                // columns, while the adapter still receives the whole array.
                gridView.setNumColumns(beans.length - 1);
                adapter.setLists(beans);
                adapter.notifyDataSetChanged();
                // date is split on spaces into day, date and current temperature. A third part
                // such as "实时：25℃" shows as "25°", since it takes the text between the full-width
                // colon and ℃. A date with exactly two parts leaves the current temperature empty.
                String[] dates = curbean.getString("date").split(" ");
                if (dates != null) {
                    dayTV.setText(dates[0]);
                    // A date with no space updates only the day, leaving the date and current
                    // temperature from any earlier call.
                    if (dates.length > 1) {
                        dateTV.setText(dates[1]);
                        // It is cleared first, so a third part that fails to parse below leaves
                        // the current temperature blank rather than stale.
                        curTV.setText("");
                        if (dates.length > 2) {
                            String curtemp = dates[2];
                            int start = curtemp.indexOf("：");
                            int end = curtemp.indexOf("℃");
                            // With no ℃ present, end is -1 and substring throws into the catch;
                            // with no full-width colon present, start+1 is 0 and the text is read
                            // from its beginning.
                            curTV.setText(curtemp.substring(start + 1, end) + "°");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * It returns null for null or empty input. On malformed input the exception fires before str
     * is reassigned, so the input is returned unchanged.
     */
    public static String getWeacherStr(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                str = null;
            } else {
                int index = str.indexOf("~");
                String high = str.substring(0, index);

                // For example, "30~22℃" gives high "30" and low "22" and returns "22 ~ 30℃". Input
                // with no ~ makes index -1, and the first substring throws.
                String low = str.substring(index + 1, str.indexOf("℃"));
                str = low + " ~ " + high + "℃";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
