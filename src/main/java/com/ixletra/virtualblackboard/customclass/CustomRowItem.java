/*
 * Holds one lecture's display and playback values for the list screens and adapters.
 */
package com.ixletra.virtualblackboard.customclass;

/** One row of a lecture list: img is the lecture's base path, title its caption, duration its length. */
public class CustomRowItem {
    private String img, title, duration, category, subcategory, authorName, authorPhoto;

    public CustomRowItem(String img, String title, String duration, String category, String subcategory,
            String linkUrl, String authorName, String authorPhoto, String emailId, int position, String extra) {
        this.img = img;
        this.title = title;
        this.duration = duration;
        this.category = category;
        this.subcategory = subcategory;
        this.authorName = authorName;
        this.authorPhoto = authorPhoto;
    }

    /**
     * A base path with no extension; IndexActivity splits it by separator to get the date folder
     * and UniqueID.
     */
    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getCategory() {
        return category;
    }

    public String getSubcategory() {
        return subcategory;
    }

    /**
     * Returns the author's name; ComparatorUser sorts by it and IndexActivity passes it to
     * MainActivity.
     */
    public String getAuthor() {
        return authorName;
    }

    public String getAuthorPhoto() {
        return authorPhoto;
    }
}
