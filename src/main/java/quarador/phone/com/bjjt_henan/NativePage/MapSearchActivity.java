/*
 * Shows claim centers near the user: searchOnline parses the intent extra "jsonString", walks its
 * "data" array and adds a marker for each entry within 10000 of curLatLng. Each marker carries the
 * center's name, address and phone in a Bundle under the keys that getOffset later reads back into
 * the info views. getOffset returns the height of the marker icon bitmap.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.Point;

import quarador.phone.com.bjjt_henan.R;

public class MapSearchActivity extends MapAbstract {

    /**
     * Holds the "data" array of the parsed extra; it stays null when the extra is missing or
     * empty, and then no markers are added.
     */
    private JSONArray jsonArray;


    @Override
    protected int getView() {
        return R.layout.activity_search_map;
    }

    @Override
    protected String getTitleText() {
        return "附近理赔中心";
    }

    @Override
    protected float getScale() {
        return 14f;
    }

    @Override
    protected int getDescriptorIcon() {
        return R.mipmap.icon_search_point;
    }

    @Override
    protected int getOffset(View view, Bundle bundle, LatLng centerLatLng) {
        //设置标注点信息
        nameTV.setText(bundle.getString("centername"));
        addTV.setText(bundle.getString("centeraddress"));
        phoneTV.setText("电话：" + bundle.getString("centerphone"));
        // The value returned is the pixel height of the marker icon, and the bitmap is decoded
        // again on every call.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_search_point);

        return bitmap.getHeight();
    }

    @Override
    protected void initNeedView() {

    }

    @Override
    protected void locationSuccessChild(BDLocation location) {

    }

    @Override
    protected void searchOnline() {
        String jsonString = getIntent().getStringExtra("jsonString");

        // A null or empty extra skips parsing entirely.
        if (jsonString != null && !"".equals(jsonString)){
            JSONObject jsonObject = JSON.parseObject(jsonString);
            jsonArray = jsonObject.getJSONArray("data");
        }

        if (jsonArray != null){
            for (int x=0;x<jsonArray.size();x++){
                showNearbyPosition(jsonArray.getJSONObject(x));
            }
        }
    }

    //显示附近的点
    private void showNearbyPosition(JSONObject jsonObject){
        if (jsonObject != null){
            // Reads gisp_x as latitude and gisp_y as longitude; both arrive as strings and are
            // parsed to double.
            double lat = Double.parseDouble(jsonObject.getString("gisp_x"));
            double lon = Double.parseDouble(jsonObject.getString("gisp_y"));
            LatLng latLng = new LatLng(lat,lon);

            //计算两点的距离
            double distance = getDistance(curLatLng,latLng);
            // Only points closer than 10000 get a marker; the caller treats getDistance as metres,
            // so this is a 10 km radius.
            if (distance < 10000){ //10公里覆盖范围
                //显示标签
                OverlayOptions option = new MarkerOptions()
                        .position(latLng)
                        .icon(mDescriptor);
                // The cast holds because marker options make addOverlay return a Marker.
                Marker marker = (Marker) baiduMap.addOverlay(option);
                //传入地址字符串
                Bundle bundle = new Bundle();
                // These keys must match the ones getOffset reads from the bundle.
                bundle.putString("centername",jsonObject.getString("centername"));
                bundle.putString("centeraddress",jsonObject.getString("centeraddress"));
                bundle.putString("centerphone",jsonObject.getString("centerphone"));
                marker.setExtraInfo(bundle);
            }
        }
    }

    /**
     * @param paramLatLng1 坐标1
     * @param paramLatLng2 是坐标2
     * @return 返回的是两个坐标点的距离
     */
    public static double getDistance(LatLng paramLatLng1, LatLng paramLatLng2) {
        // Returns -1 when either point is null or cannot be converted; otherwise both points are
        // converted to planar points and the distance between them is returned.
        double d = -1.0D;
        if ((paramLatLng1 == null) || (paramLatLng2 == null)) {
            return d;
        }
        Point localPoint1 = CoordUtil.ll2point(paramLatLng1);
        Point localPoint2 = CoordUtil.ll2point(paramLatLng2);
        if ((localPoint1 == null) || (localPoint2 == null)) {
            return d;
        }
        d = CoordUtil.getDistance(localPoint1, localPoint2);
        return d;
    }

}
