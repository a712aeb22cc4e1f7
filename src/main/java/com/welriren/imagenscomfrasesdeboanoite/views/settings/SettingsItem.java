/*
 * Holds one row of the settings list: an id that the activity's listeners branch on, a title to
 * display, a type that picks the row's layout, and, for switches, the initial checked state. All
 * values are fixed when the item is built, and the three-argument constructor leaves checked as
 * false.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.settings;

public class SettingsItem {
    private int id;
    private String title;
    private String subtitle;
    private ItemType type;
    private boolean checked = false;

    public enum ItemType{
        SWITCH,DIALOG,HEADER
    }

    public SettingsItem(int id, ItemType type, String title){
        this.id = id;
        this.title = title;
        this.type = type;
    }

    public SettingsItem(int id, ItemType type, boolean checked, String title){
        this.id = id;
        this.title = title;
        this.type = type;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ItemType getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

}
