/*
 * Taps main-menu button 2 and catches the resulting System.exit through a temporary
 * SecurityManager. The manager records the status and throws, so the JVM running the tests stays
 * alive; the test expects status 0.
 */
package com.zenrivan.testquest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Test
    @SuppressWarnings("removal")
    public void exitEndsTheProcess() {
        GameHost host = new GameHost(GameHost.LANDSCAPE);
        host.untilMainMenu(10000);
        final int[] status = {-1};
        // checkPermission is left empty so every other permission check passes while this manager
        // is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("the test keeps its JVM");
            }
        });
        try {
            host.tapButton(2);
            host.until(() -> status[0] != -1, 5000);
        } finally {
            // Removed in finally, so later tests run without the manager even when the wait times
            // out.
            System.setSecurityManager(null);
        }
        assertEquals(0, status[0]);
    }
}
