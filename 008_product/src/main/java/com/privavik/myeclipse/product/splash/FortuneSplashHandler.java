/*
 * Eclipse splash handler that draws a progress bar and one random line from a bundled fortune text
 * file on the splash screen. init reads the product's branding properties for the progress and
 * message rectangles and the text colour, uses defaults where they are missing, and creates a
 * label in the message area. The fortune is picked and shown the first time the bundle progress
 * monitor is requested after init has run.
 */
package com.privavik.myeclipse.product.splash;

import com.privavik.myeclipse.product.ProductPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.branding.IProductConstants;
import org.eclipse.ui.splash.BasicSplashHandler;

public class FortuneSplashHandler extends BasicSplashHandler
{
	private static final int FORTUNE_MAX_COUNT = 1024;
	/**
	 * Set only at the end of init, so the label is never touched before it exists.
	 */
	private boolean canShowFortune = false;
	private Label label;
	private boolean hasShownFortune = false;

	public void init(Shell theSplash)
	{
		super.init(theSplash);
		
		String progressRectString = null;
		String messageRectString = null;
		String foregroundColorString = null;
		IProduct product = Platform.getProduct();
		if (product != null)
		{
			progressRectString = product.getProperty(IProductConstants.STARTUP_PROGRESS_RECT);
			messageRectString = product.getProperty(IProductConstants.STARTUP_MESSAGE_RECT);
			foregroundColorString = product.getProperty(IProductConstants.STARTUP_FOREGROUND_COLOR);
		}

		Rectangle progressRect = StringConverter.asRectangle(progressRectString, new Rectangle(10, 10, 300, 15));
		setProgressRect(progressRect);

		// The parsed rectangle becomes the fortune label's bounds.
		Rectangle messageRect = StringConverter.asRectangle(messageRectString, new Rectangle(10, 35, 300, 15));
		setMessageRect(null);

		int foregroundColorInteger;
		try {
			// A missing property passes null, which throws NumberFormatException and selects the
			// default; for example "ff8000" gives 0xFF8000, split below into RGB(255, 128, 0).
			foregroundColorInteger = Integer.parseInt(foregroundColorString, 16);
		} catch (Exception ex) {
			foregroundColorInteger = 0xd2d7ff;
		}
		setForeground(new RGB((foregroundColorInteger & 0xFF0000) >> 16, (foregroundColorInteger & 0xFF00) >> 8,
				foregroundColorInteger & 0xFF));

		theSplash.setBackgroundMode(SWT.INHERIT_DEFAULT);
		theSplash.layout(true);
		
		label = new Label(getContent(), SWT.NONE);
		label.setBounds(messageRect);
		label.setForeground(getForeground());
		
		canShowFortune = true;
	}
	
	private String getFortuneMessage()
	{
		String fortune = null;
		
		String[] fortunes = readFortuneFile();
		if (fortunes != null && fortunes.length > 0)
		{
			// Math.random() is below 1, so the index stays in range: with 3 fortunes, 0.9 gives
			// 2.7, truncated to 2.
			int randomFortuneIndex = (int)(Math.random() * fortunes.length);
			fortune = fortunes[randomFortuneIndex];
		}
		// Yields an empty label when the file could not be read or has no lines.
		return fortune != null ? "Fortune: " + fortune : "";
	}
	
	private String[] readFortuneFile()
	{
		String[] fileFortunes = new String[FORTUNE_MAX_COUNT];
		BufferedReader reader = null;
		
		try
		{
			// Resolve the bundle entry to a file on disk before reading it.
			URL fileURL = FileLocator.toFileURL(ProductPlugin.getDefault().getBundle().getEntry("fortune.txt"));
			File fortuneFile = new File(fileURL.getPath());

			reader = new BufferedReader(new FileReader(fortuneFile));
			int i = 0;
			String line = reader.readLine();
			// Lines after the first FORTUNE_MAX_COUNT are ignored.
			while (line != null && i < FORTUNE_MAX_COUNT)
			{
				fileFortunes[i++] = line;
				line = reader.readLine();
			}
			
			// Trim the buffer to exactly the lines read.
			String[] fortunes = new String[i];
			System.arraycopy(fileFortunes, 0, fortunes, 0, fortunes.length);
			return fortunes;
		}
		catch (Exception ex)
		{
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
		
		// Reached on any failure, such as a missing entry or unreadable file.
		return null;
	}

	public IProgressMonitor getBundleProgressMonitor()
	{
		if (canShowFortune && !hasShownFortune)
			label.setText(getFortuneMessage());
		// Once init has run this stays true, so later calls never reread the file or change the
		// text.
		hasShownFortune = canShowFortune;
		return super.getBundleProgressMonitor();
	}

	public Shell getSplash()
	{
		return super.getSplash();
	}
}
