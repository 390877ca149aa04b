/*
 * Keeps one MiningListFragment per MiningType in a static map and hands back that same instance on
 * every later call for the type.
 */
package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.util.MiningType;

import java.util.HashMap;
import java.util.Map;

public class MiningListFragmentFactory {

    private static Map<MiningType, MiningListFragment> mInstances = new HashMap<MiningType, MiningListFragment>();

    public static MiningListFragment newInstance(MiningType type) {
        MiningListFragment fragment;
        // A new fragment gets the type's enum name as its ARG_TYPE argument, which
        // MiningListFragment.onCreate turns back into the type with valueOf.
        if(mInstances.containsKey(type) == false){
            fragment = new MiningListFragment();

            Bundle args = new Bundle();
            args.putString(MiningListFragment.ARG_TYPE, type.name());
            fragment.setArguments(args);
            mInstances.put(type, fragment);
        }else {
            fragment = mInstances.get(type);
        }

        return fragment;
    }
}
