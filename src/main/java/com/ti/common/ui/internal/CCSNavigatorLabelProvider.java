/*
 * Supplies an image only for C model elements whose resource is recognized, by its file name, as
 * one of two linker command file content types. Every other element, and every text label, gets
 * null so that other providers can supply them. The image is put into the plug-in's image registry
 * once, in a static initializer, and fetched from there by key.
 */
package com.ti.common.ui.internal;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for C model elements; supplies the image for linker command
 * files.
 */
public class CCSNavigatorLabelProvider implements ILabelProvider {

    private static final String IMG_LINKER_CMD_FILE = "LINKER_CMD_FILE";

    static {
        // Any failure here, such as a null plug-in instance, is swallowed so that the class still
        // loads. Later lookups then return whatever the registry holds for the key.
        try {
            CommonUIPlugin plugin = CommonUIPlugin.getDefault();
            plugin.getImageRegistry().put(IMG_LINKER_CMD_FILE,
                    CommonUIPlugin.getImageDescriptor("icons/obj16/linker_command_file.gif"));
        } catch (Exception e) {
        }
    }

    private Image getImage(String key) {
        CommonUIPlugin plugin = CommonUIPlugin.getDefault();
        return plugin.getImageRegistry().get(key);
    }

    @Override
    public void addListener(ILabelProviderListener listener) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // No property change affects the image, so viewers never need to relabel on property
        // updates.
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ICElement) {
            ICElement celement = (ICElement) element;
            IResource res = celement.getAdapter(IResource.class);
            if (res != null) {
                String filename = res.getName();
                try {
                    // Matching goes through the project's own content-type matcher, so
                    // project-specific content type settings apply.
                    IContentType type = res.getProject()
                            .getContentTypeMatcher()
                            .findContentTypeFor(filename);
                    if (type != null
                            && ("com.ti.common.core.linkerCommandFile"
                                    .equals(type.getId()) || "com.ti.common.core.linkerCommandFile2"
                                    .equals(type.getId())))
                        return getImage(IMG_LINKER_CMD_FILE);
                } catch (CoreException e) {
                    // If the project's matcher or content types cannot be read, the element gets
                    // no image.
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public String getText(Object element) {
        return null;
    }

}
