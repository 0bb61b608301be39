// Stand-in for the material-file-picker library's FilePickerActivity, which no registry serves: a
// plain Activity, built in code without resources, that browses the device's external storage and
// returns the tapped file's absolute path in the String extra "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the folders (first, shown with a trailing "/") and files of the current folder, starting at
 * the external storage directory. Tapping a folder opens it, the ".." row or Back goes up (never
 * above the start folder), and tapping a file finishes with RESULT_OK. Back at the start folder
 * finishes with RESULT_CANCELED.
 */
public class FilePickerActivity extends Activity {

    /** Intent extra: title shown above the list (String). */
    public static final String EXTRA_TITLE = "arg_title";
    /** Intent extra: whether names starting with a dot are listed (boolean). */
    public static final String EXTRA_SHOW_HIDDEN = "arg_show_hidden";
    /** Result extra: absolute path of the chosen file (String). */
    public static final String RESULT_FILE_PATH = "result_file_path";

    private static final String STATE_CURRENT_DIR = "state_current_dir";
    private static final String UP_ROW = "..";

    private File startDir;
    private File currentDir;
    private boolean showHidden;

    private TextView pathView;
    private ArrayAdapter<String> listAdapter;
    /** The file behind each list row; null for the ".." row. */
    private final List<File> rowFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        showHidden = intent.getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        if (title == null) {
            title = "Select a file";
        }
        setTitle(title);

        startDir = Environment.getExternalStorageDirectory();
        currentDir = startDir;
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString(STATE_CURRENT_DIR);
            if (saved != null && isWithinStart(new File(saved))) {
                currentDir = new File(saved);
            }
        }

        int padding = dp(16);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding(padding, padding, padding, padding / 2);
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        pathView = new TextView(this);
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        pathView.setPadding(padding, 0, padding, padding / 2);
        root.addView(pathView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(this);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClicked(position);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView emptyView = new TextView(this);
        emptyView.setText("This folder is empty or cannot be read");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(padding, padding, padding, padding);
        root.addView(emptyView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        listView.setEmptyView(emptyView);

        setContentView(root);
        showDirectory(currentDir);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CURRENT_DIR, currentDir.getAbsolutePath());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (!currentDir.equals(startDir) && currentDir.getParentFile() != null) {
            showDirectory(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void onRowClicked(int position) {
        if (position < 0 || position >= rowFiles.size()) {
            return;
        }
        File file = rowFiles.get(position);
        if (file == null) {
            File parent = currentDir.getParentFile();
            if (parent != null) {
                showDirectory(parent);
            }
        } else if (file.isDirectory()) {
            showDirectory(file);
        } else {
            Intent data = new Intent();
            data.putExtra(RESULT_FILE_PATH, file.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** Fills the list with the contents of dir: ".." (unless at the start), folders, then files. */
    private void showDirectory(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());

        rowFiles.clear();
        List<String> labels = new ArrayList<>();
        if (!dir.equals(startDir)) {
            rowFiles.add(null);
            labels.add(UP_ROW);
        }

        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    boolean aDir = a.isDirectory();
                    boolean bDir = b.isDirectory();
                    if (aDir != bDir) {
                        return aDir ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                if (!showHidden && child.getName().startsWith(".")) {
                    continue;
                }
                rowFiles.add(child);
                labels.add(child.isDirectory() ? child.getName() + "/" : child.getName());
            }
        }

        listAdapter.clear();
        listAdapter.addAll(labels);
        listAdapter.notifyDataSetChanged();
    }

    /** True if dir is the start folder or lies below it. */
    private boolean isWithinStart(File dir) {
        for (File f = dir; f != null; f = f.getParentFile()) {
            if (f.equals(startDir)) {
                return f.equals(dir) || dir.isDirectory();
            }
        }
        return false;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
