/*
 * Resolves a source name, read as a URI string, to a workspace file through IdeUtil. It answers
 * with that single file only when the file exists, and with an empty array otherwise.
 */
package com.garrezo.ide.debug;

import com.garrezo.ide.IdeUtil;
import com.garrezo.util.StringUtil;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainer;

/**
 * Find source file from its URI
 */
public class GebSourceContainer extends AbstractSourceContainer
{

   private static final String SOURCE_CONTAINER_ID = "com.garrezo.ide.debug.gebSourceContainer"; //$NON-NLS-1$

   private static final Object[] NO_ELEMENTS = new Object[0];
   
   public GebSourceContainer()
   {
      super();
   }

   public Object[] findSourceElements(String name) {
      // An empty name is answered before any URI parsing is tried.
      if (StringUtil.isEmpty(name))
         return NO_ELEMENTS;
      try {
         // A malformed name throws here, and any lookup failure is swallowed below, so both end as
         // "no elements".
         URI uri = new URI(name);
         IFile res = IdeUtil.getFileFromUri(uri);
         if (res.exists())
            return new Object[] { res };
      }
      catch (Exception e) {
         // no elements
      }
      return NO_ELEMENTS;
   }

   public String getName()
   {
      return "GebSourceContainer";
   }

   @Override
   public ISourceContainerType getType()
   {
      // The type is resolved from the container id constant.
      return getSourceContainerType(SOURCE_CONTAINER_ID);
   }
}
