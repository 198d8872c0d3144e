/*
 * Checks that the active-project manager picks an open C project, saves its name, and follows
 * workspace and window events. A mocked workbench, a display whose syncExec runs work at once, and
 * a workspace with four projects are placed behind static mocks of PlatformUI and ResourcesPlugin,
 * and the manager is first read inside them. The test then captures the listeners the manager
 * registers and calls them directly with hand-built deltas. The shared root mock ties the helpers
 * together: project() registers each name for findMember, and change() hangs each project delta
 * under a root delta.
 */
package com.ti.common.ui.activeproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ti.common.ui.internal.CommonUIPlugin;
import com.ti.common.ui.internal.TestPlugin;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

/** Drives the manager through its real listeners, with the workbench and the workspace mocked. */
class ActiveProjectManagerTest {
    /**
     * Shared by project(), which registers every project under its name for findMember, and by
     * change(), which makes it the resource of the top delta.
     */
    private final IWorkspaceRoot root = mock(IWorkspaceRoot.class);

    @Test
    void followsTheOpenCProjects() throws Exception {
        // The partial mock's preference store is replaced by an in-memory one, so the name the
        // manager saves under "activeProject" can be read back.
        CommonUIPlugin plugin = TestPlugin.start();
        PreferenceStore store = new PreferenceStore();
        doReturn(store).when(plugin).getPreferenceStore();
        IWorkbenchWindow window = mock(IWorkbenchWindow.class);
        Display display = mock(Display.class);
        // Runs the runnable at once on the calling thread, so work handed to the display is done
        // before the next assertion.
        doAnswer(call -> {
            call.<Runnable>getArgument(0).run();
            return null;
        }).when(display).syncExec(any());
        IWorkbench workbench = mock(IWorkbench.class);
        when(workbench.getDisplay()).thenReturn(display);
        when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
        when(workbench.getWorkbenchWindows()).thenReturn(new IWorkbenchWindow[] { window });
        IWorkspace workspace = mock(IWorkspace.class);
        when(workspace.getRoot()).thenReturn(root);
        when(root.getType()).thenReturn(IResource.ROOT);
        // plain is open but has no C nature and closed has the nature but is not open, so of the
        // four only first and second qualify, and the assertions expect first, the earlier one.
        IProject plain = project("plain", true, false), closed = project("closed", false, true);
        IProject first = project("first", true, true), second = project("second", true, true);
        when(root.getProjects()).thenReturn(new IProject[] { plain, closed, first, second });

        // The static mocks last only inside this try, and the first read of INSTANCE initializes
        // the class, so its set-up sees the mocked workbench and workspace.
        try (var ui = mockStatic(PlatformUI.class); var resources = mockStatic(ResourcesPlugin.class)) {
            ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
            resources.when(ResourcesPlugin::getWorkspace).thenReturn(workspace);
            ActiveProjectManager manager = ActiveProjectManager.INSTANCE;
            assertSame(first, manager.getActiveProject());
            assertEquals("first", store.getString("activeProject"));

            ArgumentCaptor<IResourceChangeListener> resourceListener = ArgumentCaptor
                    .forClass(IResourceChangeListener.class);
            // Checks that the listener is registered for POST_CHANGE events, and keeps it so the
            // test can call it directly.
            verify(workspace).addResourceChangeListener(resourceListener.capture(),
                    eq(IResourceChangeEvent.POST_CHANGE));
            IProject added = project("added", true, true);
            // An added open C project becomes active and is saved; once it is removed the manager
            // is expected to fall back to first.
            resourceListener.getValue().resourceChanged(change(added, IResourceDelta.ADDED, 0));
            assertSame(added, manager.getActiveProject());
            assertEquals("added", store.getString("activeProject"));
            resourceListener.getValue().resourceChanged(change(added, IResourceDelta.REMOVED, 0));
            assertSame(first, manager.getActiveProject());

            // A window opened later restores the stored name; closing that project falls back.
            store.setValue("activeProject", "second");
            ArgumentCaptor<IWindowListener> windowListener = ArgumentCaptor.forClass(IWindowListener.class);
            verify(workbench).addWindowListener(windowListener.capture());
            windowListener.getValue().windowOpened(window);
            assertSame(second, manager.getActiveProject());
            // Re-stubbing isOpen makes second read as closed; a CHANGED delta with the OPEN flag
            // is how the workspace reports that a project's open state changed.
            when(second.isOpen()).thenReturn(false);
            resourceListener.getValue().resourceChanged(change(second, IResourceDelta.CHANGED, IResourceDelta.OPEN));
            assertSame(first, manager.getActiveProject());
        }
    }

    /**
     * The third argument is what hasNature answers for CProjectNature.C_NATURE_ID; a later project
     * with the same name replaces the earlier one in findMember.
     */
    private IProject project(String name, boolean open, boolean c) throws Exception {
        IProject project = mock(IProject.class);
        when(project.getName()).thenReturn(name);
        when(project.getType()).thenReturn(IResource.PROJECT);
        when(project.isOpen()).thenReturn(open);
        when(project.hasNature(CProjectNature.C_NATURE_ID)).thenReturn(c);
        when(root.findMember(name)).thenReturn(project);
        return project;
    }

    /**
     * The event is POST_CHANGE, with a CHANGED root delta whose only child is the project's delta
     * with the given kind and flags.
     */
    private IResourceChangeEvent change(IProject project, int kind, int flags) throws Exception {
        IResourceChangeEvent event = mock(IResourceChangeEvent.class);
        when(event.getType()).thenReturn(IResourceChangeEvent.POST_CHANGE);
        IResourceDelta rootDelta = delta(root, IResourceDelta.CHANGED, 0, delta(project, kind, flags));
        when(event.getDelta()).thenReturn(rootDelta);
        return event;
    }

    /**
     * The children are fixed when the delta is made, and accept imitates the visitor walk: it
     * visits this delta first and descends only if visit returns true, so a visitor that returns
     * false for the root never sees the project.
     */
    private static IResourceDelta delta(IResource resource, int kind, int flags, IResourceDelta... children)
            throws Exception {
        IResourceDelta delta = mock(IResourceDelta.class);
        when(delta.getResource()).thenReturn(resource);
        when(delta.getKind()).thenReturn(kind);
        when(delta.getFlags()).thenReturn(flags);
        doAnswer(call -> {
            IResourceDeltaVisitor visitor = call.getArgument(0);
            if (visitor.visit(delta))
                for (IResourceDelta child : children)
                    child.accept(visitor);
            return null;
        }).when(delta).accept(any(IResourceDeltaVisitor.class));
        return delta;
    }
}
