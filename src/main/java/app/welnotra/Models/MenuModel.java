package app.welnotra.Models;

/**
 * One drawer row: the text shown for it.
 */
public class MenuModel {

    private String desc;

    /**
     * desc is kept as given; a null stays null and getDesc returns it.
     */
    public MenuModel(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
