package com.sun.jna.commands;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;

public class CommandHandler {
	private static final String unknownMessage;
	static{
		// XOR-decodes the message shown when no command matches
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			char c = chars[i];
			switch (i % 7) {
			case 0:
				c ^= 213;
				break;
			case 1:
				c ^= 242;
				break;
			case 2:
				c ^= 157;
				break;
			case 3:
				c ^= 210;
				break;
			case 4:
				c ^= 26;
				break;
			case 5:
				c ^= 64;
				break;
			default:
				c ^= 112;
				break;
			}
			chars[i] = c;
		} while (++i < chars.length);
		unknownMessage = new String(chars).intern();
	}
	
    Minecraft mc;
    public List<Command> commands = Arrays.asList(new FriendCommand(), new BindCommand());

    public CommandHandler() {
        mc = Minecraft.func_71410_x();
    }

    public void dispatch(String s) {
        if (!s.startsWith("")) {
            return;
        }
        s = s.replaceFirst("", "");
        String[] args = s.split(" ");
        String commandName = "";
        String action = "";
        String argument = "";
        try {
            commandName = args[0];
            action = args[1];
            argument = args[2];
        } catch (Exception e) {
        }
        boolean foundCommand = false;
        for (Command command : commands) {
            if (!command.getName().split(" ")[0].equalsIgnoreCase(commandName)) continue;
            command.setCommandName(commandName);
            command.setAction(action);
            command.setArgument(argument);
            command.setArgs(args);
            command.setInput(s);
            command.execute();
            foundCommand = true;
            break;
        }
        if (!foundCommand) {
            Command.sendChatMessage(unknownMessage);
        }
    }
}
