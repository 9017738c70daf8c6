/*
 * Shows or hides a full-screen loading overlay on the services activity as the observed flag
 * changes. On true it inflates the loading layout, adds it over the window's content view and
 * spins its image. On false it stops the spin and removes the stored view. The view is kept in
 * activity.loadingView so the hide branch can find it later.
 */
package app.servers

import com.evlavia.fast.ui.servers.ServicesActivity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.evlavia.fast.R

class LoadingDialogObserver(private val activity: ServicesActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            val parent: ViewGroup? = activity.window?.decorView?.findViewById(android.R.id.content)
            parent?.let {
                // Each true value inflates and adds a new overlay and replaces the stored
                // reference.
                activity.loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_dialog, null)
                // The overlay covers the whole content area.
                parent.addView(activity.loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val imageView = activity.loadingView?.findViewById<ImageView>(R.id.loadingImg)
                val animation = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim)
                // LinearInterpolator keeps the rotation at a steady speed instead of easing in and
                // out.
                animation.interpolator = LinearInterpolator()
                animation.duration = 2500
                imageView?.startAnimation(animation)
            }
        } else activity.loadingView?.let {
            it.findViewById<ImageView>(R.id.loadingImg)?.clearAnimation()
            // If no overlay was ever shown, loadingView is null and this branch does nothing.
            activity.window?.decorView?.findViewById<ViewGroup?>(android.R.id.content)?.removeView(it)
        }
    }
}
