package com.sun.jna.z.a.j;

import com.sun.jna.client.Targeting;
import com.sun.jna.fontrender.PlayerFilter;

/** The friend list the name tags colour by: the one the friend command edits. */
public class Friends {
    public static final PlayerFilter list = Targeting.instance.friendList;
}
