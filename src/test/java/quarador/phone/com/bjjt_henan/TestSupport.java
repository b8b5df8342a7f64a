package quarador.phone.com.bjjt_henan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import java.util.ArrayList;
import quarador.phone.com.bjjt_henan.compensate.HeNanSurfaceViewCameraActivity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quarador.android.Form;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerCar;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import kckpserver.KckpServer;
import quarador.phone.com.bjjt_henan.Utils.ApiImpI;
import quarador.phone.com.bjjt_henan.Utils.DialogUtils;
import quarador.phone.com.bjjt_henan.Utils.UiUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared helpers of the tests. */
public final class TestSupport {

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper until the condition holds (work posted from the background, e.g. server answers). */
    public static void waitFor(String what, Condition condition) {
        // frames run only as the clock moves: the home screen's endless pulse animation would keep idle() busy
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast()
                        + ", dialogs: " + describe() + ")");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the requests on their way be answered and the answers reach the screens. */
    public static void settle() {
        final ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(LoadDataManagerFather.class, "executor");
        final long[] quietSince = {0};
        waitFor("answers to arrive", new Condition() {
            public boolean holds() {
                if (loads.getActiveCount() > 0) {
                    quietSince[0] = 0;
                } else if (quietSince[0] == 0) {
                    quietSince[0] = System.currentTimeMillis();
                }
                return quietSince[0] != 0 && System.currentTimeMillis() - quietSince[0] > 200;
            }
        });
    }

    private static String describe() {
        StringBuilder s = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            s.append(d.getClass().getName()).append(d.isShowing() ? " showing " : " closed ");
            if (d.getWindow() != null) {
                texts(d.getWindow().getDecorView(), s);
            }
            s.append("; ");
        }
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof android.widget.TextView) {
            s.append('[').append(((android.widget.TextView) v).getText()).append(']');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                texts(((android.view.ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    private static KckpServer server;
    /** The phone of the user that loggedInMain registered last. */
    public static String loggedInPhone;
    private static long phones = System.currentTimeMillis() % 100000000L;

    /** The server replacement, on the port the app's settings name. */
    public static synchronized void startServer() {
        if (server == null) {
            try {
                server = KckpServer.start(18686);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** GET of an outside party's endpoint of the server replacement (path with its query), as JSON. */
    public static JSONObject outside(String pathAndQuery) {
        startServer();
        try (InputStream in = new URL("http://localhost:18686/outside/" + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(KckpServer.readAll(in), "UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A test's start: the server runs, frames wait for the clock, and the app's singletons from an earlier test
     * (which hold that test's application, activity and dialogs) are dropped, as a new process would have them.
     */
    public static void freshStart() {
        // answers to an earlier test's requests would reach this test's main looper: let them land, then drop them
        ThreadPoolExecutor loads = ReflectionHelpers.getStaticField(LoadDataManagerFather.class, "executor");
        long end = System.currentTimeMillis() + 10000;
        while (loads.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        Shadow.<ShadowPausedMessageQueue>extract(Looper.getMainLooper().getQueue()).reset();
        startServer();
        ShadowChoreographer.setPaused(true);
        ReflectionHelpers.setStaticField(DialogUtils.class, "process_dialog", null);
        ReflectionHelpers.setStaticField(UiUtils.class, "dialog1", null);
        ReflectionHelpers.setStaticField(UiUtils.class, "textView", null);
        ReflectionHelpers.setStaticField(ApiImpI.class, "instance", null);
        ReflectionHelpers.setStaticField(LoadDataManagerCar.class, "instance", null);
        ReflectionHelpers.setStaticField(LoadDataManager4.class, "instance", null);
        ReflectionHelpers.setStaticField(FrameworkManager.class, "instance", null);
    }

    /** The form on top of the framework's stack. */
    public static LFView top() {
        for (int level = 80; level > 0; level--) {
            Form form = FrameworkManager.getInstance().getForm(level);
            if (form != null) {
                return form.getLFView();
            }
        }
        return null;
    }

    /** Waits until a form of this type is on top, and gives it. */
    public static <T extends LFView> T topIs(final Class<T> type) {
        waitFor(type.getSimpleName(), new Condition() {
            public boolean holds() {
                return type.isInstance(top());
            }
        });
        return type.cast(top());
    }

    /** A phone number no user has yet. */
    public static synchronized String newPhone() {
        return String.format("139%08d", ++phones % 100000000L);
    }

    /** The last SMS code the gateway sent to this phone. */
    public static String smsCode(String phone) {
        JSONObject sms = outside("sms?phone=" + phone);
        return sms.getJSONObject("data") == null ? null : sms.getJSONObject("data").getString("code");
    }

    public static Dialog shownDialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
    }

    /** MainActivity in which a new user has registered by phone through the login form; the home form is shown. */
    public static MainActivity loggedInMain() {
        freshStart();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final String phone = newPhone();
        loggedInPhone = phone;
        ((EditText) main.findViewById(R.id.et_login1)).setText(phone);
        main.findViewById(R.id.login_tv_getcode).performClick();
        waitFor("registration dialog", new Condition() {
            public boolean holds() {
                return shownDialogWith(R.id.et_getvalidcode) != null;
            }
        });
        Dialog dialog = shownDialogWith(R.id.et_getvalidcode);
        waitFor("picture code", new Condition() {
            public boolean holds() {
                return "1".equals(outside("piccode").getString("restate"));
            }
        });
        settle();
        ((EditText) dialog.findViewById(R.id.et_getvalidcode)).setText(outside("piccode").getJSONObject("data").getString("code"));
        ((CheckBox) dialog.findViewById(R.id.dialog_cb)).setChecked(true);
        dialog.findViewById(R.id.dialog_btn_confirm).performClick();
        waitFor("SMS code", new Condition() {
            public boolean holds() {
                return smsCode(phone) != null;
            }
        });
        ((EditText) main.findViewById(R.id.et_login2)).setText(smsCode(phone));
        main.findViewById(R.id.bt_login_ensure).performClick();
        waitFor("home screen", new Condition() {
            public boolean holds() {
                View tabs = main.findViewById(R.id.newmain_rgroup);
                return tabs != null && tabs.isShown();
            }
        });
        return main;
    }

    private TestSupport() {
    }

    /** Robolectric's camera (a device), whose pictures are a small JPEG as a real camera's are, not empty. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, null);
            if (jpeg != null) {
                Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
                picture.eraseColor(Color.DKGRAY);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    /**
     * The user takes the photo the app asked for: the camera screen it started for a result gets its surface, the
     * shutter is tapped, and the screen's result goes back to the host. Needs @Config(shadows = PictureCamera.class).
     */
    public static void takePhoto(Activity host) {
        final ShadowActivity hostShadow = shadowOf(host);
        waitFor("the camera screen", new Condition() {
            public boolean holds() {
                return hostShadow.peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = hostShadow.getNextStartedActivityForResult();
        HeNanSurfaceViewCameraActivity camera = Robolectric.buildActivity(HeNanSurfaceViewCameraActivity.class, started.intent).setup().get();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.sv_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.iv_photo).performClick();
        shadowOf(host).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }
}
