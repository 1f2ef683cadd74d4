/*
 * Stands in for the analysis host, which can't be had here: logs to the JDK logger.
 */
package com.ibm.rsaz.analysis.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The host's log.
 */
public final class Log {

   private static final Logger LOGGER = Logger.getLogger("com.ibm.rsaz.analysis.core"); //$NON-NLS-1$

   private Log() {
   }

   public static void severe(String message, Throwable throwable) {
      LOGGER.log(Level.SEVERE, message, throwable);
   }

}
