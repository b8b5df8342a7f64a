/*
 * Waits on the server's review of an accident case, given its case number and a screen type (0 to
 * 3) that picks the title, the image and which pushed results it reacts to. Types 0 and 1 show a
 * 180-second countdown; types 2 and 3 swap straight to the button layout. An iComet push channel
 * named after the case number delivers JSON messages. checkMsg drops older or duplicate messages,
 * and MyHandler moves the rest to the UI thread. Each message is receipted to the server through
 * receiveMsgCallback and only then dispatched by msgtype in dealMsg, which either opens the next
 * form and tears this one down, or shows a failure state with retake, call or service-center
 * buttons. After each connect or reconnect, the server is asked again for unreceived messages of
 * the types this screen handles.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.ILSMsgListener;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.util.UiUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.ICometManager;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;
import quarador.phone.com.bjjt_henan.Utils.icomet.Channel;
import quarador.phone.com.bjjt_henan.Utils.icomet.ChannelAllocator;
import quarador.phone.com.bjjt_henan.Utils.icomet.ICometCallback;
import quarador.phone.com.bjjt_henan.Utils.icomet.IConnCallback;
import quarador.phone.com.bjjt_henan.Utils.icomet.message.Message;
import quarador.phone.com.bjjt_henan.main.ServiceCenterView;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;
import quarador.phone.com.bjjt_henan.widget.PromptDialog;

/**
 * 车辆受损说明界面或保险审核界面
 */
public class AccidentCheckView extends BaseLFView implements OnClickListener, ILFMsgListener, ILSMsgListener {
	/**
	 * Must be a MainActivity, since it is cast to one for backToMainView and getAppData.
	 */
	private Context context = null;
	private View view = null;
	
	private TextView titleTV;
	private BaseApplication application;
	private ImageView infoIV;
	private TextView infoTV;
	
	private LinearLayout waitLayout;
	private TextView timeTV;
	
	private LinearLayout dealLayout;
	private Button dealOBtn;
	private TextView dealTBtn;
	private TextView dealSBtn;
	
	private PromptDialog dialog;
	private PromptDialog infoDialog;
	
	/**
	 * Countdown seconds. The timer thread decrements it, the handler displays it, and stopTimer
	 * resets it to 180.
	 */
	private int time = 180;
	/**
	 * When true, back goes straight to the main view without the confirmation dialog. It is set
	 * when the loss check ends with isass "0" or the case is cancelled.
	 */
	private boolean isFinish = false;
	private Timer timer;
	private TimerTask task;
	private MyHandler handler = null;
	/**
	 * Set after the user leaves for a retake or reselect. While true, receiveMsgCallback does not
	 * receipt or handle pushes, and onLSMsg clears it on "takesuccess".
	 */
	private boolean isPause = false;
	private boolean isFlag = false;//车损审核未通过后不再处理定责提醒
	private boolean isCancel = false;//案件已取消

