/*
 * Abstract callback that receives a selected notebook's id and title as two strings.
 */
package net.calretor.bridge.models.request.listener;

import java.util.EventListener;

public abstract class OnEverSelectListener implements EventListener {

    public abstract void onSelect(String notebookId, String notebookTitle);


}
