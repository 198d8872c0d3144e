package com.ti.common.ui;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Common Startup Participant. Provides a way for clients to execute arbitrary
 * code as part of the Windows or Workbench opening sequence.
 * 
 * Clients should create extension to the extension point
 * <code>com.ti.common.ui.startupParticipants</code> to become a startup
 * participant. The extension point require two fields in the extension <br>
 * 
 * 1. group: the name of the startup participant group, valid value are:<br>
 * "appCenter" for APP_CENTER<br>
 * "general" for GENERAL <br>
 * "lowPriority" for LOW_PRIORITY <br>
 * 
 * 2. class: class name of the IStartupParticipant <br>
 * An example extension point would be:
 * 
 * <pre>
 *      &lt;extension point=&quot;com.ti.common.ui.startupParticipants&quot;&gt;
 *         &lt;participant
 *               class=&quot;com.ti.ccstudio.ui.internal.StartUpParticipantExample&quot;
 *               group=&quot;appCenter&quot;&gt;
 *         &lt;/participant&gt;
 *     &lt;/extension&gt;
 * 
 * </pre>
 */
public interface IStartupParticipant {

    /**
     * The execution group that will be passed to the
     * {@link IStartupParticipant#startup(StartupGroup)} method during the
     * early startup of the workbench.
     */
    enum StartupGroup implements ISchedulingRule {

        /**
         * A group for tasks related to the app center page.
         */
        APP_CENTER,

        /**
         * The general group. Clients should execute their tasks within this
         * group if the tasks are of average or unspecified complexity.
         */
        GENERAL,

        /**
         * A group for very long running tasks. These tasks are executed after
         * the other groups.
         */
        LOW_PRIORITY;

        /**
         * These are the group attribute values documented for the extension point.
         */
        private static final String STR__APP_CENTER = "appCenter";
        private static final String STR__GENERAL = "general";
        private static final String STR__LOW_PRIORITY = "lowPriority";

        /**
         * Surrounding whitespace is trimmed and matching is case-sensitive. A null, blank or
         * unrecognized value yields GENERAL rather than an error.
         */
        public static StartupGroup fromString(String group) {
            if (group == null || (group = group.trim()).length() == 0)
                return GENERAL;

            if (group.equals(STR__APP_CENTER)) {
                return APP_CENTER;
            } else if (group.equals(STR__GENERAL)) {
                return GENERAL;
            } else if (group.equals(STR__LOW_PRIORITY)) {
                return LOW_PRIORITY;
            }
            // Enum constant names are accepted too, e.g. "LOW_PRIORITY". Anything else, such as
            // "Lowpriority", falls back to GENERAL.
            try {
                return StartupGroup.valueOf(group);
            } catch (IllegalArgumentException e) {
                return GENERAL;
            }
        }

        /**
         * As a scheduling rule, each group contains and conflicts only with itself. Jobs using the
         * same group run one at a time; different groups may overlap.
         */
        @Override
        public boolean contains(ISchedulingRule rule) {
            if (this == rule)
                return true;

            return false;
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse
         * .core.runtime.jobs.ISchedulingRule)
         */
        @Override
        public boolean isConflicting(ISchedulingRule rule) {
            if (this == rule)
                return true;

            return false;
        }
    }

    /**
     * Called with the group the participant was registered under.
     */
    void startup(StartupGroup group);

}
