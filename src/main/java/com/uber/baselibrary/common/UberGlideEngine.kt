package com.uber.baselibrary.common

import com.qingmei2.rximagepicker_extension.engine.ImageEngine

/**
 * The image engine handed to the picker's imageEngine(). The picker used here asks nothing of its
 * engine, so there is nothing to load.
 */
class UberGlideEngine : ImageEngine
