/*
 * Decorates projects and files in workbench views. decorate adds overlays to projects: a Spring
 * overlay when a project has the Spring nature but no J2EE nature, and an app-client overlay in
 * the top-right corner. decorateImage replaces the icons of .tld and .xml files, using the same
 * content-type detection. It caches each file's result in static tables keyed by full path,
 * together with the file's modification stamp, so a file is processed again only after it changes.
 * A shared "null" image marks files that were checked and matched nothing.
 */
package com.privavik.myeclipse.ui.decoration;

import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.myeclipse.perspective.PerspectivePlugin;
import com.privavik.myeclipse.ui.properties.InfoProjectPropertiesPage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.core.internal.content.ContentType;
import org.eclipse.core.internal.content.ContentTypeHandler;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.XMLRootElementContentDescriber;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Image;

public class MyEclipseUniversalDecorator implements ILabelDecorator, ILightweightLabelDecorator 
{
  
  private static final String NULL_IMAGE_KEY = "null_image";
  public static final String TLD_CNTTYPE_ID = "org.eclipse.jst.jsp.core.tldsource";
  public static final String STRUTS_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.struts.strutssource";  
  public static final String JSF_CONFIG_CNTTYPE_ID = "org.eclipse.jst.jsf.facesconfig.facesConfigFile";  
  public static final String HIBERNATE_CONFIG_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.cfgxmlsource";
  public static final String HIBERNATE_MAPPING_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.hbmxmlsource";
  public static final String HIBERNATE_REVENG_CNTTYPE_ID = "org.hibernate.eclipse.mapper.revengxmlsource";
  public static final String SPRING_BEAN_CNTTYPE_ID = "com.springsource.sts.config.ui.beanConfigFile";  
  
  /**
   * Built lazily on first use and shared by all decorator instances.
   */
  private static ImageRegistry imageRegistry;
  /**
   * Maps a file's full path string to its resolved image or the null-image marker. Nothing in this
   * class removes entries.
   */
  private static Hashtable file2ImageCache = new Hashtable(1024);
  /**
   * Maps the same paths to the modification stamp, as a Long, recorded when the file was last
   * processed.
   */
  private static Hashtable file2StampCache = new Hashtable(1024);
	
  private static ImageRegistry getImageRegistry() 
  {
    if (imageRegistry == null) 
    {
      imageRegistry = new ImageRegistry();
      URL installURL = null;
      try 
      {
        installURL = FileLocator.resolve(PerspectivePlugin.getDefault().getBundle().getEntry("/"));
      }
      catch (IOException e) 
      {
        e.printStackTrace();
      }
      ImageDescriptor descriptor = null;
      URL url = null;
      try
      {
        url = new URL(installURL, "icons/custom_decoration/null.gif");
  
        descriptor = ImageDescriptor.createFromURL(url);  
        imageRegistry.put(NULL_IMAGE_KEY, descriptor);
  
      
        // setup the other images
        url = new URL(installURL, "icons/custom_decoration/tld_file.gif");
        descriptor = ImageDescriptor.createFromURL(url);  
        imageRegistry.put(TLD_CNTTYPE_ID, descriptor);
        
        url = new URL(installURL, "icons/custom_decoration/struts.gif");
        descriptor = ImageDescriptor.createFromURL(url);  
        imageRegistry.put(STRUTS_CONFIG_CNTTYPE_ID, descriptor);

        url = new URL(installURL, "icons/custom_decoration/jsf.gif");
        descriptor = ImageDescriptor.createFromURL(url);  
        imageRegistry.put(JSF_CONFIG_CNTTYPE_ID, descriptor);
        
        url = new URL(installURL, "icons/custom_decoration/hibernate_small_icon.gif");
        descriptor = ImageDescriptor.createFromURL(url);
        imageRegistry.put(HIBERNATE_CONFIG_CNTTYPE_ID1, descriptor);

        url = new URL(installURL, "icons/custom_decoration/bean_rdbmapping_obj.gif");
        descriptor = ImageDescriptor.createFromURL(url);
        imageRegistry.put(HIBERNATE_MAPPING_CNTTYPE_ID1, descriptor);
      }
      catch ( MalformedURLException e )
      {
        // ignored; the remaining images are simply not registered
      }      
    }
    return imageRegistry;    
  }	
	
  public MyEclipseUniversalDecorator()
  {
  }

	public void decorate(Object element, IDecoration decoration) 
	{
		// A Java project is reduced to its underlying IProject so both kinds share the nature
		// checks.
		if (element instanceof IProject || element instanceof IJavaProject) {
			IProject prj = element instanceof IProject ? (IProject) element : ((IJavaProject)element).getProject();
			boolean hasJ2EE = J2EEProjectUtil.hasJ2EENature(prj);
			// The Spring overlay is suppressed for J2EE projects.
			if ( !hasJ2EE && InfoProjectPropertiesPage.hasSpringNature(prj) )
				decoration.addOverlay(PerspectivePlugin.getDefault().getImageDescriptor("icons/custom_decoration/spring_ovr.gif"));
			// This check is independent of the Spring one, so a project can receive both overlays.
			if ( J2EEProjectUtil.hasAppClientNature(prj) )
				decoration.addOverlay(PerspectivePlugin.getDefault().getImageDescriptor("icons/custom_decoration/appclient_ovr.gif"), IDecoration.TOP_RIGHT);
		}
	}

	public void addListener(ILabelProviderListener listener) 
	{

	}

	public void dispose() 
	{

	}

