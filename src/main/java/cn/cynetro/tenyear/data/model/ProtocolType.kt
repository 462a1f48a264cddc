/*
 * String keys for protocol kinds, equal to ProtocolBundleData's serialized names.
 */
package cn.cynetro.tenyear.data.model

object ProtocolType {
    const val USER_AGREEMENT = "user_agreement"
    const val PRIVACY_POLICY = "privacy_policy"
    const val DEREGISTER_AGREEMENT = "deregister_agreement"
}
