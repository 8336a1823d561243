/*
 * Declares the injection method that the singleton-level component implements for
 * SolbeNorApplication.
 */
package com.solbenor.android;

public interface SolbeNorApplication_GeneratedInjector {
  void injectSolbeNorApplication(SolbeNorApplication solbeNorApplication);
}
