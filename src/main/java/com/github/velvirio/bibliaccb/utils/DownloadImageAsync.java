/*
 * Runs an image download off the main thread while a dialog that cannot be cancelled is shown.
 * doInBackground first fetches f_url[0]. If that gives a stream, it bumps the map's download
 * counter on the UI thread; otherwise it builds a server URL from the digits in fileName and tries
 * again. The decoded bitmap in bmImg is the shared result: it is set only when decoding succeeds
 * and cleared again if writing the file fails, and onPostExecute reports whether it is still set.
 * The network stream is closed on every path.
 */
package com.github.velvirio.bibliaccb.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.github.velvirio.bibliaccb.api.CcbAppsApi;
import com.github.velvirio.bibliaccb.api.CcbAppsMapsApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image from f_url[0], falling back to the server endpoint with the numeric id. It
 * decodes the image, saves it as JPEG under fileName in download storage, and reports whether a
 * bitmap was decoded and saved.
 */
public class DownloadImageAsync extends AsyncTask<String, String, String> {

    private Bitmap bmImg = null;
    private String fileName;
    private Activity classActivity;
    private Util util;
    private ProgressDialog pDialog;
    private AsyncResponse asyncResponse;

    public DownloadImageAsync(AsyncResponse asyncResponse, String fileName, Activity classActivity) {
        this.fileName = fileName;
        this.classActivity = classActivity;
        this.util = new Util(this.classActivity);
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            pDialog = new ProgressDialog(this.classActivity);
            pDialog.setMessage("Baixando imagem pela primeira vez...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Every URL, the fallback included, goes through CcbAppsApi.url before use. Only an HTTP 200
     * answer returns a stream; any other status or an IOException gives null.
     */
    private InputStream getFileFromUrl(String urlFile) {

        try {
            URL url = new URL(CcbAppsApi.url(urlFile));
            HttpURLConnection connection  = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            e.printStackTrace();
            return null;

        }

        return null;
    }

    @Override
    protected String doInBackground(String... f_url) {

        InputStream inputStream = getFileFromUrl(f_url[0]);

        // Keeps only the digits of the file name, so "map_12.jpg" gives "12". This id is used for
        // both the download counter and the fallback request.
        String mapId = this.fileName.replaceAll("[^0-9]", "");

        if (inputStream != null) {
            // The counter is bumped only when the first URL answered; a download that needed the
            // fallback URL is not counted here.
            this.incrementDownloadQty(mapId);
        } else {
            //Try download on server cause url have errors
            String urlServer =
                    "https://media-host.example/maps/download?YOUR_DOWNLOAD_TOKEN&id=" + mapId;
            inputStream = getFileFromUrl(urlServer);
        }

        // Decode Bitmap
        if (inputStream != null) {

            // decodeStream returns null when the data is not a decodable image, and in that case
            // no file is written.
            this.bmImg = BitmapFactory.decodeStream(inputStream);

            if (this.bmImg != null) {
                //write file
                FileOutputStream outFileStream = null;
                try {
                    File dirFile = this.util.getFilesDownloadStorage();
                    File file = new File(dirFile.getAbsolutePath(), this.fileName);
                    outFileStream = new FileOutputStream(file);
                    // Saves as JPEG at quality 100 whatever the source format was.
                    this.bmImg.compress(Bitmap.CompressFormat.JPEG, 100, outFileStream);
                    outFileStream.flush();
                    outFileStream.close();
                } catch (Exception exc) {
                    exc.printStackTrace();
                    exc.printStackTrace();
                    // No saved file, so the download is reported as failed.
                    this.bmImg = null;
                    if (outFileStream != null) {
                        try {
                            outFileStream.close();
                        } catch (IOException ioException) {
                        }
                    }
                } finally {
                    this.closeNetUrl(inputStream);
                }
            } else {
                this.closeNetUrl(inputStream);
            }
        } else {
            this.closeNetUrl(inputStream);
        }
        return null;
    }


    @Override
    protected void onPostExecute(String file_url) {
        this.dismissDialog();
        // true means a bitmap was decoded and written to the file.
        this.asyncResponse.processFinish(this.bmImg != null);
    }

    /**
     * Close net url stream
     *
     * @param inputStream
     */
    private void closeNetUrl(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                System.out.println("");
            }
        }
    }

    private void dismissDialog() {
        try {
            if (pDialog != null) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        } catch (Exception e) {
            System.out.println("----");
        }
    }

    /**
     * The counter request is posted to the UI thread and any exception it throws is ignored, so it
     * never affects the download result.
     */
    private void incrementDownloadQty(final String mapId) {
        this.classActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CcbAppsMapsApi mapsApi = new CcbAppsMapsApi(classActivity, null);
                    mapsApi.incrementDownloadMapQty(mapId);
                } catch (Exception e) {
                }
            }
        });
    }
}
