/*
 * Holds one location fix with its source, accuracy and capture time, and turns it into a JSON
 * string. Only provider, latitude, longitude and accuracy are written, so tickCount and isWifiGps
 * are left out of the JSON.
 */
package com.norsanex.kcc.channeling.framework.module.location;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationModel {
    public String provider;
    public double latitude;
    public double longitude;
    public double tickCount;
    public float accuracy;
    public boolean isWifiGps;

    public String toJSONString(){
        JSONObject jsonObject = new JSONObject();
        try {
            // A null provider leaves this key out, because JSONObject.put with a null value
            // removes the name.
            jsonObject.put("provider", provider);
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("accuracy", accuracy);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
