/*
 * Shows a server-chosen banner image across the top of this layout and refreshes it on a timer.
 * startBanner sizes an inner ImageView from the screen metrics, then reloadBanner fetches a JSON
 * description on a background AsyncTask. onPostExecute parses the reply into the shared
 * resultFromServer field, loads the image with Glide and schedules the next fetch after the
 * server-given delay. A tap reports the click to the server and opens the banner's link, and the
 * optional listener hears each load success or failure.
 */
package com.almevel.bannermob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Constructors only create the ImageView and read the screen size; nothing is shown until
 * startBanner is called.
 */
public class BannerMob extends RelativeLayout implements View.OnClickListener {

    WebView webView;

    Context context;
    /**
     * Screen size in pixels, read once at construction; the shorter side sets the banner size.
     */
    private int mWidth;
    private int mHeight;


    ImageView imageView;

    String idBanner;


    /**
     * Latest parsed server reply, replaced on every fetch; it becomes null when parsing fails, and
     * onClick ignores taps while it is null.
     */
    ResultFromServer resultFromServer;

    /**
     * Outcome callbacks for a fetch or image load; network failures are posted to the UI thread
     * before they are reported.
     */
    public interface OnMyBannerListener {
        public void onMyBannerLoaded();
        public void onMyBannerFailedToLoad();
    }

    OnMyBannerListener onMyBannerListener;

    public void setOnMyBannerListener(OnMyBannerListener eventListener)
    {
        this.onMyBannerListener=eventListener;
    }



    public BannerMob(Context context) {
        super(context);
        this.context=context;
        imageView=new ImageView(context);
        getMetrics(context);
    }

    public BannerMob(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context=context;
        imageView=new ImageView(context,attributeSet);
        getMetrics(context);

    }

    public BannerMob(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet,defStyleAttr);
        this.context=context;
        imageView=new ImageView(context,attributeSet,defStyleAttr);
        getMetrics(context);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending reloads; a cancelled java.util.Timer accepts no new tasks.
        timer.cancel();

