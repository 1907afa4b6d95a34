/*
 * Plain data for one list row: icon resource, title, description and two package names, left null
 * for the closing more-apps row.
 */
package com.torneto.snakeonscreen.apps;

public class AppInfo {

    public int iconRes;
    public String title;
    public String description;
    public String primaryPackage;
    public String alternatePackage;


    public AppInfo(int iconRes, String title, String description, String primaryPackage, String alternatePackage){
        this.primaryPackage=primaryPackage;
        this.alternatePackage=alternatePackage;
        this.iconRes =iconRes;
        this.title=title;
        this.description=description;
    }
}
