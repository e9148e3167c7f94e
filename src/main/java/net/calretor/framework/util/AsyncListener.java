package net.calretor.framework.util;

/**
 * The work AsyncUtil runs: doInBackground on a worker thread, then onPostExecute on the UI
 * thread with the value doInBackground returned.
 */
public interface AsyncListener {

	/**
	 * Runs off the UI thread. The returned value is handed to onPostExecute.
	 */
	public boolean doInBackground();

	/**
	 * Runs on the UI thread once doInBackground has returned.
	 */
	public void onPostExecute(Boolean result);
}
