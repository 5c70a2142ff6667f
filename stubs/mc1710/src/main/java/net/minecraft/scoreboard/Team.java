// Stand-in of Minecraft 1.7.10's scoreboard team (host program, not rebuilt).
package net.minecraft.scoreboard;

public class Team {
    private final String name;

    public Team(String name) {
        this.name = name;
    }

    /** Whether the other team is this same team. */
    public boolean func_142054_a(Team other) {
        return other != null && name.equals(other.name);
    }
}
