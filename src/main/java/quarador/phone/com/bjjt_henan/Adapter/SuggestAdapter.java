/*
 * Lists feedback entries from an EntityBean array. Each entry shows its text, its submission time
 * and, when present, a reply with its reply time. setDataLists swaps the array and refreshes the
 * view at once. getView binds each row and hides the reply views for entries without an answer.
 */
package quarador.phone.com.bjjt_henan.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;

import quarador.phone.com.bjjt_henan.R;

public class SuggestAdapter extends BaseAdapter {
    private Context context;
    private EntityBean[] dataLists;

    public SuggestAdapter(Context context) {
        this.context = context;
    }

    public void setDataLists(EntityBean[] dataLists) {
        this.dataLists = dataLists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataLists != null ? dataLists.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the record, and the item id is likewise the
        // position.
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
            view = LayoutInflater.from(context).inflate(R.layout.adapter_suggest_item, null);
            viewHolder.sugTV = (TextView) view.findViewById(R.id.suggest_item_sug);
            viewHolder.ctimeTV = (TextView) view.findViewById(R.id.suggest_item_ctime);
            viewHolder.ansTV = (TextView) view.findViewById(R.id.suggest_item_ans);
            viewHolder.timeTV = (TextView) view.findViewById(R.id.suggest_item_time);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        EntityBean data = dataLists[position];
        // 意见
        String suggest = data.getString("suggestion");
        // Entries without suggestion text fall back to complaintreason, so both kinds of record
        // fill the same row layout.
        if (TextUtils.isEmpty(suggest)) {
            suggest = data.getString("complaintreason");
        }
        viewHolder.sugTV.setText(suggest);
        // 提交时间
        viewHolder.ctimeTV.setText(data.getString("createtime"));

        String ans = data.getString("answer");
        // Both reply views are hidden or shown on every bind because rows are recycled; otherwise
        // an unanswered entry could show a reused row's reply.
        if (TextUtils.isEmpty(ans)) {
            viewHolder.timeTV.setVisibility(View.GONE);
            viewHolder.ansTV.setVisibility(View.GONE);
        } else {
            viewHolder.timeTV.setVisibility(View.VISIBLE);
            viewHolder.ansTV.setVisibility(View.VISIBLE);
            // 反馈
            viewHolder.ansTV.setText(ans);

            // 反馈时间
            viewHolder.timeTV.setText(data.getString("answertime"));
        }
        return view;
    }

    private class ViewHolder {
        private TextView sugTV;
        private TextView ctimeTV;
        private TextView ansTV;
        private TextView timeTV;
    }
}
