/*
 * Holds one home menu entry: a label, two int values named for images and a gray-colour flag, all
 * filled by the constructor.
 */
package com.galleren.bean;

public class HomeMenubean {

    public int imgMenu;
    public String lblviewMenu;
    public int imgsmsMenu;
    public boolean iscolor_gray;

    public HomeMenubean(int imgmenu, String lblviewmenu, int imgvalue, boolean iscolors) {
        imgMenu = imgmenu;
        lblviewMenu = lblviewmenu;
        imgsmsMenu = imgvalue;
        iscolor_gray = iscolors;
    }
}
