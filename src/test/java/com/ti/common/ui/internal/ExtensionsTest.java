/*
 * Loads the plug-in's real plugin.xml and a client's contributions into a standalone extension
 * registry made the default, then checks early start-up, StartupGroup parsing and the
 * scripting-service providers. The registry is filled once in contribute() and shared by every
 * test. Participant is created through the registry with the text after the colon as its name, and
 * appends "name@group" to the static started list, which the early start-up test checks exactly.
 * Contributions are keyed by contributor id, which is how getScriptingServiceProviders finds the
 * client's services.
 */
package com.ti.common.ui.internal;

import static com.ti.common.ui.IStartupParticipant.StartupGroup.APP_CENTER;
import static com.ti.common.ui.IStartupParticipant.StartupGroup.GENERAL;
import static com.ti.common.ui.IStartupParticipant.StartupGroup.LOW_PRIORITY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.verify;

import com.ti.common.ui.IStartupParticipant;
import com.ti.common.ui.IStartupParticipant.StartupGroup;
import com.ti.common.ui.scripting.console.CTIScriptingService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.ui.IStartup;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** The plug-in's own plugin.xml and a client's contributions, in a real extension registry. */
class ExtensionsTest {
    /**
     * The registry's master token: every addContribution must pass the same object, or the
     * registry refuses the contribution.
     */
    private static final Object TOKEN = new Object();
    /**
     * Static and shared, and only the early start-up test adds to it, so its exact-content
     * assertion holds.
     */
    private static final List<String> started = new ArrayList<>();
    private static IExtensionRegistry registry;

    /** Records its name, given after the class name in the contribution, and its group. */
    public static class Participant implements IStartupParticipant, IExecutableExtension {
        private String name;

        @Override
        public void setInitializationData(IConfigurationElement config, String property, Object data) {
            // The registry passes the text after the colon in the class attribute, such as "low1".
            name = (String) data;
        }

        @Override
        public void startup(StartupGroup group) {
            // A throwing participant lets the test check that one failure is logged and the others
            // still run.
            if (name.equals("failing"))
                throw new IllegalStateException(name);
            started.add(name + "@" + group);
        }
    }

    public static class ScriptingService implements CTIScriptingService {
    }

    @BeforeAll
    static void contribute() throws Exception {
        registry = RegistryFactory.createRegistry(null, TOKEN, null);
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
        // Read from the build output, so resources must be processed first; the contributor id is
        // the plug-in's own.
        contribute(CommonUIPlugin.PLUGIN_ID, Files.readString(Path.of("target/classes/plugin.xml")));
        // Declares org.eclipse.ui.startup so the startup extension in plugin.xml resolves.
        contribute("org.eclipse.ui", "<plugin><extension-point id=\"startup\" name=\"Startup\"/></plugin>");
        // The group values cover camel case, none, an explicit general, the enum name LOW_PRIORITY
        // and an unknown word; client.Missing names a class that cannot be loaded.
        contribute("client", """
                <plugin>
                   <extension point="com.ti.common.ui.startupParticipants">
                      <participant class="%1$s:low1" group="lowPriority"/>
                      <participant class="%1$s:general1"/>
                      <participant class="%1$s:app1" group="appCenter"/>
                      <participant class="%1$s:failing" group="general"/>
                      <participant class="%1$s:low2" group="LOW_PRIORITY"/>
                      <participant class="%1$s:general2" group="unknown"/>
                   </extension>
                   <extension-point id="scriptingService" name="Scripting Service"/>
                   <extension point="client.scriptingService">
                      <service class="%2$s"/>
                      <service class="client.Missing"/>
                   </extension>
                </plugin>""".formatted(Participant.class.getName(), ScriptingService.class.getName()));
    }

    /**
     * false keeps the contribution out of any persisted cache; no translation bundle is given.
     */
    private static void contribute(String contributor, String xml) {
        registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                ContributorFactorySimple.createContributor(contributor), false, contributor, null, TOKEN);
    }

    @Test
    void earlyStartupRunsTheParticipantsGroupByGroup() throws Exception {
        CommonUIPlugin plugin = TestPlugin.start();
        // Only plugin.xml extends the startup point, so element 0 is the plug-in's IStartup, and
        // earlyStartup runs the participants on this thread.
        IConfigurationElement startup = registry.getConfigurationElementsFor("org.eclipse.ui.startup")[0];
        ((IStartup) startup.createExecutableExtension("class")).earlyStartup();

        // Groups run in the order APP_CENTER, GENERAL, LOW_PRIORITY, with contribution order kept
        // inside a group; a missing or unknown group counts as GENERAL, LOW_PRIORITY matches by
        // enum name, and failing is absent.
        assertEquals(List.of("app1@APP_CENTER", "general1@GENERAL", "general2@GENERAL", "low1@LOW_PRIORITY",
                "low2@LOW_PRIORITY"), started);
        ArgumentCaptor<IStatus> logged = ArgumentCaptor.forClass(IStatus.class);
        // Default verify means exactly one log call, carrying the failing participant's exception.
        verify(plugin.getLog()).log(logged.capture());
        assertInstanceOf(IllegalStateException.class, logged.getValue().getException());
    }

    @Test
    void startupGroupRules() {
        // Surrounding spaces are trimmed, but case must match: "Lowpriority", null and blank all
        // fall to GENERAL.
        assertSame(APP_CENTER, StartupGroup.fromString(" appCenter "));
        assertSame(LOW_PRIORITY, StartupGroup.fromString("lowPriority"));
        assertSame(GENERAL, StartupGroup.fromString(null));
        assertSame(GENERAL, StartupGroup.fromString("  "));
        assertSame(GENERAL, StartupGroup.fromString("Lowpriority"));
        // Each group contains, and conflicts with, only itself.
        for (StartupGroup group : StartupGroup.values()) {
            for (StartupGroup other : StartupGroup.values()) {
                assertEquals(group == other, group.contains(other));
                assertEquals(group == other, group.isConflicting(other));
            }
        }
    }

    @Test
    void scriptingServiceProvidersAreCreatedOncePerPlugin() throws Exception {
        CommonUIPlugin plugin = TestPlugin.start();
        // Of the two services only ScriptingService can be created, so one provider is expected.
        Set<CTIScriptingService> providers = plugin.getScriptingServiceProviders("client");
        assertEquals(1, providers.size());
        assertInstanceOf(ScriptingService.class, providers.iterator().next());

        // The second call must return the same set instance, and the one log call shows the failed
        // class was not retried.
        assertSame(providers, plugin.getScriptingServiceProviders("client"));
        // The class that cannot be created was logged once, and not retried by the second call.
        verify(plugin.getLog()).log(any(IStatus.class));
        // A plug-in id with no contributions gives an empty set.
        assertTrue(plugin.getScriptingServiceProviders("nothing").isEmpty());
    }
}
