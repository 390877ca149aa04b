package com.privirex.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of ToggleButtonGroupButtons of which at most one is checked, like radio buttons. Buttons
 * may sit directly in the group or inside nested layouts. A button's tag names the value it stands
 * for, so a stored value can be shown with selectTag.
 */
public class ToggleButtonGroup extends RadioGroup {

    public ToggleButtonGroup(Context context) {
        super(context);
    }

    public ToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Checks the button with this id and unchecks the others. An id that is not a button of this
     * group changes nothing.
     */
    @Override
    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof ToggleButtonGroupButton) {
            ((ToggleButtonGroupButton) view).setChecked(true);
        }
    }

    /**
     * Checks the first button whose tag, as a string, equals tag. With no such button the
     * selection stays as it was.
     */
    public void selectTag(String tag) {
        for (ToggleButtonGroupButton button : getButtons()) {
            Object buttonTag = button.getTag();
            if (buttonTag != null && buttonTag.toString().equals(tag)) {
                button.setChecked(true);
                return;
            }
        }
    }

    /**
     * Gives every button the same click listener; the listener tells them apart by id or tag.
     */
    public void setOnClickListenerForAllButtons(View.OnClickListener listener) {
        for (ToggleButtonGroupButton button : getButtons()) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * Called by a button of this group when it becomes checked.
     */
    void onButtonChecked(ToggleButtonGroupButton checkedButton) {
        for (ToggleButtonGroupButton button : getButtons()) {
            if (button != checkedButton && button.isChecked()) {
                button.setChecked(false);
            }
        }
    }

    private List<ToggleButtonGroupButton> getButtons() {
        List<ToggleButtonGroupButton> buttons = new ArrayList<ToggleButtonGroupButton>();
        collectButtons(this, buttons);
        return buttons;
    }

    private static void collectButtons(ViewGroup parent, List<ToggleButtonGroupButton> buttons) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ToggleButtonGroupButton) {
                buttons.add((ToggleButtonGroupButton) child);
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child, buttons);
            }
        }
    }
}
