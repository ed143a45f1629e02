/*
 * Holds one reload record: an id, a checked flag used for selection in the sharing list, and name,
 * cost, quantity and measurement fields. Every String setter passes its value through unParse,
 * which turns the bracket tokens written by Utils.adjustString back into line breaks, quotes and
 * tabs, so the getters return decoded text. Numeric setters store values as given. getDisplayTitle
 * joins caliber, bullet style and reload title into the label the list shows. Being Serializable,
 * every non-static field, checked included, is part of the serialized form.
 */
package com.lantarel.reloadcost.dialogs;

import java.io.Serializable;

public class SharedLoad implements Serializable {

    private long PK_ID = 0;
    /**
     * Starts null, which getDisplayTitle skips; the other String fields also start null by Java
     * default.
     */
    private String FLD_RELOAD_TITLE = null;
    private String FLD_CALIBER_NAME;
    private String FLD_RELOAD_TYPE;
    private String FLD_BULLET_NAME;
    /**
     * Numeric fields are plain doubles, so an unset value reads as 0.0 and cannot be told apart
     * from an explicit zero.
     */
    private double FLD_BULLET_QTY;
    private double FLD_BULLET_COST;
    private String FLD_POWDER_NAME;
    private double FLD_POWDER_QTY;
    private double FLD_POWDER_COST;
    private double FLD_POWDER_LOAD_QTY;
    private String FLD_PRIMER_NAME;
    private double FLD_PRIMER_QTY;
    private double FLD_PRIMER_COST;
    private String FLD_CASE_NAME;
    private double FLD_CASE_QTY;
    private double FLD_CASE_COST;
    private double FLD_CASE_USES;
    private double FLD_RETAIL_QTY;
    private double FLD_RETAIL_COST;
    private double FLD_WAD_QTY;
    private double FLD_WAD_COST;
    private double FLD_SHOT_OZ;
    private String FLD_WAD_NAME;
    private String FLD_NOTES;
    private double FLD_OAL;
    private double FLD_CASE_TRIM_LENGTH;
    private double FLD_BULLET_WEIGHT;
    private String FLD_BULLET_STYLE;
    private double FLD_VELOCITY;
    private String FLD_VELOCITY_MEASUREMENT;
    private double FLD_GROUPSIZE;
    private String FLD_GROUPSIZE_MEASUREMENT;
    private double FLD_SHOTCOUNT;
    private double FLD_TARTGETDISTANCE;
    private String FLD_TARTGETDISTANCE_MEASUREMENT;
    private String FLD_MEASURE_TYPE;
    /**
     * Selection state for the sharing list, which SharingAdapter reads into each row's check mark.
     * It is not a record value and starts unchecked.
     */
    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only stores the flag; the adapter shows it the next time it binds the row.
     */
    public void setChecked(boolean value) {
        checked = value;
    }

    public long getPK_ID() {
        return PK_ID;
    }

    public void setPK_ID(long Value) {
        this.PK_ID = Value;
    }

    public String getFLD_RELOAD_TITLE() {
        return FLD_RELOAD_TITLE;
    }

    public void setFLD_RELOAD_TITLE(String Value) {
        // Decoded through unParse, so a title received as "Max [Q]hot[Q]" is stored with real
        // double quotes around hot. This value is the last part of getDisplayTitle.
        this.FLD_RELOAD_TITLE = unParse(Value);
    }

    public String getFLD_CALIBER_NAME() {
        return FLD_CALIBER_NAME;
    }

    public void setFLD_CALIBER_NAME(String Value) {
        // The caliber is decoded like every String field and becomes the first part of
        // getDisplayTitle.
        this.FLD_CALIBER_NAME = unParse(Value);
    }

    public String getFLD_RELOAD_TYPE() {
        return FLD_RELOAD_TYPE;
    }

    public void setFLD_RELOAD_TYPE(String Value) {
        this.FLD_RELOAD_TYPE = unParse(Value);
    }

    public String getFLD_BULLET_NAME() {
        return FLD_BULLET_NAME;
    }

    public void setFLD_BULLET_NAME(String Value) {
        this.FLD_BULLET_NAME = unParse(Value);
    }

    public double getFLD_BULLET_QTY() {
        return FLD_BULLET_QTY;
    }

    public void setFLD_BULLET_QTY(double Value) {
        // Numeric setters store the value unchanged; token decoding applies only to String fields.
        this.FLD_BULLET_QTY = Value;
    }

