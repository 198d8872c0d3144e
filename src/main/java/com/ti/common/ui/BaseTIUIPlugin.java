package com.ti.common.ui;

import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.internal.CommonCoreTracing;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Base class for CCS plugins.
 */
@SuppressWarnings("restriction")
public abstract class BaseTIUIPlugin extends AbstractUIPlugin {
    private IEclipsePreferences preferences;

    /**
     * The constructor opens the startup trace and start() closes it in a finally block. Once the
     * try block is reached, the trace is closed even if initialization throws.
     */
    protected BaseTIUIPlugin() {
        CommonCoreTracing.enterPluginStartup(this);
    }

    @Override
    public final void start(BundleContext context) throws Exception {
        // The framework start runs before the singleton is published. If it throws, the startup
        // trace is never closed.
        super.start(context);
        try {
            // The singleton is set up first so that internalStart and doStart can reach the
            // plug-in through the subclass's static accessor.
            singletonInit();
            internalStart(context);
            doStart(context);
        } finally {
            CommonCoreTracing.exitPluginStartup(this);
        }
    }

    @Override
    public final void stop(BundleContext context) throws Exception {
        super.stop(context);
        try {
            doStop(context);
        } finally {
            // This runs even when doStop throws: the singleton is cleared and pending preference
            // changes are flushed. An exception from flush replaces any exception from doStop.
            singletonDispose();
            if (preferences != null) {
                preferences.flush();
                preferences = null;
            }
        }
    }

    /**
     * Internal basic start of the plug-in, take care of basic initializations
     * used by the plug-in framework during startup, comparing to the general
     * {@link #doStart(BundleContext)}.
     * 
     * @param context
     *            the bundle context.
     * @throws Exception
     *             the exception thrown during the startup.
     */
    protected void internalStart(BundleContext context) throws Exception {
    }

    /**
     * Plug-in start. This methods is called after the plugin's singleton is
     * created.
     * 
     * @param context
     *            the bundle context.
     * @throws Exception
     *             the exception thrown during starting the plug-in.
     */
    protected void doStart(BundleContext context) throws Exception {
    }

    /**
     * Plug-in stop. This methods is called before the singleton is disposed.
     * 
     * @param context
     *            the bundle context.
     * @throws Exception
     *             the exception thrown during stopping the plug-in.
     */
    protected void doStop(BundleContext context) throws Exception {
    }

    /**
     * Initializes the singleton instance associated with the bundle.
     */
    protected abstract void singletonInit();

    /**
     * Disposes the singleton instance associated with the bundle.
     */
    protected abstract void singletonDispose();

    /**
     * Returns the bundle preference node
     * 
     * @return the preference node
     * @see InstanceScope
     */
    public synchronized IEclipsePreferences getPreferences() {
        // The node is created on first access and cached until stop. Only this first access is
        // checked against being inside start().
        if (preferences == null) {
            BaseTIPlugin
                    .assertNotInScopeOfPluginStartMethod("Preferences accessed in the scope of Plugin.start()!"); //$NON-NLS-1$
            preferences = InstanceScope.INSTANCE.getNode(getBundle()
                    .getSymbolicName());
        }
        return preferences;
    }

    protected IStatus doCreateStatus(int severity, int code, String msg,
            Throwable t) {
        return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
    }

    /**
     * Log status to plug-in's log
     * 
     * @param status
     */
    protected void doLog(IStatus status) {
        getLog().log(status);
    }

    /**
     * A CoreException is logged with its own status. Any other throwable is logged as ERROR with
     * the default message.
     */
    protected void doLog(Throwable t) {
        if (t instanceof CoreException) {
            doLog(((CoreException) t).getStatus());
        } else {
            doLog(null, t);
        }
    }

    protected void doLog(String message, Throwable t) {
        if (message == null) {
            // The doubled quotes are MessageFormat escaping. For bundle "com.ti.common.ui" this
            // gives: An internal error was logged by 'com.ti.common.ui'.
            message = MessageFormat.format(
                    "An internal error was logged by ''{0}''.", //$NON-NLS-1$
                    getBundle().getSymbolicName());
        }
        doLog(doCreateStatus(IStatus.ERROR, IStatus.OK, message, t));
    }
}
