package com.melbetor.chargecapture;

import android.support.v7.app.AppCompatActivity;

// TODO: written by the issue "Passcode screen, facility list, Help, About, log out and change facility".
public class HelpActivity extends AppCompatActivity {
}
