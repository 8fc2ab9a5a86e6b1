/*
 * Holds one theme's resources: ten digit drawables indexed by digit value, a colon drawable, a
 * display name and a preview color int.
 */
package com.solrelia.apps.doctorwhoclockwidget.util;

public class ThemeData {
    private int[] digits;
    private int colon;
    private String description;
    private int preview;

    public ThemeData(String description, int preview, int colon, int[] digits) {
        this.description = description;
        this.preview = preview;
        this.digits = digits;
        this.colon = colon;
    }

    public int getDigit(int pos) {
        return digits[pos];
    }

    /**
     * "7" parses to 7 and returns digits[7]; non-numeric text throws NumberFormatException.
     */
    public int getDigit(String pos) {
        return getDigit(Integer.parseInt(pos));
    }

    public int getColon() {
        return colon;
    }

    public int getPreview(){
        return preview;
    }

    public String getDescription(){return description;}
}
