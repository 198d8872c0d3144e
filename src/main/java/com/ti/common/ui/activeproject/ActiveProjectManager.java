/*
 * Keeps one active CDT C project per workbench window and saves the latest choice in the plug-in
 * preference store under the key activeProject. Building INSTANCE registers two listeners. The
 * window listener seeds every existing and later-opened window from the stored name, or else from
 * the first open C project. The workspace listener turns project add, remove, open and close
 * events into changes to the active window's entry. Map reads and writes lock
 * windowsToActiveProjects, while preferences are written after that lock is released.
 */
package com.ti.common.ui.activeproject;

import com.ti.common.ui.internal.CommonUIPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Active project manager
 */
@Deprecated
public class ActiveProjectManager {

    /**
     * Keeps the map in step with the workbench: opened windows get an initial project, and closed
     * windows lose their entry.
     */
    private class WindowListener implements IWindowListener {
        public WindowListener(IWorkbench workbench) {
            // Windows that already exist when the listener is built get no windowOpened callback,
            // so the constructor calls it for each one before registering for later events.
            IWorkbenchWindow[] existingWindows = workbench
                    .getWorkbenchWindows();
            for (int i = 0; i < existingWindows.length; ++i)
                windowOpened(existingWindows[i]);
            workbench.addWindowListener(this);
        }

        @Override
        public void windowActivated(IWorkbenchWindow window) {
        }

        @Override
        public void windowDeactivated(IWorkbenchWindow window) {
        }

        @Override
        public void windowClosed(IWorkbenchWindow window) {
            // Removing the entry keeps closed windows out of the map, and it uses the same lock as
            // every other map access.
            synchronized (windowsToActiveProjects) {
                windowsToActiveProjects.remove(window);
            }
        }

        @Override
        public void windowOpened(IWorkbenchWindow window) {
            initActiveProject(window);
        }
    }

    /**
     * Registered only for POST_CHANGE, and resourceChanged ignores any other event type as well.
     */
    private class ResourceChangeListener implements IResourceChangeListener {
        public ResourceChangeListener() {
            ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                    IResourceChangeEvent.POST_CHANGE);
        }

