/*
 * Holds an item's id, image URL and link URL; the constructor never sets title, which stays null.
 */
package syretro.delan.app.com.widget.library;

public class RollItem {
    int id;
    String title;
    String url;
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public RollItem(int id, String imageUrl, String url) {
        this.imageUrl = imageUrl;
        this.id = id;
        this.url = url;
    }
}
