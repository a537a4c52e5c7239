/*
 * Turns connectivity changes into a Flow of NetworkState strings. On Lollipop and later it
 * requests a network with a NetworkCallback and emits ACTIVE or DISABLE as networks become
 * available or are lost. On older versions it listens for connectivity and Wi-Fi state broadcasts
 * and emits a value from the active network info. Each collector gets its own registration, which
 * awaitClose releases when collection stops.
 */
package com.ub.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class CNetwork(private val context: Context) {

    /**
     * Source-only annotation that serves as a holder for the string constants the flow emits.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class NetworkState {
        companion object {
            const val ACTIVE = "ACTIVE"
            const val DISABLE = "DISABLE"
            const val CAPTIVE = "CAPTIVE"
        }
    }

    /**
     * Null when the service is missing or has another type; every use goes through ?., so
     * registration is then skipped.
     */
    private val manager: ConnectivityManager? by lazy { context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager }

    fun startListener(): Flow<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            callbackFlow {
                val networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // trySend is used because callbacks can't suspend; a send that fails on a
                        // full buffer or a closed flow is dropped.
                        trySend(NetworkState.ACTIVE)
                    }

                    override fun onLost(network: Network) {
                        trySend(NetworkState.DISABLE)
                    }
                }
                manager?.requestNetwork(NetworkRequest.Builder().build(), networkCallback)
                awaitClose { manager?.unregisterNetworkCallback(networkCallback) }
            }
        } else {
            callbackFlow {
                // Pre-Lollipop fallback: react to connectivity broadcasts
                val networkReceiver: BroadcastReceiver by lazy {
                    object : BroadcastReceiver() {
                        override fun onReceive(context: Context?, intent: Intent?) {
                            // Checks the current state instead of reading the broadcast's extras,
                            // so both filtered actions lead to the same check.
                            val isConnected = manager?.activeNetworkInfo?.isConnected == true
                            trySend(if (isConnected) NetworkState.ACTIVE else NetworkState.DISABLE)
                        }
                    }
                }
                val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION).apply {
                    addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
                }
                context.registerReceiver(networkReceiver, filter)
                awaitClose { context.unregisterReceiver(networkReceiver) }
            }
        }
    }
}
