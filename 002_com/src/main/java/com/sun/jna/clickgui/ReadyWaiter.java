package com.sun.jna.clickgui;

/** Refreshes the cooldown box each second until its minute is up. */
class ReadyWaiter extends Thread {
    final TimedMessageHandler handler;

    ReadyWaiter(TimedMessageHandler handler) {
        this.handler = handler;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(1000L);
                if (System.currentTimeMillis() - handler.startTime >= 60000L) {
                    return;
                }
                handler.onUpdate(handler.display, 0);
            }
        }
        catch (InterruptedException e) {
        }
    }
}
