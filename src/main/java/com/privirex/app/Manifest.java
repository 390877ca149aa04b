package com.privirex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names generated from the manifest; edit the manifest, not this class.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.privirex.app.permission.JPUSH_MESSAGE";
  }
}
