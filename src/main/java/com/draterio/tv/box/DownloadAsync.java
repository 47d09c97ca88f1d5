/*
 * Downloads the file at the first URL argument into "paths.txt" inside a BoxApp folder on external
 * storage, overwriting any earlier copy. Progress is shown in a modal dialog when the request code
 * is 100, and otherwise in the progress bar and text view passed to the constructor. When the task
 * ends, the listener receives the written File, or null on failure, together with the request
 * code, so the listener must be set before the task completes.
 */
package com.draterio.tv.box;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class DownloadAsync extends AsyncTask<String, Integer, Map> {

    private ProgressDialog progressDialog;

    private Context context;
    OnDownResultsListener listener;
    private int request_code;

    private TextView pro_txt;
    private ProgressBar seekBar;

    /**
     * Created on the constructing thread, so its posts run on that thread's looper.
     */
    private Handler handler = new Handler();

    private File file;


     public DownloadAsync(Context context, TextView pro_txt, ProgressBar seekBar, int request_code) {

        this.context = context;
        this.request_code = request_code;

         this.pro_txt = pro_txt;
         this.seekBar = seekBar;
    }

    public interface OnDownResultsListener
    {
        void onDownResultsData(File object, int request_code);
    }

    public void setOnDownResultsListener(OnDownResultsListener listener)
    {
        this.listener	= listener;
    }

    @Override
    protected void onPreExecute() {

        // Only request code 100 gets the dialog. onProgressUpdate and onPostExecute test the same
        // code, so the dialog is never touched when it was not built.
        if(request_code == 100) {

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.progress_msg));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // disable dismiss by tapping outside of the dialog
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected Map doInBackground(String... sUrl) {

        String urlStr = sUrl[0];

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File mediaStorageDir = new File(root + File.separator + "BoxApp");

        // Falls back to DCIM/BoxApp only when the first folder is missing and cannot be created.
        // If that also fails, the method returns before file is set, and since a task runs only
        // once, the listener receives null.
        if (!mediaStorageDir.exists())
        {
            if (!mediaStorageDir.mkdirs())
            {
                mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),  "BoxApp");
                if ( ! mediaStorageDir.exists() ){
                    if ( ! mediaStorageDir.mkdirs() ){
                        return null;
                    }
                }
            }
        }

        try {
            URL url = new URL(urlStr);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.connect();

            // This is -1 when the server sends no length; the guard in the loop then skips
            // progress updates instead of dividing by it.
            long lengthOfFile = con.getContentLength();

            InputStream input = con.getInputStream();

            BufferedInputStream bfi = new BufferedInputStream(input);

            file = new File(mediaStorageDir, "paths.txt");
            OutputStream out = new FileOutputStream(file, false);

            BufferedOutputStream bfo = new BufferedOutputStream(out);

            byte[] buff = new byte[1024 * 1024 * 4];
            long total = 0;
            int count;
            while ((count = bfi.read(buff)) != -1) {
                total += count;
                // The multiplication happens in long before the cast: reading 2 MB of an 8 MB file
                // gives 2*100/8 = 25 percent.
                if (lengthOfFile > 0) publishProgress((int)((total * 100) / lengthOfFile));
                bfo.write(buff, 0, count);
            }

            bfo.flush();
            bfo.close();

            input.close();
        }

        catch(IOException ie)
        {
            // Clearing file here is how a failure reaches the listener, which would otherwise get
            // a partly written file.
            file = null;
        }
        catch (Exception e) {
            file = null;
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        if(request_code == 100) {

            progressDialog.setProgress(values[0]);
            progressDialog.setMessage("Update..." + "(" + values[0] + "%)");

        }
        else {

            handler.post(new Runnable() {

                @Override
                public void run() {

                    seekBar.setProgress(values[0]);
                    pro_txt.setText("Downloading...(" + String.valueOf(values[0]) + "%)");

                }
            });
        }
    }

    @Override
    protected void onPostExecute(Map response) {

        if(request_code == 100) {
            progressDialog.dismiss();
        }
        listener.onDownResultsData(file, request_code);
    }
}
