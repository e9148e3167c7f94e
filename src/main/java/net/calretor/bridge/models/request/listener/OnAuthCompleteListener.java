/*
 * Abstract callback with three no-argument hooks that callers invoke when an authentication step
 * completes, is cancelled or fails.
 */
package net.calretor.bridge.models.request.listener;

import java.util.EventListener;

public abstract class OnAuthCompleteListener  implements EventListener {

    public abstract void onAuthComplete();

    public abstract void onAuthCancel();

    public abstract void onAuthError();

}
