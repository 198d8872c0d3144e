/*
 * Runs at early workbench startup and calls every registered startup participant, group by group,
 * in StartupGroup declaration order: APP_CENTER, GENERAL, then LOW_PRIORITY. Participants are read
 * lazily from the startupParticipants extension point and cached per group in the order the
 * registry returns them. A participant that throws is logged and the rest still run.
 */
package com.ti.common.ui.internal;

import com.ti.common.ui.IStartupParticipant;
import com.ti.common.ui.IStartupParticipant.StartupGroup;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

/**
 * Startup code for the Common UI plug-in.
 * 
 * 
 */
public class CommonUIStartup implements IStartup {

	public CommonUIStartup() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	@Override
	public void earlyStartup() {

	    // run the participants group by group, in the order of the groups
	    for (StartupGroup group : StartupGroup.values()) {
            // getParticipants is called once per group, but it builds the map only on the first
            // call and returns the cached map after that.
            List<IStartupParticipant> groupParticipants = getParticipants()
                    .get(group);
            // Groups with no participants have no list in the map, so they are skipped.
            if (groupParticipants != null)
                for (IStartupParticipant participant : groupParticipants) {
                    try {
                        participant.startup(group);
                    } catch (Exception x) {
                        CommonUIPlugin.log(x);
                    }
                }
        }
	}

	private Map<StartupGroup, List<IStartupParticipant>> participants;

	/**
	 * Synchronized so that concurrent callers cannot build the map twice.
	 */
	private synchronized Map<StartupGroup, List<IStartupParticipant>> getParticipants() {
        if (participants == null) {
            participants = new HashMap<StartupGroup, List<IStartupParticipant>>();

            IExtensionRegistry registry = Platform.getExtensionRegistry();
            IExtensionPoint ep = registry
                    .getExtensionPoint(CommonUIPlugin.PLUGIN_ID
                            + ".startupParticipants");
            for (IExtension ext : ep.getExtensions()) {
                for (IConfigurationElement eParticipant : ext
                        .getConfigurationElements()) {
                    // createExecutableExtension instantiates the class attribute. A CoreException
                    // is logged and skips only this element.
                    try {
                        IStartupParticipant participant = (IStartupParticipant) eParticipant
                                .createExecutableExtension("class");
                        // A missing, blank or unknown group falls back to GENERAL. Exact enum
                        // names such as LOW_PRIORITY are also accepted, through valueOf.
                        StartupGroup startupGroup = StartupGroup
                                .fromString(eParticipant.getAttribute("group")); //$NON-NLS-1$
                        List<IStartupParticipant> groupParticipants = participants
                                .get(startupGroup);
                        // A list is created when its group gets its first participant, so only
                        // groups that have participants appear in the map.
                        if (groupParticipants == null)
                            participants.put(startupGroup,
                                    groupParticipants = new LinkedList<IStartupParticipant>());
                        groupParticipants.add(participant);
                    } catch (CoreException cx) {
                        CommonUIPlugin.log(cx);
                    }
                }
            }
        }
        return participants;
    }
}
