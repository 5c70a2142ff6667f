package com.sun.jna.fontrender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.StringUtils;

/** The friend list: lower-case player names. */
public class PlayerFilter {
    public List<String> friends = new CopyOnWriteArrayList<>();

    /** Whether the entity is a friend, by its name without formatting codes. */
    public boolean isFriend(EntityLivingBase entity) {
        return friends.contains(StringUtils.func_76338_a(entity.func_145748_c_().func_150254_d()).toLowerCase());
    }
}
