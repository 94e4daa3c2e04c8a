/*
 * Abstract Graph ICallback base holding its constructor's Context; subclasses implement the
 * callbacks.
 */
package app.backup;

import android.content.Context;

import com.microsoft.graph.concurrency.ICallback;

public abstract class ContextCallback implements ICallback {

    private final Context appContext;

    public ContextCallback(final Context context) {
        appContext = context;
    }
}
