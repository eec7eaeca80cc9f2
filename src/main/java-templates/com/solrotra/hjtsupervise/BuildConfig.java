package com.solrotra.hjtsupervise;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("${app.debug}");
    public static final String APPLICATION_ID = "${app.package}";
    public static final String BUILD_TYPE = "${app.buildType}";
    public static final String FLAVOR = "${app.flavor}";
    public static final int VERSION_CODE = ${app.versionCode};
    public static final String VERSION_NAME = "${app.versionName}";
}
