// Stand-in for PickerView's item-text interface (com.contrarywind.interfaces), written from this app's callers (not the real library).
package com.contrarywind.interfaces;

/** An option item whose shown text is getPickerViewText() instead of toString(). */
public interface IPickerViewData {
    String getPickerViewText();
}