    public double getFLD_BULLET_COST() {
        return FLD_BULLET_COST;
    }

    public void setFLD_BULLET_COST(double Value) {
        this.FLD_BULLET_COST = Value;
    }

    public String getFLD_POWDER_NAME() {
        return FLD_POWDER_NAME;
    }

    public void setFLD_POWDER_NAME(String Value) {
        this.FLD_POWDER_NAME = unParse(Value);
    }

    public double getFLD_POWDER_QTY() {
        return FLD_POWDER_QTY;
    }

    public void setFLD_POWDER_QTY(double Value) {
        this.FLD_POWDER_QTY = Value;
    }

    public double getFLD_POWDER_COST() {
        return FLD_POWDER_COST;
    }

    public void setFLD_POWDER_COST(double Value) {
        this.FLD_POWDER_COST = Value;
    }

    public double getFLD_POWDER_LOAD_QTY() {
        return FLD_POWDER_LOAD_QTY;
    }

    public void setFLD_POWDER_LOAD_QTY(double Value) {
        this.FLD_POWDER_LOAD_QTY = Value;
    }

    public String getFLD_PRIMER_NAME() {
        return FLD_PRIMER_NAME;
    }

    public void setFLD_PRIMER_NAME(String Value) {
        this.FLD_PRIMER_NAME = unParse(Value);
    }

    public double getFLD_PRIMER_QTY() {
        return FLD_PRIMER_QTY;
    }

    public void setFLD_PRIMER_QTY(double Value) {
        this.FLD_PRIMER_QTY = Value;
    }

    public double getFLD_PRIMER_COST() {
        return FLD_PRIMER_COST;
    }

    public void setFLD_PRIMER_COST(double Value) {
        this.FLD_PRIMER_COST = Value;
    }

    public String getFLD_CASE_NAME() {
        return FLD_CASE_NAME;
    }

    public void setFLD_CASE_NAME(String Value) {
        this.FLD_CASE_NAME = unParse(Value);
    }

    public double getFLD_CASE_QTY() {
        return FLD_CASE_QTY;
    }

    public void setFLD_CASE_QTY(double Value) {
        this.FLD_CASE_QTY = Value;
    }

    public double getFLD_CASE_COST() {
        return FLD_CASE_COST;
    }

    public void setFLD_CASE_COST(double Value) {
        this.FLD_CASE_COST = Value;
    }

    public double getFLD_CASE_USES() {
        return FLD_CASE_USES;
    }

    public void setFLD_CASE_USES(double Value) {
        this.FLD_CASE_USES = Value;
    }

    public double getFLD_RETAIL_QTY() {
        return FLD_RETAIL_QTY;
    }

    public void setFLD_RETAIL_QTY(double Value) {
        this.FLD_RETAIL_QTY = Value;
    }

    public double getFLD_RETAIL_COST() {
        return FLD_RETAIL_COST;
    }

    public void setFLD_RETAIL_COST(double Value) {
        this.FLD_RETAIL_COST = Value;
    }

    public double getFLD_WAD_QTY() {
        return FLD_WAD_QTY;
    }

    public void setFLD_WAD_QTY(double Value) {
        this.FLD_WAD_QTY = Value;
    }

    public double getFLD_WAD_COST() {
        return FLD_WAD_COST;
    }

    public void setFLD_WAD_COST(double Value) {
        this.FLD_WAD_COST = Value;
    }

    public double getFLD_SHOT_OZ() {
        return FLD_SHOT_OZ;
    }

    public void setFLD_SHOT_OZ(double Value) {
        this.FLD_SHOT_OZ = Value;
    }

    public String getFLD_WAD_NAME() {
        return FLD_WAD_NAME;
    }

    public void setFLD_WAD_NAME(String Value) {
        this.FLD_WAD_NAME = unParse(Value);
    }

    public String getFLD_NOTES() {
        return FLD_NOTES;
    }

    public void setFLD_NOTES(String Value) {
        // A note received as "x[CRLF]y" is stored as x, then \r\n, then y. Tabs come back from
        // [TAB] the same way.
        this.FLD_NOTES = unParse(Value);
    }

    public double getFLD_OAL() {
        return FLD_OAL;
    }

    public void setFLD_OAL(double Value) {
        this.FLD_OAL = Value;
    }

    public double getFLD_CASE_TRIM_LENGTH() {
        return FLD_CASE_TRIM_LENGTH;
    }

