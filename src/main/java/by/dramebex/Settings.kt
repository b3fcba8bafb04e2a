package by.dramebex

/** The app's settings, for Kotlin callers (Java callers use SharedPrefsKt.getSettings()). */
val settings: Settings
    @JvmName("settingsInstance") get() = Settings.COMPANION.getInstance()

fun getSettings(): Settings = Settings.COMPANION.getInstance()
