/*
 * Stand-in for the metaps offer wall SDK's Receiver: told of earned rewards and failed offers.
 * The stand-in never calls it.
 */
package net.metaps.sdk;

public interface Receiver {
	boolean retrieve(int point, Offer offer);

	boolean finalizeOnError(Offer offer);
}
