/*
 * Always shows seven rows. setSignDay stores the number of consecutive days signed, and getView
 * works out each day's score label and whether that day's circle is filled.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quarador.phone.com.bjjt_henan.R;

/**
 * The seven days of a sign-in week with the points each brings (5 a day, 10 more on day 3, 20
 * more on day 7); the days already signed in a row are filled.
 */
public class SignAdapter extends BaseAdapter {
    private static final int DAYS = 7;
    private Context context;
    private int signDay;

    public SignAdapter(Context context) {
        this.context = context;
    }

    public void setSignDay(String day) {
        try {
            // Null counts as 0 and surrounding spaces are trimmed, so " 4 " gives 4; text that is
            // not a number also gives 0.
            signDay = Integer.parseInt(day == null ? "0" : day.trim());
        } catch (NumberFormatException e) {
            signDay = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return DAYS;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_sign_item, null);
            viewHolder.scoreTV = (TextView) view.findViewById(R.id.sign_item_tv_score);
            viewHolder.dayTV = (TextView) view.findViewById(R.id.sign_item_tv_day);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        int day = position + 1;
        // Day 3 shows +15, day 7 shows +25, and every other day shows +5.
        int score = day == 3 ? 15 : day == 7 ? 25 : 5;
        // Capped at seven: signDay 10 fills all seven circles, signDay 3 fills days 1 to 3, and 0
        // or a negative value fills none.
        boolean signed = day <= Math.min(signDay, DAYS);
        viewHolder.scoreTV.setText("+" + score);
        viewHolder.dayTV.setText(day + "天");
        // Each bind makes a new drawable, so recycled rows never share a background whose colour
        // another row changes.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(signed ? Color.parseColor("#098EDD") : Color.parseColor("#E5E5E5"));
        viewHolder.scoreTV.setBackgroundDrawable(circle);
        viewHolder.scoreTV.setTextColor(signed ? Color.WHITE : Color.parseColor("#999999"));
        return view;
    }

    private class ViewHolder {
        private TextView scoreTV;
        private TextView dayTV;
    }
}
