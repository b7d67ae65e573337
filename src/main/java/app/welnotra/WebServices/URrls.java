package app.welnotra.WebServices;

public class URrls {
    public static final String MAIN_URL = "https://www.school-portal.example/";
}
