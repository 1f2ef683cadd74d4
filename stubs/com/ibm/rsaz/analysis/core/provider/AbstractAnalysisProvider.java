/*
 * Stands in for the analysis host, which can't be had here: a provider with its id.
 */
package com.ibm.rsaz.analysis.core.provider;

/**
 * A provider of analysis results; exporters may be bound to one by its id.
 */
public abstract class AbstractAnalysisProvider {

   private final String id;

   protected AbstractAnalysisProvider(String id) {
      this.id = id;
   }

   public String getId() {
      return id;
   }

}
