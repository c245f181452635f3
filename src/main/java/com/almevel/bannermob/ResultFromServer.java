/*
 * Holds one banner description from the server's JSON reply: reload delay, click id, image URL,
 * target link and banner type. ParseJSON reads all five keys into a Builder and returns null if
 * the text is not valid JSON or any key is missing or of the wrong type.
 */
package com.almevel.bannermob;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultFromServer implements Serializable {
    /**
     * Reload delay in seconds, kept as text; BannerMob converts it to an int.
     */
    String time_to_view;
    /**
     * Id sent back to the server when the banner is tapped.
     */
    int iid;
    String url_image;
    String link;
    /**
     * Only the value 1 is displayed by BannerMob.
     */
    int banner_type;

    private ResultFromServer(Builder builder) {
        time_to_view = builder.time_to_view;
        url_image = builder.url_image;
        link = builder.link;
        banner_type=builder.banner_type;
        iid =builder.iid;

    }
    public static final class Builder {
        private    String time_to_view;
        private int iid;
        private String url_image;
        private String link;
        private int banner_type;

        public Builder() {
        }

        public Builder time_to_view(String val) {
            time_to_view = val;
            return this;
        }

        public Builder url_image(String val) {
            url_image = val;
            return this;
        }
        public Builder link(String val) {
            link = val;
            return this;
        }
        public Builder banner_type(int val) {
            banner_type = val;
            return this;
        }
        public Builder iid(int val) {
            iid = val;
            return this;
        }

        public ResultFromServer build() {
            return new ResultFromServer(this);
        }
    }

    /**
     * getString and getInt throw JSONException when a key is missing, so every field is required;
     * getInt also accepts numeric strings.
     */
    public static ResultFromServer ParseJSON(String json)
    {
        try {
            JSONObject jsonObject=new JSONObject(json);
            return new ResultFromServer.Builder().time_to_view(jsonObject.getString("time_to_view"))
                    .url_image(jsonObject.getString("url_image"))
                    .link(jsonObject.getString("link"))
                    .banner_type(jsonObject.getInt("banner_type"))
                    .iid(jsonObject.getInt("iid")).build();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
