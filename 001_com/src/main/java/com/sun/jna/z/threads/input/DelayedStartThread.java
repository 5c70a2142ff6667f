package com.sun.jna.z.threads.input;

/**
 * Keeps the cooldown button's countdown current, once a second, until its minute is over.
 */
class DelayedStartThread extends Thread {
    final CountdownHandler handler;

    DelayedStartThread(CountdownHandler handler) {
        this.handler = handler;
        this.setDaemon(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                Thread.sleep(1000L);
                if (System.currentTimeMillis() - this.handler.startTime > 60000L) {
                    return;
                }
                this.handler.onChange(this.handler.element, 0);
            }
        } catch (InterruptedException e) {
            // stopped with the game
        }
    }
}
