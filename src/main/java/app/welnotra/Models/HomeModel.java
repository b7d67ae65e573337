package app.welnotra.Models;

/**
 * One home tile: its name in the current language, its id (the page's id on the server) and
 * its icon address without the scheme.
 */
public class HomeModel {

    private String name;
    private int id;
    private String image;

    public HomeModel(String name, int id, String image) {
        this.name = name;
        this.id = id;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
