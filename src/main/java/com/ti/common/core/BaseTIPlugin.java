package com.ti.common.core;

import com.ti.common.core.internal.CommonCoreTracing;

import org.eclipse.core.runtime.Assert;

/**
 * Rules shared by the plug-ins.
 */
public final class BaseTIPlugin {
    private BaseTIPlugin() {
    }

    /**
     * Asserts that the calling thread is not inside a plug-in's start-up.
     * 
     * @param message
     *            the message of the failed assertion
     * @throws org.eclipse.core.runtime.AssertionFailedException
     *             when the calling thread is inside a plug-in's start-up
     */
    public static void assertNotInScopeOfPluginStartMethod(String message) {
        Assert.isTrue(!CommonCoreTracing.isInPluginStartup(), message);
    }
}
