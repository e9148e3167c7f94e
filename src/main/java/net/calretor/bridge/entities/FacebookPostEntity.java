/*
 * Copies a PostEntity and overrides getMessage to pass the base message through
 * PostModel.removeHtmlMessage.
 */
package net.calretor.bridge.entities;

import net.calretor.bridge.models.PostModel;

public class FacebookPostEntity extends PostEntity {
	public FacebookPostEntity(PostEntity entity) {
		this.copyEntity(entity);
	}
	
	@Override
	public String getMessage() {
		String msg = super.getMessage();
		return PostModel.removeHtmlMessage(msg);
	}
}
