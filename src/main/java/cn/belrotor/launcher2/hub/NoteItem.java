/*
 * Plain holder for one stored note, keeping every column as a String, filled row by row by
 * NoteDatabase.
 */
package cn.belrotor.launcher2.hub;

public class NoteItem {
    private String id;
    private String locale;
    private String appPackName;
    private String title;
    private String description;
    private String detailsUrl;
    private String updateTime;
    private String iconUrl;
    /**
     * "1" marks a read note and "0" an unread one in the code that writes and checks this value.
     */
    private String readFlag;
    private String iconPath;
    /**
     * Holds the strType column. loadNotes with type 0 keeps only notes whose type is POPUP.
     */
    private String type;
    
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param iconPath the iconPath to set
     */
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getReadFlag() {
        return readFlag;
    }

    /**
     * Stores its argument as the read flag despite the parameter's name.
     */
    public void setReadFlag(String bID) {
        this.readFlag = bID;
    }

    public String getId() {
        return id;
    }

    /**
     * The bID column value in decimal form. markRead and the row URIs use it as is.
     */
    public void setId(String bID) {
        this.id = bID;
    }

    public String getTitle() {
        return title;
    }

    public void setLocale(String strLocale) {
        this.locale = strLocale;
    }

    public void setAppPackName(String strAppPackName) {
        this.appPackName = strAppPackName;
    }

    public void setTitle(String strTitle) {
        this.title = strTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String strDescription) {
        this.description = strDescription;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String urlDetails) {
    
        this.detailsUrl = urlDetails;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String urlIcon) {
        this.iconUrl = urlIcon;
    }
}
