/*
 * Supplies custom base images for .tld and .xml workspace files and otherwise falls back to the
 * workbench default. getBaseImage asks getDescriptor. For .tld files it looks the image up
 * directly. For .xml files processXMLFile finds candidate content types by path, reads the file's
 * first characters once, and returns the registry image for the first type whose root-element
 * describer answers VALID. All images live in one static registry, built on first use from files
 * under the plugin's install root. The class also acts as the adapter factory for files, handing
 * itself out as their IWorkbenchAdapter.
 */
package com.privavik.myeclipse.ui.adapters;

import com.privavik.myeclipse.perspective.PerspectivePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.internal.content.ContentType;
import org.eclipse.core.internal.content.ContentTypeHandler;
import org.eclipse.core.internal.content.ContentTypeManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.content.IContentDescriber;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.XMLRootElementContentDescriber;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.model.WorkbenchFile;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Supplies custom base images for workspace files whose content type is recognized.
 * 
 */
public class MyEclipseWorkspaceFile extends WorkbenchFile implements IAdapterFactory
{
  /** As the adapter factory of files: this is their workbench adapter. */
  public <T> T getAdapter(Object adaptableObject, Class<T> adapterType)
  {
    // Returns this instance when it implements the requested type, such as IWorkbenchAdapter; for
    // any other type it returns null.
    return adapterType.isInstance(this) ? adapterType.cast(this) : null;
  }

  public Class<?>[] getAdapterList()
  {
    // Only IWorkbenchAdapter is declared, so the platform asks this factory for that type alone.
    return new Class<?>[] { IWorkbenchAdapter.class };
  }

  private static final boolean DEBUG = false;
  
  private static final String NULL_IMAGE_KEY = "null_image";
  /**
   * These content-type ids also serve as image registry keys, so a file described as one of these
   * types maps straight to its icon.
   */
  public static final String TLD_CNTTYPE_ID = "org.eclipse.jst.jsp.core.tldsource";
  public static final String STRUTS_CONFIG_CNTTYPE_ID = "com.privavik.eclipse.struts.strutssource";  
  public static final String JSF_CONFIG_CNTTYPE_ID = "org.eclipse.jst.jsf.facesconfig.facesConfigFile";  
  public static final String HIBERNATE_CONFIG_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.cfgxmlsource";
  public static final String HIBERNATE_MAPPING_CNTTYPE_ID1 = "org.hibernate.eclipse.mapper.hbmxmlsource";
  public static final String HIBERNATE_REVENG_CNTTYPE_ID = "org.hibernate.eclipse.mapper.revengxmlsource";
  
  /**
   * Inside the UI thread this returns that thread's display; elsewhere Display.getCurrent() is
   * null, so the default display is used.
   */
  public static Display getStandardDisplay() 
  {
      Display display = Display.getCurrent();
      if (display == null)
        display = Display.getDefault();
      return display;
  }

  /**
   * Shared by all instances and created lazily by getImageRegistry.
   */
  private static ImageRegistry imageRegistry;  
  
  private static ImageRegistry getImageRegistry() 
  {
    if (imageRegistry == null) 
    {
      imageRegistry = new ImageRegistry(getStandardDisplay());      
      URL installURL = null;
      try 
      {
        // If resolution fails, installURL stays null and the relative URLs below fail with
        // MalformedURLException, which leaves the registry empty.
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
        // Each URL is resolved against the install root. A MalformedURLException at any step stops
        // registration of that image and all images after it.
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

  @Override
  protected ImageDescriptor getBaseImage( IResource resource) 
  {
    // A custom descriptor wins; null falls through to the inherited workbench image.
    ImageDescriptor descriptor = getDescriptor(resource);
    if ( descriptor != null ) 
    {
      return descriptor;
    }
    return super.getBaseImage(resource);
  }

  private ImageDescriptor getDescriptor( Object element) 
  {
    ImageDescriptor result = null;
    if (element instanceof IFile) 
    {
      IFile file = (IFile) element;
      String ext = file.getFileExtension();
      // The match ignores case, so "XML" also qualifies; a file with no extension gives null and
      // matches neither branch.
      if ( "xml".equalsIgnoreCase(ext) ) 
      {
        // The XML result is returned as is, even when null.
        return processXMLFile(file);
      }
      else
      if ( "tld".equalsIgnoreCase(ext) )
      {
        result = getImageRegistry().getDescriptor(TLD_CNTTYPE_ID);
      }
    }
    return result;
  }

  private ImageDescriptor processXMLFile( IFile file ) 
  {
    String filename = file.getFullPath().toPortableString();
    
    // Candidates are chosen by file name alone; their content describers confirm the match below.
    IContentType[] contentTypes = ContentTypeManager.getInstance().findContentTypesFor(filename);
    if ( contentTypes == null || contentTypes.length == 0)
    {
      return null;
    }
    
    try 
    {
      String filePrefixContents = null;
      for ( int i=0;i<contentTypes.length;i++ )
      {
        // Casts to the internal handler to reach the underlying ContentType and its describer.
        ContentTypeHandler contentTypeHandler = (ContentTypeHandler)contentTypes[i];
        ContentType contentType = contentTypeHandler.getTarget();
        IContentDescriber describer = contentType.getDescriber();
        if ( describer instanceof XMLRootElementContentDescriber )
        {
          // The prefix is read at most once and reused for every XML root-element candidate.
          if ( filePrefixContents == null )
          {
            filePrefixContents = computeFileContentPrefix(file);
            // An empty or unreadable file ends the search with null.
            if ( filePrefixContents == null || filePrefixContents.length() == 0 )
            {
              return null;
            }
          }
          
          // Each describe call consumes its reader, so each candidate gets a new reader over the
          // same prefix.
          StringReader reader = new StringReader(filePrefixContents);
          XMLRootElementContentDescriber xmlRootDescriber = (XMLRootElementContentDescriber)describer;
          int result = xmlRootDescriber.describe(reader, null);
          if ( result ==  IContentDescriber.VALID )
          {
            String contentTypeId = contentType.getId();
            // The first VALID type returns at once, even when no image is registered under its id,
            // in which case the result is null.
            return getImageRegistry().getDescriptor(contentTypeId);          
          }
        }
      }
    }
    catch (Exception e) 
    {
      // Any failure, such as a candidate that is not a ContentTypeHandler, is printed and yields
      // null.
      e.printStackTrace();
    }    
    return null;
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
          // Closing the byte stream is enough to release the file; the reader holds no other
          // resource.
          inputStream.close();
        } 
        catch (IOException e) 
        {
        }
      }
    }
    return result;
  }
}
