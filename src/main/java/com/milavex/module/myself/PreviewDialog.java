/*
 * Shows one image in a dialog, loaded from a URL with Glide. Each constructor calls the matching
 * Dialog constructor and then initView, which sets the layout and finds the image view, so setUrl
 * works any time after construction.
 */
package com.milavex.module.myself;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.milavex.R;

public class PreviewDialog extends Dialog {


    /**
     * Kept so that setUrl can pass it to Glide.with.
     */
    private Context mContext;
    private ImageView mImageView;

    public PreviewDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PreviewDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public PreviewDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView(context);
    }

    private void initView(Context context) {
        mContext=context;
        setContentView(R.layout.layout_preview_dialog);
        mImageView = findViewById(R.id.picture);
    }

    public void setUrl(String url) {
        // A null or empty URL returns without loading, so whatever image was shown before stays.
        if (!TextUtils.isEmpty(url)) Glide.with(mContext)
                .load(url)
                .into(mImageView);
    }
}
