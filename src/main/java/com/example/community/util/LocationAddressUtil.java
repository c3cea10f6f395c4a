/*
 * Looks up points of interest around a coordinate through a place-search web API and hands the
 * parsed results to a listener. initMapKey must run first, and initMapHost may swap the host; both
 * write static state that every later lookup shares. getAdressesForCoordinateKeyWords checks the
 * key, fills in default keywords, builds the request URL and starts an AddressTask. The task
 * fetches the JSON off the main thread, maps it into ResultAdress and Pois objects and reports
 * through OnResultAddressListener.
 */
package com.example.community.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.jsbcmasterapp.utils.search.Pois;
import com.android.jsbcmasterapp.utils.search.ResultAdress;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationAddressUtil {

  /** 全局使用的key */
  private static String KEY = "";
  /**
   * Placeholders in order: key, longitude, latitude (%f, six decimals with a decimal point in any
   * locale), page, page size. The radius is fixed at 10000.
   */
  private static String CONNECTION_URL =
      "https://restapi.amap.com/v3/place/around?key=%s&location=%f,%f&radius=10000&page=%d&offset=%d";
  private static String[] DEFAULT_KEYWORDS = new String[] {"写字楼", "小区", "学校"};

  public static void initMapKey(String key) {
    KEY = key;
  }

  /** Points lookups at the web-API host of the setting "amap_host"; path and query stay. */
  public static void initMapHost(String host) {
    // Everything before "/v3/" is replaced, so host must include its scheme and must not end with
    // a slash. A repeat call still works because the new URL keeps "/v3/".
    CONNECTION_URL = host + CONNECTION_URL.substring(CONNECTION_URL.indexOf("/v3/"));
  }

  /** 根据经纬度 查询周边地址 根据关键字 */
  private static void getAdressesForCoordinate(
      double longitude,
      double latitude,
      int page,
      int offset,
      OnResultAddressListener addressListener,
      String... keywords) {
    AddressTask task = new AddressTask(addressListener, keywords);
    String url = String.format(Locale.US, CONNECTION_URL, KEY, longitude, latitude, page, offset);
    // keywords[0] requires a non-empty array, which the public entry point guarantees. Extra
    // keywords are joined with "|", so {"a","b"} appends "&keywords=a|b".
    url += "&keywords=" + keywords[0];
    if (keywords.length > 1) {
      for (int i = 1; i < keywords.length; i++) {
        url += ("|" + keywords[i]);
      }
    }
    // Each lookup creates a fresh AsyncTask, since one task instance can execute only once.
    task.execute(url);
  }

  /**
   * 根据经纬度 查询周边地址
   *
   * @param longitude 经度
   * @param latitude 纬度
   * @param page 当前页
   * @param offset 每页条数
   * @param keywords 搜索关键字
   */
  public static void getAdressesForCoordinateKeyWords(
      double longitude,
      double latitude,
      int page,
      int offset,
      OnResultAddressListener addressListener,
      String... keywords) {
    // With no key set, no request is sent; the listener, if there is one, gets an error instead.
    if (TextUtils.isEmpty(KEY)) {
      if (addressListener != null) {
        addressListener.onGetError("请先初始化高德地图官网申请Web服务API类型KEY!");
      }
      return;
    }
    if (keywords == null || keywords.length == 0) {
      getAdressesForCoordinate(
          longitude, latitude, page, offset, addressListener, DEFAULT_KEYWORDS);
    } else {
      getAdressesForCoordinate(longitude, latitude, page, offset, addressListener, keywords);
    }
  }

  /** 获取周边地址的异步任务 */
  static class AddressTask extends AsyncTask<String, Void, Void> {
    private OnResultAddressListener addressListener;
    private String[] keywords;

    public AddressTask(OnResultAddressListener addressListener, String... keywords) {
      this.addressListener = addressListener;
      this.keywords = keywords;
    }

    /**
     * Both listener callbacks are called from this background thread, not from onPostExecute, so a
     * listener must switch to the UI thread before touching views.
     */
    @Override
    protected Void doInBackground(String... params) {
      if (params == null || params.length <= 0) {
        return null;
      }
      try {
        URL url = new URL(params[0]);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.connect();
        int rspCode = conn.getResponseCode();
        // Any response code other than 200 ends the task without calling either callback.
        if (rspCode == 200) {
          InputStream inputStream = conn.getInputStream();
          BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
          String line = null;
          StringBuilder body = new StringBuilder();
          while ((line = br.readLine()) != null) {
            body.append(line);
          }
          br.close();
          inputStream.close();
          JSONObject json = new JSONObject(body.toString());
          String info = json.optString("info");
          // A missing info field reads as an empty string and is reported like any reply other
          // than "OK".
          if (!info.equals("OK")) {
            if (addressListener != null) {
              addressListener.onGetError("未获取到数据");
            }
            return null;
          }
          ResultAdress result = new ResultAdress();
          result.status = json.optString("status");
          result.count = json.optString("count");
          result.info = json.optString("info");
          ArrayList<Pois> poisList = new ArrayList<Pois>();
          // pois is assigned only when the array is present and non-empty. Each POI always gets a
          // photos list, which is empty when the reply has none.
          if (json.has("pois")
              && !json.isNull("pois")
              && json.optJSONArray("pois").length() > 0) {
            JSONArray arr = json.optJSONArray("pois");
            for (int i = 0; i < arr.length(); i++) {
              JSONObject obj = arr.getJSONObject(i);
              Pois model = new Pois();
              model.id = obj.optString("id");
              model.parent = obj.optString("parent");
              model.childtype = obj.optString("childtype");
              model.name = obj.optString("name");
              model.type = obj.optString("type");
              model.typecode = obj.optString("typecode");
              model.address = obj.optString("address");
              model.location = obj.optString("location");
              model.tel = obj.optString("tel");
              model.distance = obj.optString("distance");
              model.pname = obj.optString("pname");
              model.cityname = obj.optString("cityname");
              model.adname = obj.optString("adname");
              model.shopinfo = obj.optString("shopinfo");

              ArrayList<Pois.Photo> photos = new ArrayList<Pois.Photo>();
              if (obj.has("photos")
                  && !obj.isNull("photos")
                  && obj.optJSONArray("photos").length() > 0) {
                JSONArray photoArray = obj.optJSONArray("photos");
                for (int j = 0; j < photoArray.length(); j++) {
                  JSONObject photoObj = photoArray.getJSONObject(j);
                  Pois.Photo photo = model.getNewPhoto();
                  photo.title = photoObj.optString("title");
                  photo.url = photoObj.optString("url");
                  photos.add(photo);
                }
              }
              model.photos = photos;
              poisList.add(model);
            }
            result.pois = poisList;
          }
          if (addressListener != null) {
            addressListener.onGetSuccess(result);
          }
        }
      } catch (Exception ex) {
        // Catches network, IO and JSON errors, including a pois or photos entry that is not an
        // object. It also catches exceptions thrown by onGetSuccess, so onGetError can follow a
        // success call. The message passed on may be null.
        Log.d("task error", "" + ex.getMessage());
        if (addressListener != null) {
          addressListener.onGetError(ex.getMessage());
        }
      }
      return null;
    }
  }

  /** 地理位置获取监听 */
  public interface OnResultAddressListener {
    public void onGetSuccess(ResultAdress response);

    public void onGetError(String message);
  }
}
