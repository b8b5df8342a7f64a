package com.quarador.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarador.LEAP.Base.Service.LEAPServiceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stack of forms shown over the LFActivity's body. Each form has a level (1 at the bottom);
 * only the form on top is visible. A shown form is init'ed, put on top, then refreshed.
 */
public class FrameworkManager {

    private static FrameworkManager instance;

    private final TreeMap<Integer, Form> forms = new TreeMap<Integer, Form>();
    private final List<ILSMsgListener> lsListeners = new ArrayList<ILSMsgListener>();
    private LFActivity activity;
    private LEAPServiceClient client;

    public static synchronized FrameworkManager getInstance() {
        if (instance == null)
            instance = new FrameworkManager();
        return instance;
    }

    public void restClient() {
        client = null;
    }

    LFActivity getActivity() {
        return activity;
    }

    /**
     * A new host starts with no forms and no message listeners.
     */
    void setActivity(LFActivity activity) {
        if (this.activity != activity) {
            while (!forms.isEmpty())
                destroy(forms.lastKey());
            lsListeners.clear();
        }
        this.activity = activity;
    }

    /**
     * Shows the view as a new form above the others and returns its level.
     */
    public int showNewForm(Context context, LFView view) {
        return showForm(context, view, forms.isEmpty() ? 1 : forms.lastKey() + 1);
    }

    /**
     * Shows the view as the form at this level; the forms at this level and above are destroyed.
     */
    public int showForm(Context context, LFView view, int level) {
        LFActivity host = host(context);
        while (!forms.isEmpty() && forms.lastKey() >= level)
            destroy(forms.lastKey());
        view.init();
        Form form = new Form(host, view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int[] margin = host.getFormMargin();
        lp.setMargins(margin[0], margin[1], margin[2], margin[3]);
        host.getFormLayout().addView(form, lp);
        forms.put(level, form);
        showTop();
        view.refresh();
        return level;
    }

    public Form getForm(int level) {
        return forms.get(level);
    }

    /**
     * Takes the view's form off the stack; the form below it is shown again.
     */
    public void closeForm(LFView view) {
        for (Map.Entry<Integer, Form> e : forms.entrySet()) {
            if (e.getValue().getLFView() == view) {
                remove(e.getKey());
                showTop();
                return;
            }
        }
    }

    /**
     * Destroys every form; the activity's body is shown again.
     */
    public void destroyAllForm() {
        while (!forms.isEmpty())
            destroy(forms.lastKey());
        showTop();
    }

    /**
     * The back key: message -10 to the top form's listeners, or else the top form is closed.
     * False when no form is open.
     */
    public boolean onBackPressed() {
        if (forms.isEmpty())
            return false;
        int level = forms.lastKey();
        if (!forms.get(level).getLFView().LFMsgCall(-10)) {
            destroy(level);
            showTop();
        }
        return true;
    }

    public void addILSMsgListener(ILSMsgListener listener) {
        if (listener != null && !lsListeners.contains(listener))
            lsListeners.add(listener);
    }

    public void removeILSMsgListener(ILSMsgListener listener) {
        lsListeners.remove(listener);
    }

    /**
     * Sends the message to every registered listener; returns the last answer that is not null.
     */
    public Object LSMsgCall(int msgId, Object... args) {
        Object result = null;
        for (ILSMsgListener l : new ArrayList<ILSMsgListener>(lsListeners)) {
            if (lsListeners.contains(l)) {
                Object r = l.onLSMsg(msgId, args);
                if (r != null)
                    result = r;
            }
        }
        return result;
    }

    private void destroy(int level) {
        Form form = forms.get(level);
        form.getLFView().OnDestroy();
        remove(level);
    }

    private void remove(int level) {
        Form form = forms.remove(level);
        if (form != null && form.getParent() instanceof ViewGroup)
            ((ViewGroup) form.getParent()).removeView(form);
    }

    private void showTop() {
        for (Form form : forms.values())
            form.setVisibility(form == forms.lastEntry().getValue() ? View.VISIBLE : View.GONE);
        if (activity != null && activity.getBodyView() != null)
            activity.getBodyView().setVisibility(forms.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private LFActivity host(Context context) {
        while (!(context instanceof LFActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof LFActivity ? (LFActivity) context : activity;
    }
}
