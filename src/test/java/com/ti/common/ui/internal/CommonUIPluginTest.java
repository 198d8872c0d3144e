/*
 * Checks the UI plug-in's lifecycle and logging. start publishes the singleton and stop clears it;
 * reading preferences from doStart, which runs inside start, must fail the start-up assertion, and
 * must stop failing it once start has ended. createStatus and the two log overloads are checked
 * through the mocked log, and every CommonUIMessages field must be loaded.
 */
package com.ti.common.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.osgi.framework.BundleContext;

class CommonUIPluginTest {

    @Test
    void startPublishesTheSingletonAndStopClearsIt() throws Exception {
        CommonUIPlugin plugin = new CommonUIPlugin();
        BundleContext context = TestPlugin.context();
        plugin.start(context);
        assertSame(plugin, CommonUIPlugin.getDefault());
        plugin.stop(context);
        assertNull(CommonUIPlugin.getDefault());
    }

    @Test
    void preferencesAreRefusedInsideStart() throws Exception {
        // The override runs inside start(), so the preference read there is made while the plug-in
        // is still marked as starting.
        CommonUIPlugin plugin = new CommonUIPlugin() {
            @Override
            protected void doStart(BundleContext context) {
                getPreferences();
            }
        };
        AssertionFailedException refused = assertThrows(AssertionFailedException.class,
                () -> plugin.start(TestPlugin.context()));
        assertTrue(refused.getMessage().contains("Preferences accessed in the scope of Plugin.start()!"));

        // Once start() has returned the guard passes; outside OSGi the preference service then fails.
        Throwable after = null;
        // Although start() threw, the plug-in is expected to have left its start-up scope;
        // Throwable is caught because outside OSGi the preference service may fail with any error.
        try {
            plugin.getPreferences();
        } catch (Throwable t) {
            after = t;
        }
        assertFalse(after instanceof AssertionFailedException, String.valueOf(after));
    }

    @Test
    void statusesReachTheLog() throws Exception {
        CommonUIPlugin plugin = TestPlugin.start();
        IStatus status = CommonUIPlugin.createStatus(IStatus.WARNING, 3, "warning", null);
        assertEquals(CommonUIPlugin.PLUGIN_ID, status.getPlugin());
        RuntimeException fault = new RuntimeException();

        // A CoreException's own status is logged unchanged, while log(null, fault) wraps the
        // throwable in an ERROR status with the plug-in's default message.
        CommonUIPlugin.log(new CoreException(status));
        CommonUIPlugin.log(null, fault);

        ArgumentCaptor<IStatus> logged = ArgumentCaptor.forClass(IStatus.class);
        // getLog() is the mock set up by TestPlugin, so both entries can be captured in order.
        verify(plugin.getLog(), times(2)).log(logged.capture());
        assertSame(status, logged.getAllValues().get(0));
        IStatus error = logged.getAllValues().get(1);
        assertEquals(IStatus.ERROR, error.getSeverity());
        assertEquals("An internal error was logged by 'com.ti.common.ui'.", error.getMessage());
        assertSame(fault, error.getException());
    }

    @Test
    void everyMessageIsFilled() throws Exception {
        // A field that NLS could not fill is null or starts with "NLS missing message", and the
        // failure names that field.
        for (Field field : CommonUIMessages.class.getFields()) {
            String message = (String) field.get(null);
            assertFalse(message == null || message.startsWith("NLS missing message"), field.getName());
        }
    }
}
