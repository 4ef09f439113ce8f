package com.quateza.thieme.viamedici.ui.fragments

/**
 * Action of the ``Sync`` settings list item that triggers a sync.
 *
 */
internal class SyncNowAction(
    private val syncNow: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // This delegates to the injected callback and adds no checks.
        syncNow()
    }
}
