package com.syradex.travoved;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad settings that BannersHelper reads from its server: the banner and interstitial ids, the
 * skip count (in "id") and the provider.
 */
public class ResultFromServer {
    String banner;
    String interstitial;
    String id;
    String provider;

    public static ResultFromServer ParseJSON(String json)
    {
        try {
            JSONObject jsonObject = new JSONObject(json);
            ResultFromServer resultFromServer = new ResultFromServer();
            resultFromServer.banner = jsonObject.getString("banner");
            resultFromServer.interstitial = jsonObject.getString("interstitial");
            resultFromServer.id = jsonObject.getString("id");
            resultFromServer.provider = jsonObject.getString("provider");
            return resultFromServer;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
