/*
 * Dialog contract: setSelections supplies choice strings, and show returns a String array.
 */
package com.sylelix.facet;

/**
 * 选择对话框
 */
public interface SelectionDialog {
    public void setSelections(String[] selections);

    public String[] show();
}
