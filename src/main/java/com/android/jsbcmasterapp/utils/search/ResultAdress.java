package com.android.jsbcmasterapp.utils.search;

import java.util.ArrayList;

/**
 * 周边地点查询结果 (the AMap place-around reply), filled by LocationAddressUtil.
 */
public class ResultAdress {
    public String status;
    public String count;
    public String info;
    public ArrayList<Pois> pois;
}
