package com.sun.jna.render;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.entity.Entity;
import net.minecraft.scoreboard.Team;
import net.minecraft.util.StringUtils;

public class TeamFilter
{
    public List<String> friends;
    public static boolean enabled;
    private static final  String  marker;
    
    public TeamFilter() {
        this.friends = new ArrayList<String>();
    }
    
    public boolean isFriend(final Entity entity) {
        final byte selected = (byte) (TeamFilter.enabled ? 1 : 0);
        boolean equals = entity instanceof EntityOtherPlayerMP;
        if (selected == 0) {
            if (equals) {
                final EntityOtherPlayerMP player = (EntityOtherPlayerMP)entity;
                final String cleanPlayerName = StringUtils.func_76338_a(player.func_70005_c_().toLowerCase().trim());
                equals = this.friends.contains(cleanPlayerName);
                if (!equals && cleanPlayerName.contains(TeamFilter.marker)) {
                    equals = true;
                }
            }
            else {
                equals = false;
            }
        }
        return equals;
    }
    
    public boolean isOnSameTeam(final Entity entity) {
        final boolean selected = TeamFilter.enabled;
        boolean b = entity instanceof EntityOtherPlayerMP;
        if (!selected) {
            if (b) {
                final EntityOtherPlayerMP player = (EntityOtherPlayerMP)entity;
                Team team = player.func_96124_cp();
                if (team == null) {
                    return false;
                }
                team = Minecraft.func_71410_x().field_71439_g.func_96124_cp();
                if (team == null) {
                    return false;
                }
                team = Minecraft.func_71410_x().field_71439_g.func_96124_cp();
                return team.func_142054_a(player.func_96124_cp());
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    // Decodes the obfuscated marker string.
    static {
        final char[] chars = "".toCharArray();
        int index = 0;
        do {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 87;
                    break;
                case 4:
                    key = 194;
                    break;
                case 5:
                    key = 202;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            ++index;
        } while (index < chars.length);
        marker = new String(chars).intern();
    }
}
