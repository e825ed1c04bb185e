/*
 * Implements ProfileState with isEnabled and isActive both returning true unconditionally.
 * ProfileCoverLoader.applyCover creates one for each successful reply.
 */
package com.rensario.encchat.tasks;

import com.rensario.encchat.profile.ProfileState;

class ProfileCoverCallback implements ProfileState {
	final ProfileCoverLoader loader;

	ProfileCoverCallback(ProfileCoverLoader loader) {
		this.loader = loader;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean isActive() {
		return true;
	}
}
