/*
 * One-shot signals from the view model: show a toast, application submitted, or application
 * withdrawn.
 */
package cn.cynetro.tenyear.ui.deregister

sealed interface DeregisterAgreementEvent {
    data class Toast(val message: String) : DeregisterAgreementEvent
    data object ApplySuccess : DeregisterAgreementEvent
    data object CancelSuccess : DeregisterAgreementEvent
}
