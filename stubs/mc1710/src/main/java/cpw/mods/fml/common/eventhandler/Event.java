// Stand-in of FML's event base for Minecraft 1.7.10 (host program, not rebuilt).
package cpw.mods.fml.common.eventhandler;

public class Event {
}
