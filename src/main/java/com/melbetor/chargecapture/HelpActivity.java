/*
 * Builds the help list in onCreate. It reads the question and answer string arrays, wraps each
 * pair in an ItemModel numbered from 1, and hands the list to a RecyclerViewRecyclerAdapter in a
 * vertical LinearLayoutManager. The back control closes the screen through onBackPressed.
 */
package com.melbetor.chargecapture;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.github.aakira.expandablelayout.Utils;
import com.melbetor.chargecapture.Adapter.RecyclerViewRecyclerAdapter;
import com.melbetor.chargecapture.Utilities.ItemModel;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Help: numbered questions whose answers open and close, from the string arrays help_questions and
 * help_answers (paired by position).
 */
public class HelpActivity extends AppCompatActivity {

    Context mContext;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_help);
        mContext = this;

        LinearLayout back_button = (LinearLayout) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        String[] questions = getResources().getStringArray(R.array.help_questions);
        String[] answers = getResources().getStringArray(R.array.help_answers);
        List<ItemModel> data = new ArrayList<>();
        // The loop is bounded by the number of questions. The answers array must have at least as
        // many entries, or answers[i] throws ArrayIndexOutOfBoundsException; extra answers are
        // ignored.
        for (int i = 0; i < questions.length; i++) {
            // Numbers start at 1, so the question at index 0 is shown as "1". Each item gets the
            // library's accelerate-decelerate interpolator for its expand and collapse animation.
            data.add(new ItemModel(String.valueOf(i + 1), questions[i], answers[i], "", "",
                    Utils.createInterpolator(Utils.ACCELERATE_DECELERATE_INTERPOLATOR)));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A RecyclerView shows no rows until it has a layout manager, so this must be set for the
        // adapter's items to appear.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new RecyclerViewRecyclerAdapter(data));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