	/**
	 * Read when the shared report dialog is confirmed: 2 raises an alarm through telAlarm, 3 dials
	 * the hotline. onClick sets it just before showing the dialog.
	 */
	private int actionType;
	/**
	 * What codes for MyHandler: TIME is a countdown tick, SEARCH_MSG re-queries unreceived
	 * messages, REC_MSG carries an accepted push bean.
	 */
	public static final int TIME = 0;
	public static final int SEARCH_MSG = 3;
	public static final int REC_MSG = 4;
	/**
	 * Id of the last failing review message, receipted again by resetUnreadMsg when the user
	 * retakes photos.
	 */
	private String msgId = null;

	
	/**
	 * Non-null only between startListening and stopListening, so a null value means no connection
	 * is open.
	 */
	private ICometManager iCometManager;
	/**
	 * Send time and id of the newest message accepted by checkMsg, used to reject repeats and
	 * older messages.
	 */
	private long lastTime;
	private String lastId;
	/**
	 * On a first connect or a reconnect, it starts comet polling and queues SEARCH_MSG, so results
	 * sent while no connection was open are asked for again. onReconnect returns false.
	 */
	private IConnCallback connCallback = new IConnCallback() {
		@Override
		public void onStop() {

		}
		@Override
		public void onSuccess() {
			Log.i("connect", "onSuccess---");
			if(iCometManager != null){
				iCometManager.comet();
			}
			if(handler!=null){
				handler.sendEmptyMessage(SEARCH_MSG);
			}
		}
		
		@Override
		public void onReconnectSuccess(int reopenTimes) {
			Log.i("connect", "onReconnectSuccess--->"+reopenTimes);
			if(iCometManager!=null){
				iCometManager.comet();
			}
			if(handler!=null){
				handler.sendEmptyMessage(SEARCH_MSG);
			}
		}
		
		@Override
		public boolean onReconnect(int errorCode) {
			return false;
		}
		
		@Override
		public void onFail(String errorMessage) {
			Log.i("connect", "onFail---"+errorMessage);
		}
		
		@Override
		public void onDisconnect() {
		}
	};
	/**
	 * onDataMsgArrived copies handler into a local before checking it, because OnDestroy can null
	 * the field while a push is being handled.
	 */
	private ICometCallback cometCallback = new ICometCallback() {
		@Override
		public void onMsgFormatError() {
		
		}
		
		@Override
		public void onMsgArrived(Message message) {
			if(iCometManager != null){
				// Resets the manager's cometCount to zero on any arriving message.
				iCometManager.cometCount.set(0);
			}
		}
		
		@Override
		public void onErrorMsgArrived(Message message) {
		}
		
		@Override
		public void onDataMsgArrived(String content) {
			Log.i("onDataMsgArrived", content);
			MyHandler h = handler;
			if(h!=null) {
				EntityBean respBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(content, EntityBean.class);
				// Only messages that pass checkMsg reach the UI thread, as REC_MSG with the bean
				// as obj.
				if (checkMsg(respBean)){
					android.os.Message msg = android.os.Message.obtain();
					msg.what = REC_MSG;
					msg.obj = respBean;
					h.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Reads appCaseno each time allocate runs, so the case number set in the constructor names the
	 * channel.
	 */
	private ChannelAllocator channel = new ChannelAllocator() {
		@Override
		public Channel allocate() {
			Channel channel = new Channel();
			channel.cname = appCaseno;
			channel.token = null;
			return channel;
		}
	};
	
	private String appCaseno;
	/**
	 * Selects the texts in setData, the message types in searchUnreceiveMsg, and which branches of
	 * dealMsg and showView apply.
	 */
	private int type;//0->事故审核,1->定损审核,2->等待回应,3->等待保险审核
	
	public AccidentCheckView(Context context, String appCase, int type) {
		super(context);
		this.context = context;
		this.appCaseno = appCase;
		this.type = type;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void refreshByTime() {
		
	}

	/**
	 * The framework title is hidden because the layout has its own title bar with a back button.
	 */
	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	/**
	 * initView must run first: it inflates the widgets that setData fills and creates the handler
	 * that startListening's timer and callbacks post to.
	 */
	@Override
	public void init() {
		initView();
		regEvent(true);
		
		this.addILFMsgListener(this);
		this.addILSMsgListener(this);
		setData();
		startListening();
		initHelpView(view,null);
		setFloatTVGone();
	}
	
	/**
	 * Inflates the layout and looks up the widgets. Back either leaves at once or asks for
	 * confirmation, depending on isFinish.
	 */
	private void initView() {
		view = View.inflate(context, R.layout.view_accidentcheckview, null);
		
		if(view != null) {
			titleTV = (TextView) view.findViewById(R.id.tv_title);
			
			view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isFinish){
						((MainActivity)context).backToMainView();
					}else{
						showCancelDialog();
					}
				}
			});
			
			infoIV = (ImageView) view.findViewById(R.id.check_iv_info);
			infoTV = (TextView) view.findViewById(R.id.check_tv_info);
			
			waitLayout = (LinearLayout) view.findViewById(R.id.check_layout_wait);//带倒计时的布局
			timeTV = (TextView) view.findViewById(R.id.check_tv_time);
			
			dealLayout = (LinearLayout) view.findViewById(R.id.check_layout_deal);//处理按钮的布局
			dealOBtn = (Button) view.findViewById(R.id.check_btn_deal1);
			dealTBtn = (TextView) view.findViewById(R.id.check_btn_deal2);
			dealSBtn = (TextView) view.findViewById(R.id.check_btn_deal3);
			
			// Supplies the user name and token sent with every API call here.
			application = ((MainActivity)context).getAppData();
			
			// The handler holds this view only weakly; it is created once and nulled in OnDestroy.
			if(handler == null) {
				handler = new MyHandler(this);
			}
			
		}
		
	}
	
	/**
	 * Passing false detaches this view from all three buttons, as OnDestroy does.
	 */
	private void regEvent(boolean add) {
		if(dealOBtn != null) {
			dealOBtn.setOnClickListener(add ? this : null);
		}
		if(dealTBtn != null) {
			dealTBtn.setOnClickListener(add ? this : null);
		}
		if(dealSBtn != null) {
			dealSBtn.setOnClickListener(add ? this : null);
		}
	}
	
	/**
	 * Fills title, image and text by type, then picks the layout. For example, type 2 hides the
	 * countdown, leaves the first button invisible and relabels the second to reporting to police.
	 * Type 3 hides the second button too and plays a frame animation.
	 */
	private void setData() {
		if(type == 0){
			titleTV.setText(R.string.accident_check);
			infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review));
			infoTV.setText(R.string.accident_check_info);

		}else if(type == 1){
			titleTV.setText(R.string.loss_check);
			infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.insurance_check));
			infoTV.setText(R.string.loss_check_info);
		}else if(type == 2){
			titleTV.setText(R.string.response_wait);
			infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.remain_check));
			infoTV.setText(R.string.response_wait_info);
		}else if(type == 3){
			titleTV.setText(R.string.insurance_wait);
			infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tips04));
			infoTV.setText(R.string.insurance_wait_info);
		}
		
		if(type == 0 || type == 1) {
			// Shows the current value of time, which is 180 after a stopTimer reset.
			timeTV.setText(String.valueOf(time));
		}else {
			waitLayout.setVisibility(View.GONE);
			dealLayout.setVisibility(View.VISIBLE);
			dealOBtn.setVisibility(View.INVISIBLE);
			if(type == 2) {
				dealTBtn.setText("不等待，报警处理");
			}else if(type == 3) {
				dealTBtn.setVisibility(View.GONE);
				
				ImageView timeIV = (ImageView) view.findViewById(R.id.check_iv_anim);
				timeIV.setVisibility(View.VISIBLE);
				timeIV.setImageResource(R.drawable.time_anim);
				// The cast requires time_anim to be an animation-list drawable.
				AnimationDrawable anim = (AnimationDrawable) timeIV.getDrawable();

				anim.start();
			}
		}
	}
	
	@Override
	public Object onLFMsg(int id, Object... parameters) {
		if(id == -10) {
			if(!isFinish){
				showCancelDialog();
				return false;
			}else{
				((MainActivity)context).backToMainView();
			}
		}
		return null;
	}
	
	@Override
	public Object onLSMsg(int id, Object... parameters) {
		// Handles the "takesuccess" notice after a retake: it restores the countdown layout and
		// restarts listening and the timer. searchUnreceiveMsg recovers the messages dropped while
		// isPause was true.
		if(id == 30 && parameters != null && parameters.length == 1 && 
				TextUtils.equals(parameters[0].toString(), "takesuccess")) {
			waitLayout.setVisibility(View.VISIBLE);
			dealLayout.setVisibility(View.GONE);

			setData();
			startListening();
			isPause = false;
			searchUnreceiveMsg();//查询期间可能已到达的未读消息
		}
		return null;
	}
	
	//取消事故处理
	private void showCancelDialog() {
		// Cancel only closes the dialog. Confirm returns to the main view without any server call.
		UiUtils.showDialog(context,
				R.mipmap.warn,
				null,
				"确定结束本次快处服务吗？",
				"取消", "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		},new OnClickListener() {
			@Override
			public void onClick(View v) {
				//退出
				((MainActivity)context).backToMainView();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The first button's meaning comes from its tag, set in showView. A bean means retake or
		// reselect; null means keep waiting.
		switch (v.getId()) {
		case R.id.check_btn_deal1:
			Object o = v.getTag();
			if(o != null && o instanceof EntityBean) {
				// Receipts msgId, the stored failing message, before leaving this screen.
				resetUnreadMsg();

				EntityBean bean = (EntityBean) o;
				String issingle = bean.getString("issingle");
				String needtype = bean.getString("needtype");
				// A non-empty needtype means the user must reselect. LSMsg 399 is sent with
				// "needtype", and this form is destroyed and closed.
				if(!TextUtils.isEmpty(needtype)){
					LSMsgCall(399, "needtype");
					OnDestroy();
					closeForm();
				}else{
					// For type 0 the photo lists come from the pushed bean itself; other types
					// fetch them from the server in loadPasImg.
					if(type == 0) {
						EntityBean[] misBeans = bean.getBean("unqualifylist").getBeans("key");
						EntityBean[] isBeans = bean.getBean("isqualifylist").getBeans("key");
						NewAccidentLoadPicView sView = new NewAccidentLoadPicView(context,appCaseno,1);//查看上传的已合规的照片
						sView.setCaseType(issingle);
						sView.setUnqualifylist(misBeans);
						sView.setIsqualifylist(isBeans);
						FrameworkManager.getInstance().showNewForm(context, sView);
					}else {
						loadPasImg(appCaseno,issingle);
					}
				}
				// Pauses message handling until the photo screen reports "takesuccess" through
				// onLSMsg.
				isPause = true;
			}else {
				// Keep waiting: restores the countdown layout and restarts the timer from 180,
				// which stopTimer set when the previous countdown ended.
				waitLayout.setVisibility(View.VISIBLE);
				dealLayout.setVisibility(View.GONE);
				dealSBtn.setVisibility(View.GONE);

				setData();
				startTimer();
			}
			break;
		case R.id.check_btn_deal2:
			// Type 1 opens the service center unless the case was cancelled. Type 3 returns home.
			// Type 2 asks to raise an alarm. All other cases, including type 0 and a cancelled
			// type 1, open the dialer with 110.
			if(type == 1 && !isCancel) {
				ServiceCenterView view = new ServiceCenterView(context,appCaseno);
				FrameworkManager.getInstance().showNewForm(context, view);
			}else if(type == 3) {
				((MainActivity)context).backToMainView();
			}else if(type == 2) {
				actionType = 2;
				String content = context.getString(R.string.call_content);
				showReportDialog(content);
			}else{
				checkPhone("110");
			}
			break;
		case R.id.check_btn_deal3:
			// Selects the hotline action for the shared dialog's confirm button.
			actionType = 3;
			String content = "您确定要致电快处快赔服务热线？";
			showReportDialog(content);
			break;
		}
	}
	
	/**
     * 查询已通过和未通过审核的照片
     */
    private void loadPasImg(String appcaseno, final String issingle) {
		// On restate "1" with a data bean, opens NewLossLoadPicView with the failed and passed
		// photo lists. Otherwise it shows redes if present. Nothing is shown after OnDestroy,
		// because view is checked first.
		String uid = application.getKckpName();
		String token = application.getToken();
		DialogUtils.showDialog(context);
		ApiImpI api = ApiImpI.getInstance(context.getApplicationContext());
		api.getPasImgUrl(uid, token, appcaseno, "2", new ApiImpI.RequestCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				DialogUtils.closeDialog();
				if(view != null) {
					EntityBean bean = (EntityBean) result;
					String code = bean.getString("restate");
					
					if(TextUtils.equals(code, "1")) {
						EntityBean datasBean = bean.getBean("data");
						
						if(datasBean != null) {
							EntityBean[] misBeans = datasBean.getBeans("notpasslist");
							EntityBean[] isBeans = datasBean.getBeans("passlist");
							NewLossLoadPicView lView = new NewLossLoadPicView(context,appCaseno,1);//查看上传的已合规的照片
							lView.setIsqualifylist(isBeans);
							lView.setUnqualifylist(misBeans);
							lView.setCaseType(issingle);
		                  	FrameworkManager.getInstance().showNewForm(context, lView);
		                  	return;
						}
					}
					String info = bean.getString("redes");
					if(!TextUtils.isEmpty(info)) {
						UiUtil.showToast(context, info);
					}
				}
			}
			
			@Override
			public void onError(String error) {
				DialogUtils.closeDialog();
				if(!TextUtils.isEmpty(error)){
					UiUtil.showToast(context, error);
				}
			}
		});
    }
	
    //将当前未合规的消息回执为已接收
	private void resetUnreadMsg() {
		// The type 0 screen receipts as msgtype "1", the others as "3"; these are the two types
		// for which dealMsg stores msgId. The reply is ignored.
		String msgtype = type==0 ? "1" : "3";
		String uid = application.getKckpName();
		String token = application.getToken();
		ApiImpI api = ApiImpI.getInstance(context.getApplicationContext());
		api.receiveCallBack(msgId,msgtype,uid,token, new ApiImpI.RequestCallBack() {
			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onError(String error) {
			}
		});
	}
	
	/**
	 * 电话报警
	 */
	private void telAlarm() {
		// Reports the alarm to the server first. Only on restate "1" does it return home and open
		// the dialer with 110; otherwise redes is shown.
		BaseApplication application = ((MainActivity)context).getAppData();
		String uid = application.getKckpName();
		String token = application.getToken();
		DialogUtils.showDialog(context);
		ApiImpI api = ApiImpI.getInstance(context);
		api.telAlarm(uid, token, appCaseno, new ApiImpI.RequestCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				DialogUtils.closeDialog();
				if(view != null) {
					EntityBean bean = (EntityBean) result;
					String recode = bean.getString("restate");
					String redes = bean.getString("redes");
					
					if(TextUtils.equals(recode, "1")) {
						((MainActivity)context).backToMainView();
						checkPhone("110");
					}else {
						if(!TextUtils.isEmpty(redes)) {
							UiUtil.showToast(context, redes);
						}
					}
				}
			}
			
			@Override
			public void onError(String error) {
				DialogUtils.closeDialog();
				if(!TextUtils.isEmpty(error)){
					UiUtil.showToast(context, error);
				}
			}
		});
	}
	
	private void checkPhone(String phonenum){
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Uri uri = Uri.parse("tel:"+phonenum);  
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(intent);
	}
	
	/**
	 * 放弃快处
	 */
	private void giveupIsass() {
		// On restate "1" it returns to the main view. redes is shown whether or not the request
		// succeeded.
		BaseApplication application = ((MainActivity)context).getAppData();
		String uid = application.getKckpName();
		String token = application.getToken();
		DialogUtils.showDialog(context);
		ApiImpI api = ApiImpI.getInstance(context);
		api.giveupIsass(appCaseno, uid, token, new ApiImpI.RequestCallBack() {
			
			@Override
			public void onSuccess(Object result) {
				DialogUtils.closeDialog();
				EntityBean bean = (EntityBean) result;
				String recode = bean.getString("restate");
				if(TextUtils.equals(recode, "1")) {
					((MainActivity)context).backToMainView();
				}
				String redes = bean.getString("redes");
				if(!TextUtils.isEmpty(redes)) {
					UiUtil.showToast(context, redes);
				}
			}
			
			@Override
			public void onError(String error) {
				DialogUtils.closeDialog();
				if(!TextUtils.isEmpty(error)){
					UiUtil.showToast(context, error);
				}
			}
		});
	}

	/**
	 * The dialog is built once and reused. Its confirm button reads actionType at click time, so
	 * callers set actionType first and pass only the body text.
	 */
	private void showReportDialog(String content){
		if(dialog == null){
			String title = context.getString(R.string.insurance_wait);

			dialog = new PromptDialog(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setConfirm("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(actionType == 1){//放弃
						giveupIsass();
					}else if(actionType == 2){//拨打110
						telAlarm();
					}else if(actionType == 3){//快赔热线
						checkPhone("4000000000");
					}
				}
			});
			dialog.setCancel("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.setTitleNoIcon(title);
		}
		dialog.setInfo(content);
		dialog.show();
	}
	
	/**
	 * A connection is created only when none is open, but the countdown timer is started on every
	 * call.
	 */
	private void startListening(){
		if(iCometManager == null){
			iCometManager = new ICometManager(connCallback,cometCallback,channel);
			iCometManager.startIMConnect();
		}
		startTimer();
	}
	/**
	 * Stops the timer first, which also resets time to 180, then closes the connection under the
	 * manager's lock and drops it.
	 */
	private void stopListening(){
		stopTimer();
		if(iCometManager != null){
			synchronized (iCometManager) {
				iCometManager.stopIMConnect();
			}
		}
		iCometManager = null;
	}

	/**
	 * 防重发和防止旧消息重发
	 */
	private synchronized boolean checkMsg(EntityBean msg){	//检查消息是否符合要求
		boolean isCheck = false;
		try {
			if(msg != null){
				String sendtime = msg.getString("sendmsgtime");
				if(!TextUtils.isEmpty(sendtime)){
					long time = CommontUtils.getTimeStr(sendtime);
					if(time >= lastTime){
						String currentId = msg.getString("id");
						if(time == lastTime && TextUtils.equals(lastId, currentId)){//重复的消息
							isCheck =false;
						}else{
							lastTime = time;
							lastId = currentId;
							isCheck = true;
						}
					}else{//较旧的消息
						isCheck = false;
					}
				}
			}
		}catch (Exception e) {
			isCheck = false;
		}
		return isCheck;
	}

	private void searchUnreceiveMsg(){
		// Each screen type queries the message types it handles; type 1 covers 3, 4 and 5,
		// matching the dealMsg branches that check type 1.
		if(type==0){
			searchMsg("1");
		}else if(type==1){
			searchMsg("3");
			searchMsg("4");
			searchMsg("5");
		}else if(type==2){
			searchMsg("2");
		}else if(type==3){
			searchMsg("6");
		}
	}
	/**
	 * The reply is read only for restate; a value other than "1" shows redes, and nothing from it
	 * is passed to dealMsg.
	 */
	private void searchMsg(String msgtype){//传递指定类型的消息查询
		String uid = application.getKckpName();
		String token = application.getToken();
		ApiImpI api = ApiImpI.getInstance(context.getApplicationContext());
		api.searchUnMsg(appCaseno,msgtype,uid,token, new ApiImpI.RequestCallBack() {
			@Override
			public void onSuccess(Object result) {
				EntityBean bean = (EntityBean) result;
				String code = bean.getString("restate");
				if(!TextUtils.equals(code, "1")) {
					String info = bean.getString("redes");
					UiUtil.showToast(context, info);
				}
			}
			@Override
			public void onError(String error) {
			}
		});
	}
	/**
	 * A message is handled only after the server confirms the receipt with restate "1". If the
	 * receipt request fails, lastId is cleared so the same message can pass checkMsg again, and
	 * its type is re-queried.
	 */
	private void receiveMsgCallback(final EntityBean respBean) {//收到消息后先回执，再进行处理
		if(view != null && !isPause) {
			if(respBean != null) {
				final String msgtype = respBean.getString("msgtype");
				String msgid = respBean.getString("id");
				String uid = application.getKckpName();
				String token = application.getToken();
				ApiImpI api = ApiImpI.getInstance(context.getApplicationContext());
				api.receiveCallBack(msgid,msgtype,uid,token, new ApiImpI.RequestCallBack() {
					@Override
					public void onSuccess(Object result) {
						EntityBean bean = (EntityBean) result;
						String code = bean.getString("restate");
						if(TextUtils.equals(code, "1")){
							dealMsg(respBean);
						}else{
							String info = bean.getString("redes");
							UiUtil.showToast(context, info);
						}
					}
					@Override
					public void onError(String error) {
						forgetLastMsg();
						if(view != null) {
							searchMsg(msgtype);
						}
					}
				});
			}
		}else if(view != null) {
			forgetLastMsg();//暂停期间未处理的消息，重新推送时仍可通过
		}
	}

	/**
	 * Clears only the id. A resend with the same send time then passes checkMsg, while older times
	 * are still rejected.
	 */
	private synchronized void forgetLastMsg() {
		lastId = null;
	}
	
	private void dealMsg(EntityBean respBean) {
		try {
			// Blocks the calling thread for one second, then re-checks view and isPause, so a
			// teardown or pause in that second stops handling.
			Thread.sleep(1000L);
			if (view != null && !isPause) {
				String msgType = respBean.getString("msgtype");
				EntityBean msgBean = respBean.getBean("msgdata");

				// Type "1" is the accident photo review. A pass on a type 0 screen moves on to the
				// appointment prompt; a fail stops the countdown, shows the retake state and keeps
				// its id for resetUnreadMsg.
				if (TextUtils.equals(msgType, "1")) {
					String isQualify = msgBean.getString("isqualify");

					if (TextUtils.equals(isQualify, "1")) {
						// 合规
						if (type == 0) {
							String issingle = msgBean.getString("issingle");
							PromptAfterCreateAppointView pAcAView = new PromptAfterCreateAppointView(
									context, appCaseno);
							pAcAView.setIsSingleCar(issingle);
							FrameworkManager.getInstance().showNewForm(context,
									pAcAView);
							OnDestroy();
							closeForm();
						}
					} else {
						// 不合规
						stopTimer();
						showView(true, msgBean);
						msgId = respBean.getString("id");
					}
				} else if (TextUtils.equals(msgType, "2")) {
					// Type "2" carries the duty list and is handled only on the
					// waiting-for-response screen.
					if (type == 2) {
						EntityBean[] dutyList = msgBean.getBeans("dutylist");
						CreateAgreementView ca = new CreateAgreementView(
								context, dutyList, appCaseno);
						FrameworkManager.getInstance().showNewForm(context, ca);
						OnDestroy();
						closeForm();
					}
				} else if (TextUtils.equals(msgType, "3")) {
					// Type "3" is the loss photo review for a type 1 screen. A pass shows the info
					// dialog; a fail shows the retake state. isFlag suppresses both once a type
					// "4" rejection has arrived.
					String isQualify = msgBean.getString("isqualify");

					if (TextUtils.equals(isQualify, "1")) {
						if (type == 1) {
							if (!isFlag) {
								showInfoDialog();
							}
						}
					} else {
						if (type == 1) {
							if (!isFlag) {
								stopTimer();
								showView(true, msgBean);
							}
						}
						msgId = respBean.getString("id");
					}

				} else if (TextUtils.equals(msgType, "4")) {
					// Any isass other than "1" ends the case. isFlag blocks later type "3"
					// handling, the info dialog is dismissed a second later, and listening stops
					// before the final state is shown.
					String isAss = msgBean.getString("isass");
					if (TextUtils.equals(isAss, "1")) {
						if (type == 1) {
						}
					} else {
						isFlag = true;
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (infoDialog != null) {
									infoDialog.dismiss();
								}
							}
						}, 1000);

						stopListening();
						showView(true, msgBean);
					}

				} else if (TextUtils.equals(msgType, "5")) {
					// Types "5" and "6" carry the money list and open the loss report or bank card
					// form for screen types 1 and 3 respectively.
					if (type == 1) {
						EntityBean[] moneyList = msgBean.getBeans("moneylist");
						// 是否是双方单车
						String issingle = msgBean.getString("issingle");
						CheckLossReportView clrView = new CheckLossReportView(
								context, moneyList, appCaseno);
						clrView.setUnqualifylist(issingle);
						FrameworkManager.getInstance().showNewForm(context,
								clrView);
						OnDestroy();
						closeForm();
					}

				} else if (TextUtils.equals(msgType, "6")) {
					if (type == 3) {
						EntityBean[] moneyList = msgBean.getBeans("moneylist");
						// 是否是双方单车
						String issingle = msgBean.getString("issingle");
						PromptAfterBankCardInfoView pABCIV = new PromptAfterBankCardInfoView(
								context, appCaseno, moneyList);
						pABCIV.setUnqualifylist(issingle);
						FrameworkManager.getInstance().showNewForm(context,
								pABCIV);
						OnDestroy();
						closeForm();
					}
				} else if (TextUtils.equals(msgType, "7")) {
					// 案件取消，按casestate显示提示
					String casestate = msgBean.getString("casestate");
					stopListening();
					showCancelView(casestate);

				} else if (TextUtils.equals(msgType, "8")) {
					stopListening();
					showView(true, msgBean);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Built once. Pressing OK stops and resets the countdown to 180, then restarts it one second
	 * later so the loss check gets a full wait.
	 */
	private void showInfoDialog(){
		if(infoDialog == null){
			infoDialog = new PromptDialog(context);
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.setIcon(R.mipmap.success);
			infoDialog.setInfo("您的车损照片审核通过，请等待定损...");
			infoDialog.setCancel("确定", new OnClickListener() {
				@Override
				public void onClick(View view) {
					infoDialog.dismiss();

					stopTimer();
					timeTV.setText(String.valueOf(time));

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startTimer();
						}
					}, 1000);
				}
			});
		}

		infoDialog.show();
	}

	
	/**
	 * The period is 1000 ms with no initial delay, so the first tick runs at once. Starting from
	 * 180, the display shows 179 immediately, and the handler reaches 0 after about 180 seconds.
	 */
	private void startTimer() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				time--;
				if(handler != null) {
					handler.sendEmptyMessage(TIME);
				}
			}
		};
		timer.schedule(task, 0, 1000);
	}
	
	private void stopTimer() {
		if(task != null) {
			task.cancel();
		}
		task = null;
		if(timer != null) {
			timer.cancel();
		}
		timer = null;
		
		// Resetting here means every later startTimer counts a full 180 seconds.
		time = 180;
	}

	private String getNoticeStr(EntityBean bean) {
		// Builds remarks, a newline, then notice, falling back to a default text when notice is
		// empty.
		StringBuffer sb = new StringBuffer();
		sb.append(bean.getString("remarks"));
		sb.append("\n");
		String notice = bean.getString("notice");
		if(TextUtils.isEmpty(notice)){
			notice = "照片不清晰。";
		}
		sb.append(notice);
		return sb.toString();
	}
	
	/**
	 * isTimeFinish false means the countdown ran out with no result (bean is null); true means a
	 * server result in bean. Only types 0 and 1 change the texts; other types just swap the
	 * layouts.
	 */
	private void showView(boolean isTimeFinish, EntityBean bean) {
		if(view != null) {
			waitLayout.setVisibility(View.GONE);
			dealLayout.setVisibility(View.VISIBLE);
			
			if(type == 0) {
				if(isTimeFinish) {
					infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review03));
					infoTV.setText(getNoticeStr(bean));
					dealOBtn.setVisibility(View.VISIBLE);
					dealOBtn.setText("重新拍照");
					dealOBtn.setTag(bean);
				}else {
					infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review02));
					infoTV.setText(R.string.accident_check_fail);
					dealOBtn.setText("继续等待！");
					dealOBtn.setTag(null);
				}
				
				dealTBtn.setText("电话报警");
			}else if(type == 1) {
				if(isTimeFinish) {
					String isAss = bean.getString("isass");
					
					// isass "0" is final: isFinish lets back leave directly and the retake button
					// is hidden. Otherwise a non-empty needtype asks for reselection, and any
					// other value asks for a retake with the notice text.
					if(TextUtils.equals(isAss, "0")) {
						isFinish = true;
						infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.insurance_check03));
						infoTV.setText(R.string.loss_check_finish1);
						dealOBtn.setVisibility(View.INVISIBLE);
					}else {
						String needtype = bean.getString("needtype");
						if(!TextUtils.isEmpty(needtype)){
							infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.insurance_check03));
							infoTV.setText(R.string.loss_check_finish3);
							dealOBtn.setText("重新选择");
							dealOBtn.setTag(bean);
						}else{
							infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.insurance_check04));
							infoTV.setText(getNoticeStr(bean));
							dealOBtn.setText("重新拍照");
							dealOBtn.setTag(bean);
						}
					}
				}else {
					infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.insurance_check02));
					infoTV.setText(R.string.loss_check_fail);
					dealOBtn.setText("继续等待！");
					dealOBtn.setTag(null);
				}
				
				dealTBtn.setText("前往服务中心");
			}
		}
	}
	
	/**
	 * casestate "0" or "1" fills the placeholder of accident_cancel_info. Any other value leaves
	 * the previous info text in place. isCancel stops the second button from opening the service
	 * center.
	 */
	private void showCancelView(String casestate) {
		isFinish = true;
		isCancel = true;
		waitLayout.setVisibility(View.GONE);
		dealLayout.setVisibility(View.VISIBLE);
		infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review02));
		String origin = context.getResources().getString(R.string.accident_cancel_info);
		
		if(TextUtils.equals(casestate, "0")) {
			infoTV.setText(String.format(origin, "现场处理"));
		}else if(TextUtils.equals(casestate, "1")) {
			infoTV.setText(String.format(origin, "撤销案件"));
		}
		dealOBtn.setVisibility(View.INVISIBLE);
		dealTBtn.setText("直接报警！");
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		
		view = null;
		waitLayout = null;
		dealLayout = null;
		regEvent(false);
		stopListening();
		handler = null;
		this.removeILFMsgListener(this);
		this.removeILSMsgListener(this);
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		if(infoDialog != null){
			infoDialog.dismiss();
			infoDialog = null;
		}
	}
	
	/**
	 * Holds the view weakly so queued messages do not keep a closed form alive, and ignores
	 * messages once its view has been nulled.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<AccidentCheckView> view = null;
		
		public MyHandler(AccidentCheckView view) {
			this.view = new WeakReference<AccidentCheckView>(view);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			AccidentCheckView curView = view.get();
			
			if(curView != null && curView.view != null) {
				switch (msg.what) {
				case TIME:
					curView.timeTV.setText(String.valueOf(curView.time));
					// At zero the countdown stops and the timeout state with the keep-waiting
					// button is shown.
					if(curView.time <= 0) {
						curView.stopTimer();
						curView.showView(false, null);
					}
					break;
				case SEARCH_MSG://获取最近没获取到的信息
					curView.searchUnreceiveMsg();
					break;
				case REC_MSG:
					curView.receiveMsgCallback((EntityBean)msg.obj);
					break;
				}
			}
		}
	}
}
