package com.selvotro.sms

import android.app.Application
import androidx.work.Configuration

// Lets WorkManager.getInstance() initialise WorkManager on demand, the app's WorkManager start-up.
class App : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
