package com.privavik.myeclipse.perspective;

import com.privavik.eclipse.core.util.UIDelegationUtils;

import java.util.TimerTask;

import org.eclipse.core.runtime.Status;

class MyEclipsePerspectiveFactoryClosure2 extends TimerTask 
	{
		MyEclipsePerspectiveFactoryClosure2(final Status coreSigned) 
        { this.coreSigned = coreSigned;
        }

		private final Status coreSigned;

		@Override
		public void run() 
        { String securityMsg = "SECURITY ALERT:  INTEGRITY CHECK ERROR"  
				                       + "\n\nThis product did not pass the MyEclipse integrity check.  This security check is a prerequisite for launch of MyEclipse.  Please reinstall MyEclipse and try again."
				+ "\n\nSpecific Error: " + coreSigned.getMessage() + "\n\n"
				+ "For additional assistance contact support@vendor.example";
			UIDelegationUtils.openError(true, "MyEclipse Security Alert", securityMsg);
			System.exit(-1);
		}
	}
