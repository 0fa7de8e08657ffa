package com.fenvatix.earthify3d;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
