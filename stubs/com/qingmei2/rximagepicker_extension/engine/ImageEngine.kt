// Stand-in for RxImagePicker's extension (com.qingmei2.rximagepicker_extension), written from this app's callers (not the real library).
package com.qingmei2.rximagepicker_extension.engine

/**
 * The thumbnail loader handed to WechatConfigrationBuilder.imageEngine(). The stand-in picker shows
 * the platform's own chooser, so nothing is asked of the engine: no members.
 */
interface ImageEngine
