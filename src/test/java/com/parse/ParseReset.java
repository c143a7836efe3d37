package com.parse;

/**
 * Lets the next test's Application initialize Parse again in Robolectric's one sandbox.
 */
public class ParseReset {
    /**
     * Sits in package com.parse so it can reach ParseCorePlugins and ParsePlugins.
     */
    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // Robolectric gives Parse no connectivity notifier to stop: clear the rest by hand.
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
