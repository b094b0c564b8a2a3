// Stand-in for PickerView (com.bigkoo.pickerview), written from this app's callers (not the real library).
// show() opens a list dialog for level 1, then one for level 2 of the chosen item and one for level 3,
// and reports the chosen indexes. Levels not given report 0; a chosen item with an empty next level
// reports -1 for that level and the ones after it.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final String title;
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, String title, OnOptionsSelectListener listener) {
        this.context = context;
        this.title = title;
        this.listener = listener;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    /**
     * In this stub, show() opens one plain list dialog per level, one after another, and each tap
     * moves to the next level. The real PickerView shows every level at once as scrolling wheels
     * in a single picker confirmed with a button.
     */
    public void show() {
        choose(options1, new Chosen() {
            @Override
            public void on(final int i1) {
                if (options2 == null) {
                    report(i1, 0, 0);
                    return;
                }
                List<T> level2 = i1 < options2.size() ? options2.get(i1) : null;
                if (level2 == null || level2.isEmpty()) {
                    report(i1, -1, -1);
                    return;
                }
                choose(level2, new Chosen() {
                    @Override
                    public void on(final int i2) {
                        if (options3 == null) {
                            report(i1, i2, 0);
                            return;
                        }
                        List<List<T>> byLevel2 = i1 < options3.size() ? options3.get(i1) : null;
                        List<T> level3 = byLevel2 != null && i2 < byLevel2.size() ? byLevel2.get(i2) : null;
                        if (level3 == null || level3.isEmpty()) {
                            report(i1, i2, -1);
                            return;
                        }
                        choose(level3, new Chosen() {
                            @Override
                            public void on(int i3) {
                                report(i1, i2, i3);
                            }
                        });
                    }
                });
            }
        });
    }

    private interface Chosen {
        void on(int index);
    }

    private void choose(List<T> items, final Chosen chosen) {
        int size = items == null ? 0 : items.size();
        CharSequence[] labels = new CharSequence[size];
        for (int i = 0; i < size; i++) labels[i] = label(items.get(i));
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setItems(labels,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        chosen.on(which);
                    }
                });
        if (title != null) builder.setTitle(title);
        builder.show();
    }

    private static String label(Object item) {
        if (item instanceof IPickerViewData) return ((IPickerViewData) item).getPickerViewText();
        return String.valueOf(item);
    }

    private void report(int i1, int i2, int i3) {
        if (listener != null) listener.onOptionsSelect(i1, i2, i3, null);
    }
}
