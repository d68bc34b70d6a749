package com.maven.mavenflip;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.cworks.atribuna.com.br";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tribunasantos";
  public static final int VERSION_CODE = 2015;
  public static final String VERSION_NAME = "2015";
  public static final java.util.Date buildTime = new java.util.Date(
      1721133083585L
  );
}
