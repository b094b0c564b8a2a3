// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), written from this app's callers (not the real library).
// request() emits true at once when ContextCompat.checkSelfPermission grants everything; otherwise it
// asks the platform through a headless fragment and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable

class RxPermissions private constructor(
    private val context: () -> Context,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })
    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val ctx = context()
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(ctx, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        // In this stub a new headless fragment is added for each request and removed once its
        // result arrives, whereas the library keeps one such fragment attached and reuses it.
        val fragment = RxPermissionsFragment()
        fragment.permissions = missing.toTypedArray()
        fragment.onResult = { granted ->
            emitter.onNext(granted)
            emitter.onComplete()
        }
        val transaction = fragmentManager().beginTransaction().add(fragment, RxPermissionsFragment.TAG)
        try {
            transaction.commitNowAllowingStateLoss()
        } catch (e: IllegalStateException) {
            // Inside another transaction: commit later instead.
            fragmentManager().beginTransaction().add(fragment, RxPermissionsFragment.TAG).commitAllowingStateLoss()
        }
    }
}

/** Headless fragment that makes one permission request and removes itself. */
class RxPermissionsFragment : Fragment() {
    internal var permissions: Array<String>? = null
    internal var onResult: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val asked = permissions
        if (asked == null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        } else {
            @Suppress("DEPRECATION")
            requestPermissions(asked, REQUEST_CODE)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        onResult?.invoke(granted)
        onResult = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    internal companion object {
        const val TAG = "RxPermissionsFragment"
        const val REQUEST_CODE = 42
    }
}
