package com.sylarex.ctrac.utilities;

/**
 * Pauses the calling thread, used by PrinterConnect between printer steps.
 */
public class DemoSleeper {

    /**
     * An interrupt ends the pause early and is otherwise ignored.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
