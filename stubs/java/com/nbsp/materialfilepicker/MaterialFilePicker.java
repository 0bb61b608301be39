// Stand-in for the material-file-picker library's MaterialFilePicker, which no registry serves: a
// builder that starts the stand-in FilePickerActivity for a result; the chosen file's absolute path
// comes back in the String extra "result_file_path".
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {

    private Activity activity;
    private int requestCode;
    private boolean showHidden;
    private String title;

    public MaterialFilePicker() {
    }

    /** The activity that starts the picker and receives the result in onActivityResult. */
    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** Whether files and folders whose names start with a dot are listed. */
    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.showHidden = show;
        return this;
    }

    public MaterialFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** Opens the picker. withActivity must have been called. */
    public void start() {
        if (activity == null) {
            throw new IllegalStateException("withActivity(...) must be called before start()");
        }
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(FilePickerActivity.EXTRA_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
