package com.ti.common.ui.internal;

import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;

import org.eclipse.core.runtime.ILog;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the plug-in as the runtime does: a partial mock that runs its real code, with a mocked
 * log, since outside OSGi the log reaches no listener.
 */
public final class TestPlugin {
    private TestPlugin() {
    }

    public static CommonUIPlugin start() throws Exception {
        CommonUIPlugin plugin = mock(CommonUIPlugin.class,
                withSettings().useConstructor().defaultAnswer(CALLS_REAL_METHODS));
        doReturn(mock(ILog.class)).when(plugin).getLog();
        plugin.start(context());
        return plugin;
    }

    public static BundleContext context() {
        Bundle bundle = mock(Bundle.class);
        when(bundle.getSymbolicName()).thenReturn(CommonUIPlugin.PLUGIN_ID);
        BundleContext context = mock(BundleContext.class);
        when(context.getBundle()).thenReturn(bundle);
        return context;
    }
}
