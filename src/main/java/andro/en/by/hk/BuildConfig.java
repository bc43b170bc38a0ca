package andro.en.by.hk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
