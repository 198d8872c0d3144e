package com.ti.common.ui.internal;

import com.ti.common.ui.BaseTIUIPlugin;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Common UI Plugin manager
 * 
 */
public class CommonUIPlugin extends BaseTIUIPlugin {
    public static final String PLUGIN_ID = "com.ti.common.ui";//$NON-NLS-1$
    /**
     * Set in singletonInit during start and cleared on stop. Outside that span getDefault returns
     * null, and the static helpers below then throw NullPointerException.
     */
    private static CommonUIPlugin plugin;
    private Map<String, Set<CTIScriptingService>> scriptingServiceProviders = new HashMap<String, Set<CTIScriptingService>>();

    @Override
    protected void singletonInit() {
        plugin = this;
    }

    @Override
    protected void singletonDispose() {
        plugin = null;
    }

    public static CommonUIPlugin getDefault() {
        return plugin;
    }

    /**
     * Creates a common plug-in status object
     * 
     * @param severity
     *            the severity. Use on on the IStatus constants like IStatus.ERROR.
     * @param code
     *            the plug-in-specific status code, or <code>OK</code>
     * @param msg
     *            a human-readable message, localized to the current locale
     * @param t
     *            a low-level exception, or <code>null</code> if not applicable
     * @return the newly created status object
     * @see IStatus
     * @see BaseTIUIPlugin#doCreateStatus(int, int, String, Throwable)
     */
    public static IStatus createStatus(int severity, int code, String msg, Throwable t) {
        // The status carries this bundle's symbolic name as its plug-in id.
        return getDefault().doCreateStatus(severity, code, msg, t);
    }

    /**
     * Logs a plug-in status object immediately.
     * 
     * @param status
     *            a plug-in status object.
     * @see BaseTIUIPlugin#doLog(IStatus)
     */
    public static void log(IStatus status) {
        getDefault().doLog(status);
    }

    /**
     * Logs a plug-in core exception or a low-level exception immediately
     * (severity of level ERROR is assumed).
     * 
     * @param t
     *            a low-level exception, or <code>null</code> if not applicable.
     * @see BaseTIUIPlugin#doLog(Throwable)
     */
    public static void log(Throwable t) {
        getDefault().doLog(t);
    }

    /**
     * Logs a low-level exception and an explanation immediately (severity of
     * level <code>ERROR</code> is assumed).
     * 
     * @param message
     *            a user-friendly message, localized to the current locale.
     *            Default message is used if passed in message is <code>null</code>.
     * @param t
     *            a low-level exception, or <code>null</code> if not applicable.
     * @see BaseTIUIPlugin#doLog(String, Throwable)
     */
    public static void log(String message, Throwable t) {
        getDefault().doLog(message, t);
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path.
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    /**
     * Providers are loaded once per plug-in id from "<pluginId>.scriptingService" and cached. For
     * example, "com.ti.foo" reads "com.ti.foo.scriptingService". An element that fails to
     * instantiate is logged and skipped, and is not retried on later calls. The cached set itself
     * is returned, so changes made by a caller are seen by later callers.
     */
    public synchronized Set<CTIScriptingService> getScriptingServiceProviders(String pluginId) {
        Set<CTIScriptingService> providers = scriptingServiceProviders.get(pluginId);
        if (providers == null) {
            providers = new HashSet<CTIScriptingService>();

            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint ep = registry.getExtensionPoint(pluginId
                    + ".scriptingService");
            if (ep != null) {
                for (IExtension ext : ep.getExtensions()) {
                    for (IConfigurationElement element : ext
                            .getConfigurationElements()) {
                        try {
                            providers.add((CTIScriptingService) element
                                    .createExecutableExtension("class"));
                        } catch (CoreException e) {
                            log(e);
                        }
                    }
                }
            }
            // Cached even when empty, e.g. when the extension point does not exist.
            scriptingServiceProviders.put(pluginId, providers);
        }
        return providers;
    }
}
