package quarador.phone.com.bjjt_henan.wxapi;

import com.quarador.qqandweixin.login.FatherWXEntryActivity;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its login and share results.
 */
public class WXEntryActivity extends FatherWXEntryActivity {
}
