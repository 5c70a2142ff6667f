package com.fenrerix.trackgw;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TrackGWTest {

	@AfterEach
	void reset() {
		TrackGW.Permissions = null;
	}

	@Test
	void grantsOnlyTheListedPermissions() {
		TrackGW.Permissions = ":Gm:Cm:Aa:";
		assertTrue(TrackGW.check("Gm"));
		assertTrue(TrackGW.check("Aa"));
		assertFalse(TrackGW.check("Um"));
	}

	@Test
	void aPermissionNeverMatchesPartOfAnother() {
		TrackGW.Permissions = ":SuperAdmin:Gm:";
		assertFalse(TrackGW.check("Admin"));
		assertFalse(TrackGW.check("G"));
		assertFalse(TrackGW.check("Gm:Super"));
	}

	@Test
	void deniesEverythingBeforeLoginAndAfterLogout() {
		assertFalse(TrackGW.check("Gm"));
		TrackGW.Permissions = "";
		assertFalse(TrackGW.check("Gm"));
	}
}
