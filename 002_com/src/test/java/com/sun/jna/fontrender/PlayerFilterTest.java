package com.sun.jna.fontrender;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.client.Targeting;

import net.minecraft.entity.player.EntityPlayer;

import org.junit.jupiter.api.Test;

/** The friend command's list is the one name tags colour by; names match without codes or case. */
class PlayerFilterTest {
    @Test
    void friendAddedByTheCommandListIsSeenByNameTags() {
        Targeting.instance.friendList.friends.add("steve");
        assertTrue(com.sun.jna.z.a.j.Friends.list.isFriend(new EntityPlayer("\u00a7aSteve")));
        assertFalse(com.sun.jna.z.a.j.Friends.list.isFriend(new EntityPlayer("Alex")));
        Targeting.instance.friendList.friends.remove("steve");
        assertFalse(com.sun.jna.z.a.j.Friends.list.isFriend(new EntityPlayer("Steve")));
    }
}
