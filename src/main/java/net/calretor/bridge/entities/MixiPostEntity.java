/*
 * Copies a PostEntity, sets the inherited MAX_LENGTH to 150, and passes getMessage through
 * PostModel.removeHtmlMessage.
 */
package net.calretor.bridge.entities;

import net.calretor.bridge.models.PostModel;

public class MixiPostEntity extends PostEntity {
	public MixiPostEntity(PostEntity entity) {
		this.copyEntity(entity);
		MAX_LENGTH = 150;
	}
	
	@Override
	public String getMessage() {
		String msg = super.getMessage();
		return PostModel.removeHtmlMessage(msg);
	}
}
