package com.melbetor.chargecapture.Utilities;

import android.support.v7.app.AppCompatActivity;

// TODO: written by the issue "Patient profile: details, visit, notes and documents".
public class AndroidPdfViewer extends AppCompatActivity {
}