    public void setFLD_CASE_TRIM_LENGTH(double Value) {
        this.FLD_CASE_TRIM_LENGTH = Value;
    }

    public double getFLD_BULLET_WEIGHT() {
        return FLD_BULLET_WEIGHT;
    }

    public void setFLD_BULLET_WEIGHT(double Value) {
        this.FLD_BULLET_WEIGHT = Value;
    }

    public String getFLD_BULLET_STYLE() {
        return FLD_BULLET_STYLE;
    }

    public void setFLD_BULLET_STYLE(String Value) {
        // The bullet style is the middle part of getDisplayTitle, placed after the caliber.
        this.FLD_BULLET_STYLE = unParse(Value);
    }

    public double getFLD_VELOCITY() {
        return FLD_VELOCITY;
    }

    public void setFLD_VELOCITY(double Value) {
        this.FLD_VELOCITY = Value;
    }

    public String getFLD_VELOCITY_MEASUREMENT() {
        return FLD_VELOCITY_MEASUREMENT;
    }

    public void setFLD_VELOCITY_MEASUREMENT(String Value) {
        this.FLD_VELOCITY_MEASUREMENT = unParse(Value);
    }

    public double getFLD_GROUPSIZE() {
        return FLD_GROUPSIZE;
    }

    public void setFLD_GROUPSIZE(double Value) {
        this.FLD_GROUPSIZE = Value;
    }

    public String getFLD_GROUPSIZE_MEASUREMENT() {
        return FLD_GROUPSIZE_MEASUREMENT;
    }

    public void setFLD_GROUPSIZE_MEASUREMENT(String Value) {
        this.FLD_GROUPSIZE_MEASUREMENT = unParse(Value);
    }

    public double getFLD_SHOTCOUNT() {
        return FLD_SHOTCOUNT;
    }

    public void setFLD_SHOTCOUNT(double Value) {
        this.FLD_SHOTCOUNT = Value;
    }

    public double getFLD_TARTGETDISTANCE() {
        return FLD_TARTGETDISTANCE;
    }

    public void setFLD_TARTGETDISTANCE(double Value) {
        this.FLD_TARTGETDISTANCE = Value;
    }

    public String getFLD_TARTGETDISTANCE_MEASUREMENT() {
        return FLD_TARTGETDISTANCE_MEASUREMENT;
    }

    public void setFLD_TARTGETDISTANCE_MEASUREMENT(String Value) {
        this.FLD_TARTGETDISTANCE_MEASUREMENT = unParse(Value);
    }

    public String getFLD_MEASURE_TYPE() {
        return FLD_MEASURE_TYPE;
    }

    public void setFLD_MEASURE_TYPE(String Value) {
        this.FLD_MEASURE_TYPE = unParse(Value);
    }

    /**
     * Builds the list label from caliber, bullet style and reload title. Each part is added only
     * if non-null, with a single space before the second and third parts. For caliber "9mm", no
     * style and title "Range", the steps give "9mm" and then "9mm Range". If only the style "FMJ"
     * is set, the string starts as " FMJ".
     */
    String getDisplayTitle() {
        String result = "";

        if (FLD_CALIBER_NAME != null) {
            result = result.concat(FLD_CALIBER_NAME);
        }

        if (FLD_BULLET_STYLE != null) {
            result = result.concat(" ").concat(FLD_BULLET_STYLE);
        }

        if (FLD_RELOAD_TITLE != null) {
            result = result.concat(" ").concat(FLD_RELOAD_TITLE);
        }

        // Trimming removes the leading space left when the caliber is null. It also removes any
        // spaces at the outer ends of the fields themselves.
        result = result.trim();

        // When all three parts are null or blank, the label falls back to "No name", so this
        // method never returns null or an empty string.
        if (result.length() == 0) {
            result = "No name";
        }

        return result;
    }

    /**
     * Reverses Utils.adjustString: [CRLF] becomes \r\n, [Q] becomes a double quote and [TAB]
     * becomes a tab, while null passes through unchanged. Because adjustString maps \n, \r and
     * \n\r to the same token, any line break comes back as \r\n. For example, "a[CRLF]b[TAB]c"
     * becomes a, CRLF, b, tab, c.
     */
    private String unParse(String orig) {
        if (orig != null) {
            orig = orig.replace("[CRLF]", "\r\n");

            orig = orig.replace("[Q]", "\"");

            orig = orig.replace("[TAB]", "\t");
        }

        return orig;
    }
}
