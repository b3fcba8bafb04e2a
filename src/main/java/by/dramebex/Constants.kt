package by.dramebex

/** Build switches. The web page addresses are in WebUrls. */
object Constants {
    /** Developer build: opens the full profile editor and logout for everyone. Off in release. */
    const val DEV_MODE = false
}
