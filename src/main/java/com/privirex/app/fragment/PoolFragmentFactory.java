/*
 * Creates one PoolFragment per mining type on first request, stores the type's name in its
 * arguments for PoolFragment.onCreate to read back, and returns that same cached instance on later
 * calls.
 */
package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.util.MiningType;

import java.util.HashMap;
import java.util.Map;

public class PoolFragmentFactory {
    private static Map<MiningType, PoolFragment> fragments = new HashMap<>();

    public static PoolFragment getPoolFragment(MiningType type) {
        if (!fragments.containsKey(type)) {
            PoolFragment fragment = new PoolFragment();

            Bundle args = new Bundle();
            args.putString(PoolFragment.ARG_TYPE, type.name());
            fragment.setArguments(args);

            fragments.put(type, fragment);
        }

        return fragments.get(type);
    }
}
