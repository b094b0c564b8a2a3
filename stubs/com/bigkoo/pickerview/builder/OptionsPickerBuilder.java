// Stand-in for PickerView (com.bigkoo.pickerview), written from this app's callers (not the real library).
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String title;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String title) {
        this.title = title;
        return this;
    }

    /** Styling is not applied by this stand-in. */
    public OptionsPickerBuilder setDividerColor(int color) {
        return this;
    }

    /** Styling is not applied by this stand-in. */
    public OptionsPickerBuilder setTextColorCenter(int color) {
        return this;
    }

    /** Styling is not applied by this stand-in. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, title, listener);
    }
}
