/*
 * Gives fragments a base that inflates the layout id a subclass returns, keeps that root view, and
 * passes success, error and progress feedback to the hosting BaseActivity. The onAttach step must
 * run before any forwarding call, because baseActivity is lateinit and is only assigned there.
 * initToolBar depends on onCreateView having stored the root, since it searches that view for the
 * toolbar and installs it as the activity's support action bar.
 */
package com.uber.baselibrary.common

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.uber.baselibrary.R
import com.uber.baselibrary.expansion.setVisible
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.find

abstract class BaseFragment : Fragment(), AnkoLogger {

    /**
     * Root view returned from onCreateView; it is null before that call or when the super fallback
     * returns none, and then initToolBar does nothing.
     */
    private var inflateView: View? = null

    lateinit var baseActivity: BaseActivity
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting this fragment in an activity that is not a BaseActivity makes this cast throw
        // ClassCastException.
        baseActivity = requireActivity() as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 means the subclass supplies no layout, so Fragment's own onCreateView
        // decides the view.
        inflateView = if (getContainerViewId() != 0) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            inflater.inflate(getContainerViewId(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }

        return inflateView
    }

    abstract fun getContainerViewId(): Int

    fun showSuccess(title: String? = null, message: String?) {
        baseActivity.showSuccess(title, message)
    }

    fun showError(title: String? = null, errorMessage: String?) {
        baseActivity.showError(title, errorMessage)
    }

    fun showSuccess(msg: String? = null, info: String? = null, content: String? = null) {
        baseActivity.showSuccess(msg, info, content)
    }

    fun showError(msg: String? = null, content: String? = null, message: String? = null) {
        baseActivity.showError(msg, content, message)
    }

    fun showProgress() {
        baseActivity.showProgress()
    }

    fun hideProgress() {
        baseActivity.hideProgress()
    }

    /**
     * Call only after onCreateView; the layout must hold toolbar_title and toolbar_back inside the
     * toolbar.
     */
    fun initToolBar(backVisible: Boolean = false, title: String? = null) {
        val toolbar = inflateView?.find<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            val toolbarTitle = toolbar.find<TextView>(R.id.toolbar_title)
            val toolbarBack = toolbar.find<ImageView>(R.id.toolbar_back)
            // A null title leaves whatever text the layout already gives toolbar_title.
            if (title != null) {
                toolbarTitle.text = title
            }
            toolbarBack.setVisible(backVisible)
            baseActivity.setSupportActionBar(toolbar)
            // Hides the action bar's built-in title so only the custom toolbar_title text shows.
            baseActivity.supportActionBar?.setDisplayShowTitleEnabled(false)
        }
    }
}
