/*
 * Map page that plots accident positions passed in the jsonString extra. On the first location
 * fix, searchOnline parses the extra's data array and adds one marker per entry, or shows a
 * picture dialog when no array is found. Tapping a marker shows its address under a fixed time
 * label, and each fix writes the located city into tv_register.
 */
package quarador.phone.com.bjjt_henan.NativePage;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import quarador.phone.com.bjjt_henan.R;

public class MapAroundAccidentActivity extends MapAbstract {

    private JSONArray jsonArray;
    private TextView cityTV;

    @Override
    protected int getView() {
        return R.layout.activity_around_accident_map;
    }

    @Override
    protected String getTitleText() {
        // The title is empty, and initNeedView hides titleTV as well.
        return "";
    }

    @Override
    protected int getOffset(View view, Bundle extras, LatLng latLng) {
        // phoneTV is hidden because accident markers carry only createtime and imageaddress in
        // their extras. The returned icon height lifts the window above the marker.
        nameTV.setText("近1小时之内");
        addTV.setText(extras.getString("imageaddress"));
        phoneTV.setVisibility(View.GONE);
        //偏移量------直接获取图片高度即可
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_accident_car);
        return image.getHeight();
    }

    @Override
    protected float getScale() {
        return 15f;
    }

    @Override
    protected int getDescriptorIcon() {
        return R.mipmap.icon_accident_car;
    }

    @Override
    protected void initNeedView() {
        titleTV.setVisibility(View.INVISIBLE);
        cityTV = (TextView) findViewById(R.id.tv_register);
    }

    @Override
    protected void searchOnline() {
        String jsonString = getIntent().getStringExtra("jsonString");
        // A missing or empty extra, or JSON without a data array, leaves jsonArray null and leads
        // to the dialog instead of markers.
        if (jsonString != null && !"".equals(jsonString)) {
            JSONObject object = JSON.parseObject(jsonString);
            jsonArray = object.getJSONArray("data");
        }
        if (jsonArray == null) {
            showImgWindow();
        } else {
            for (int x = 0; x < jsonArray.size(); x++) {
                showAccidentPosition(jsonArray.getJSONObject(x));
            }
        }
    }

    @Override
    protected void locationSuccessChild(BDLocation location) {
        String cityName = location.getCity();
        // cityTV is looked up in initNeedView, which runs before location starts; the null check
        // covers a layout without that view.
        if (cityTV != null) {
            cityTV.setText(cityName);
            cityTV.setVisibility(View.VISIBLE);
        }
    }

    //展示坐标
    private void showAccidentPosition(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        //解析事故位置的纬度经度
        double sLatitude = Double.parseDouble(jsonObject.getString("imagelat"));
        double sLongitude = Double.parseDouble(jsonObject.getString("imagelon"));
        LatLng sLatLng = new LatLng(sLatitude, sLongitude);
        OverlayOptions option = new MarkerOptions().position(sLatLng).icon(mDescriptor);
        //返回事故车辆的Marker点
        Marker mMarker = (Marker) baiduMap.addOverlay(option);
        //设置气泡参数
        Bundle extraInfo = new Bundle();
        extraInfo.putString("createtime",jsonObject.getString("createtime"));
        extraInfo.putString("imageaddress",jsonObject.getString("imageaddress"));
        mMarker.setExtraInfo(extraInfo);
    }

    private void showImgWindow() {
        // Shows a fixed layout in a dialog styled by AlertDialogStyle when there is no accident
        // list to plot.
        Dialog infoDialog = new Dialog(this, R.style.AlertDialogStyle);
        infoDialog.setContentView(R.layout.baidumap_infowindow_picview);
        infoDialog.show();
    }
}
