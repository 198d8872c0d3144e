/*
 * Checks which elements the navigator label provider gives an icon: both linker command file
 * content types get one shared 16-pixel image, while other content types, plain objects, elements
 * with no resource, and projects whose content type matcher throws get null. The plug-in is
 * started once with imageDescriptorFromPlugin redirected to the built files. element() builds the
 * chain the provider reads: ICElement adapts to an IFile, whose project's matcher maps the file
 * name to a content type.
 */
package com.ti.common.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeMatcher;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Needs a display (xvfb-run): the plug-in's image registry is made on the calling thread. */
class CCSNavigatorLabelProviderTest {
    /**
     * Made once after the plug-in starts and shared by every test.
     */
    private static CCSNavigatorLabelProvider provider;

    @BeforeAll
    static void startPlugin() throws Exception {
        // Creates the default display on this thread, which the image registry needs.
        Display.getDefault();
        // Outside OSGi no bundle is found: the descriptor is read from the bundle's own files.
        try (var bundleImages = mockStatic(AbstractUIPlugin.class, CALLS_REAL_METHODS)) {
            // Only lookups for this plug-in's id are stubbed, and CALLS_REAL_METHODS keeps every
            // other static method real; the second argument is the path inside the bundle,
            // resolved under target/classes, so the build output must exist and the working
            // directory must be the project root.
            bundleImages.when(() -> AbstractUIPlugin.imageDescriptorFromPlugin(eq(CommonUIPlugin.PLUGIN_ID), anyString()))
                    .thenAnswer(call -> ImageDescriptor
                            .createFromImageData(new ImageData("target/classes/" + call.getArgument(1))));
            TestPlugin.start();
            // Both the start and the provider's creation run while the static stub is active; it
            // is closed when the try ends.
            provider = new CCSNavigatorLabelProvider();
        }
    }

    @Test
    void linkerCommandFilesGetTheIcon() throws Exception {
        Image image = provider.getImage(element("link.cmd", "com.ti.common.core.linkerCommandFile"));
        assertNotNull(image);
        // A 16-pixel width shows the real icon file was read.
        assertEquals(16, image.getBounds().width);
        // The second content type must give the very same Image object, not an equal copy.
        assertSame(image, provider.getImage(element("boot.cmd", "com.ti.common.core.linkerCommandFile2")));
    }

    @Test
    void otherElementsGetNoImage() throws Exception {
        assertNull(provider.getImage(element("main.c", "org.eclipse.cdt.core.cSource")));
        assertNull(provider.getImage(new Object()));
        // A bare mock adapts to no resource, since getAdapter returns null.
        assertNull(provider.getImage(mock(ICElement.class)));
        // The matcher of this element's project throws, and both getImage and getText are expected
        // to return null instead of passing the exception on.
        ICElement unreadable = element("link.cmd", null);
        when(unreadable.getAdapter(IResource.class).getProject().getContentTypeMatcher())
                .thenThrow(new CoreException(Status.error("closed")));
        assertNull(provider.getImage(unreadable));
        assertNull(provider.getText(unreadable));
    }

    private static ICElement element(String fileName, String contentTypeId) throws Exception {
        IContentType type = mock(IContentType.class);
        when(type.getId()).thenReturn(contentTypeId);
        IContentTypeMatcher matcher = mock(IContentTypeMatcher.class);
        when(matcher.findContentTypeFor(fileName)).thenReturn(type);
        IProject project = mock(IProject.class);
        when(project.getContentTypeMatcher()).thenReturn(matcher);
        IFile file = mock(IFile.class);
        when(file.getName()).thenReturn(fileName);
        when(file.getProject()).thenReturn(project);
        ICElement element = mock(ICElement.class);
        when(element.getAdapter(IResource.class)).thenReturn(file);
        return element;
    }
}
