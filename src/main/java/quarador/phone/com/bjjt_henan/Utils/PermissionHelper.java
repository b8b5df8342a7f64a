/*
 * Checks runtime permissions and, when one is missing, requests it through the Activity behind the
 * given Context, always with request code 233. The user's answer arrives later in that Activity's
 * permission-result callback under that code. Each check method returns true only when the
 * permission is already held; a false return means a request has just been issued.
 * selfPermissionGranted decides the grant state from the platform level and the target SDK.
 * showPermissionDialog offers a path to the app's system settings page.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import quarador.phone.com.bjjt_henan.R;

public class PermissionHelper {
    /**
     * 获取拍照权限
     * 返回是否有权限去拍照
     */
    public static boolean checkCameraPermissions(Context context){
        // Camera is checked first; when it is missing, camera and storage are requested together
        // in one dialog and false is returned. When camera is held, the result depends on storage
        // alone, which may trigger its own single-permission request.
        boolean isGranted=false;
        if(!selfPermissionGranted(context,Manifest.permission.CAMERA)){
            ActivityCompat.requestPermissions(((Activity)context), new String[]{
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 233);
        }else{
            isGranted=checkPermissions(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return  isGranted;
    }

    /**
     * 获取定位权限
     */
    public static boolean checkLocPermissions(Context context){
        return checkPermissions(context,Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkPhonePermissions(Context context){

        return checkPermissions(context,Manifest.permission.CALL_PHONE);
    }


    /**
     * 获取相关权限
     */
    public static boolean checkPermissions(Context context,String permissions){
        boolean isGranted=false;
        if(!selfPermissionGranted(context, permissions)){
            // The context is cast to Activity, so callers must pass an Activity rather than an
            // application context.
            ActivityCompat.requestPermissions(((Activity)context), new String[]{
                    permissions}, 233);
        }else{
              isGranted=true;
        }
        return  isGranted;
    }

    public static void showPermissionDialog(final Context context,String msg,final  boolean isClose){
        UiUtils.showDialog(context, R.mipmap.warn, null, msg,
                "取消",
                "设置权限",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel does nothing beyond finishing the Activity, and only when isClose
                        // is true.
                        if(isClose){
                            ((Activity)context).finish();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI points the settings screen at this app's own details
                        // page rather than a general list.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                        if(isClose){
                            ((Activity)context).finish();
                        }
                    }
                }
        );
    }

    /*
         * 判断是否授权过相关权限
         */
    public static boolean selfPermissionGranted(Context context,String permission) {
        // For Android < Android M, self permissions are always granted.
        boolean result = true;

        int targetSdkVersion = getTargetVersion(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= Android M, we can
                // use Context#checkSelfPermission
                result = context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
            } else {
                // targetSdkVersion < Android M, we have to use PermissionChecker
                result = PermissionChecker.checkSelfPermission(context, permission)
                        == PermissionChecker.PERMISSION_GRANTED;
            }
        }

        return result;
    }

    private static int getTargetVersion(Context context) {
        // Stays 0 when the package lookup fails, which sends selfPermissionGranted down the
        // PermissionChecker branch on M and above.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return targetSdkVersion;
    }
}
