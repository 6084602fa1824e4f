/*
 * Creates one SWT image per descriptor on first request and returns that same instance afterwards.
 * disposeAll frees every image made so far and empties the map, so images handed out earlier must
 * not be used after it.
 */
package com.garrezo.ide.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ImageCache
{

  private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();
  
  public Image getImage(ImageDescriptor imageDescriptor)
  {
    if(imageDescriptor == null) return null;
    
    Image i = images.get(imageDescriptor);
    if(i == null) {
      i = imageDescriptor.createImage();
      images.put(imageDescriptor, i);
    }
    return i;
  }//fn

  public void disposeAll()
  {
    for(Image i : images.values())
      i.dispose();
    images.clear();
  }//fn

}//class
