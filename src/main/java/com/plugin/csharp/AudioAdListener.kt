/*
 * Callback a caller supplies to learn when a rewarded audio ad grants its reward.
 */
package com.plugin.csharp

abstract class AudioAdListener {
    abstract fun onRewarded()
}
