package com.ixletra.virtualblackboard.customclass;

/** The style of one recorded stroke: colour (#RRGGBB), width and opacity ("1" or "0.5"). */
public class CustomStyle {
    private String szColor, szWidth, opacity;

    public CustomStyle(String szColor, String szWidth, String opacity) {
        this.szColor = szColor;
        this.szWidth = szWidth;
        this.opacity = opacity;
    }

    public String getSzColor() {
        return szColor;
    }

    public String getSzWidth() {
        return szWidth;
    }

    public String getOpacity() {
        return opacity;
    }
}
