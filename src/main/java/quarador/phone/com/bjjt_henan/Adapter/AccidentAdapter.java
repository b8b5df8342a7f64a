/*
 * Feeds a ListView with one row per entity bean from an array. Each row shows a state icon, one or
 * two vehicle plate labels and a trimmed submit time. When the adapter is built with type 0, each
 * row also gets an action area that uses one shared click listener. Callers set the array with
 * setData and the listener with setOnClickListner before the list renders. The adapter holds the
 * array by reference, so a replaced or changed array shows up on the next getView. getItem and
 * getItemId return fixed placeholders, so a handler finds its row's data through the bean tagged
 * onto the action view.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;

import quarador.phone.com.bjjt_henan.R;

public class AccidentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing array; null counts as an empty list because getCount then reports zero.
     */
    private EntityBean[] lists;
    private View.OnClickListener listener;
    /**
     * Mode switch: only 0 shows the action area, and any other value hides it on every row.
     */
    private int type;

    public AccidentAdapter(Context context, int type) {
        mContext = context;
        this.type = type;
    }

    /**
     * The listener is attached to action views as rows are bound, so rows already on screen keep
     * the previous listener until they are bound again.
     */
    public void setOnClickListner(View.OnClickListener listner) {
        listener = listner;
    }

    public void setData(EntityBean[] beans) {
        lists = beans;
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row brings its holder in its tag, so findViewById runs once per inflated row
        // instead of on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout_* attributes on the item root are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_accident_item, null);
            holder.typeIV = (ImageView) convertView.findViewById(R.id.viewstub_iv_type);
            holder.nameTV = (TextView) convertView.findViewById(R.id.accident_tv_name);
            holder.carnumTV = (TextView) convertView.findViewById(R.id.accident_tv_carnum);
            holder.timeTV = (TextView) convertView.findViewById(R.id.accident_tv_time);
            holder.dealLayout = (LinearLayout) convertView.findViewById(R.id.accident_layout_deal);
            holder.dealTV = (TextView) convertView.findViewById(R.id.accident_tv_deal);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position is expected to lie within the array length that getCount reported.
        EntityBean bean = lists[position];
        String state = bean.getString("state");
        String dutytype = bean.getString("dutytype");
        String fromapp = bean.getString("fromapp");
        // The icon is reset on every bind so a recycled row never keeps the previous bean's icon.
        holder.typeIV.setBackgroundResource(getDrawable(state));
        if (type == 0) {
            // States 5, 6, 15, 16 and 17 hide the action area. Every other state, including null,
            // shows it and tags the action view with this bean, so the shared listener can tell
            // which row was tapped.
            if (TextUtils.equals(state, "5") || TextUtils.equals(state, "6")
                    || TextUtils.equals(state, "15") || TextUtils.equals(state, "16")
                    || TextUtils.equals(state,"17"))
                holder.dealLayout.setVisibility(View.GONE);
            else {
                holder.dealLayout.setVisibility(View.VISIBLE);
                holder.dealTV.setTag(bean);
                holder.dealTV.setOnClickListener(listener);
            }

            // Separate from the state check, the action text becomes INVISIBLE (it keeps its
            // space) when fromapp is 3 and dutytype is 1. Both branches set visibility explicitly
            // because a recycled row may carry the previous row's value.
            if (TextUtils.equals(fromapp,"3") && TextUtils.equals(dutytype,"1"))
                holder.dealTV.setVisibility(View.INVISIBLE);
            else holder.dealTV.setVisibility(View.VISIBLE);


        } else holder.dealLayout.setVisibility(View.GONE);

        // casetype 0 shows one plate in carnumTV and hides nameTV. Any other value, including a
        // missing one, shows the first party's plate in nameTV and the second party's in carnumTV.
        String isSingle = bean.getString("casetype");
        String mycarno = bean.getString("casecarno");
        // A null or empty plate becomes an empty string so the label never reads "null".
        if (TextUtils.isEmpty(mycarno)) mycarno = "";

        if (TextUtils.equals("0", isSingle)) {
            holder.nameTV.setVisibility(View.GONE);
            holder.carnumTV.setText("事故车辆：" + mycarno);
        } else {
            holder.nameTV.setVisibility(View.VISIBLE);

            String carnum = bean.getString("ocasecarno");
            if (TextUtils.isEmpty(carnum)) carnum = "";

            holder.nameTV.setText("甲方车辆：" + mycarno);
            holder.carnumTV.setText("乙方车辆：" + carnum);
        }
        String ctime = bean.getString("casehaptime");
        if (TextUtils.isEmpty(ctime))
            ctime = "";
        else {
            // Keeps the timestamp only up to the first dot, e.g. "12:30:45.0" becomes "12:30:45".
            // A value with no dot is shown unchanged.
            int index = ctime.indexOf(".");
            if (index > -1) ctime = ctime.substring(0, index);
        }
        holder.timeTV.setText("提交时间：" + ctime);
        return convertView;
    }

    /**
     * Maps the state to a drawable by exact string match. "1" through "17" and "19" each have
     * their own image; anything else, such as null, "18" or " 1", gets the unknown image.
     */
    private int getDrawable(String state) {
        return TextUtils.equals(state, "1") ? R.mipmap.txt01 :
                TextUtils.equals(state, "2") ? R.mipmap.txt02 :
                        TextUtils.equals(state, "3") ? R.mipmap.txt03 :
                                TextUtils.equals(state, "4") ? R.mipmap.txt04 :
                                        TextUtils.equals(state, "5") ? R.mipmap.txt05 :
                                                TextUtils.equals(state, "6") ? R.mipmap.txt06 :
                                                        TextUtils.equals(state, "7") ? R.mipmap.txt07 :
                                                                TextUtils.equals(state, "8") ? R.mipmap.txt08 :
                                                                        TextUtils.equals(state, "9") ? R.mipmap.txt09 :
                                                                                TextUtils.equals(state, "10") ? R.mipmap.txt10 :
                                                                                        TextUtils.equals(state, "11") ? R.mipmap.txt11 :
                                                                                                TextUtils.equals(state, "12") ? R.mipmap.txt12 :
                                                                                                        TextUtils.equals(state, "13") ? R.mipmap.txt13 :
                                                                                                                TextUtils.equals(state, "14") ? R.mipmap.txt14 :
                                                                                                                        TextUtils.equals(state, "15") ? R.mipmap.txt15 :
                                                                                                                                TextUtils.equals(state, "16") ? R.mipmap.txt16 :
                                                                                                                                        TextUtils.equals(state, "17") ? R.mipmap.txt17 :
                                                                                                                                                TextUtils.equals(state, "19") ? R.mipmap.txt19 :
                                                                                                                                                        R.mipmap.unknow;
    }

    /**
     * Caches a row's child views; getView stores it in the row's tag.
     */
    private class ViewHolder {
        private LinearLayout dealLayout;
        private TextView dealTV, nameTV, carnumTV, timeTV;
        private ImageView typeIV;
    }
}
