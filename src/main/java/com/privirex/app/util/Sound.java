/*
 * Describes one bundled notification sound: its raw-resource name, display label and length in
 * seconds, with the resource ID resolved once at construction.
 */
package com.privirex.app.util;

import com.privirex.app.PrivirexApplication;

public class Sound
{
    private int mResourceId;
    private String mFileName;
    private String mDisplayName;
    private float mLengthSecond = 0.0f;

    public Sound(String fileName, String displayName, float lengthInSecond)
    {
        // getIdentifier returns 0 when no raw resource has this name.
        mResourceId = PrivirexApplication
            .getAppContext()
            .getResources()
            .getIdentifier(fileName, "raw",
                PrivirexApplication.getAppContext().getPackageName());
        mFileName = fileName;
        mDisplayName = displayName;
        mLengthSecond = lengthInSecond;
    }

    public int getResourceId()
    {
        return mResourceId;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }
    
    public float getLengthSecond()
    {
        return mLengthSecond;
    }
    
    public int getPlayTimes(int second)
    {
        // Whole plays that fit into the given seconds, never fewer than one. 5 seconds of a
        // 2.0-second sound gives 2.5, truncated to 2; 1 second of the 7-second piano gives about
        // 0.14, raised to 1.
        float times = (float)second / mLengthSecond;
        return times < 1.0 ? 1 : (int)times;
    }
    
    @Override
    public String toString()
    {
        return mDisplayName;
    }
}
