/*
 * Shows a bottom sheet dialog stretched to full height and opened fully expanded.
 */
package com.uber.baselibrary.widget

import android.content.Context
import android.view.ViewGroup

import androidx.annotation.StyleRes

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.uber.baselibrary.R

class FullScreenBottomSheet : BottomSheetDialog {
    constructor(ctx:Context):super(ctx)
    constructor(ctx:Context,@StyleRes theme:Int):super(ctx,theme)
    override fun show() {
        super.show()
        // The sheet container is looked up only after super.show(), when the decor view holds it;
        // window!! throws if the dialog has no window.
        val mContent = window!!.decorView.findViewById(R.id.design_bottom_sheet) as ViewGroup
        val layoutParams = mContent.getLayoutParams()
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mContent.setLayoutParams(layoutParams)
        // Opens the sheet fully rather than at its peek height.
        BottomSheetBehavior.from(mContent).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
