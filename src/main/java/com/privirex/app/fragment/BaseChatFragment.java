package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the panels shown under the chat input, such as ChatFunctionFragment. The panels only use
 * what Fragment gives them.
 */
public abstract class BaseChatFragment extends Fragment {
}
