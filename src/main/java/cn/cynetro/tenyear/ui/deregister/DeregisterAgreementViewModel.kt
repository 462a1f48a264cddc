package cn.cynetro.tenyear.ui.deregister

/**
 * Reading countdown length in seconds. It matches the countdownSeconds default in
 * DeregisterAgreementUiState.
 */
private const val READ_COUNTDOWN_SECONDS = 15
