/*
 * Builds a demo screen inside the framework's form system: init inflates the layout, sets its
 * title and routes clicks from three layouts to this view's onClick. The two content rows each
 * open UserGuideActivity with a title and a page address as extras. The back row closes the form
 * and then tears down the listeners and the view. init must run before getView returns anything
 * but null.
 */
package quarador.phone.com.bjjt_henan.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_henan.R;

public class ActionDemoView extends LFView implements View.OnClickListener{

	private Context context = null;
	private View view = null;
	private LinearLayout backLayout;
	private LinearLayout consultLayout;
	private LinearLayout policeLayout;

	public ActionDemoView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public FormParameter getFormParameter() {
		// Hides the framework's title bar; init fills the layout's own tv_title instead.
		FormParameter formParam = new FormParameter();
		formParam.setShowtitle(false);
		return formParam;
	}

	@Override
	public View getView() {
		return this.view;
	}

	@Override
	public void init() {
		if(null != context){
			view = LayoutInflater.from(context).inflate(R.layout.demo_view, null);
			if (null != view){
				TextView title = (TextView) view.findViewById(R.id.tv_title);
				title.setText("操作演示");
				backLayout = (LinearLayout) view.findViewById(R.id.hn_btn_back);
				consultLayout = (LinearLayout) view.findViewById(R.id.demo_llayout_consult);
				policeLayout = (LinearLayout) view.findViewById(R.id.demo_llayout_police);
				// Listeners are attached only after all three lookups, and setListen skips any
				// layout the lookup did not find.
				setListen(true);
			}
		}
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}
	private void setListen(boolean flag){
		if(null != backLayout){
			// Passing false clears the listeners, so OnDestroy leaves no reference from these
			// views back to this object.
			backLayout.setOnClickListener(flag ? this : null);
		}
		if (null != consultLayout){
			consultLayout.setOnClickListener(flag ? this : null);
		}
		if (null != policeLayout){
			policeLayout.setOnClickListener(flag ? this : null);
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.hn_btn_back:
				// OnDestroy is called directly after closeForm to detach the listeners and drop
				// the inflated view.
				closeForm();
				OnDestroy();
				break;
			case R.id.demo_llayout_consult:
                Intent cintent = new Intent(context, UserGuideActivity.class);
                cintent.putExtra("title", context.getString(R.string.consult_resp));
                cintent.putExtra("url","http://www.rabbitpre.com/m/q6RBJ3Y");
                context.startActivity(cintent);
			    break;
            case R.id.demo_llayout_police:
                Intent pintent = new Intent(context, UserGuideActivity.class);
                pintent.putExtra("title", context.getString(R.string.police_resp));
                pintent.putExtra("url","http://www.rabbitpre.com/m/FRQuaaqqg");
                context.startActivity(pintent);
			    break;
		}
	}
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		setListen(false);
		view = null;
	}
}
