/*
 * Reports JVM heap figures before and after requesting garbage collection. run reads them from
 * Runtime in mebibytes, formats all eight with at most three fraction digits and shows them in an
 * information dialog.
 */
package com.privavik.myeclipse.ui.action;

import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;
import com.privavik.eclipse.core.util.UIUtil;
import com.privavik.myeclipse.perspective.Messages;

import java.text.MessageFormat;
import java.text.NumberFormat;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Executes garbage collection action.
 */
public class RunGarbageCollectionActionDelegate extends AbstractActionDelegate {
	
    public void run(IAction action) {
        Runtime runtime = Runtime.getRuntime();
        // Dividing bytes by 1024 * 1024 gives mebibytes as a double, so 268435456 bytes become
        // 256.0.
        double preTotal = runtime.totalMemory() / (1024.0 * 1024); 
        double preMax = runtime.maxMemory() / (1024.0 * 1024);
        double preFree = runtime.freeMemory() / (1024.0 * 1024);
        // Used means allocated heap minus its free part, so 256.0 total and 100.0 free give 156.0.
        double preUsed = preTotal - preFree; 
		System.gc();
	    System.gc();
	    System.gc();
	    double total = runtime.totalMemory() / (1024.0 * 1024);
	    double max = runtime.maxMemory() / (1024.0 * 1024);
	    double free = runtime.freeMemory() / (1024.0 * 1024);	    
        double used = total - free;
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(3);
        // Arguments 0 to 3 are the before values for max, allocated, used and free, and 4 to 7 are
        // the after values in the same order.
        String message = MessageFormat.format(Messages.RunGarbageCollectionActionDelegate_memoryUsage_maxAllowed_allocated_used_available_afterAllowed_afterAllocated_afterUsed_afterAvailable_dialog_message,
    	                                      formatter.format(preMax), formatter.format(preTotal), formatter.format(preUsed), formatter.format(preFree),
    	                                      formatter.format(max), formatter.format(total), formatter.format(used), formatter.format(free));        
        MessageDialog.openInformation(UIUtil.getActiveShell(), Messages.RunGarbageCollectionActionDelegate_dialog_title, message);
	}

}
