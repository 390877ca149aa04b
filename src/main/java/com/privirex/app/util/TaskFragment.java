package com.privirex.app.util;

import android.support.v4.app.DialogFragment;

public class TaskFragment extends DialogFragment {
}
