package com.evlavia.fast.ui.loading

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import app.loading.InterstitialAdObserver
import app.loading.LoadingStateObserver
import com.evlavia.fast.R
import com.pages.base.BaseActivity
import com.pages.main.PrivateActivity

/**
 * The launcher's splash screen, opened again when the app returns from the background
 * ("isFirstStart" false). It shows the Loading ad, then opens the main screen on a cold start, or
 * goes back to the screen the user left on a hot one.
 */
class LoadingActivity : BaseActivity() {
    lateinit var viewModel: LoadingViewModel
    var animator: Animator? = null
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        progressBar = findViewById(R.id.progressBar)
        viewModel = ViewModelProvider(this).get(LoadingViewModel::class.java)
        viewModel.showAdEvent.observe(this, InterstitialAdObserver(this))
        viewModel.finished.observe(this, LoadingStateObserver(this))
        animator = progressTo(90, 15000).apply { start() }
        viewModel.start()
    }

    fun isHotStart() = !intent.getBooleanExtra("isFirstStart", true)

    /** Fills the progress bar over [duration] ms, then runs [action] [delay] ms later. */
    fun runDelayed(duration: Long, delay: Long, action: () -> Unit) {
        animator?.cancel()
        animator = progressTo(100, duration).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    progressBar.postDelayed(action, delay)
                }
            })
            start()
        }
    }

    fun dismissLoader() {
        if (isFinishing) return
        if (!isHotStart()) startActivity(Intent(this, PrivateActivity::class.java))
        finish()
    }

    private fun progressTo(value: Int, duration: Long) =
        ValueAnimator.ofInt(progressBar.progress, value).setDuration(duration).apply {
            addUpdateListener { progressBar.progress = it.animatedValue as Int }
        }
}
