/*
 * Shows a full-screen dialog for a network failure that the user cannot dismiss with the back
 * button or an outside touch. show records the FragmentManager only when its add transaction
 * commits, and dismiss checks that record, so dismiss acts only after a successful show.
 */
package com.solsarel.apps.storeappob.controller.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

/**
 * A full screen, non-cancelable {@link DialogFragment} shown when the network fails.
 */
public class NetworkFailedFragment extends DialogFragment {

    public static final String _TAG = BasicUtils.getClassTag(NetworkFailedFragment.class);

    /** 儲存Context.getSupportFragmentManager() */
    private FragmentManager fragmentManager;

    public NetworkFailedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.Theme_App_Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setCancelable(false);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_network_failed, container, false);
    }

    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
            // The manager is stored only after commit returns, so a failed commit leaves the field
            // null.
            this.fragmentManager = fragmentManager;
        }
        catch (IllegalStateException e){
            // commit throws IllegalStateException, for example when the host's state is already
            // saved. The exception is logged and the dialog is not shown.
            Log.e(_TAG, String.format("show \nIllegalStateException: %s", e.getLocalizedMessage()));
        }
    }

    @Override
    public void dismiss() {
        // Without a recorded manager no show call has succeeded, so super.dismiss is skipped and
        // only a warning is logged.
        if( fragmentManager != null ) {
            super.dismiss();
        }
        else{
            Log.w(_TAG, "dismiss \nfragment manager is null!!");
        }
    }
}
