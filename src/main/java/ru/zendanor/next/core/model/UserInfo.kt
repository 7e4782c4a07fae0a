/*
 * Plain value holding a user's name together with a tvHash string.
 */
package ru.zendanor.next.core.model

data class UserInfo(
    val name: String,
    val tvHash: String
)
