/*
 * Empty open AppCompatActivity subclass for the app's activities to extend.
 */
package com.pages.base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
}
