/*
 * Runs a one-second countdown on a TextView by reposting message 0 to a Handler. Each tick
 * disables the view and shows the seconds left. At zero, the view is re-enabled, its text is reset
 * and the counter returns to 60. stopCount cancels the countdown early, and destroy drops the
 * handler and view so later calls do nothing.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * 短信验证码倒计时逻辑
 */

public class CodeCountHelper {
    private Handler handler;
    private TextView textView;
    private int time = 60;
    public CodeCountHelper(TextView textView){
        this.textView = textView;
        handler = new MyHandler(this);
    }

    public void startCount(){
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void stopCount(){
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (textView!=null) {
            textView.setEnabled(true);
            textView.setText("发送验证码");
        }
        time= 60;
    }

    public void destroy(){
        if (handler != null) {
            handler.removeMessages(0);
            handler = null;
        }
        textView =null;
    }

    /**
     * A static class holding only a weak reference, so pending delayed messages do not keep the
     * helper alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CodeCountHelper> reference;

        public MyHandler(CodeCountHelper helper){
            reference = new WeakReference<>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CodeCountHelper helper = reference.get();
            if (null != helper){
                if (helper.time > 0){
                    helper.textView.setEnabled(false);
                    // Post-decrement shows the current value before lowering it: 60 is shown first
                    // and 1 last, then the next tick sees 0 and ends.
                    helper.textView.setText("剩余" + helper.time-- + "秒");
                    helper.handler.sendEmptyMessageDelayed(0, 1000);
                }else {
                    helper.textView.setEnabled(true);
                    // The text here differs from the text stopCount sets.
                    helper.textView.setText("重发验证码");
                    helper.time = 60;
                }
            }
        }
    }
}
