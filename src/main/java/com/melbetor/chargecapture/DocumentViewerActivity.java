/*
 * Displays one document described by the intent extras docType, docPath and action. Image
 * documents go to an ImageView through Picasso; any other type goes to a WebView. With action
 * "new" the path is treated as a local file, otherwise as a remote address, which the WebView
 * opens through the Google Drive viewer. For non-images a loading dialog is shown and closed after
 * a fixed 4000 ms delay, not when the page finishes loading.
 */
package com.melbetor.chargecapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.chargecapture.Utilities.MyCustomProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;

public class DocumentViewerActivity extends AppCompatActivity {

    Activity activity;                                                                             //Current Activity class
    /**
     * Created in onCreate; only the non-image branch shows it.
     */
    ProgressDialog progressDialog;                                                              //Customised progress dialog
    Context mContext;                                                                           //Context of current application

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting windows to remove titlebar and making it as fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Setting a layout to current activity.
        setContentView(R.layout.activity_document_viewer);

        mContext = DocumentViewerActivity.this;
        activity = DocumentViewerActivity.this;
        progressDialog = MyCustomProgressDialog.ctor(mContext,"Loading...");

        // The activity must be started with extras: getExtras() returns null without them. docType
        // and action must also be present, since equals is called on them.
        String docType = getIntent().getExtras().getString("docType");
        String docPath = getIntent().getExtras().getString("docPath");
        String action = getIntent().getExtras().getString("action");

        WebView webView = (WebView)findViewById(R.id.webView);
        ImageView imageView = (ImageView) findViewById(R.id.image_view_doc);

        webView.getSettings().setJavaScriptEnabled(true);

        if (docType.equals("image") ) {
            webView.setVisibility(View.GONE);
            System.out.println("docPath >> " + docPath);
            // The image branch matches "new" exactly, while the document branch below lowercases
            // action first and so accepts any letter case.
            if (action.equals("new")) {
                Picasso.with(mContext).load(new File(docPath)).into(imageView);
            }else {
                // A missing or empty remote path leaves the image view blank.
                if(docPath == null || docPath.equals("") || docPath.length() <= 0){

                }else{
                    Picasso.with(mContext).load(docPath).into(imageView);
                }
            }
        }else {
            progressDialog.show();
            if (action.toLowerCase().equals("new")) {
                webView.loadUrl(Uri.fromFile(new File(docPath)).toString());
            }else {
                // docPath is encoded as the viewer's url parameter, so its own query stays whole.
                webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(docPath));
            }
            imageView.setVisibility(View.GONE);
            // Returning false lets the WebView load followed links itself instead of passing them
            // to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });

            // The Handler is created on the main thread, so the dismiss runs there 4000 ms later
            // whether or not loading has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 4000);
        }
    }

    public void ShowToastMsg(String msg){
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));
        TextView textToShow = (TextView) view.findViewById(R.id.textToShow);
        textToShow.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 100);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("Document:Back");
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog when the screen goes within its 4000 ms, so the window does
        // not leak; the delayed dismiss then finds it closed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Document:Resume");
    }


}