        @Override
        public void resourceChanged(IResourceChangeEvent event) {
            if (event.getType() != IResourceChangeEvent.POST_CHANGE)
                return;
            try {
                // The visitor descends through the root to reach its project children and skips
                // every other kind of resource. It returns false at projects, so files and folders
                // below them are never visited.
                event.getDelta().accept(new IResourceDeltaVisitor() {
                    @Override
                    public boolean visit(IResourceDelta delta) {
                        IResource res = delta.getResource();
                        if (res.getType() == IResource.ROOT)
                            return true;
                        if (res.getType() != IResource.PROJECT)
                            return false;
                        // A project counts as added if it is ADDED, or if it is CHANGED with the
                        // OPEN flag set and is now open. It counts as removed if it is REMOVED, or
                        // if the OPEN flag is set and it is now closed. Other project changes are
                        // ignored.
                        if (delta.getKind() == IResourceDelta.ADDED)
                            onProjectAdded((IProject) res);
                        else if (delta.getKind() == IResourceDelta.REMOVED)
                            onProjectRemoved((IProject) res);
                        else if (delta.getKind() == IResourceDelta.CHANGED
                                && (delta.getFlags() & IResourceDelta.OPEN) != 0) {
                            if (((IProject) res).isOpen())
                                onProjectAdded((IProject) res);
                            else
                                onProjectRemoved((IProject) res);
                        }

                        return false;
                    }
                });
            } catch (CoreException e) {
            }
        }
    }

    /**
     * Created eagerly when the class loads, and its constructor calls PlatformUI.getWorkbench(),
     * so the workbench must already be running at that point.
     */
    public static final ActiveProjectManager INSTANCE = new ActiveProjectManager();
    static final String ACTIVE_PROJECT_NAME = "activeProject";

    /**
     * Maps each window to its active project. A value is null when no open C project was found.
     * Guarded by synchronizing on the map itself.
     */
    private Map<IWorkbenchWindow, IProject> windowsToActiveProjects = new HashMap<IWorkbenchWindow, IProject>();

    private ActiveProjectManager() {
        new WindowListener(PlatformUI.getWorkbench());
        new ResourceChangeListener();
    }

    private static IWorkspaceRoot getWorkspaceRoot() {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    /**
     * Get active project for the active workbench window.
     * 
     * @return the active <code>IProject</code>
     */
    public IProject getActiveProject() {
        // Looks up whichever window is active on the display thread. A window without an entry
        // yields null.
        return getActiveProject(getActiveWindow());
    }

    private IProject getActiveProject(IWorkbenchWindow window) {
        synchronized (windowsToActiveProjects) {
            return windowsToActiveProjects.get(window);
        }
    }

    /**
     * Sets the current active project
     * 
     * @param project
     *            the <code>IProject</code> to set
     */
    private void setActiveProject(IProject project) {
        setActiveProject(getActiveWindow(), project);
    }

    /**
     * Compares projects by identity, so setting the same project again changes nothing. Otherwise
     * the map is updated under the lock and the name is saved afterwards, so the stored name
     * reflects the most recent change from any window.
     */
    private void setActiveProject(IWorkbenchWindow window, IProject project) {
        synchronized (windowsToActiveProjects) {
            IProject oldProject = getActiveProject(window);
            if (oldProject == project)
                return;
            windowsToActiveProjects.put(window, project);
        }
        storeActiveProject(project);
    }

    // returns a CDT project that is open given it's name
    private static IProject getOpenCProject(String path) {
        // findMember resolves a workspace-relative path, so a stored project name such as demo
        // finds the top-level project demo.
        return getOpenCProject(getWorkspaceRoot().findMember(path));
    }

    // returns a CDT project that is open
    private static IProject getOpenCProject(IResource resource) {
        // Returns the resource only if it is an open project with the C nature. Failing to read
        // its natures counts as not being a C project.
        if (resource != null && resource.getType() == IResource.PROJECT) {
            IProject project = (IProject) resource;
            if (project.isOpen()) {
                try {
                    if (!project.hasNature(CProjectNature.C_NATURE_ID))
                        return null;
                } catch (CoreException e) {
                    return null;
                }
                return project;
            }
        }
        return null;
    }

    private static IProject getFirstOpenCProject() {
        return getFirstOpenCProjectNot(null);
    }

    /**
     * Scans projects in the order getProjects returns them and skips notProject, so a removal can
     * pick a replacement other than the project that is going away. Passing null skips nothing.
     */
    private static IProject getFirstOpenCProjectNot(IProject notProject) {
        IWorkspaceRoot root = getWorkspaceRoot();
        IProject[] projects = root.getProjects();
        for (int i = 0; i < projects.length; ++i) {
            IProject cProject = getOpenCProject(projects[i]);
            if (cProject == null || cProject.equals(notProject))
                continue;
            return cProject;
        }
        return null;
    }

    // Initializes the active project for given window
    private void initActiveProject(IWorkbenchWindow window) {
        // Every window starts from the same stored name. For example, two windows opened while
        // demo is stored and open both get demo.
        IPreferenceStore store = CommonUIPlugin.getDefault()
                .getPreferenceStore();
        String oldProjectName = store.getString(ACTIVE_PROJECT_NAME);
        IProject project = getOpenCProject(oldProjectName);
        // if the old stored project could not be found use the first open C project.
        if (project == null)
            project = getFirstOpenCProject();
        // This also writes the name back to preferences, so a fallback project replaces the stored
        // name, and a null project resets the key to its default.
        setActiveProject(window, project);
    }

    private void storeActiveProject(IProject project) {
        IPreferenceStore store = CommonUIPlugin.getDefault()
                .getPreferenceStore();
        if (project != null)
            store.setValue(ACTIVE_PROJECT_NAME, project.getName());
        else
            store.setToDefault(ACTIVE_PROJECT_NAME);
    }

    /**
     * Any newly added or reopened C project becomes active for the currently active window only.
     */
    private void onProjectAdded(IProject project) {
        // new C projects are set as active project.
        IProject newCProject = getOpenCProject(project);
        if (newCProject != null)
            setActiveProject(newCProject);
    }

    private void onProjectRemoved(IProject project) {
        if (project == null)
            return;
        // get the active window and project.
        IWorkbenchWindow window = getActiveWindow();
        // Only the active window's entry is checked. Other windows keep a removed project as their
        // entry until something changes it.
        IProject activeProject = getActiveProject(window);
        // if some other project is removed do nothing
        if (!project.equals(activeProject))
            return;
        // active project has gone. Change the active project
        setActiveProject(window, getFirstOpenCProjectNot(project));
    }

    // returns the active workbench window, or null if the workbench is not available
    private static IWorkbenchWindow getActiveWindow() {
        // The single-element array lets the runnable pass its result back from the display thread.
        final IWorkbenchWindow[] activeWindow = new IWorkbenchWindow[1];
        // Returns null without touching the display while the workbench is closing.
        if (PlatformUI.getWorkbench() == null
                || PlatformUI.getWorkbench().isClosing())
            return null;
        // execute synchronously to get the current active window in the
        // display thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                activeWindow[0] = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
            }
        });
        // syncExec blocks until the runnable has run on the display thread, so the slot has been
        // filled before it is read here.
        return activeWindow[0];
    }

}
