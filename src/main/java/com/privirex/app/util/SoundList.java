/*
 * Holds an ordered list of Sound entries for a selection widget. The adapter shows each sound by
 * its toString display name, and getPosition maps a saved file name back to an index in the same
 * order.
 */
package com.privirex.app.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SoundList
{
    private List<Sound> mSoundList = new ArrayList<Sound>();
    
    public static SoundList createNotificationSoundList()
    {
        // The double-brace initializer is an anonymous subclass whose instance block adds the six
        // sounds in this order, so positions 0 to 5 stay fixed.
        return new SoundList() {{
            this.add(new Sound("beep", "Beep", 0.5f));
            this.add(new Sound("fresh", "Fresh Sound", 2.0f));
            this.add(new Sound("piano", "Piano", 7f));
            this.add(new Sound("sms", "SMS", 2.0f));
            this.add(new Sound("sweet", "Sweet Sound", 2.0f));
            this.add(new Sound("tinkle", "Tinkle", 2.0f));
        }};
    }
    
    public void add(Sound sound)
    {
        mSoundList.add(sound);
    }
    
    public ArrayAdapter<Sound> createArrayAdapter(Context context, int textViewResourceId, int dropDownViewResourceId)
    {
        ArrayAdapter<Sound> adapter = new ArrayAdapter<Sound>(context, textViewResourceId);
        adapter.setDropDownViewResource(dropDownViewResourceId);
        
        for (int index = 0, count = mSoundList.size(); index < count; index++)
        {
            adapter.add(mSoundList.get(index));
        }
        return adapter;
    }
    
    public int getPosition(String fileName)
    {
        for (int index = 0, count = mSoundList.size(); index < count; index++)
        {
            if (mSoundList.get(index).getFileName().equals(fileName))
            {
                return index;
            }
        }
        // A file name that matches nothing, null included, falls back to position 0, which in the
        // notification list is Beep.
        return 0;
    }
}
