// Stand-in for Tieguanyin's runtime (com.bennyhuo.tieguanyin), written from this app's callers (not the real library).
// Each created activity X gets XBuilder.inject(activity, bundle) (saved state, else intent extras),
// and XBuilder.saveState(activity, outState) when its state is saved, if XBuilder has them.
package com.bennyhuo.tieguanyin.runtime.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier

object ActivityBuilder {

    private var application: Application? = null
    private val injectMethods = HashMap<Class<*>, Method?>()
    private val saveStateMethods = HashMap<Class<*>, Method?>()

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            val bundle = savedInstanceState ?: activity.intent?.extras
            builderMethod(injectMethods, activity.javaClass, "inject")?.let { call(it, activity, bundle) }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            builderMethod(saveStateMethods, activity.javaClass, "saveState")?.let { call(it, activity, outState) }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Registers the lifecycle callbacks once per Application. */
    fun init(context: Context) {
        val app = (context as? Application) ?: (context.applicationContext as? Application) ?: return
        synchronized(this) {
            if (application === app) return
            application?.unregisterActivityLifecycleCallbacks(callbacks)
            application = app
            app.registerActivityLifecycleCallbacks(callbacks)
        }
    }

    /**
     * Starts the activity; for a result when requestCode >= 0 and context is an Activity.
     * The last argument is not used: every caller of this app passes -1 for both ints.
     */
    fun startActivity(context: Context, intent: Intent, options: Bundle?, requestCode: Int, unused: Int) {
        if (context is Activity && requestCode >= 0) {
            context.startActivityForResult(intent, requestCode, options)
        } else {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent, options)
        }
    }

    fun findProperActivity(view: View): Activity? {
        var context: Context? = view.context
        while (context != null) {
            if (context is Activity) return context
            context = (context as? ContextWrapper)?.baseContext
        }
        return null
    }

    private fun call(method: Method, activity: Activity, bundle: Bundle?) {
        try {
            method.invoke(null, activity, bundle)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun builderMethod(cache: HashMap<Class<*>, Method?>, activityClass: Class<*>, name: String): Method? =
        synchronized(cache) {
            cache.getOrPut(activityClass) {
                try {
                    val builder = Class.forName(activityClass.name + "Builder", true, activityClass.classLoader)
                    builder.getMethod(name, Activity::class.java, Bundle::class.java)
                        .takeIf { Modifier.isStatic(it.modifiers) }
                } catch (e: ClassNotFoundException) {
                    null
                } catch (e: NoSuchMethodException) {
                    null
                }
            }
        }
}