	/**
	 * Returning false means no property change ever asks for redecoration.
	 */
	public boolean isLabelProperty(Object element, String property) 
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener) 
	{

	}
	

	public Image decorateImage(Image image, Object element) 
	{

	  Image newImage = null;
    // Anything that is not a file keeps its original image.
    if (element instanceof IFile) 
    {
      IFile file = (IFile) element;
      String fileFullPath = file.getFullPath().toString();
      String ext = file.getFileExtension();
      newImage = getCachedImage(fileFullPath);
      // a file changed since it was seen is processed again
      if ( newImage != null && !Long.valueOf(file.getModificationStamp()).equals(file2StampCache.get(fileFullPath)) )
        newImage = null;
      // A hit still has to be the null marker or a real image. Example: cached at stamp 5, the
      // file is now at 6, so the hit was discarded above and processing starts again.
      if ( newImage != null )
      {
        // check to make sure it's not the null image (i.e. we already
        // checked it and the result was not interesting)
        if ( isNullImage(newImage) )
          return image;
        else
          return newImage;
      }
      else
      {
        // The stamp is stored before processing. A later call at the same stamp, say 6, then
        // trusts whatever gets cached below.
        file2StampCache.put(fileFullPath, Long.valueOf(file.getModificationStamp()));
        // The comparison ignores case. A missing extension matches neither branch, so the null
        // marker is cached.
        if ( "xml".equalsIgnoreCase(ext) ) 
        {
          newImage = processXMLFile(file);
        }
        else
        if ( "tld".equalsIgnoreCase(ext) )
        {
          // .tld files get their icon from the extension alone, with no content check.
          newImage = getImageRegistry().get(TLD_CNTTYPE_ID);
        }
        if ( newImage != null )
        {
          // save the last image resolved so that not to reprocess every time
          // this same file.
          cacheFile2ImageInfo(fileFullPath, newImage);
          return newImage;
        }
        else
        {
          // cache a NULL image to avoid reprocessing this file regardless
          cacheFile2ImageInfo(fileFullPath, getNullImage());
        }
      }
    }
		return image;
	}

	public String decorateText(String text, Object element) 
	{
		return text;
	}

  /**
   * Returns the registry image for the first candidate content type that both passes its XML
   * root-element check and has a registered image, or null.
   */
  protected Image processXMLFile( IFile file ) 
  {
    Image image = null;
    String filename = file.getFullPath().toPortableString();
    
    IContentType[] contentTypes = ContentTypeManager.getInstance().findContentTypesFor(filename);
    if ( contentTypes == null || contentTypes.length == 0)
    {
      return image;
    }
    
    try 
    {
      String filePrefixContents = null;
      // The loop condition stops only on a non-null image. A VALID type with no registered image
      // therefore lets later candidates still be tried.
      for ( int i=0;i<contentTypes.length && image == null;i++ )
      {
        ContentTypeHandler contentTypeHandler = (ContentTypeHandler)contentTypes[i];
        ContentType contentType = contentTypeHandler.getTarget();
        IContentDescriber describer = contentType.getDescriber();
        if ( describer instanceof XMLRootElementContentDescriber )
        {
          if ( filePrefixContents == null )
          {
            filePrefixContents = computeFileContentPrefix(file);
            if ( filePrefixContents == null || filePrefixContents.length() == 0 )
            {
              // An unreadable or empty file gives null, which the caller caches as the null
              // marker.
              return image;
            }
          }
          
          StringReader reader = new StringReader(filePrefixContents);
          XMLRootElementContentDescriber xmlRootDescriber = (XMLRootElementContentDescriber)describer;
          int result = xmlRootDescriber.describe(reader, null);
          if ( result ==  IContentDescriber.VALID )
          {
            String contentTypeId = contentType.getId();
            image = getImageRegistry().get(contentTypeId);          
          }
        }
      }
    }
    catch (Exception e) 
    {
      // Any failure is printed and the image found so far, usually null, is returned.
      e.printStackTrace();
    }    
    return image;
  }

  private String computeFileContentPrefix(IFile file) 
  {
    String result = null;
    InputStream inputStream = null;    
    InputStreamReader reader = null;
    try 
    {
      inputStream = file.getContents();
      // Decodes with the platform default charset.
      reader = new InputStreamReader(inputStream);
      char[] buf = new char[1024]; // 1K should be ok

      // let's read only 1K ...it should be enough to determine the XML content type
      int charsRead = reader.read(buf);
      result = String.copyValueOf(buf, 0, charsRead);
    }
    catch(Exception ex)
    {
      // nothing to do...just end gracefully
    }
    finally
    {
      if (inputStream != null){
        try {
          inputStream.close();
        } 
        catch (IOException e) 
        {
        }
      }
    }
    return result;
  }
  
  
  private void cacheFile2ImageInfo( String filename, Image image )
  {
    // Overwrites any earlier entry for the same path.
    file2ImageCache.put(filename, image);
  }
  
  private Image getCachedImage( String filename )
  {
    return (Image)file2ImageCache.get(filename);
  }
  
  private boolean isNullImage( Image image )
  {
    // Uses identity, which works because the registry hands back the same Image instance for a
    // key.
    if ( image != null && image == getNullImage() )
      return true;
    else
      return false;
  }
  
  private Image getNullImage()
  {
    // The null image is the registry's NULL_IMAGE_KEY entry, loaded from null.gif.
    return getImageRegistry().get(NULL_IMAGE_KEY);
  }
}
