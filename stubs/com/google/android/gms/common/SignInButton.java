// Stand-in for Google Play services' SignInButton: a plain button with a label, usable in a
// layout. Size and scopes change nothing on a plain button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {

    public static final int SIZE_STANDARD = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Entrar com Google");
        }
    }

    public void setSize(int buttonSize) {
    }

    public void setScopes(String[] scopes) {
    }
}
