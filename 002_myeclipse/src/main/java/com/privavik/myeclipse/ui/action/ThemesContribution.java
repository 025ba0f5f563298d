/*
 * Builds a dynamic menu with one radio-style switch action per CSS theme returned by ThemeUtils,
 * kept in that order. Each action is wrapped in an ActionContributionItem, and the one whose theme
 * was active when the menu was built is pre-checked.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.theme.ThemeUtils;

import java.util.ArrayList;

import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

@SuppressWarnings("restriction")
public class ThemesContribution extends CompoundContributionItem {

    protected IContributionItem[] getContributionItems() {
        ArrayList<IContributionItem> result = new ArrayList<IContributionItem>();

        for (ITheme each : ThemeUtils.getCSSThemes()) {
            SwitchThemeAction switchThemeAction = new SwitchThemeAction(each);
            boolean isActive = switchThemeAction.isActiveTheme();

            ActionContributionItem actionContributionItem = new ActionContributionItem(switchThemeAction);
            if (isActive) {
                // Only the active theme is checked; every other action keeps the unchecked
                // default.
                switchThemeAction.setChecked(true);
            }
            result.add(actionContributionItem);
        }
        // An empty theme list yields an empty array.
        return result.toArray(new IContributionItem[0]);
    }

}
