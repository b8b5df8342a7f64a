/*
 * Builds a FrameLayout holding a vertical body LinearLayout and registers itself with the
 * FrameworkManager singleton. The manager adds form frames on top of the body in that same
 * FrameLayout, using the margins kept here. The back key and LSMsgCall are forwarded to the
 * manager, and the back key falls to the default Activity behavior only when no form is open.
 */
package com.quarador.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Host of the forms: the body view at the bottom, the FrameworkManager's forms above it.
 * The back key goes to the form on top first.
 */
public class LFActivity extends Activity {

    private FrameLayout formLayout;
    private LinearLayout bodyView;
    private String appRootDir;
    private final int[] formMargin = new int[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formLayout = new FrameLayout(this);
        bodyView = new LinearLayout(this);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        formLayout.addView(bodyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(formLayout);
        // Registering a different activity makes the manager destroy forms left from a previous
        // host and clear its listeners.
        FrameworkManager.getInstance().setActivity(this);
    }

    public LinearLayout getBodyView() {
        return bodyView;
    }

    FrameLayout getFormLayout() {
        return formLayout;
    }

    public void setAppRootDir(String dir) {
        appRootDir = dir;
    }

    public void setFormMargin(int left, int top, int right, int bottom) {
        formMargin[0] = left;
        formMargin[1] = top;
        formMargin[2] = right;
        formMargin[3] = bottom;
    }

    int[] getFormMargin() {
        return formMargin;
    }

    public Object LSMsgCall(int msgId, Object... args) {
        return FrameworkManager.getInstance().LSMsgCall(msgId, args);
    }

    @Override
    public void onBackPressed() {
        if (!FrameworkManager.getInstance().onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only the current host unregisters, so a newer activity created before this one is
        // destroyed keeps its forms.
        if (FrameworkManager.getInstance().getActivity() == this)
            FrameworkManager.getInstance().setActivity(null);
        super.onDestroy();
    }
}
