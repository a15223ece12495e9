/*
 * Settings: the root screen leads to the connection, notification and advanced screens, each a
 * preference file of its own.
 */
package com.seldelin.freegate.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, RootSettingsFragment())
                .commit()
        }
    }
}
