// Stand-in for PickerView (com.bigkoo.pickerview), written from this app's callers (not the real library).
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
