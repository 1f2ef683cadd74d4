/*
 * Stands in for the analysis host, which can't be had here: serves images from its own resources.
 */
package com.ibm.rsaz.analysis.core.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The host's user-interface plug-in.
 */
public final class AnalysisUIPlugin {

   private AnalysisUIPlugin() {
   }

   /**
    * @param path the image's path, relative to this class
    * @return the image's descriptor
    */
   public static ImageDescriptor getImageDescriptor(String path) {
      return ImageDescriptor.createFromURL(AnalysisUIPlugin.class.getResource(path));
   }

}
