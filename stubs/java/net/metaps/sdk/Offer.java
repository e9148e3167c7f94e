/*
 * Stand-in for the metaps offer wall SDK's Offer: the offer a reward came from. The stand-in never
 * makes one, since it credits nothing.
 */
package net.metaps.sdk;

public class Offer {
	private String mScenario;

	public String getScenario() {
		return mScenario;
	}
}
