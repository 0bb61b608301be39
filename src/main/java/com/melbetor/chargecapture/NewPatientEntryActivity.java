package com.melbetor.chargecapture;

import android.support.v7.app.AppCompatActivity;

// TODO: written by the issue "Patient list and new patient entry".
public class NewPatientEntryActivity extends AppCompatActivity {
}
