package com.privirex.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

/**
 * A retained progress dialog that holds one running task. When the task finishes, its result is
 * handed to the target fragment's onActivityResult under the request code given to show(), as
 * RESULT_OK with the result in the "result" extra; a null result, or a cancel by the user, gives
 * RESULT_CANCELED with no data. The fragment outlives the recreation of its target: the new
 * target calls attach() with the same tag and request code to receive the result.
 */
public class TaskFragment extends DialogFragment {
    public static final String EXTRA_RESULT = "result";

    private SimpleAsyncTask task;
    private boolean finished = false;
    private Object result;

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    /**
     * Call before the task is executed; the task's finished listener is taken over.
     */
    @SuppressWarnings("unchecked")
    public TaskFragment setTask(SimpleAsyncTask task) {
        this.task = task;
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object taskResult) {
                finished = true;
                result = taskResult;
                deliverResult();
            }
        });
        return this;
    }

    /**
     * Shows the progress dialog in the target's fragment manager under tag, and returns this
     * fragment so the caller can make it non-cancelable.
     */
    public TaskFragment show(Fragment target, String tag, int requestCode) {
        setTargetFragment(target, requestCode);
        show(target.getFragmentManager(), tag);
        return this;
    }

    /**
     * Points a task fragment still running under tag at a new instance of its target. Only a task
     * started with the same request code is reattached, so one tag can serve several codes. A
     * task that finished while no target was attached delivers its result now.
     */
    public static void attach(Fragment target, String tag, int requestCode) {
        FragmentManager manager = target.getFragmentManager();
        if (manager == null) {
            return;
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment instanceof TaskFragment && fragment.getTargetRequestCode() == requestCode) {
            TaskFragment taskFragment = (TaskFragment) fragment;
            taskFragment.setTargetFragment(target, requestCode);
            if (taskFragment.finished) {
                taskFragment.deliverResult();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MyProgressDialog dialog = new MyProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // A retained dialog fragment would otherwise lose its dialog on rotation.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (task != null) {
            task.cancel(false);
        }
        finished = true;
        result = null;
        deliverResult();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task may have finished while the activity was paused.
        if (finished) {
            deliverResult();
        }
    }

    /**
     * Passes the result on once there is a target that is added, then removes this fragment.
     */
    private void deliverResult() {
        Fragment target = getTargetFragment();
        if (target == null || !target.isAdded() || !isResumed()) {
            return;
        }
        task = null;
        if (result != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, (Serializable) result);
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
        finished = false;
        result = null;
        dismissAllowingStateLoss();
    }
}
