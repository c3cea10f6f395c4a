/*
 * The constructor builds the views and starts the place lookup, so the list begins loading before
 * show() is called. loadAddresses takes the newest last known fix, sets LocationAddressUtil's host
 * and key, and asks for the first page of places; the answer is posted to the main thread, where
 * it fills LocationAdapter and sets or hides the status text. A tapped place reaches
 * onClickItemListener through the adapter's setLocation, and the no-address button reaches
 * onClickNoShowAdressListener. Both listeners are public fields read at tap time, so they can be
 * set after construction; the dialog does not dismiss itself on either choice.
 */
package com.android.jsbcmasterapp.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.android.jsbcmasterapp.Res;
import com.android.jsbcmasterapp.utils.search.Pois;
import com.android.jsbcmasterapp.utils.search.ResultAdress;
import com.example.community.adapter.LocationAdapter;
import com.example.community.util.LocationAddressUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置: lists the places around the device's last known location (AMap place-around web API,
 * host and key from the settings "amap_host" and "amap_key") and hands the chosen address back.
 * The caller checks the location permission before showing it.
 */
public class MapAddressDialog extends Dialog {
    /**
     * One page of 20 places; only page 1 is ever requested.
     */
    private static final int PAGE_SIZE = 20;

    public OnClickItemListener onClickItemListener;
    public OnClickNoShowAdressListener onClickNoShowAdressListener;

    private Context context;
    private TextView tvState;
    private LocationAdapter adapter;
    private Handler handler = new Handler(Looper.getMainLooper());

    public MapAddressDialog(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Res.getLayoutID("dialog_map_address"));
        // The window takes the full screen width and takes its height from the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        tvState = (TextView) findViewById(Res.getWidgetID("tv_address_state"));
        findViewById(Res.getWidgetID("tv_no_show_address")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickNoShowAdressListener != null) {
                    onClickNoShowAdressListener.noShowAddress();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(Res.getWidgetID("rv_address"));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // setLocation is overridden so that a place picked in the adapter goes to whichever
        // listener is set at the moment of the tap.
        adapter = new LocationAdapter(context) {
            @Override
            public void setLocation(String address) {
                if (onClickItemListener != null) {
                    onClickItemListener.onclick(address);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        loadAddresses();
    }

    /**
     * 获取周边地址
     */
    private void loadAddresses() {
        Location location = getLastKnownLocation();
        // With no fix at all, the status line says so and no request is made.
        if (location == null) {
            tvState.setText(Res.getStringID("post_location_unknown"));
            return;
        }
        tvState.setText(Res.getStringID("post_location_loading"));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // A value saved under amap_host or amap_key in the default preferences wins over the
        // string resource; both are set before the lookup, which is given no host or key of its
        // own.
        LocationAddressUtil.initMapHost(sp.getString("amap_host", context.getString(Res.getStringID("amap_host"))));
        LocationAddressUtil.initMapKey(sp.getString("amap_key", context.getString(Res.getStringID("amap_key"))));
        // Longitude comes before latitude in this call.
        LocationAddressUtil.getAdressesForCoordinateKeyWords(location.getLongitude(), location.getLatitude(), 1, PAGE_SIZE,
                new LocationAddressUtil.OnResultAddressListener() {
                    @Override
                    public void onGetSuccess(final ResultAdress response) {
                        // Called on the lookup's worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reply without a pois list is treated as empty, so the
                                // empty-result text shows.
                                List<Pois> pois = response.pois != null ? response.pois : new ArrayList<Pois>();
                                adapter.list = pois;
                                adapter.notifyDataSetChanged();
                                if (pois.isEmpty()) {
                                    tvState.setText(Res.getStringID("post_location_empty"));
                                } else {
                                    // The status line is hidden only when places came back.
                                    tvState.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onGetError(final String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The lookup's error text is shown exactly as it arrives.
                                tvState.setText(message);
                            }
                        });
                    }
                });
    }

    /**
     * The newest last known fix of the enabled providers, or null.
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Keeps the fix with the latest time: a fix at 5000 ms beats one at 3000 ms, and when
            // two times are equal the first one found stays.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public interface OnClickItemListener {
        void onclick(String address);
    }

    public interface OnClickNoShowAdressListener {
        void noShowAddress();
    }
}
