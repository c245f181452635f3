/*
 * Fetches a banner description from a server and, for banner type 2, saves the banner image to a
 * private file and opens BannerFullActivity to show it. The work runs as a chain: startBanner
 * stores the context and banner id, reloadBanner starts HttpAsyncTask, and its onPostExecute
 * parses the reply and calls loadImage. loadImage starts DownloadImageTask, whose onPostExecute
 * launches the activity. Both background tasks read the context field, and the parsed
 * resultFromServer is kept on the instance so the second task can pass it to the activity.
 * startBanner must be called before anything else, because the tasks depend on the fields it sets.
 */
package com.almevel.bannermob;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerFull {

    /**
     * Held after startBanner; used to write the image file, resolve the files directory and start
     * the activity.
     */
    Context context;
    String idBanner;
    /**
     * Set in HttpAsyncTask.onPostExecute and read again in DownloadImageTask.onPostExecute as an
     * intent extra, so it must be assigned before the image download finishes.
     */
    ResultFromServer resultFromServer;

    /**
     * Each call sends a new request; there is no guard against a second call while a request is
     * still running.
     */
    public void startBanner(Context context, String idBanner) {
        this.context = context;
        this.idBanner = idBanner;
        reloadBanner();

    }

    /**
     * The banner id is appended unencoded as a query value; any exception while starting the task
     * is logged and swallowed.
     */
    private void reloadBanner() {
        try {
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
            String url = "https://banner-server.example/getbanner.php?id_banner=" + idBanner;
            httpAsyncTask.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole response body as one string, built on a background thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // If the connection or read fails, whatever was read so far is returned, possibly an
            // empty string, rather than null.
            StringBuilder stringBuilder = new StringBuilder("");

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line terminators, so the body's lines are joined with no
                // separator.
                while ((line = rd.readLine()) != null) {
                    stringBuilder.append(line);
                }
                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                resultFromServer = ResultFromServer.ParseJSON(result);
                if (resultFromServer != null) {
                    if (resultFromServer.banner_type == 2) {
                        loadImage(resultFromServer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void loadImage(ResultFromServer resultFromServer) {
        DownloadImageTask downloadImageTask = new DownloadImageTask();
        downloadImageTask.execute(resultFromServer.url_image);
    }

    /**
     * Saves the image under the private file name "bannerFull" and returns its absolute path, or
     * null if the save throws.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            String url_image = urls[0];
            // From API 12 on, the raw bytes are copied unchanged; older versions decode the image
            // to a Bitmap and re-encode it as PNG.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                try {
                    URL url = new URL(url_image);
                    InputStream input = new BufferedInputStream(url.openStream());
                    FileOutputStream output = context.openFileOutput("bannerFull", Context.MODE_PRIVATE);
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.close();
                    input.close();
                    String sep = System.getProperty("file.separator");
                    // Rebuilds the path from getFilesDir and the same name given to
                    // openFileOutput, so it points at the file just written.
                    return new File(context.getFilesDir().getAbsolutePath() + sep + "bannerFull").getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // Stays null if the download or decoding throws; the exception is only logged.
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(new URL(url_image).openStream());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    saveImageToInternalStorage(bitmap);
                    String sep = System.getProperty("file.separator");
                    return new File(context.getFilesDir().getAbsolutePath() + sep + "bannerFull").getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result == null) {
                    return;
                }
                Intent intent = new Intent(context, BannerFullActivity.class);
                intent.putExtra("resultFromServer", resultFromServer);
                intent.putExtra("path", result);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the Bitmap as PNG to the private "bannerFull" file, replacing any earlier copy; PNG
     * is lossless, so compress ignores the quality value 50.
     */
    private boolean saveImageToInternalStorage(Bitmap image) {
        try {
            FileOutputStream fos = context.openFileOutput("bannerFull", Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG, 50, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
