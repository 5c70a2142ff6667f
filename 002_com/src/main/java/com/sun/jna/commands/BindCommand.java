package com.sun.jna.commands;

import com.sun.jna.client.ClientCore;
import com.sun.jna.modules.Module;

import org.lwjgl.input.Keyboard;

public class BindCommand extends Command {
	private static final String[] messages;
	static{
		// XOR-decodes the length-prefixed segments of two packed strings
		String[] decoded = new String[8];
		int index = 0;
		String packed = "";
		int length = packed.length();
		int segment = 16;
		int offset = -1;
		boolean last = false;
		while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + segment).toCharArray();
			int i = 0;
			do {
				char c = chars[i];
				switch (i % 7) {
				case 0:
					c ^= 176;
					break;
				case 1:
					c ^= 16;
					break;
				case 2:
					c ^= 230;
					break;
				case 3:
					c ^= 223;
					break;
				case 4:
					c ^= 155;
					break;
				case 5:
					c ^= 94;
					break;
				default:
					c ^= 90;
					break;
				}
				chars[i] = c;
			} while (++i < chars.length);
			decoded[index++] = new String(chars).intern();
			offset += segment;
			if (offset < length) {
				segment = packed.charAt(offset);
				continue;
			}
			if (last) {
				break;
			}
			packed = "";
			length = packed.length();
			segment = 2;
			offset = -1;
			last = true;
		}
		messages = decoded;
	}
	
    @Override
    public void execute() {
        if (action.equalsIgnoreCase(messages[5])) {
            for (Module module : ClientCore.instance.moduleManager.modules.values()) {
                module.setKeyBind(-301);
            }
            Command.sendChatMessage(messages[0]);
            return;
        }
        for (Module module : ClientCore.instance.moduleManager.modules.values()) {
            String name = module.getName().toLowerCase();
            if (name.equalsIgnoreCase(action)) {
                if (Keyboard.getKeyIndex(argument.toUpperCase()) == 0) {
                    Command.sendChatMessage(messages[2]);
                    return;
                }
                if (argument.equalsIgnoreCase(messages[1])) {
                    module.setKeyBind(-301);
                } else {
                    module.setKeyBind(Keyboard.getKeyIndex(argument.toUpperCase()));
                }
                Command.sendChatMessage(messages[6] + action + messages[7] + argument);
                return;
            }
        }
        Command.sendChatMessage(action + messages[3]);
    }

    @Override
    public String getName() {
        return messages[4];
    }

}
