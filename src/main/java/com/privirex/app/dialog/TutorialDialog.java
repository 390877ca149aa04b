/*
 * Shows a sequence of image resources one at a time in a centered dialog. Each tap on the image
 * moves to the next one, and a tap on the last image or on the close view dismisses the dialog.
 * The static show helper supplies the images array. onCreate reads images[0] at once, so the array
 * must be non-null and non-empty.
 */
package com.privirex.app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privirex.app.R;

public class TutorialDialog extends AlertDialog {

    private ImageView imageView;
    /**
     * Position in images of the picture on screen. It counts up once per tap and is never reset.
     */
    private int index = 0;
    private int[] images;

    public static void show(Context context, int[] images) {
        TutorialDialog dialog = new TutorialDialog(context, R.style.TransparentDialog, images);
        // Lets a tap outside the dialog close it as well.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public TutorialDialog(Context context) {
        super(context);
    }

    public TutorialDialog(Context context, int theme) {
        super(context, theme);
    }

    public TutorialDialog(Context context, int theme, int[] images) {
        super(context, theme);
        this.images = images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tutorial);
        getWindow().setGravity(Gravity.CENTER);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(images[index]);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three images, taps one and two show images[1] and images[2]. Tap three
                // makes index 3, equal to the length, and dismisses instead of reading past the
                // end.
                index++;
                if (index >= images.length) {
                    dismiss();
                } else {
                    imageView.setImageResource(images[index]);
                }
            }
        });
    }
}
