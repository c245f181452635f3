/*
 * Shows the banner image saved by BannerFull full screen and handles taps on it. onCreate reads
 * the parsed server result and the file path from the intent extras and loads the file into the
 * image view with Glide, without disk caching. A tap on the image first sends a click report to
 * the server in the background, then opens the result's link with an ACTION_VIEW intent. The exit
 * view finishes the activity, and onDestroy releases Glide and deletes the image file, so every
 * display needs a new download.
 */
package com.almevel.bannermob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerFullActivity extends Activity {
    Context context;
    /**
     * Both come from the intent extras that BannerFull puts in before starting this activity.
     */
    ResultFromServer resultFromServer;
    String path;
    ImageView ivBannerFull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full);
        context = this;
        try {
            ivBannerFull = findViewById(R.id.ivBannerFull);
            resultFromServer = (ResultFromServer) getIntent().getSerializableExtra("resultFromServer");
            path = getIntent().getStringExtra("path");
            // Disk caching is off because the source file is deleted in onDestroy, so a cached
            // copy would not be reused.
            Glide
                    .with(context.getApplicationContext())
                    .load(path)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(ivBannerFull);
            ivBannerFull.setOnClickListener(buttonListener);

            ImageView imageViewExit = findViewById(R.id.imageViewExit);
            imageViewExit.setOnClickListener(exitListener);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BannerFullActivity.this.finish();
        }
    };

    /**
     * The click report is started before the link is opened; failures such as no app able to
     * handle the link are logged and swallowed.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                setClick();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultFromServer.link));
                startActivity(intent);
            }
            catch (Exception e)
            {e.printStackTrace();}
        }
    };

    /**
     * Clears the Glide request and memory cache before deleting the file named by path; whether
     * the delete succeeded is only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Glide.clear(ivBannerFull);

            Glide.get(context.getApplicationContext()).clearMemory();

            File tmpFile = new File(path);
            Boolean result = tmpFile.delete();
            Log.e("f", "result " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to record a click; the response is never used, and its stream is closed right
     * after connecting.
     */
    private class HttpAsyncTaskSetClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                new BufferedReader(new InputStreamReader(inputStream));
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    /**
     * Builds the click-report URL from the banner's iid and runs the request off the main thread.
     */
    private void setClick() {
        try {
            HttpAsyncTaskSetClick httpAsyncTask = new HttpAsyncTaskSetClick();
            String url = "https://banner-server.example/setclicklink.php?iid=" + resultFromServer.iid;
            httpAsyncTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
