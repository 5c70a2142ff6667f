package com.sun.jna.z.threads.input;

import com.sun.jna.client.core.gui.screen.click.input.elements.ContainerElement;
import com.sun.jna.client.core.gui.screen.click.input.listeners.ChangeListener;
import com.sun.jna.z.client.TargetManager;

class CountdownHandler
implements ChangeListener {
    final ClickGuiScreen screen;
    final ContainerElement element;
    long startTime;
    private static final String[] messages;

    static {
        // decodes the packed, length-prefixed message table
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        int[] key = {10, 158, 109, 107, 36, 204, 68};
        while (true) {
            ++position;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ key[index % 7]);
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        messages = decoded;
    }

    CountdownHandler(ClickGuiScreen screen, ContainerElement element) {
        this.screen = screen;
        this.element = element;
    }

    @Override
    public void onChange(ContainerElement e, int button) {
        int flag = Flags.active ? 1 : 0;
        int state = button;
        if (flag == 0) {
            if (button != 0) {
                return;
            }
            long elapsed = System.currentTimeMillis() - this.startTime;
            if (elapsed <= 60000L) {
                this.element.setText(messages[1] + (this.startTime - System.currentTimeMillis() + 60000L) / 1000L + "");
                return;
            }
            this.element.setText(messages[2]);
            state = TargetManager.isEnabled() ? 1 : 0;
        }
        if (state != 0) {
            this.element.setText(messages[0]);
            new DelayedStartThread(this).start();
            this.startTime = System.currentTimeMillis();
            if (flag == 0) return;
        }
        if (flag != 0) this.element.setText(messages[1] + (this.startTime - System.currentTimeMillis() + 60000L) / 1000L + "");
        if (flag == 0) return;
        this.element.setText(messages[1] + (this.startTime - System.currentTimeMillis() + 60000L) / 1000L + "");
    }
}
