/*
 * Hosts the chat bot web page for an account status passed in through the fragment arguments.
 * newInstance stores the status as an integer, and onCreate turns it back into an AccountStatus.
 * onViewCreated then has the inherited web view load the chat bot base URL for that status's area,
 * so the arguments must be set before the view is created.
 */
package com.solsarel.apps.storeappob.controller.fragments.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.enumeration.AccountStatus;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;
import com.solsarel.apps.storeappob.controller.fragments.WebCenterFragment;

/**
 * Use the {@link ChatBotFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChatBotFragment extends WebCenterFragment {
    private static final String _TAG = BasicUtils.getClassTag(ChatBotFragment.class);
    /**
     * Stays null unless an arguments bundle is present when onCreate runs; onViewCreated reads it
     * after onCreate.
     */
    private AccountStatus accountStatus = null;

    public ChatBotFragment() {
        // Required empty public constructor
    }

    public static ChatBotFragment newInstance(AccountStatus as) {
        ChatBotFragment fragment = new ChatBotFragment();
        Bundle args = new Bundle();
        // The status is stored as its integer value so it fits in a Bundle; as must not be null,
        // since getValue is called on it.
        args.putInt("ACCOUNT_STATUS", as.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            accountStatus = AccountStatus.getInstance(getArguments().getInt("ACCOUNT_STATUS"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflateFragment(R.layout.fragment_chat_bot, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.loadChatBotBaseUrl(accountStatus.getArea());
    }
}
