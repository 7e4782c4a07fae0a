/*
 * Compile-time constants for the API base URL and the user agent string.
 */
package ru.zendanor.next.core.network

object ApiConfig {
    const val BASE_URL = "https://media.example/public/"
    const val USER_AGENT = "zendanor 2.0"
}