        // Glide cleanup; any exception here is only logged.
        try {
            Glide.clear(imageView);
            Glide.with((Activity)context.getApplicationContext()).pauseRequests();
            Glide.get(context.getApplicationContext()).clearMemory();
            Glide.get(context.getApplicationContext()).clearDiskCache();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void getMetrics(Context context) {
        try
        {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            mWidth = metrics.widthPixels;
            mHeight = metrics.heightPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Width is the shorter screen side, so the banner fits in both orientations, e.g. 1080x1920
     * gives 1080.
     */
    private int getBannerWidth()
    {
        if(mWidth<mHeight)return mWidth;
        return mHeight;
    }

    /**
     * Height keeps a 6.4:1 ratio to that width: 1080/6.4 = 168.75, rounded to 169.
     */
    private int getBannerHeight()
    {
        if(mWidth<mHeight)return Math.round(mWidth/6.4f);

        return Math.round(mHeight/6.4f);
    }

    /**
     * Entry point: makes the whole layout clickable, adds the sized ImageView, stores the id and
     * starts the first fetch.
     */
    public void startBanner(String idBanner)
    {
        this.setOnClickListener(this);
        setSizes();
        this.idBanner=idBanner;
        reloadBanner();
    }


    private void setSizes() {

        try {
            // Centred horizontally and pinned to the top of this layout.
            LayoutParams layoutParams = new LayoutParams(getBannerWidth(), getBannerHeight());
            layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            imageView.setLayoutParams(layoutParams);
            imageView.getLayoutParams().width=getBannerWidth();
            imageView.getLayoutParams().height=getBannerHeight();
            imageView.requestLayout();
            addView(imageView,layoutParams);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void reloadBanner()
    {
        try {
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            // The id is appended to the query string as given, without encoding.
            httpAsyncTask.execute("https://banner-server.example/getbanner.php?id_banner=" + idBanner);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Seconds between fetches; 60 by default, replaced by the server's time_to_view after each
     * shown banner.
     */
    int timeReload=60;

    /**
     * One Timer thread serves every reload; tTask holds the pending task so schedule can cancel
     * it.
     */
    Timer timer=new Timer();

    TimerTask tTask;


    private void setClick()
    {
        try {

            HttpAsyncTaskSetClick httpAsyncTask = new HttpAsyncTaskSetClick();
            // Reporting is fire-and-forget: the reply body is not read and its outcome is not
            // checked.
            httpAsyncTask.execute("https://banner-server.example/setclicklink.php?iid=" + resultFromServer.iid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        try
        {
            // Taps before the first successful reply do nothing.
            if(resultFromServer!=null)
            {
                setClick();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultFromServer.link));
                context.startActivity(intent);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadImage(ResultFromServer resultFromServer)
    {

        try{

            // GIF handling is chosen only from the URL's file extension, so a GIF served without a
            // .gif extension goes through the static-image branch.
            if("image/gif".equals(getMimeType(resultFromServer.url_image))) {
                Glide.with(context.getApplicationContext()).load(resultFromServer.url_image).asGif().listener(new RequestListener<String, GifDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {

                        if(onMyBannerListener!=null)onMyBannerListener.onMyBannerFailedToLoad();
                        e.printStackTrace();
                        // Returning true marks the failure as handled, so Glide does not pass it
                        // on to the target.
                        return true;

                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(onMyBannerListener!=null)onMyBannerListener.onMyBannerLoaded();
                        // Returning false lets Glide still set the drawable on the ImageView.
                        return false;
                    }
                }).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageView);
            }
            else{
                Glide.with(context.getApplicationContext()).load(resultFromServer.url_image).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if(onMyBannerListener!=null)onMyBannerListener.onMyBannerFailedToLoad();
                        e.printStackTrace();
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if(onMyBannerListener!=null)onMyBannerListener.onMyBannerLoaded();
                        return false;
                    }
                }).fitCenter().crossFade().into(imageView);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            // Whatever was read is returned even after a failure; an empty string makes ParseJSON
            // return null, so onPostExecute then loads nothing and schedules no reload.
            StringBuilder sb=new StringBuilder("");

            try
            {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();


                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line="";
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON parsing tolerates.
                    sb.append(line);
                }
                reader.close();
            }
            catch (Exception e)
            {
                // doInBackground runs off the UI thread, so the failure callback is posted to this
                // view's thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if(onMyBannerListener!=null)onMyBannerListener.onMyBannerFailedToLoad();
                    }
                });
                e.printStackTrace();
            }
            return sb.toString();
        }


        @Override
        protected void onPostExecute(String result) {

            try
            {
                resultFromServer = ResultFromServer.ParseJSON(result);
                if(resultFromServer!=null) {
                    // Only banner_type 1 is shown; any other type keeps the current image and
                    // schedules no further fetch.
                    if (resultFromServer.banner_type == 1) {
                        loadImage(resultFromServer);
                        // A non-numeric time_to_view throws NumberFormatException, which is caught
                        // below and reported as a failure after the image load has already
                        // started, and no reload is scheduled.
                        timeReload=Integer.parseInt(resultFromServer.time_to_view);
                        schedule();
                    }
                }


            }
            catch (Exception e)
            {
                if(onMyBannerListener!=null)onMyBannerListener.onMyBannerFailedToLoad();
                e.printStackTrace();

            }


        }
    }

    private class HttpAsyncTaskSetClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {

            try
            {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();


                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                reader.close();

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Returns null when the URL has no extension or the extension is unknown; e.g. "a.GIF" is
     * lowercased to "gif" and yields "image/gif".
     */
    public static String getMimeType(String url) {
        String type = null;

        try
        {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);

            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return type;
    }

    private void schedule() {
        // Cancelling the previous task keeps at most one reload queued; e.g. timeReload 30 fires
        // after 30000 ms on the Timer's thread.
        if(tTask!=null) tTask.cancel();

        tTask  = new TimerTask() {
            public void run() {
                reloadBanner();
            }
        };
        timer.schedule(tTask, timeReload*1000);
    }
}
