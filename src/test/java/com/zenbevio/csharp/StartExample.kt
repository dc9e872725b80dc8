/*
 * Launches the game and makes a few typical calls once, printing their results instead of
 * asserting anything, so a reader can see the output.
 */
package com.zenbevio.csharp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The README's start: launches the game activity and makes a few of the game's calls. */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun run() {
        GameRun.start()
        // Set after the launch, so only later log lines are echoed to the console. ShadowLog still
        // keeps every line.
        ShadowLog.stream = System.out
        GooglePayBridge.setPayLisenter()
        println("app: ${NativeManager.getAppName()} ${NativeManager.getVersionName()} on ${NativeManager.getDeviceModel()}")
        println("language: ${NativeManager.getSysLanguage()}, network: ${NativeManager.getInternetConnectionStatus()}")
        println("tourist id: ${NativeManager.getTouristID()}")
        GooglePayBridge.getShopMoneyLocal(
            """{"groupIndex":1,"inAppProductInfo":[{"name":"Gems","shopItemId":"1","payId":"gems_100","consumable":true,"price":"0.99"}]}"""
        )
        GooglePayBridge.purchaseProductWithIndentifier("gems_100", "1", "0", "player", "e1", "default")
        // Lists everything sent to the game, including the purchase outcome.
        println("game was sent: ${GameRun.logs(com.unity3d.player.UnityPlayer.TAG)}")
    }
}
