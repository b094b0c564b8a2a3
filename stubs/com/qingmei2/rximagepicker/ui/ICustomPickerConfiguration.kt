// Stand-in for RxImagePicker (com.qingmei2.rximagepicker), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker.ui

/** Configuration handed to a @Gallery picker method. */
interface ICustomPickerConfiguration
