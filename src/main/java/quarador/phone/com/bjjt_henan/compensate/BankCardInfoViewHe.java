/*
 * Collects the insured party's bank card details and three photos for a compensation case, then
 * sends them to the server. init inflates the layout, copies the owner phone, name, plate and
 * related values out of the bean given to the four-argument constructor, and wires the clicks.
 * Each photo tile sets ImageType and launches the camera activity; MainActivity hands the result
 * back through activityReturnBitmap, which halves the picture and stores it in the matching slot.
 * Submitting needs the four text fields and all three slots filled, posts kckpSaveBankCardInfo,
 * and on success flags the images and opens AccidentCheckView; the second button posts a reminder
 * message request instead.
 */
package quarador.phone.com.bjjt_henan.compensate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;
import com.quarador.bjjt.BaseApplication;
import com.quarador.bjjt.ui.AbstractSpinerAdapter;
import com.quarador.bjjt.util.StringUtils;
import com.quarador.bjjt.util.UiUtil;

import java.util.List;

import quarador.phone.com.bjjt_henan.MainActivity;
import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.CommontUtils;
import quarador.phone.com.bjjt_henan.Utils.PermissionHelper;
import quarador.phone.com.bjjt_henan.Utils.RecycleBitmap;
import quarador.phone.com.bjjt_henan.widget.BaseLFView;

/**
 * 银行卡信息
 */
