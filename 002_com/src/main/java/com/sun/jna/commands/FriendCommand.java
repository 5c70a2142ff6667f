package com.sun.jna.commands;

import com.sun.jna.client.Targeting;
import com.sun.jna.fontrender.PlayerFilter;

public class FriendCommand extends Command {
	private static final String[] messages;
	static{
		// XOR-decodes the length-prefixed segments of two packed strings
		String[] decoded = new String[6];
		int index = 0;
		String packed = "";
		int length = packed.length();
		int segment = 3;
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
					c ^= 242;
					break;
				case 1:
					c ^= 157;
					break;
				case 2:
					c ^= 77;
					break;
				case 3:
					c ^= 27;
					break;
				case 4:
					c ^= 34;
					break;
				case 5:
					c ^= 242;
					break;
				default:
					c ^= 22;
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
			segment = 6;
			offset = -1;
			last = true;
		}
		messages = decoded;
	}
	
    @Override
    public void execute() {
        argument = argument.toLowerCase();
        PlayerFilter filter = Targeting.instance.friendList;
        if (action.equalsIgnoreCase(messages[5])) {
            if (!filter.friends.contains(argument)) {
                filter.friends.add(argument);
                Command.sendChatMessage(messages[1] + argument + messages[2]);
                return;
            }
        }
        if (!action.equalsIgnoreCase(messages[0])) return;
        if (!filter.friends.contains(argument)) return;
        filter.friends.remove(argument);
        {
            Command.sendChatMessage(argument + messages[3]);
            return;
        }
    }

	@Override
	public String getName() {
		return messages[4];
	}
}
