/*
 * Shows one record fetched by its SusLostID and lets the user share it through five share buttons.
 * onCreate stores the id from the intent and starts getItemInfo, whose response fills the
 * description, address, face grid, picture pager with its dots and a map marker, and sets the
 * share text. A share click goes through share, which needs the record's diffusion URL: it uses
 * the value cached on lostObject, or first requests it, caches it and then shares. The map view's
 * lifecycle follows the activity's through onPause, onResume and onDestroy.
 */
package com.telvorio.rjxz.fb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.ShareSDKManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.telvorio.rjxz.Constants;
import com.telvorio.common.ImageLoader;
import com.telvorio.common.StringUtil;
import com.telvorio.common.Util;
import com.telvorio.net.INetWork;
import com.telvorio.net.NetWork;
import com.telvorio.rjxz.R;
import com.telvorio.rjxz.RjxzApplication;
import com.telvorio.rjxz.xrqs.ItemGridAdapter;
import com.telvorio.rjxz.xrqs.ShowOriPicActivity;
import com.telvorio.rjxz.xrqs.ViewPagerAdapter;
import com.telvorio.rjxz.yssc.SuspectedLostObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpShareActivity extends Activity implements View.OnClickListener {
    private ScrollView scrollView;
    private TextView tzms;
    private TextView fxdd;
    private GridView gv;
    private ViewPager vp;
    private LinearLayout layout_dots;
    private ViewPagerAdapter adapter;
    private ImageLoader loader;

    /**
     * Created on the main thread in onCreate and handed to every NetWork request this screen
     * makes.
     */
    private Handler mHandler;

    /**
     * State shared between the detail and share requests: it carries the id, the telephone number,
     * the face URLs and, once fetched, the diffusion URL.
     */
    private SuspectedLostObject lostObject = new SuspectedLostObject();
    private ItemGridAdapter itemAdapter;

    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Share text; it stays null until the detail request succeeds, so a share before then passes
     * null.
     */
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RjxzApplication.getInstance().addActivity(this);
        setContentView(R.layout.sp_share_activity);

        mHandler = new Handler();

        mMapView = (MapView) findViewById(R.id.ysbmapView);
        // Scale and zoom controls are hidden; the view is centred from code in loadPoint.
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();


        scrollView = (ScrollView) findViewById(R.id.scrollview);
        tzms = (TextView) findViewById(R.id.tzms);
        fxdd = (TextView) findViewById(R.id.fxdd);
        loader = ImageLoader.getImageLoader(this);
        vp = (ViewPager) findViewById(R.id.pager);
        gv = (GridView) findViewById(R.id.gridView);

        ImageView share_qzone = (ImageView) findViewById(R.id.share_qzone);
        share_qzone.setOnClickListener(this);

        ImageView share_sina = (ImageView) findViewById(R.id.share_sina);
        share_sina.setOnClickListener(this);

        ImageView share_qq = (ImageView) findViewById(R.id.share_qq);
        share_qq.setOnClickListener(this);

        ImageView share_weixin = (ImageView) findViewById(R.id.share_weixin);
        share_weixin.setOnClickListener(this);

        ImageView share_friend = (ImageView) findViewById(R.id.share_friend);
        share_friend.setOnClickListener(this);

        layout_dots = (LinearLayout) findViewById(R.id.layout_dots);

        LinearLayout layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The id is stored before the request, so share can still use it if the detail response
        // fails.
        lostObject.setSusLostID(getIntent().getStringExtra("SusLostID"));
        getItemInfo(getIntent().getStringExtra("SusLostID"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_qzone:
            case R.id.share_sina:
            case R.id.share_qq:
            case R.id.share_weixin:
            case R.id.share_friend:
                // All five buttons take the same path; the view id tells share which target to
                // use.
                share(view.getId());
                break;
        }
    }

    /**
     * viewId is final so the response callbacks below can still pick the target after the request
     * returns.
     */
    private void share(final int viewId) {
        // After one successful fetch, every later share uses the cached URL without making a
        // request.
        if (StringUtil.isNotBlank(lostObject.getDiffusionURL())) {
            switch (viewId) {
                case R.id.share_qzone:
                    ShareSDKManager.shareToQQZone(this, lostObject.getDiffusionURL(), message);
                    break;
                case R.id.share_sina:
                    ShareSDKManager.shareToSinaWeibo(this, lostObject.getDiffusionURL(), message);
                    break;
                case R.id.share_qq:
                    ShareSDKManager.shareToQQ(this, lostObject.getDiffusionURL(), message);
                    break;
                case R.id.share_weixin:
                    ShareSDKManager.shareToWechat(this, lostObject.getDiffusionURL(), message);
                    break;
                case R.id.share_friend:
                    ShareSDKManager.shareToWechatMoment(this, lostObject.getDiffusionURL(), message);
                    break;
            }
        } else {
            // The waiting indicator is closed at the start of either callback, whatever the result
            // code, so any response, success or not, hides it.
            Util.ShowWaiting(this);
            // The endpoint depends on RjxzApplication.xzk. When it is blank, the id is POSTed as
            // {"Value": id}; otherwise the id goes into the GET path after xzk.
            if (StringUtil.isBlank(RjxzApplication.xzk)) {
                String url = Constants.URL + "SusLostDiffusion";
                NetWork net = new NetWork(this, mHandler, new INetWork() {

                    @Override
                    public void getResult(int code, String result) {
                        Util.CloseWaiting();
                        if (code == 1) {
                            try {
                                JSONObject ob = new JSONObject(result);
                                // Caching the WeiboPicUrl value here lets later shares skip the
                                // request. A code other than 1, or a missing field, leaves the
                                // cache blank, so the next click retries.
                                lostObject.setDiffusionURL(ob.getString("WeiboPicUrl"));
                                switch (viewId) {
                                    case R.id.share_qzone:
                                        ShareSDKManager.shareToQQZone(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                    case R.id.share_sina:
                                        ShareSDKManager.shareToSinaWeibo(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                    case R.id.share_qq:
                                        ShareSDKManager.shareToQQ(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                    case R.id.share_weixin:
                                        ShareSDKManager.shareToWechat(SpShareActivity.this, lostObject.getDiffusionURL(), message);

                                        break;
                                    case R.id.share_friend:
                                        ShareSDKManager.shareToWechatMoment(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                JSONObject obj = new JSONObject();
                try {
                    obj.put("Value", lostObject.getSusLostID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                net.startConnection(obj, url, "POST");
            } else {
                // For example, xzk "k" and id "42" give Constants.URL + "SusLostDiffusion/k/42".
                String url = Constants.URL + "SusLostDiffusion/" + RjxzApplication.xzk + "/" + lostObject.getSusLostID();

                NetWork net = new NetWork(this, mHandler, new INetWork() {
                    @Override
                    public void getResult(int code, String result) {
                        Util.CloseWaiting();
                        if (code == 1) {
                            try {
                                JSONObject ob = new JSONObject(result);
                                lostObject.setDiffusionURL(ob.getString("WeiboPicUrl"));

                                switch (viewId) {
                                    case R.id.share_qzone:
                                        ShareSDKManager.shareToQQZone(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                    case R.id.share_sina:
                                        ShareSDKManager.shareToSinaWeibo(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                    case R.id.share_qq:
                                        ShareSDKManager.shareToQQ(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                    case R.id.share_weixin:
                                        ShareSDKManager.shareToWechat(SpShareActivity.this, lostObject.getDiffusionURL(), message);

                                        break;
                                    case R.id.share_friend:
                                        ShareSDKManager.shareToWechatMoment(SpShareActivity.this, lostObject.getDiffusionURL(), message);
                                        break;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // The GET carries everything in the path, so no body is sent.
                net.startConnection(null, url, "GET");
            }
        }
    }


    /**
     * Posts the id as {"Value": susLostID} and, on code 1, fills the screen from the reply in a
     * fixed order. A missing JSON field or a coordinate that does not parse stops the remaining
     * steps, but whatever was already set stays on screen.
     */
    private void getItemInfo(String susLostID) {
        String url = Constants.URL + "SusLostDetail";
        NetWork net = new NetWork(this, mHandler, new INetWork() {

            @Override
            public void getResult(int code, String result) {

                try {
                    if (code == 1) {
                        // The share text is set before any parsing, so it is available even if
                        // later steps fail.
                        message = getString(R.string.sp_message);
                        JSONObject object = new JSONObject(result);
                        tzms.setText(object.getString("Describe"));
                        fxdd.setText(getString(R.string.show_zsdd, object.getString("FindAddress")));

                        lostObject.setTelNum(object.getString("TelNum"));

                        JSONArray faces = object.getJSONArray("FacePicUrlList");
                        // Each PicUrl is passed to lostObject in response order, and the grid
                        // adapter is built afterwards from lostObject's list.
                        for (int i = 0; i < faces.length(); i++) {
                            JSONObject temp = faces.getJSONObject(i);
                            lostObject.setFacePicUrlList(temp.getString("PicUrl"));
                        }

                        itemAdapter = new ItemGridAdapter(
                                SpShareActivity.this, lostObject.getFacePicUrlList());
                        gv.setAdapter(itemAdapter);

                        int count = 0;
                        // The row count is the face count divided by three, rounded up. For
                        // example, 7 faces give 7/3 = 2 with a remainder, so 3 rows and a height
                        // of 960.
                        if (lostObject.getFacePicUrlList().size() % 3 == 0) {
                            count = lostObject.getFacePicUrlList().size() / 3;
                        } else {
                            count = (lostObject.getFacePicUrlList().size() / 3 + 1);
                        }
                        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                count * (320));// 这里是GV中每个item的高度*item的行数
                        gv.setLayoutParams(params);

                        // Any cell opens the same screen with this record's id and yszs set,
                        // whatever position was tapped.
                        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int position, long arg3) {

                                Intent show = new Intent(SpShareActivity.this,
                                        ShowOriPicActivity.class);
                                show.putExtra("PeopleID",getIntent().getStringExtra("SusLostID") );
                                show.putExtra("yszs",true );
                                startActivity(show);
                            }
                        });

                        List<ImageView> views = new ArrayList<ImageView>();

                        // Creates one centre-cropped ImageView per original picture, each loaded
                        // through the shared ImageLoader.
                        JSONArray oripics = object.getJSONArray("OriPicUrlList");
                        for (int i = 0; i < oripics.length(); i++) {
                            JSONObject temp = oripics.getJSONObject(i);
                            ImageView iv = new ImageView(SpShareActivity.this);
                            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            loader.loaderImage(iv, temp.getString("PicUrl"));
                            views.add(iv);
                        }
                        adapter = new ViewPagerAdapter(views);
                        vp.setAdapter(adapter);

                        // Adds one dot per pager page, so the dot count matches the picture count.
                        for (int i = 0; i < views.size(); i++) {
                            ImageView v = new ImageView(SpShareActivity.this);
                            v.setScaleType(ImageView.ScaleType.FIT_XY);
                            v.setBackgroundResource(R.drawable.circle);
                            layout_dots.addView(v);
                        }

                        // LatLng takes latitude first, so FindGPSY is used as latitude and
                        // FindGPSX as longitude. Both arrive as strings, and Double.valueOf throws
                        // NumberFormatException on bad text, which the catch below absorbs.
                        LatLng point = new LatLng(Double.valueOf(object.getString("FindGPSY")), Double.valueOf(object.getString("FindGPSX")));
                        loadPoint(point);

                        // Keeps the view near the top after the grid and pager have grown the
                        // content.
                        scrollView.smoothScrollTo(0, 5);

                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        JSONObject obj = new JSONObject();
        try {
            obj.put("Value", susLostID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net.startConnection(obj, url, "POST");
    }

    /**
     * Places a draggable marker with zIndex 9 at the point, then animates the camera there at zoom
     * level 18. Each call adds another marker without removing earlier ones.
     */
    private void loadPoint(LatLng point) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_point);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap).zIndex(9).draggable(true);
        mBaiduMap.addOverlay(option);

        MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(18).build();
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

    }

    /**
     * MapView has to receive the activity's pause, resume and destroy calls; each is forwarded
     * before the superclass call.
     */
    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
