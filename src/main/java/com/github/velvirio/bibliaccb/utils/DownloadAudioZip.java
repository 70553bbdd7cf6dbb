/*
 * Downloads a chapter's zipped audio in the background, unpacks it into a per-chapter folder under
 * the app's files directory and reports the outcome to a callback. onPreExecute shows a horizontal
 * progress dialog. doInBackground runs downloadZipfile, and runs unzipDownloadedFile only if the
 * download succeeded. onPostExecute closes the dialog and passes the shared processCompleted flag
 * to delegate; each step clears that flag on failure, so it stays true only when both steps
 * finish. Messages raised on the worker thread go through toastMessage, which posts them to the UI
 * thread.
 */
package com.github.velvirio.bibliaccb.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.github.velvirio.bibliaccb.api.CcbAppsApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadAudioZip extends AsyncTask<String, String, String> {

    /**
     * Receives processFinish(processCompleted) in onPostExecute, where it is called without a null
     * check, so it must be set.
     */
    public AsyncResponse delegate = null;
    private Context context;
    private Window window;
    private Activity activity;
    private String urlContext = CcbAppsApi.url("https://media-host.example/");
    private String urlSufix = "";
    private String url = "";
    private String dirNames = "";
    private String fileZipName = "";
    private String chapterNumber = "";
    /**
     * Starts true and is only ever set to false, so any failed step makes the final report false.
     */
    private boolean processCompleted = true;
    /**
     * Used only to estimate the download size for the progress bar.
     */
    private int totalVersicles = 0;

    ProgressDialog mProgressDialog;

    public DownloadAudioZip(AsyncResponse delegate, Context context, Window window, Activity activity, String urlSufix, int totalVersicles) {
        this.delegate = delegate;
        this.context = context;
        this.window = window;
        this.activity = activity;
        this.urlSufix = urlSufix;
        this.url = urlContext + this.urlSufix;
        this.totalVersicles = totalVersicles;

        // urlSufix must split on "/" into at least three parts or the constructor throws
        // ArrayIndexOutOfBoundsException; only the first three are used. For "a/b/12.zip",
        // dirNames is "a/b", fileZipName is "12.zip" and chapterNumber is "12", so files land in
        // filesDir/a/b/12/.
        String[] urlParts = this.urlSufix.split("/");
        this.dirNames = urlParts[0] + "/" + urlParts[1];
        this.fileZipName = urlParts[2];
        String[] fileNameParts = this.fileZipName.split("\\.");
        this.chapterNumber = fileNameParts[0];
    }

    @Override
    protected void onPreExecute() {
        try {
            // The dialog cannot be cancelled and runs from 0 to 100; any failure building or
            // showing it is ignored, so the download still runs.
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setTitle("Baixando novo capítulo...");
            mProgressDialog.setMessage("Preparando audio...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected String doInBackground(String... f_url) {

        // The f_url arguments are not read, because the URL comes from the constructor. Each
        // failing step gets its own toast, while an exception escaping to the catch below marks
        // failure without a toast.
        try {
            // making a request to url and getting response
            if (downloadZipfile()) {
                if (unzipDownloadedFile()) {
                    toastMessage("Capítulo baixado com sucesso!");
                } else {
                    processCompleted = false;
                    toastMessage("Não foi possível concluir a operação, após baixar o arquivo. Tente novamente em alguns instantes.");
                }
            } else {
                processCompleted = false;
                toastMessage("Não foi possível baixar os dados no momento! Tente novamente em alguns instantes.");
            }
        } catch (Exception e) {
            processCompleted = false;
            System.out.println("Error: " + e.getMessage());
        }
        // The return value carries no result; the outcome travels in processCompleted.
        return "";
    }

    private boolean downloadZipfile() {
        InputStream i_stream = null;
        FileOutputStream fos = null;
        boolean response = false;
        try {
            // The whole response is streamed to the zip file, and append is false, so any earlier
            // file of the same name is replaced.
            URL u = new URL(url);
            i_stream = u.openStream();

            String filePath = setupChapterDirectory() + fileZipName;
            fos = new FileOutputStream(filePath, false);
            byte[] buffer = new byte[1024];
            int len1 = 0;

            //bytes total to download
            long total = 0;
            // The response length is not checked; the size is guessed as 35000 bytes per versicle.
            // With 20 versicles the estimate is 700000, so after 350000 bytes the bar shows 50.
            long estimatedTotal = this.totalVersicles * 35000; //(multiplied x35kbytes - average weight of the versicle)

            //Loop for reading from the input stream (i_stream)
            while ((len1 = i_stream.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
                total += len1;
                //Calculate percentage and update progress bar
                mProgressDialog.setProgress((int) (total * 100 / estimatedTotal));
            }
            fos.flush();
            fos.close();
            i_stream.close();
            response = true;

        } catch (Exception e) {
            // On failure both streams are closed here, close errors are ignored, and response
            // stays false.
            processCompleted = false;
            toastMessage("Não foi possível baixar o audio no momento!");
            if (i_stream != null) {
                try {
                    i_stream.close();
                } catch (IOException ioException) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioException) {
                }
            }
        }
        return response;
    }

    private boolean unzipDownloadedFile() {
        boolean response = false;
        ZipInputStream zis = null;
        FileOutputStream fout = null;
        try {
            //response point to the zip file
            InputStream is = new FileInputStream(setupChapterDirectory() + fileZipName);
            //Get ZipInputStream informed of the zip file
            zis = new ZipInputStream(is);
            ZipEntry ze;
            byte[] buffer = new byte[8192];
            int count;
            //We check in the loop does zip have more return needed files for extraction ZipEntry
            while ((ze = zis.getNextEntry()) != null) {
                //We make sure that the file is not a directory
                if (!ze.isDirectory()) {
                    //Data extraction of file unzipped in outFilename
                    String zipDestinyName = setupChapterDirectory() + ze.getName();

                    //Skip entries that would be written outside the chapter directory
                    String chapterDir = new File(setupChapterDirectory()).getCanonicalPath() + File.separator;
                    // Canonical paths are compared, so an entry name such as "../x.mp3" that
                    // resolves outside the chapter directory is skipped instead of written. The
                    // trailing separator stops a sibling folder whose name starts the same way
                    // from passing the check.
                    if (!new File(zipDestinyName).getCanonicalPath().startsWith(chapterDir)) {
                        zis.closeEntry();
                        continue;
                    }

                    // Each entry overwrites any existing file of the same name.
                    fout = new FileOutputStream(zipDestinyName);
                    //Read from the ZipInputStream and write the FileOutputStream
                    while ((count = zis.read(buffer))!=-1)
                        fout.write(buffer,0,count);
                    //Finish writing the current file to the disk
                    fout.close();
                    //Close current entry
                    zis.closeEntry();
                }
            }
            zis.close();

            // The zip is removed only after every entry has been read; if an exception stops
            // extraction, it stays on disk.
            deleteFile();

            response = true;
        } catch(Exception e) {
            processCompleted = false;
            System.out.println("ERROR UNZIP: " + e.getMessage());
            System.out.println("ERROR UNZIP: " + e.getMessage());
            // Closes whichever streams were opened and ignores errors from closing.
            try {
                if (fout != null) fout.close();
            } catch (IOException ioException) {
            }
            // Closing the zip stream also closes the file stream under it.
            try {
                if (zis != null) zis.close();
            } catch (IOException ioException) {
            }
        }

        return response;
    }

    private void deleteFile() {
        // Deletes the zip from the chapter directory. If the plain delete fails, it tries once
        // more through the canonical path, and any error is ignored.
        File fileDelete = new File(setupChapterDirectory(), fileZipName);
        if (!fileDelete.delete()) {
            try {
                fileDelete.getCanonicalFile().delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Download, unzip and delete all call this, so all three use the same folder. It creates the
     * folder on first use and returns it with a trailing "/", so a file name can be appended
     * directly.
     */
    public String setupChapterDirectory() {
        File textDir = new File(this.context.getFilesDir().getPath(), this.dirNames + "/" + this.chapterNumber);
        if (!textDir.exists()) {
            textDir.mkdirs();
        }

        return textDir.toString() + "/";
    }

    public void toastMessage(final String pMessage) {
        // doInBackground runs off the main thread, so the toast is posted to the activity's UI
        // thread; display errors are swallowed.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast = Toast.makeText(DownloadAudioZip.this.context, pMessage, Toast.LENGTH_LONG);
                    toast.show();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onPostExecute(String file_url) {

        // Dismissing is guarded because the dialog may never have been created or may already be
        // gone.
        try {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
        delegate.processFinish(processCompleted);
    }
}
