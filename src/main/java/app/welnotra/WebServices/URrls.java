/*
 * Holds the base URL that Retrofit resolves every Api path against.
 */
package app.welnotra.WebServices;

public class URrls {
    /**
     * The system property overrides the default; Retrofit requires a trailing slash.
     */
    public static final String MAIN_URL = System.getProperty("welnotra.main_url", "https://www.school-portal.example/");
}
