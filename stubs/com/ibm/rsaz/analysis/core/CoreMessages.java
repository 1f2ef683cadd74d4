/*
 * Stands in for the analysis host, which can't be had here: only the message the plug-in uses.
 */
package com.ibm.rsaz.analysis.core;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the host's analysis core.
 */
public class CoreMessages extends NLS {

   private static final String BUNDLE_NAME = "com.ibm.rsaz.analysis.core.messages"; //$NON-NLS-1$
   public static String invalid_analysis_exporter;

   static {
      NLS.initializeMessages(BUNDLE_NAME, CoreMessages.class);
   }

}
