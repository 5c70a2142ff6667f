package com.sun.jna.commands;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.IChatComponent;

public abstract class Command {
	private static final String chatMethodName;
	static{
		// XOR-decodes the obfuscated method name
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			char c = chars[i];
			switch (i % 7) {
			case 0:
				c ^= 121;
				break;
			case 1:
				c ^= 32;
				break;
			case 2:
				c ^= 229;
				break;
			case 3:
				c ^= 18;
				break;
			case 4:
				c ^= 29;
				break;
			case 5:
				c ^= 236;
				break;
			default:
				c ^= 16;
				break;
			}
			chars[i] = c;
		} while (++i < chars.length);
		chatMethodName = new String(chars).intern();
		mc = Minecraft.func_71410_x();
	}
	
    static Minecraft mc;
    public String commandName, action, input, argument, extra;
    public String[] args;
    public static boolean halted;
    
    public abstract void execute();
    
    public abstract String getName();
    
    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
    public void setArgument(String argument) {
        this.argument = argument;
    }
    
    public void setInput(String input) {
        this.input = input;
    }
    
    public void setArgs(String[] args) {
        this.args = args;
    }
    
    public static void sendChatMessage(String s) {
        try {
            Method main = GuiNewChat.class.getDeclaredMethod(chatMethodName,
                    IChatComponent.class, int.class, int.class, boolean.class);
            main.setAccessible(true);
            main.invoke(mc.field_71456_v.func_146158_b(),
                    new ChatComponentTranslation(s), 420,
                    mc.field_71456_v.func_73834_c(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
