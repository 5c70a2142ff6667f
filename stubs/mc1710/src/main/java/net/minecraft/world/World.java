// Stand-in of Minecraft 1.7.10's world (host program, not rebuilt): the loaded entities.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;

public class World {
    public List<Entity> field_72996_f = new ArrayList<>();
}
