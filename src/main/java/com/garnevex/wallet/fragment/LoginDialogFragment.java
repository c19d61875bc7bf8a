/*
 * Dialog fragment that shows the login dialog layout in the Holo light minimum-width dialog theme.
 */
package com.garnevex.wallet.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnevex.wallet.R;

public class LoginDialogFragment extends DialogFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, and onCreate runs early enough to
        // guarantee that.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout parameters are not applied.
        View v = inflater.inflate(R.layout.fragment_login_dialog, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {

    }
}