public class BankCardInfoViewHe extends BaseLFView implements View.OnClickListener,
		MainActivity.OnActivityReturnBitmap,AbstractSpinerAdapter.IOnItemSelectListener,ILFMsgListener {

	private Context context = null;
	private View view = null;
	private Button btn_bankcardinfo_he, btn_bankcardinfo_he2;
	private LinearLayout hn_btn_back;
	private TextView tv_title;
	/**
	 * Full-size decode of the most recent photo; it is overwritten on each capture, and only the
	 * one held at the end is recycled in OnDestroy, while the halved copies live in mBItmap.
	 */
	private Bitmap imgeBitmap;
	// 输入框
	private EditText et_bankname1, et_bankinfo2, et_bf_bank_hisname;
	private TextView et_bankinfo1;
	private ImageView iv_bankcarinfo1, iv_bankcarinfo2, iv_bankcarinfo3;
	private LinearLayout ll_1;//添加spinner控件
	private BaseApplication mApplication;
	private Dialog processDialog;
	// 相机路径
	private String bImage;
	// 图片类型
	private int ImageType = -2;
	/**
	 * Halved photos by slot; submit sends index 0 as cardimg, 1 as cardbackimg and 2 as
	 * bankcardpic, and the submit check requires all three to be non-null.
	 */
	private Bitmap[] mBItmap = new Bitmap[3];

	private String appCaseno;
	private String carownphone2;
	private String dutytype2;
	private String carownname2;
	private String casecarno2;
	private String feepaymoney2;

	private EntityBean bankinfoBean;
	/**
	 * Options shown by the ll_1 popup; the chosen entry becomes the card type text in
	 * et_bankinfo1.
	 */
	private List<String> carnoList;

	public BankCardInfoViewHe(Context context) {
		super(context);
		this.context = context;
		// The cast runs before the instanceof test, so context must be a MainActivity for
		// construction to succeed.
		mApplication = ((MainActivity) context).getAppData();
		if(context instanceof MainActivity){
			((MainActivity)context).setOnActivityReturnBitmap(this);
		}
	}

	/**
	 * initView reads bankinfoBean, so this constructor, with a non-null bean, must be the one used
	 * before init runs.
	 */
	public BankCardInfoViewHe(Context context, EntityBean bankInfo, String appCaseNo, List<String> carlist) {
		super(context);
		this.context = context;
		mApplication = ((MainActivity) context).getAppData();
		if(context instanceof MainActivity){
			((MainActivity)context).setOnActivityReturnBitmap(this);
		}
		appCaseno = appCaseNo;
		bankinfoBean = bankInfo;
		carnoList = carlist;
	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	@Override
	public void refresh() {

	}

	@Override
	public void init() {
		// initView must run first: regEvent skips views that are still null, and initHelpView and
		// the scroll listener both use the inflated view.
		initView();
		regEvent(true);
		initHelpView(view,appCaseno);
		setScrollLisener(view.findViewById(R.id.bankinfohe_sv));
	}

	private void initView() {
		this.view = View.inflate(context, R.layout.view_bankcardinfohe, null);
		btn_bankcardinfo_he = (Button) view.findViewById(R.id.btn_bankcardinfo_he);
		btn_bankcardinfo_he2 = (Button) view.findViewById(R.id.btn_bankcardinfo_he2);
		iv_bankcarinfo1 = (ImageView) view.findViewById(R.id.iv_bankcarinfo1);
		iv_bankcarinfo2 = (ImageView) view.findViewById(R.id.iv_bankcarinfo2);
		iv_bankcarinfo3 = (ImageView) view.findViewById(R.id.iv_bankcarinfo3);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("银行卡信息");

		ll_1 = (LinearLayout)view.findViewById(R.id.ll_1);
		et_bankinfo1 = (TextView) view.findViewById(R.id.et_bankinfo1);
		et_bankname1 = (EditText) view.findViewById(R.id.et_bankname1);
		et_bankinfo2 = (EditText) view.findViewById(R.id.et_bankinfo2);
		et_bf_bank_hisname = (EditText) view.findViewById(R.id.et_bf_bank_hisname);
		
		// Each value is cast to String, so every key must hold a String or be absent; the phone
		// and plate are sent unchanged with both requests.
		carownphone2 = (String) bankinfoBean.get("carownphone");//手机号直接存入
		dutytype2 = (String) bankinfoBean.get("dutytype");
		carownname2 = (String) bankinfoBean.get("carownname");
		casecarno2 = (String) bankinfoBean.get("casecarno");//车牌号直接存入
		feepaymoney2 = (String) bankinfoBean.get("feepaymoney");//理算的金额

		// Pre-fills the insured name, which the user may edit; submit sends the edited text, while
		// messageRemind sends the original carownname2.
		et_bf_bank_hisname.setText(carownname2);
		String string = context.getResources().getString(R.string.bankinfo_commit);
		// Colours the "提交" part of the resource string white on the button.
		btn_bankcardinfo_he.setText(CommontUtils.changeStrColor(string,"提交",Color.WHITE));
	}

	/**
	 * One method sets or clears every click listener and the framework message listener, so
	 * OnDestroy undoes exactly what init set up.
	 */
	private void regEvent(boolean reg) {
		if (btn_bankcardinfo_he != null) {
			btn_bankcardinfo_he.setOnClickListener(reg ? this : null);
		}
		if (btn_bankcardinfo_he2 != null) {
			btn_bankcardinfo_he2.setOnClickListener(reg ? this : null);
		}
		if (iv_bankcarinfo1 != null) {
			iv_bankcarinfo1.setOnClickListener(reg ? this : null);
		}
		if (iv_bankcarinfo2 != null) {
			iv_bankcarinfo2.setOnClickListener(reg ? this : null);
		}
		if (iv_bankcarinfo3 != null) {
			iv_bankcarinfo3.setOnClickListener(reg ? this : null);
		}
		if (ll_1 != null) {
			ll_1.setOnClickListener(reg ? this : null);
		}
		if (hn_btn_back != null) {
			hn_btn_back.setOnClickListener(reg ? this : null);
		}
		if (reg) {
			addILFMsgListener(this);
		} else {
			removeILFMsgListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			// Cleanup runs before closing so the activity callback and the listeners are removed
			// together with the form.
			OnDestroy();
			closeForm();
			break;
		case R.id.ll_1:
			// The selection comes back through onItemClick, with ll_1 passed as the view.
			UiUtil.showSelectPopWindow(context, carnoList, this, ll_1,true);
			break;
		case R.id.iv_bankcarinfo1:
			// The slot must be set before getCamera, because the result callback reads it to
			// decide where the photo goes.
			ImageType = 0;
			getCamera("身份证正面",null,R.mipmap.sfz_8);
			break;
		case R.id.iv_bankcarinfo2:
			ImageType = 1;
			getCamera("身份证反面",null,R.mipmap.sfz_7);
			break;
		case R.id.iv_bankcarinfo3:
			ImageType = 2;
			getCamera("银行卡正面",null,R.mipmap.card_6);
			break;
		case R.id.btn_bankcardinfo_he://提交
			if (checkData()) {
				// 判断图片是否采集完成，再进行提交
				for (int i = 0; i < 3; i++) {
					if (mBItmap[i] == null) {
						UiUtil.showToast(context, "请完成拍照后提交");
						break;
					} else {
						if (i == 2) {
							submitBankCardInfo();
						}
					}
				}
			}
			break;
		case R.id.btn_bankcardinfo_he2:
			// Sends the reminder without validation or photos, using whatever the text fields
			// currently hold, even if empty.
			messageRemind();
			break;
		default:
			break;
		}
	}

	@Override
	public Object onLFMsg(int msgid, Object... args) {
		// Framework message id -10 unwinds back to the main view.
		if (msgid == -10) {
			((MainActivity) context).backToMainView();//清理退栈
		}
		return null;
	}

	// 数据或者用户非法输入判断
	private boolean checkData() {
		// Checks run in screen order (name, card type, card number, opening address), and only the
		// first empty field gets a toast; trim makes whitespace-only input count as empty.
		boolean judge = false;
		String name_Str = et_bf_bank_hisname.getText().toString().trim();
		if (TextUtils.isEmpty(name_Str)) {
			UiUtil.showToast(context, "请输入被保险人姓名");
		}else {
			String name_info1 = et_bankinfo1.getText().toString().trim();
			if (TextUtils.isEmpty(name_info1)) {
				UiUtil.showToast(context, "请选择银行卡类型");
			}else {
				String name_info2 = et_bankname1.getText().toString().trim();
				if(TextUtils.isEmpty(name_info2)){
					UiUtil.showToast(context, "请输入正确的银行卡号");
				}else {
					String name_info3 = et_bankinfo2.getText().toString().trim();
					if(TextUtils.isEmpty(name_info3)){
						UiUtil.showToast(context,	"请输入正确的开户地址");
					}
					else {
						judge = true;
					}
				}
			}
		}
		return judge;
	}

	/**
	 * 跳转到照相界面
	 */
	public void getCamera(String title,String titleBottom,int resourceId) {
		// Without camera permission nothing is launched, and ImageType stays set with no result
		// pending.
		if(PermissionHelper.checkCameraPermissions(context)){
			Intent intent = new Intent(getContext(),HeNanSurfaceViewCameraActivity.class);
			Bundle bundle = new Bundle();
			// Extras are added only when present: empty titles and a zero resource id are left out
			// of the bundle.
			if (!StringUtils.isEmpty(title)) {
				bundle.putString("title",title);
			}
			if (!StringUtils.isEmpty(titleBottom)) {
				bundle.putString("titleBottom",titleBottom);
			}
			if (resourceId != 0) {
				bundle.putInt("backGroundResourceId",resourceId);
			}
			intent.putExtras(bundle);
			// The result returns to MainActivity with request code 112 and reaches
			// activityReturnBitmap through the callback registered in the constructor.
			if(context instanceof MainActivity){
				((MainActivity)context).startActivityForResult(intent, 112);
			}
		}
	}

	/**
	 * 提交图片信息
	 */
	private void  submitImageInfo(String imageinfo) {
		//	提交图片
		String uid = mApplication.getKckpName();
		String token = mApplication.getToken();
		// No listener is passed, so the outcome of this call is not observed here.
		ApiImpI.getInstance(context.getApplicationContext()).submitImageInfo(appCaseno, uid, token, imageinfo, null);
	}

	/**
	 * 提交银行卡信息
	 */
	private void submitBankCardInfo() {
		// Every callback dismisses the dialog behind an isShowing check, so onError followed by
		// onFinished dismisses it only once.
		processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
		EntityBean bean = new EntityBean();
		mApplication.getLoginInfo().getBean("userinfo");

		bean.set("appcaseno",appCaseno);
		bean.set("uid", mApplication.getKckpName());
		bean.set("token", mApplication.getToken());
		// Photos are sent as byte arrays, which relies on all three slots being filled, as the
		// submit check in onClick requires.
		bean.set("cardimg",CommontUtils.Bitmap2Bytes(mBItmap[0]));
		bean.set("cardbackimg",CommontUtils.Bitmap2Bytes(mBItmap[1]));
		bean.set("bankcardpic",CommontUtils.Bitmap2Bytes(mBItmap[2]));

		EntityBean dfBean = new EntityBean();
		dfBean.set("carownname", et_bf_bank_hisname.getText().toString().trim());
		dfBean.set("carownphone", carownphone2);
		dfBean.set("casecarno", casecarno2);
		dfBean.set("bussisinsuredbkname", et_bankinfo1.getText().toString().trim());
		dfBean.set("bussisinsuredbkcardno", et_bankname1.getText().toString().trim());
		dfBean.set("banklocation", et_bankinfo2.getText().toString().trim());

		// Party details go in a nested bean under "casecar", beside the case number and
		// credentials.
		bean.set("casecar",dfBean);

		LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/kckpSaveBankCardInfo",
				bean, new LoadDataManagerFather.OnRequestCompleteListener() {

					@Override
					public void onSuccess(String arg0, String arg1, Object arg2) {
						if(processDialog != null && processDialog.isShowing()){
							processDialog.dismiss();
						}
						EntityBean result = (EntityBean) arg2;
						String restate = result.getString("restate");
						String redes = result.getString("redes");
						// Only restate "1" counts as saved: image info "1" is then sent and the
						// check view opens with the case number and 3. Any other state shows the
						// server's redes text.
						if("1".equals(restate)){
							//银行卡保存成功，再请求接口
							submitImageInfo("1");
							AccidentCheckView accidentCheckView = new AccidentCheckView(context, appCaseno,3);
							FrameworkManager.getInstance()
									.showNewForm(context, accidentCheckView);
						}else {
							UiUtil.showToast(context, redes);
						}
					}
					@Override
					public void onError(String arg0, String arg1, LoadDataManagerFather.ResultType arg2) {
						if(processDialog != null && processDialog.isShowing()){
							processDialog.dismiss();
						}
						// Only Failure and NoNetWorks produce a message; any other result type
						// just closes the dialog.
						if(arg2 == LoadDataManagerFather.ResultType.Failure){
							UiUtil.showToast(context, "连接超时，请检查网络后重试。");
						}else if(arg2 == LoadDataManagerFather.ResultType.NoNetWorks){
							UiUtil.showToast(context, "无网络连接，请检查您的网络");
						}
					}
					@Override
					public void onFinished(String arg0, String arg1) {
						if(processDialog != null && processDialog.isShowing()){
							processDialog.dismiss();
						}
					}
				});
	}

	
	@Override
	public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any OK result carrying an "image" path lands in the slot
		// named by ImageType.
		if (resultCode == Activity.RESULT_OK) {
				bImage = data.getExtras().getString("image");

				if (bImage != null) {
					imgeBitmap = BitmapFactory.decodeFile(bImage);
					// The stored copy is half size on each axis, so a 4000x3000 photo becomes
					// 2000x1500 and keeps a quarter of the pixels.
					Bitmap halfbitmap = bitmapNewWaH(imgeBitmap);
					mBItmap[ImageType] = halfbitmap;
					setPicToView();
				}
		}
	}

	// 将拍照的图片设置到imageview当中
	private void setPicToView() {
		// Shows the stored photo only in the tile for the slot just filled; any other value leaves
		// the tiles unchanged.
		switch (ImageType) {
		case 0:
			iv_bankcarinfo1.setImageBitmap(mBItmap[0]);
			break;
		case 1:
			iv_bankcarinfo2.setImageBitmap(mBItmap[1]);
			break;
		case 2:
			iv_bankcarinfo3.setImageBitmap(mBItmap[2]);
			break;
		}
	}

	// spinner回调
	@Override
	public void onItemClick(int pos,View view) {
		// Only the ll_1 popup is handled, and pos indexes carnoList.
		switch (view.getId()) {
			case R.id.ll_1:
				et_bankinfo1.setText(carnoList.get(pos));
				break;
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @param imgeBitmap2
	 * @return
	 */
	private Bitmap bitmapNewWaH(Bitmap imgeBitmap2) {
		// 获得图片的宽高
		int width = imgeBitmap2.getWidth();
		int height = imgeBitmap2.getHeight();

		// Both axes scale by 0.5 with filtering on; createBitmap over the full width and height
		// applies the matrix to the whole image.
		float scaleWidth = (float) 0.5;
		float scaleHeight = (float) 0.5;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbitmap = Bitmap.createBitmap(imgeBitmap2, 0, 0, width, height, matrix, true);
		return newbitmap;
	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// The callback is removed before mBItmap is nulled below, since activityReturnBitmap
		// writes into that array.
		if (context instanceof MainActivity) ((MainActivity) context).removeOnActivityReturnBitmap(this);
		regEvent(false);
		view = null;
		bankinfoBean = null;// 移除前序页带过来的参数
		if (imgeBitmap != null && !imgeBitmap.isRecycled()) {
			imgeBitmap.recycle();
		}
		imgeBitmap = null;
		mBItmap = null;
		// Releases whatever bitmaps the three photo tiles still hold.
		RecycleBitmap.recycleImageView(iv_bankcarinfo1);
		RecycleBitmap.recycleImageView(iv_bankcarinfo2);
		RecycleBitmap.recycleImageView(iv_bankcarinfo3);
	}

	/**
	 * 向对方发送填写银行卡信息的提醒短信
	 */
	private void messageRemind() {
			// Same request shape as submitBankCardInfo but without photos. On restate "1" a toast
			// confirms and the view returns to main; otherwise redes is shown.
			processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
			EntityBean bean = new EntityBean();
			mApplication.getLoginInfo().getBean("userinfo");
			bean.set("appcaseno",appCaseno);
			bean.set("uid", mApplication.getKckpName());
			bean.set("token", mApplication.getToken());
			EntityBean dfBean = new EntityBean();
			// The owner name comes from the bean, not from the edited name field.
			dfBean.set("carownname", carownname2);
			dfBean.set("carownphone", carownphone2);
			dfBean.set("casecarno", casecarno2);
			dfBean.set("bussisinsuredbkname", et_bankinfo1.getText().toString().trim());
			dfBean.set("bussisinsuredbkcardno", et_bankname1.getText().toString().trim());
			dfBean.set("banklocation", et_bankinfo2.getText().toString().trim());
			bean.set("casecar",dfBean);
			LoadDataManagerCar.getInstance(context).callService(null, mApplication.getServerUrl(), "kckphnapprest/sendInputBankMsg",
					bean, new LoadDataManagerFather.OnRequestCompleteListener() {
						@Override
						public void onSuccess(String arg0, String arg1, Object arg2) {
							if(processDialog != null && processDialog.isShowing()){
								processDialog.dismiss();
							}
							EntityBean result = (EntityBean) arg2;
							String restate = result.getString("restate");
							String redes = result.getString("redes");
							if("1".equals(restate)){
								UiUtil.showToast(context, "已成功向对方发送提醒短信");
								((MainActivity)context).backToMainView();
							}else {
								UiUtil.showToast(context, redes);
							}

						}
						@Override
						public void onError(String arg0, String arg1, LoadDataManagerFather.ResultType arg2) {
							if(processDialog != null && processDialog.isShowing()){
								processDialog.dismiss();
							}
							if(arg2 == LoadDataManagerFather.ResultType.Failure){
								UiUtil.showToast(context, "连接超时，请检查网络后重试。");
							}else if(arg2 == LoadDataManagerFather.ResultType.NoNetWorks){
								UiUtil.showToast(context, "无网络连接，请检查您的网络");
							}
						}
						@Override
						public void onFinished(String arg0, String arg1) {
							if(processDialog != null && processDialog.isShowing()){
								processDialog.dismiss();
							}
						}
					});
	}
}
