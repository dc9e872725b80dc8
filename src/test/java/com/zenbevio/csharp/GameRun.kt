/*
 * Gives every test the same launch sequence and reads back what the code under test logged. The
 * tests observe effects through ShadowLog tags rather than return values.
 */
package com.zenbevio.csharp

import android.os.Looper
import com.plugin.openpass.OpenPassInitProvider
import com.unity3d.player.UnityPlayer
import com.unity3d.player.UnityPlayerActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Starts the process and the game activity as Android would, and reads what the game was sent. */
object GameRun {
    fun start(): ActivityController<UnityPlayerActivity> {
        // Set up in this order to match process start, where content providers are created before
        // any activity.
        Robolectric.setupContentProvider(OpenPassInitProvider::class.java)
        return Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
    }

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** The arguments of each message the game got for [method]. */
    fun sent(method: String): List<String> = logs(UnityPlayer.TAG)
        .filter { it.startsWith("${LuaHelper.GAME_OBJECT}.$method(") }
        .map { it.substringAfter("(").dropLast(1) }

    /** Runs the main looper until [done] holds, for work that other threads finish. */
    fun waitFor(done: () -> Boolean) {
        // Gives up after ten seconds of wall time, with an IllegalStateException from check.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
