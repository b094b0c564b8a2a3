// Stand-in for RxImagePicker (com.qingmei2.rximagepicker), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker.entity

import android.net.Uri

/** One picked image (or video): its content or file Uri. */
class Result(val uri: Uri)
