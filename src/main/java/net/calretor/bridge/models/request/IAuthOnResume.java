/*
 * Declares one no-argument hook, authOnResume, for requests to implement.
 */
package net.calretor.bridge.models.request;

public interface IAuthOnResume {
	void authOnResume();
}
