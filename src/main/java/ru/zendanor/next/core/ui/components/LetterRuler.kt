/*
 * A horizontally scrolling row of the Russian alphabet's initial letters; a tapped letter is passed
 * to onLetter.
 */
package ru.zendanor.next.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The list is built once and holds 29 one-character strings, without Ё, Ъ, Ы or Ь, so onLetter
 * always receives a single capital letter.
 */
private val LETTERS = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЭЮЯ".map { it.toString() }

@Composable
fun LetterRuler(onLetter: (String) -> Unit) {
    // Horizontal scrolling lets the row go wider than a narrow screen instead of wrapping or
    // clipping the letters.
    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
        // clickable comes before padding, so each letter's tap area includes its padding.
        LETTERS.forEach { letter ->
            Text(
                letter,
                Modifier.clickable { onLetter(letter) }.padding(horizontal = 8.dp, vertical = 6.dp),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
