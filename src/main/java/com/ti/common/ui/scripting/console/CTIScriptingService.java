package com.ti.common.ui.scripting.console;

/**
 * A scripting service provider. Plug-ins contribute implementations to the extension point
 * <code>&lt;pluginId&gt;.scriptingService</code> with a <code>class</code> attribute.
 */
public interface CTIScriptingService {
}
