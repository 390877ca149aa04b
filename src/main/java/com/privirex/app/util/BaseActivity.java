package com.privirex.app.util;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
