/*
 * Robolectric tests for CNetwork.startListener on both platform paths: a registered network
 * callback on current SDKs and a CONNECTIVITY_ACTION receiver when SDK_INT reads 19. Each test
 * drives shadow connectivity events while collecting the flow, then checks the emitted states and
 * that cancelling the collector removed the registration.
 */
package com.ub.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CNetworkTest {

    private val context = RuntimeEnvironment.getApplication()
    private val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    /** Collects [flow] while [events] run, then cancels the collector. */
    private fun collect(flow: Flow<String>, events: () -> Unit): List<String> = runBlocking {
        val states = mutableListOf<String>()
        // Unconfined dispatch runs the collector at once up to its first suspension, so the
        // callback or receiver exists before events() fires; cancel then ends collection, and the
        // tests check the registration is gone.
        launch(Dispatchers.Unconfined) { flow.toList(states) }.also { events() }.cancel()
        states
    }

    @Test
    fun networkCallbackEmitsStatesAndIsUnregistered() {
        val states = collect(CNetwork(context).startListener()) {
            // single() also asserts that exactly one callback was registered.
            val callback = connectivity.networkCallbacks.single()
            callback.onAvailable(ShadowNetwork.newInstance(1))
            callback.onLost(ShadowNetwork.newInstance(1))
        }
        assertEquals(listOf(CNetwork.NetworkState.ACTIVE, CNetwork.NetworkState.DISABLE), states)
        assertEquals(0, connectivity.networkCallbacks.size)
    }

    @Test
    fun broadcastBranchBeforeApi21EmitsStatesAndIsUnregistered() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is set to 19 only around the startListener call and restored in finally, so
        // later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 19)
        val flow = try { CNetwork(context).startListener() } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val states = collect(flow) {
            for (connected in listOf(true, false)) {
                val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
                // Each round sets the active network info before broadcasting, connected first
                // then disconnected, giving ACTIVE then DISABLE.
                connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, connected))
                context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
                // Idling the main looper delivers the broadcast before the next round.
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        assertEquals(listOf(CNetwork.NetworkState.ACTIVE, CNetwork.NetworkState.DISABLE), states)
        assertFalse(shadowOf(context).hasReceiverForIntent(Intent(ConnectivityManager.CONNECTIVITY_ACTION)))
    }
}
