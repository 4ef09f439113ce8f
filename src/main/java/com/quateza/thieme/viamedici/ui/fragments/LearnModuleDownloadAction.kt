package com.quateza.thieme.viamedici.ui.fragments

/**
 * Download action of the learn module settings list item, shown when there's at least one
 * update for the user's assets library.
 *
 */
internal class LearnModuleDownloadAction(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        // This does nothing while the flag is true. Other handlers clear it when their request
        // ends.
        if (true == fragment.learnModuleSettingsClicked)
            return

        fragment.learnModuleSettingsClicked = true
        fragment.downloadNow(true)
    }
}
