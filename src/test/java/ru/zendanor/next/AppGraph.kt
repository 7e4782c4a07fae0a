/*
 * What the tests of the app's own graph share: the singletons Hilt handed the app's injected objects,
 * the stand-in's lists of what reached it, and a wait for work the app runs in the background.
 */
package ru.zendanor.next

import java.net.URL
import org.json.JSONObject

/** The object the Hilt graph injected into this object's constructor property [name]. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.injected(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** One list the stand-in keeps ("uploads" of logs.php, "reads" of messages.php), as JSON objects. */
fun standInList(url: String, key: String): List<JSONObject> =
    JSONObject(URL(url).readText()).getJSONArray(key).let { a -> List(a.length()) { a.getJSONObject(it) } }

/** The last log upload the stand-in holds that mentions [marker]. */
fun upload(marker: String): JSONObject? =
    standInList("https://uploads.example/zendanor-next/api/logs.php", "uploads").map { it.getJSONObject("upload") }
        .lastOrNull { marker in it.getString("log") || marker in it.getString("message") }

/** Polls [value] every 500 ms for up to [seconds] s, until it is not null. */
inline fun <T : Any> await(seconds: Int = 10, value: () -> T?): T {
    repeat(seconds * 2) { value()?.let { return it }; Thread.sleep(500) }
    return value() ?: throw AssertionError("still nothing after $seconds s")
}

/** The app's own singleton of type T, read from its Hilt component: the one its screens get injected. */
inline fun <reified T> ZendanorNextApp.singleton(): T {
    val component = generatedComponent()
    val field = component.javaClass.declaredFields.first {
        (it.genericType as? java.lang.reflect.ParameterizedType)?.actualTypeArguments?.singleOrNull() == T::class.java
    }
    field.isAccessible = true
    return (field.get(component) as dagger.internal.Provider<*>).get() as T
}

/** Robolectric's default network lacks the internet capability: give it, as a device on line has. */
fun goOnline(context: android.content.Context) {
    val connectivity = context.getSystemService(android.net.ConnectivityManager::class.java)!!
    val internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        .also { org.robolectric.Shadows.shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) }
    org.robolectric.Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    org.robolectric.Shadows.shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, internet) }
}
