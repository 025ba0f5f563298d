/*
 * Hands the root preference page ID from PreferencesUtils to its opener each time the bound action
 * runs.
 */
package com.privavik.myeclipse.product;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;
import com.privavik.eclipse.core.util.PreferencesUtils;

import org.eclipse.jface.action.IAction;

public class PreferencesActionDelegate extends AbstractActionDelegate {
    public void run(IAction action) {
        PreferencesUtils.openMyEclipsePreferences(PreferencesUtils.ROOT_MYECLIPSE_PREF_ID);
    }

}
