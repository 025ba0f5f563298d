/*
 * Menu action that switches the workbench's CSS theme to the one it was built with, shown as a
 * radio item with an optional icon. The constructor records whether that theme was active at that
 * moment, which callers read through isActiveTheme to set the check mark, and run asks the theme
 * engine to apply the theme.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.theme.ThemeUtils;
import com.privavik.myeclipse.perspective.PerspectivePlugin;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.e4.ui.css.swt.theme.IThemeEngine;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class SwitchThemeAction extends Action {

    private ITheme theme;
    private boolean isActive;

    public SwitchThemeAction(ITheme theme) {
        super(theme.getLabel(), AS_RADIO_BUTTON);
        this.theme = theme;
        ImageDescriptor imageDescriptor = PerspectivePlugin.imageDescriptorFromPlugin("com.privavik.myeclipse.perspective", "icons/css.gif");
        // The icon is optional; when the descriptor is null the action stays text-only.
        if (imageDescriptor != null) {
            setImageDescriptor(imageDescriptor);
        }
        IThemeEngine themeEngine = ThemeUtils.getThemeEngine();
        ITheme activeTheme = themeEngine.getActiveTheme();
        // Computed once here, so a later theme change is not reflected until a new action is
        // built.
        isActive = theme.equals(activeTheme);
    }

    @Override
    public void run() {
        IThemeEngine themeEngine = ThemeUtils.getThemeEngine();
        themeEngine.setTheme(theme, true);
    }

    public boolean isActiveTheme() {
        return isActive;
    }
}
