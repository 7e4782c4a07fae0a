/*
 * Checks PlayerFallbackPolicy, which picks the next playback variant after a failure. Variants
 * follow a fixed ring: EXO hardware, EXO software, VLC hardware, VLC software, then back to the
 * start. The policy counts failures for the current error code and total switches. It returns no
 * next variant once a limit is reached, and reset clears its state. playbackErrorCode turns engine
 * messages into these codes.
 */
package ru.zendanor.next.core.player

import android.app.Application
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class PlayerFallbackPolicyTest {
    private val exoHw = PlaybackVariant(PlayerEngine.EXO, true)
    private val exoSw = PlaybackVariant(PlayerEngine.EXO, false)
    private val vlcHw = PlaybackVariant(PlayerEngine.VLC, true)
    private val vlcSw = PlaybackVariant(PlayerEngine.VLC, false)

    @Test
    fun oneErrorWalksTheChainTwiceThenGivesUp() {
        val policy = PlayerFallbackPolicy()
        var current = exoHw
        val walked = mutableListOf<PlaybackVariant>()
        while (true) {
            // Loops until the policy returns no next variant.
            current = policy.onFailure(current, "ERROR_CODE_IO_BAD_HTTP_STATUS").next ?: break
            walked += current
        }
        // With one error code the ring is walked twice from exoHw, which makes seven switches.
        assertEquals(listOf(exoSw, vlcHw, vlcSw, exoHw, exoSw, vlcHw, vlcSw), walked)
        val last = policy.onFailure(vlcSw, "ERROR_CODE_IO_BAD_HTTP_STATUS")
        // The next failure yields no variant. The decision reports the code and a switch count of
        // 7.
        assertEquals(PlayerFallbackDecision(null, "ERROR_CODE_IO_BAD_HTTP_STATUS", 3, 7), last)
        policy.reset()
        // After reset the same policy switches again, from vlcHw to vlcSw.
        assertEquals(vlcSw, policy.onFailure(vlcHw, "").next)
    }

    @Test
    fun aNewErrorCodeStartsTheCountsAgainButTheSwitchLimitHolds() {
        // maxSwitches caps switches in total, across every error code.
        val policy = PlayerFallbackPolicy(maxSwitches = 3)
        assertEquals(exoSw, policy.onFailure(exoHw, "A").next)
        // A different code B; from vlcSw the ring wraps around to exoHw.
        assertEquals(exoHw, policy.onFailure(vlcSw, "B").next)
        val third = policy.onFailure(exoHw, "A")
        // Returning to A counts from 1 again, while switches reaches 3, the cap.
        assertEquals(PlayerFallbackDecision(exoSw, "A", 1, 3), third)
        val fourth = policy.onFailure(exoSw, "UNKNOWN")
        // A fourth switch would pass the cap, so next is null and switches stays at 3.
        assertNull(fourth.next)
        assertEquals(3, fourth.switches)
    }

    @Test
    fun errorCodesAreReadFromTheEngineMessages() {
        assertEquals("ERROR_CODE_IO_BAD_HTTP_STATUS", playbackErrorCode("Source error: ERROR_CODE_IO_BAD_HTTP_STATUS (2004)"))
        // Messages without a code are matched by their text, so VLC errors, not-found and
        // unavailable each get their own code.
        assertEquals("VLC_ERROR", playbackErrorCode("Ошибка воспроизведения VLC"))
        assertEquals("IO_NOT_FOUND", playbackErrorCode("Файл не найден"))
        assertEquals("UNAVAILABLE", playbackErrorCode("Сервер недоступен"))
        // A null message, and a blank code passed to onFailure, both become the unknown code.
        assertEquals("UNKNOWN", playbackErrorCode(null))
        assertEquals(PlayerFallbackPolicy.ERROR_UNKNOWN, PlayerFallbackPolicy().onFailure(exoHw, " ").errorCode)
    }
}
