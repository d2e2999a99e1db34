package com.ixletra.virtualblackboard.customclass;

import java.util.Comparator;

/** Orders lecture rows by their author's name, ignoring case. */
public class ComparatorUser implements Comparator<CustomRowItem> {
    @Override
    public int compare(CustomRowItem first, CustomRowItem second) {
        return first.getAuthor().compareToIgnoreCase(second.getAuthor());
    }
}
