// Stand-in of Minecraft 1.7.10's entity (host program, not rebuilt): position last tick and now, motion, yaw, height.
package net.minecraft.entity;

public class Entity {
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70131_O = 1.8F;

    /** Height of the eyes above the feet. */
    public float func_70047_e() {
        return field_70131_O * 0.85F;
    }
}
