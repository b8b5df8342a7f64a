package com.quarador.android;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every form: builds its view in init, loads its data in refresh, and is shown and
 * closed by the FrameworkManager.
 */
public abstract class LFView extends View {

    private final List<ILFMsgListener> lfListeners = new ArrayList<ILFMsgListener>();
    private final List<ILSMsgListener> lsListeners = new ArrayList<ILSMsgListener>();

    public LFView(Context context) {
        super(context);
    }

    public abstract void init();

    public abstract void refresh();

    public abstract void refreshByTime();

    public abstract View getView();

    public abstract FormParameter getFormParameter();

    /**
     * Drops the message listeners this form registered.
     */
    public void OnDestroy() {
        lfListeners.clear();
        for (ILSMsgListener l : lsListeners)
            FrameworkManager.getInstance().removeILSMsgListener(l);
        lsListeners.clear();
    }

    public void closeForm() {
        FrameworkManager.getInstance().closeForm(this);
    }

    public void addILFMsgListener(ILFMsgListener listener) {
        if (listener != null && !lfListeners.contains(listener))
            lfListeners.add(listener);
    }

    public void removeILFMsgListener(ILFMsgListener listener) {
        lfListeners.remove(listener);
    }

    public void addILSMsgListener(ILSMsgListener listener) {
        if (listener != null && !lsListeners.contains(listener))
            lsListeners.add(listener);
        FrameworkManager.getInstance().addILSMsgListener(listener);
    }

    public void removeILSMsgListener(ILSMsgListener listener) {
        lsListeners.remove(listener);
        FrameworkManager.getInstance().removeILSMsgListener(listener);
    }

    public Object LSMsgCall(int msgId, Object... args) {
        return FrameworkManager.getInstance().LSMsgCall(msgId, args);
    }

    /**
     * Hands a framework message to this form's listeners; false when it has none.
     */
    boolean LFMsgCall(int msgId, Object... args) {
        if (lfListeners.isEmpty())
            return false;
        for (ILFMsgListener l : new ArrayList<ILFMsgListener>(lfListeners))
            l.onLFMsg(msgId, args);
        return true;
    }
}
