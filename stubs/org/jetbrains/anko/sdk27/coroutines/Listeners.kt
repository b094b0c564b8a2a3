// Stand-in for Anko's sdk27 coroutine listeners (org.jetbrains.anko.sdk27.coroutines), written from
// this app's callers (not the real library). The suspend handlers are started on the calling (main)
// thread with startCoroutine, so kotlinx.coroutines is not needed here.
package org.jetbrains.anko.sdk27.coroutines

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

private fun launch(block: suspend () -> Unit) {
    block.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
}

fun View.onClick(handler: suspend (v: View?) -> Unit) {
    setOnClickListener { v -> launch { handler(v) } }
}

class TextWatcherListeners : TextWatcher {
    private var onTextChanged: (suspend (CharSequence?, Int, Int, Int) -> Unit)? = null

    fun onTextChanged(listener: suspend (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        onTextChanged = listener
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val listener = onTextChanged ?: return
        launch { listener(s, start, before, count) }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

fun TextView.textChangedListener(init: TextWatcherListeners.() -> Unit) {
    addTextChangedListener(TextWatcherListeners().apply(init))
}
