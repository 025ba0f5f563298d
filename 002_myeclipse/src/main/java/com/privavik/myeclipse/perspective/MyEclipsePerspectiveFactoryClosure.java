package com.privavik.myeclipse.perspective;

import java.util.TimerTask;

class MyEclipsePerspectiveFactoryClosure extends TimerTask 
	{
		@Override
		public void run()
		{
			System.exit(-1);
		}
	}
