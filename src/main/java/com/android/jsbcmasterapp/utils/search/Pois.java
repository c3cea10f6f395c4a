/*
 * Plain public fields for one nearby place, with every value kept as text.
 */
package com.android.jsbcmasterapp.utils.search;

import java.util.ArrayList;

/**
 * 周边地点 (one place of the AMap place-around reply), filled by LocationAddressUtil.
 */
public class Pois {
    public String id;
    public String parent;
    public String childtype;
    public String name;
    public String type;
    public String typecode;
    public String address;
    public String location;
    public String tel;
    public String distance;
    public String pname;
    public String cityname;
    public String adname;
    public String shopinfo;
    public ArrayList<Photo> photos;

    /**
     * Photo is an inner, non-static class, so it can only be created through a Pois; this method
     * makes one tied to this place.
     */
    public Photo getNewPhoto() {
        return new Photo();
    }

    /** 地点图片 */
    public class Photo {
        public String title;
        public String url;
    }
}
