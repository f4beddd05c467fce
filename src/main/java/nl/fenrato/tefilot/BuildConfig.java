package nl.fenrato.tefilot;

/**
 * Automatisch gegenereerde klasse. Niet bewerken.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.fenrato.tefilot";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.1.12";
}
