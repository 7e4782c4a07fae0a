/*
 * Acceleration modes; enabled is true for AUTO and ON, and false only for OFF.
 */
package ru.zendanor.next.core.settings

enum class HardwareAcceleration(val label: String, val enabled: Boolean) {
    AUTO("Авто", true),
    ON("Включено", true),
    OFF("Выключено", false),
}
