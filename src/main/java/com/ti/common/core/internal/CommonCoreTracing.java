package com.ti.common.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Plugin;

/**
 * Tracks plug-in start-ups. For the calling thread it keeps the plug-ins whose start-up is under
 * way: entered when the plug-in is constructed and not yet exited at the end of its start().
 * Start-ups of other plug-ins may nest on the same thread.
 */
public final class CommonCoreTracing {
    private static final ThreadLocal<List<Plugin>> startingPlugins = ThreadLocal
            .withInitial(ArrayList::new);

    private CommonCoreTracing() {
    }

    public static void enterPluginStartup(Plugin plugin) {
        startingPlugins.get().add(plugin);
    }

    public static void exitPluginStartup(Plugin plugin) {
        startingPlugins.get().remove(plugin);
    }

    /**
     * @return whether the calling thread is inside the start-up of a plug-in
     */
    public static boolean isInPluginStartup() {
        return !startingPlugins.get().isEmpty();
    }
}
