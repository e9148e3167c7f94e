/*
 * Lets the host activity pass its onActivityResult values to a request.
 */
package net.calretor.bridge.models.request;

import android.content.Intent;

public interface IAuthOnActivityResult {
	void authActivityResult(int requestCode, int resultCode, Intent data);
}
