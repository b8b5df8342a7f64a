package com.quarador.android;

/**
 * Display options of a form.
 */
public class FormParameter {

    private boolean showtitle = true;

    public void setShowtitle(boolean showtitle) {
        this.showtitle = showtitle;
    }
}
