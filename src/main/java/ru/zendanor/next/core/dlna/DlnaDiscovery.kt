/*
 * Finds DLNA media servers on the local network over SSDP and resolves each one to its
 * ContentDirectory control address. discover holds a Wi-Fi multicast lock, sends three M-SEARCH
 * probes from one multicast socket and collects distinct LOCATION headers for 3.5 seconds. It then
 * fetches and parses each device description through describe, dropping failures and duplicate
 * UDNs. Any exception outside the per-step guards yields an empty list, and the lock is released
 * in every case.
 */
package ru.zendanor.next.core.dlna

import android.content.Context
import android.net.wifi.WifiManager
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.URI
import java.net.URL
import java.util.Collections
import javax.inject.Inject
import javax.inject.Singleton
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.w3c.dom.Element
import ru.zendanor.next.core.logging.AppLog

@Singleton
class DlnaDiscovery @Inject constructor(
    @ApplicationContext private val context: Context,
    private val client: OkHttpClient,
    private val appLog: AppLog,
) {
    suspend fun discover(): List<DlnaServer> = withContext(Dispatchers.IO) {
        val wifi = context.getSystemService(WifiManager::class.java)
        // The lock is not reference-counted, so the single release in finally frees it. It is null
        // when WifiManager is unavailable, and discovery then runs without a lock.
        val lock = wifi?.createMulticastLock("zendanor-dlna")?.apply { setReferenceCounted(false); acquire() }
        try {
            MulticastSocket().use { socket ->
                socket.timeToLive = 4
                // receive blocks for at most 700 ms, so the collection loop rechecks its deadline
                // regularly instead of hanging when no replies arrive.
                socket.soTimeout = 700

                // Приоритетно — тот интерфейс, что реально UP (wlan/eth).
                runCatching {
                    // Takes the first interface that is up, is not loopback and is named wlan* or
                    // eth*. If none matches or the lookup throws, the socket keeps the system
                    // default interface.
                    val iface = Collections.list(NetworkInterface.getNetworkInterfaces())
                        .firstOrNull { it.isUp && !it.isLoopback && (it.name.startsWith("wlan") || it.name.startsWith("eth")) }
                    if (iface != null) socket.networkInterface = iface
                }

                val multicastAddr = InetAddress.getByName(SSDP_ADDRESS.substringBeforeLast(':'))
                // Несколько поисков: целевой тип сервера, по всем UPnP-устройствам, по корневым.
                val searchTargets = listOf(
                    "urn:schemas-upnp-org:device:MediaServer:1",
                    "ssdp:all",
                    "upnp:rootdevice",
                )
                for (st in searchTargets) {
                    val search = buildString {
                        append("M-SEARCH * HTTP/1.1\r\n")
                        append("HOST: 239.255.255.250:1900\r\n")
                        append("MAN: \"ssdp:discover\"\r\n")
                        // MX 2 asks devices to reply within two seconds, which fits inside the
                        // 3.5-second listening window below.
                        append("MX: 2\r\n")
                        append("ST: $st\r\n\r\n")
                    }.toByteArray()
                    runCatching {
                        // Each send is guarded separately, so one failed probe does not stop the
                        // remaining search targets.
                        socket.send(DatagramPacket(search, search.size, multicastAddr, SSDP_ADDRESS.substringAfterLast(':').toInt()))
                    }
                }

                // A set, so a description URL announced by several replies or search targets is
                // fetched only once.
                val locations = mutableSetOf<String>()
                val deadline = System.currentTimeMillis() + 3500
                while (System.currentTimeMillis() < deadline) {
                    val buf = ByteArray(8192)
                    val packet = DatagramPacket(buf, buf.size)
                    // Timeouts and other receive errors are swallowed, and the loop simply retries
                    // until the deadline passes.
                    val received = runCatching { socket.receive(packet) }.isSuccess
                    if (!received) continue
                    val response = String(packet.data, 0, packet.length)
                    response.lineSequence()
                        .firstOrNull { it.startsWith("LOCATION:", ignoreCase = true) }
                        ?.let { locations.add(it.substringAfter(":").trim()) }
                }
                appLog.i("Dlna", "SSDP locations: ${locations.size}")

                val servers = locations.mapNotNull { location ->
                    runCatching { describe(location) }
                        .onFailure { appLog.w("Dlna", "describe failed ${location}: ${it.message}") }
                        .getOrNull()
                }.distinctBy { it.udn }
                appLog.i("Dlna", "servers found: ${servers.size} ${servers.joinToString { it.name }}")
                servers
            }
        } catch (e: Exception) {
            appLog.e("Dlna", "discovery failed", e)
            emptyList()
        } finally {
            runCatching { lock?.release() }
        }
    }

    /**
     * Returns null for a non-success status, a missing device element, or a missing name, UDN or
     * ContentDirectory control URL. Network and parse errors propagate to discover, which logs and
     * skips them.
     */
    private fun describe(location: String): DlnaServer? {
        val xml = client.newCall(Request.Builder().url(location).build()).execute().use { response ->
            if (!response.isSuccessful) return null
            response.body?.string().orEmpty()
        }
        val document = DocumentBuilderFactory.newInstance().apply {
            isNamespaceAware = true
            // Описание приходит из сети — внешние сущности и DOCTYPE не нужны.
            runCatching { setFeature("http://apache.org/xml/features/disallow-doctype-decl", true) }
            isExpandEntityReferences = false
        }.newDocumentBuilder().parse(xml.byteInputStream())

        val root = document.getElementsByTagName("device").item(0) as? Element ?: return null
        // Looks for the first match anywhere under the first device, so an embedded device may
        // supply the value. An absent tag gives an empty string.
        fun tag(name: String) = root.getElementsByTagName(name).item(0)?.textContent.orEmpty()
        val name = tag("friendlyName")
        val udn = tag("UDN")

        var contentDirectoryControl: String? = null
        val services = document.getElementsByTagName("service")
        for (i in 0 until services.length) {
            val service = services.item(i) as? Element ?: continue
            val serviceType = service.getElementsByTagName("serviceType").item(0)?.textContent.orEmpty()
            // The first service whose type contains ContentDirectory wins, and later services are
            // ignored.
            if (serviceType.contains("ContentDirectory")) {
                contentDirectoryControl = service.getElementsByTagName("controlURL").item(0)?.textContent
                break
            }
        }
        if (name.isBlank() || udn.isBlank() || contentDirectoryControl.isNullOrBlank()) return null

        // Проверка синтаксиса адреса описания.
        URI(location)
        val control = if (contentDirectoryControl.startsWith("http")) contentDirectoryControl else URL(URL(location), contentDirectoryControl).toString()
        return DlnaServer(udn, name, location, control)
    }

    private companion object {
        /** Where M-SEARCH goes: the SSDP multicast group, unless the ru.zendanor.next.ssdp.address setting names another host:port. */
        val SSDP_ADDRESS: String = System.getProperty("ru.zendanor.next.ssdp.address") ?: "239.255.255.250:1900"
    }
}
