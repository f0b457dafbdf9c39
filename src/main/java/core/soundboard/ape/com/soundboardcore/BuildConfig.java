package core.soundboard.ape.com.soundboardcore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bravimex.stun.gun";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "stungunGplay";
    public static final int VERSION_CODE = 4;
    public static final String VERSION_NAME = "3.0";
    // Fields from product flavor: stungunGplay
    public static final String FLAVOR_app = "stungun";
    public static final String FLAVOR_market = "gplay";
}
