/*
 * Message-only preference page whose title, label and text are the Messages frameworks entries,
 * set in the constructor after the superclass initializes.
 */
package com.privavik.myeclipse.ui.preference;

import com.privavik.eclipse.core.ui.preference.MessageOnlyPreferencePage;
import com.privavik.myeclipse.perspective.Messages;

public class FrameWorksPreferencePage extends MessageOnlyPreferencePage {

    public FrameWorksPreferencePage() {
        super();
        setTitle(Messages.Frameworks_PreferencePage_title);
        setLabel(Messages.Frameworks_PreferencePage_label);
        setText(Messages.Frameworks_PreferencePage_message);
    }
}
