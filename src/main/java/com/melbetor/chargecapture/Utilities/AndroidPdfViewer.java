package com.melbetor.chargecapture.Utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.chargecapture.R;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows a locally picked PDF, described by the intent extras "docType", "docPath" and "action"
 * like DocumentViewerActivity. Every page is rendered to the screen width and shown one under the
 * other in a scrolling list.
 */
public class AndroidPdfViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting windows to remove titlebar and making it as fullscreen
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_android_pdf_viewer);

        // For a local document docPath is "/" followed by the file's absolute path.
        String docPath = getIntent().getExtras().getString("docPath");

        TextView page_count = (TextView) findViewById(R.id.page_count);
        LinearLayout pdf_pages = (LinearLayout) findViewById(R.id.pdf_pages);
        int width = getResources().getDisplayMetrics().widthPixels;

        try {
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(new File(docPath), ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer renderer = new PdfRenderer(fileDescriptor);
            page_count.setText(renderer.getPageCount() + " Pages");
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Pages are transparent where nothing is drawn, so they are rendered on white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();

                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(0, 0, 0, 8);
                imageView.setImageBitmap(bitmap);
                pdf_pages.addView(imageView);
            }
            renderer.close();
            fileDescriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
