/*
 * Drives the car-owner home screen: a pull-to-refresh news list whose header carries weather text
 * and shortcut tiles. refresh starts a location fix and a news request. A fix that has a city code
 * triggers a weather request, which fills the header and caches data for the weather dialog. Tile
 * clicks open other framework forms or UserGuideActivity pages, and bindState and entityBean
 * decide whether car-related tiles go ahead. Async callbacks check mView, which OnDestroy nulls
 * first, so late results skip the UI, and isLoading keeps pull-to-refresh from stacking news
 * requests.
 */
package quarador.phone.com.bjjt_henan.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mobstat.StatService;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.listview_library_refrush.PullToRefreshBase;
import com.quarador.android.listview_library_refrush.PullToRefreshListView;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.PrefUtils;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import quarador.phone.com.bjjt_henan.Adapter.MyCollectAdapter;
import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.BDLocationManager;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.bindinginformation.BindCarView;
import quarador.phone.com.bjjt_henan.bindinginformation.MyCollectView;
import quarador.phone.com.bjjt_henan.compensate.OpenQiCheDangAnActivity;
import quarador.phone.com.bjjt_henan.widget.DealDialog;
import quarador.phone.com.bjjt_henan.widget.WeacherDialog;

public class CarDailyView extends LFView implements BDLocationListener, View.OnClickListener, ILSMsgListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private View mView;
	private BDLocationManager manager;
	private TextView washercarTV;
	private TextView weatherTV;
	private TextView tempTV;
	private Dialog assessDialog;
	private BaseApplication mApplication;
	private WeacherDialog weacherDialog;
	private DealDialog dealDialog;
	private ImageView accnotifyIV;
	private EntityBean[] newsBean;
	private LinearLayout weacherLayout,peccancyLLayout,inspectLLayout,chargeLLayout,carassessLLayout,snapshotLLayout,pvoiceLLayout,ll_qiCheDangAn;
	private MyCollectAdapter newsAdapter;
	private PullToRefreshListView mListView;
	private EntityBean weacherBean;
	/**
	 * True from a pull refresh until either loadCarNews callback resets it; refresh itself does
	 * not set it.
	 */
	private boolean isLoading = false;
	/**
	 * Value -1 makes the inspection and violation tiles show a toast and send LSMsgCall(99,
	 * "bindinfo") instead of opening a form.
	 */
	private int bindState;

	/**
	 * Supplies the bean whose "car" array checkCarInfo reads and which InspectTypeView receives.
	 */
	public void setEntityBean(EntityBean entityBean) {
        this.entityBean = entityBean;
    }

    private EntityBean entityBean;

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    private TextView moreTV;

	public CarDailyView(Context context, EntityBean entityBean) {
		this(context);
		this.entityBean=entityBean;
	}
	/**
	 * The context is cast to MainActivity to reach the shared application data, so any other
	 * context type throws ClassCastException here.
	 */
	public CarDailyView(Context context) {
		super(context);
		mContext = context;
		mApplication = ((MainActivity)context).getAppData();
	}

	@Override
	public FormParameter getFormParameter() {
		return null;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_cardaily_main, null);
		if (mView != null) {
			mListView  = (PullToRefreshListView)mView.findViewById(R.id.cardaily_plv_news);
			View headView = LayoutInflater.from(mContext).inflate(R.layout.view_cardaily, null);
			// The header is added before setAdapter later in init, an order that older ListView
			// versions require for header views.
			mListView.getRefreshableView().addHeaderView(headView);
			initRefreshView();
			tempTV = (TextView) headView.findViewById(R.id.cardaily_tv_temp);
			weatherTV = (TextView) headView.findViewById(R.id.cardaily_tv_weather);
			weacherLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_weather);
			washercarTV = (TextView) headView.findViewById(R.id.cardaily_tv_carinfo);
			accnotifyIV = (ImageView) headView.findViewById(R.id.cardaily_iv_accnotify);
			peccancyLLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_peccancy);
			inspectLLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_carinspect);
			chargeLLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_charge);
			carassessLLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_carassess);
			snapshotLLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_snapshot);
			pvoiceLLayout = (LinearLayout) headView.findViewById(R.id.cardaily_ll_policevoice);
			ll_qiCheDangAn = (LinearLayout) headView.findViewById(R.id.ll_qiCheDangAn);
			moreTV = (TextView) headView.findViewById(R.id.cardaily_tv_morenews);
			newsAdapter = new MyCollectAdapter(mContext);
			mListView.setAdapter(newsAdapter);
			// Registers for framework messages so onLSMsg can restart location after a permission
			// grant; OnDestroy removes the registration.
			addILSMsgListener(this);
			setEvent(true);
			setIViewSize();
		}
	}

    /**
     * initial the pullListView refresh
     */
	private void initRefreshView() {
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置下拉刷新
		mListView.getLoadingLayoutProxy().setPullLabel("加载列表数据...");
		mListView.getLoadingLayoutProxy().setRefreshingLabel("正在载入...");
		mListView.getLoadingLayoutProxy().setReleaseLabel("放开以刷新...");
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// The flag blocks a second news request while one is pending. manager is non-null
				// only until a fix with a city code arrives, because onReceiveLocation destroys it
				// then, so later pulls reload news but not weather.
				if(!isLoading){
					if (manager != null){
						manager.bdLocation();
					}
					loadCarNews();
					isLoading = true;
				}
			}
		});
	}
	//警民之声图标的宽高与违章查询图标保持一致
    private void setIViewSize(){
		// The peccancy icon's intrinsic pixel size becomes the police-voice image's fixed size: a
		// 96 by 96 icon gives a 96 by 96 image, whatever the police-voice drawable's own size.
		Drawable kDrawable =  ContextCompat.getDrawable(mContext,R.mipmap.icon_peccancy_new);
		int width = kDrawable.getIntrinsicWidth();
		int height = kDrawable.getIntrinsicHeight();
		ImageView pvIV = (ImageView) mView.findViewById(R.id.cardaily_iv_policevoice);
		pvIV.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		pvIV.setBackgroundResource(R.mipmap.icon_policevoice);
	}

    /**
     * set the listener  block
     * @param flag
     */
	private void setEvent(boolean flag){
		// true attaches this object as listener to each found view and false clears them; the null
		// checks cover views init did not find or never created.
		if (accnotifyIV!=null) {
			accnotifyIV.setOnClickListener(flag ? this : null);
		}
		if (peccancyLLayout != null) {
			peccancyLLayout.setOnClickListener(flag ? this : null);
		}
		if (inspectLLayout != null) {
			inspectLLayout.setOnClickListener(flag ? this : null);
		}
		if (chargeLLayout != null) {
			chargeLLayout.setOnClickListener(flag ? this : null);
		}
		if (moreTV != null) {
			moreTV.setOnClickListener(flag ? this : null);
		}
		if (mListView != null) {
			mListView.setOnItemClickListener(flag ? this : null);
		}
		if (weacherLayout != null) {
			weacherLayout.setOnClickListener(flag ? this : null);
		}
		if (carassessLLayout != null) {
			carassessLLayout.setOnClickListener(flag ? this : null);
		}
		if (snapshotLLayout != null) {
			snapshotLLayout.setOnClickListener(flag ? this : null);
		}
		if (pvoiceLLayout != null) {
			pvoiceLLayout.setOnClickListener(flag ? this : null);
		}
		if (ll_qiCheDangAn != null) {
			ll_qiCheDangAn.setOnClickListener(flag ? this : null);
		}
	}
	@Override
	public void refresh() {
		// The progress dialog shown here is closed by either loadCarNews callback; getLocation
		// does nothing without location permission.
		getLocation();
		DialogUtils.showDialog(mContext);
		loadCarNews();
	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// mView is nulled first so weather, news and archive callbacks still in flight see it and
		// skip UI work.
		mView = null;
		setEvent(false);
		removeILSMsgListener(this);
		if(manager != null) {
			// Stops the location manager if no fix with a city code has arrived yet.
			manager.ondestroty();
			manager = null;
		}
		if (dealDialog != null) {
			dealDialog.dismiss();
			dealDialog = null;
		}
		if(weacherDialog != null) {
			weacherDialog.dismiss();
			weacherDialog = null;
		}
		if(assessDialog != null) {
			assessDialog.dismiss();
			assessDialog = null;
		}
		if(mListView != null) {
			// Detaching the adapter drops the list's reference to newsAdapter and its data.
			mListView.setAdapter(null);
			mListView = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    //skip the header rows, they do not map to news items
		if (newsBean != null && position >= 2) {

			// With two header rows ahead of the news, position 2 maps to newsBean[0] and position
			// 4 maps to newsBean[2].
			EntityBean bean = newsBean[position - 2];
			Intent cintent = new Intent(mContext, CarNewsActivity.class);
			cintent.putExtra("databean", bean);
			mContext.startActivity(cintent);
		}
	}

	@Override
	public void onClick(View v) {
		TravelServiceView mapview;
		switch (v.getId()) {
			case R.id.cardaily_ll_weather:
				showWeaDialog();
				break;

			case R.id.cardaily_iv_accnotify:
				// Both map tiles open TravelServiceView only when location permission is already
				// held, each with its own mode argument, and the analytics event is recorded only
				// when the form opens.
				if (PermissionHelper.checkLocPermissions(mContext)) {
					StatService.onEvent(mContext, "accident_notify", "周边事故警示");
					TravelServiceView baidumapview = new TravelServiceView(mContext,2);
					FrameworkManager.getInstance().showNewForm(mContext, baidumapview);
				}
				break;

			case R.id.cardaily_ll_peccancy:
				StatService.onEvent(mContext, "peccancy_search", "违章查询");
				checkCarInfo(0);
				break;

			case R.id.cardaily_ll_carinspect:
				StatService.onEvent(mContext, "inspect_notify", "年检提醒");
				// bindState -1 shows an error toast and asks for binding info to be reloaded
				// instead of opening the form.
				if (bindState == -1){
					UiUtil.showToast(mContext, "数据加载有误,请稍后重试！");
					LSMsgCall(99, "bindinfo");
				}else {
					InspectTypeView inspectView = new InspectTypeView(mContext,entityBean);
					FrameworkManager.getInstance().showNewForm(mContext, inspectView);
				}
				break;

			case R.id.cardaily_ll_charge:
				if (PermissionHelper.checkLocPermissions(mContext)) {
					StatService.onEvent(mContext, "charge_station", "充电站");
					mapview = new TravelServiceView(mContext, 3);
					FrameworkManager.getInstance().showNewForm(mContext, mapview);
				}
				break;

			case R.id.cardaily_ll_carassess:
				// 首次使用时先弹出说明对话框
				boolean flag = PrefUtils.getBoolean(mContext, "carassess", false);
				// The first tap, while the preference is still false, shows the explanation dialog
				// and stores true. That dialog's confirm button opens the same page, and later
				// taps open it directly.
				if(flag){
					Intent cintent = new Intent(mContext, UserGuideActivity.class);
					cintent.putExtra("title", mContext.getString(R.string.car_assess));
					cintent.putExtra("url","https://www.che300.com/kckp");
					mContext.startActivity(cintent);
				}else{
					showAssessDialog();
					PrefUtils.setBoolean(mContext, "carassess", true);
				}
				break;

			case R.id.cardaily_ll_snapshot:
				PeccancySelectView slectView = new PeccancySelectView(mContext);
				FrameworkManager.getInstance().showNewForm(mContext, slectView);
				break;

			case R.id.cardaily_ll_policevoice:
				savePCInfo();
				Intent cintent = new Intent(mContext, UserGuideActivity.class);
				cintent.putExtra("title", mContext.getString(R.string.police_radio));
				cintent.putExtra("url","https://jingguang.kuaizhan.com");
				mContext.startActivity(cintent);
				break;
			// 奇车档案
			case R.id.ll_qiCheDangAn:
			    getQiCheDangAnUrl();
				break;
			case R.id.cardaily_tv_morenews:
				StatService.onEvent(mContext, "more_news", "车主头条");
				MyCollectView newsView = new MyCollectView(mContext);
				newsView.setType(1);
				FrameworkManager.getInstance().showNewForm(mContext, newsView);
				break;
		}
	}

    /**
     * 将用户手机号传给后台获取奇车档案的链接，然后打开该h5页面
     */
	private void getQiCheDangAnUrl() {
		// The phone number comes from the "userinfo" bean of the login info and is cast to String,
		// so a non-String value throws ClassCastException.
		String phone = (String) mApplication.getLoginInfo().getBean("userinfo").get("mobilephone");
		DialogUtils.showDialog(mContext);
		ApiImpI.getInstance(mContext.getApplicationContext()).getQicheDangAn(phone, new ApiImpI.RequestCallBack() {
			@Override
			public void onError(String mess) {
				DialogUtils.closeDialog();
				if (!TextUtils.isEmpty(mess)) {
					UiUtil.showToast(mContext, mess);
				}
			}

			@Override
			public void onSuccess(Object object) {
				DialogUtils.closeDialog();
				// A result that arrives after OnDestroy is dropped; on success the page opens in
				// OpenQiCheDangAnActivity with data.url as its "url" extra.
				if (mView != null) {
					EntityBean bean = (EntityBean) object;
					// Only restate "1" opens the page; otherwise the redes text is toasted.
					String restate = bean.getString("restate");
					String redes = bean.getString("redes");
					if (TextUtils.equals(restate, "1")) {
						String url = bean.getBean("data").getString("url");
						Intent intent = new Intent(mContext, OpenQiCheDangAnActivity.class);
						intent.putExtra("url", url);
						mContext.startActivity(intent);
					} else {
						UiUtil.showToast(mContext, redes);
					}

				}
			}
		});
	}

	private void savePCInfo(){
		String userflag = mApplication.getKckpName();
		String token = mApplication.getToken();
		// The request is sent with a null callback, so the page opened next neither waits for it
		// nor learns of its failure.
		ApiImpI.getInstance(mContext).savePVInfo(userflag, token, null);
	}
	
    /**
     * show the car assess Dialog 
     */
	private void showAssessDialog(){
		// Built once and reused, so later calls only show it again.
		if (null == assessDialog){
			assessDialog = new Dialog(mContext, R.style.AlertDialogStyle);
			View view = View.inflate(mContext, R.layout.dialog_inspect_notification, null);
			TextView titleTV = (TextView) view.findViewById(R.id.dialog_tv_title);
			TextView carnoTV = (TextView) view.findViewById(R.id.dialog_tv_carno);
			TextView infoTV = (TextView) view.findViewById(R.id.dialog_tv_info);
			infoTV.setVisibility(View.GONE);
			titleTV.setText(mContext.getResources().getString(R.string.insurance_wait));
			carnoTV.setText(mContext.getResources().getString(R.string.carassess_detail));
			view.findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					assessDialog.dismiss();
					Intent cintent = new Intent(mContext, UserGuideActivity.class);
					cintent.putExtra("title", mContext.getString(R.string.car_assess));
					cintent.putExtra("url","https://www.che300.com/kckp");
					mContext.startActivity(cintent);
				}
			});
			assessDialog.setContentView(view);
			Window dialogWindow = assessDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics d = mContext.getResources().getDisplayMetrics();
			// The width is 85 percent of the screen width, truncated: a 1080-pixel-wide screen
			// gives 918 pixels.
			lp.width = (int) (d.widthPixels * 0.85); 
			dialogWindow.setAttributes(lp);
		}
		assessDialog.show();
	}
	
	/*
	 * show the weacher Dialog
	 */
	private void showWeaDialog(){
		// Nothing opens until loadWeather has cached weather data; the dialog is created once and
		// given the latest data on each show.
		if (weacherBean != null){
			if (null == weacherDialog){
				weacherDialog =new WeacherDialog(mContext);
			}
			weacherDialog.setData(weacherBean);
			weacherDialog.show();
		}
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (mView != null) {
			if(null != location){
				String cityCode = location.getCityCode();
				// A fix with an empty city code is ignored and the manager keeps running, so a
				// later callback can still load the weather.
				if(!StringUtils.isEmpty(cityCode)){
					String cityName = location.getCity();
					mApplication.setCityName(cityName);
					String lat = String.valueOf(location.getLatitude());
					String lon = String.valueOf(location.getLongitude());
					loadWeather(lon, lat);
					if (manager != null){
						// Stopping after the first usable fix means weather loads once per
						// location session; getLocation builds a new manager the next time.
						manager.ondestroty();
						manager = null;
					}
				}
			}
		}
	}
	@Override
	public Object onLSMsg(int msgid, Object... arg1) {
		Boolean b = null;
		switch (msgid) {
		// Message 233 with a first argument of "PERMISSION_GRANTED" restarts location and returns
		// false; every other message returns null.
		case 233:
			if(null != arg1 && arg1.length>0){
				if("PERMISSION_GRANTED".equals(arg1[0])){
					getLocation();
					b=false;
				}
			}
			break;

		default:
			b = null;
			break;
		}
		return b;
	}
	private void getLocation(){
		if(PermissionHelper.checkLocPermissions(mContext)){
			// The manager is created lazily and reused until a usable fix or OnDestroy discards
			// it; startLocation runs on each call.
			if(manager == null){
				manager = new BDLocationManager(mContext);
				manager.setLocationListener(this);
			}
			manager.startLocation();
		}
	}

    /**
     * load the weather data
     * @param lon
     * @param lat
     */
	private void loadWeather(String lon, String lat) {
		String userflag = mApplication.getKckpName();
		String token = mApplication.getToken();
		ApiImpI.getInstance(mContext).getWeather(lon, lat, userflag, token, new ApiImpI.RequestCallBack() {
			@Override
			public void onError(String mess) {
			}
			
			@Override
			public void onSuccess(Object object) {
				
				if (mView != null) {
					if (null != object){
						EntityBean weaBean = (EntityBean) object;
						if (TextUtils.equals(weaBean.getString("restate"), "1")) {
							 // weacherBean is replaced even when data is missing, and in that case
							 // showWeaDialog stops opening the dialog.
							 weacherBean = weaBean.getBean("data");
							if (null != weacherBean){
								EntityBean wash = weacherBean.getBean("washcar");
								if(null != wash){
									String value = wash.getString("zs");
									washercarTV.setText(value+"洗车");
								}
								EntityBean[] weather = weacherBean.getBeans("weather");
								if (null != weather && weather.length>0){
									String temp = weather[0].getString("temperature");
									// Only the first weather entry is shown; its temperature text
									// is formatted through WeacherDialog.getWeacherStr.
									tempTV.setText(WeacherDialog.getWeacherStr(temp));
									String type = weather[0].getString("weather");
									weatherTV.setText(type);
								}
							}
						}
					}
				}
			}
		});
	}

    /**
     * load the pullListView data
     */
	private void loadCarNews() {
		String userflag = mApplication.getKckpName();
		String token = mApplication.getToken();
		ApiImpI.getInstance(mContext).searchMoreNews(userflag,token,"2",null,"5", new ApiImpI.RequestCallBack() {
			@Override
			public void onError(String mess) {
				// Both callbacks clear isLoading, close the progress dialog and end the pull
				// animation, so either path lets the next pull through.
				DialogUtils.closeDialog();
				isLoading = false;
				if (mListView != null){
					mListView.onRefreshComplete();
				}
				if (!TextUtils.isEmpty(mess)) {
					UiUtil.showToast(mContext, mess);
				}
			}
			
			@Override
			public void onSuccess(Object object) {
				isLoading = false;
				DialogUtils.closeDialog();
				if (mView != null) {
					if (mListView != null){
						mListView.onRefreshComplete();
					}
					EntityBean bean = (EntityBean) object;
					if(TextUtils.equals(bean.getString("restate"), "1")){
						EntityBean[] beans = bean.getBeans("data");
						// An empty or failed result leaves the previous list and newsBean
						// untouched, so onItemClick's indexes still match the rows shown.
						if(null != beans && beans.length > 0){
							newsBean = beans;
							newsAdapter.setData(newsBean);
							newsAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
	}
	/**
	 * check the carinfo
	 * type 传给SelectCarView，违章查询时为0
	 */
	private void checkCarInfo(final int type){
		if(bindState==-1) {
			UiUtil.showToast(mContext, "数据加载有误,请稍后重试！");
			LSMsgCall(99, "bindinfo");
		}
		else {
			EntityBean[] cars = null;
			if (null != entityBean) {
				cars = entityBean.getBeans("car");
			}
			// One or more bound cars open SelectCarView; with no entityBean or no cars, the
			// bind-car prompt is shown instead.
			if (null != cars && cars.length >= 1) {
				SelectCarView carView = new SelectCarView(mContext, cars);
				carView.setType(type);
				FrameworkManager.getInstance().showNewForm(mContext, carView);
			} else {
				// The prompt is built once and then reused; its confirm button dismisses it and
				// opens BindCarView with a null second argument.
				if (null == dealDialog) {
					dealDialog = new DealDialog(mContext);
					dealDialog.setInfo(R.string.bind_car);
					dealDialog.setCancel("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dealDialog.dismiss();
						}
					});
					dealDialog.setConfirm("绑定车辆", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dealDialog.dismiss();
							BindCarView bindcarview = new BindCarView(mContext, null);
							FrameworkManager.getInstance().showNewForm(mContext, bindcarview);
						}
					});
				}
				dealDialog.show();
			}
		}
	}
}
