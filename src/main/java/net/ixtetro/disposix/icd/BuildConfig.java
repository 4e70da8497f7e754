package net.ixtetro.disposix.icd;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
