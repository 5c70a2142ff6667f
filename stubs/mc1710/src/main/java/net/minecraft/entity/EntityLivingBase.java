// Stand-in of Minecraft 1.7.10's living entity (host program, not rebuilt): health and scoreboard team.
package net.minecraft.entity;

import net.minecraft.scoreboard.Team;

public class EntityLivingBase extends Entity {
    public float health = 20.0F;
    public Team team;

    public float func_110143_aJ() {
        return health;
    }

    public Team func_96124_cp() {
        return team;
    }
}
